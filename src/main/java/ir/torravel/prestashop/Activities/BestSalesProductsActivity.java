/*
 * Product list screen for top sellers; the base class does the loading using the action returned
 * by getRequestAction, after onCreate picks the layout and binds the matching views.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ProductListActivity;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

public class BestSalesProductsActivity extends ProductListActivity {
    @SuppressWarnings("unused")
    @Override
    public String getRequestAction() {
        // Action name the base class uses when requesting this list.
        return "get_best_sales_products";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.common_product_list_custom);
            applyPageTypeWithBreadCrumbs(BaseHeaderActivity.PageType.ProductList, Tr.trans("Top sellers"), "best_sales_products");
            super.initCustomViews();
        } else {
            setContentView(R.layout.common_product_list);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Top sellers"));
            super.initViews();
        }
        // Loading starts only after views are bound on either path, so results have somewhere to
        // go.
        resetAndReload();
    }
}
