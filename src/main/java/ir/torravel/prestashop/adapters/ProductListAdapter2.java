/*
 * Renders product cards in a RecyclerView as grid cards, wide list rows or fixed-width slider
 * items, with an optional trailing "more" tile. Each constructor copies the layout settings into
 * fields once. onCreateViewHolder then applies the styling that does not depend on a product, and
 * onBindViewHolder runs a fixed chain of bind helpers that set each row's content and visibility.
 * The quantity chosen in a row is stored on the product itself (quantity_box_value), where the
 * step buttons, the displayed value and add-to-cart all read and write it. The ProductListSink
 * methods change the shared product list or the current mode from outside.
 */
package ir.torravel.prestashop.adapters;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.BaseActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Classes.OfferCountdownTimer;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;
import ir.torravel.prestashop.ui.ProductListSink;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ProductListSink so the screen that owns the list can append pages, empty it, or
 * switch between list and grid without knowing how rows are drawn.
 */
public class ProductListAdapter2 extends RecyclerView.Adapter<ProductListAdapter2.ProductViewHolder> implements ProductListSink {

    /**
     * Pixel sizes are computed once, when the class loads. strokeWidth is reused as the swatch
     * border and the image margin, and spacing is reused as the button's vertical padding, the gap
     * between swatches and the pattern corner radius.
     */
    private static final int strokeWidth = ToolsCore.dpToPx(1);
    private static final int paddingSmall = ToolsCore.dpToPx(2);
    private static final int spacing = ToolsCore.dpToPx(8);

    /**
     * The same list object as layout.products, not a copy, so addProducts and clear also change
     * the layout's own list.
     */
    private ArrayList<ProductCore.ProductItem> products;
    /**
     * Only the slider constructor can set this; toVisibility reads it to keep empty labels' space
     * in grid cards.
     */
    private boolean aligned;
    private boolean clickable;
    private boolean specialOffer;
    private boolean displayButton;
    private boolean displayQuantityBox;
    private boolean slider;
    /**
     * When true, one extra position after the last product is reserved for the "more" tile (view
     * type 3); both constructors set it to false.
     */
    private boolean hasMoreItem;
    /**
     * These four hide flags are set only by the slider constructor and stay false in grid/list
     * mode. When set, they turn an empty label into GONE even in aligned cards.
     */
    private boolean hideAvailability;
    private boolean hideOldPrice;
    private boolean hidePack;
    private boolean hidePrice;
    private boolean showStickers;
    /**
     * Stays 0 in grid/list mode; it is applied only to slider items and to the "more" tile.
     */
    private int sliderWidth;
    /**
     * A value of 0 makes onCreateViewHolder fall back to the configuration's default text colour.
     */
    private int nameColor;
    /**
     * Used only for grid cards; 0 or less leaves the name's line count free.
     */
    private int nameLines;
    private boolean gridNoImageMargin;
    private boolean gridStretchImage;
    private int gridItemHeight;
    private float gridNameFontSize;
    /**
     * Font style bytes: 1 means bold, and any other value means normal.
     */
    private byte gridNameFontStyle;
    private float gridPriceFontSize;
    private byte gridPriceFontStyle;
    private boolean listNoImageMargin;
    private boolean listStretchImage;
    private int listItemHeight;
    private float listNameFontSize;
    private byte listNameFontStyle;
    private float listPriceFontSize;
    private byte listPriceFontStyle;
    /**
     * true selects view type 1 (wide rows) and false selects view type 2 (grid cards).
     */
    private boolean listMode;
    private Typeface typeface;
    private BaseActivity activity;

