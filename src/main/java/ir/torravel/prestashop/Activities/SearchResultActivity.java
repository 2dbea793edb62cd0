/*
 * Lists products matching the query passed in the "query" extra by the search screens. The layout
 * is the custom one with breadcrumbs or the standard toolbar one, chosen by G.isCustomApp().
 * Loading uses the "search" action with the query as search_query.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ProductListActivity;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import java.util.HashMap;
import java.util.Objects;

public class SearchResultActivity extends ProductListActivity {
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        // Must run before the title is built, since the title uses query. With query "shoes", the
        // title is the translated word for Search followed by ": shoes".
        readIntentQuery();
        String title = String.format("%s: %s", Tr.trans("Search"), query);
        if (G.isCustomApp()) {
            setContentView(R.layout.common_product_list_custom);
            applyPageTypeWithBreadCrumbs(BaseHeaderActivity.PageType.ProductList, title, "search");
            super.initCustomViews();
        } else {
            setContentView(R.layout.common_product_list);
            HomeLayoutBuilder.setupToolbar(this, title);
            super.initViews();
        }
        resetAndReload();
    }

    private void readIntentQuery() {
        // Throws if the intent carries no extras at all.
        Bundle bundle = Objects.requireNonNull(getIntent().getExtras());
        query = bundle.getString("query");
    }


    @Override
    protected String getRequestAction() {
        return "search";
    }

    @Override
    protected HashMap<String, String> getExtraParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("search_query", query);
        return params;
    }
}
