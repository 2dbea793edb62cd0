package ir.torravel.prestashop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.CategoriesActivity;
import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.Activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CatalogueTest extends AppTestBase {

    /** Starts the app as far as the home page, which leaves the configuration and cookie set. */
    private static void startApp() {
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Lays the view out on a phone-sized screen, so a RecyclerView binds its rows. */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        idle();
    }

    /** The product list that a ProductListActivity adds once its first page arrives. */
    private static RecyclerView productList(android.app.Activity activity) {
        ViewGroup container = activity.findViewById(R.id.commonProductListProductsContainer);
        waitFor(() -> container.getChildCount() > 0);
        return (RecyclerView) container.getChildAt(0);
    }

    /** The product names that the list shows. */
    private static List<String> names(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.productItemLabelName)).getText().toString());
        return names;
    }

    @Test
    public void categoryOpensItsProductList() {
        startApp();
        CategoriesActivity categories = launch(CategoriesActivity.class, null);
        RecyclerView tree = categories.findViewById(R.id.categoriesRecyclerView);
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getItemCount() == 3);
        layout(tree);
        tree.getChildAt(0).findViewById(R.id.categoryItemContainer).performClick();
        Intent open = nextStarted(categories);
        assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("id_category"));

        CategoryActivity category = launch(CategoryActivity.class, open);
        assertEquals(List.of("Hummingbird printed T-shirt", "Hummingbird printed sweater", "Brown bear printed T-shirt"), names(productList(category)));
    }
}
