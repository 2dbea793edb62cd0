/*
 * Fetches categories from the API and shows them as a grid or a plain list, depending on the shop
 * configuration. loadCategories sends "get_categories"; handleResponse passes the reply to
 * handleCategoriesResponse, which stores it and calls setupRecycler. Offline start, request
 * failure or a bad reply show the error state, whose button can trigger loadCategories again. On
 * the custom path the views are bound in applyPageType; on the default path they are bound in
 * initViews.
 */
package ir.torravel.prestashop.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.SpacingDecoration;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;
import ir.torravel.prestashop.adapters.CategoryAdapter;
import ir.torravel.prestashop.adapters.CategoryLevel1Adapter;
import ir.torravel.prestashop.adapters.CategorySliderAdapter;


@SuppressWarnings("FieldCanBeLocal")
public class CategoriesActivity extends ApiBaseActivity {
    private CategoryCore.GetCategoriesResponse categoriesResponse;
    private RecyclerView recyclerView;

    /**
     * Grid mode takes columns and item height from the server layout by screen size; list mode
     * uses one vertical column.
     */
    private void setupRecycler() {
        int itemsPerRow;
        int itemHeight;
        int padding;
        CategorySliderAdapter sliderAdapter;
        RecyclerView.LayoutManager layoutManager;
        if (G.getConfiguration().categories_type == CategoryCore.CategoriesTypes.Grid) {
            switch (ToolsCore.detectScreenSize(this)) {
                // Any size other than Mobile or Phablet uses the tablet values.
                default:
                    itemsPerRow = categoriesResponse.data.layout.items_in_tablet;
                    itemHeight = categoriesResponse.data.layout.height_in_tablet;
                    break;
                case Mobile:
                    itemsPerRow = categoriesResponse.data.layout.items_in_mobile;
                    itemHeight = categoriesResponse.data.layout.height_in_mobile;
                    break;
                case Phablet:
                    itemsPerRow = categoriesResponse.data.layout.items_in_phablet;
                    itemHeight = categoriesResponse.data.layout.height_in_phablet;
                    break;
            }
            // The padding is at least 1 dp: a server value of 0 becomes dpToPx(1), and 8 becomes
            // dpToPx(8).
            padding = ToolsCore.dpToPx(Math.max(categoriesResponse.data.layout.padding, 1));
            if (G.isCustomApp()) {
                ViewGroup customHeader = findViewById(R.id.innerActivityCustomHeader);
                // Deferred with post so the header and list have been measured before their sizes
                // are read.
                customHeader.post(() -> {
                    int paddingH = recyclerView.getPaddingStart() + recyclerView.getPaddingEnd();
                    // Width left for items after horizontal padding, e.g. 1080 px wide with 16 px
                    // on each side gives 1048.
                    int desiredWidth = recyclerView.getMeasuredWidth() - paddingH;
                    // for custom style, adapter is different
                    CategoryLevel1Adapter adapter = new CategoryLevel1Adapter(this, categoriesResponse.data.categories, desiredWidth, itemsPerRow, padding);
                    int topMargin = ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams()).topMargin;
                    int topOffset = topMargin + (adapter.getItemHeight() / 2);
                    int headerHeight = customHeader.getMeasuredHeight();
                    // Header height minus the item's half-height offset, e.g. header 600, top
                    // margin 40 and item height 300 give 600 − (40 + 150) = 410.
                    int decorationCompensateHeight = headerHeight - topOffset;
                    int footerHeight = (int) getResources().getDimension(R.dimen.custom_app_footer_height);
                    SpacingDecoration spacingDecoration = new SpacingDecoration(itemsPerRow, decorationCompensateHeight, footerHeight);
                    recyclerView.addItemDecoration(spacingDecoration);
                    recyclerView.setAdapter(adapter);
                });
            } else {
                recyclerView.setPadding(padding, padding, padding, padding);
                // A missing or non-positive height falls back to 200 dp; each of the three layout
                // flags counts as true only when it equals 1.
                sliderAdapter = new CategorySliderAdapter(this, categoriesResponse.data.categories, ToolsCore.dpToPx(itemHeight <= 0 ? 200 : itemHeight), padding, categoriesResponse.data.layout.stretch_image == 1, categoriesResponse.data.layout.display_name == 1, categoriesResponse.data.layout.name_position, categoriesResponse.data.layout.name_style == 1);
                recyclerView.setAdapter(sliderAdapter);
            }
            // Set in both grid styles; on the custom path it is attached before the posted adapter
            // arrives.
            layoutManager = new GridLayoutManager(this, itemsPerRow, RecyclerView.VERTICAL, false);
        } else {
            CategoryAdapter adapter = new CategoryAdapter(this, categoriesResponse.data.categories);
            recyclerView.setAdapter(adapter);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // The custom header lies over the list, so the plain list starts below it.
            if (G.isCustomApp()) {
                View customHeader = findViewById(R.id.innerActivityCustomHeader);
                customHeader.post(() -> recyclerView.setPadding(0, customHeader.getMeasuredHeight(), 0, 0));
            }
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void handleCategoriesResponse(String response) {
        // The progress bar is hidden for every reply, good or bad.
        hideProgressBar();
        CategoryCore.GetCategoriesResponse categoriesResponse = ToolsCore.jsonDecode(response, CategoryCore.GetCategoriesResponse.class);
        if (categoriesResponse != null) {
            if (categoriesResponse.hasError) {
                ToolsCore.displayErrors(this, categoriesResponse.errors);
            } else if (categoriesResponse.data == null) {
                ToolsCore.operationFailed();
            } else if (categoriesResponse.data.hasError) {
                ToolsCore.displayErrors(this, categoriesResponse.data.errors);
            } else {
                // The field is filled by decoding the response a second time; setupRecycler reads
                // it from this field.
                this.categoriesResponse = ToolsCore.jsonDecode(response, CategoryCore.GetCategoriesResponse.class);
                setupRecycler();
            }
        } else {
            ToolsCore.operationFailed();
        }
        // nothing loaded yet: show the error state so the user can retry
        if (this.categoriesResponse == null)
            showErrorState(Tr.trans("Operation failed."));
    }

    private void loadCategories() {
        // When offline, no request is sent; only the error state is shown.
        if (ApiRequester.isOffline(this))
            showErrorState(Tr.trans("Please check your internet connection."));
        else {
            hideEmptyView();
            showProgressBar();
            // Sent silently because the screen shows its own progress bar.
            pendingRequest = ApiRequester.requestSilently(this, "get_categories", null);
        }
    }

    private void initViews() {
        // Called first so the base views, and the retry listener set by the override below, exist
        // before the list is looked up.
        bindViews();
        recyclerView = findViewById(R.id.categoriesRecyclerView);
        recyclerView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        emptyButton.setOnClickListener(view -> {
            // try reload only if failed
            if (state == 1) {
                loadCategories();
            }
        });
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // call super, if handles
        if (!super.handleResponse(success, requestId, action, response)) {
            // A reply the base class rejects still sets the error state for this request, so the
            // retry button becomes available.
            if (action.equals("get_categories")) {
                showErrorState(Tr.trans("Operation failed."));
            }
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
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_categories_custom);
            // The custom path binds its views inside applyPageType; the default path does so in
            // initViews.
            applyPageType(BaseHeaderActivity.PageType.CategoriesLevel1);
        } else {
            setContentView(R.layout.activity_categories);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Categories"));
            initViews();
        }
        loadCategories();
    }

    @Override
    protected void applyPageType(BaseHeaderActivity.PageType pageType) {
        // Bound before the header is applied, mirroring initViews on the default path.
        bindViews();
        super.applyPageTypeWithTitle(pageType, Tr.trans("Categories"));
        recyclerView = findViewById(R.id.categoriesRecyclerView);
    }
}
