/*
 * Lists the products that carry one tag. The tag from the intent is sent as an extra parameter
 * with the get_products_by_tag action, and paging and loading come from the inherited product-list
 * logic that resetAndReload starts.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ProductListActivity;
import ir.torravel.prestashop.G;

import java.util.HashMap;
import java.util.Objects;

public class ProductsByTagActivity extends ProductListActivity {

    private String tag;

    /**
     * Throws when the intent has no extras; if the tag key is absent, tag becomes null.
     */
    private void readTagExtra() {
        tag = Objects.requireNonNull(getIntent().getExtras()).getString("tag");
    }

    @Override
    public String getRequestAction() {
        return "get_products_by_tag";
    }

    @Override
    protected HashMap<String, String> getExtraParams() {
        final HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put("tag", tag);
        return extraParams;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HomeLayoutBuilder.applyRtlLocale(this);
        // The tag is read before the layout is set up, because it serves as the toolbar title or
        // breadcrumb label.
        readTagExtra();

        if (G.isCustomApp()) {
            setContentView(R.layout.common_product_list_custom);
            applyPageTypeWithBreadCrumbs(BaseHeaderActivity.PageType.ProductList, tag, "tag");
            super.initCustomViews();
        } else {
            setContentView(R.layout.common_product_list);
            HomeLayoutBuilder.setupToolbar(this, tag);
            super.initViews();
        }

        resetAndReload();
    }
}
