/*
 * Applies colors and shapes taken from the app configuration to buttons, cards, dividers, stickers
 * and rating bars. Each styling entry point except the rating-bar ones checks G.isCustomApp(). In
 * a custom app it uses the custom_colors set, with gradients, borders and icon tints; otherwise it
 * uses the flat colors set. The static fields are computed once, at class initialization, from
 * G.getConfiguration(), so the configuration must be loaded before this class is first touched.
 * The instance fields are computed again for each new styler, and the activity is kept only to
 * read dimension resources for stickers.
 */
package ir.torravel.prestashop.Classes;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cpersia.R;
import com.google.android.material.card.MaterialCardView;

import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.Productcomments;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

public class ButtonStyler {

    /**
     * Cached once per process; styleDivider uses this value, while styleCard reads the
     * configuration on each call.
     */
    private static final int cardsBorderColor = ToolsCore.fromHtml(G.getConfiguration().custom_colors.cards_border);
    private static final int cardStrokeWidth = ToolsCore.dpToPx(1);
    private static final int cardRadius = ToolsCore.dpToPx(10);
    private final int stickerRadius = ToolsCore.dpToPx(G.getConfiguration().sticker_corner_radius);
    private final int buttonPadding = ToolsCore.dpToPx(12);
    private final int smallPadding = ToolsCore.dpToPx(6);
    private Activity activity;

    public ButtonStyler(Activity activity) {
        this.activity = activity;
    }

    /**
     * The enabled state is set first, then one of the two styles below repaints the button to
     * match it.
     */
    public void styleCartButton(CustomButton button, boolean enabled) {
        button.setEnabled(enabled);
        
        if (G.isCustomApp()) {
            styleAdvancedButton(button, enabled);
        } else {
            styleAddToCartButton(button, enabled);
        }
    }

