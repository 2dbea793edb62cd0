package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cpersia.R;
import com.google.android.material.tabs.TabLayout;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.FragmentListPagerAdapter;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.Fragments.CategoryListFragment;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import java.util.ArrayList;

/**
 * One tab per top category listing its subcategories; the TabbedWithParent type lists the top
 * category itself first.
 */
public class TabbedCategoriesActivity extends ApiBaseActivity {

    private void setupTabs(ArrayList<CategoryCore.Category> categories) {
        TabLayout tabs = findViewById(R.id.tabbedCategoriesTabs);
        ViewPager pager = findViewById(R.id.tabbedCategoriesContainer);
        boolean rtl = G.getLocalization().is_rtl == 1;
        ArrayList<Fragment> fragments = new ArrayList<>();
        for (CategoryCore.Category category : categories) {
            ArrayList<CategoryCore.Category> items = new ArrayList<>();
            if (G.getConfiguration().categories_type == CategoryCore.CategoriesTypes.TabbedWithParent)
                items.add(category);
            if (category.categories != null)
                items.addAll(category.categories);
            CategoryListFragment fragment = new CategoryListFragment();
            fragment.setCategories(items);
            // Right-to-left locales reverse the order, so the first category is the rightmost tab.
            fragments.add(rtl ? 0 : fragments.size(), fragment);
            tabs.addTab(tabs.newTab().setText(category.name), rtl ? 0 : tabs.getTabCount());
        }
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        pager.setCurrentItem(rtl ? fragments.size() - 1 : 0);
        HomeLayoutBuilder.styleTabLayout(tabs);
    }

    private void handleCategoriesResponse(String response) {
        hideProgressBar();
        CategoryCore.GetCategoriesResponse categoriesResponse = ToolsCore.jsonDecode(response, CategoryCore.GetCategoriesResponse.class);
        if (isValid(categoriesResponse, categoriesResponse == null ? null : categoriesResponse.data))
            setupTabs(categoriesResponse.data.categories);
        else
            showErrorState(Tr.trans("Operation failed."));
    }

    private void loadCategories() {
        if (ApiRequester.isOffline(this))
            showErrorState(Tr.trans("Please check your internet connection."));
        else {
            hideEmptyView();
            showProgressBar();
            pendingRequest = ApiRequester.requestSilently(this, "get_categories", null);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        emptyButton.setOnClickListener(view -> {
            if (state == 1)
                loadCategories();
        });
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        if (!super.handleResponse(success, requestId, action, response)) {
            if ("get_categories".equals(action))
                showErrorState(Tr.trans("Operation failed."));
            return false;
        }
        if ("get_categories".equals(action))
            handleCategoriesResponse(response);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        setContentView(R.layout.activity_tabbed_categories);
        HomeLayoutBuilder.setupToolbar(this, Tr.trans("Categories"));
        bindViews();
        loadCategories();
    }
}
