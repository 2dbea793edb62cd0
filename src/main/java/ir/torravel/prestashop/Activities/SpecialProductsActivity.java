/*
 * Shows the discounted-products list titled "Price drop" and loads it with the
 * "get_special_products" action. It uses the custom layout with breadcrumbs or the standard
 * toolbar layout, chosen by G.isCustomApp().
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ProductListActivity;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

public class SpecialProductsActivity extends ProductListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        // Each branch sets its layout before calling the matching base init, and resetAndReload
        // starts the load only after that.
        if (G.isCustomApp()) {
            setContentView(R.layout.common_product_list_custom);
            applyPageTypeWithBreadCrumbs(BaseHeaderActivity.PageType.ProductList, Tr.trans("Price drop"), "special_products");
            super.initCustomViews();
        } else {
            setContentView(R.layout.common_product_list);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Price drop"));
            super.initViews();
        }
        resetAndReload();
    }

    @Override
    public String getRequestAction() {
        return "get_special_products";
    }

}
