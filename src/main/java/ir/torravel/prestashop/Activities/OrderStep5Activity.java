/*
 * Shows the payment step of checkout by turning a payment-methods response, kept in a static
 * field, into one tappable card per method. A tap leads to a free-order check, a confirmed
 * internal payment request, or an external payment link. ApiRequester sends each request, and
 * handleResponse routes the reply by action name to the payment handler or the order-exists
 * handler. Each resume also quietly asks whether an order already exists for the current cart and,
 * if so, runs the after-payment flow. The response is saved to instance state as JSON so it can be
 * restored when the static field has been emptied.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.PaymentCore;
import ir.torravel.prestashop.CoreClasses.SimpleResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.HashMap;

public class OrderStep5Activity extends ApiBaseActivity {
    /**
     * Static, so it outlives any single instance of this screen; onCreate decodes it from saved
     * state only when it is null.
     */
    static PaymentCore.GetPaymentMethodsResponse paymentMethodsResponse;

    private TextView paymentTopLabel;
    private TextView staticTop5Label;
    private TextView staticBottom5Label;
    private LinearLayout paymentsContainer;

    /**
     * Hides each static block whose HTML is null or whitespace and otherwise renders it as HTML
     * into its label; it runs only after populatePayments has checked the response for null.
     */
    private void updateStaticTexts() {
        if (ToolsCore.isNullOrWhiteSpace(paymentMethodsResponse.data.static_top_5))
            staticTop5Label.setVisibility(View.GONE);
        else
            HomeLayoutBuilder.replaceWithHtmlText(this, staticTop5Label, paymentMethodsResponse.data.static_top_5);
        if (ToolsCore.isNullOrWhiteSpace(paymentMethodsResponse.data.static_bottom_5))
            staticBottom5Label.setVisibility(View.GONE);
        else
            HomeLayoutBuilder.replaceWithHtmlText(this, staticBottom5Label, paymentMethodsResponse.data.static_bottom_5);
    }

    private void initViews() {
        paymentTopLabel = findViewById(R.id.orderStep5LabelPaymentTop);
        staticTop5Label = findViewById(R.id.orderStep5LabelStaticTop5);
        staticBottom5Label = findViewById(R.id.orderStep5LabelStaticBottom5);
        paymentsContainer = findViewById(R.id.orderStep5PaymentsContainer);
    }

    /**
     * The module name is sent as module_name; the reply comes back to handleResponse under the
     * internal_payment action and is handled by handlePaymentResponse.
     */
    private void startInternalPayment(String moduleName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("module_name", moduleName);

        pendingRequest = ApiRequester.requestWithLoading(this, "internal_payment", params);
    }

    /**
     * Opens the method's URL using the response-wide payment_type, with the translated word
     * Payment as the title.
     */
    private void openPaymentLink(String url) {
        ToolsCore.openLink(this, url, paymentMethodsResponse.data.payment_type, Tr.trans("Payment"));
    }

    private void populatePayments() {
        // With no response there is nothing to draw, so this reports failure and closes the screen
        // before anything below reads the response's data.
        if (paymentMethodsResponse == null) {
            ToolsCore.operationFailed();
            finish();
            return;
        }

        updateStaticTexts();

        // The top label is set visible again when it has text, so its state does not depend on how
        // the layout starts it.
        if (ToolsCore.isNullOrWhiteSpace(paymentMethodsResponse.data.payment_top))
            paymentTopLabel.setVisibility(View.GONE);
        else {
            HomeLayoutBuilder.setTextStyled(paymentTopLabel, paymentMethodsResponse.data.payment_top);
            paymentTopLabel.setVisibility(View.VISIBLE);
        }

        CardView card;
        // The free flag is tested first, so a payment with free == 1 goes to checkFreeOrder even
        // when is_internal is also 1; a payment with neither flag opens payment.url.
        for (final PaymentCore.Payment payment : paymentMethodsResponse.data.payments) {
            card = (CardView) getLayoutInflater().inflate(R.layout.payment, paymentsContainer, false);
            ButtonStyler.styleCard(card);

            if (payment.free == 1)
                card.setOnClickListener(view -> checkFreeOrder());
            else if (payment.is_internal == 1) {
                // Both dialog colours are read once per card, outside the click lambda, which
                // captures them.
                int yesColor = ToolsCore.fromHtml(G.getConfiguration().colors.payment_yes_f);
                int noColor = ToolsCore.fromHtml(G.getConfiguration().colors.payment_no_f);

                // Internal payments need confirmation: the dialog shows payment.description, and
                // only the positive button, labelled with payment.button, calls
                // startInternalPayment; the other button sends nothing from here.
                card.setOnClickListener(view ->
                        ToolsCore.showDialogYesNo(
                                this,
                                payment.description,
                                (dialog, which) -> startInternalPayment(payment.module),
                                payment.button,
                                Tr.trans("Choose another method"),
                                yesColor,
                                noColor
                        )
                );
            } else
                card.setOnClickListener(view -> openPaymentLink(payment.url));

            TextView nameLabel = card.findViewById(R.id.paymentLabelName);
            nameLabel.setText(payment.text);
            nameLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));

            TextView arrowLabel = card.findViewById(R.id.paymentLabelArrow);
            // The glyph is chosen by the locale's is_rtl flag, with one character for
            // right-to-left and another for left-to-right.
            arrowLabel.setText(G.getLocalization().is_rtl == 1 ? "\uE80E" : "\uE80F");
            // Custom apps colour the arrow with cards_border; other apps use the default text
            // colour.
            arrowLabel.setTextColor(ToolsCore.fromHtml(G.isCustomApp() ? G.getConfiguration().custom_colors.cards_border : G.getConfiguration().colors.default_text_fg));

            ImageView iconView = card.findViewById(R.id.paymentImageView);
            // An empty image URL shows the default icon directly; a URL that fails to load falls
            // back to the same icon as its error image.
            if (!ToolsCore.isNullOrEmpty(payment.img))
                ImageLoader.loadImageWithPlaceholderAndError(this, payment.img, iconView, R.mipmap.default_payment_icon, R.mipmap.default_payment_icon);
            else
                iconView.setImageResource(R.mipmap.default_payment_icon);

            paymentsContainer.addView(card);
        }
    }

    /**
     * Only a decoded reply whose data is 1 counts as an existing order; any other value, or a
     * reply that fails to decode, is ignored without a message.
     */
    private void handleOrderExists(String response) {
        OrderCore.OrderExistsResponse r = ToolsCore.jsonDecode(response, OrderCore.OrderExistsResponse.class);
        if (r != null && r.data == 1)
            ToolsCore.afterPayment(this);
    }

    /**
     * The reply has two error levels, top-level hasError/errors and data.hasError/data.errors;
     * success needs both to be clear, and a failed decode or null data is reported as a failed
     * operation.
     */
    private void handlePaymentResponse(String response) {
        SimpleResponseCore.SimpleResponse r = ToolsCore.jsonDecode(response, SimpleResponseCore.SimpleResponse.class);
        if (r != null) {
            if (r.hasError)
                ToolsCore.displayErrors(this, r.errors);
            else if (r.data != null) {
                if (!r.data.hasError) {
                    ToolsCore.displayInfo(r.data.message);
                    ToolsCore.afterPayment(this);
                } else
                    ToolsCore.displayErrors(this, r.data.errors);
            } else
                ToolsCore.operationFailed();
        } else
            ToolsCore.operationFailed();
    }

    /**
     * No parameters are sent; the reply is handled in the same way as an internal payment, by
     * handlePaymentResponse.
     */
    private void checkFreeOrder() {
        pendingRequest = ApiRequester.requestWithLoading(this, "check_free_order", null);
    }

    /**
     * The cart id comes from the cookie, and this check uses requestSilently rather than
     * requestWithLoading, which the user-triggered requests use.
     */
    private void checkOrderExists() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_cart", String.valueOf(G.getCookie().id_cart));

        pendingRequest = ApiRequester.requestSilently(this, "check_order_exists", params);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // If the base handler returns false, nothing is dispatched and false is passed on; an
        // unknown action falls through the switch and still returns true.
        if (!super.handleResponse(success, requestId, action, response))
            return false;

        switch (action) {
            case "check_free_order":
            case "internal_payment":
                handlePaymentResponse(response);
                break;
            case "check_order_exists":
                handleOrderExists(response);
                break;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HomeLayoutBuilder.applyRtlLocale(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_order_step_5_custom);
            applyPageTypeWithBreadCrumbs(BaseHeaderActivity.PageType.Other, Tr.trans("Payment"), "order_step_5");
        } else {
            setContentView(R.layout.activity_order_step_5);

            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Payment"));
        }

        // Restores the response from saved JSON only when the static field is empty; a live static
        // value takes priority over the saved copy.
        if (savedInstanceState != null && paymentMethodsResponse == null)
            paymentMethodsResponse = ToolsCore.jsonDecode(savedInstanceState.getString("response"), PaymentCore.GetPaymentMethodsResponse.class);

        // Views must be bound before populatePayments writes to them.
        initViews();
        populatePayments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and any later return to
        // this screen, so an order that has already been placed is detected.
        checkOrderExists();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putString("response", ToolsCore.jsonEncode(paymentMethodsResponse));
    }
}
