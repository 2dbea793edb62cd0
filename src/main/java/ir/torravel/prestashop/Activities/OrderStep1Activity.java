/*
 * Shows the shopping cart as the first checkout step and lets the user change it before
 * continuing. The cart comes from the static cartResponse, or from a "get_cart" request when that
 * is null. renderCart then redraws warnings, totals, vouchers, loyalty, the restriction button and
 * the product list from that single object. Cart-changing actions go out through ApiRequester, and
 * handleResponse routes each reply by action name; a successful cart reply replaces cartResponse
 * and triggers a full redraw. The advance button asks for addresses and hands a good reply to
 * OrderStep3Activity through its static field, or opens LoginActivity with request code 1.
 * G.isCustomApp() selects the layouts, colours, voucher card position and product list view
 * throughout.
 */
package ir.torravel.prestashop.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CardCartView;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ListCartView;
import ir.torravel.prestashop.Classes.SaveCartBaseActivity;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.HashMap;

public class OrderStep1Activity extends SaveCartBaseActivity {

    /**
     * Static, so a later instance reuses it: onCreate renders it directly when it is non-null and
     * fetches only when it is null. Each successful cart reply overwrites it, and every bind
     * method reads it, so it must be set before renderCart runs.
     */
    public static OrderCore.GetCartResponse cartResponse;
    /**
     * Padding for each warning TextView, converted from dp once when the class loads.
     */
    private static final int horizontalPadding = ToolsCore.dpToPx(8);
    private static final int verticalPadding = ToolsCore.dpToPx(4);
    CardView vouchersCard;
    private ScrollView scrollView;
    private LinearLayout mainContainer;
    private LinearLayout productsContainer;

    /**
     * Typed as ViewGroup. In custom mode it is found inside vouchersCard, otherwise in the
     * activity layout. placeVoucherCard also uses it as an anchor when voucher_position is neither
     * 0 nor 1.
     */
    private ViewGroup discountsContainer;
    private LinearLayout offersContainer;
    private LinearLayout warningsContainer;

    private TextView staticTopLabel;
    private TextView staticBottomLabel;
    private TextView labelVouchers;
    private TextView labelOffers;

    private TextView totalProductsLabel, totalProductsDisplay, totalWrappingLabel, totalWrappingDisplay, totalShippingLabel, totalShippingDisplay, totalDiscountsLabel, totalDiscountsDisplay, totalBenefitLabel, totalBenefitDisplay, subTotalLabel, subTotalDisplay, taxLabel, taxDisplay, totalLabel, totalDisplay;
    private LinearLayout bottomContainer;

    private CheckBox separatePackageCheckBox;

    private Button advanceButton;
    private CustomButton emptyCartButton;
    private CustomButton restrictionButton;
    private EditText discountNameInput;
    private CustomButton submitDiscountButton;

    /**
     * Set when the restriction link is opened, so onResume fetches the cart again once the user
     * returns.
     */
    private boolean refreshOnResume = false;
    /**
     * Loaded in onCreate before initViews. Applied to warning rows and to the separate-package
     * checkbox.
     */
    private Typeface typeface = null;

    /**
     * The code is trimmed before the check, so "  SAVE10 " is sent as "SAVE10". Blank or
     * whitespace-only input only moves focus to the field and sends nothing.
     */
    private void applyDiscount() {
        String discountName = discountNameInput.getText().toString().trim();
        if (ToolsCore.isNullOrEmpty(discountName)) {
            discountNameInput.requestFocus();
            return;
        }

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("discount_name", discountName);
        postCartAction("add_discount", parameters);
    }

    /**
     * Stores the request in the inherited pendingRequest. Every action sent through here is one
     * that handleResponse routes to handleCartResponse.
     */
    private void postCartAction(String action, HashMap<String, String> parameters) {
        pendingRequest = ApiRequester.requestWithLoading(this, action, parameters);
    }

    /**
     * Empties the rows added in the previous render, so a redraw does not stack duplicate
     * warnings, offer buttons or products.
     */
    private void clearContainers() {
        warningsContainer.removeAllViews();
        offersContainer.removeAllViews();
        productsContainer.removeAllViews();
    }

