package ir.torravel.prestashop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.ProductPageActivity;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.Activities.SpecialProductsActivity;
import ir.torravel.prestashop.adapters.ProductListAdapter2;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class HomeTest extends AppTestBase {

    private static MainActivity openHome() {
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        MainActivity home = launch(MainActivity.class, next);
        LinearLayout container = home.findViewById(R.id.content_main_container);
        waitFor(() -> container.getChildCount() > 0);
        container.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        container.getRootView().layout(0, 0, 1080, 1920);
        return home;
    }

    /** The views under the root that pass the test, depth first. */
    private static List<View> find(View root, Predicate<View> test) {
        List<View> out = new ArrayList<>();
        if (test.test(root))
            out.add(root);
        if (root instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++)
                out.addAll(find(g.getChildAt(i), test));
        return out;
    }

    private static int color(View v) {
        return v.getBackground() instanceof ColorDrawable c ? c.getColor() : 0;
    }

    private static Intent tap(MainActivity home, View v) {
        v.performClick();
        return nextStarted(home);
    }

    @Test
    public void homeTapsOpenWhatTheyName() {
        MainActivity home = openHome();
        View content = home.findViewById(R.id.content_main_container);
        // Banner "Art": category 9; slides: category 3, product 2, price drop (shop.json).
        View art = find(content, v -> v instanceof ImageView && color(v) == 0xFF009688 && v.hasOnClickListeners()).get(0);
        Intent banner = tap(home, art);
        assertEquals(CategoryActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("9", banner.getStringExtra("id_category"));
        ViewPager pager = (ViewPager) find(content, v -> v instanceof ViewPager).get(0);
        assertEquals("3", tap(home, find(pager, v -> color(v) == 0xFF3F51B5).get(0)).getStringExtra("id_category"));
        assertEquals(2, tap(home, find(pager, v -> color(v) == 0xFFE91E63).get(0)).getIntExtra("id_product", 0));
        assertEquals(SpecialProductsActivity.class.getName(),
                tap(home, find(pager, v -> color(v) == 0xFFFF9800).get(0)).getComponent().getClassName());
        RecyclerView products = (RecyclerView) find(content, v -> v instanceof RecyclerView r && r.getAdapter() instanceof ProductListAdapter2).get(0);
        Intent product = tap(home, products.getChildAt(0));
        assertEquals(ProductPageActivity.class.getName(), product.getComponent().getClassName());
    }
}
