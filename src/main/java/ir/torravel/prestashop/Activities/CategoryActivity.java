/*
 * Shows the products of one category, building on ProductListActivity, which does the requests and
 * paging; this class supplies the request action and parameters, which are the category id plus
 * any selected filters. onCreate reads the category from the intent, picks a layout by app mode,
 * binds the filter button, its sign label and the top layer, then calls resetAndReload. When data
 * arrives, onFirstPageLoaded sets the breadcrumb or toolbar and the filter button state. On its
 * first call only, it also adds subcategory views and a description button. The filter button
 * either clears the filters or opens CategoryFiltersActivity with request code 1, and a confirmed
 * result stores the returned JSON filters string and reloads.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.DrawerStyler;
import ir.torravel.prestashop.Classes.ExpandableCard;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Classes.ProductListActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;
import ir.torravel.prestashop.adapters.RoundImageAdapter;
import ir.torravel.prestashop.adapters.SubcategoryAdapter;
import ir.torravel.prestashop.adapters.TagAdapter2;

import java.util.HashMap;
import java.util.Objects;

public class CategoryActivity extends ProductListActivity {

    private ViewGroup filterContainer;
    private TextView filterLabel;
    private ViewGroup topLayer;
    /**
     * categoryId and categoryName come from the intent extras; selectedFilters stays null until
     * the filter screen returns a result, and is sent as selected_filters only when non-empty.
     */
    private String categoryId;
    private String categoryName;
    private String selectedFilters;
    /**
     * Converted once when the activity is constructed: 8 dp in pixels, used as the margin around
     * subcategory cards.
     */
    private int itemMargin = ToolsCore.dpToPx(8);

    /**
     * Set on the first onFirstPageLoaded call, so a later reload after a filter change does not
     * add the subcategory views or description button again.
     */
    private boolean listLoaded = false;
    /**
     * Stays null unless addSubcategoryCard ran (subcategory types 3 and 4), and showProductList
     * and showSubcategoryCard dereference it, so they are only wired up in that mode.
     */
    private CardView subcategoryCard = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        // Arguments are read before any layout work, because applyPageType and setupToolbar both
        // use categoryName.
        readArguments();
        if (G.isCustomApp()) {
            setContentView(R.layout.common_product_list_custom);
            applyPageType(BaseHeaderActivity.PageType.ProductList);
            super.initCustomViews();
            // In the custom layout, applyPageType has already bound filterContainer and
            // filterLabel, so only topLayer is looked up here.
            topLayer = findViewById(R.id.commonProductListTopLayer);
        } else {
            // A configuration value of 1 selects the layout with a drawer menu; any other value
            // uses the plain list layout.
            if (G.getConfiguration().drawer_menu_in_product_list == 1) {
                setContentView(R.layout.common_product_list_drawer);
                DrawerStyler.setupDrawer(this, false);
            } else {
                setContentView(R.layout.common_product_list);
            }
            HomeLayoutBuilder.setupToolbar(this, categoryName);
            initDefaultViews();
            super.initViews();
        }
        // Runs after views are bound, because onFirstPageLoaded uses filterContainer, filterLabel
        // and topLayer.
        resetAndReload();
    }

    /**
     * Sets the custom header title, then binds filterContainer and filterLabel to the custom
     * filter views and colours them from custom_colors; the sign label starts hidden until
     * onFirstPageLoaded decides what it shows.
     */
    @Override
    protected void applyPageType(BaseHeaderActivity.PageType pageType) {
        super.applyPageTypeWithTitle(pageType, categoryName);
        int textColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_fg);
        int textColor2 = ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_fg2);
        int separatorColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.product_list_separator);
        String buttonImageColor = G.getConfiguration().custom_colors.product_list_cf;
        filterContainer = findViewById(R.id.commonProductListActionsFilterButton);
        filterContainer.setOnClickListener(v -> toggleFilters());
        ImageLoader.loadCustomIcon("product_list_filter", filterContainer.findViewById(R.id.commonProductListActionsFilterImageView), buttonImageColor);
        TextView customTitle = filterContainer.findViewById(R.id.commonProductListActionsFilterTitle);
        customTitle.setText(Tr.trans("Filter"));
        customTitle.setTextColor(textColor);
        TextView customSubtitle = filterContainer.findViewById(R.id.commonProductListActionsFilterSubtitle);
        customSubtitle.setText(Tr.trans("Color, Type, Price"));
        customSubtitle.setTextColor(textColor2);
        filterContainer.findViewById(R.id.commonProductListActionsFilterSeparator).setBackgroundColor(separatorColor);
        filterLabel = filterContainer.findViewById(R.id.commonProductListActionsFilterSign);
        filterLabel.setTextColor(textColor);
        filterLabel.setVisibility(View.GONE);
    }

    /**
     * For the non-custom layouts, binds the filter button and sign label with the primary and
     * header icon colours, and empties topLayer so it only holds views added later.
     */
    private void initDefaultViews() {
        filterContainer = findViewById(R.id.commonProductListActionsButtonFilterContainer);
        CustomButton filterButton = findViewById(R.id.commonProductListActionsButtonFilter);
        filterButton.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
        filterButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        filterButton.setOnClickListener(v -> toggleFilters());
        filterLabel = findViewById(R.id.commonProductListLabelFilter);
        filterLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        filterLabel.setVisibility(View.GONE);

        topLayer = findViewById(R.id.commonProductListTopLayer);
        topLayer.removeAllViews();
    }

    private void toggleFilters() {
        // When the sign shows the clear glyph, a tap clears the active filters
        String check = String.valueOf('\ue80d');
        // Compares against the same character that onFirstPageLoaded sets when filters are active
        // but nothing can be filtered any more.
        if (filterLabel.getText().equals(check)) {
            selectedFilters = null;
            resetAndReload();
        } else {
            // The filter block is handed over through a static field before the screen starts, and
            // request code 1 must match the check in onActivityResult.
            CategoryFiltersActivity.filterBlock = getFilterBlock();
            startActivityForResult(new Intent(this, CategoryFiltersActivity.class), 1);
        }
    }

    private void openDescription(String title, String html) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("html", html);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Hides the compact header card and shows topLayer, which holds the expanded subcategory card;
     * INVISIBLE keeps the header's space, unlike GONE in showSubcategoryCard.
     */
    private void showProductList() {
        subcategoryCard.setVisibility(View.INVISIBLE);
        topLayer.setVisibility(View.VISIBLE);
    }

    /**
     * A null sign hides the label and also clears its text, so a later toggleFilters tap opens the
     * filter screen instead of clearing.
     */
    private void updateFilterButton(boolean visible, String sign) {
        filterContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        filterLabel.setVisibility(sign == null ? View.GONE : View.VISIBLE);
        filterLabel.setText(sign);
    }

    private void showSubcategoryCard() {
        subcategoryCard.setVisibility(View.VISIBLE);
        topLayer.setVisibility(View.GONE);
    }

    /**
     * Builds the compact header card with a title and no content, inserted at index 0 of
     * topContainer; tapping it calls showProductList, which swaps to the expanded card in
     * topLayer.
     */
    private void addSubcategoryCard(String title) {
        subcategoryCard = (CardView) getLayoutInflater().inflate(R.layout.expandable_card_view, topContainer, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin / 2);
        subcategoryCard.setLayoutParams(params);
        subcategoryCard.setVisibility(View.VISIBLE);
        topContainer.addView(subcategoryCard, 0);
        ExpandableCard expandableCard = new ExpandableCard(subcategoryCard);
        expandableCard.setCardContent(title, null, v -> showProductList());
    }

    /**
     * Builds two cards: a compact header via addSubcategoryCard and an expanded card in topLayer
     * holding a vertical list of subcategories. Tapping the expanded card or topLayer returns to
     * the header. With expand true (type 4), the expanded list is shown first; with false (type
     * 3), the header is shown first.
     */
    private void addExpandableSubcategories(ProductCore.GetProductListData data, boolean expand) {
        RecyclerView recycler = new RecyclerView(this);
        recycler.setHasFixedSize(true);
        recycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recycler.setAdapter(new SubcategoryAdapter(this, data.subcategories.categories));
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        addSubcategoryCard(data.subcategories.name);

        CardView card = (CardView) getLayoutInflater().inflate(R.layout.expandable_card_view, topContainer, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
        card.setLayoutParams(params);
        card.setVisibility(View.VISIBLE);

        ExpandableCard expandableCard = new ExpandableCard(card);
        expandableCard.setCardContent(data.subcategories.name, recycler, v -> showSubcategoryCard());
        expandableCard.expand();
        topLayer.addView(card, 0);
        topLayer.setOnClickListener(v -> showSubcategoryCard());
        if (expand) {
            showProductList();
        } else {
            showSubcategoryCard();
        }
    }

    /**
     * Adds a horizontally scrolling row of subcategory tags at the top of topContainer; the 4 dp
     * side padding with clipToPadding off lets tags scroll into the padding.
     */
    private void addHorizontalSubcategories(ProductCore.GetProductListData data) {
        RecyclerView recycler = new RecyclerView(this);
        recycler.setClipToPadding(false);
        recycler.setPadding(ToolsCore.dpToPx(4), 0, ToolsCore.dpToPx(4), 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        recycler.setLayoutParams(params);
        int bg = ToolsCore.fromHtml(G.getConfiguration().colors.subcategories_bg);
        int fg = ToolsCore.fromHtml(G.getConfiguration().colors.subcategories_fg);
        // The subcategories padding value is the tags' vertical padding in dp.
        int verticalPadding = ToolsCore.dpToPx(data.subcategories.padding);
        recycler.setAdapter(new TagAdapter2(this, data.subcategories.categories, bg, fg, verticalPadding));
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        topContainer.addView(recycler, 0);
    }


    /**
     * Picks the per-screen-size item setting and turns it into a column width for a horizontal row
     * of round images inserted at the top of topContainer.
     */
    private void addGridSubcategories(ProductCore.GetProductListData data) {
        int itemCount;
        switch (ToolsCore.detectScreenSize(this)) {
            case Mobile: {
                itemCount = data.subcategories.items_in_mobile;
                break;
            }
            case Phablet:
                itemCount = data.subcategories.items_in_phablet;
                break;
            default:
                itemCount = data.subcategories.items_in_tablet;
                break;
        }
        int totalWidth = topContainer.getWidth();
        // Values above 20 are a width in dp, otherwise a number of visible columns
        int columnWidth = (itemCount > 20 ? ToolsCore.dpToPx(itemCount) : totalWidth / (itemCount < 1 ? 1 : itemCount));
        RecyclerView recycler = new RecyclerView(this);
        recycler.setHasFixedSize(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        recycler.setLayoutParams(params);
        recycler.setAdapter(new RoundImageAdapter(this, data.subcategories, columnWidth));
        recycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        topContainer.addView(recycler, 0);
    }

    private void readArguments() {
        // requireNonNull throws NullPointerException when the activity is started without extras,
        // so callers must always pass id_category and name.
        Bundle extras = Objects.requireNonNull(getIntent().getExtras());
        categoryId = extras.getString("id_category");
        categoryName = extras.getString("name");
    }

    @Override
    protected String getRequestAction() {
        return "get_products_by_category";
    }

    @Override
    protected HashMap<String, String> getExtraParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_category", categoryId);
        if (!ToolsCore.isNullOrEmpty(selectedFilters)) {
            params.put("selected_filters", selectedFilters);
        }
        return params;
    }

    @Override
    protected void onFirstPageLoaded(ProductCore.GetProductListData data) {
        if (G.isCustomApp()) {
            // Breadcrumb draw type 1 and 2 pass different flag pairs to setCategoryBreadCrumb; any
            // other value passes false for both.
            if (G.getConfiguration().categories_l3_breadcrumb_draw_type == 1) {
                setCategoryBreadCrumb(data.path, false, true);
            } else if (G.getConfiguration().categories_l3_breadcrumb_draw_type == 2) {
                setCategoryBreadCrumb(data.path, true, false);
            } else {
                setCategoryBreadCrumb(data.path, false, false);
            }
        } else {
            HomeLayoutBuilder.setupToolbar(this, data.name);
        }
        boolean empty = (data.filter_block == null || data.filter_block.filters == null || data.filter_block.filters.size() == 0);
        boolean emptyTotal = data.total == 0;
        // With filters available and at least one product, the button shows, plus a sign only if
        // filters are selected. Otherwise it shows only when filters are selected, with the
        // clearing sign, so the user can drop filters that left nothing.
        if (!empty && !emptyTotal) {
            if (ToolsCore.isNullOrEmpty(selectedFilters)) {
                updateFilterButton(true, null);
            } else {
                updateFilterButton(true, String.valueOf('\ue804'));
            }
        } else {
            if (ToolsCore.isNullOrEmpty(selectedFilters)) {
                updateFilterButton(false, null);
            } else {
                updateFilterButton(true, String.valueOf('\ue80d'));
            }
        }

        if (listLoaded) return;
        listLoaded = true;
        if (data.subcategories != null && data.subcategories.categories != null && data.subcategories.categories.size() > 0) {
            // Subcategory type 1 is a tag row, 2 a round image row, 3 and 4 expandable cards; any
            // other type adds no subcategory view.
            switch (data.subcategories.type) {
                case 1: {
                    addHorizontalSubcategories(data);
                    break;
                }
                case 2: {
                    addGridSubcategories(data);
                    break;
                }
                case 3: {
                    addExpandableSubcategories(data, false);
                    break;
                }
                case 4: {
                    addExpandableSubcategories(data, true);
                    break;
                }
            }
        }
        if (!ToolsCore.isNullOrWhiteSpace(data.description)) {
            CustomButton descButton = findViewById(R.id.commonProductListActionsButtonInfo);
            // The description button only exists in some layouts, so a null lookup skips it
            // silently.
            if (descButton != null) {
                descButton.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
                descButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
                descButton.setVisibility(View.VISIBLE);
                descButton.setOnClickListener(v -> openDescription(data.name, data.description));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the filter screen (request code 1, as started in
        // toggleFilters) replaces the filters and reloads, while a cancel keeps the current
        // filters.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The returned string replaces any earlier selection and is sent to the server by
            // getExtraParams on the reload.
            selectedFilters = data.getStringExtra("jsonSelectedFilters");
            resetAndReload();
        }
    }

}
