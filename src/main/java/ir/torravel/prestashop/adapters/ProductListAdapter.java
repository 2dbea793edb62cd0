/*
 * Feeds product cards to a RecyclerView from the product list of a layout, in a grid form, a wide
 * list form or a fixed-width horizontal slider form, with room for one trailing "show all" card.
 * The constructors copy display settings from the layout and the global configuration into fields.
 * onCreateViewHolder applies sizing, fonts and colors that are the same for every card of a view
 * type. onBindViewHolder then fills the per-product parts: texts and stickers, countdown, action
 * button, cover image, price separator and color swatches. The product list is the layout's own
 * list object, so the ProductListSink calls that add or clear products also change the layout's
 * data.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import com.cpersia.R;
import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Transformation;

import ir.torravel.prestashop.Classes.BaseActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ProductListSink methods (addProducts, clear, toggleViewType) let a host page feed more items
 * or switch between the grid and wide forms without rebuilding the adapter.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> implements ProductListSink {

    /**
     * Pixel sizes for the color swatches drawn in bindColors and for button padding. They are
     * computed once at class load, and colorRadius is half of colorSize, so each swatch stays
     * round.
     */
    private static final int strokeWidth = ToolsCore.dpToPx(1),
    paddingSmall = ToolsCore.dpToPx(2),
    colorSpacing = ToolsCore.dpToPx(4),
    patternPadding = ToolsCore.dpToPx(8),
    colorSize = ToolsCore.dpToPx(8),
    colorRadius = colorSize/ 2;
    private final int stickerCornerRadius;
    /**
     * Holds the same list object as layout.products rather than a copy, so appending or clearing
     * here changes the layout's list too.
     */
    private ArrayList<ProductCore.ProductItem> products;
    private BaseActivity host;
    private Typeface typeface;
    /**
     * Read once at class load, so the global configuration must already be loaded before this
     * class is first used. It is the key that bindImage looks up in each item's cover map.
     */
    private static final String homeImageType = G.getConfiguration().image_types.get("home");
    private boolean isSlider;
    /**
     * Pixel width of the widest button label plus its icon. It stays 0 when the layout has no
     * labels, and onCreateViewHolder then uses a percentage width for the button instead.
     */
    private float labelMaxWidth = 0;
    /**
     * The four *Hidden flags are passed only by the slider constructor and otherwise stay false.
     * getVisibilityFor reads them together with keepHiddenSpace and listMode.
     */
    private boolean  packHidden,
                priceHidden,
                oldPriceHidden,
                availabilityHidden,
                showLabels,
                clickable,
                listMode = false,
                //hidden labels keep their space (INVISIBLE rather than GONE)
                keepHiddenSpace,
                specialOffer,
                showButton,
                showQuantity,
                hasMoreItem;
    /**
     * gridHeight and listHeight are the fixed card heights applied in onCreateViewHolder.
     * nameLines, when above 0, clamps grid names to exactly that many lines.
     */
    private int sliderItemWidth, gridHeight, listHeight, nameColor, nameLines;
            private boolean gridStretchImage, listStretchImage, gridNoImageMargin, listNoImageMargin;
    private float gridNameSize, gridPriceSize, listNameSize, listPriceSize;
    private byte gridNameStyle, gridPriceStyle, listPriceStyle, listNameStyle;

    /**
     * Builds the adapter for a product list page. keepHiddenSpace is false here, so
     * getVisibilityFor always returns GONE. The starting form comes from currentMode, where 1
     * means the wide list and any other value means the grid.
     */
    public ProductListAdapter(BaseActivity host, LayoutCore.Layout layout, int gridHeight, int listHeight, int currentMode)
    {
        stickerCornerRadius = ToolsCore.dpToPx(G.getConfiguration().sticker_corner_radius);
        typeface = HomeLayoutBuilder.getAppFont(host);
        this.host = host;
        products = layout.products;
        keepHiddenSpace = false;
        // A layout flag of 0 allows clicks; any other value leaves the card with no click
        // listener.
        clickable = layout.no_click == 0;
        specialOffer = layout.product_slider_type.equals("special_offer");
        showButton = layout.product_display_button == 1;
        // The quantity-aware add-to-cart path needs both the button flag and the quantity-box flag
        // set to 1.
        showQuantity = layout.product_display_button == 1 && layout.display_quantity_box == 1;
        listMode = currentMode == 1;
        isSlider = false;
        hasMoreItem = false;
        showLabels = layout.product_no_stickers == 0;
        nameColor = ToolsCore.fromHtml(G.getConfiguration().colors.product_list_name_f);
        nameLines = layout.name_lines;

        gridNoImageMargin = layout.grid_no_image_margin == 1;
        gridStretchImage = layout.grid_stretch_image == 1;
        this.gridHeight = gridHeight;

        gridNameSize = ToolsCore.normalizeFontSize(layout.grid_font_size_name);
        gridNameStyle = layout.grid_font_style_name;
        gridPriceSize = ToolsCore.normalizeFontSize(layout.grid_font_size_price);
        gridPriceStyle = layout.grid_font_style_price;

        listNoImageMargin = layout.list_no_image_margin == 1;
        listStretchImage = layout.list_stretch_image == 1;
        this.listHeight = listHeight;

        listNameSize = ToolsCore.normalizeFontSize(layout.list_font_size_name);
        listNameStyle = layout.list_font_style_name;
        listPriceSize = ToolsCore.normalizeFontSize(layout.list_font_size_price);
        listPriceStyle = layout.list_font_style_price;

        // Must run after typeface and host are set, because computeLabelWidth measures text with
        // both.
        computeLabelWidth(layout.button_labels);
    }

    /**
     * Builds the adapter for a horizontal slider. Every card is forced to sliderItemWidth, the
     * caller decides which price and info fields are hidden, and the layout's aligned flag can
     * keep hidden fields' space.
     */
    public ProductListAdapter(
            BaseActivity host,
            LayoutCore.Layout layout,
            int sliderItemWidth,
            int gridHeight,
            boolean packHidden,
            boolean priceHidden,
            boolean oldPriceHidden,
            boolean availabilityHidden
    )
    {
        stickerCornerRadius = ToolsCore.dpToPx(G.getConfiguration().sticker_corner_radius);
        typeface = HomeLayoutBuilder.getAppFont(host);
        this.host = host;
        products = layout.products;
        // With aligned == 1, empty fields that are not marked hidden turn INVISIBLE instead of
        // GONE, so cards in the row keep matching heights.
        keepHiddenSpace = layout.aligned == 1;
        clickable = layout.no_click == 0;
        specialOffer = layout.product_slider_type.equals("special_offer");
        showButton = layout.product_display_button == 1;
        showQuantity = layout.product_display_button == 1 && layout.display_quantity_box == 1;
        // listMode keeps its false default here, so a slider starts in grid form (view type 2).
        isSlider = true;
        hasMoreItem = false;
        this.availabilityHidden = availabilityHidden;
        this.oldPriceHidden = oldPriceHidden;
        this.packHidden = packHidden;
        this.priceHidden = priceHidden;
        showLabels = layout.product_no_stickers == 0;
        this.sliderItemWidth = sliderItemWidth;
        nameColor = ToolsCore.fromHtml(G.getConfiguration().colors.product_slider_name_f);
        nameLines = layout.name_lines;

        gridNoImageMargin = layout.grid_no_image_margin == 1;
        gridStretchImage = layout.grid_stretch_image == 1;
        this.gridHeight = gridHeight;

        gridNameSize = ToolsCore.normalizeFontSize(layout.grid_font_size_name);
        gridNameStyle = layout.grid_font_style_name;
        gridPriceSize = ToolsCore.normalizeFontSize(layout.grid_font_size_price);
        gridPriceStyle = layout.grid_font_style_price;

        // The slider has no list settings of its own. The wide form reuses the grid image flags
        // and the grid height, while the list font sizes and styles still come from the layout.
        listNoImageMargin = layout.grid_no_image_margin == 1;
        listStretchImage = layout.grid_stretch_image == 1;
        listHeight = gridHeight;

        listNameSize = ToolsCore.normalizeFontSize(layout.list_font_size_name);
        listNameStyle = layout.list_font_style_name;
        listPriceSize = ToolsCore.normalizeFontSize(layout.list_font_size_price);
        listPriceStyle = layout.list_font_style_price;

        computeLabelWidth(layout.button_labels);
    }

    private void addToCart(int id_product){
        host.addToCart(id_product);
    }

    /**
     * Sends the quantity as a string under the "qty" key. The value is the larger of the quantity
     * box value and the product's minimum, taken from getQuantity.
     */
    private void addToCartWithQuantity(int idProduct, ProductCore.ProductItem item){
        int quantity = getQuantity(item);
        HashMap<String, String> data = new HashMap<>();
        data.put("qty", String.valueOf(quantity));
        host.requestAddToCart(idProduct, 0, data, null);
    }

    /**
     * Finds the widest button label at text size 14 and adds the width of one icon glyph measured
     * in the icon font at size 20. For example, labels measuring 60 and 92 px with a 24 px glyph
     * give a labelMaxWidth of 116. A null or empty list leaves it at 0.
     */
    private void computeLabelWidth(ArrayList<String> labels) {
        if(labels == null || labels.size() == 0) return;

        float maxWidth = 0;

        for (String label : labels) {
            float labelWidth = HomeLayoutBuilder.measureTextWidth(this.host, label, typeface, 14);
            if (labelWidth > maxWidth) {
                maxWidth = labelWidth;
            }
        }

        Typeface iconFont = ResourcesCompat.getFont(this.host, R.font.appsys3_fontello);
        // The glyph is measured in the icon font, because measuring it in the app font would give
        // a different width.
        labelMaxWidth = maxWidth + HomeLayoutBuilder.measureTextWidth(this.host, "\ue831", iconFont, 20);
    }

    @Override
    public void addProducts(ArrayList<ProductCore.ProductItem> products) {
        // Notifies a full data change, so every visible holder is rebound, including the trailing
        // "more" slot when there is one.
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    // toggles between list and grid mode and returns the new view type
    @Override
    public int toggleViewType() {
        // Every call flips listMode before reading it, so calling this twice returns to the
        // starting mode; the caller must rebind, because getItemViewType reads the same flag.
        return (listMode ^= true) ? 1 : 2;
    }

    @Override
    public void clear() {
        // This empties layout.products as well, because the two fields share one list.
        products.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count has one extra slot after the products when hasMoreItem is set. That last
        // position holds no product.
        return products.size() + (hasMoreItem ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The last slot is view type 3 only when the extra slot exists. For example, with 5
        // products it is position 5, and onBindViewHolder skips it.
        if(hasMoreItem && position == getItemCount() - 1){
            return 3;
        }

        // listMode is the layout selector: true picks view type 1 (wide layout), false
        // picks type 2 (grid layout).
        if(listMode){
            return 1;
        }

        return 2;
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // The trailing "more" slot has no entry in products, so calling products.get with this
        // position would go out of range.
        if(hasMoreItem && position == getItemCount() - 1)
            return;
        // The bind steps each read only the item and the holder. Each one sets a visibility on
        // every path it takes, so a recycled holder does not keep the previous product's state.
        ProductCore.ProductItem item = products.get(position);

        bindTexts(holder, item);
        bindCountDown(holder, item);
        bindButton(holder, item);
        bindImage(holder, item);
        bindPriceSeparator(holder, item);
        bindColors(holder, item);

        // The listener is set only when clickable is true. Since that flag is fixed per adapter,
        // holders never need the listener removed.
        if(clickable)
            holder.cardView.setOnClickListener(v->onProductClick(item.id_product, item.id_product_attribute, item.name));
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Type 3 builds the "show all" card. It takes the slider width and uses a
        // direction-dependent arrow glyph and a fixed label, and it has none of the product views.
        if(viewType == 3){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_item_more, parent, false);
            view.getLayoutParams().width = sliderItemWidth;
            TextView icon = view.findViewById(R.id.productItemMoreIcon);
            icon.setText(G.getLocalization().is_rtl == 1 ? "\ue80e" : "\ue80f");
            TextView text= view.findViewById(R.id.productItemMoreText);
            text.setText("نمایش همه");
            return new ProductViewHolder(view);
        }

        // Everything from here down to the return is applied once per holder and is shared by all
        // products later bound into it. Per-product state belongs in the bind methods.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        boolean stretchImage;
        boolean marginHidden;
        int minLines = 0;
        if(viewType == 2) {
            view = inflater
                    .inflate(R.layout.product_item_custom, parent, false);

            view.getLayoutParams().height = gridHeight;
            stretchImage = gridStretchImage;
            marginHidden = gridNoImageMargin;
            // Only the grid form clamps name lines. The wide form leaves minLines at 0, so its
            // names wrap freely.
            minLines = nameLines;
        }
        else{
            view = inflater.inflate(R.layout.product_item_wide_custom, parent, false);
            view.getLayoutParams().height = listHeight;
            stretchImage = listStretchImage;
            marginHidden = listNoImageMargin;

        }

        // Slider cards of both grid and wide type get the fixed slider width. List cards keep the
        // width set in their layout file.
        if(isSlider)
            view.getLayoutParams().width = sliderItemWidth;
        ProductViewHolder productViewHolder = new ProductViewHolder(view);

        // With the stretch option, FIT_CENTER scales the picture up or down to fill the image box.
        // Without it, CENTER_INSIDE only shrinks pictures that are too large.
        productViewHolder.productImage.setScaleType(stretchImage ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
        // The "no image margin" option shrinks the image side margins down to the stroke width, so
        // the picture reaches nearly to the card border.
        if (marginHidden) {
            applyMargins(productViewHolder);
        }

        if (minLines > 0) {
            productViewHolder.nameLabel.setMinLines(minLines);
            productViewHolder.nameLabel.setMaxLines(minLines);

        }

        // A name color value of 0 is treated as unset, and the default text color is used instead.
        if (nameColor != 0) {
            productViewHolder.nameLabel.setTextColor(nameColor);
        }
        else{
            productViewHolder.nameLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
        }

        // Font size is set in sp and the style is bold only when the style byte equals 1. Any
        // other value gives normal weight.
        if (viewType == 2) {
            productViewHolder.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, gridNameSize);
            if (gridNameStyle == 1) {
                productViewHolder.nameLabel.setTypeface(typeface, Typeface.BOLD);
            } else {
                productViewHolder.nameLabel.setTypeface(typeface, Typeface.NORMAL);
            }

            productViewHolder.priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, gridPriceSize);
            if (gridPriceStyle != 1) {
                productViewHolder.priceLabel.setTypeface(typeface, Typeface.NORMAL);
            } else {
                productViewHolder.priceLabel.setTypeface(typeface, Typeface.BOLD);
            }
        }
        else {
            productViewHolder.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, listNameSize);
            if (listNameStyle == 1) {
                productViewHolder.nameLabel.setTypeface(typeface, Typeface.BOLD);
            } else {
                productViewHolder.nameLabel.setTypeface(typeface, Typeface.NORMAL);
            }

            productViewHolder.priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, listPriceSize);
            if (listPriceStyle != 1) {
                productViewHolder.priceLabel.setTypeface(typeface, Typeface.NORMAL);
            } else {
                productViewHolder.priceLabel.setTypeface(typeface, Typeface.BOLD);
            }
        }

        // Sticker colors come from the global configuration with the shared corner radius, so all
        // stickers look the same across cards.
        ButtonStyler.styleDivider(productViewHolder.separator);
        ButtonStyler.styleCardColors(productViewHolder.cardView, G.getConfiguration().custom_colors.product_slider_border, "#FFFFFF");
        HomeLayoutBuilder.applyDefaultTextColor(productViewHolder.packQuantityLabel);
        productViewHolder.newLabel.setBackground(HomeLayoutBuilder.createRoundedBackground(G.getConfiguration().colors.new_bg, stickerCornerRadius));
        productViewHolder.newLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.new_fg));
        productViewHolder.onlineOnlyLabel.setBackground(HomeLayoutBuilder.createRoundedBackground(G.getConfiguration().colors.online_only_bg, stickerCornerRadius));
        productViewHolder.onlineOnlyLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.online_only_fg));
        productViewHolder.priceLabel.setBackground(HomeLayoutBuilder.createRoundedBackground(G.getConfiguration().colors.price_bg, stickerCornerRadius));
        productViewHolder.priceLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.price_fg));
        productViewHolder.oldPriceLabel.setBackground(HomeLayoutBuilder.createRoundedBackground(G.getConfiguration().colors.old_price_bg, stickerCornerRadius));
        productViewHolder.oldPriceLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.old_price_fg));
        // The strike-through flag is OR-ed into the existing paint flags, so any flags the layout
        // file already set are kept.
        productViewHolder.oldPriceLabel.setPaintFlags(productViewHolder.oldPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        productViewHolder.onSaleLabel.setBackground(HomeLayoutBuilder.createRoundedBackground(G.getConfiguration().colors.on_sale_bg, stickerCornerRadius));
        productViewHolder.onSaleLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.on_sale_fg));
        productViewHolder.reductionLabel.setBackground(HomeLayoutBuilder.createRoundedBackground(G.getConfiguration().colors.reduction_bg, stickerCornerRadius));
        productViewHolder.reductionLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.reduction_fg));
        // The countdown sticker exists only in layouts that contain it. findViewById returns null
        // otherwise, and bindCountDown checks for the same null.
        if(productViewHolder.countDownLabel != null) {
            ButtonStyler buttonStyler = new ButtonStyler(host);
            buttonStyler.styleSticker(productViewHolder.countDownLabel, G.getConfiguration().colors.special_offer_bg, G.getConfiguration().colors.special_offer_fg);
        }

        // The button gets small horizontal padding (paddingSmall) and larger vertical padding
        // (patternPadding). The horizontal part is the 2 * paddingSmall added to the measured
        // label width below.
        productViewHolder.addButton.setPadding(paddingSmall, patternPadding, paddingSmall, patternPadding);

        productViewHolder.addButton.removeRipple();
        // With no measured labels, the button takes 80% of its constraint width. Otherwise it gets
        // a fixed width: for example, a labelMaxWidth of 116 gives 116 plus 2 * paddingSmall
        // pixels.
        if(labelMaxWidth == 0){
            ((ConstraintLayout.LayoutParams) productViewHolder.addButton.getLayoutParams()).matchConstraintPercentWidth = 0.8f;
        }
        else {
            ((ConstraintLayout.LayoutParams) productViewHolder.addButton.getLayoutParams()).width = (int) labelMaxWidth + paddingSmall * 2;
        }
        // Needed because the layout params were changed in place, and that alone does not trigger
        // a new layout pass.
        productViewHolder.addButton.requestLayout();
        // force right-to-left text direction in RTL locales
        if (G.getLocalization().is_rtl == 1) {

            productViewHolder.packQuantityLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
            productViewHolder.reductionLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
            productViewHolder.priceLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
            productViewHolder.oldPriceLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        return productViewHolder;
    }
    private int getVisibilityFor(boolean isHidden) {
        // Hidden fields always collapse to GONE; INVISIBLE is used only when the hidden flag is
        // false, keepHiddenSpace is set and the wide mode (listMode true) is off. Example: an
        // aligned slider with priceHidden false keeps an empty price slot so cards line up.
        return isHidden ? View.GONE : keepHiddenSpace && !listMode ? View.INVISIBLE : View.GONE;
    }

    /**
     * Sends at least the product's minimum order quantity. For example, box value 0 with minimum 1
     * gives 1, and box value 5 with minimum 2 gives 5.
     */
    private int getQuantity(ProductCore.ProductItem item) {
        return Math.max(item.quantity_box_value, item.minimal_quantity);
    }

    private void onProductClick(int id, int idProductAttribute, String productName) {

        host.openProductPage(id, idProductAttribute, productName);
    }
    /**
     * An empty pack or availability field falls back to getVisibilityFor with its hidden flag. An
     * empty sticker field always becomes GONE.
     */
    private void bindTexts(ProductViewHolder holder, ProductCore.ProductItem item) {
        holder.nameLabel.setText(item.name);
        if (ToolsCore.isNullOrEmpty(item.pack_info)) {
            holder.packQuantityLabel.setVisibility(getVisibilityFor(packHidden));
        } else {
            holder.packQuantityLabel.setText(item.pack_info);
            holder.packQuantityLabel.setVisibility(View.VISIBLE);
        }

        // Availability is treated as a sticker, so switching stickers off hides it even when the
        // product has availability text.
        if (!showLabels || ToolsCore.isNullOrEmpty(item.availability_display)) {
            holder.availabilityLabel.setVisibility(getVisibilityFor(availabilityHidden));
        } else {
            holder.availabilityLabel.setText(item.availability_display);
            // The status picks the sticker colors. For any status outside these four, the
            // background and text color are left unchanged from the last bind.
            switch (item.availability_status) {
                case "in":
                    holder.availabilityLabel.setBackground(HomeLayoutBuilder.createRoundedBackground(G.getConfiguration().colors.success_bg, stickerCornerRadius));
                    holder.availabilityLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.success_fg));
                    break;
                case "out":
                    holder.availabilityLabel.setBackground(HomeLayoutBuilder.createRoundedBackground(G.getConfiguration().colors.danger_bg, stickerCornerRadius));
                    holder.availabilityLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.danger_fg));
                    break;
                case "other":
                    holder.availabilityLabel.setBackground(HomeLayoutBuilder.createRoundedBackground(G.getConfiguration().colors.warning_bg, stickerCornerRadius));
                    holder.availabilityLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_fg));
                    break;
                case "oos":
                    holder.availabilityLabel.setBackground(HomeLayoutBuilder.createRoundedBackground(G.getConfiguration().colors.prebuy_bg, stickerCornerRadius));
                    holder.availabilityLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.prebuy_fg));
                    break;
            }
            holder.availabilityLabel.setVisibility(View.VISIBLE);
        }

        // The "new" sticker needs three things: stickers on, the is_new flag equal to 1, and a
        // non-empty label. Missing any one hides it.
        if (!showLabels || item.is_new != 1 || ToolsCore.isNullOrEmpty(item.new_label)) {
            holder.newLabel.setVisibility(View.GONE);
        } else {
            holder.newLabel.setText(item.new_label);
            holder.newLabel.setVisibility(View.VISIBLE);
        }

        if (!showLabels || item.online_only != 1 || ToolsCore.isNullOrEmpty(item.online_only_label)) {
            holder.onlineOnlyLabel.setVisibility(View.GONE);
        } else {
            holder.onlineOnlyLabel.setText(item.online_only_label);
            holder.onlineOnlyLabel.setVisibility(View.VISIBLE);
        }
        // When prices may be shown, each price field is visible only when its text is non-empty.
        if (item.can_display_price == 1) {

            if (ToolsCore.isNullOrEmpty(item.price_display)) {
                holder.priceLabel.setVisibility(getVisibilityFor(priceHidden));
            }
            else {
                holder.priceLabel.setText(item.price_display);
                holder.priceLabel.setVisibility(View.VISIBLE);
            }

            if (ToolsCore.isNullOrEmpty(item.old_price_display)) {
                holder.oldPriceLabel.setVisibility(getVisibilityFor(oldPriceHidden));
            }
            else {
                holder.oldPriceLabel.setText(item.old_price_display);
                holder.oldPriceLabel.setVisibility(View.VISIBLE);
            }

            // One sticker slot shows either sale or reduced-price text, and the sale label wins.
            // For example, with on_sale 0 and a reduced_price_label of "-10%", the slot shows
            // "-10%". With on_sale 1 and a non-empty on_sale_label, that label is shown instead.
            if (!showLabels || item.on_sale != 1 || ToolsCore.isNullOrEmpty(item.on_sale_label)) {
                if(!showLabels ||  ToolsCore.isNullOrEmpty(item.reduced_price_label)){
                    holder.onSaleLabel.setVisibility(View.GONE);
                }
                else{
                    holder.onSaleLabel.setText(item.reduced_price_label);
                    holder.onSaleLabel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.onSaleLabel.setText(item.on_sale_label);
                holder.onSaleLabel.setVisibility(View.VISIBLE);
            }

            if (!showLabels || ToolsCore.isNullOrEmpty(item.reduction_display)) {
                holder.reductionLabel.setVisibility(View.GONE);
            } else {
                holder.reductionLabel.setText(item.reduction_display);
                holder.reductionLabel.setVisibility(View.VISIBLE);
            }

        }
        else{
            // When prices are not displayable, the sale and reduction stickers are hidden. The two
            // price fields follow their hidden flags, so an aligned slider can still keep their
            // space.
            holder.onSaleLabel.setVisibility(View.GONE);
            holder.reductionLabel.setVisibility(View.GONE);
            holder.priceLabel.setVisibility(getVisibilityFor(priceHidden));
            holder.oldPriceLabel.setVisibility(getVisibilityFor(oldPriceHidden));

        }
    }

    /**
     * Swatches exist only in the wide form, and only when its layout has the color scroller.
     */
    private void bindColors(ProductViewHolder holder, ProductCore.ProductItem item) {
        if(!listMode || holder.colorsScroll == null)
            return;

        // Holders are recycled, so the previous product's swatches are removed before any early
        // return. Without this, the swatches would pile up on each bind.
        holder.colorsContainer.removeAllViews();

        if(item.colors == null || item.colors.size() == 0) {
            holder.colorsScroll.setVisibility(View.GONE);
            return;
        }


        // One params object is shared by every swatch in this bind: an 8 dp square with a 4 dp end
        // gap, using the pixel values computed at class load.
        LinearLayout.LayoutParams imageParams= new LinearLayout.LayoutParams(colorSize, colorSize);
        imageParams.setMarginEnd(colorSpacing);
        GradientDrawable colorBackground;
        for (ProductCore.ProductColor c: item.colors) {
            ImageView imageView = new ImageView(host);
            holder.colorsContainer.addView(imageView);
            imageView.setLayoutParams(imageParams);

            // Each swatch is an oval filled with the product color and a thin dark border of half
            // the stroke width.
            colorBackground = new GradientDrawable();
            colorBackground.setShape(GradientDrawable.OVAL);
            colorBackground.setCornerRadius(colorRadius);
            colorBackground.setStroke(strokeWidth / 2, Color.DKGRAY);
            colorBackground.setColor(ToolsCore.fromHtml(c.color));
            imageView.setBackground(colorBackground);
            // When a pattern image is given, it is loaded into the same view as an oval with a
            // light border. The solid background stays underneath.
            if (!ToolsCore.isNullOrEmpty(c.pattern))
            {
                RoundedTransformationBuilder transformationBuilder = new RoundedTransformationBuilder();
                transformationBuilder.borderColor(Color.LTGRAY);
                transformationBuilder.borderWidth(strokeWidth);
                transformationBuilder.cornerRadius(patternPadding);
                transformationBuilder.oval(true);

                Transformation transformation=transformationBuilder.build();
                ImageLoader.loadTransformedImage(host, c.pattern, imageView, transformation);
            }

        }
        // The info text is styled by HomeLayoutBuilder rather than set as plain text.
        if(ToolsCore.isNullOrEmpty(item.colors_info))
            holder.colorsInfoLabel.setVisibility(View.GONE);
        else {
            HomeLayoutBuilder.setTextStyled(holder.colorsInfoLabel, item.colors_info);
            holder.colorsInfoLabel.setVisibility(View.VISIBLE);
        }
        holder.colorsScroll.setVisibility(View.VISIBLE);

    }

    /**
     * Sets the image's start and end margins to the stroke width, and setMargins zeroes the top
     * and bottom margins.
     */
    private void applyMargins(ProductViewHolder productViewHolder) {
        int horizontalMargin = strokeWidth;
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) productViewHolder.productImage.getLayoutParams();
        layoutParams.setMarginStart(horizontalMargin);
        layoutParams.setMarginEnd(horizontalMargin);

        layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);

    }

    /**
     * The button's color and action depend on item.button. For a value outside the three cases, no
     * color or click listener is set here and the background is left as is.
     */
    private void bindButton(ProductViewHolder holder, ProductCore.ProductItem item) {
        if(!showButton){
            holder.addButton.setVisibility(View.GONE);
            return;
        }

        String backgroundColor = null;
        switch (item.button) {
            case "add_to_cart":
                backgroundColor = G.getConfiguration().colors.add_to_cart_bg;
                holder.addButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.add_to_cart_fg));
                // With the quantity box on, the tap sends an explicit quantity. Otherwise only the
                // product id goes to host.addToCart.
                if(showQuantity) {
                    // The quantity comes from the item bound here, which stays right while the
                    // holder has no adapter position (after clear, before the next layout).
                    holder.addButton.setOnClickListener(v -> addToCartWithQuantity(item.id_product, item));
                }
                else
                    holder.addButton.setOnClickListener(v -> addToCart(item.id_product));
                break;
            case "customize":
                backgroundColor = G.getConfiguration().colors.customize_button_bg;
                holder.addButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.customize_button_fg));
                holder.addButton.setOnClickListener(v -> onProductClick(item.id_product, item.id_product_attribute, item.name));
                break;
            case "more":
                backgroundColor = G.getConfiguration().colors.more_button_bg;
                holder.addButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.more_button_fg));
                holder.addButton.setOnClickListener(v -> onProductClick(item.id_product, item.id_product_attribute, item.name));
        }


        holder.addButton.setTexts(item.button_label, item.button_icon);
        // The background corner radius here is the literal 16, not the sticker radius.
        if(backgroundColor != null)
            holder.addButton.setBackground(HomeLayoutBuilder.createRoundedBackground(backgroundColor, 16));
        holder.addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs only for layouts that have a countdown label.
     */
    private void bindCountDown(ProductViewHolder holder, ProductCore.ProductItem item) {
        if(holder.countDownLabel == null) return;
        // Stops the timer started for the product this holder showed before, so the label is not
        // driven by it after rebinding.
        if(holder.countDownTimer != null)
            holder.countDownTimer.stop();

        // A countdown appears only on special-offer sliders, and only for items whose specific
        // price reports an active countdown. A new timer runs toward that price's end time.
        if(!specialOffer
                || item.specific_price == null
                || !item.specific_price.hasActiveCountDown()){
            holder.countDownLabel.setVisibility(View.GONE);
        }
        else{
            holder.countDownTimer = new OfferCountdownTimer(holder.countDownLabel, item.specific_price.getTo());
            holder.countDownLabel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The cover is looked up by the home image type. Both a missing key and a null entry make the
     * image INVISIBLE, which keeps its space so the card layout does not shift.
     */
    private void bindImage(ProductViewHolder holder, ProductCore.ProductItem item) {
        if (item.cover == null || !item.cover.containsKey(homeImageType)) {
            holder.productImage.setVisibility(View.INVISIBLE);
            return;
        }

        ImageCore.Image image = item.cover.get(homeImageType);

        if (image == null) {
            holder.productImage.setVisibility(View.INVISIBLE);
            return;
        }

        holder.productImage.setVisibility(View.VISIBLE);

        // The placeholder drawable shows while the image loads.
        ImageLoader.loadImageWithPlaceholder(host, image.url, holder.productImage, R.drawable.placeholder);
    }

    /**
     * Runs only for layouts that have a separator.
     */
    private void bindPriceSeparator(ProductViewHolder holder, ProductCore.ProductItem item) {
        if(holder.separator == null) return;

        // The separator shows only when prices are displayable and at least one of the two price
        // texts is non-empty. For example, can_display_price 1 with an empty price and an old
        // price of "20" shows it, while can_display_price 0 always hides it.
        boolean hideSeparator = !(item.can_display_price != 0
                &&
                (!ToolsCore.isNullOrEmpty(item.price_display)
                        || !ToolsCore.isNullOrEmpty(item.old_price_display)));

        if(hideSeparator)
            holder.separator.setVisibility(View.GONE);
        else
            holder.separator.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the card's child views once per inflated view. Views absent from the inflated layout
     * stay null, as the product views do on the "more" card.
     */
    static class ProductViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the timer for this holder's current product, so bindCountDown can stop it when the
         * holder is rebound.
         */
        OfferCountdownTimer countDownTimer = null;
        TextView
                countDownLabel,
                newLabel,
                onlineOnlyLabel,
                onSaleLabel,
                reductionLabel,
                packQuantityLabel,
                nameLabel,
                availabilityLabel,
                priceLabel,
                oldPriceLabel,
                colorsInfoLabel
                ;
        CustomButton addButton;
        ImageView productImage;
        MaterialCardView cardView;
        HorizontalScrollView colorsScroll;
        LinearLayout colorsContainer;
        View separator;

        ProductViewHolder(View view) {
            super(view);
            countDownLabel = view.findViewById(R.id.productItemLabelCountDown);
            newLabel = view.findViewById(R.id.productItemLabelIsNew);
            onlineOnlyLabel = view.findViewById(R.id.productItemLabelOnlineOnly);
            onSaleLabel = view.findViewById(R.id.productItemLabelOnSaleOrReducedPrice);
            reductionLabel = view.findViewById(R.id.productItemLabelReductionDisplay);
            packQuantityLabel = view.findViewById(R.id.productItemLabelPackQuantity);
            nameLabel = view.findViewById(R.id.productItemLabelName);
            availabilityLabel = view.findViewById(R.id.productItemLabelAvailabilityDisplay);
            priceLabel = view.findViewById(R.id.productItemLabelPriceDisplay);
            oldPriceLabel = view.findViewById(R.id.productItemLabelOldPriceDisplay);
            colorsInfoLabel = view.findViewById(R.id.productItemColorsInfo);
            addButton = view.findViewById(R.id.productItemButton);
            productImage = view.findViewById(R.id.productItemImageView);
            cardView = view.findViewById(R.id.productItemCardView);
            colorsScroll = view.findViewById(R.id.productItemColorsContainer);
            colorsContainer = view.findViewById(R.id.productItemColorsInnerContainer);
            separator = view.findViewById(R.id.productItemSeparator);

        }
    }
}
