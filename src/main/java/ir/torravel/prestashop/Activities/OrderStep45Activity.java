/*
 * Shows the order-summary step of checkout, then asks the server for payment methods and hands the
 * reply to the next step. The cart comes from the static field cartResponse, and the chosen
 * carrier key from deliveryOption. onCreate picks a layout by G.isCustomApp() and fills those
 * fields from saved state only if they are null. It then binds views, and renderCart fills each
 * section or closes the screen when no cart is available. The advance button sends a request whose
 * reply comes back through handleResponse. On a clean reply, handlePaymentMethodsResponse stores
 * it in OrderStep5Activity's static field and starts that activity.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CartItemsSection;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Classes.OrderStep45CartRenderer;
import ir.torravel.prestashop.Classes.SaveCartBaseActivity;
import ir.torravel.prestashop.CoreClasses.PaymentCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CarrierCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.HashMap;

public class OrderStep45Activity extends SaveCartBaseActivity {
    /**
     * Static, so it outlives a recreated activity in the same process. onCreate reads the saved
     * bundle only when this is null, so an existing value wins over the saved one.
     */
    static OrderCore.GetCartResponse cartResponse;
    /**
     * Carrier key sent as delivery_option when payment methods are requested, and saved in the
     * bundle under "carrierKey".
     */
    static String deliveryOption;
    /**
     * Worked out once, when the class loads, and used as padding on each warning row built by
     * showWarnings.
     */
    private static final int paddingHorizontal = ToolsCore.dpToPx(8);
    private static final int paddingVertical = ToolsCore.dpToPx(4);

    private TextView totalDiscountsLabel;
    private TextView totalDiscountsDisplay;
    private TextView benefitLabel;
    private TextView benefitDisplay;
    private TextView subTotalLabel;
    private TextView subTotalDisplay;
    private TextView taxLabel;
    private TextView taxDisplay;
    private TextView totalLabel;
    private TextView totalDisplay;
    private TextView staticTop45Label;
    private TextView staticBottom45Label;

    private Button advanceButton;
    private LinearLayout warningsContainer;
    private LinearLayout productsContainer;
    private LinearLayout bottomContainer;
    private CardView discountsContainer;
    private CardView addressDeliveryContainer;
    private CardView addressInvoiceContainer;

    private TextView totalProductsLabel;
    private TextView totalProductsDisplay;

    private TextView totalWrappingLabel;
    private TextView totalWrappingDisplay;

    private TextView totalShippingLabel;
    private TextView totalShippingDisplay;

    /**
     * Stays null until onCreate loads the app font. That happens before renderCart, so the warning
     * rows get the loaded font.
     */
    private Typeface typeface = null;

    /**
     * Hides the whole card when body is empty. Otherwise it styles the card and fills the body.
     * When label is empty, the title and separator are hidden but the body stays. For example,
     * label "" with body "Street 5" shows only the body text.
     */
    private void setAddressCard(CardView addressCard, String label, String body) {
        if (ToolsCore.isNullOrEmpty(body)) {
            addressCard.setVisibility(View.GONE);
            return;
        }

        TextView addressReadOnlyLabelTitle = addressCard.findViewById(R.id.addressReadOnlyLabelTitle);
        TextView addressReadOnlyLabelDisplay = addressCard.findViewById(R.id.addressReadOnlyLabelDisplay);
        View addressReadOnlySeparator = addressCard.findViewById(R.id.addressReadOnlySeparator);
        ButtonStyler.styleCard(addressCard);
        // The card is always styled, but the separator only gets divider styling in custom app
        // builds.
        if (G.isCustomApp()) {
            ButtonStyler.styleDivider(addressReadOnlySeparator);
        }

        HomeLayoutBuilder.setTextStyled(addressReadOnlyLabelDisplay, body);
        if (ToolsCore.isNullOrEmpty(label)) {
            addressReadOnlyLabelTitle.setVisibility(View.GONE);
            addressReadOnlySeparator.setVisibility(View.GONE);
        } else
            HomeLayoutBuilder.setHeadingText(addressReadOnlyLabelTitle, label);
    }

    /**
     * The delivery card always goes through setAddressCard. The invoice card is hidden outright
     * when remove_invoice_address is 1. Any other value still hides it if invoice_display is
     * empty.
     */
    private void showAddresses() {
        setAddressCard(addressDeliveryContainer, cartResponse.data.delivery_title, cartResponse.data.delivery_display);

        if (cartResponse.data.remove_invoice_address == 1) {
            addressInvoiceContainer.setVisibility(View.GONE);
        } else {
            setAddressCard(addressInvoiceContainer, cartResponse.data.invoice_title, cartResponse.data.invoice_display);
        }
    }

    /**
     * Returns early without touching visibility when delivery_time is null or whitespace. The card
     * keeps whatever visibility the layout gives it, because VISIBLE is only set at the end of
     * this method.
     */
    private void showDeliveryTime() {
        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.delivery_time))
            return;

        // The icon and the label share the configured default text colour.
        int textDisplayColor = ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg);
        CardView deliveryTime = findViewById(R.id.orderStep45DeliveryTimeContainer);
        if (G.isCustomApp()) {
            ButtonStyler.styleCard(deliveryTime);
        }

        TextView orderStep45DeliveryTimeIcon = deliveryTime.findViewById(R.id.orderStep45DeliveryTimeIcon);
        orderStep45DeliveryTimeIcon.setTextColor(textDisplayColor);

        TextView orderStep45DeliveryTimeLabel = deliveryTime.findViewById(R.id.orderStep45DeliveryTimeLabel);
        orderStep45DeliveryTimeLabel.setTextColor(textDisplayColor);
        orderStep45DeliveryTimeLabel.setText(cartResponse.data.delivery_time);
        deliveryTime.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showDeliveryTime, this hides the card explicitly when loyalty is null or whitespace,
     * so it never relies on the layout's default.
     */
    private void showLoyalty() {
        CardView loyaltyCard = findViewById(R.id.loyaltyCardView);
        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.loyalty)) {
            loyaltyCard.setVisibility(View.GONE);
            return;
        }

        TextView loyaltyText = findViewById(R.id.loyaltyText);
        loyaltyText.setText(cartResponse.data.loyalty);
        loyaltyText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.cart_loyalty_text_fg));
        TextView loyaltySymbol = findViewById(R.id.loyaltySymbol);
        loyaltySymbol.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.cart_loyalty_symbol_fg));
        loyaltyCard.setVisibility(View.VISIBLE);
        ButtonStyler.styleCard(loyaltyCard);
    }

    /**
     * Sets visibility from the display value first. Empty display hides both views whatever the
     * label. A display with a label shows both. A display with an empty label shows the value and
     * hides the label. showTotals passes null for both to hide a row.
     */
    private void setTotalRow(TextView totalLabel, TextView totalDisplay, String label, String display) {
        if (ToolsCore.isNullOrEmpty(display)) {
            totalDisplay.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(totalDisplay, display);
            totalDisplay.setVisibility(View.VISIBLE);

            if (!ToolsCore.isNullOrEmpty(label)) {
                HomeLayoutBuilder.setTextStyled(totalLabel, label);
                totalLabel.setVisibility(View.VISIBLE);
                return;
            }
        }

        // Reached both when display is empty and when display is set but label is empty.
        totalLabel.setVisibility(View.GONE);
    }

    /**
     * Whitespace-only text counts as absent and hides the label. Anything else is passed to
     * replaceWithHtmlText together with this activity.
     */
    private void showStaticTexts() {
        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.static_top_45)) {
            staticTop45Label.setVisibility(View.GONE);
        } else HomeLayoutBuilder.replaceWithHtmlText(this, staticTop45Label, cartResponse.data.static_top_45);

        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.static_bottom_45)) {
            staticBottom45Label.setVisibility(View.GONE);
        } else
            HomeLayoutBuilder.replaceWithHtmlText(this, staticBottom45Label, cartResponse.data.static_bottom_45);
    }

    private void showTotals() {
        // In single-row mode only the grand total is shown
        if (cartResponse.data.totals_single_row == 1) {
            // Passing null for both strings takes setTotalRow's empty-display branch, which hides
            // each breakdown row.
            setTotalRow(totalProductsLabel, totalProductsDisplay, null, null);
            setTotalRow(totalWrappingLabel, totalWrappingDisplay, null, null);
            setTotalRow(totalShippingLabel, totalShippingDisplay, null, null);
            setTotalRow(totalDiscountsLabel, totalDiscountsDisplay, null, null);
            setTotalRow(benefitLabel, benefitDisplay, null, null);
            setTotalRow(subTotalLabel, subTotalDisplay, null, null);
            setTotalRow(taxLabel, taxDisplay, null, null);
        } else {
            // Used for any totals_single_row value other than 1, including 0. Each row appears
            // only if the server sent its display text.
            setTotalRow(totalProductsLabel, totalProductsDisplay, cartResponse.data.total_products_label, cartResponse.data.total_products_display);
            setTotalRow(totalWrappingLabel, totalWrappingDisplay, cartResponse.data.total_wrapping_label, cartResponse.data.total_wrapping_display);
            setTotalRow(totalShippingLabel, totalShippingDisplay, cartResponse.data.total_shipping_label, cartResponse.data.total_shipping_display);
            setTotalRow(totalDiscountsLabel, totalDiscountsDisplay, cartResponse.data.total_discounts_label, cartResponse.data.total_discounts_display);
            setTotalRow(benefitLabel, benefitDisplay, cartResponse.data.total_profit_label, cartResponse.data.total_profit_display);
            setTotalRow(subTotalLabel, subTotalDisplay, cartResponse.data.sub_total_label, cartResponse.data.sub_total_display);
            setTotalRow(taxLabel, taxDisplay, cartResponse.data.total_tax_label, cartResponse.data.total_tax_display);
        }

        // The grand total goes through the same rule as the other rows, so it too is hidden when
        // total_price_display is empty.
        setTotalRow(totalLabel, totalDisplay, cartResponse.data.total_price_label, cartResponse.data.total_price_display);
    }

    /**
     * Builds one new TextView per warning string and appends it to the container. renderCart calls
     * this once per onCreate. A null or empty list hides the container instead.
     */
    private void showWarnings() {
        if (cartResponse.data.warnings != null && cartResponse.data.warnings.size() > 0) {
            // One full-width, wrap-height params object is shared by every warning row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (String text : cartResponse.data.warnings) {
                TextView warning = new TextView(this);
                warning.setText(text);
                warning.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_bg));
                warning.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_fg));
                warning.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                warning.setTypeface(typeface);
                warning.setLayoutParams(layoutParams);
                warningsContainer.addView(warning);
            }

            warningsContainer.setVisibility(View.VISIBLE);
        } else
            warningsContainer.setVisibility(View.GONE);
    }

    /**
     * delivery_option is left out entirely when empty, rather than sent as an empty string. The
     * reply arrives later through handleResponse with action "get_payment_methods".
     */
    private void requestPaymentMethods() {
        HashMap<String, String> apiArgs = new HashMap<>();
        if (!ToolsCore.isNullOrEmpty(deliveryOption))
            apiArgs.put("delivery_option", deliveryOption);
        // The request also carries G.appId under back_to_app_action.
        apiArgs.put("back_to_app_action", G.appId);
        // The request id is kept in pendingRequest, which the base class clears when the reply
        // arrives.
        pendingRequest = ApiRequester.requestWithLoading(this, "get_payment_methods", apiArgs);
    }

    /**
     * Must run before renderCart, since every show method writes to the fields set here. The
     * discounts card gets its configured colours in every build, while the summary card is
     * recoloured only in custom app builds.
     */
    protected void bindViews() {
        advanceButton = findViewById(R.id.orderStep45ButtonAdvance);
        staticTop45Label = findViewById(R.id.orderStep45LabelStaticTop45);
        staticBottom45Label = findViewById(R.id.orderStep45LabelStaticBottom45);
        warningsContainer = findViewById(R.id.orderStep45WarningsContainer);
        productsContainer = findViewById(R.id.orderStep45ProductsContainer);
        discountsContainer = findViewById(R.id.orderStep45DiscountsContainer);
        ButtonStyler.styleCardColors(discountsContainer, G.getConfiguration().custom_colors.cart_vouchers_border, G.getConfiguration().custom_colors.cart_vouchers_bg);
        bottomContainer = findViewById(R.id.orderStep45BottomContainer);
        addressDeliveryContainer = findViewById(R.id.orderStep45AddressDelivery);
        addressInvoiceContainer = findViewById(R.id.orderStep45AddressInvoice);

        // Each tap sends a fresh get_payment_methods request. Its reply is handled in
        // handleResponse.
        advanceButton.setOnClickListener(view -> requestPaymentMethods());
        // Styled with true here. renderCart may restyle the same button with false in catalog mode
        // or when the cart has warnings.
        ButtonStyler.styleButton(advanceButton, true);

        totalProductsLabel = findViewById(R.id.cartSummaryLabelTotalProductsLabel);
        totalProductsDisplay = findViewById(R.id.cartSummaryLabelTotalProductsDisplay);
        totalWrappingLabel = findViewById(R.id.cartSummaryLabelTotalWrappingLabel);
        totalWrappingDisplay = findViewById(R.id.cartSummaryLabelTotalWrappingDisplay);
        totalShippingLabel = findViewById(R.id.cartSummaryLabelTotalShippingLabel);
        totalShippingDisplay = findViewById(R.id.cartSummaryLabelTotalShippingDisplay);
        totalDiscountsLabel = findViewById(R.id.cartSummaryLabelTotalDiscountsLabel);
        totalDiscountsDisplay = findViewById(R.id.cartSummaryLabelTotalDiscountsDisplay);
        benefitLabel = findViewById(R.id.cartSummaryLabelTotalBenefitLabel);
        benefitDisplay = findViewById(R.id.cartSummaryLabelTotalBenefitDisplay);
        subTotalLabel = findViewById(R.id.cartSummaryLabelSubTotalLabel);
        subTotalDisplay = findViewById(R.id.cartSummaryLabelSubTotalDisplay);
        taxLabel = findViewById(R.id.cartSummaryLabelTaxLabel);
        taxDisplay = findViewById(R.id.cartSummaryLabelTaxDisplay);
        totalLabel = findViewById(R.id.cartSummaryLabelTotalLabel);
        totalDisplay = findViewById(R.id.cartSummaryLabelTotalDisplay);
        if (G.isCustomApp()) {
            CardView cartSummary = findViewById(R.id.cartSummary);
            ButtonStyler.styleCardColors(cartSummary,
                    G.getConfiguration().custom_colors.cart_summary_border,
                    G.getConfiguration().custom_colors.cart_summary_bg);
        }
    }

    /**
     * Hides the card when there is no carrier or its is_selected is 0.
     */
    private void showCarrier() {
        CardView carrierReadOnlyCardView = findViewById(R.id.carrierReadOnlyCardView);
        CarrierCore.Carrier carrier = cartResponse.data.carrier;
        if (carrier == null || carrier.is_selected == 0) {
            carrierReadOnlyCardView.setVisibility(View.GONE);
            return;
        }

        ButtonStyler.styleCard(carrierReadOnlyCardView);
        if (G.isCustomApp()) {
            ButtonStyler.styleDivider(carrierReadOnlyCardView.findViewById(R.id.carrierReadOnlySeparator));
        }

        TextView carrierReadOnlyLabelTitle = carrierReadOnlyCardView.findViewById(R.id.carrierReadOnlyLabelTitle);
        TextView carrierReadOnlyInfo = carrierReadOnlyCardView.findViewById(R.id.carrierReadOnlyInfo);
        TextView carrierReadOnlyPrice = carrierReadOnlyCardView.findViewById(R.id.carrierReadOnlyPrice);

        HomeLayoutBuilder.setHeadingText(carrierReadOnlyLabelTitle, Tr.trans("Shipping method"));
        // Name and details are joined with a carriage return and line feed, so they show on two
        // lines.
        HomeLayoutBuilder.setTextStyled(carrierReadOnlyInfo, carrier.name + "\r\n" + carrier.details);
        // Prefers shipping_display and falls back to total_shipping_display. For example,
        // shipping_display "" with total_shipping_display "5 $" shows "5 $".
        carrierReadOnlyPrice.setText(!ToolsCore.isNullOrEmpty(carrier.shipping_display) ? carrier.shipping_display : carrier.total_shipping_display);
        HomeLayoutBuilder.applyDefaultTextColor(carrierReadOnlyPrice);

        // An image is loaded only when img is non-empty. default_carrier_icon serves as both the
        // placeholder and the error image. With no img, the image view keeps what the layout gives
        // it.
        if (!ToolsCore.isNullOrEmpty(carrier.img)) {
            ImageView carrierReadOnlyImageView = carrierReadOnlyCardView.findViewById(R.id.carrierReadOnlyImageView);
            ImageLoader.loadImageWithPlaceholderAndError(this, carrier.img, carrierReadOnlyImageView, R.mipmap.default_carrier_icon, R.mipmap.default_carrier_icon);
        }
    }

    /**
     * Fills every section from cartResponse in a fixed order. With no cart, it reports failure and
     * finishes the activity before touching any view.
     */
    private void renderCart() {
        if (cartResponse == null) {
            ToolsCore.operationFailed();
            finish();
            return;
        }

        advanceButton.setText(cartResponse.data.cart_advance_45);
        // Catalog mode (ps_catalog_mode 1) or a cart with warnings restyles the advance button
        // with false. The click listener set in bindViews stays attached.
        if (cartResponse.data.ps_catalog_mode == 1 || cartResponse.data.hasWarning)
            ButtonStyler.styleButton(advanceButton, false);
        // Warnings, static texts, loyalty and delivery time are shown even for a cart with no
        // products.
        showWarnings();
        showStaticTexts();
        showLoyalty();
        showDeliveryTime();

        // An empty cart hides the products, discounts and bottom containers. It also skips totals,
        // carrier, addresses and the save-cart button.
        if (cartResponse.data.noProducts()) {
            productsContainer.setVisibility(View.GONE);
            discountsContainer.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
        } else {
            showTotals();
            // Custom app builds render items through CartItemsSection, and other builds through
            // OrderStep45CartRenderer. Both receive the activity and the cart and fill the same
            // two containers.
            if (G.isCustomApp()) {
                CartItemsSection cartItemsSection = new CartItemsSection(this, cartResponse);
                cartItemsSection.showProducts(productsContainer);
                cartItemsSection.showDiscounts(discountsContainer);
            } else {
                OrderStep45CartRenderer orderStep45CartRenderer = new OrderStep45CartRenderer(this, cartResponse);
                orderStep45CartRenderer.showProducts(productsContainer);
                orderStep45CartRenderer.showDiscounts(discountsContainer);
            }

            showCarrier();
            showAddresses();
            // addSaveCartButton is inherited from the base class and is given the cart data.
            addSaveCartButton(cartResponse.data);
        }
    }

    /**
     * Checks the reply in this order: a decode that yields null, errors on the outer response,
     * missing data, then errors inside data. Each check stops processing with either a generic
     * failure or the server's error list. This activity is not finished on success, so going back
     * returns to this summary.
     */
    private void handlePaymentMethodsResponse(String response) {
        PaymentCore.GetPaymentMethodsResponse paymentMethodsResponse = ToolsCore.jsonDecode(response, PaymentCore.GetPaymentMethodsResponse.class);
        if (paymentMethodsResponse == null) {
            ToolsCore.operationFailed();
            return;
        }

        if (paymentMethodsResponse.hasError) {
            ToolsCore.displayErrors(this, paymentMethodsResponse.errors);
            return;
        }
        if (paymentMethodsResponse.data == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (paymentMethodsResponse.data.hasError) {
            ToolsCore.displayErrors(this, paymentMethodsResponse.data.errors);
            return;
        }
        // The next step reads the response from a static field
        OrderStep5Activity.paymentMethodsResponse = paymentMethodsResponse;
        startActivity(new Intent(this, OrderStep5Activity.class));
    }

    /**
     * Returns false as soon as the base class rejects the reply, and skips all handling here.
     * Otherwise it returns true, even for actions other than get_payment_methods, which are
     * ignored.
     */
    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        if (!super.handleResponse(success, requestId, action, response))
            return false;

        if ("get_payment_methods".equals(action)) {
            handlePaymentMethodsResponse(response);
        }

        return true;
    }

    /**
     * The layout must be set before bindViews, because findViewById needs the content view. The
     * typeface must be loaded before renderCart, because showWarnings uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The RTL locale is applied before the layout is inflated.
        HomeLayoutBuilder.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_order_step_45_custom);
            applyPageTypeWithBreadCrumbs(BaseHeaderActivity.PageType.Other, Tr.trans("Shopping-cart summary"), "order_step_45");
        } else {
            setContentView(R.layout.activity_order_step_45);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Shopping-cart summary"));
        }

        typeface = HomeLayoutBuilder.getAppFont(this);

        // After recreation, each static field is refilled from the bundle only if it is null. A
        // value still held in the field takes priority.
        if (savedInstanceState != null) {
            if (cartResponse == null)
                cartResponse = ToolsCore.jsonDecode(savedInstanceState.getString("response"), OrderCore.GetCartResponse.class);
            if (deliveryOption == null)
                deliveryOption = savedInstanceState.getString("carrierKey");
        }

        bindViews();

        renderCart();
    }

    /**
     * The cart is JSON-encoded under "response" and the carrier key is stored under "carrierKey".
     * These are the same keys onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("response", ToolsCore.jsonEncode(cartResponse));
        outState.putString("carrierKey", deliveryOption);
    }
}