    /**
     * Grid/list constructor.
     */
    public ProductListAdapter2(BaseActivity activity, LayoutCore.Layout layout, int gridItemHeight, int listItemHeight, int currentMode) {
        // Grid/list constructor: currentMode 1 starts in list mode and any other value in grid
        // mode. slider stays false, so item width comes from the inflated layout.
        this.listMode = false;
        this.typeface = HomeLayoutBuilder.getAppFont(activity);
        this.activity = activity;
        this.products = layout.products;
        this.aligned = false;
        this.clickable = layout.no_click == 0;
        // equals is called on product_slider_type, so the layout must supply a non-null value
        // here.
        this.specialOffer = layout.product_slider_type.equals("special_offer");
        this.displayButton = layout.product_display_button == 1;
        // The quantity box is allowed only when the cart button is shown too, because it feeds the
        // button's add-to-cart call.
        this.displayQuantityBox = layout.product_display_button == 1 && layout.display_quantity_box == 1;
        this.listMode = currentMode == 1;
        this.slider = false;
        this.hasMoreItem = false;
        this.showStickers = layout.product_no_stickers == 0;
        // Grid/list rows take the name colour from the product-list palette, while the slider
        // constructor uses the slider palette.
        this.nameColor = ToolsCore.fromHtml(G.getConfiguration().colors.product_list_name_f);
        this.nameLines = layout.name_lines;
        this.gridNoImageMargin = layout.grid_no_image_margin == 1;
        this.gridStretchImage = layout.grid_stretch_image == 1;
        // Heights are in pixels and are written into every inflated item's layout params.
        this.gridItemHeight = gridItemHeight;
        this.gridNameFontSize = ToolsCore.normalizeFontSize(layout.grid_font_size_name);
        this.gridNameFontStyle = layout.grid_font_style_name;
        this.gridPriceFontSize = ToolsCore.normalizeFontSize(layout.grid_font_size_price);
        this.gridPriceFontStyle = layout.grid_font_style_price;
        this.listNoImageMargin = layout.list_no_image_margin == 1;
        this.listStretchImage = layout.list_stretch_image == 1;
        this.listItemHeight = listItemHeight;
        this.listNameFontSize = ToolsCore.normalizeFontSize(layout.list_font_size_name);
        this.listNameFontStyle = layout.list_font_style_name;
        this.listPriceFontSize = ToolsCore.normalizeFontSize(layout.list_font_size_price);
        this.listPriceFontStyle = layout.list_font_style_price;
    }

    /**
     * Slider constructor.
     */
    public ProductListAdapter2(BaseActivity activity, LayoutCore.Layout layout, int sliderWidth, int height, boolean hidePack, boolean hidePrice, boolean hideOldPrice, boolean hideAvailability) {
        // Slider constructor: it always starts in grid mode, and one height serves both item
        // kinds. The list image margin and stretch flags are read from the layout's grid fields,
        // while the list font sizes come from its list fields.
        this.listMode = false;
        this.typeface = HomeLayoutBuilder.getAppFont(activity);
        this.activity = activity;
        this.products = layout.products;
        this.aligned = layout.aligned == 1;
        this.clickable = layout.no_click == 0;
        this.specialOffer = layout.product_slider_type.equals("special_offer");
        this.displayButton = layout.product_display_button == 1;
        this.displayQuantityBox = layout.product_display_button == 1 && layout.display_quantity_box == 1;
        this.slider = true;
        this.hasMoreItem = false;
        this.hideAvailability = hideAvailability;
        this.hideOldPrice = hideOldPrice;
        this.hidePack = hidePack;
        this.hidePrice = hidePrice;
        this.showStickers = layout.product_no_stickers == 0;
        this.sliderWidth = sliderWidth;
        this.nameColor = ToolsCore.fromHtml(G.getConfiguration().colors.product_slider_name_f);
        this.nameLines = layout.name_lines;
        this.gridNoImageMargin = layout.grid_no_image_margin == 1;
        this.gridStretchImage = layout.grid_stretch_image == 1;
        this.gridItemHeight = height;
        this.gridNameFontSize = ToolsCore.normalizeFontSize(layout.grid_font_size_name);
        this.gridNameFontStyle = layout.grid_font_style_name;
        this.gridPriceFontSize = ToolsCore.normalizeFontSize(layout.grid_font_size_price);
        this.gridPriceFontStyle = layout.grid_font_style_price;
        // The list image settings here are copied from the grid fields of the layout, not from its
        // list fields.
        this.listNoImageMargin = layout.grid_no_image_margin == 1;
        this.listStretchImage = layout.grid_stretch_image == 1;
        this.listItemHeight = height;
        this.listNameFontSize = ToolsCore.normalizeFontSize(layout.list_font_size_name);
        this.listNameFontStyle = layout.list_font_style_name;
        this.listPriceFontSize = ToolsCore.normalizeFontSize(layout.list_font_size_price);
        this.listPriceFontStyle = layout.list_font_style_price;
    }

    /**
     * Appends a page and refreshes the whole list; notifyDataSetChanged rebinds every visible row.
     */
    @Override public void addProducts(ArrayList<ProductCore.ProductItem> itemList) {
        products.addAll(itemList);
        notifyDataSetChanged();
    }

