/*
 * Renders the detail screen for a single order from the order held in the static field response,
 * and lets the user post a message about the order or reorder it. onCreate checks that response
 * and its data exist, then inflates one of two layouts. It caches views, typeface, spacing and
 * inflater, then calls bindOrderDetails, which fans out to one bind method per section of the
 * screen. Each section hides its container when its data is null or empty, and otherwise fills
 * labels or inflates one card per item. Sending a message and reordering issue requests through
 * ApiRequester, and handleResponse routes the replies by action name to handlers that update the
 * screen or show errors.
 */
package ir.torravel.prestashop.Activities;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.CoreClasses.PaymentCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CustomizationCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderDetailCore;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderDetailActivity extends ApiBaseActivity
{
    /**
     * Read by every bind method and by both request builders. Nothing in this class assigns it, so
     * it must hold an order with non-null data before the activity is created, or onCreate
     * finishes at once.
     */
    static OrderDetailCore.GetOrderDetailResponse response;
    /**
     * Looked up in bindViews; bindOrderDetails configures or hides the invoice button and
     * bindReorderButton does the same for the reorder button.
     */
    private CustomButton invoiceButton;
    private CustomButton reorderButton;
    /**
     * Label and value pairs of the totals card, looked up in bindViews. bindTotals fills or hides
     * each pair together, so a label is never left without its value.
     */
    private TextView totalProductsNoTaxLabel;
    private TextView totalProductsNoTaxDisplay;
    private TextView totalProductsLabel;
    private TextView totalProductsDisplay;
    private TextView totalDiscountsLabel;
    private TextView totalDiscountsDisplay;
    private TextView totalWrappingLabel;
    private TextView totalWrappingDisplay;
    private TextView totalShippingLabel;
    private TextView totalShippingDisplay;
    private TextView totalLabel;
    private TextView totalDisplay;
    /**
     * Parent of the product cards added by bindProducts.
     */
    private LinearLayout productsContainer;
    /**
     * Holds the message cards. bindMessages hides it when the order has no messages, and
     * handleMessageResponse shows it again when the first message is added.
     */
    private LinearLayout messagesContainer;
    /**
     * Set in bindMessageForm rather than bindViews, and read later by sendMessage when the user
     * taps send.
     */
    private Spinner productSpinner;
    private EditText messageTextBox;
    /**
     * Maps spinner position to product id. Position 0 is the "None" entry mapped to 0, and
     * position n maps to the n-th product of the order. For products with ids 12 and 30, positions
     * 1 and 2 hold 12 and 30.
     */
    private SparseIntArray productIds = new SparseIntArray();
    /**
     * Eight dp converted to pixels in onCreate; used as the top and start margin of each history
     * table cell.
     */
    private int spacing;
    /**
     * Assigned in onCreate before bindOrderDetails runs, because renderCustomizations,
     * bindCarriers, bindProducts and createMessageView all inflate through it.
     */
    private LayoutInflater inflater;
    /**
     * Stays null until onCreate loads the app font, so any view built before that point would get
     * a null typeface.
     */
    private Typeface typeface = null;

    // region :: Bind

    private void renderCustomizations(ViewGroup productView, OrderDetailCore.Product product)
    {
        // For each customization of the product, inflates a card with a gradient background from
        // the configured colour, then adds one ImageView per picture field, one TextView per text
        // field, and the customization's quantity. The card is inflated with productView as parent
        // only to get layout parameters, and is attached explicitly at the end of each pass.
        for (OrderDetailCore.Customization item : product.customization)
        {
            ConstraintLayout customization = (ConstraintLayout) inflater.inflate(R.layout.order_detail_customization, productView, false);
            Drawable drawable = HomeLayoutBuilder.createGradientBackground(G.getConfiguration().colors.cart_customization_bg);

            customization.setBackground(drawable);

            LinearLayout fieldsLayout = customization.findViewById(R.id.orderDetailCustomizationFieldsContainer);
            ArrayList<CustomizationCore.CustomizationField> pictures = item.picture;

            // The picture and text lists are each optional; a null list simply adds no views of
            // that kind, while the quantity row is still filled.
            if (pictures != null)
            {
                for (CustomizationCore.CustomizationField field : pictures)
                {
                    ImageView picture = new ImageView(this);
                    // Width and height come from configuration in dp and are converted to pixels,
                    // so every customization picture is drawn at the same fixed size regardless of
                    // its source dimensions.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ToolsCore.dpToPx(G.getConfiguration().cart_customization_image_width),
                            ToolsCore.dpToPx(G.getConfiguration().cart_customization_image_height));

                    picture.setLayoutParams(layoutParams);
                    ImageLoader.loadImage(this, field.url, picture);
                    fieldsLayout.addView(picture);
                }
            }

            ArrayList<CustomizationCore.CustomizationField> fields = item.text;

            if (fields != null)
            {
                for (CustomizationCore.CustomizationField field : fields)
                {
                    TextView text = new TextView(this);
                    // The field's name and value are merged into one label by
                    // ToolsCore.buildCustomizationFieldLabel, and the cached typeface is then
                    // applied on top of the styled text.
                    HomeLayoutBuilder.setTextStyled(text, ToolsCore.buildCustomizationFieldLabel(field.name, field.value));
                    text.setTypeface(typeface);
                    fieldsLayout.addView(text);
                }
            }


            TextView quantityLabel = customization.findViewById(R.id.orderDetailCustomizationQuantityLabel);
            HomeLayoutBuilder.setTextStyled(quantityLabel, Tr.trans("Quantity"));

            TextView quantityEdit = customization.findViewById(R.id.orderDetailCustomizationQuantity);
            // The integer quantity is turned into a string and passed through displayDigits before
            // display, matching how product quantities are shown in bindProductQuantities.
            HomeLayoutBuilder.setTextStyled(quantityEdit, ToolsCore.displayDigits(String.valueOf(item.quantity)));

            productView.addView(customization);
        }
    }

    /**
     * Fills the name, reference and download button shared by both kinds of product card built in
     * bindProducts. The reference line is hidden when the reference is null or empty. The download
     * button is configured and made visible only when a download URL exists; otherwise it is left
     * as the layout declares it.
     */
    private void bindProductInfo(View view, OrderDetailCore.Product product)
    {
        TextView name = view.findViewById(R.id.orderDetailProductLabelName);
        HomeLayoutBuilder.setTextStyled(name, product.name);

        TextView reference = view.findViewById(R.id.orderDetailProductLabelReference);

        if (ToolsCore.isNullOrEmpty(product.reference))
        {
            reference.setVisibility(View.GONE);
        }
        else
        {
            HomeLayoutBuilder.setTextStyled(reference, product.reference);
        }

        if (!ToolsCore.isNullOrEmpty(product.download_url))
        {
            CustomButton download = view.findViewById(R.id.orderDetailProductButtonDownload);
            download.setTexts(Tr.trans("Download product"), "\ue805");
            HomeLayoutBuilder.styleCustomButton(download, true);

            // Opens the download URL with 0 and null as the last two arguments, the same form used
            // for the invoice, follow-up and tracking links, unlike the payment links in
            // bindCheckout.
            download.setOnClickListener(v -> ToolsCore.openLink(this, product.download_url, 0, null));

            download.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before bindOrderDetails, since bindTotals, bindReorderButton, bindProducts and
     * bindMessages use these cached fields without looking the views up again.
     */
    protected void bindViews()
    {
        invoiceButton = findViewById(R.id.orderDetailButtonInvoice);
        reorderButton = findViewById(R.id.orderDetailButtonReorder);

        productsContainer = findViewById(R.id.orderDetailProductsContainer);
        messagesContainer = findViewById(R.id.orderDetailMessagesContainer);

        totalProductsNoTaxLabel = findViewById(R.id.orderDetailTotalsLabelTotalProductsNoTaxLabel);
        totalProductsNoTaxDisplay = findViewById(R.id.orderDetailTotalsLabelTotalProductsNoTaxDisplay);
        totalProductsLabel = findViewById(R.id.orderDetailTotalsLabelTotalProductsLabel);
        totalProductsDisplay = findViewById(R.id.orderDetailTotalsLabelTotalProductsDisplay);
        totalDiscountsLabel = findViewById(R.id.orderDetailTotalsLabelTotalDiscountsLabel);
        totalDiscountsDisplay = findViewById(R.id.orderDetailTotalsLabelTotalDiscountsDisplay);
        totalWrappingLabel = findViewById(R.id.orderDetailTotalsLabelTotalWrappingLabel);
        totalWrappingDisplay = findViewById(R.id.orderDetailTotalsLabelTotalWrappingDisplay);
        totalShippingLabel = findViewById(R.id.orderDetailTotalsLabelTotalShippingLabel);
        totalShippingDisplay = findViewById(R.id.orderDetailTotalsLabelTotalShippingDisplay);
        totalLabel = findViewById(R.id.orderDetailTotalsLabelTotalLabel);
        totalDisplay = findViewById(R.id.orderDetailTotalsLabelTotalDisplay);
    }

    /**
     * The delivery and invoice addresses are handled independently, so either one can appear
     * alone. Each container is hidden when its display text is null or empty; otherwise it gets a
     * heading from the matching title field plus the display text.
     */
    private void bindDeliveryAddresses()
    {
        if (ToolsCore.isNullOrEmpty(OrderDetailActivity.response.data.address_delivery_display))
        {
            findViewById(R.id.orderDetailAddressDeliveryContainer).setVisibility(View.GONE);
        }
        else
        {
            TextView title = findViewById(R.id.orderDetailLabelAddressDeliveryTitle);
            TextView text = findViewById(R.id.orderDetailLabelAddressDeliveryDisplay);

            HomeLayoutBuilder.setHeadingText(title, OrderDetailActivity.response.data.address_delivery_title);
            HomeLayoutBuilder.setTextStyled(text, OrderDetailActivity.response.data.address_delivery_display);
        }

        if (ToolsCore.isNullOrEmpty(OrderDetailActivity.response.data.address_invoice_display))
        {
            findViewById(R.id.orderDetailAddressInvoiceContainer).setVisibility(View.GONE);
        }
        else
        {
            TextView title = findViewById(R.id.orderDetailLabelAddressInvoiceTitle);
            TextView text = findViewById(R.id.orderDetailLabelAddressInvoiceDisplay);
            HomeLayoutBuilder.setHeadingText(title, OrderDetailActivity.response.data.address_invoice_title);
            HomeLayoutBuilder.setTextStyled(text, OrderDetailActivity.response.data.address_invoice_display);
        }
    }

    /**
     * Hides the carriers container when the list is null or empty. Otherwise it adds a heading and
     * one card per shipping entry showing carrier name, date, weight, cost and, when present, a
     * tappable tracking number.
     */
    private void bindCarriers()
    {
        ViewGroup container = findViewById(R.id.orderDetailCarriersContainer);

        if (OrderDetailActivity.response.data.carriers == null || OrderDetailActivity.response.data.carriers.size() == 0)
        {
            container.setVisibility(View.GONE);
        }
        else
        {
            TextView heading = findViewById(R.id.orderDetailLabelShippingHistory);
            HomeLayoutBuilder.setHeadingText(heading, Tr.trans("Shipping history"));

            for (final OrderDetailCore.Shipping carrier : OrderDetailActivity.response.data.carriers)
            {
                CardView carrierView = (CardView) inflater.inflate(R.layout.order_detail_carrier, container, false);
                ButtonStyler.styleCard(carrierView);
                ButtonStyler.styleDivider(carrierView.findViewById(R.id.orderDetailCarrierSeparator));

                TextView carrierNameText = carrierView.findViewById(R.id.orderDetailMessageLabelName);
                TextView dateLabelText = carrierView.findViewById(R.id.orderDetailMessageLabelMessage);
                TextView dateAddText = carrierView.findViewById(R.id.orderDetailMessageLabelDateAdd);

                TextView weightLabel = carrierView.findViewById(R.id.orderDetailCarrierLabelWeightLabel);
                TextView weightDisplay = carrierView.findViewById(R.id.orderDetailCarrierLabelWeight);

                TextView costLabel = carrierView.findViewById(R.id.orderDetailCarrierLabelShippingCostLabel);
                TextView costDisplay = carrierView.findViewById(R.id.orderDetailCarrierLabelShippingCost);

                TextView trackingNumberLabel = carrierView.findViewById(R.id.orderDetailCarrierLabelTrackingNumberLabel);
                TextView trackingNumberDisplay = carrierView.findViewById(R.id.orderDetailCarrierLabelTrackingNumber);

                HomeLayoutBuilder.setTextStyled(carrierNameText, carrier.carrier_name);
                HomeLayoutBuilder.setTextStyled(dateLabelText, Tr.trans("Date"));
                HomeLayoutBuilder.setTextStyled(dateAddText, carrier.date_add_display);

                HomeLayoutBuilder.setTextStyled(weightLabel, Tr.trans("Weight"));
                HomeLayoutBuilder.setTextStyled(weightDisplay, carrier.weight_display);

                HomeLayoutBuilder.setTextStyled(costLabel, Tr.trans("Shipping cost"));
                HomeLayoutBuilder.setTextStyled(costDisplay, carrier.shipping_cost_display);

                // Without a tracking number, both the tracking label and its value are hidden and
                // no click handler is attached, so the card shows only name, date, weight and
                // cost.
                if (ToolsCore.isNullOrEmpty(carrier.tracking_number))
                {
                    trackingNumberLabel.setVisibility(View.GONE);
                    trackingNumberDisplay.setVisibility(View.GONE);
                }
                else
                {
                    // Declared final so the click lambda below can capture it; its length decides
                    // which choices the dialog offers.
                    final String[] menuItems;
                    HomeLayoutBuilder.setTextStyled(trackingNumberLabel, Tr.trans("Tracking number"));

                    // With no tracking URL, the number is shown as plain styled text and the menu
                    // has a single copy entry. With a URL, the number is underlined to mark it as
                    // tappable and the menu gains copy-link and open-link entries.
                    if (ToolsCore.isNullOrEmpty(carrier.tracking_url))
                    {
                        HomeLayoutBuilder.setTextStyled(trackingNumberDisplay, carrier.tracking_number);
                        menuItems = new String[]{Tr.trans("Copy tracking number")};
                    }
                    else
                    {
                        menuItems = new String[]{Tr.trans("Copy tracking number"), Tr.trans("Copy tracking link"), Tr.trans("Open tracking link")};
                        SpannableString content = new SpannableString(carrier.tracking_number);
                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);//Underline tracking code

                        // Set with setText rather than setTextStyled, so the underline span built
                        // just above is kept as given.
                        trackingNumberDisplay.setText(content);
                    }

                    trackingNumberDisplay.setOnClickListener(view -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);

                        builder.setItems(menuItems, (dialog, which) -> {
                            // which is the index of the tapped entry in menuItems: 0 copies the
                            // number, 1 copies the URL, and anything else, that is index 2, opens
                            // the URL. The one-entry menu can only yield 0, so the URL branches
                            // run only when a tracking URL exists.
                            switch (which)
                            {
                                case 0:
                                    ToolsCore.copyToClipboard(OrderDetailActivity.this, carrier.tracking_number);
                                    break;
                                case 1:
                                    ToolsCore.copyToClipboard(OrderDetailActivity.this, carrier.tracking_url);
                                    break;
                                default:
                                    ToolsCore.openLink(OrderDetailActivity.this, carrier.tracking_url, 0, null);
                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    });
                }

                container.addView(carrierView);
            }
        }
    }

    /**
     * Hides the discounts card when the list is null or empty. Otherwise it styles the card, sets
     * its heading, and appends one read-only row per discount showing the name and value strings
     * from the response.
     */
    private void bindDiscounts()
    {
        CardView container = findViewById(R.id.orderDetailDiscountsContainer);

        if (OrderDetailActivity.response.data.discounts == null || OrderDetailActivity.response.data.discounts.size() == 0)
        {
            container.setVisibility(View.GONE);
        }
        else
        {
            ButtonStyler.styleCard(container);
            TextView heading = findViewById(R.id.orderDetailLabelDiscountsHeading);
            HomeLayoutBuilder.setHeadingText(heading, Tr.trans("Vouchers"));

            ViewGroup innerContainer = findViewById(R.id.orderDetailDiscountsInnerContainer);

            for (OrderDetailCore.Discount discount : OrderDetailActivity.response.data.discounts)
            {
                // Calls getLayoutInflater() directly instead of the cached inflater field; both
                // come from the same activity call made in onCreate.
                ConstraintLayout discountView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.cart_discount_readonly, innerContainer, false);
                TextView name = discountView.findViewById(R.id.cartDiscountLabelName);
                TextView price = discountView.findViewById(R.id.cartDiscountLabelPrice);

                HomeLayoutBuilder.setTextStyled(name, discount.name);
                HomeLayoutBuilder.setTextStyled(price, discount.value);

                innerContainer.addView(discountView);
            }
        }
    }

    private void bindFollowupButton()
    {
        CustomButton followupButton = findViewById(R.id.orderDetailButtonFollowup);

        // The button is shown only when both the text and the URL are non-empty. If either is
        // missing, it is hidden and gets no click handler.
        if (!ToolsCore.isNullOrEmpty(OrderDetailActivity.response.data.followup_text) && !ToolsCore.isNullOrEmpty(OrderDetailActivity.response.data.followup_url))
        {
            followupButton.setTexts(OrderDetailActivity.response.data.followup_text, "\ue806");
            HomeLayoutBuilder.styleCustomButton(followupButton, true);
            followupButton.setOnClickListener(v -> ToolsCore.openLink(this, response.data.followup_url, 0, null));
        }
        else
        {
            followupButton.setVisibility(View.GONE);
        }
    }

    private void bindGift()
    {
        // The gift block is hidden when gift_display is null or empty; otherwise the text is shown
        // and the icon gets the default text colour.
        if (ToolsCore.isNullOrEmpty(OrderDetailActivity.response.data.gift_display))
        {
            findViewById(R.id.orderDetailAddressGiftContainer).setVisibility(View.GONE);
        }
        else
        {
            TextView giftText = findViewById(R.id.orderDetailLabelGift);
            HomeLayoutBuilder.setTextStyled(giftText, OrderDetailActivity.response.data.gift_display);

            TextView giftIcon = findViewById(R.id.orderDetailLabelGiftIcon);
            HomeLayoutBuilder.applyDefaultTextColor(giftIcon);
        }
    }

    private void bindHistory()
    {
        // Hides the history container when there are no entries. Otherwise it sets the heading and
        // the two column titles and appends one table row per entry, holding the date and the
        // coloured status.
        if (OrderDetailActivity.response.data.history == null || OrderDetailActivity.response.data.history.size() == 0)
        {
            findViewById(R.id.orderDetailHistoryContainer).setVisibility(View.GONE);
        }
        else
        {
            TextView label = findViewById(R.id.orderDetailLabelHistoryTitle);

            TextView dateLabel = findViewById(R.id.orderDetailLabelDateLabel);
            TextView statusLabel = findViewById(R.id.orderDetailLabelStatusLabel);

            TableLayout historyTable = findViewById(R.id.orderDetailTableHistory);

            TextView labelDate;
            TextView labelStatus;
            TableRow row;
            HomeLayoutBuilder.setHeadingText(label, OrderDetailActivity.response.data.history_title);
            HomeLayoutBuilder.setTextStyled(dateLabel, Tr.trans("Date"));
            HomeLayoutBuilder.setTextStyled(statusLabel, Tr.trans("Status"));

            // Built once before the loop and assigned to every date and status cell, giving each a
            // top margin and a start margin of spacing pixels.
            TableRow.LayoutParams layoutParam = new TableRow.LayoutParams();

            layoutParam.setMargins(0, spacing, 0, 0);
            layoutParam.setMarginStart(spacing);

            for (OrderDetailCore.History item : OrderDetailActivity.response.data.history)
            {
                labelDate = new TextView(this);
                labelDate.setTypeface(typeface);
                labelDate.setLayoutParams(layoutParam);
                HomeLayoutBuilder.setTextStyled(labelDate, item.date_add_display);

                labelStatus = new TextView(this);
                labelStatus.setTypeface(typeface);
                // 4 dp of horizontal and 2 dp of vertical padding keep the status text off the
                // edges of its coloured background.
                labelStatus.setPadding(ToolsCore.dpToPx(4), ToolsCore.dpToPx(2), ToolsCore.dpToPx(4), ToolsCore.dpToPx(2));
                labelStatus.setLayoutParams(layoutParam);
                labelStatus.setText(item.state);

                // Colours come from each history entry: the background from state_color_bg through
                // createGradientBackground, and the text from state_color_fg through
                // ToolsCore.fromHtml.
                Drawable drawable = HomeLayoutBuilder.createGradientBackground(item.state_color_bg);

                labelStatus.setBackground(drawable);
                labelStatus.setTextColor(ToolsCore.fromHtml(item.state_color_fg));

                row = new TableRow(this);
                row.addView(labelDate);
                row.addView(labelStatus);

                historyTable.addView(row);
            }
        }
    }

    private void bindMessageForm()
    {
        // Builds the message form: styles the card, fills the product spinner and wires the send
        // button. It fills productIds in step with the adapter, so spinner position n always maps
        // to the id of the n-th product.
        CardView card = findViewById(R.id.orderDetailMessageForm);
        ButtonStyler.styleCard(card);

        TextView addMessageLabel = findViewById(R.id.orderDetailMessageFormLabelAddMessage);
        TextView productLabel = findViewById(R.id.orderDetailMessageFormLabelProduct);
        productSpinner = findViewById(R.id.orderDetailMessageFormSpinnerProducts);
        messageTextBox = findViewById(R.id.orderDetailMessageFormTextBoxMessage);
        CustomButton sendButton = findViewById(R.id.orderDetailMessageFormButtonSend);

        HomeLayoutBuilder.setTextStyled(addMessageLabel, Tr.trans("If you would like to add a comment about your order, please write it in the field below."));
        HomeLayoutBuilder.setTextStyled(productLabel, Tr.trans("Product"));

        // The closed spinner and its drop-down list use separate layout resources.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);

        // The "None" entry sits at position 0 and is mapped to id 0, which sendMessage treats as
        // no product.
        adapter.add(Tr.trans("None"));
        productIds.put(0, 0);

        // Starts at 1 because slot 0 is taken by "None", and advances in the same loop that adds
        // names, so map keys and adapter positions stay aligned even when two products share a
        // name.
        int pos = 1;

        for (OrderDetailCore.Product product : OrderDetailActivity.response.data.products)
        {
            adapter.add(product.name);
            productIds.put(pos++, product.id_product);
        }

        productSpinner.setAdapter(adapter);

        sendButton.setText(Tr.trans("Send message"));
        HomeLayoutBuilder.styleCustomButton(sendButton, true);
        sendButton.setOnClickListener(v -> sendMessage());
    }

    private void bindMessages()
    {
        // The heading is set in every case; the container is hidden when the list is null or
        // empty, otherwise each message becomes a card through createMessageView.
        TextView messagesLabel = findViewById(R.id.orderDetailLabelMessages);
        HomeLayoutBuilder.setHeadingText(messagesLabel, Tr.trans("Messages"));

        if (OrderDetailActivity.response.data.messages == null || OrderDetailActivity.response.data.messages.size() == 0)
        {
            messagesContainer.setVisibility(View.GONE);
        }
        else
        {
            View messageView;

            for (OrderDetailCore.Message message : OrderDetailActivity.response.data.messages)
            {
                messageView = createMessageView(message);
                messagesContainer.addView(messageView);
            }
        }
    }

    private void bindCheckout()
    {
        // Shows payment options only when checkout data holds at least one payment. Otherwise it
        // returns early without touching the checkout views, leaving them as the layout declares
        // them; each element is set VISIBLE explicitly only on this path.
        PaymentCore.GetPaymentMethodsData checkout_data = OrderDetailActivity.response.data.checkout_data;

        if ((checkout_data == null) || (checkout_data.payments == null) || (checkout_data.payments.size() == 0))
        {
            return;
        }

        TextView checkoutLabel = findViewById(R.id.orderDetailLabelCheckout);
        HomeLayoutBuilder.setHeadingText(checkoutLabel, Tr.trans("Checkout"));
        checkoutLabel.setVisibility(View.VISIBLE);

        TextView checkoutMessageLabel = findViewById(R.id.orderDetailLabelCheckoutMessage);
        HomeLayoutBuilder.setTextStyled(checkoutMessageLabel, OrderDetailActivity.response.data.checkout_data.message);
        checkoutMessageLabel.setVisibility(View.VISIBLE);

        LinearLayout paymentsContainer = findViewById(R.id.orderDetailPaymentsContainer);

        CardView paymentView;
        TextView paymentLabelName, paymentLabelArrow;
        ImageView img;

        for (final PaymentCore.Payment payment : OrderDetailActivity.response.data.checkout_data.payments)
        {
            paymentView = (CardView) getLayoutInflater().inflate(R.layout.payment, paymentsContainer, false);
            ButtonStyler.styleCard(paymentView);

            // Each card opens its payment's URL passing the checkout data's payment_type and a
            // title, rather than the 0 and null used for plain links elsewhere in this class.
            paymentView.setOnClickListener(v -> ToolsCore.openLink(this, payment.url, OrderDetailActivity.response.data.checkout_data.payment_type, Tr.trans("Payment")));

            paymentLabelName = paymentView.findViewById(R.id.paymentLabelName);
            paymentLabelName.setText(payment.text);
            paymentLabelName.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));

            paymentLabelArrow = paymentView.findViewById(R.id.paymentLabelArrow);
            // The arrow glyph depends on is_rtl being exactly 1; any other value selects the
            // second glyph.
            paymentLabelArrow.setText((G.getLocalization().is_rtl == 1) ? "\ue80e" : "\ue80f");
            paymentLabelArrow.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));

            img = paymentView.findViewById(R.id.paymentImageView);

            // A missing image URL shows the bundled default icon directly. Otherwise the image is
            // loaded with that same icon as placeholder and as error image, so a failed load still
            // shows an icon.
            if (ToolsCore.isNullOrEmpty(payment.img))
            {
                img.setImageResource(R.mipmap.default_payment_icon);
            }
            else
            {
                ImageLoader.loadImageWithPlaceholderAndError(this, payment.img, img, R.mipmap.default_payment_icon, R.mipmap.default_payment_icon);
            }

            paymentsContainer.addView(paymentView);
        }

        // The container is made visible only after every payment card has been added.
        paymentsContainer.setVisibility(View.VISIBLE);
    }

    private void bindProducts()
    {
        // Builds up to two cards per product: one for the customized units, carrying the
        // customization rows, and one for any remaining plain units.
        TextView cartLabel = findViewById(R.id.orderDetailLabelCart);
        HomeLayoutBuilder.setHeadingText(cartLabel, Tr.trans("Shopping cart"));

        CardView productView;
        int nonCustomizationQuantity;

        for (OrderDetailCore.Product product : OrderDetailActivity.response.data.products)
        {
            // The customized card shows customization_total_quantity and
            // customization_total_display, and its customization container is filled by
            // renderCustomizations.
            if (product.isCustomization())
            {
                productView = (CardView) inflater.inflate(R.layout.order_detail_product, productsContainer, false);
                ButtonStyler.styleCard(productView);

                bindProductInfo(productView, product);
                renderCustomizations(productView.findViewById(R.id.orderDetailProductCustomizationContainer), product);
                bindProductQuantities(productView, product, product.customization_total_quantity, product.customization_total_display);

                productsContainer.addView(productView);
            }

            // Units not covered by customizations. For product_quantity 5 and
            // customization_total_quantity 3, the customized card shows 3 and this yields 2, so a
            // second plain card shows 2 with total_display. When the result is 0 or less, no plain
            // card is added.
            nonCustomizationQuantity = product.product_quantity - product.customization_total_quantity;

            if (nonCustomizationQuantity > 0)
            {
                productView = (CardView) inflater.inflate(R.layout.order_detail_product, productsContainer, false);
                ButtonStyler.styleCard(productView);

                // The plain card hides its customization container, since it carries no
                // customization rows.
                productView.findViewById(R.id.orderDetailProductCustomizationContainer).setVisibility(View.GONE);
                bindProductInfo(productView, product);
                bindProductQuantities(productView, product, nonCustomizationQuantity, product.total_display);

                productsContainer.addView(productView);
            }
        }
    }

    private void bindRecyclable()
    {
        // The recyclable block is hidden when the text is null or empty; otherwise the text is
        // shown and the icon gets the default text colour.
        if (ToolsCore.isNullOrEmpty(OrderDetailActivity.response.data.recyclable))
        {
            findViewById(R.id.orderDetailAddressRecyclableContainer).setVisibility(View.GONE);
        }
        else
        {
            TextView recyclableText = findViewById(R.id.orderDetailLabelRecyclable);
            HomeLayoutBuilder.setTextStyled(recyclableText, OrderDetailActivity.response.data.recyclable);

            TextView recyclableIcon = findViewById(R.id.orderDetailLabelRecyclableIcon);
            HomeLayoutBuilder.applyDefaultTextColor(recyclableIcon);
        }
    }

    private void bindReorderButton()
    {
        // A reordering_allowed of 0 hides the button; any other value shows it, with the glyph
        // depending on is_rtl, and wires it to requestReorder.
        if (OrderDetailActivity.response.data.reordering_allowed == 0)
        {
            reorderButton.setVisibility(View.GONE);
        }
        else
        {
            reorderButton.setTexts(Tr.trans("Reorder"), (G.getLocalization().is_rtl == 1) ? "\ue817" : "\ue819");
            HomeLayoutBuilder.styleCustomButton(reorderButton, true);
            reorderButton.setOnClickListener(v -> requestReorder());
        }
    }

    private void bindOrderDetails()
    {
        // Fills the header rows (reference, date, invoice button, carrier, delivery time and
        // payment method), then calls each section binder in turn.
        TextView labelReferenceIcon = findViewById(R.id.orderDetailLabelReferenceIcon);
        HomeLayoutBuilder.applyDefaultTextColor(labelReferenceIcon);

        TextView labelReference = findViewById(R.id.orderDetailLabelReference);
        HomeLayoutBuilder.setTextStyled(labelReference, OrderDetailActivity.response.data.reference);

        TextView labelDateAdd = findViewById(R.id.orderDetailLabelDateAdd);
        HomeLayoutBuilder.setTextStyled(labelDateAdd, OrderDetailActivity.response.data.date_add_display);

        // The invoice button needs has_invoice equal to exactly 1 and a non-empty invoice_url;
        // otherwise it is hidden and gets no click handler.
        if (OrderDetailActivity.response.data.has_invoice == 1 && !ToolsCore.isNullOrEmpty(OrderDetailActivity.response.data.invoice_url))
        {
            invoiceButton.setTexts(Tr.trans("Invoice"), "\uf0f6");
            HomeLayoutBuilder.styleCustomButton(invoiceButton, true);
            invoiceButton.setOnClickListener(v -> ToolsCore.openLink(this, response.data.invoice_url, 0, null));
        }
        else
        {
            invoiceButton.setVisibility(View.GONE);
        }

        ViewGroup carrierContainer = findViewById(R.id.orderDetailCarrierContainer);

        // The carrier row and, below, the delivery time row are each hidden when their text is
        // null or empty.
        if (ToolsCore.isNullOrEmpty(OrderDetailActivity.response.data.carrier))
        {
            carrierContainer.setVisibility(View.GONE);
        }
        else
        {
            TextView labelCarrierLabel = carrierContainer.findViewById(R.id.orderDetailLabelCarrierLabel);
            HomeLayoutBuilder.setTextStyled(labelCarrierLabel, Tr.trans("Carrier"));

            TextView labelCarrierIcon = carrierContainer.findViewById(R.id.orderDetailLabelCarrierIcon);
            HomeLayoutBuilder.applyDefaultTextColor(labelCarrierIcon);

            TextView labelCarrier = carrierContainer.findViewById(R.id.orderDetailLabelCarrier);
            HomeLayoutBuilder.setTextStyled(labelCarrier, OrderDetailActivity.response.data.carrier);
        }

        ViewGroup deliveryTimeContainer = findViewById(R.id.orderDetailDeliveryTimeContainer);

        if (ToolsCore.isNullOrEmpty(OrderDetailActivity.response.data.delivery_time))
        {
            deliveryTimeContainer.setVisibility(View.GONE);
        }
        else
        {
            TextView labelDeliveryTimeLabel = deliveryTimeContainer.findViewById(R.id.orderDetailLabelDeliveryTimeLabel);
            // The delivery time value is written into the view whose id ends in Label; no separate
            // caption is set for this row.
            HomeLayoutBuilder.setTextStyled(labelDeliveryTimeLabel, OrderDetailActivity.response.data.delivery_time);

            TextView labelDeliveryTimeIcon = deliveryTimeContainer.findViewById(R.id.orderDetailLabelDeliveryTimeIcon);
            HomeLayoutBuilder.applyDefaultTextColor(labelDeliveryTimeIcon);
        }

        TextView labelPaymentLabel = findViewById(R.id.orderDetailLabelPaymentLabel);
        HomeLayoutBuilder.setTextStyled(labelPaymentLabel, Tr.trans("Payment method"));

        TextView labelPaymentIcon = findViewById(R.id.orderDetailLabelPaymentIcon);
        HomeLayoutBuilder.applyDefaultTextColor(labelPaymentIcon);

        TextView labelPayment = findViewById(R.id.orderDetailLabelPayment);
        HomeLayoutBuilder.setTextStyled(labelPayment, OrderDetailActivity.response.data.payment);

        // None of these binders reads a field set by another; each depends only on response and on
        // fields assigned in onCreate and bindViews.
        bindRecyclable();
        bindGift();
        bindHistory();
        bindFollowupButton();
        bindDeliveryAddresses();
        bindCheckout();
        bindProducts();
        bindDiscounts();
        bindTotals();
        bindCarriers();
        bindMessages();
        bindMessageForm();
        bindReorderButton();
    }

    private void bindTotals()
    {
        // Products, shipping and grand total rows are always filled. The no-tax, discount and
        // wrapping rows are hidden in pairs when their display text is null or empty, and every
        // label text comes from the response.
        ButtonStyler.styleCard(findViewById(R.id.orderDetailTotalsContainer));

        if (ToolsCore.isNullOrEmpty(OrderDetailActivity.response.data.total_products_no_tax_display))
        {
            totalProductsNoTaxLabel.setVisibility(View.GONE);
            totalProductsNoTaxDisplay.setVisibility(View.GONE);
        }
        else
        {
            HomeLayoutBuilder.setTextStyled(totalProductsNoTaxLabel, OrderDetailActivity.response.data.total_products_no_tax_label);
            HomeLayoutBuilder.setTextStyled(totalProductsNoTaxDisplay, OrderDetailActivity.response.data.total_products_no_tax_display);
        }

        HomeLayoutBuilder.setTextStyled(totalProductsLabel, OrderDetailActivity.response.data.total_products_label);
        HomeLayoutBuilder.setTextStyled(totalProductsDisplay, OrderDetailActivity.response.data.total_products_display);

        if (ToolsCore.isNullOrEmpty(OrderDetailActivity.response.data.total_discounts_display))
        {
            totalDiscountsLabel.setVisibility(View.GONE);
            totalDiscountsDisplay.setVisibility(View.GONE);
        }
        else
        {
            HomeLayoutBuilder.setTextStyled(totalDiscountsLabel, OrderDetailActivity.response.data.total_discounts_label);
            HomeLayoutBuilder.setTextStyled(totalDiscountsDisplay, OrderDetailActivity.response.data.total_discounts_display);
        }

        if (ToolsCore.isNullOrEmpty(OrderDetailActivity.response.data.total_wrapping_display))
        {
            totalWrappingLabel.setVisibility(View.GONE);
            totalWrappingDisplay.setVisibility(View.GONE);
        }
        else
        {
            HomeLayoutBuilder.setTextStyled(totalWrappingLabel, OrderDetailActivity.response.data.total_wrapping_label);
            HomeLayoutBuilder.setTextStyled(totalWrappingDisplay, OrderDetailActivity.response.data.total_wrapping_display);
        }

        HomeLayoutBuilder.setTextStyled(totalShippingLabel, OrderDetailActivity.response.data.total_shipping_label);
        HomeLayoutBuilder.setTextStyled(totalShippingDisplay, OrderDetailActivity.response.data.total_shipping_display);

        HomeLayoutBuilder.setTextStyled(totalLabel, OrderDetailActivity.response.data.total_price_label);
        HomeLayoutBuilder.setTextStyled(totalDisplay, OrderDetailActivity.response.data.total_price_display);
    }


    // endregion

    // region :: Actions

    private void requestReorder()
    {
        // Sends the order id as id_order under the action "reorder". The reply comes back through
        // handleResponse, which routes it to handleReorderResponse. The request handle is stored
        // in the inherited pendingRequest field.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id_order", String.valueOf(OrderDetailActivity.response.data.id_order));

        pendingRequest = ApiRequester.requestWithLoading(this, "reorder", parameters);
    }

    private void handleMessageResponse(String response)
    {
        // The parameter shadows the static response field and holds the raw reply text. Checks run
        // in order: an undecodable reply or null data calls operationFailed, a top-level hasError
        // shows its errors, and data.hasError shows data.errors; anything else counts as success.
        OrderDetailCore.AddMessageResponse reply = ToolsCore.jsonDecode(response, OrderDetailCore.AddMessageResponse.class);

        if (reply != null)
        {
            if (reply.hasError)
            {
                ToolsCore.displayErrors(this, reply.errors);
                return;
            }
            else if (reply.data != null)
            {
                if (!reply.data.hasError)
                {
                    // On success the text box is cleared and the new message is appended as a
                    // card, so the list updates without reloading the order.
                    messageTextBox.setText("");

                    View messageView = createMessageView(reply.data.added_message);
                    messagesContainer.addView(messageView);

                    // The container may have been hidden by bindMessages when the order had no
                    // messages, so the first added message reveals it.
                    if (messagesContainer.getVisibility() != View.VISIBLE)
                    {
                        messagesContainer.setVisibility(View.VISIBLE);
                    }

                    ToolsCore.displayInfo(reply.data.message);
                    return;
                }

                ToolsCore.displayErrors(this, reply.data.errors);
                return;
            }
        }

        ToolsCore.operationFailed();
    }

    private void handleReorderResponse(String response)
    {
        // Uses the same check order as handleMessageResponse. Only when neither level reports an
        // error is the decoded cart passed to openOrderStep1.
        OrderCore.GetCartResponse cart = ToolsCore.jsonDecode(response, OrderCore.GetCartResponse.class);

        if (cart != null)
        {
            if (cart.hasError)
            {
                ToolsCore.displayErrors(this, cart.errors);
                return;
            }
            else if (cart.data != null)
            {
                if (!cart.data.hasError)
                {
                    openOrderStep1(cart);
                    return;
                }

                ToolsCore.displayErrors(this, cart.data.errors);
                return;
            }
        }

        ToolsCore.operationFailed();
    }

    private void sendMessage()
    {
        // Reads the typed text and the selected product, and sends them under the action
        // "add_message_to_order"; the reply is routed by handleResponse to handleMessageResponse.
        String message = messageTextBox.getText().toString();

        // Null, empty or whitespace-only text sends nothing and moves focus back to the box.
        if (ToolsCore.isNullOrWhiteSpace(message))
        {
            messageTextBox.requestFocus();
            return;
        }

        int selectedIndex = productSpinner.getSelectedItemPosition();
        // The default of 0 covers any position with no entry; getSelectedItemPosition returns -1
        // when nothing is selected, which also falls back to 0.
        int selectedProduct = productIds.get(selectedIndex, 0);

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("id_order", String.valueOf(OrderDetailActivity.response.data.id_order));
        parameters.put("message", message);

        // id_product is sent only for a real product, and the "None" entry with id 0 leaves it
        // out. With product ids 12 and 30, choosing position 2 sends id_product 30.
        if (selectedProduct > 0)
        {
            parameters.put("id_product", String.valueOf(selectedProduct));
        }

        pendingRequest = ApiRequester.requestWithLoading(this, "add_message_to_order", parameters);
    }

    // endregion

    // region :: Utils

    private View createMessageView(OrderDetailCore.Message message)
    {
        // Builds a card for one message but does not attach it; messagesContainer is passed only
        // for layout parameters, and both callers add the result themselves.
        CardView messageView = (CardView) inflater.inflate(R.layout.order_detail_message, messagesContainer, false);
        ButtonStyler.styleCard(messageView);
        ButtonStyler.styleDivider(messageView.findViewById(R.id.orderDetailMessageSeparator));

        TextView bannerText = messageView.findViewById(R.id.orderDetailMessageLabelName);
        TextView dateAddText = messageView.findViewById(R.id.orderDetailMessageLabelDateAdd);
        TextView messageText = messageView.findViewById(R.id.orderDetailMessageLabelMessage);

        HomeLayoutBuilder.setTextStyled(bannerText, message.name);
        HomeLayoutBuilder.setTextStyled(dateAddText, message.date_add_display);
        HomeLayoutBuilder.setTextStyled(messageText, message.message);

        return messageView;
    }

    private void bindProductQuantities(View productView, OrderDetailCore.Product product, int quantity, String total)
    {
        // The returned block is shown only when has_return equals 1. It shows the product's
        // returned_quantity, so when a product is split into two cards, each card shows the same
        // full returned count.
        if (OrderDetailActivity.response.data.has_return == 1)
        {
            TextView returnedLabel = productView.findViewById(R.id.orderDetailProductLabelReturnedLabel);
            HomeLayoutBuilder.setTextStyled(returnedLabel, Tr.trans("Returned"));

            TextView returned = productView.findViewById(R.id.orderDetailProductLabelReturned);
            HomeLayoutBuilder.setTextStyled(returned, String.valueOf(product.returned_quantity));

            productView.findViewById(R.id.orderDetailProductReturnedContainer).setVisibility(View.VISIBLE);
        }

        TextView quantityLabel = productView.findViewById(R.id.orderDetailProductLabelQuantityLabel);
        HomeLayoutBuilder.setTextStyled(quantityLabel, Tr.trans("Quantity"));

        TextView quantityText = productView.findViewById(R.id.orderDetailProductLabelQuantity);
        // The quantity passed in is shown, not product_quantity, so split cards each show their
        // own share; it goes through displayDigits, while the returned count above does not.
        HomeLayoutBuilder.setTextStyled(quantityText, ToolsCore.displayDigits(String.valueOf(quantity)));

        TextView priceLabel = productView.findViewById(R.id.orderDetailProductLabelUnitPriceLabel);
        HomeLayoutBuilder.setTextStyled(priceLabel, Tr.trans("Unit price"));

        TextView priceText = productView.findViewById(R.id.orderDetailProductLabelUnitPrice);
        HomeLayoutBuilder.setTextStyled(priceText, product.price_display);

        TextView totalLabel = productView.findViewById(R.id.orderDetailProductLabelTotalLabel);
        HomeLayoutBuilder.setTextStyled(totalLabel, Tr.trans("Total"));

        TextView totalText = productView.findViewById(R.id.orderDetailProductLabelTotal);
        // The total string is also passed in by the caller, while the unit price is always
        // product.price_display on both kinds of card.
        HomeLayoutBuilder.setTextStyled(totalText, total);
    }

    // endregion

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response)
    {
        // The parent class handles the reply first; if it returns false, that result is passed
        // back and nothing is handled here. Actions other than the two below are ignored and still
        // return true.
        if (!super.handleResponse(success, requestId, action, response)) return false;

        switch (action)
        {
            case "add_message_to_order":
                handleMessageResponse(response);
                break;
            case "reorder":
                handleReorderResponse(response);
                break;
        }

        return true;
    }

    /**
     * Without a response or its data, the activity finishes and returns before any layout is set,
     * so no binder ever reads null data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if ((OrderDetailActivity.response == null) || (OrderDetailActivity.response.data == null))
        {
            finish();
            return;
        }

        HomeLayoutBuilder.applyRtlLocale(this);

        // Two layouts with two header setups; in either case the binders then look up the same
        // view ids.
        if (G.isCustomApp())
        {
            setContentView(R.layout.activity_order_detail_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.Other, Tr.trans("Order detail"));
        }
        else
        {
            setContentView(R.layout.activity_order_detail);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Order detail"));
        }

        // bindViews must run, and typeface, spacing and inflater must be assigned, before
        // bindOrderDetails, since its section binders use all of them.
        bindViews();

        typeface = HomeLayoutBuilder.getAppFont(this);

        spacing = ToolsCore.dpToPx(8);
        inflater = getLayoutInflater();

        bindOrderDetails();
    }
}
