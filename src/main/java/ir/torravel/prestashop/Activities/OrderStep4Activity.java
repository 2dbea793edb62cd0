/*
 * Drives the shipping step of checkout from the addresses reply held in the static
 * addressesResponse. It renders carriers as radio-button cards, per-carrier delivery-time options,
 * packaging and gift choices, and a terms checkbox. Checking a carrier re-renders that carrier's
 * delivery times and restyles the advance button. A carrier that needs a location opens a place
 * picker, whose result is sent as "set_location" and merged back into the stored carrier and its
 * price label. The advance button sends the choices as "get_cart_summary", and the reply opens
 * either the payment-methods screen or the cart-summary screen through their static fields.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cpersia.R;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;

import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Classes.SaveCartBaseActivity;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.PaymentCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.KfaDeliveryTime;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;
import ir.torravel.prestashop.PrestaShopClasses.CarrierCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Relies on SaveCartBaseActivity for the handleResponse pre-check, the pendingRequest field and
 * addSaveCartButton. addressesResponse must be filled before this activity starts, or renderPage
 * reports failure and finishes.
 */
public class OrderStep4Activity extends SaveCartBaseActivity {

    private TextView hintLabel;
    private TextView readTosLabel;
    private TextView staticTopLabel;
    private TextView staticBottomLabel;

    private LinearLayout carriersContainer;
    private LinearLayout deliveryTimeContainer;
    private LinearLayout deliveryTimeOptionsContainer;
    private CheckBox recyclableCheckBox;
    private CheckBox giftCheckBox;
    private TextView giftMessageLabel;
    private EditText giftMessageBox;
    private CheckBox cgvCheckBox;
    private Button advanceButton;
    /**
     * Stays null until a carrier radio is checked, and stays null for virtual carts, where no
     * carriers are rendered.
     */
    private CarrierCore.Carrier selectedCarrier;
    /**
     * Set only through setSelectedDeliveryTime and cleared by resetDeliveryTimes each time the
     * delivery times are re-rendered, so switching carrier drops the previous choice.
     */
    private KfaDeliveryTime.Option selectedDeliveryOption;
    /**
     * Keyed by id_carrier. Each radio sits in its own card with no RadioGroup, so onCarrierChecked
     * walks this map to uncheck the others.
     */
    private SparseArray<RadioButton> radioButtons=new SparseArray<>();
    /**
     * Keyed by option value, so selectDeliveryOption can redraw every option's glyph and mark only
     * the chosen one.
     */
    private HashMap<String,TextView> optionSymbols=new HashMap<>();
    /**
     * Keyed by carrier.key, so a "set_location" reply, which identifies its carrier by key, can
     * find the card whose price label must change.
     */
    private HashMap<String,View> carrierViews=new HashMap<>();
    /**
     * Remembers which carrier's location button was tapped, because the picker result in
     * onActivityResult only carries the place.
     */
    private int pickingCarrierId=0;

    /**
     * Static so the previous checkout step can hand the reply over without an Intent. It is also
     * written to the saved-state bundle as JSON so it can be rebuilt after the process is
     * recreated.
     */
    static AddressCore.SetAddressesResponse addressesResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HomeLayoutBuilder.applyRtlLocale(this);
        // Custom apps get an alternate layout with a breadcrumb header. Otherwise the standard
        // layout is used with a toolbar titled from the same text.
        if(G.isCustomApp()){
            setContentView(R.layout.activity_order_step_4_custom);
            this.applyPageTypeWithBreadCrumbs(BaseHeaderActivity.PageType.Other, Tr.trans("Shipping"), "order_step_4");
        }else {
            setContentView(R.layout.activity_order_step_4);
            HomeLayoutBuilder.setupToolbar(this,Tr.trans("Shipping"));
        }

        // The reply is restored from the bundle only when the static field is empty. When the
        // process survived, the live object, including carrier changes merged from location
        // replies, is kept.
        if(savedInstanceState!=null && addressesResponse==null)
            addressesResponse=ToolsCore.jsonDecode(savedInstanceState.getString("response"),AddressCore.SetAddressesResponse.class);

