/*
 * Base screen for a paged product list: it requests pages from an API action that subclasses
 * supply, shows the products in a RecyclerView that switches between grid and list layouts, and
 * lets the user change the sort order. initViews() or initCustomViews() wires the sort and
 * view-switch buttons. loadNextPage() sends the page number, sort option and extra params, and
 * handleResponse() decodes the reply, records the total, and passes products to
 * onProductsLoaded(), which builds the list on the first batch and appends later ones. Scrolling
 * to the last item loads the next page while fewer than the total are shown. The loading, page,
 * hasProducts and reloadAfterLoading fields keep one request in flight and make sort or reset
 * reloads wait for it.
 */
package ir.torravel.prestashop.Classes;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.CoreClasses.BottomRibbonCore;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Blocklayered;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;
import ir.torravel.prestashop.adapters.ProductListAdapter;
import ir.torravel.prestashop.adapters.ProductListAdapter2;
import ir.torravel.prestashop.devices.DeviceType;
import ir.torravel.prestashop.ui.ProductListSink;

import java.util.HashMap;
import java.util.Map;

public class ProductListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Created once, on the first non-empty batch, in showProducts(); later batches are appended,
     * and a first-page reply clears it. It is cast to ProductListSink throughout, so it must
     * implement that.
     */
    private RecyclerView.Adapter adapter = null;
    /**
     * Span counts for grid and list view, taken per screen size from the layout and raised to at
     * least 1.
     */
    private int gridColumns, listColumns;
    protected ViewGroup topContainer;
    private ViewGroup productsContainer;
    private Spinner sortSpinner;
    private TextView emptyWarning;
    private View sortButton, switchViewButton;
    /**
     * Spinner position to sort key, filled in setupSortSpinner().
     */
    private SparseArray<String> sortKeys = new SparseArray<>();
    private DeviceType screenSize;
    private Blocklayered.FilterBlock filterBlock = null;
    /**
     * True while the extra 50dp bottom spacing is applied, so adding and removing it stay paired.
     */
    private boolean decorationExpanded = false;
    /**
     * Set once a non-empty batch arrives and cleared only by resetAndReload(); it gates scroll
     * paging and reloadFromStart().
     */
    private boolean hasProducts = false;
    /**
     * True from a successful send until the response for it is handled; a second loadNextPage()
     * returns at once while it is set.
     */
    private boolean loading = false;
    /**
     * Set when a reload is asked for during a load; handleResponse() then runs resetAndReload()
     * after the reply.
     */
    private boolean reloadAfterLoading = false;
    /**
     * Next page to request, starting at 1; it advances only after a batch that has products.
     */
    private int page = 1;
    /**
     * Total reported by the server; scroll paging stops once the adapter holds this many items.
     */
    private int totalCount = 0;
    /**
     * First-visible positions recorded in list and grid mode when switching; -1 until a switch
     * records one.
     */
    private int listPosition = -1;
    private int gridPosition = -1;
    /**
     * Stamped only when sending a later page fails; loadNextPage() refuses to send within 1000 ms
     * of it.
     */
    private long lastRequestTime = 0;

    /**
     * Returning null here leaves the request action null, so subclasses are expected to override it;
     * responses are matched against this value by action.
     */
    protected String getRequestAction() {
        return null;
    }

    /**
     * Extra params are copied over the base ones, so a key such as p or order returned here
     * replaces the base value.
     */
    protected HashMap<String, String> getExtraParams() {
        return null;
    }

    protected Blocklayered.FilterBlock getFilterBlock() {
        return filterBlock;
    }

    /**
     * The filter button stays hidden until a list offers filters (CategoryActivity shows it).
     */
    private void initFiltersDrawer() {
        View filterContainer = findViewById(R.id.commonProductListActionsButtonFilterContainer);
        if (filterContainer != null)
            filterContainer.setVisibility(View.GONE);
    }

    /**
     * The hidden spinner is opened from the sort button, and clicks do nothing until the list
     * exists. Entries follow product_sort_orders, bounded by the size of product_sort_options, so
     * the orders list must have at least that many entries. The spinner starts on the entry whose
     * key equals the saved sort_option, else on the first.
     */
    private void setupSortSpinner() {
        sortButton.setOnClickListener((view) -> {
            if (recyclerView == null || adapter == null) {
                return;
            }
            sortSpinner.performClick();
        });
        if (G.getConfiguration().product_sort_options == null ||
            G.getConfiguration().product_sort_options.size() == 0) {
            hideSortButton();
        }
        else {
            showSortButton();
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                    R.layout.simple_spinner_dropdown_item);
            arrayAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
            int selectedSort = 0;
            String sortKey;
            int index = 0;
            for (int i=0;i < G.getConfiguration().product_sort_options.size(); i++) {
                sortKey = G.getConfiguration().product_sort_orders.get(i);
                arrayAdapter.add(G.getConfiguration().product_sort_options.get(sortKey));
                // index always equals i here, so each spinner position maps to the key of the
                // entry added at it.
                sortKeys.put(index, sortKey);
                if (sortKey != null && sortKey.equals(G.getCookie().user_preferences.sort_option)) {
                    selectedSort = index;
                }
                index++;
            }
            sortSpinner.setAdapter(arrayAdapter);
            sortSpinner.setSelection(selectedSort);
            // Both callbacks go to onSortChanged(), which reads the spinner's current position
            // itself.
            sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                    onSortChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    onSortChanged();
                }
            });
        }
    }

    /**
     * Hook called with each successful first-page reply, before its products are shown; the base
     * does nothing.
     */
    protected void onFirstPageLoaded(ProductCore.GetProductListData productData) {

    }

    /**
     * Adds the one SpacingDecoration that setDecorationOffset() later fetches as decoration 0,
     * giving it the span count for each view type. In custom-app mode a footer height dimension is
     * passed in as well.
     */
    private void applySpacing() {
        // keyed by product list view type: 2 = grid, 1 = list
        SparseIntArray columns = new SparseIntArray();
        columns.put(2, gridColumns);
        columns.put(1, listColumns);
        int footerHeight = 0;
        if (G.isCustomApp()) {
            footerHeight = (int)getResources().getDimension(R.dimen.custom_app_footer_height);
        }
        SpacingDecoration spacingDecoration = new SpacingDecoration(columns, 0, footerHeight);
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.invalidateItemDecorations();
    }

    /**
     * Standard-app setup: styles the icon-font buttons, with the switch glyph chosen by the
     * current view type, then runs the shared steps. The switch button may be absent from the
     * layout and is null-checked; the sort button is not.
     */
    protected void initViews() {
        topContainer = findViewById(R.id.commonProductListTopContainer);
        productsContainer = findViewById(R.id.commonProductListProductsContainer);
        progressBar = findViewById(R.id.commonProgressBar);
        sortSpinner = findViewById(R.id.commonProductListSpinnerSort);
        emptyWarning = findViewById(R.id.commonProductListEmptyWarning);
        sortButton = findViewById(R.id.commonProductListActionsButtonSort);
        sortButton.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
        ((CustomButton)sortButton).setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        ((CustomButton)sortButton).setTexts(null, "\uf15d");
        switchViewButton = findViewById(R.id.commonProductListActionsButtonSwitchView);
        if (switchViewButton != null) {
            switchViewButton.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
            ((CustomButton)switchViewButton).setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
            ((CustomButton)switchViewButton).setTexts(null, getViewType() == 2 ? "\ue811" : "\ue810");
            setupViewSwitch();
        }
        initFiltersDrawer();
        // Measured after layout via post(); showProducts() measures it itself if this has not yet
        // run.
        detectScreenSize();
        setupSortSpinner();
        if (emptyWarning != null) {
            styleEmptyWarning();
        }
        BottomRibbonCore.initBottomRibbon(this, "product-list");
    }

    /**
     * Custom-app counterpart of initViews(): it pads the top by twice the action bar height plus
     * 16dp and loads image icons. Unlike initViews() it does not run the filter, screen size or
     * bottom ribbon steps, so showProducts() detects the screen size on first use.
     */
    protected void initCustomViews() {
        topContainer = findViewById(R.id.commonProductListTopContainer);
        topContainer.setPadding(0, HomeLayoutBuilder.getActionBarHeight() * 2 + ToolsCore.dpToPx(16), 0, 0);
        productsContainer = findViewById(R.id.commonProductListProductsContainer);
        progressBar = findViewById(R.id.commonProgressBar);
        int titleFontColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_fg);
        int subtitleFontColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_fg2);
        int separatorColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_separator);
        String titleTypeface = G.getConfiguration().custom_colors.product_list_cf;
        sortButton = findViewById(R.id.commonProductListActionsSortButton);
        ImageView icon = sortButton.findViewById(R.id.commonProductListActionsSortImageView);
        ImageLoader.loadCustomIcon(ImageCore.Keys.ProductListSort, icon,
                titleTypeface);
        TextView title = sortButton.findViewById(R.id.commonProductListActionsSortTitle);
        title.setText(Tr.trans("Sort"));
        title.setTextColor(titleFontColor);
        TextView subtitle = sortButton.findViewById(R.id.commonProductListActionsSortSubtitle);
        subtitle.setTextColor(subtitleFontColor);
        View divider = sortButton.findViewById(R.id.commonProductListActionsSortSeparator);
        divider.setBackgroundColor(separatorColor);
        switchViewButton = findViewById(R.id.commonProductListActionsButtonSwitchView);
        if (switchViewButton != null) {
            icon = (ImageView) switchViewButton;
            ImageLoader.loadCustomIcon(getViewType() == 2 ? ImageCore.Keys.ProductListList : ImageCore.Keys.ProductListGrid, icon,
                    titleTypeface);
            setupViewSwitch();
        }
        sortSpinner = findViewById(R.id.commonProductListSpinnerSort);
        setupSortSpinner();
        emptyWarning = findViewById(R.id.commonProductListEmptyWarning);
        styleEmptyWarning();
    }

    /**
     * Leaves the warning hidden; onProductsLoaded() shows it for an empty first page.
     */
    private void styleEmptyWarning() {
        emptyWarning.setTextColor(
                ToolsCore.fromHtml(G.getConfiguration().colors.warning_fg));
        emptyWarning.setBackground(
                HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.warning_bg)
        );
        emptyWarning.setVisibility(View.GONE);
    }

    /**
     * Toggles between grid (2) and list (1); the new type comes from the adapter through
     * ProductListSink.toggleViewType(), and is saved in the cookie before the layout manager is
     * replaced.
     */
    private void setupViewSwitch() {
        switchViewButton.setOnClickListener((View view) -> {
            if (recyclerView == null || adapter == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int lastScrollPos = listPosition;
            int count = adapter.getItemCount();
            // The cookie write makes the new type what getViewType() returns on later screens.
            int viewType = ((ProductListSink)adapter).toggleViewType();
            G.getCookie().user_preferences.product_list_view_type = viewType;
            G.getCookie().write();
            updateViewSwitchIcon(viewType);
            // remember the position of the layout being left and restore the one of the layout being shown
            if (viewType == 1) {
                // Recorded from the grid being left: the first fully visible item, or if none is
                // fully visible, the one after the first partly visible item unless that is the
                // last. For example, with 20 items, first visible 7 and none complete, it records
                // 8.
                if (layoutManager != null) {
                    gridPosition = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                    if (gridPosition == RecyclerView.NO_POSITION) {
                        int firstVisible = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        gridPosition = firstVisible < count - 1 ? firstVisible + 1 : firstVisible;
                    }
                }
                int targetPosition = gridPosition;
                layoutManager = new GridLayoutManager(this, listColumns);
                // Keeps the old list position if it lies less than one grid row after the grid
                // position, else jumps to the grid position. For example, with gridPosition 6 and
                // 3 grid columns, listPosition 8 (gap 2) is kept, while 10 (gap 4) scrolls to 6.
                lastScrollPos = lastScrollPos > -1 && (lastScrollPos - targetPosition) > 0 && (lastScrollPos - targetPosition) < gridColumns ? lastScrollPos : targetPosition;
            }
            else {
                if (layoutManager != null) {
                    listPosition = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                    if (listPosition == RecyclerView.NO_POSITION) {
                        int firstVisible = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        listPosition = firstVisible < count - 1 ? firstVisible + 1 : firstVisible;
                    }
                }
                // The grid scrolls to the item that was first in the list being left.
                lastScrollPos = listPosition;
                layoutManager = new GridLayoutManager(this, gridColumns);
            }
            // The new manager carries the other span count, and the full rebind makes items take
            // the new type.
            recyclerView.setLayoutManager(layoutManager);
            adapter.notifyDataSetChanged();
            ((GridLayoutManager)layoutManager).scrollToPosition(lastScrollPos);
        });
    }


    /**
     * The image branch shows the grid icon while in list view and the list icon while in grid
     * view.
     */
    private void updateViewSwitchIcon(int viewType) {
        if (switchViewButton instanceof CustomButton) {
            String txt = viewType == 1 ? "\ue810" : "\ue811";
            ((CustomButton) switchViewButton).setTexts(null, txt);
        }
        else {
            ImageLoader.loadCustomIcon(viewType == 1 ? ImageCore.Keys.ProductListGrid : ImageCore.Keys.ProductListList, (ImageView) switchViewButton,
                    G.getConfiguration().custom_colors.product_list_cf);
        }
    }

    private void detectScreenSize() {
        productsContainer.post(() -> {
            screenSize = ToolsCore.detectScreenSize(this);
        });
    }

    private void hideSortButton() {
        sortButton.setVisibility(View.GONE);
    }

    /**
     * Adds 50dp of bottom room while a page loads and the progress bar shows; the flag stops
     * repeated calls from adding it twice. Assumes decoration 0 is the one from applySpacing().
     */
    private void setDecorationOffset() {
        if (recyclerView != null && !decorationExpanded) {
            SpacingDecoration decoration = (SpacingDecoration) recyclerView.getItemDecorationAt(0);
            decoration.addBottomSpacing(ToolsCore.dpToPx(50));
            recyclerView.invalidateItemDecorations();
            decorationExpanded = true;
        }
    }

    private void resetDecorationOffset() {
        if (recyclerView != null && decorationExpanded) {
            SpacingDecoration decoration = (SpacingDecoration) recyclerView.getItemDecorationAt(0);
            decoration.reduceBottomSpacing(ToolsCore.dpToPx(50));
            recyclerView.invalidateItemDecorations();
            decorationExpanded = false;
        }
    }

    private void showSortButton() {
        sortButton.setVisibility(View.VISIBLE);
        updateSortSubtitle();
    }

    /**
     * Later batches only append. The first batch builds the list: span counts and item heights
     * come from the layout for the screen size, with tablet values for any size other than mobile
     * and phablet. Unset heights become 250dp, the adapter class is chosen by app mode, and the
     * grid manager's span count matches the current view type.
     */
    private void showProducts(ProductCore.GetProductListData productListData) {
        LayoutCore.Layout layout = productListData.layout;
        int productGridHeight = 0, productListHeight = 0;
        if (adapter != null) {
            ((ProductListSink)adapter).addProducts(layout.products);
            return;
        }
        else {
            if (screenSize == null) {
                screenSize = ToolsCore.detectScreenSize(this);
            }
            switch (screenSize) {
                case Mobile:
                    gridColumns = layout.product_grid_items_in_mobile;
                    listColumns = layout.product_list_items_in_mobile;
                    productGridHeight = layout.product_grid_height_in_mobile;
                    productListHeight = layout.product_list_height_in_mobile;
                    break;
                case Phablet:
                    gridColumns = layout.product_grid_items_in_phablet;
                    listColumns = layout.product_list_items_in_phablet;
                    productGridHeight = layout.product_grid_height_in_phablet;
                    productListHeight = layout.product_list_height_in_phablet;
                    break;
                default:
                    gridColumns = layout.product_grid_items_in_tablet;
                    listColumns = layout.product_list_items_in_tablet;
                    productGridHeight = layout.product_grid_height_in_tablet;
                    productListHeight = layout.product_list_height_in_tablet;
                    break;
            }
            // GridLayoutManager needs a span count of at least 1.
            if (gridColumns < 1) {
                gridColumns = 1;
            }
            if (listColumns < 1) {
                listColumns = 1;
            }
            int viewType = getViewType();
            int spacing = ToolsCore.dpToPx(4);
            recyclerView = new RecyclerView(this);
            if (G.isCustomApp()) {
                adapter = new ProductListAdapter(this, layout,
                        ToolsCore.dpToPx(productGridHeight > 0 ? productGridHeight : 250),
                        ToolsCore.dpToPx(productListHeight > 0 ? productListHeight : 250),
                        viewType);
            }
            else {
                adapter = new ProductListAdapter2(this, layout,
                        ToolsCore.dpToPx(productGridHeight > 0 ? productGridHeight : 250),
                        ToolsCore.dpToPx(productListHeight > 0 ? productListHeight : 250),
                        viewType);
            }
            applySpacing();
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            // With clipping off, items scroll through the 4dp padding instead of being cut at it.
            recyclerView.setClipToPadding(false);
            recyclerView.setPadding(spacing, spacing, spacing, spacing);
            updateViewSwitchIcon(viewType);
            GridLayoutManager layoutManager = new GridLayoutManager(this, getColumnCount(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );
            recyclerView.setLayoutParams(lp);
            // Infinite scroll: when the last item is visible, no load runs and fewer than
            // totalCount items are shown, the next page is fetched. For example, with 40 of 95
            // loaded, showing item 39 requests the next page.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager == null) {
                        return;
                    }
                    int lastVisibleItem = ((GridLayoutManager) layoutManager)
                            .findLastVisibleItemPosition();
                    int totalItemCount = adapter.getItemCount();
                    if (lastVisibleItem == totalItemCount - 1) {
                        if (!loading && hasProducts && adapter.getItemCount() < totalCount) {
                            loadNextPage();
                        }
                    }
                }
            });
            productsContainer.addView(recyclerView);
        }
    }

    /**
     * 0 means unset at each level: the saved user choice wins, then the configured default.
     */
    private int getViewType() {
        int viewType = G.getCookie().user_preferences.product_list_view_type;
        if (viewType == 0) {
            viewType = G.getConfiguration().default_view_type;
            if (viewType == 0) {
                // fall back to the grid view
                viewType = 2;
            }
        }
        return viewType;
    }

    private int getColumnCount() {
        return getViewType() == 2 ? gridColumns : listColumns;
    }

    /**
     * On the first page old items are cleared before anything else, so an empty first page leaves
     * an empty list and shows the server's message. A later empty batch changes nothing, and page
     * does not advance.
     */
    private void onProductsLoaded(ProductCore.GetProductListData productListData) {
        if (page == 1 && adapter != null) {
               ((ProductListSink)adapter).clear();
        }
        if (productListData.layout == null || productListData.layout.products == null ||
            productListData.layout.products.size() == 0) {
            if (page == 1) {
                if (emptyWarning != null) {
                    emptyWarning.setText(productListData.message);
                    emptyWarning.setVisibility(View.VISIBLE);
                }
                showMessage(0, productListData.message);
            }
            return;
        }
        if (emptyWarning != null) {
            emptyWarning.setVisibility(View.GONE);
        }
        hasProducts = true;
        page++;
        showMessage(productListData.layout.products.size(), productListData.message);
        showProducts(productListData);
    }

    private void reloadFromStart() {
        // Nothing reloads before the first products have arrived, which keeps the spinner's
        // initial selection from sending a second request. While a page is loading, whose reply
        // would land as the first page, the reload waits for that reply.
        if (!hasProducts) {
            return;
        }
        if (loading) {
            reloadAfterLoading = true;
            return;
        }
        page = 1;
        loadNextPage();
    }

    /**
     * The message goes into the action bar subtitle only when products came back; otherwise the
     * subtitle is cleared.
     */
    private void showMessage(int productsNo, String message) {
        if (productsNo == 0) {
            HomeLayoutBuilder.setActionBarSubtitle(this, "");
        }
        else {
            HomeLayoutBuilder.setActionBarSubtitle(this, message);
        }
    }

    /**
     * Sends the current page with the saved order and any extra params. If sending fails, a first
     * page closes the screen, while a later page clears loading and stamps lastRequestTime so the
     * scroll listener cannot retry within a second.
     */
    private void loadNextPage() {
        if (loading) {
            return;
        }
        if (System.currentTimeMillis() - lastRequestTime < 1000) {
            return;
        }
        loading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(page));
        // order is sent only when a spinner exists and a sort option has been saved.
        if (sortSpinner != null && G.getCookie().user_preferences.sort_option != null) {
            params.put("order", G.getCookie().user_preferences.sort_option);
        }
        HashMap<String, String> extraParams = getExtraParams();
        if (extraParams != null && extraParams.size() > 0) {
            for (Map.Entry<String, String> param : extraParams.entrySet()) {
                params.put(param.getKey(), param.getValue());
            }
        }
        // On success, loading stays true until handleResponse clears it.
        if ((pendingRequest = ApiRequester.requestSilently(this, getRequestAction(), params)) != null) {
            progressBar.setVisibility(View.VISIBLE);
            setDecorationOffset();
            return;
        }
        if (page == 1) {
            finish();
        }

        else {
            loading = false;
            lastRequestTime = System.currentTimeMillis();
        }
    }



    /**
     * Saves the chosen key and refreshes the subtitle, then reloads from page 1 only when the last
     * reply reported more than one product.
     */
    private void onSortChanged() {
        if (sortSpinner == null) {
            return;
        }
        int selectedItem = sortSpinner.getSelectedItemPosition();
        if (sortKeys.indexOfKey(selectedItem) > -1) {
            CookieCore.Cookie cookie = G.getCookie();
            cookie.user_preferences.sort_option = sortKeys.get(selectedItem);
            cookie.write();
            updateSortSubtitle();
        }
        if (totalCount > 1) {
            reloadFromStart();
        }
    }

    /**
     * Custom-app only. Clears the subtitle, then shows the label of the saved key; an unmatched
     * key leaves it empty.
     */
    private void updateSortSubtitle() {
        if (!G.isCustomApp()) {
            return;
        }
        TextView subtitle = sortButton.findViewById(R.id.commonProductListActionsSortSubtitle);
        subtitle.setText(null);
        String sortKey;
        for (int i=0;i < G.getConfiguration().product_sort_options.size(); i++) {
            sortKey = G.getConfiguration().product_sort_orders.get(i);
            if (sortKey != null && sortKey.equals(G.getCookie().user_preferences.sort_option)) {
                subtitle.setText(G.getConfiguration().product_sort_options.get(sortKey));
                break;
            }
        }
    }

    /**
     * For this list's action, the progress bar and bottom spacing are reset before the base
     * handler runs, so they clear even if it rejects the reply. An unhandled reply clears loading
     * and returns false. A handled reply for this action is decoded: errors are displayed, and a
     * good reply updates totalCount and the filter block and passes its products on.
     */
    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String content) {
        if (action.equals(getRequestAction())) {
            progressBar.setVisibility(View.GONE);
            resetDecorationOffset();
        }
        boolean handled = super.handleResponse(success, requestId, action, content);
        if (!handled) {
            loading = false;
            return false;
        }
        if (action.equals(getRequestAction())) {
            // A reply that fails to decode and one with no data both count as a failed operation.
            ProductCore.GetProductListResponse response = ToolsCore.jsonDecode(content, ProductCore.GetProductListResponse.class);
            if (response != null) {
                if (response.hasError) {
                    ToolsCore.displayErrors(this, response.errors);
                }
                else if (response.data == null) {
                    ToolsCore.operationFailed();
                }
                else if (response.data.hasError) {
                    ToolsCore.displayErrors(this, response.data.errors);
                }
                else {
                    // First page only: the server can ask to hide sorting, and subclasses get
                    // their hook before the products are shown.
                    if (page == 1) {
                        if (response.data.no_sort == 1) {
                            hideSortButton();
                        }
                        onFirstPageLoaded(response.data);
                    }
                    totalCount = response.data.total;
                    filterBlock = response.data.filter_block;
                    onProductsLoaded(response.data);
                }
            }
            else {
                ToolsCore.operationFailed();
            }
            // loading is cleared for every handled reply to this action, error or not, so paging
            // can resume.
            loading = false;
            if (reloadAfterLoading) {
                reloadAfterLoading = false;
                // A reload asked for during the load runs now, from page 1 with hasProducts
                // cleared.
                resetAndReload();
            }
        }
        return true;
    }

    /**
     * Unlike reloadFromStart() it clears hasProducts, so it also works before any products have
     * arrived; the first-page reply then clears the adapter. During a load it waits for the reply
     * through the flag.
     */
    protected void resetAndReload() {
        if (loading) {
            reloadAfterLoading = true;
            return;
        }
        hasProducts = false;
        page = 1;
        loadNextPage();
    }
}