    /**
     * Inflated with offersContainer as parent only for layout params (attachToRoot false), then
     * added explicitly. The button only copies the voucher code into the discount field; the user
     * still has to press the submit button to apply it.
     */
    private void addInlineVoucher(OrderCore.CartRule voucher) {
        View voucherView = getLayoutInflater().inflate(R.layout.cart_highlight_voucher, offersContainer, false);
        TextView label = voucherView.findViewById(R.id.cartHighlightVoucherLabel);
        CustomButton button = voucherView.findViewById(R.id.cartHighlightVoucherButton);

        HomeLayoutBuilder.setTextStyled(label, voucher.name);
        label.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
        button.setText(Tr.trans("Insert code"));
        HomeLayoutBuilder.styleCustomButton(button, true);
        button.setOnClickListener(v -> discountNameInput.setText(voucher.code));
        offersContainer.addView(voucherView);
    }

    /**
     * Custom-mode counterpart of addInlineVoucher. The whole inflated view is the button, coloured
     * from the custom voucher colours, and a click fills in the code the same way.
     */
    private void addCustomVoucherButton(OrderCore.CartRule voucher) {
        CustomButton button = (CustomButton) getLayoutInflater().inflate(R.layout.cart_highlight_voucher_custom, offersContainer, false);
        button.setTexts(voucher.name, "\ue814");
        button.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_fg));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(v -> discountNameInput.setText(voucher.code));
        offersContainer.addView(button);
    }

    /**
     * The card is styled and coloured only when there is loyalty text. Null or whitespace-only
     * text hides the whole card.
     */
    private void bindLoyalty() {
        int visibility;
        CardView loyaltyCard = findViewById(R.id.loyaltyCardView);

        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.loyalty)) {
            visibility = View.GONE;
        } else {
            ButtonStyler.styleCard(loyaltyCard);
            TextView loyaltyText = findViewById(R.id.loyaltyText);
            loyaltyText.setText(cartResponse.data.loyalty);
            loyaltyText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.cart_loyalty_text_fg));
            ((TextView) findViewById(R.id.loyaltySymbol)).setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.cart_loyalty_symbol_fg));
            visibility = View.VISIBLE;
        }

        loyaltyCard.setVisibility(visibility);
    }

    /**
     * The display text decides whether the row exists: an empty display hides both views, whatever
     * the label says. With a display text but no label, only the value is shown. totals_position 0
     * aligns the label to the view end, any other value to the start.
     */
    private void bindTotalRow(TextView label, TextView display, String labelText, String displayText) {
        if (ToolsCore.isNullOrEmpty(displayText)) {
            display.setVisibility(View.GONE);
            label.setVisibility(View.GONE);
            return;
        }

        setSummaryText(display, displayText);
        display.setVisibility(View.VISIBLE);

        if (ToolsCore.isNullOrEmpty(labelText)) {
            label.setVisibility(View.GONE);
        } else {
            setSummaryText(label, labelText);
            label.setVisibility(View.VISIBLE);
            label.setTextAlignment(cartResponse.data.totals_position == 0 ? View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    /**
     * Both texts are rendered as HTML through HomeLayoutBuilder. Null or whitespace-only text
     * hides the corresponding label.
     */
    private void bindStaticTexts() {
        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.static_top_1)) {
            staticTopLabel.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.replaceWithHtmlText(this, staticTopLabel, cartResponse.data.static_top_1);
        }

        if (ToolsCore.isNullOrWhiteSpace(cartResponse.data.static_bottom_1)) {
            staticBottomLabel.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.replaceWithHtmlText(this, staticBottomLabel, cartResponse.data.static_bottom_1);
        }
    }

    /**
     * In single-row mode every breakdown row gets null texts and so is hidden, leaving only the
     * grand total. The grand total is bound from the response in both modes.
     */
    private void bindTotals() {
        if (cartResponse.data.totals_single_row == 1) {
            bindTotalRow(totalProductsLabel, totalProductsDisplay, null, null);
            bindTotalRow(totalWrappingLabel, totalWrappingDisplay, null, null);
            bindTotalRow(totalShippingLabel, totalShippingDisplay, null, null);
            bindTotalRow(totalDiscountsLabel, totalDiscountsDisplay, null, null);
            bindTotalRow(totalBenefitLabel, totalBenefitDisplay, null, null);
            bindTotalRow(subTotalLabel, subTotalDisplay, null, null);
            bindTotalRow(taxLabel, taxDisplay, null, null);
        } else {
            bindTotalRow(totalProductsLabel, totalProductsDisplay, cartResponse.data.total_products_label, cartResponse.data.total_products_display);
            bindTotalRow(totalWrappingLabel, totalWrappingDisplay, cartResponse.data.total_wrapping_label, cartResponse.data.total_wrapping_display);
            bindTotalRow(totalShippingLabel, totalShippingDisplay, cartResponse.data.total_shipping_label, cartResponse.data.total_shipping_display);
            bindTotalRow(totalDiscountsLabel, totalDiscountsDisplay, cartResponse.data.total_discounts_label, cartResponse.data.total_discounts_display);
            bindTotalRow(totalBenefitLabel, totalBenefitDisplay, cartResponse.data.total_profit_label, cartResponse.data.total_profit_display);
            bindTotalRow(subTotalLabel, subTotalDisplay, cartResponse.data.sub_total_label, cartResponse.data.sub_total_display);
            bindTotalRow(taxLabel, taxDisplay, cartResponse.data.total_tax_label, cartResponse.data.total_tax_display);
        }
        bindTotalRow(totalLabel, totalDisplay, cartResponse.data.total_price_label, cartResponse.data.total_price_display);
    }

    /**
     * Empty entries are skipped, but the container is still made visible whenever the list has any
     * entries. Rows from earlier renders are removed first by clearContainers.
     */
    private void showWarnings() {
        if (cartResponse.data.warnings != null && cartResponse.data.warnings.size() > 0) {
            for (String warning : cartResponse.data.warnings) {
                if (ToolsCore.isNullOrEmpty(warning))
                    continue;
                TextView warningTextView = new TextView(this);
                warningTextView.setText(warning);
                warningTextView.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_bg));
                warningTextView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_fg));
                warningTextView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                warningTextView.setTypeface(typeface);
                warningsContainer.addView(warningTextView);
            }
            warningsContainer.setVisibility(View.VISIBLE);
        } else {
            warningsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * On confirmation, sends "empty_cart" with no parameters; the reply redraws the cart through
     * handleCartResponse.
     */
    private void confirmEmptyCart() {
        ToolsCore.showDialogYesNo(this, Tr.trans("Empty cart?"), (dialog, which) -> postCartAction("empty_cart", null));
    }

    /**
     * Request code 1 means fetch addresses again after login, and code 2 means reload the cart;
     * onActivityResult acts on either only with RESULT_OK.
     */
    private void startLoginForResult(int requestCode) {
        startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
    }

    /**
     * allow_separated_package is sent only while the checkbox is visible, that is when
     * bindSeparatePackage enabled the option. The value is "1" or "0" from its checked state.
     */
    private void fetchAddresses() {
        HashMap<String, String> parameters = new HashMap<>();

        if (separatePackageCheckBox.getVisibility() == View.VISIBLE) {
            parameters.put("allow_separated_package", separatePackageCheckBox.isChecked() ? "1" : "0");
        }

        pendingRequest = ApiRequester.requestWithLoading(this, "get_addresses", parameters);
    }

    /**
     * Used by the empty and error states to hide every cart section, including the scroll view
     * itself.
     */
    private void hideCartControls() {
        emptyCartButton.setVisibility(View.GONE);
        vouchersCard.setVisibility(View.GONE);
        productsContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        advanceButton.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Custom mode sets plain text in the configured summary colour, while the default mode styles
     * it through HomeLayoutBuilder.
     */
    private void setSummaryText(TextView textView, String text) {
        if (G.isCustomApp()) {
            textView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_summary_fg));
            textView.setText(text);
        } else {
            HomeLayoutBuilder.setTextStyled(textView, text);
        }
    }

    /**
     * bindViews runs first so the inherited empty-state views and the emptyButton listener exist.
     * vouchersCard is inflated detached from mainContainer, and placeVoucherCard attaches it
     * during each render. The card must exist before the offers, labels, input and submit button
     * are looked up inside it.
     */
    private void initViews() {
        bindViews();
        scrollView = findViewById(R.id.orderStep1ScrollView);
        mainContainer = findViewById(R.id.orderStep1MainContainer);
        productsContainer = findViewById(R.id.orderStep1ProductsContainer);

        if (G.isCustomApp()) {
            vouchersCard = (CardView) getLayoutInflater().inflate(R.layout.order_step_1_vouchers_custom, mainContainer, false);
            ButtonStyler.styleCardColors(vouchersCard, G.getConfiguration().custom_colors.cart_vouchers_border, G.getConfiguration().custom_colors.cart_vouchers_bg);
            discountsContainer = vouchersCard.findViewById(R.id.orderStep1DiscountsContainer);
        } else {
            vouchersCard = (CardView) getLayoutInflater().inflate(R.layout.order_step_1_vouchers, mainContainer, false);
            discountsContainer = findViewById(R.id.orderStep1DiscountsContainer);
        }

        // These views are searched inside vouchersCard in both modes, so both voucher layouts must
        // contain these ids.
        offersContainer = vouchersCard.findViewById(R.id.orderStep1OffersContainer);
        labelVouchers = vouchersCard.findViewById(R.id.orderStep1LabelVouchers);
        labelOffers = vouchersCard.findViewById(R.id.orderStep1LabelOffers);
        staticTopLabel = findViewById(R.id.orderStep1LabelStaticTop1);
        staticBottomLabel = findViewById(R.id.orderStep1LabelStaticBottom1);
        discountNameInput = vouchersCard.findViewById(R.id.orderStep1TextBoxDiscountName);

        // In custom mode the discount field gets a white background, a 1dp border in the
        // configured colour and 5dp rounded corners.
        if (G.isCustomApp()) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setStroke(ToolsCore.dpToPx(1), ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_input_border));
            background.setCornerRadius(ToolsCore.dpToPx(5));
            discountNameInput.setBackground(background);
        }

        emptyCartButton = findViewById(R.id.orderStep1EmptyCartButton);
        restrictionButton = findViewById(R.id.orderStep1ButtonRestrictionAction);
        submitDiscountButton = vouchersCard.findViewById(R.id.orderStep1ButtonSubmitAddDiscount);
        advanceButton = findViewById(R.id.orderStep1ButtonAdvance);
        separatePackageCheckBox = findViewById(R.id.orderStep1CheckBoxAllowSeparatePackage);
        warningsContainer = findViewById(R.id.orderStep1WarningsContainer);
        bottomContainer = findViewById(R.id.orderStep1BottomContainer);

        emptyCartButton.setOnClickListener(v -> confirmEmptyCart());
        HomeLayoutBuilder.styleCustomButton(emptyCartButton, true);

        submitDiscountButton.setOnClickListener(v -> applyDiscount());
        HomeLayoutBuilder.styleCustomButton(submitDiscountButton, true);

        advanceButton.setOnClickListener(v -> fetchAddresses());
        ButtonStyler.styleButton(advanceButton, true);

        totalProductsLabel = findViewById(R.id.cartSummaryLabelTotalProductsLabel);
        totalProductsDisplay = findViewById(R.id.cartSummaryLabelTotalProductsDisplay);
        totalWrappingLabel = findViewById(R.id.cartSummaryLabelTotalWrappingLabel);
        totalWrappingDisplay = findViewById(R.id.cartSummaryLabelTotalWrappingDisplay);
        totalShippingLabel = findViewById(R.id.cartSummaryLabelTotalShippingLabel);
        totalShippingDisplay = findViewById(R.id.cartSummaryLabelTotalShippingDisplay);
        totalDiscountsLabel = findViewById(R.id.cartSummaryLabelTotalDiscountsLabel);
        totalDiscountsDisplay = findViewById(R.id.cartSummaryLabelTotalDiscountsDisplay);
        totalBenefitLabel = findViewById(R.id.cartSummaryLabelTotalBenefitLabel);
        totalBenefitDisplay = findViewById(R.id.cartSummaryLabelTotalBenefitDisplay);
        subTotalLabel = findViewById(R.id.cartSummaryLabelSubTotalLabel);
        subTotalDisplay = findViewById(R.id.cartSummaryLabelSubTotalDisplay);
        taxLabel = findViewById(R.id.cartSummaryLabelTaxLabel);
        taxDisplay = findViewById(R.id.cartSummaryLabelTaxDisplay);
        totalLabel = findViewById(R.id.cartSummaryLabelTotalLabel);
        totalDisplay = findViewById(R.id.cartSummaryLabelTotalDisplay);

        if (G.isCustomApp()) {
            CardView summaryCard = findViewById(R.id.cartSummary);
            ButtonStyler.styleCardColors(summaryCard, G.getConfiguration().custom_colors.cart_summary_border, G.getConfiguration().custom_colors.cart_summary_bg);
        }
    }

    /**
     * The card is removed first, because adding a view that already has a parent throws
     * IllegalStateException. Removing it also makes the anchor indices below ignore its old
     * position. Example: with productsContainer at index 3 and voucher_position 1, the card goes
     * in at index 4, directly after the products. Custom mode always places it just before the
     * advance button.
     */
    private void placeVoucherCard() {
        int insertIndex;
        if (mainContainer.indexOfChild(vouchersCard) != -1) {
            mainContainer.removeView(vouchersCard);
        }

        if (G.isCustomApp()) {
            insertIndex = mainContainer.indexOfChild(advanceButton);
        } else if (cartResponse.data.voucher_position == 0) {
            insertIndex = mainContainer.indexOfChild(productsContainer);
        } else if (cartResponse.data.voucher_position == 1) {
            insertIndex = mainContainer.indexOfChild(productsContainer) + 1;
        } else {
            insertIndex = mainContainer.indexOfChild(discountsContainer) + 1;
        }

        mainContainer.addView(vouchersCard, insertIndex);
    }

    /**
     * Clearing and placing the voucher card come before the empty check, so even an empty cart
     * leaves no old rows behind. For an empty cart, the reply must carry at least one warning,
     * because the first one becomes the empty-state title. The overridden showEmptyState then
     * hides the cart controls again.
     */
    private void renderCart() {
        clearContainers();
        placeVoucherCard();

        scrollView.setVisibility(View.VISIBLE);
        advanceButton.setVisibility(View.VISIBLE);

        if (cartResponse.data.noProducts()) {
            showEmptyState(cartResponse.data.warnings.get(0), Tr.trans(G.hasCustomerDisplay() ? "Back" : "Login"), null);
            return;
        }

        advanceButton.setText(cartResponse.data.cart_advance_1);
        // Catalog mode or any server-side warning passes false to ButtonStyler.styleButton for the
        // advance button.
        boolean enabled = cartResponse.data.ps_catalog_mode != 1 && !cartResponse.data.hasWarning;
        ButtonStyler.styleButton(advanceButton, enabled);

        if (cartResponse.data.empty_cart_allowed == 1) {
            emptyCartButton.setVisibility(View.VISIBLE);
            emptyCartButton.setTexts(Tr.trans("Empty cart"), cartResponse.data.empty_cart_icon);
        } else {
            emptyCartButton.setVisibility(View.GONE);
        }

        productsContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);

        // The bind order does not matter between these calls. Each one reads cartResponse and
        // touches its own views only.
        hideEmptyView();
        showWarnings();
        bindRestriction();
        bindStaticTexts();
        bindTotals();
        bindLoyalty();
        bindSeparatePackage();
        bindVouchers();

        // Both views are built over the same cartResponse and fill the same two containers; only
        // their presentation differs.
        if (G.isCustomApp()) {
            CardCartView cardCart = new CardCartView(this, cartResponse);
            cardCart.showProducts(productsContainer);
            cardCart.showDiscounts(discountsContainer);
        } else {
            ListCartView listCart = new ListCartView(this, cartResponse);
            listCart.showProducts(productsContainer);
            listCart.showDiscounts(discountsContainer);
        }

        addSaveCartButton(cartResponse.data);
    }

    /**
     * Only the "url_browser" and "url_app" actions produce a button. They map to open mode 0 and 1
     * of ToolsCore.openLink. The click listener reads cartResponse when clicked, so it uses
     * whichever cart is current at that moment. Any exception while binding leaves the button
     * hidden.
     */
    private void bindRestriction() {
        try {
            boolean hasAction = cartResponse.data.restriction != null && !ToolsCore.isNullOrEmpty(cartResponse.data.restriction.action);
            if (hasAction) {
                String action = cartResponse.data.restriction.action;

                // Only link actions get a button
                if (!action.equals("url_browser") && !action.equals("url_app")) {
                    hasAction = false;
                } else {
                    restrictionButton.setOnClickListener(v -> {
                        ToolsCore.openLink(this, cartResponse.data.restriction.url, cartResponse.data.restriction.action.equals("url_browser") ? 0 : 1, cartResponse.data.restriction.text, cartResponse.data.restriction.customer_centric == 1);
                        refreshOnResume = true;
                    });
                }
            }

            if (hasAction && cartResponse.data.restriction != null) {
                HomeLayoutBuilder.styleCustomButton(restrictionButton, true);
                restrictionButton.setText(cartResponse.data.restriction.text);
                restrictionButton.setVisibility(View.VISIBLE);
            } else {
                restrictionButton.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
            restrictionButton.setVisibility(View.GONE);
        }
    }

    /**
     * The checked state is reset from the server on every render, so each redraw overwrites a
     * local toggle with the server's allow_separated_package value.
     */
    private void bindSeparatePackage() {
        if (cartResponse.data.show_option_allow_separate_package == 1) {
            separatePackageCheckBox.setText(cartResponse.data.allow_separated_package_label);
            if (cartResponse.data.allow_separated_package == 1) {
                separatePackageCheckBox.setChecked(true);
            } else {
                separatePackageCheckBox.setChecked(false);
            }
            separatePackageCheckBox.setVisibility(View.VISIBLE);
            separatePackageCheckBox.setTypeface(typeface);
        } else {
            separatePackageCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * When voucher_allowed is anything other than 1, the whole card is hidden and no labels or
     * offers are bound.
     */
    private void bindVouchers() {
        if (cartResponse.data.voucher_allowed != 1) {
            vouchersCard.setVisibility(View.GONE);
            return;
        }

        if (G.isCustomApp()) {
            labelVouchers.setText(Tr.trans("Discount code:"));
            labelVouchers.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_fg));
            submitDiscountButton.setBackgroundColor(Color.TRANSPARENT);
            submitDiscountButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_fg));
            submitDiscountButton.setTexts(Tr.trans("OK"), "\ue804");
            submitDiscountButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            submitDiscountButton.setMinimumWidth(0);
            labelOffers.setText(Tr.trans("Take advantage of our exclusive offers:"));
            labelOffers.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.cart_vouchers_fg));
        } else {
            HomeLayoutBuilder.setTextStyled(labelVouchers, Tr.trans("Vouchers"));
            submitDiscountButton.setText(Tr.trans("OK"));
            HomeLayoutBuilder.setTextStyled(labelOffers, Tr.trans("Take advantage of our exclusive offers:"));
        }

        // Vouchers with an empty code are skipped, since their button would only fill in an empty
        // string. The offers label is shown whenever the list is non-empty, even if every entry
        // was skipped.
        if (cartResponse.data.highlighted_vouchers != null && cartResponse.data.highlighted_vouchers.size() > 0) {
            for (OrderCore.CartRule voucher : cartResponse.data.highlighted_vouchers) {
                if (ToolsCore.isNullOrEmpty(voucher.code))
                    continue;

                if (G.isCustomApp()) {
                    addCustomVoucherButton(voucher);
                } else {
                    addInlineVoucher(voucher);
                }
            }
            labelOffers.setVisibility(View.VISIBLE);
        } else {
            labelOffers.setVisibility(View.GONE);
        }

        vouchersCard.setVisibility(View.VISIBLE);
    }

    /**
     * Handles replies to cart-changing actions. Each reply carries the full updated cart, so it
     * replaces the static cartResponse and the screen is redrawn. On failure, the old view and
     * cartResponse stay.
     */
    private void handleCartResponse(String response) {
        OrderCore.GetCartResponse reply = ToolsCore.jsonDecode(response, OrderCore.GetCartResponse.class);
        if (reply == null) {
            ToolsCore.operationFailed();
        } else if (reply.hasError) {
            ToolsCore.displayErrors(this, reply.errors);
        } else if (reply.data == null) {
            ToolsCore.operationFailed();
        } else if (reply.data.hasError) {
            ToolsCore.displayErrors(this, reply.data.errors);
        } else {
            cartResponse = reply;
            // The accepted cart is passed to CookieCore.update, and the header badge is refreshed
            // before the redraw.
            CookieCore.update(cartResponse);
            refreshCartBadge();
            renderCart();
        }
    }

    /**
     * A top-level error is only displayed. An error inside data opens login with code 1, so
     * onActivityResult retries fetchAddresses after a successful login. A clean reply is handed to
     * OrderStep3Activity through its static field before that activity starts. Undecodable JSON or
     * missing data falls through to operationFailed.
     */
    private void handleAddressesResponse(String response) {
        AddressCore.GetAddressesResponse addressesResponse = ToolsCore.jsonDecode(response, AddressCore.GetAddressesResponse.class);
        if (addressesResponse != null) {
            if (addressesResponse.hasError) {
                ToolsCore.displayErrors(this, addressesResponse.errors);
                return;
            }
            if (addressesResponse.data != null) {
                if (addressesResponse.data.hasError) {
                    startLoginForResult(1);
                    return;
                }
                OrderStep3Activity.addressesResponse = addressesResponse;
                startActivity(new Intent(this, OrderStep3Activity.class));
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    /**
     * Handles the reply to loadCart's silent "get_cart". It works like handleCartResponse, but
     * first hides the progress bar that loadCart showed and clears the empty view on each failure
     * path.
     */
    private void handleRefreshCartResponse(String response) {
        hideProgressBar();
        OrderCore.GetCartResponse reply = ToolsCore.jsonDecode(response, OrderCore.GetCartResponse.class);
        if (reply == null) {
            hideEmptyView();
            ToolsCore.operationFailed();
        } else if (reply.hasError) {
            hideEmptyView();
            ToolsCore.displayErrors(this, reply.errors);
        } else if (reply.data == null) {
            hideEmptyView();
            ToolsCore.operationFailed();
        } else if (reply.data.hasError) {
            hideEmptyView();
            ToolsCore.displayErrors(this, reply.data.errors);
        } else {
            cartResponse = reply;
            CookieCore.update(cartResponse);
            refreshCartBadge();
            renderCart();
        }
    }

    /**
     * Offline, it shows the error state and sends nothing. Otherwise the scroll view becomes
     * INVISIBLE rather than GONE, which keeps its space while the progress bar shows. The request
     * is silent because this screen's own progress bar stands in for a loading dialog.
     */
    private void loadCart() {
        if (ApiRequester.isOffline(this)) {
            showErrorState(Tr.trans("Please check your internet connection."));
        } else {
            hideEmptyView();
            showProgressBar();
            scrollView.setVisibility(View.INVISIBLE);
            pendingRequest = ApiRequester.requestSilently(this, "get_cart", null);
        }
    }

    /**
     * The cart rule id travels under the key "deleteDiscount" with the "delete_discount" action.
     */
    public void confirmRemoveCartRule(int cartRuleId) {
        ToolsCore.showDialogYesNo(this, Tr.trans("Remove cart rule?"), (dialog, which) -> {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("deleteDiscount", String.valueOf(cartRuleId));
            postCartAction("delete_discount", parameters);
        });
    }

    /**
     * A cart line is identified by all four ids together, so each one is sent, even for a product
     * without attributes or customization.
     */
    public void confirmRemoveProduct(int productId, int attributeId, int addressDeliveryId, int customizationId) {
        ToolsCore.showDialogYesNo(this, Tr.trans("Remove product?"), (dialog, which) -> {
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("id_product", String.valueOf(productId));
            parameters.put("id_product_attribute", String.valueOf(attributeId));
            parameters.put("id_address_delivery", String.valueOf(addressDeliveryId));
            parameters.put("id_customization", String.valueOf(customizationId));
            postCartAction("delete_from_cart", parameters);
        });
    }

    /**
     * For state 0, the empty button either closes the screen or opens login with request code 2,
     * matching the label chosen in renderCart. State 1 retries loadCart, and other states do
     * nothing.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        emptyButton.setOnClickListener(v -> {
            if (state == 0) {
                if (G.hasCustomerDisplay()) {
                    finish();
                } else {
                    startLoginForResult(2);
                }
            } else if (state == 1) {
                loadCart();
            }
        });
    }

    /**
     * When the base class accepts the reply, it is routed by action name. An action not listed
     * here still returns true with nothing done. On rejection, a failed "get_cart" shows the error
     * state instead of a cart, while other actions only report failure.
     */
    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        if (super.handleResponse(success, requestId, action, response)) {
            switch (action) {
                case "empty_cart":
                case "delete_from_cart":
                case "add_discount":
                case "delete_discount":
                case "add_to_cart":
                    handleCartResponse(response);
                    break;
                case "get_cart":
                    handleRefreshCartResponse(response);
                    break;
                case "get_addresses":
                    handleAddressesResponse(response);
                    break;
            }
            return true;
        }

        if (action.equals("get_cart")) {
            showErrorState(Tr.trans("Operation failed."));
        } else {
            ToolsCore.operationFailed();
        }
        return false;
    }

    /**
     * Only RESULT_OK results act. Code 1 repeats the address request, and code 2 reloads the cart
     * with a loading indicator; that reply comes back as "get_cart" and reaches
     * handleRefreshCartResponse.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 1) {
            fetchAddresses();
        } else if (requestCode == 2) {
            pendingRequest = ApiRequester.requestWithLoading(this, "get_cart", null);
        }
    }

    /**
     * The RTL locale is applied and the content view set before initViews, because every lookup
     * there depends on the chosen layout. A cached cart is drawn at once without a request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_order_step_1_custom);
            applyPageTypeWithBreadCrumbs(BaseHeaderActivity.PageType.Other, Tr.trans("Your shopping cart"), "order_step_1");
        } else {
            setContentView(R.layout.activity_order_step_1);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Your shopping cart"));
        }

        typeface = HomeLayoutBuilder.getAppFont(this);
        initViews();

        if (cartResponse == null) {
            loadCart();
        } else {
            renderCart();
        }
    }

    /**
     * The flag is cleared before loading, so one return from the restriction link triggers only
     * one reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshOnResume = false;
            loadCart();
        }
    }

    /**
     * "op" carries the kind of change and "qty" the amount, always with "mod" set to "update".
     * showQuantityDialog sends op "direct" with the absolute quantity typed by the user. The reply
     * is handled as a cart change.
     */
    public void updateProductQuantity(int productId, int attributeId, int addressDeliveryId, int customizationId, String operation, int quantity) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id_product", String.valueOf(productId));
        parameters.put("id_product_attribute", String.valueOf(attributeId));
        parameters.put("id_address_delivery", String.valueOf(addressDeliveryId));
        parameters.put("id_customization", String.valueOf(customizationId));
        parameters.put("op", operation);
        parameters.put("qty", String.valueOf(quantity));
        parameters.put("mod", "update");
        postCartAction("add_to_cart", parameters);
    }

    /**
     * The label states the minimum only when minimal_quantity is above 1, shown with
     * ToolsCore.displayDigits. The field is prefilled with the current quantity and fully
     * selected, so typing replaces it.
     */
    public void showQuantityDialog(final ProductCore.CartProduct product) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated with no parent, because the dialog provides the container through setView.
        View dialogView = getLayoutInflater().inflate(R.layout.get_identity, null);
        TextView label = dialogView.findViewById(R.id.getIdentityLabel);

        String labelText;
        if (product.minimal_quantity > 1) {
            labelText = String.format(Tr.trans("Quantity (At least %s items)"), ToolsCore.displayDigits(String.valueOf(product.minimal_quantity)));
        } else {
            labelText = Tr.trans("Quantity");
        }

        HomeLayoutBuilder.setTextStyled(label, labelText);
        EditText quantityInput = dialogView.findViewById(R.id.getIdentityEditText);
        quantityInput.setText(String.valueOf(product.quantity));
        quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantityInput.requestFocus();
        quantityInput.selectAll();

        builder.setView(dialogView);
        // Non-numeric input and quantities of 0 or less are ignored. For example, "0" does nothing
        // and "3" sends quantity 3 with op "direct".
        builder.setPositiveButton(Tr.trans("OK"), (dialog, which) -> {
            int quantity;
            try {
                quantity = Integer.parseInt(quantityInput.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            if (quantity > 0) {
                updateProductQuantity(product.id_product, product.id_product_attribute, product.id_address_delivery, product.id_customization, "direct", quantity);
            }
        });
        builder.setNegativeButton(Tr.trans("Cancel"), (dialog, which) -> dialog.cancel());

        AlertDialog dialog = builder.create();
        HomeLayoutBuilder.showStyledDialog(dialog, true);

        // The dialog is dismissed before parsing, so invalid input closes it without an update.
        // Returning true consumes the editor action only when an update was sent.
        quantityInput.setOnEditorActionListener((v, actionId, event) -> {
            dialog.dismiss();
            int quantity;
            try {
                quantity = Integer.parseInt(quantityInput.getText().toString());
            } catch (NumberFormatException e) {
                return false;
            }
            if (quantity > 0) {
                updateProductQuantity(product.id_product, product.id_product_attribute, product.id_address_delivery, product.id_customization, "direct", quantity);
                return true;
            }
            return false;
        });
    }

    /**
     * Exceptions from the base empty state or from hiding controls are swallowed, so the calling
     * render path can continue.
     */
    @Override
    protected void showEmptyState(String title, String action, String icon) {
        try {
            super.showEmptyState(title, action, icon);
            hideCartControls();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void showErrorState(String message) {
        // Unlike showEmptyState, errors here are not caught.
        super.showErrorState(message);
        hideCartControls();
    }
}