        // bindViews must run first, because renderPage and everything it calls read the view
        // fields it assigns.
        bindViews();

        renderPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole reply is stored as one JSON string under "response", the key onCreate reads
        // back.
        outState.putString("response",ToolsCore.jsonEncode(addressesResponse));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one pickLocation uses. Cancelled picks are ignored, and the
        // coordinates go to the carrier remembered in pickingCarrierId.
        if(requestCode==1 && resultCode==RESULT_OK) {
            Place place = PlacePicker.getPlace(this,data);
            sendLocation(pickingCarrierId,place.getLatLng().latitude,place.getLatLng().longitude);
        }
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // When the base class rejects the reply, false is passed on and neither handler runs.
        if(!super.handleResponse(success,requestId,action,response))
            return false;
        // Actions other than these two are accepted without further work.
        switch(action){
            case "get_cart_summary":
                handleCheckoutResponse(response);
                break;
            case "set_location":
                handleLocationResponse(response);
                break;
        }
        return true;
    }

    private void renderPage() {
        // Without a reply nothing can be shown, so failure is reported and the activity closes.
        if(addressesResponse==null){
            ToolsCore.operationFailed();
            finish();
        }else {
            renderStaticHtml();
            int deliveryId=0;
            // A virtual cart needs no carrier. Delivery times are then looked up under the key -1,
            // the same key updateNextButton passes to isDeliveryTimeRequired.
            if(addressesResponse.data.virtual_cart==1){
                hintLabel.setText(Tr.trans("No carrier is needed for this order."));
                hintLabel.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_bg));
                hintLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.warning_text_fg));
                carriersContainer.setVisibility(View.GONE);
                recyclableCheckBox.setVisibility(View.GONE);
                hideGiftFields();
                deliveryId=-1;
            }else {
                hintLabel.setVisibility(View.GONE);

                renderCarriers();
                renderPackagingOptions();

                // If no carrier was checked, 0 is used as the key. If one was checked,
                // renderCarriers' click has already rendered its times, and this call rebuilds
                // them for the same id.
                deliveryId=selectedCarrier==null? 0:selectedCarrier.id_carrier;
            }
            renderDeliveryTimes(deliveryId);
            if (addressesResponse.data.can_display_cgv == 1) {
                renderTosCheckbox();
            } else {
                cgvCheckBox.setVisibility(View.GONE);
                readTosLabel.setVisibility(View.GONE);
            }
            advanceButton.setText(addressesResponse.data.cart_advance_4);
            // The button is first styled as enabled, then updateNextButton restyles it according
            // to the current carrier and delivery-time selection.
            ButtonStyler.styleButton(advanceButton,true);
            updateNextButton();

            addSaveCartButton(addressesResponse.data);
        }
    }

    // Initialization

    protected void bindViews() {
        hintLabel=findViewById(R.id.orderStep4LabelHint);
        readTosLabel=findViewById(R.id.orderStep4LabelReadTos);
        staticTopLabel=findViewById(R.id.orderStep4LabelStaticTop4);
        staticBottomLabel=findViewById(R.id.orderStep4LabelStaticBottom4);

        carriersContainer =findViewById(R.id.orderStep4CarriersContainer);
        // Runs before renderPage. It also binds the two delivery-time containers that
        // resetDeliveryTimes needs, so those fields are set before any later render.
        renderDeliveryHeading();

        recyclableCheckBox=findViewById(R.id.orderStep4CheckBoxRecyclable);
        giftCheckBox=findViewById(R.id.orderStep4CheckBoxGift);
        giftMessageLabel=findViewById(R.id.orderStep4LabelGiftMessageLabel);
        giftMessageBox=findViewById(R.id.orderStep4TextBoxGiftMessage);

        cgvCheckBox=findViewById(R.id.orderStep4CheckBoxCgv);

        advanceButton=findViewById(R.id.orderStep4ButtonAdvance);
        advanceButton.setOnClickListener(view -> requestCartSummary());

        Typeface font=HomeLayoutBuilder.getAppFont(this);
        recyclableCheckBox.setTypeface(font);
        giftCheckBox.setTypeface(font);
        cgvCheckBox.setTypeface(font);
    }

    // Rendering

    private void renderStaticHtml() {
        // Null, empty or whitespace-only HTML hides the label instead of showing blank space. The
        // bottom block below follows the same rule.
        if(ToolsCore.isNullOrWhiteSpace(addressesResponse.data.static_top_4)){
            staticTopLabel.setVisibility(View.GONE);
        }else {
            HomeLayoutBuilder.replaceWithHtmlText(this,staticTopLabel,addressesResponse.data.static_top_4);
        }
        if(ToolsCore.isNullOrWhiteSpace(addressesResponse.data.static_bottom_4)) {
            staticBottomLabel.setVisibility(View.GONE);
        }else {
            HomeLayoutBuilder.replaceWithHtmlText(this,staticBottomLabel,addressesResponse.data.static_bottom_4);
        }
    }

    private void renderDeliveryHeading() {
        deliveryTimeContainer =findViewById(R.id.orderStep4DeliveryTimeOptionsContainer);
        // The options container is looked up inside the outer container, and the outer one is what
        // gets shown or hidden.
        deliveryTimeOptionsContainer =deliveryTimeContainer.findViewById(R.id.orderStep4DeliveryTimeOptionsInnerContainer);
        resetDeliveryTimes();
        // Without delivery-time data (or without the addresses reply, which renderPage then
        // reports) the heading is left as the layout defines it and the container stays hidden.
        if(addressesResponse==null || addressesResponse.data.delivery_time==null)
            return;
        TextView heading=deliveryTimeContainer.findViewById(R.id.orderStep4DeliveryTimeHeadingTextView);
        // The heading shows for any non-zero display_heading, and only then is its text set.
        heading.setVisibility(addressesResponse.data.delivery_time.display_heading==0? View.GONE:View.VISIBLE);
        if(addressesResponse.data.delivery_time.display_heading!=0)
            HomeLayoutBuilder.setHeadingText(heading,addressesResponse.data.delivery_time.translate(KfaDeliveryTime.CHOOSE_DELIVERY_TIME));
    }

    private void renderCarriers() {
        // The carrier heading is made visible only when the server asks for it with the value 1.
        if(addressesResponse.data.display_choose_carrier_heading==1){
            TextView carriersHeading=carriersContainer.findViewById(R.id.orderStep4ChooseCarrierTextView);
            HomeLayoutBuilder.setHeadingText(carriersHeading,Tr.trans("Choose a shipping method:"));
            carriersHeading.setVisibility(View.VISIBLE);
        }
        RadioButton checkedButton=null;
        // A lone carrier is checked automatically even when the server did not flag it as
        // selected.
        boolean singleCarrier=addressesResponse.data.carriers.size()==1;
        for (CarrierCore.Carrier carrier: addressesResponse.data.carriers) {
            CardView carrierView=(CardView)getLayoutInflater().inflate(R.layout.carrier,carriersContainer,false);
            ButtonStyler.styleCard(carrierView);
            ButtonStyler.styleDivider(carrierView.findViewById(R.id.carrierSeparator));

            TextView carrierName= carrierView.findViewById(R.id.carrierLabelName);
            HomeLayoutBuilder.setTextStyled(carrierName,carrier.name);
            carrierName.setTextDirection(G.getLocalization().is_rtl==1? View.TEXT_DIRECTION_RTL:View.TEXT_DIRECTION_LTR);
            carrierName.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.heading_fg));

            RadioButton radioButton=carrierView.findViewById(R.id.carrierRadioButton);
            // When several carriers are flagged as selected, the last one in the list is the one
            // clicked after the loop.
            if (singleCarrier || carrier.is_selected==1)
                checkedButton=radioButton;
            radioButton.setText(carrier.details);
            radioButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            // The tag carries the carrier object, which onCarrierChecked reads back to know which
            // carrier was chosen.
            radioButton.setTag(carrier);
            radioButtons.put(carrier.id_carrier,radioButton);
            // Unchecks done in onCarrierChecked also fire this listener with checked false, and
            // those calls are ignored.
            radioButton.setOnCheckedChangeListener((c,checked)->{
                if(checked)
                    onCarrierChecked((RadioButton)c);
            });
            // A tap anywhere on the card clicks the radio. The card's own click sound is turned
            // off because the radio's performClick plays one too.
            carrierView.setOnClickListener(o->radioButton.performClick());
            carrierView.setSoundEffectsEnabled(false);
            carriersContainer.addView(carrierView);

            TextView carrierPrice=carrierView.findViewById(R.id.carrierLabelPrice);
            // shipping_display wins when it is non-empty. For example, a null shipping_display
            // with total_shipping_display "5.00" shows "5.00".
            carrierPrice.setText(!ToolsCore.isNullOrEmpty(carrier.shipping_display)?
                    carrier.shipping_display:carrier.total_shipping_display);
            HomeLayoutBuilder.applyDefaultTextColor(carrierPrice);
            ImageView carrierImage= carrierView.findViewById(R.id.carrierImageView);
            // With no image URL the default icon is set directly. With a URL, the same icon serves
            // as both placeholder and error image.
            if(!ToolsCore.isNullOrEmpty(carrier.img))
                ImageLoader.loadImageWithPlaceholderAndError(this,carrier.img,carrierImage,R.mipmap.default_carrier_icon,R.mipmap.default_carrier_icon);
            else
                carrierImage.setImageResource(R.mipmap.default_carrier_icon);

            CustomButton locationBtn=carrierView.findViewById(R.id.carrierButtonPickLocation);
            // Only carriers flagged need_location get a visible button, which starts the picker
            // for that carrier's id.
            if(carrier.need_location==1){
                locationBtn.setText(carrier.pick_location_text);
                HomeLayoutBuilder.styleCustomButton(locationBtn,true);
                locationBtn.setOnClickListener(v->pickLocation(carrier.id_carrier));
                locationBtn.setVisibility(View.VISIBLE);
            }else
                locationBtn.setVisibility(View.GONE);

            carrierViews.put(carrier.key,carrierView);
        }
        // performClick, rather than setChecked alone, toggles the radio, so its listener runs
        // onCarrierChecked and selectCarrier for the default carrier.
        if(checkedButton!=null)
            checkedButton.performClick();
    }

    private void renderDeliveryTimes(int carrierId) {
        // The previous options, the selection and the visibility are cleared first, so each early
        // return below leaves the section hidden.
        resetDeliveryTimes();

        KfaDeliveryTime.Data deliveryTimes=addressesResponse.data.delivery_time;
        if(deliveryTimes==null)
            return;
        ArrayList<KfaDeliveryTime.Option> options=null;
        // Options are keyed by carrier id, so 0 (no carrier) or -1 (virtual cart) match only if
        // the server sends those keys.
        if(deliveryTimes.options!=null && deliveryTimes.options.containsKey(carrierId))
            options=addressesResponse.data.delivery_time.options.get(carrierId);
        TextView answer=deliveryTimeContainer.findViewById(R.id.orderStep4DeliveryTimeMessageTextView);

        // With no options there are two cases. A required carrier shows the NO_DELIVERY_TIME text
        // in the required colours, and any other carrier shows its approximate text in the
        // approximate colours.
        if(options==null || options.size()==0){
            String bgColor=null;
            if(isDeliveryTimeRequired(carrierId)){
                answer.setText(addressesResponse.data.delivery_time.translate(KfaDeliveryTime.NO_DELIVERY_TIME));
                answer.setTextColor(ToolsCore.fromHtml(addressesResponse.data.delivery_time.required_fg));
                bgColor= addressesResponse.data.delivery_time.required_bg;
            }else {
                String text=getApproximateDeliveryText(carrierId);
                // With neither a requirement nor approximate text there is nothing to say, and the
                // container stays hidden from the reset.
                if(text==null)
                    return;
                answer.setText(text);
                answer.setTextColor(ToolsCore.fromHtml(addressesResponse.data.delivery_time.approximate_fg));
                bgColor= addressesResponse.data.delivery_time.approximate_bg;
            }
            answer.setBackground(HomeLayoutBuilder.createGradientBackground(bgColor));
            answer.setVisibility(View.VISIBLE);
            deliveryTimeContainer.setVisibility(View.VISIBLE);
        }else {
            answer.setVisibility(View.GONE);

            int layoutId;
            TextView defaultOption=null;
            // Only a list of exactly one option is auto-selected, and only when that option is not
            // disabled.
            boolean singleOption=options.size()==1;
            boolean useCompactLayout=addressesResponse.data.delivery_time.use_compact_layout==1;
            for (KfaDeliveryTime.Option option:options) {
                // use_compact_layout equal to 1 switches every option to the compact layout.
                layoutId=useCompactLayout?R.layout.delivery_time_option_compact:R.layout.delivery_time_option;
                CardView optionView= (CardView) getLayoutInflater().inflate(layoutId, deliveryTimeOptionsContainer,false);

                TextView symbol=optionView.findViewById(R.id.deliveryTimeOptionSymbol);
                // The first glyph marks options the server flagged as selected and the second
                // marks the rest. selectDeliveryOption later redraws all of them from
                // optionSymbols.
                symbol.setText(option.selected==1?"\uf192":"\uf10c");
                symbol.setTag(option);

                TextView time=optionView.findViewById(R.id.deliveryTimeOptionTime);
                time.setText(option.time_display);

                TextView date=optionView.findViewById(R.id.deliveryTimeOptionDate);
                date.setText(option.date_display);

                TextView description=optionView.findViewById(R.id.deliveryTimeOptionDescription);
                description.setText(option.description);

                String fg,bg;
                // Disabled options get the disabled colours, no click listener and can never
                // become the default, so they can't be chosen.
                if(option.disabled==1) {
                    fg=addressesResponse.data.delivery_time.disabled_fg;
                    bg=addressesResponse.data.delivery_time.disabled_bg;
                    optionView.setEnabled(false);
                }else {
                    fg=addressesResponse.data.delivery_time.fg;
                    bg=addressesResponse.data.delivery_time.bg;
                    optionView.setOnClickListener(view->selectDeliveryOption(symbol));
                    // Among enabled options flagged as selected, the last one in the list becomes
                    // the default.
                    if(singleOption || option.selected==1)
                        defaultOption=symbol;
                }

                ButtonStyler.styleCardColors(optionView,fg,bg);
                symbol.setTextColor(ToolsCore.fromHtml(fg));
                time.setTextColor(ToolsCore.fromHtml(fg));
                date.setTextColor(ToolsCore.fromHtml(fg));
                description.setTextColor(ToolsCore.fromHtml(fg));
                // Entries are keyed by value, so a later option with the same value replaces an
                // earlier one in the map.
                optionSymbols.put(option.value,symbol);
                deliveryTimeOptionsContainer.addView(optionView);
            }
            // Selecting the default also sets selectedDeliveryOption and restyles the advance
            // button.
            if(defaultOption!=null)
                selectDeliveryOption(defaultOption);
            deliveryTimeContainer.setVisibility(View.VISIBLE);
        }
    }

    private void renderPackagingOptions() {
        if(addressesResponse.data.recyclable_pack_allowed==1){
            String message=Tr.trans("I would like to receive my order in recycled packaging.");
            recyclableCheckBox.setText(message);
            recyclableCheckBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            // The checkbox starts from the server's recyclable flag, checked only when that flag
            // is 1.
            recyclableCheckBox.setChecked(addressesResponse.data.recyclable==1);
        }else {
            recyclableCheckBox.setVisibility(View.GONE);
        }
        if(addressesResponse.data.gift_allowed==1){
            String message=Tr.trans("I would like my order to be gift wrapped.");
            if(!ToolsCore.isNullOrEmpty(addressesResponse.data.gift_price_display))
                message+=" "+addressesResponse.data.gift_price_display;
            giftCheckBox.setText(message);

            giftCheckBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            giftCheckBox.setChecked(addressesResponse.data.gift==1);
            // Called once before the listener is attached, so the message fields match the initial
            // checked state.
            updateGiftFields();
            giftCheckBox.setOnCheckedChangeListener((c,checked)->updateGiftFields());

            HomeLayoutBuilder.setTextStyled(giftMessageLabel,Tr.trans("If you'd like, you can add a note to the gift:"));
            giftMessageBox.setText(addressesResponse.data.gift_message);
        }else
            hideGiftFields();

    }

    private void renderTosCheckbox() {
        cgvCheckBox.setText(Tr.trans("I agree to the terms of service and will adhere to them unconditionally."));
        cgvCheckBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
        // The initial state comes from the stored user preference. Each toggle writes the cookie
        // at once, so the choice is kept when the screen is reopened.
        cgvCheckBox.setChecked(G.getCookie().user_preferences.checkedTOS);
        cgvCheckBox.setOnCheckedChangeListener((button,checked)->{
            CookieCore.Cookie cookie= G.getCookie();
            cookie.user_preferences.checkedTOS=cgvCheckBox.isChecked();
            cookie.write();
        });
        SpannableString text=new SpannableString(Tr.trans("(Read the Terms of Service)"));
        // The whole label is underlined so it reads as a link to the terms dialog.
        text.setSpan(new UnderlineSpan(),0,text.length(),0);
        readTosLabel.setText(text);
        readTosLabel.setOnClickListener(textView->showTosDialog());
    }

    private void hideGiftFields() {
        giftCheckBox.setVisibility(View.GONE);
        giftMessageLabel.setVisibility(View.GONE);
        giftMessageBox.setVisibility(View.GONE);
    }

    private void resetDeliveryTimes() {
        // Clears the chosen option and removes the option cards, and hides the whole delivery-time
        // section until a render shows it again.
        selectedDeliveryOption=null;
        deliveryTimeContainer.setVisibility(View.GONE);
        deliveryTimeOptionsContainer.removeAllViews();
    }

    // Actions

    private void pickLocation(int carrierId) {
        // Set before the picker opens, because onActivityResult reads it to send the location.
        pickingCarrierId=carrierId;
        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
        try {
            // If Play services are missing or need repair, the exception is printed and no picker
            // opens.
            startActivityForResult(builder.build(OrderStep4Activity.this), 1);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }

    private void showTosDialog() {
        String html=addressesResponse.data.cgv_display;
        // Android N (API 24) and later use the overload with FROM_HTML_MODE_LEGACY, and older
        // versions use the one-argument form.
        ToolsCore.showDialogOk(this,Build.VERSION.SDK_INT>= Build.VERSION_CODES.N?
                Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY):Html.fromHtml(html));
    }

    private void requestCartSummary() {
        // Acceptance of the terms is checked only when the terms are displayed. Otherwise the
        // checkbox is hidden and ignored.
        if(addressesResponse.data.can_display_cgv==1 && !cgvCheckBox.isChecked()){
            ToolsCore.displayWarning(addressesResponse.data.cgv_warning);
            return;
        }
        HashMap<String,String> params=new HashMap<>();
        params.put("back_to_app_action",G.appId);
        if(selectedCarrier!=null){
            // A carrier error, such as one merged in from a location reply, stops the request and
            // is shown instead.
            if(!ToolsCore.isNullOrEmpty(selectedCarrier.error)){
                ToolsCore.displayWarning(selectedCarrier.error);
                return;
            }
            params.put("delivery_option",selectedCarrier.key);
        }
        if(selectedDeliveryOption!=null){
            params.put("selected_delivery_time_value",selectedDeliveryOption.value);
            params.put("selected_delivery_time_start",selectedDeliveryOption.date_start);
            params.put("selected_delivery_time_end",selectedDeliveryOption.date_end);
        }
        // Each flag is sent only when its control is visible, so hidden options are left out of
        // the request entirely.
        if(recyclableCheckBox.getVisibility()==View.VISIBLE)
            params.put("recyclable",recyclableCheckBox.isChecked()?"1":"0");
        if(giftCheckBox.getVisibility()==View.VISIBLE)
            params.put("gift",giftCheckBox.isChecked()?"1":"0");
        // The message box is visible only while the gift box is checked, so a message is sent only
        // together with a gift.
        if(giftMessageBox.getVisibility()==View.VISIBLE)
            params.put("gift_message",giftMessageBox.getText().toString());

        // Result arrives in handleResponse under the action "get_cart_summary".
        pendingRequest=ApiRequester.requestWithLoading(this,"get_cart_summary",params);
    }

    /**
     * Coordinates are sent as decimal strings from String.valueOf, and the reply is handled in
     * handleLocationResponse.
     */
    private void sendLocation(int carrierId,double lat,double lng) {
        HashMap<String,String> params=new HashMap<>();
        params.put("id_carrier",String.valueOf(carrierId));
        params.put("lat",String.valueOf(lat));
        params.put("lng",String.valueOf(lng));
        pendingRequest= ApiRequester.requestWithLoading(this,"set_location",params);
    }

    // Responses

    private void handleCheckoutResponse(String jsonString) {
        // The reply is decoded first as the base type to read flag, then decoded again from the
        // same string into the specific type.
        ResponseCore response= ToolsCore.jsonDecode(jsonString, ResponseCore.class);
        if(response==null)
            ToolsCore.operationFailed();
        else if(response.hasError)
            ToolsCore.displayErrors(this, response.errors);
        else if(response.flag==2)
            handlePaymentMethods(jsonString);
        else
            handleCartSummary(jsonString);
    }

    private void handleLocationResponse(String jsonString) {
        AddressCore.SetAddressesResponse response=ToolsCore.jsonDecode(jsonString,AddressCore.SetAddressesResponse.class);
        if(response==null){
            ToolsCore.operationFailed();
            return;
        }
        if(response.hasError){
            ToolsCore.displayErrors(this, response.errors);
            return;
        }
        // A reply with no carriers can't update anything, so it is treated as a failure.
        if(response.data==null || response.data.carriers==null || response.data.carriers.size()==0){
            ToolsCore.operationFailed();
            return;
        }
        if(response.data.hasError){
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }

        // Only the first carrier in the reply is used, and it is matched to the stored carrier by
        // key.
        CarrierCore.Carrier carrier=response.data.carriers.get(0);
        for(CarrierCore.Carrier carrierToUpdate:addressesResponse.data.carriers){
            if(!carrierToUpdate.key.equals(carrier.key))
                continue;

            // Only these four fields are copied, and the rest of the stored carrier is kept,
            // including its id and location flag.
            carrierToUpdate.error=carrier.error;
            carrierToUpdate.shipping_display=carrier.shipping_display;
            carrierToUpdate.total_shipping_display=carrier.total_shipping_display;
            carrierToUpdate.details=carrier.details;
            break;
        }
        // The same shipping_display-then-total preference as renderCarriers picks the price shown
        // on the carrier's card.
        String price=!ToolsCore.isNullOrEmpty(carrier.shipping_display)?carrier.shipping_display:carrier.total_shipping_display;
        View carrierView=carrierViews.get(carrier.key);
        if(carrierView!=null) {
            TextView carrierPrice = carrierView.findViewById(R.id.carrierLabelPrice);
            carrierPrice.setText(price);
        }
    }

    private void handleCartSummary(String jsonString){
        OrderCore.GetCartResponse response=ToolsCore.jsonDecode(jsonString,OrderCore.GetCartResponse.class);
        if(response==null){
            ToolsCore.operationFailed();
            return;
        }
        if(response.hasError){
            ToolsCore.displayErrors(this, response.errors);
            return;
        }
        if(response.data==null){
            ToolsCore.operationFailed();
            return;
        }
        if(response.data.hasError){
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }
        // The reply and the chosen carrier key are handed over through static fields before the
        // next screen starts. The key is null for a virtual cart.
        OrderStep45Activity.cartResponse=response;
        OrderStep45Activity.deliveryOption=selectedCarrier==null?null:selectedCarrier.key;
        startActivity(new Intent(this,OrderStep45Activity.class));
    }

    private void handlePaymentMethods(String jsonString) {
        PaymentCore.GetPaymentMethodsResponse response=ToolsCore.jsonDecode(jsonString,PaymentCore.GetPaymentMethodsResponse.class);
        if(response==null){
            ToolsCore.operationFailed();
            return;
        }
        if(response.hasError){
            ToolsCore.displayErrors(this, response.errors);
            return;
        }
        if(response.data==null){
            ToolsCore.operationFailed();
            return;
        }
        if(response.data.hasError){
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }

        // The reply is handed to the payment step through its static field before that screen
        // starts.
        OrderStep5Activity.paymentMethodsResponse=response;
        startActivity(new Intent(this,OrderStep5Activity.class));
    }

    // Utils

    private void onCarrierChecked(RadioButton radioButton) {
        CarrierCore.Carrier carrier=(CarrierCore.Carrier) radioButton.getTag();
        // The SparseArray is walked by index. Every radio except the one for this carrier's id is
        // unchecked.
        for (int i=0;i<radioButtons.size();i++){
            int id=radioButtons.keyAt(i);
            RadioButton button=radioButtons.get(id);
            if(id!=carrier.id_carrier)
                button.setChecked(false);
        }
        selectCarrier(carrier);
    }

    private void selectCarrier(CarrierCore.Carrier carrier) {
        selectedCarrier=carrier;
        // Re-rendering for the new carrier clears any earlier delivery choice before the button is
        // restyled.
        renderDeliveryTimes(selectedCarrier.id_carrier);
        updateNextButton();
    }

    private void selectDeliveryOption(TextView symbol) {
        KfaDeliveryTime.Option option=(KfaDeliveryTime.Option)symbol.getTag();
        // Every glyph is redrawn, so only the entry whose key equals the chosen value shows the
        // selected glyph.
        for(HashMap.Entry<String, TextView> entry:optionSymbols.entrySet())
            entry.getValue().setText(entry.getKey().equals(option.value)?"\uf192":"\uf10c");
        setSelectedDeliveryTime(option);
        updateNextButton();
    }

    /**
     * A physical cart needs a carrier, plus a delivery option if that carrier requires one. A
     * virtual cart is ready unless id -1 requires a time. For example, carrier 7 checked with
     * required {7:1} and no option chosen leaves the button disabled.
     */
    private void updateNextButton() {
        boolean enabled;
        if(addressesResponse.data.virtual_cart==0){
            enabled=selectedCarrier!=null;
            if(addressesResponse.data.delivery_time!=null && selectedCarrier!=null && isDeliveryTimeRequired(selectedCarrier.id_carrier))
                enabled=selectedDeliveryOption!=null;
        }else {
            enabled=true;
            if(addressesResponse.data.delivery_time!=null && isDeliveryTimeRequired(-1))
                enabled=selectedDeliveryOption!=null;
        }
        ButtonStyler.styleButton(advanceButton,enabled);
    }

    private void setSelectedDeliveryTime(KfaDeliveryTime.Option option) {
        selectedDeliveryOption=option;
    }

    private void updateGiftFields() {
        // The message label and box both follow the gift checkbox, visible when checked and gone
        // otherwise.
        int visibility=giftCheckBox.isChecked()? View.VISIBLE:View.GONE;
        giftMessageLabel.setVisibility(visibility);
        giftMessageBox.setVisibility(visibility);
    }

    private String getApproximateDeliveryText(int carrierId) {
        // Returns null when delivery-time data, its approximate map, or this carrier's entry is
        // missing, which tells renderDeliveryTimes to show nothing.
        return addressesResponse.data.delivery_time!=null && addressesResponse.data.delivery_time.approximate!=null &&
                addressesResponse.data.delivery_time.approximate.containsKey(carrierId)?
                addressesResponse.data.delivery_time.approximate.get(carrierId):null;
    }

    private boolean isDeliveryTimeRequired(int carrierId) {
        if(addressesResponse.data.delivery_time==null || addressesResponse.data.delivery_time.required==null)
            return false;
        // The Byte is null when the carrier has no entry, and only a stored value of 1 counts as
        // required.
        Byte required=addressesResponse.data.delivery_time.required.containsKey(carrierId)?addressesResponse.data.delivery_time.required.get(carrierId):null;
        return required!=null && required==1;
    }

}
