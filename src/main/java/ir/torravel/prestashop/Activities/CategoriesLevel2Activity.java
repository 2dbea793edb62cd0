/*
 * Shows the subcategories of a static category set by the launching screen, and closes at once if
 * it is null. The custom app uses CategoryLevel2Adapter, a breadcrumb image and a spacing
 * decoration set up in applyPageType. The default path uses CategoryAdapter with the category name
 * as the toolbar title. Both paths find recyclerView before setupAdapter fills it.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.SpacingDecoration;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;
import ir.torravel.prestashop.adapters.CategoryAdapter;
import ir.torravel.prestashop.adapters.CategoryLevel2Adapter;

public class CategoriesLevel2Activity extends ApiBaseActivity {
    /**
     * Must be set before the screen starts; its name, image and child list feed the header and the
     * adapter.
     */
    public static CategoryCore.Category category;
    private RecyclerView recyclerView;

    private void initViews() {
        recyclerView = findViewById(R.id.categoriesRecyclerView);
    }

    private void setupAdapter() {
        RecyclerView.Adapter adapter;
        // The adapter choice follows the layout chosen in onCreate, so the row style matches the
        // app style.
        if (G.isCustomApp()) {
            adapter = new CategoryLevel2Adapter(this, category.categories);
        } else {
            adapter = new CategoryAdapter(this, category.categories);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (category == null) {
            finish();
            return;
        }
        HomeLayoutBuilder.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_categories_level2_custom);
            applyPageType(BaseHeaderActivity.PageType.CategoriesLevel2);
        } else {
            setContentView(R.layout.activity_categories);
            HomeLayoutBuilder.setupToolbar(this, category.name);
            initViews();
        }
        setupAdapter();
    }

    @Override
    protected void applyPageType(BaseHeaderActivity.PageType pageType) {
        super.applyPageTypeWithTitle(pageType, category.name);
        // Draw type 1 passes (false, true), type 2 passes (true, false), and any other value
        // passes both as false.
        if (G.getConfiguration().categories_l2_breadcrumb_draw_type == 1) {
            setBreadCrumbImage(category.image, false, true);
        } else if (G.getConfiguration().categories_l2_breadcrumb_draw_type == 2) {
            setBreadCrumbImage(category.image, true, false);
        } else {
            setBreadCrumbImage(category.image, false, false);
        }
        recyclerView = findViewById(R.id.categoriesRecyclerView);
        int footerHeight = (int) getResources().getDimension(R.dimen.custom_app_footer_height);
        // One column, no top compensation, and the footer height from resources.
        SpacingDecoration spacingDecoration = new SpacingDecoration(1, 0, footerHeight);
        recyclerView.addItemDecoration(spacingDecoration);
    }
}