    /**
     * Both states load the same add-to-cart image; only its tint differs between
     * advanced_button_cf and advanced_button_disabled_cf. The disabled background passes no second
     * color.
     */
    private void styleAdvancedButton(CustomButton button, boolean enabled) {
        button.removeRipple();
        String imageName, imageColor;
        
        if (enabled) {
            button.applyBackground(
                G.getConfiguration().custom_colors.advanced_button_bg1,
                G.getConfiguration().custom_colors.advanced_button_bg2,
                Color.WHITE,
                "#000000",
                null,
                true
            );
            button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.advanced_button_fg));
            imageName = ImageCore.Keys.ProductPageAddToCart;
            imageColor = G.getConfiguration().custom_colors.advanced_button_cf;
        } else {
            button.applyBackground(
                G.getConfiguration().custom_colors.advanced_button_disabled_bg,
                null,
                Color.WHITE,
                null,
                null,
                false
            );
            button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.advanced_button_disabled_fg));
            imageName = ImageCore.Keys.ProductPageAddToCart;
            imageColor = G.getConfiguration().custom_colors.advanced_button_disabled_cf;
        }
        
        button.loadImage(imageName, imageColor);
    }

    /**
     * The flat style only changes the background and text colors. It loads no image and keeps the
     * ripple.
     */
    private void styleAddToCartButton(CustomButton button, boolean enabled) {
        if (enabled) {
            button.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.add_to_cart_bg));
            button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.add_to_cart_fg));
        } else {
            button.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.add_to_cart_disabled_bg));
            button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.add_to_cart_disabled_fg));
        }
    }

    /**
     * Static counterpart for a plain Button, which has no applyBackground or loadImage, so the
     * drawable is built here.
     */
    public static void styleButton(Button button, boolean enabled) {
        button.setEnabled(enabled);
        
        if (G.isCustomApp()) {
            applyAdvancedButtonStyle(button, enabled);
        } else {
            applyDefaultButtonStyle(button, enabled);
        }
    }

    private static void applyAdvancedButtonStyle(Button button, boolean enabled) {
        GradientDrawable backgroundDrawable;
        String textColor;
        
        if (enabled) {
            String color1 = G.getConfiguration().custom_colors.advanced_button_bg1;
            String color2 = G.getConfiguration().custom_colors.advanced_button_bg2;
            
            // Even an enabled button falls back to the flat disabled background color when either
            // gradient color is missing. Only the text color then shows it is enabled.
            if (ToolsCore.isNullOrEmpty(color1) || ToolsCore.isNullOrEmpty(color2)) {
                backgroundDrawable = new GradientDrawable();
                backgroundDrawable.setColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.advanced_button_disabled_bg));
            } else {
                // The gradient runs from the reading start to the reading end, so in RTL bg1 sits
                // on the right.
                backgroundDrawable = new GradientDrawable(
                    G.isRtl() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{ToolsCore.fromHtml(color1), ToolsCore.fromHtml(color2)}
                );
            }
            textColor = G.getConfiguration().custom_colors.advanced_button_fg;
        } else {
            backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.advanced_button_disabled_bg));
            textColor = G.getConfiguration().custom_colors.advanced_button_disabled_fg;
        }
        
        button.setTextColor(ToolsCore.fromHtml(textColor));
        // The 20dp corner radius is applied in all three branches, because it is set on whichever
        // drawable was built.
        backgroundDrawable.setCornerRadius(ToolsCore.dpToPx(20));
        button.setBackground(backgroundDrawable);
    }

    private static void applyDefaultButtonStyle(Button button, boolean enabled) {
        String textColor, backgroundColor;
        
        if (enabled) {
            // Reads the advance_button_* keys of colors; the custom-app path reads
            // advanced_button_* of custom_colors.
            textColor = G.getConfiguration().colors.advance_button_fg;
            backgroundColor = G.getConfiguration().colors.advance_button_bg;
        } else {
            textColor = G.getConfiguration().colors.advance_button_disabled_fg;
            backgroundColor = G.getConfiguration().colors.advance_button_disabled_bg;
        }
        
        button.setTextColor(ToolsCore.fromHtml(textColor));
        button.setBackgroundColor(ToolsCore.fromHtml(backgroundColor));
    }

    public void styleProductButton(CustomButton button, boolean enabled, String iconName, String btnLabel) {
        button.setEnabled(enabled);
        
        // The label is passed to setTexts, together with the current text, only when there is no
        // icon to show instead.
        if (ToolsCore.isNullOrEmpty(iconName) && !ToolsCore.isNullOrEmpty(btnLabel)) {
            button.setTexts(button.getText(), btnLabel);
        }
        
        if (G.isCustomApp()) {
            styleProductPageButton(button, enabled, iconName);
        } else {
            styleDefaultTextButton(button, enabled);
        }
    }

    private void styleProductPageButton(CustomButton button, boolean enabled, String iconName) {
        button.removeRipple();
        // Only vertical padding is set; horizontal padding becomes 0.
        button.setPadding(0, smallPadding, 0, smallPadding);
        
        String imageColor, textColor;
        
        if (enabled) {
            button.applyBackground(
                G.getConfiguration().custom_colors.product_page_button_bg1,
                G.getConfiguration().custom_colors.product_page_button_bg2,
                Color.WHITE,
                null,
                G.getConfiguration().custom_colors.product_page_button_fg,
                false
            );
            textColor = G.getConfiguration().custom_colors.product_page_button_fg;
            imageColor = G.getConfiguration().custom_colors.product_page_button_cf;
        } else {
            button.applyBackground(
                G.getConfiguration().custom_colors.product_page_button_disabled_bg,
                null,
                Color.WHITE,
                null,
                G.getConfiguration().custom_colors.product_page_button_disabled_fg,
                false
            );
            textColor = G.getConfiguration().custom_colors.product_page_button_disabled_fg;
            imageColor = G.getConfiguration().custom_colors.product_page_button_disabled_cf;
        }
        
        button.setTextColor(ToolsCore.fromHtml(textColor));
        button.loadImage(iconName, imageColor);
    }

    /**
     * Uses twice the vertical padding of the product-page style (12dp against 6dp).
     */
    private void styleDefaultTextButton(CustomButton button, boolean enabled) {
        button.setPadding(0, buttonPadding, 0, buttonPadding);
        
        String textColor;
        
        if (enabled) {
            button.applyDefaultBackground();
            textColor = G.getConfiguration().colors.default_text_fg;
        } else {
            button.setBackgroundLikeDisabledCardView(G.getConfiguration().colors.default_button_disabled_bg);
            textColor = G.getConfiguration().colors.default_button_disabled_fg;
        }
        
        button.setTextColor(ToolsCore.fromHtml(textColor));
    }

    public void styleSticker(TextView label, String backgroundColor, String textColor) {
        // Corner radius comes from sticker_corner_radius in the configuration, converted to pixels
        // when the styler was built.
        label.setBackground(HomeLayoutBuilder.createRoundedBackground(backgroundColor, stickerRadius));
        label.setTextColor(ToolsCore.fromHtml(textColor));
        
        if (G.isCustomApp()) {
            // getDimension returns pixels as a float; the cast drops the fraction. Outside a
            // custom app the label's existing padding is kept.
            int paddingV = (int) activity.getResources().getDimension(R.dimen.sticker_padding_v_custom);
            int paddingH = (int) activity.getResources().getDimension(R.dimen.sticker_padding_h_custom);
            label.setPadding(paddingH, paddingV, paddingH, paddingV);
        }
    }

    public static void styleCardById(Activity activity, int resId) {
        View view = activity.findViewById(resId);
        // A missing view gives null, which also fails instanceof, so both cases return quietly.
        if (!(view instanceof MaterialCardView)) {
            return;
        }
        MaterialCardView card = (MaterialCardView) view;
        styleCard(card);
    }

    public static void styleCard(CardView card) {
        if (!G.isCustomApp()) return;
        String strokeColor = G.getConfiguration().custom_colors.cards_border;
        // Cards styled this way always get a white background and therefore the 5dp elevation.
        String backgroundColor = "#ffffff";
        styleCardColors(card, strokeColor, backgroundColor);
    }

    public static void styleCardColors(CardView card, String strokeColor, String backgroundColor) {
        if (!G.isCustomApp()) return;
        
        float elevation;
        // An empty or null background color leaves the card's current background as it is and
        // removes its shadow.
        if (ToolsCore.isNullOrEmpty(backgroundColor)) {
            elevation = 0;
        } else {
            card.setCardBackgroundColor(ToolsCore.fromHtml(backgroundColor));
            elevation = ToolsCore.dpToPx(5);
        }
        card.setCardElevation(elevation);
        
        // The card must really be a MaterialCardView, or this cast throws ClassCastException; the
        // CardView parameter type does not enforce it.
        MaterialCardView materialCard = (MaterialCardView) card;
        materialCard.setStrokeColor(ToolsCore.fromHtml(strokeColor));
        // The stroke width is written only when it differs from 1dp.
        if (materialCard.getStrokeWidth() != ButtonStyler.cardStrokeWidth)
            materialCard.setStrokeWidth(ButtonStyler.cardStrokeWidth);
        card.setRadius(cardRadius);
    }

    public static void styleDividerById(Activity activity, int resourceId) {
        View divider = activity.findViewById(resourceId);
        if (divider == null) return;
        styleDivider(divider);
    }

    public static void styleDivider(View divider) {
        if (!G.isCustomApp()) return;
        divider.setBackgroundColor(cardsBorderColor);
        // Changes the height field on the existing layout params object in place.
        divider.getLayoutParams().height = ToolsCore.dpToPx(1);
    }

    public static void styleRatingBar(SimpleRatingBar ratingBar, Productcomments.GetProductCommentsData configuration, float displayedGrade) {
        applyRatingBarColors(ratingBar, 
            configuration.fill_color, 
            configuration.empty_color, 
            configuration.border_color, 
            displayedGrade);
    }

    public static void styleProductRatingBar(SimpleRatingBar ratingBar, ProductCore.FullyLoadedProduct product) {
        applyRatingBarColors(ratingBar,
            product.rating_fill_color,
            product.rating_empty_color,
            product.rating_border_color,
            product.rating_average);
    }

    private static void applyRatingBarColors(SimpleRatingBar ratingBar, String fillColor, 
                                           String emptyColor, String borderColor, float rating) {
        // The pressed colors repeat the normal ones, so touching the bar does not change how it
        // looks.
        ratingBar.setStarBackgroundColor(ToolsCore.fromHtml(emptyColor));
        ratingBar.setFillColor(ToolsCore.fromHtml(fillColor));
        ratingBar.setBorderColor(ToolsCore.fromHtml(borderColor));
        ratingBar.setStarBorderWidth(ToolsCore.dpToPx(1));
        ratingBar.setDrawBorderEnabled(true);
        ratingBar.setStarCornerRadius(20f);
        ratingBar.setStarsSeparation(ToolsCore.dpToPx(1));
        ratingBar.setPressedStarBackgroundColor(ToolsCore.fromHtml(emptyColor));
        ratingBar.setPressedFillColor(ToolsCore.fromHtml(fillColor));
        ratingBar.setPressedBorderColor(ToolsCore.fromHtml(borderColor));
        
        // A negative rating, for example -1, leaves the bar's current rating untouched and only
        // restyles it.
        if (rating >= 0) {
            ratingBar.setRating(rating);
        }
        
        // Reads the RTL flag from the localization object rather than G.isRtl().
        if (G.getLocalization().is_rtl == 1) {
            ratingBar.setGravity(SimpleRatingBar.Gravity.Right);
        }
    }
}