    /**
     * Flips listMode and returns the new view type: grid (false) becomes list (true) and returns
     * 1, and list returns 2. It does not notify observers itself.
     */
    @Override public int toggleViewType() { return (listMode = !listMode) ? 1 : 2; }

    /**
     * Empties the shared list (layout.products as well) and refreshes; getItemCount then drops to
     * 0, or to 1 when the "more" tile is on.
     */
    @Override public void clear() {
        products.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up every child view once per inflated view. Ids missing from a given item layout give
     * null, which is why bindCountDown, bindSeparator and bindColors check their view first. The
     * "more" tile uses the same class, but its fields are never bound.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        View
            quantityBox,
            separator;
        TextView
            packLabel,
            nameLabel,
            availabilityLabel,
            newLabel,
            onlineOnlyLabel,
            onSaleLabel,
            reductionLabel,
            priceLabel,
            oldPriceLabel,
            colorsInfo,
            quantityValue,
            countDownLabel;
        /**
         * Holds the running offer timer for this row. bindCountDown stops it before the holder is
         * reused for another product.
         */
        OfferCountdownTimer countDown = null;
        LinearLayout colorsContainer;
        CardView cardView;
        ImageView imageView;
        HorizontalScrollView colorsScroll;
        CustomButton
            button,
            quantityMinus,
            quantityPlus;

        ProductViewHolder(View itemView) {
            super(itemView);
            this.countDownLabel = itemView.findViewById(R.id.productItemLabelCountDown);
            this.newLabel = itemView.findViewById(R.id.productItemLabelIsNew);
            this.onlineOnlyLabel = itemView.findViewById(R.id.productItemLabelOnlineOnly);
            this.onSaleLabel = itemView.findViewById(R.id.productItemLabelOnSaleOrReducedPrice);
            this.reductionLabel = itemView.findViewById(R.id.productItemLabelReductionDisplay);
            this.packLabel = itemView.findViewById(R.id.productItemLabelPackQuantity);
            this.nameLabel = itemView.findViewById(R.id.productItemLabelName);
            this.availabilityLabel = itemView.findViewById(R.id.productItemLabelAvailabilityDisplay);
            this.priceLabel = itemView.findViewById(R.id.productItemLabelPriceDisplay);
            this.oldPriceLabel = itemView.findViewById(R.id.productItemLabelOldPriceDisplay);
            this.quantityValue = itemView.findViewById(R.id.productItemQuantityValue);
            this.colorsInfo = itemView.findViewById(R.id.productItemColorsInfo);
            this.button = itemView.findViewById(R.id.productItemButton);
            this.quantityMinus = itemView.findViewById(R.id.productItemQuantityMinus);
            this.quantityPlus = itemView.findViewById(R.id.productItemQuantityPlus);
            this.imageView = itemView.findViewById(R.id.productItemImageView);
            this.cardView = itemView.findViewById(R.id.productItemCardView);
            this.colorsScroll = itemView.findViewById(R.id.productItemColorsContainer);
            this.colorsContainer = itemView.findViewById(R.id.productItemColorsInnerContainer);
            this.separator = itemView.findViewById(R.id.productItemSeparator);
            this.quantityBox = itemView.findViewById(R.id.productItemQuantityBox);
        }

    }

    /**
     * Example: with 10 products and hasMoreItem, the count is 11, and position 10 is the "more"
     * tile.
     */
    @Override public int getItemCount() { return products.size() + (hasMoreItem ? 1 : 0); }

    /**
     * Returns 3 for the trailing "more" tile, otherwise 1 for list and 2 for grid. These are the
     * same numbers that toggleViewType returns and that onCreateViewHolder switches on.
     */
    @Override public int getItemViewType(int position) {
        return (hasMoreItem && position == getItemCount() - 1) ? 3 : (listMode ? 1 : 2);
    }

    @Override public void onBindViewHolder(ProductListAdapter2.ProductViewHolder holder, int position) {
        // The "more" position equals products.size(), so products.get would throw for it; nothing
        // in that tile needs binding.
        if (hasMoreItem && position == getItemCount() - 1) return;
        ProductCore.ProductItem item = products.get(position);
        // The helpers run in a fixed order, and most of them set visibility in every branch,
        // because holders are reused for other products.
        bindLabels(holder, item);
        bindCountDown(holder, item);
        bindButton(holder, item);
        bindImage(holder, item);
        bindSeparator(holder, item);
        bindColors(holder, item);
        bindQuantityBox(holder, item);
        if (clickable) {
            // The listener captures the bound product, so a tap opens that product's page with its
            // attribute id and name.
            holder.cardView.setOnClickListener(v -> openProductPage(item.id_product, item.id_product_attribute, item.name));
        }
    }

