/*
 * Shows the newest products in the shared product list, choosing the custom or standard layout and
 * titling it "New products"; the base class loads pages with the "get_new_products" action.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ProductListActivity;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

public class NewProductsActivity extends ProductListActivity {
	@Override
	public String getRequestAction() {
		return "get_new_products";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HomeLayoutBuilder.applyRtlLocale(this);
		if (G.isCustomApp()){
			setContentView(R.layout.common_product_list_custom);
			applyPageTypeWithBreadCrumbs(BaseHeaderActivity.PageType.ProductList, Tr.trans("New products"), "new_products");
			this.initCustomViews();
		} else {
			setContentView(R.layout.common_product_list);
			HomeLayoutBuilder.setupToolbar(this, Tr.trans("New products"));
			this.initViews();
		}
		// Loading starts only after the chosen layout's views are set up.
		resetAndReload();
	}
}
