/*
 * Lists the products of one manufacturer, whose id, name and image come from the launching intent.
 * The shared list base sends "get_products_by_manufacturer" with the id as a parameter and reports
 * the first page back. That first page sets the title and, once, a button that shows the
 * manufacturer's description in a web view.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ProductListActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.HashMap;
import java.util.Objects;

public class ManufacturerActivity extends ProductListActivity {
	private String manufacturerId;
	private String manufacturerName;
	private String manufacturerImage;
	private boolean infoShown = false;

	@Override
	protected String getRequestAction() {
		return "get_products_by_manufacturer";
	}

	private void openWebPage(String title, String body) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("html", body);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/**
	 * Supplies the manufacturer id for each page request; it is null until readIntentExtras has
	 * run.
	 */
	@Override
	protected HashMap<String, String> getExtraParams() {
		HashMap<String, String> extraParams = new HashMap<>();
		extraParams.put("id_manufacturer", manufacturerId);
		return extraParams;
	}

	private void readIntentExtras() {
		// Throws when the activity is started without extras.
		Bundle extras = Objects.requireNonNull(this.getIntent().getExtras());
		manufacturerId = extras.getString("id_manufacturer");
		manufacturerName = extras.getString("name");
		manufacturerImage = extras.getString("image");
	}

	/**
	 * The title is set on each first-page load, but infoShown limits the button setup to the
	 * first. The button is shown only when a description is present and the layout has it.
	 */
	@Override
	protected void onFirstPageLoaded(ProductCore.GetProductListData data) {
		HomeLayoutBuilder.setupToolbar(this, data.name);
		if (infoShown)
			return;
		infoShown = true;
		if (!ToolsCore.isNullOrWhiteSpace(data.description)) {
			CustomButton button = findViewById(R.id.commonProductListActionsButtonInfo);
			if (button != null) {
				button.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
				button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(view -> openWebPage(data.name, data.description));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HomeLayoutBuilder.applyRtlLocale(this);
		// Extras are read before the layout is built because the name and image feed the title and
		// breadcrumb.
		this.readIntentExtras();
		if (G.isCustomApp()) {
			setContentView(R.layout.common_product_list_custom);
			applyPageTypeWithTitle(BaseHeaderActivity.PageType.ProductList, manufacturerName);
			setBreadCrumbImage(manufacturerImage, false, false);
			this.initCustomViews();
		} else {
			setContentView(R.layout.common_product_list);
			HomeLayoutBuilder.setupToolbar(this, manufacturerName);
			this.initViews();
		}
		// Loading starts only after the views exist.
		this.resetAndReload();
	}
}