    /**
     * Styling that depends only on the view type (fonts, palette colours, sizes, text direction)
     * is applied here, once per inflated view. The bind helpers then only set content and
     * visibility.
     */
    @Override public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProductListAdapter2.ProductViewHolder holder;
        int gridNameLines;
        TextView moreLabel;
        boolean stretchImage, noImageMargin;
        if (viewType == 3) {
            holder = new ProductViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item_more, parent, false));
            // The "more" tile always takes the slider width, even outside slider mode.
            holder.itemView.getLayoutParams().width = sliderWidth;

            moreLabel = holder.itemView.findViewById(R.id.productItemMoreIcon);
            // The icon glyph is chosen by the localization's right-to-left flag.
            moreLabel.setText(G.getLocalization().is_rtl == 1 ? "\ue80e" : "\ue80f");
            moreLabel = holder.itemView.findViewById(R.id.productItemMoreText);
            // Fixed label text for the "more" tile.
            moreLabel.setText("\u0646\u0645\u0627\u06cc\u0634 \u0647\u0645\u0647");
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 2) {
                // Grid cards use the grid height and image settings, and the configured name line
                // count.
                holder = new ProductViewHolder(inflater.inflate(R.layout.product_item, parent, false));
                holder.itemView.getLayoutParams().height = gridItemHeight;
                stretchImage = gridStretchImage;
                noImageMargin = gridNoImageMargin;
                gridNameLines = nameLines;
            } else {
                // List rows pass 0 as the line count, so their name length is left unconstrained.
                holder = new ProductViewHolder(inflater.inflate(R.layout.product_item_wide, parent, false));
                holder.itemView.getLayoutParams().height = listItemHeight;
                stretchImage = listStretchImage;
                noImageMargin = listNoImageMargin;
                gridNameLines = 0;
            }
            // In a slider, each card gets the same fixed width so they line up in the horizontal
            // strip.
            if (slider) holder.itemView.getLayoutParams().width = sliderWidth;

            // FIT_CENTER scales the image up or down to fill the view, while CENTER_INSIDE only
            // shrinks images larger than the view.
            holder.imageView.setScaleType(stretchImage ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
            // When the no-margin flag is set, the image gets a strokeWidth start and end margin
            // (see applyImageMargin).
            if (noImageMargin) applyImageMargin(holder);
            // Setting both min and max fixes the name height. For example, with nameLines 2 a
            // one-line name still takes two lines, so prices line up across grid cards.
            if (gridNameLines > 0) {
                holder.nameLabel.setMinLines(gridNameLines);
                holder.nameLabel.setMaxLines(gridNameLines);
            }
            // A configured name colour of 0 is treated as unset.
            if (nameColor != 0) holder.nameLabel.setTextColor(nameColor);
            else holder.nameLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));

            if (viewType == 2) {
                // Sizes are in scaled pixels, so they follow the user's font scale.
                holder.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, gridNameFontSize);
                // The app font is always used; only the weight changes with the style byte.
                if (gridNameFontStyle == 1) holder.nameLabel.setTypeface(typeface, Typeface.BOLD);
                else holder.nameLabel.setTypeface(typeface, Typeface.NORMAL);
                holder.priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, gridPriceFontSize);
                if (gridPriceFontStyle == 1) holder.priceLabel.setTypeface(typeface, Typeface.BOLD);
                else holder.priceLabel.setTypeface(typeface, Typeface.NORMAL);
            } else {
                // List rows get their own size and weight settings for name and price.
                holder.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, listNameFontSize);
                if (listNameFontStyle == 1) holder.nameLabel.setTypeface(typeface, Typeface.BOLD);
                else holder.nameLabel.setTypeface(typeface, Typeface.NORMAL);
                holder.priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, listPriceFontSize);
                if (listPriceFontStyle == 1) holder.priceLabel.setTypeface(typeface, Typeface.BOLD);
                else holder.priceLabel.setTypeface(typeface, Typeface.NORMAL);
            }

            // The pack label always uses the default text colour.
            HomeLayoutBuilder.applyDefaultTextColor(holder.packLabel);

            // Sticker and price labels get a background and text colour from the configuration
            // palette, each a separate gradient drawable per view.
            holder.newLabel.setBackground(HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.new_bg));
            holder.newLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.new_fg));

            holder.onlineOnlyLabel.setBackground(HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.online_only_bg));
            holder.onlineOnlyLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.online_only_fg));

            holder.priceLabel.setBackground(HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.price_bg));
            holder.priceLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.price_fg));
            holder.oldPriceLabel.setBackground(HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.old_price_bg));
            holder.oldPriceLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.old_price_fg));
            // OR-ing adds strike-through to the old price and keeps the label's other paint flags.
            holder.oldPriceLabel.setPaintFlags(holder.oldPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.onSaleLabel.setBackground(HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.on_sale_bg));
            holder.onSaleLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.on_sale_fg));
            holder.reductionLabel.setBackground(HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.reduction_bg));
            holder.reductionLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.reduction_fg));
            // Only some item layouts contain a countdown label.
            if (holder.countDownLabel != null) {
                holder.countDownLabel.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.special_offer_bg));
                holder.countDownLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.special_offer_fg));
            }
            // Button padding is 2dp on the sides and 8dp on the top and bottom.
            holder.button.setPadding(paddingSmall, spacing, paddingSmall, spacing);
            // For right-to-left locales these four labels are forced to RTL text direction instead
            // of inheriting it.
            if (G.getLocalization().is_rtl == 1) {
                holder.packLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
                holder.reductionLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
                holder.priceLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
                holder.oldPriceLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        }

        return holder;
    }

    private void openProductPage(int id_product, int id_product_attribute, String name) {
        // Navigation is delegated to the hosting activity.
        activity.openProductPage(id_product, id_product_attribute, name);
    }

    /**
     * Resolved once, when the class loads, from the configuration's "home" image type, so the
     * configuration must already be loaded before this adapter is first used.
     */
    private static final String homeImageType = G.getConfiguration().image_types.get("home");

    /**
     * There are three outcomes: no cover or no entry for the home type leaves the image INVISIBLE,
     * a null entry does the same, and otherwise the image is shown and loaded with a placeholder.
     * INVISIBLE keeps the image's space, so the card layout does not shift.
     */
    private void bindImage(ProductViewHolder holder, ProductCore.ProductItem item) {
        ImageCore.Image image;
        if (item.cover != null && item.cover.containsKey(homeImageType)) {
            image = item.cover.get(homeImageType);
            if (image == null) {
                holder.imageView.setVisibility(View.INVISIBLE);
                return;
            }
            holder.imageView.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithPlaceholder(activity, image.url, holder.imageView, R.drawable.placeholder);
            return;
        }
        holder.imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * The separator is hidden only when nothing would sit below it: no availability text, no
     * button and no displayable price. Example: can_display_price 1, empty price_display and
     * old_price_display "12" give noPrice false, so the separator stays visible.
     */
    private void bindSeparator(ProductViewHolder holder, ProductCore.ProductItem item) {
        if (holder.separator == null) return;
        boolean noPrice;
        if (item.can_display_price != 0 && (!ToolsCore.isNullOrEmpty(item.price_display) || !ToolsCore.isNullOrEmpty(item.old_price_display))) noPrice = false;
        else noPrice = true;
        if (ToolsCore.isNullOrEmpty(item.availability_display) && !displayButton && noPrice) {
            holder.separator.setVisibility(View.GONE);
        } else holder.separator.setVisibility(View.VISIBLE);
    }

    private void addToCart(int id_product) {
        // Plain add without a quantity, used when the quantity box is off.
        this.activity.addToCart(id_product);
    }

    /**
     * The quantity goes through getQuantity, so it is never below minimal_quantity. It is sent as
     * the "qty" parameter with attribute id 0.
     */
    private void addToCartWithQuantity(int id_product, ProductCore.ProductItem item) {
        int quantity = getQuantity(item);

        HashMap<String, String> extraParams = new HashMap<>();
        extraParams.put("qty", String.valueOf(quantity));

        this.activity.requestAddToCart(id_product, 0, extraParams, null);
    }

    /**
     * The step is at least 1, even when quantity_step is 0 or negative. The result is clamped to
     * minimal_quantity; for example, box 5, step 2 and minimal 4 give 3, raised to 4.
     */
    private void decreaseQuantity(ProductCore.ProductItem item, TextView quantityText) {
        int step = Math.max(1, item.quantity_step);
        int currentQuantity = getQuantity(item);
        int newQuantity = currentQuantity - step;

        if (newQuantity < item.minimal_quantity) {
            newQuantity = item.minimal_quantity;
        }

        // Stored on the product, not the holder, so the value survives scrolling and is what
        // add-to-cart sends.
        item.quantity_box_value = newQuantity;
        quantityText.setText(ToolsCore.displayDigits(String.valueOf(newQuantity)));
    }

    /**
     * A maximum_quantity of 0 or less means no upper limit. Example: box 9, step 3 and maximum 10
     * give 12, clamped to 10.
     */
    private void increaseQuantity(ProductCore.ProductItem item, TextView quantityText) {
        int step = Math.max(1, item.quantity_step);
        int currentQuantity = getQuantity(item);
        int newQuantity = currentQuantity + step;

        if (item.maximum_quantity > 0 && newQuantity > item.maximum_quantity) {
            newQuantity = item.maximum_quantity;
        }

        item.quantity_box_value = newQuantity;
        quantityText.setText(ToolsCore.displayDigits(String.valueOf(newQuantity)));
    }

    /**
     * Fills the name, pack, availability, sticker and price labels. Each label's visibility is set
     * on every path, since the view may still show a previous product.
     */
    private void bindLabels(ProductViewHolder holder, ProductCore.ProductItem item) {
        holder.nameLabel.setText(item.name);

        // Pack quantity label
        if (ToolsCore.isNullOrEmpty(item.pack_info)) {
            // An empty pack text becomes GONE when hidePack is set; otherwise toVisibility keeps
            // its space only in aligned grid cards.
            holder.packLabel.setVisibility(toVisibility(hidePack));
        } else {
            holder.packLabel.setText(item.pack_info);
            holder.packLabel.setVisibility(View.VISIBLE);
        }

        // Availability display label
        if (ToolsCore.isNullOrEmpty(item.availability_display)) {
            holder.availabilityLabel.setVisibility(toVisibility(hideAvailability));
        } else {
            holder.availabilityLabel.setText(item.availability_display);
            // A switch on a String throws on null, so availability_status must be set whenever
            // availability_display is not empty.
            switch(item.availability_status) {
                case "in": {
                    holder.availabilityLabel.setBackground(HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.success_bg));
                    holder.availabilityLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.success_fg));
                    break;
                } case "out": {
                    holder.availabilityLabel.setBackground(HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.danger_bg));
                    holder.availabilityLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.danger_fg));
                    break;
                } case "other": {
                    holder.availabilityLabel.setBackground(HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.warning_bg));
                    holder.availabilityLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_fg));
                    break;
                } case "oos": {
                    holder.availabilityLabel.setBackground(HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.prebuy_bg));
                    holder.availabilityLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.prebuy_fg));
                }
            }
            holder.availabilityLabel.setVisibility(View.VISIBLE);
        }

        // New label
        if (showStickers && item.is_new == 1 && !ToolsCore.isNullOrEmpty(item.new_label)) {
            holder.newLabel.setText(item.new_label);
            holder.newLabel.setVisibility(View.VISIBLE);
        } else {
            holder.newLabel.setVisibility(View.GONE);
        }

        // Online only label
        if (showStickers && item.online_only == 1 && !ToolsCore.isNullOrEmpty(item.online_only_label)) {
            holder.onlineOnlyLabel.setText(item.online_only_label);
            holder.onlineOnlyLabel.setVisibility(View.VISIBLE);
        } else {
            holder.onlineOnlyLabel.setVisibility(View.GONE);
        }

        // Price related labels
        if (item.can_display_price == 1) {
            // price label
            if (ToolsCore.isNullOrEmpty(item.price_display)) {
                holder.priceLabel.setVisibility(toVisibility(hidePrice));
            } else {
                holder.priceLabel.setText(item.price_display);
                holder.priceLabel.setVisibility(View.VISIBLE);
            }
            // old price label
            if (ToolsCore.isNullOrEmpty(item.old_price_display)) {
                holder.oldPriceLabel.setVisibility(toVisibility(hideOldPrice));
            } else {
                holder.oldPriceLabel.setText(item.old_price_display);
                holder.oldPriceLabel.setVisibility(View.VISIBLE);
            }
            // The on-sale text takes priority, and the reduced-price text is the fallback; both
            // share the same view.
            if (showStickers && item.on_sale == 1 && !ToolsCore.isNullOrEmpty(item.on_sale_label)) {
                holder.onSaleLabel.setText(item.on_sale_label);
                holder.onSaleLabel.setVisibility(View.VISIBLE);
            } else if (showStickers && !ToolsCore.isNullOrEmpty(item.reduced_price_label)) {
                holder.onSaleLabel.setText(item.reduced_price_label);
                holder.onSaleLabel.setVisibility(View.VISIBLE);
            } else {
                holder.onSaleLabel.setVisibility(View.GONE);
            }
            // reduction label
            if (showStickers && !ToolsCore.isNullOrEmpty(item.reduction_display)) {
                holder.reductionLabel.setText(item.reduction_display);
                holder.reductionLabel.setVisibility(View.VISIBLE);
            } else {
                holder.reductionLabel.setVisibility(View.GONE);
            }
        } else {
            // With prices hidden, sale and reduction stickers are always GONE, while the price
            // labels follow toVisibility to keep aligned cards even.
            holder.onSaleLabel.setVisibility(View.GONE);
            holder.reductionLabel.setVisibility(View.GONE);

            holder.priceLabel.setVisibility(toVisibility(hidePrice));
            holder.oldPriceLabel.setVisibility(toVisibility(hideOldPrice));
        }
    }

    /**
     * quantity_box_value can start below the minimum (for example 0). Taking the max shows and
     * sends minimal_quantity instead; for example, 0 and 1 give 1.
     */
    private int getQuantity(ProductCore.ProductItem item) {
        return Math.max(item.quantity_box_value, item.minimal_quantity);
    }

    /**
     * The colours and click action come from item.button: add to cart, or open the product page
     * for "more" and "customize". An unknown type leaves backgroundColor null, so the background
     * is not changed. A null type throws in the String switch.
     */
    private void bindButton(ProductViewHolder holder, ProductCore.ProductItem item) {
        if (!displayButton) {
            holder.button.setVisibility(View.GONE);
            return;
        }
        String backgroundColor = null;
        switch(item.button) {
            case "add_to_cart": {
                backgroundColor = G.getConfiguration().colors.add_to_cart_bg;
                holder.button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.add_to_cart_fg));

                // With the quantity box, the chosen quantity is sent; without it, a plain add is
                // requested.
                if (displayQuantityBox) {
                    // The quantity comes from the product bound to this row, which stays right
                    // while the holder has no adapter position (after clear, before the next layout).
                    holder.button.setOnClickListener(v -> addToCartWithQuantity(item.id_product, item));
                } else {
                    holder.button.setOnClickListener(v -> addToCart(item.id_product));
                }
                break;
            } case "more": {
                backgroundColor = G.getConfiguration().colors.more_button_bg;
                holder.button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.more_button_fg));

                holder.button.setOnClickListener(v -> openProductPage(item.id_product, item.id_product_attribute, item.name));
                break;
            } case "customize": {
                backgroundColor = G.getConfiguration().colors.customize_button_bg;
                holder.button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.customize_button_fg));

                holder.button.setOnClickListener(v -> openProductPage(item.id_product, item.id_product_attribute, item.name));
                break;
            }
        }
        // The label and icon are set for every button type, including unknown ones.
        holder.button.setTexts(item.button_label, item.button_icon);
        if (backgroundColor != null) {
            // List rows get a gradient drawable built from the colour, while grid cards get a flat
            // background colour.
            if (listMode) holder.button.setBackground(HomeLayoutBuilder.createGradientBackground(backgroundColor));
            else holder.button.setBackgroundColor(ToolsCore.fromHtml(backgroundColor));
        }
        holder.button.setVisibility(View.VISIBLE);
    }

    /**
     * Stops any timer left from the previous product before deciding whether this row needs one.
     */
    private void bindCountDown(ProductViewHolder holder, ProductCore.ProductItem item) {
        if (holder.countDownLabel == null) return;
        if (holder.countDown != null) holder.countDown.stop();

        // A timer runs only in a special-offer layout, for a product whose specific price has an
        // active countdown; it counts to that price's end time.
        if (specialOffer && (item.specific_price != null && item.specific_price.hasActiveCountDown())) {
            holder.countDown = new OfferCountdownTimer(holder.countDownLabel, item.specific_price.getTo());
            holder.countDownLabel.setVisibility(View.VISIBLE);
        } else {
            holder.countDownLabel.setVisibility(View.GONE);
        }
    }

    // Visibility for an empty label: aligned grid items keep their space
    private int toVisibility(boolean hidden) { return hidden ? View.GONE : aligned && !listMode ? View.INVISIBLE : View.GONE; }
    /**
     * Only add_to_cart products get working steppers; for other products the value is shown with
     * both steppers disabled.
     */
    private void bindQuantityBox(ProductViewHolder holder, ProductCore.ProductItem item) {
        if (!displayQuantityBox) {
            holder.quantityBox.setVisibility(View.GONE);
            return;
        }

        if (item.button.equals("add_to_cart")) {
            // Each bind sets these again, so the steps act on the product bound to this row, also
            // while the holder has no adapter position.
            holder.quantityMinus.setOnClickListener(v -> decreaseQuantity(item, holder.quantityValue));
            holder.quantityPlus.setOnClickListener(v -> increaseQuantity(item, holder.quantityValue));
            holder.quantityMinus.setEnabled(true);
            holder.quantityPlus.setEnabled(true);
        } else {
            holder.quantityMinus.setEnabled(false);
            holder.quantityPlus.setEnabled(false);
        }
        // Shows the clamped quantity from getQuantity, not the raw stored value.
        holder.quantityValue.setText(ToolsCore.displayDigits(String.valueOf(getQuantity(item))));
        holder.quantityBox.setVisibility(View.VISIBLE);
    }

    /**
     * Colour swatches are drawn only in list mode and only if the row layout has the colours
     * strip. The container is emptied on each bind, so swatches from a previous product do not
     * pile up.
     */
    private void bindColors(ProductViewHolder holder, ProductCore.ProductItem item) {
        if (holder.colorsScroll == null || !listMode) return;
        holder.colorsContainer.removeAllViews();

        ArrayList<ProductCore.ProductColor> colors = item.colors;
        if (colors == null || colors.size() == 0) {
            holder.colorsScroll.setVisibility(View.GONE);
            return;
        }

        // One params object is shared by all swatches: a colorSize square with a spacing end
        // margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(colorSize, colorSize);
        lp.setMarginEnd(spacing);
        for (ProductCore.ProductColor color : item.colors) {
            ImageView colorView = new ImageView(this.activity);

            holder.colorsContainer.addView(colorView);
            colorView.setLayoutParams(lp);

            // Each swatch is an oval filled with the product colour and outlined with a dark gray
            // strokeWidth border.
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.OVAL);
            background.setCornerRadius(cornerRadius);
            background.setStroke(strokeWidth, Color.DKGRAY); // 1dp border with a Dark-gray color
            background.setColor(ToolsCore.fromHtml(color.color));
            colorView.setBackground(background);

            // When a pattern image exists, it is loaded into the swatch with an oval rounded
            // transform and a light gray border.
            if (!ToolsCore.isNullOrEmpty(color.pattern)) {
                RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder();
                transformationBuilder.borderColor(Color.LTGRAY);
                transformationBuilder.borderWidth(strokeWidth);
                transformationBuilder.cornerRadius(spacing);
                transformationBuilder.oval(true);

                ImageLoader.loadTransformedImage(this.activity, color.pattern, colorView, transformationBuilder.build());
            }
        }

        // The optional caption next to the swatches is shown styled, or hidden when empty.
        if (ToolsCore.isNullOrEmpty(item.colors_info)) {
            holder.colorsInfo.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(holder.colorsInfo, item.colors_info);
            holder.colorsInfo.setVisibility(View.VISIBLE);
        }
        holder.colorsScroll.setVisibility(View.VISIBLE);
    }

    /**
     * Swatch size is 16dp, and its corner radius is half of that.
     */
    private static final int colorSize = ToolsCore.dpToPx(16);
    private static final int cornerRadius = colorSize / 2;
    /**
     * Changes the image's existing ConstraintLayout params in place. setMargins writes strokeWidth
     * to the left and right and 0 to the top and bottom, alongside the relative start and end
     * margins.
     */
    private void applyImageMargin(ProductViewHolder holder) {
        final int margin = strokeWidth;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.imageView.getLayoutParams();
        params.setMarginStart(margin);
        params.setMarginEnd(margin);
        params.setMargins(margin, 0, margin, 0);
    }
}
