/*
 * Fills the views of one cart line: bindProductDetails writes the cover, name, reference,
 * attributes, availability badge and price block into an inflated row. buildCustomizationLayout
 * makes a padded vertical block of customization images and text lines, and bindQuantityAndTotal
 * fills the quantity and total cells. Subclasses decide in showProducts and showDiscounts which
 * entries get rows, and they call these helpers to fill them. Colors, sizes and the RTL flag come
 * from G's configuration and localization, and the cart response given to the constructor decides
 * whether covers are clickable and quantities hidden.
 */
package ir.torravel.prestashop.Classes;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cpersia.R;

import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CustomizationCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

/**
 * Base of the cart renderers: binds cart product data into row views; colors and sizes come from
 * the global configuration.
 */
public abstract class CartProductBinder {
    /**
     * Static, so it is computed once, when the class is first initialized; the configuration from
     * G.getConfiguration() must already be available at that point.
     */
    private static final int cornerRadius = ToolsCore.dpToPx(G.getConfiguration().sticker_corner_radius);
    /**
     * Margin and padding are both 8dp, converted to pixels once and shared by every customization
     * block.
     */
    private static final int margin = ToolsCore.dpToPx(8);
    private static final int padding = ToolsCore.dpToPx(8);
    /**
     * Unlike the static sizes above, the three price colors are read per instance when the binder
     * is constructed. They are used in bindProductDetails for the old-price, discount and
     * final-price rows.
     */
    private int oldPriceColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_old_price_fg);
    private int discountColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_discount_fg);
    private int finalPriceColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_final_price_fg);
    /**
     * Taken from HomeLayoutBuilder once in the constructor and applied to every customization text
     * line.
     */
    private final Typeface typeface;
    /**
     * The activity serves subclasses as the layout inflater source, and it receives cover taps
     * through openProductPage.
     */
    protected SaveCartBaseActivity context;
    /**
     * Shared with subclasses; its data flags cover_clickable and hide_qty, together with its
     * product lists, drive what gets shown.
     */
    protected OrderCore.GetCartResponse cartResponse;

    CartProductBinder(SaveCartBaseActivity activity, OrderCore.GetCartResponse response) {
        this.context = activity;
        this.cartResponse = response;
        this.typeface = HomeLayoutBuilder.getAppFont(activity);
    }

    /**
     * Builds one vertical block for a customization entry. Every picture field becomes an
     * ImageView sized in dp from the configured customization image width and height, and then
     * every text field becomes a TextView labelled from its name and value. A null picture or text
     * list is skipped, so an entry with neither still yields an empty padded block with an 8dp gap
     * above it.
     */
    ViewGroup buildCustomizationLayout(ProductCore.CartProduct product) {
        LinearLayout customizationLayout = new LinearLayout(context);
        customizationLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.0F);
        llp.setMargins(0, margin, 0, 0);
        customizationLayout.setLayoutParams(llp);
        customizationLayout.setPadding(padding, padding, padding, padding);

        if (product.picture != null) {
            for (CustomizationCore.CustomizationField picture : product.picture) {
                ImageView imgView = new ImageView(context);
                imgView.setLayoutParams(new LinearLayout.LayoutParams(ToolsCore.dpToPx(G.getConfiguration().cart_customization_image_width), ToolsCore.dpToPx(G.getConfiguration().cart_customization_image_height)));
                ImageLoader.loadImage(context, picture.url, imgView);
                customizationLayout.addView(imgView);
            }
        }

        if (product.text != null) {
            for (CustomizationCore.CustomizationField text : product.text) {
                TextView textView = new TextView(context);
                HomeLayoutBuilder.setTextStyled(
                        textView,
                        ToolsCore.buildCustomizationFieldLabel(text.name, text.value)
                );
                textView.setTypeface(typeface);
                customizationLayout.addView(textView);
            }
        }
        return customizationLayout;
    }

    /**
     * Fills the fixed row views of one product. The cover loads only when the product has an image
     * for the configured small image type. The reference and attributes rows are hidden when
     * empty, and the name and reference follow the localization's RTL flag.
     */
    void bindProductDetails(ProductCore.CartProduct product, View rootView) {

        ImageView image = rootView.findViewById(R.id.cartProductCustomCover);
        String main_image_type = G.getConfiguration().image_types.get(ImageCore.ImageTypesKeys.Small);
        if (product.cover != null && product.cover.containsKey(main_image_type)) {
            ImageCore.Image pic = product.cover.get(main_image_type);
            if (pic != null) {
                ImageLoader.loadImageWithPlaceholder(
                        context,
                        pic.url,
                        image,
                        R.drawable.placeholder
                );

                // This is only reached once a cover image was found, so an item without a cover
                // never gets a click handler, even when cover_clickable is 1.
                if (cartResponse.data.cover_clickable == 1) {
                    image.setOnClickListener(v -> {
                        context.openProductPage(product.id_product, product.id_product_attribute, product.name);
                    });
                }
            }
        }

        TextView myCartName = rootView.findViewById(R.id.cartProductCustomName);
        HomeLayoutBuilder.setTextStyled(myCartName, product.name);
        myCartName.setTextDirection(
                G.getLocalization().is_rtl == 1 ?
                        View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR
        );

        TextView myCartReference = rootView.findViewById(R.id.cartProductCustomReference);
        if (ToolsCore.isNullOrEmpty(product.reference)) {
            myCartReference.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(myCartReference, product.reference);
            myCartReference.setTextDirection(
                    G.getLocalization().is_rtl == 1 ?
                            View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR
            );
        }

        TextView myCartAttributes = rootView.findViewById(R.id.cartProductCustomAttributes);
        if (ToolsCore.isNullOrEmpty(product.attributes)) {
            myCartAttributes.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(myCartAttributes, product.attributes);
        }

        TextView myCartAvailabilityDisplay = rootView.findViewById(R.id.cartProductCustomAvailabilityDisplay);

        // Stays false for an empty availability text or for a status other than the three handled
        // cases. In both cases the whole availability container is hidden below, even though the
        // text may already have been set.
        boolean hasAvailability = false;
        if (!ToolsCore.isNullOrEmpty(product.availability_display)) {
            myCartAvailabilityDisplay.setText(product.availability_display);
            // Each known status picks a background and text color pair: success for in stock,
            // prebuy when out-of-stock orders are allowed, and danger for out of stock.
            switch (product.availability_status) {
                case ProductCore.Product.AvailabilityStatuses.IN_STOCK:
                    myCartAvailabilityDisplay.setBackground(
                            HomeLayoutBuilder.createRoundedBackground(
                                    G.getConfiguration().custom_colors.success_bg,
                                    cornerRadius
                            )
                    );
                    myCartAvailabilityDisplay.setTextColor(
                            ToolsCore.fromHtml(
                                    G.getConfiguration().custom_colors.success_fg
                            )
                    );
                    hasAvailability = true;
                    break;
                case ProductCore.Product.AvailabilityStatuses.ALLOW_OUT_OF_STOCK_ORDER:
                    myCartAvailabilityDisplay.setBackground(
                            HomeLayoutBuilder.createRoundedBackground(
                                    G.getConfiguration().custom_colors.prebuy_bg,
                                    cornerRadius
                            )
                    );
                    myCartAvailabilityDisplay.setTextColor(
                            ToolsCore.fromHtml(
                                    G.getConfiguration().custom_colors.prebuy_fg
                            )
                    );
                    hasAvailability = true;
                    break;
                case ProductCore.Product.AvailabilityStatuses.OUT_OF_STOCK:
                    myCartAvailabilityDisplay.setBackground(
                            HomeLayoutBuilder.createRoundedBackground(
                                    G.getConfiguration().custom_colors.danger_bg,
                                    cornerRadius
                            )
                    );
                    myCartAvailabilityDisplay.setTextColor(
                            ToolsCore.fromHtml(
                                    G.getConfiguration().custom_colors.danger_fg
                            )
                    );
                    hasAvailability = true;
                    break;
            }
        }
        if (hasAvailability) {
            TextView myCartAvailabilityTextView = rootView.findViewById(R.id.cartProductCustomAvailabilityLabel);
            HomeLayoutBuilder.setTextStyled(myCartAvailabilityTextView, Tr.trans("Availability"));
        } else {
            rootView.findViewById(R.id.cartProductCustomAvailabilityContainer).setVisibility(View.GONE);
        }

        TextView myCartPriceTextView = rootView.findViewById(R.id.cartProductCustomPriceLabel);
        TextView myCartPriceDisplay = rootView.findViewById(R.id.cartProductCustomPriceDisplay);

        TextView myCartReductionTextView = rootView.findViewById(R.id.cartProductCustomReductionLabel);
        TextView myCartReductionDisplay = rootView.findViewById(R.id.cartProductCustomReductionDisplay);

        TextView myCartFinalPriceTextView = rootView.findViewById(R.id.cartProductCustomFinalPriceLabel);
        TextView myCartFinalPriceDisplay = rootView.findViewById(R.id.cartProductCustomFinalPriceDisplay);

        // Only when price_display_is_special is 1 are the old price and reduction rows filled and
        // tinted with their own colors; any other value hides all four of those views, so the
        // final price stands alone.
        if (product.price_display_is_special == 1) {
            myCartPriceTextView.setText(Tr.trans("Price"));
            myCartPriceDisplay.setText(product.old_price_display);
            myCartReductionTextView.setText(Tr.trans("Discount"));
            myCartReductionDisplay.setText(product.reduction_display);

            myCartPriceTextView.setTextColor(oldPriceColor);
            myCartPriceDisplay.setTextColor(oldPriceColor);
            myCartReductionTextView.setTextColor(discountColor);
            myCartReductionDisplay.setTextColor(discountColor);
        } else {
            myCartPriceTextView.setVisibility(View.GONE);
            myCartPriceDisplay.setVisibility(View.GONE);
            myCartReductionTextView.setVisibility(View.GONE);
            myCartReductionDisplay.setVisibility(View.GONE);
        }
        // The final price row is filled for every product, whether or not the price is special.
        myCartFinalPriceTextView.setText(Tr.trans("Final price"));
        myCartFinalPriceDisplay.setText(product.price_display);

        myCartFinalPriceTextView.setTextColor(finalPriceColor);
        myCartFinalPriceDisplay.setTextColor(finalPriceColor);
    }

    /**
     * OrderStep45CartRenderer implements this by adding one row per product group to rootView
     * using the helpers above.
     */
    public abstract void showProducts(ViewGroup rootView);

    public abstract void showDiscounts(ViewGroup rootView);

    /**
     * The quantity row is hidden when the cart hides quantities; the total is always shown.
     */
    void bindQuantityAndTotal(View rootView, int quantity, String totalDisplay) {
        TextView quantityLabel = rootView.findViewById(R.id.cartProductCustomQuantityLabel);
        TextView quantityDisplay = rootView.findViewById(R.id.cartProductCustomQuantityDisplay);
        // A hide_qty of 1 hides both quantity cells; any other value shows the quantity passed in,
        // formatted through displayDigits.
        if (cartResponse.data.hide_qty == 1) {
            quantityLabel.setVisibility(View.GONE);
            quantityDisplay.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(quantityLabel, Tr.trans("Quantity"));
            HomeLayoutBuilder.setTextStyled(quantityDisplay, ToolsCore.displayDigits(String.valueOf(quantity)));
        }
        HomeLayoutBuilder.setTextStyled(rootView.findViewById(R.id.cartProductCustomTotalLabel), Tr.trans("Total"));
        HomeLayoutBuilder.setTextStyled(rootView.findViewById(R.id.cartProductCustomTotalDisplay), totalDisplay);
    }

    /**
     * Gives the card style to every card directly inside container.
     */
    static void styleCards(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof CardView)
                ButtonStyler.styleCard((CardView) container.getChildAt(i));
        }
    }
}
