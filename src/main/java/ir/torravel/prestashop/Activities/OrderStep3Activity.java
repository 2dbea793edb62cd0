/*
 * Runs the address step of checkout: it shows the customer's saved addresses in a delivery spinner
 * and, when invoices are enabled, an invoice spinner, then sends the choice to the server. The
 * address list arrives through the static field addressesResponse, which is set before this screen
 * starts and restored from the saved state bundle. loadAddresses turns that list into the parallel
 * lists addressAliases and addressIds, which both spinners share. Each selection and the
 * same-address checkbox are written to the cookie's user_preferences. Adding or editing goes
 * through AddressEditActivity, and the "set_addresses" reply opens step 4, 4.5 or 5 by setting
 * that screen's static field before starting it.
 */
package ir.torravel.prestashop.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.SaveCartBaseActivity;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.PaymentCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;
import ir.torravel.prestashop.PrestaShopClasses.CarrierCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds on SaveCartBaseActivity, which supplies addSaveCartButton, the pendingRequest field and
 * the base handleResponse that this class overrides.
 */
public class OrderStep3Activity extends SaveCartBaseActivity {

    private CustomButton emptyViewButton;
    private LinearLayout emptyViewContainer;
    private TextView emptyViewLabel;
    private ScrollView scrollView;
    private TextView deliveryLabel;
    private Spinner deliverySpinner;
    private TextView deliveryTitle;
    private TextView deliveryAddressDisplay;
    private TextView staticTopLabel;
    private TextView staticBottomLabel;
    private TextView invoiceAddressLabel;
    private Spinner invoiceSpinner;
    private TextView invoiceAddressTitle;
    private TextView invoiceAddressDisplay;
    private CustomButton deliveryEditButton;
    private CustomButton invoiceEditButton;
    private CheckBox sameAddressCheckBox;
    private CustomButton addAddressButton;
    private TextView messageLabel;
    private EditText messageBox;
    private Button advanceButton;
    private CardView invoiceContainer;
    /**
     * Set by loadAddresses when the server list is null or empty; onAddressRegistered clears it
     * when the first address is added and leaves the empty view.
     */
    private boolean noAddresses = false;
    /**
     * Holds the alias shown at each spinner position. The same list object backs both spinner
     * adapters, so appending to it and calling notifyDataSetChanged updates both.
     */
    private ArrayList<String> addressAliases = new ArrayList<>();
    /**
     * Maps spinner position to address id, with keys 0..n-1 in the same order as addressAliases.
     * Addresses with ids 7 and 12 give {0:7, 1:12}.
     */
    private SparseIntArray addressIds = new SparseIntArray();
    /**
     * Converts 8 dp to pixels once, when the class loads, and applies it to all sides of the three
     * styled buttons.
     */
    private static final int buttonPadding = ToolsCore.dpToPx(8);
    /**
     * Static so the previous screen can hand over the data before starting this activity.
     * onSaveInstanceState also stores it as JSON under "response".
     */
    static AddressCore.GetAddressesResponse addressesResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_order_step_3_custom);
            applyPageTypeWithBreadCrumbs(BaseHeaderActivity.PageType.Other, Tr.trans("Address"), "order_step_3");
        } else {
            setContentView(R.layout.activity_order_step_3);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Address"));
        }
        // Decodes the bundle only when the static field is empty, for example after the process
        // was recreated. A value still in memory takes priority.
        if (savedInstanceState != null && addressesResponse == null)
            addressesResponse = ToolsCore.jsonDecode(savedInstanceState.getString("response"), AddressCore.GetAddressesResponse.class);
        initViews();
        // loadAddresses may call finish() and return early. In that case noAddresses stays false
        // and the empty view is not shown.
        loadAddresses();
        if (noAddresses)
            showEmptyState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate, under the same "response" key.
        outState.putString("response", ToolsCore.jsonEncode(addressesResponse));
    }

    private void initViews() {
        emptyViewContainer = findViewById(R.id.emptyViewContainer);
        emptyViewLabel = findViewById(R.id.emptyViewLabel);
        emptyViewButton = findViewById(R.id.emptyViewButton);
        scrollView = findViewById(R.id.orderStep3ScrollView);
        deliveryLabel = findViewById(R.id.orderStep3LabelAddressDelivery);
        deliverySpinner = findViewById(R.id.orderStep3SpinnerAddressDelivery);
        deliveryTitle = findViewById(R.id.orderStep3LabelAddressDeliveryTitle);
        deliveryAddressDisplay = findViewById(R.id.orderStep3LabelAddressDeliveryDisplay);
        staticTopLabel = findViewById(R.id.orderStep3LabelStaticTop3);
        staticBottomLabel = findViewById(R.id.orderStep3LabelStaticBottom3);
        deliveryEditButton = findViewById(R.id.orderStep3ButtonAddressDeliveryEdit);
        // Each styled button gets its text colour from the app configuration, then the shared
        // style and padding.
        deliveryEditButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_button_fg));
        HomeLayoutBuilder.styleCustomButton(deliveryEditButton, true);
        deliveryEditButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        invoiceAddressLabel = findViewById(R.id.orderStep3LabelAddressInvoice);
        invoiceSpinner = findViewById(R.id.orderStep3SpinnerAddressInvoice);
        invoiceAddressTitle = findViewById(R.id.orderStep3LabelAddressInvoiceTitle);
        invoiceAddressDisplay = findViewById(R.id.orderStep3LabelAddressInvoiceDisplay);
        invoiceEditButton = findViewById(R.id.orderStep3ButtonAddressInvoiceEdit);
        invoiceEditButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_button_fg));
        HomeLayoutBuilder.styleCustomButton(invoiceEditButton, true);
        invoiceEditButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        sameAddressCheckBox = findViewById(R.id.orderStep3CheckBoxSame);
        addAddressButton = findViewById(R.id.orderStep3ButtonAddNewAddress);
        addAddressButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_button_fg));
        HomeLayoutBuilder.styleCustomButton(addAddressButton, true);
        addAddressButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        messageLabel = findViewById(R.id.orderStep3LabelMessage);
        messageBox = findViewById(R.id.orderStep3TextBoxMessage);
        advanceButton = findViewById(R.id.orderStep3ButtonAdvance);
        // Only the click listener is set here. The label is set later from the server text in
        // loadAddresses.
        advanceButton.setOnClickListener((View v) -> submitAddresses());
        invoiceContainer = findViewById(R.id.orderStep3AddressInvoiceContainer);
        ButtonStyler.styleCard(invoiceContainer);
        ButtonStyler.styleDividerById(this, R.id.orderStep3InvoiceSeparator);
        ButtonStyler.styleCardById(this, R.id.orderStep3AddressDeliveryContainer);
        ButtonStyler.styleDividerById(this, R.id.orderStep3DeliverySeparator);
        ButtonStyler.styleCardById(this, R.id.orderStep3MessageContainer);
    }

    private void loadAddresses() {
        // Without address data there is nothing to show, so it reports failure, closes the screen
        // and skips all view setup.
        if (addressesResponse == null) {
            ToolsCore.operationFailed();
            finish();
            return;
        }
        // Static texts only read the response, so they are filled before the address list is
        // examined.
        setupStaticTexts();
        ArrayList<AddressCore.Address> addresses = addressesResponse.data.addresses;
        if (addresses == null || addresses.size() == 0)
            noAddresses = true;
        else {
            // The list position becomes the spinner position: the address at index i gets alias
            // slot i and addressIds key i.
            int index = 0;
            for (AddressCore.Address address : addressesResponse.data.addresses) {
                addressAliases.add(address.alias);
                addressIds.put(index, address.id_address);
                index++;
            }
        }
        // Runs even with no addresses, giving the spinner an empty adapter. The later add-address
        // path relies on that adapter existing.
        setupDeliverySection();
        // Invoice mode restores the checkbox from the cookie before attaching the listener, so
        // setChecked does not fire it. The explicit onSameAddressToggled call then applies the
        // matching visibility and advance-button state.
        if (addressesResponse.data.isInvoiceEnabled()) {
            setupInvoiceSection();
            sameAddressCheckBox.setText(Tr.trans("Use the delivery address as the billing address."));
            sameAddressCheckBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            sameAddressCheckBox.setTypeface(HomeLayoutBuilder.getAppFont(this));
            sameAddressCheckBox.setChecked(G.getCookie().user_preferences.same);
            sameAddressCheckBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onSameAddressToggled());
            onSameAddressToggled();
        } else {
            // With invoices disabled the invoice spinner never gets an adapter.
            // refreshInvoiceDisplay guards against exactly that.
            hideInvoiceSection();
            sameAddressCheckBox.setVisibility(View.GONE);
        }
        // Evaluated only after both spinners and the checkbox are in their initial state.
        updateAdvanceButton();
        setupMessage(addressesResponse.data.old_message);
        addAddressButton.setTexts(Tr.trans("Add a new address"), "\ue800");
        addAddressButton.setOnClickListener((View v) -> addNewAddress());
        // The advance label comes from the server response rather than a translation.
        advanceButton.setText(addressesResponse.data.cart_advance_3);
        addSaveCartButton(addressesResponse.data);
    }

    private void setupDeliverySection() {
        AddressCore.GetAddressesData data = addressesResponse.data;
        deliveryEditButton.setTexts(Tr.trans("Edit"), "\ue808");
        // Resolves the spinner's current position to an id, then to the address. If no address is
        // found, the click does nothing.
        deliveryEditButton.setOnClickListener((View v) -> {
            AddressCore.Address address = data.GetAddress(ToolsCore.getValueFromComboBox(deliverySpinner, addressIds));
            if (address != null)
                openEditAddress(address);
        });
        ArrayList<String> addressTitles = data.address_titles;
        // Only checks that the list is non-null: index 0 is the delivery title and index 1 the
        // invoice title.
        if (addressTitles != null)
            HomeLayoutBuilder.setTextStyled(deliveryTitle, addressTitles.get(0));
        HomeLayoutBuilder.setTextStyled(deliveryLabel, data.id_address_delivery_label);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, addressAliases);
        adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
        // Chooses the initial position. An address with selected_for_delivery == 1 always takes
        // it, so the last flagged one wins; the cookie's remembered id counts only while nothing
        // earlier matched. For [A id 3 matching the cookie, B flagged], the result is 1. For [A
        // flagged, B matching the cookie], it is 0.
        int selectedItemIndex = -1;
        ArrayList<AddressCore.Address> addresses = data.addresses;
        if (addresses != null) {
            int index = 0;
            boolean selected = false;
            for (AddressCore.Address address : addresses) {
                if (address.selected_for_delivery == 1 || (!selected && address.id_address == G.getCookie().user_preferences.id_address_delivery)) {
                    selectedItemIndex = index;
                    selected = true;
                }
                index++;
            }
        }
        deliverySpinner.setAdapter(adapter);
        // A single address is always preselected, whatever the flags and cookie say.
        if (adapter.getCount() == 1)
            selectedItemIndex = 0;
        // At -1 no selection is forced and the spinner keeps its own default.
        if (selectedItemIndex > -1)
            deliverySpinner.setSelection(selectedItemIndex);
        // Both callbacks run the same handler, so the cookie, display text and advance button
        // follow the spinner even when the selection becomes empty.
        deliverySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onDeliveryAddressSelected();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                onDeliveryAddressSelected();
            }
        });
        // Fills the address text directly for the initial selection, without waiting for a
        // listener callback.
        showAddressDisplay(ToolsCore.getValueFromComboBox(deliverySpinner, addressIds), deliveryAddressDisplay);
    }

    /**
     * Mirrors setupDeliverySection but uses the invoice spinner, selected_for_invoice, the
     * cookie's id_address_invoice and title index 1.
     */
    private void setupInvoiceSection() {
        AddressCore.GetAddressesData data = addressesResponse.data;
        invoiceEditButton.setTexts(Tr.trans("Edit"), "\ue808");
        invoiceEditButton.setOnClickListener((View v) -> {
            AddressCore.Address address = data.GetAddress(ToolsCore.getValueFromComboBox(invoiceSpinner, addressIds));
            if (address != null)
                openEditAddress(address);
        });
        ArrayList<String> addressTitles = data.address_titles;
        if (addressTitles != null)
            HomeLayoutBuilder.setTextStyled(invoiceAddressTitle, addressTitles.get(1));
        HomeLayoutBuilder.setTextStyled(invoiceAddressLabel, addressesResponse.data.id_address_invoice_label);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item, addressAliases);
        adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
        int selectedItemIndex = -1;
        ArrayList<AddressCore.Address> addresses = data.addresses;
        if (addresses != null) {
            int index = 0;
            boolean selected = false;
            for (AddressCore.Address address : addresses) {
                // Same rule as delivery: a flagged address always takes the index; a cookie match
                // counts only if nothing was chosen before it.
                if (address.selected_for_invoice == 1 || (!selected && address.id_address == G.getCookie().user_preferences.id_address_invoice)) {
                    selectedItemIndex = index;
                    selected = true;
                }
                index++;
            }
        }
        invoiceSpinner.setAdapter(adapter);
        if (adapter.getCount() == 1)
            selectedItemIndex = 0;
        if (selectedItemIndex > -1)
            invoiceSpinner.setSelection(selectedItemIndex);
        invoiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onInvoiceAddressSelected();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                onInvoiceAddressSelected();
            }
        });
        showAddressDisplay(ToolsCore.getValueFromComboBox(invoiceSpinner, addressIds), invoiceAddressDisplay);
    }

    private void setupMessage(String oldMessage) {
        HomeLayoutBuilder.setTextStyled(messageLabel, Tr.trans("Comment about your order:"));
        // Prefills the comment box with the message the server still holds for this cart.
        messageBox.setText(oldMessage);
    }

    private void setupStaticTexts() {
        // Blank static texts hide their label; otherwise the label is replaced with rendered HTML.
        if (ToolsCore.isNullOrWhiteSpace(addressesResponse.data.static_top_3))
            staticTopLabel.setVisibility(View.GONE);
        else
            HomeLayoutBuilder.replaceWithHtmlText(this, staticTopLabel, addressesResponse.data.static_top_3);
        if (ToolsCore.isNullOrWhiteSpace(addressesResponse.data.static_bottom_3))
            staticBottomLabel.setVisibility(View.GONE);
        else
            HomeLayoutBuilder.replaceWithHtmlText(this, staticBottomLabel, addressesResponse.data.static_bottom_3);
    }

    /**
     * Writes the chosen id to the cookie at once. That is the value setupDeliverySection later
     * matches to preselect the same address.
     */
    private void onDeliveryAddressSelected() {
        int selectedId = ToolsCore.getValueFromComboBox(deliverySpinner, addressIds);
        CookieCore.Cookie cookie = G.getCookie();
        cookie.user_preferences.id_address_delivery = selectedId;
        cookie.write();
        showAddressDisplay(selectedId, deliveryAddressDisplay);
        updateAdvanceButton();
    }

    /**
     * Invoice counterpart, stored as id_address_invoice for setupInvoiceSection's preselection.
     */
    private void onInvoiceAddressSelected() {
        int selectedId = ToolsCore.getValueFromComboBox(invoiceSpinner, addressIds);
        CookieCore.Cookie cookie = G.getCookie();
        cookie.user_preferences.id_address_invoice = selectedId;
        cookie.write();
        showAddressDisplay(selectedId, invoiceAddressDisplay);
        updateAdvanceButton();
    }

    /**
     * Shows "-" when the data is missing or no address has the given id, for example an empty
     * spinner.
     */
    private void showAddressDisplay(int id, TextView display) {
        String label = "-";
        AddressCore.GetAddressesData data = addressesResponse.data;
        if (data != null) {
            AddressCore.Address address = data.GetAddress(id);
            if (address != null)
                label = address.address_display;
        }
        HomeLayoutBuilder.setTextStyled(display, label);
    }

    /**
     * Stores the checkbox state in the cookie. When checked, the invoice card is hidden because
     * the delivery address also serves as billing; then the advance state is recomputed, since the
     * invoice spinner may no longer be required.
     */
    private void onSameAddressToggled() {
        G.getCookie().user_preferences.same = sameAddressCheckBox.isChecked();
        G.getCookie().write();
        if (sameAddressCheckBox.isChecked())
            hideInvoiceSection();
        else
            showInvoiceSection();
        updateAdvanceButton();
    }

    private void hideInvoiceSection() {
        invoiceContainer.setVisibility(View.GONE);
    }

    private void showInvoiceSection() {
        invoiceContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Request code 1 marks a new address in onActivityResult. editedAddress is cleared so the
     * editor starts blank.
     */
    private void addNewAddress() {
        AddressEditActivity.addressesResponse = addressesResponse;
        AddressEditActivity.editedAddress = null;
        Intent i = new Intent(this, AddressEditActivity.class);
        startActivityForResult(i, 1);
    }

    /**
     * Swaps the form for the empty view and hides the advance button. onAddressRegistered reverses
     * each of these steps.
     */
    private void showEmptyState() {
        emptyViewButton.setTexts(Tr.trans("Add first address"), "\ue800");
        HomeLayoutBuilder.styleCustomButton(emptyViewButton, true);
        emptyViewButton.setOnClickListener((View v) -> addNewAddress());
        HomeLayoutBuilder.setTextStyled(emptyViewLabel, addressesResponse.data.empty_message);
        advanceButton.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        emptyViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Handles an edit result: updates the stored lists in place, then refreshes whichever displays
     * currently show that address.
     */
    private void onAddressUpdated(AddressCore.RegisterAddressData data) {
        replaceAddress(data.address);
        refreshDeliveryDisplay(data.address);
        if (addressesResponse.data.isInvoiceEnabled())
            refreshInvoiceDisplay(data.address);
        ToolsCore.displayInfo(data.message);
    }

    /**
     * Refreshing the adapter shows a changed alias. The display text changes only if the edited
     * address is the selected one; a missing position reads as id 0.
     */
    private void refreshDeliveryDisplay(AddressCore.Address address) {
        ((ArrayAdapter) deliverySpinner.getAdapter()).notifyDataSetChanged();
        int currentPosition = deliverySpinner.getSelectedItemPosition();
        int addressId = address.id_address;
        if (addressIds.get(currentPosition, 0) == addressId)
            deliveryAddressDisplay.setText(address.address_display);
    }

    /**
     * Searches addressIds by value. Because keys are 0..n-1 in order, valueAt(i) is spinner
     * position i, so the alias and the address are replaced at that same index. An unknown id
     * changes nothing.
     */
    private void replaceAddress(AddressCore.Address address) {
        for (int i = 0; i < addressIds.size(); i++) {
            int addressId = addressIds.valueAt(i);
            if (addressId == address.id_address) {
                addressAliases.set(i, address.alias);
                addressesResponse.data.addresses.set(i, address);
                break;
            }
        }
    }

    /**
     * A new address is appended, then both spinners jump to it as the last item. If this was the
     * first address, the normal form replaces the empty view.
     */
    private void onAddressRegistered(AddressCore.RegisterAddressData data) {
        appendAddress(data.address);
        refreshDeliverySpinner();
        if (addressesResponse.data.isInvoiceEnabled())
            refreshInvoiceSpinner();
        ToolsCore.displayInfo(data.message);
        if (noAddresses) {
            noAddresses = false;
            advanceButton.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.VISIBLE);
            emptyViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Selects the last position, which appendAddress just filled with the new address.
     */
    private void refreshInvoiceSpinner() {
        ArrayAdapter adapter = (ArrayAdapter) invoiceSpinner.getAdapter();
        adapter.notifyDataSetChanged();
        invoiceSpinner.setSelection(adapter.getCount() - 1);
    }

    /**
     * Returns early when no adapter is attached to the invoice spinner.
     */
    private void refreshInvoiceDisplay(AddressCore.Address address) {
        ArrayAdapter adapter = (ArrayAdapter) invoiceSpinner.getAdapter();
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
        int currentPosition = invoiceSpinner.getSelectedItemPosition();
        int addressId = address.id_address;
        if (addressIds.get(currentPosition, 0) == addressId)
            invoiceAddressDisplay.setText(address.address_display);
    }

    /**
     * Delivery counterpart of refreshInvoiceSpinner: it moves the selection to the new last item.
     */
    private void refreshDeliverySpinner() {
        ArrayAdapter adapter = (ArrayAdapter) deliverySpinner.getAdapter();
        adapter.notifyDataSetChanged();
        deliverySpinner.setSelection(adapter.getCount() - 1);
    }

    /**
     * Creates the server list if it was null, then adds the new address at the end of all three
     * structures. With 2 aliases, the new one lands at index 2 and addressIds gets key 2.
     */
    private void appendAddress(AddressCore.Address address) {
        if (addressesResponse.data.addresses == null)
            addressesResponse.data.addresses = new ArrayList<>();
        addressesResponse.data.addresses.add(address);
        addressAliases.add(address.alias);
        addressIds.put(addressAliases.size() - 1, address.id_address);
    }

    /**
     * Delivery always needs a selection. The invoice spinner also needs one only when the cart is
     * not virtual, the checkbox is unchecked and remove_invoice_address is 0. For example, a
     * virtual_cart of 1 skips the invoice check.
     */
    private void updateAdvanceButton() {
        boolean enabled = (deliverySpinner.getSelectedItemPosition() > -1);
        if (addressesResponse.data.virtual_cart == 0 && !sameAddressCheckBox.isChecked() && addressesResponse.data.remove_invoice_address == 0)
            enabled &= (invoiceSpinner.getSelectedItemPosition() > -1);
        ButtonStyler.styleButton(advanceButton, enabled);
    }

    /**
     * Sends both ids, the 0/1 same flag and the comment. The invoice id is sent even when same is
     * 1. The request is kept in the inherited pendingRequest, and its reply arrives in
     * handleResponse.
     */
    private void submitAddresses() {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("back_to_app_action", G.appId);
        parameters.put("same", String.valueOf(isSameAddress()));
        parameters.put("id_address_delivery", String.valueOf(getDeliveryAddressId()));
        parameters.put("id_address_invoice", String.valueOf(getInvoiceAddressId()));
        parameters.put("message", messageBox.getText().toString());
        pendingRequest = ApiRequester.requestWithLoading(this, "set_addresses", parameters);
    }

    private int getInvoiceAddressId() {
        return ToolsCore.getValueFromComboBox(invoiceSpinner, addressIds);
    }

    private int getDeliveryAddressId() {
        return ToolsCore.getValueFromComboBox(deliverySpinner, addressIds);
    }

    /**
     * When the server has removed the invoice address, same is forced to 1 whatever the checkbox
     * shows.
     */
    private int isSameAddress() {
        if (addressesResponse.data.remove_invoice_address == 1)
            return 1;
        return sameAddressCheckBox.isChecked() ? 1 : 0;
    }

    /**
     * Request code 2 marks an edit, so the result goes to onAddressUpdated.
     */
    private void openEditAddress(AddressCore.Address address) {
        AddressEditActivity.addressesResponse = addressesResponse;
        AddressEditActivity.editedAddress = address;
        Intent i = new Intent(this, AddressEditActivity.class);
        startActivityForResult(i, 2);
    }

    /**
     * Called from the error dialog when the server asks for an address edit. It opens the
     * currently selected delivery address.
     */
    private void editSelectedAddress() {
        AddressCore.Address address = addressesResponse.data.GetAddress(getDeliveryAddressId());
        if (address != null)
            openEditAddress(address);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results for codes 1 and 2 are handled. An empty or undecodable
        // "jsonRegisterAddressResponse" extra is ignored silently.
        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
            String jsonRegisterAddressResponse = data.getStringExtra("jsonRegisterAddressResponse");
            if (ToolsCore.isNullOrEmpty(jsonRegisterAddressResponse))
                return;
            AddressCore.RegisterAddressResponse addressResponse = ToolsCore.jsonDecode(jsonRegisterAddressResponse, AddressCore.RegisterAddressResponse.class);
            if (addressResponse == null)
                return;
            if (requestCode == 1)
                onAddressRegistered(addressResponse.data);
            else
                onAddressUpdated(addressResponse.data);
        }
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // Stops when the base class rejects the reply. Otherwise it returns true, including for
        // actions other than "set_addresses".
        if (!super.handleResponse(success, requestId, action, response))
            return false;
        if ("set_addresses".equals(action))
            handleApiResponse(response);
        return true;
    }

    /**
     * Decodes the reply first as a generic envelope to read hasError and flag, then decodes it
     * again as a specific type. Flag 2 means payment methods, flag 1 means a cart, and any other
     * value is the plain set-addresses result.
     */
    private void handleApiResponse(String response) {
        ResponseCore envelope = ToolsCore.jsonDecode(response, ResponseCore.class);
        if (envelope == null)
            ToolsCore.operationFailed();
        else if (envelope.hasError)
            ToolsCore.displayErrors(this, envelope.errors);
        else if (envelope.flag == 2)
            handlePaymentMethodsResponse(response);
        else if (envelope.flag == 1)
            handleGetCartResponse(response);
        else
            handleSetAddressesResponse(response);
    }

    /**
     * Errors are checked at two levels: the outer response and its data. A nonzero edit_address
     * attaches a dialog action that opens the delivery address for editing.
     */
    private void handleSetAddressesResponse(String response) {
        AddressCore.SetAddressesResponse setAddressesResponse = ToolsCore.jsonDecode(response, AddressCore.SetAddressesResponse.class);
        if (setAddressesResponse != null) {
            if (setAddressesResponse.hasError)
                ToolsCore.displayErrors(this, setAddressesResponse.errors);
            else {
                AddressCore.SetAddressesData data = setAddressesResponse.data;
                if (data != null) {
                    if (data.hasError) {
                        if (data.edit_address != 0)
                            ToolsCore.displayErrors(this, data.errors, (DialogInterface dialog, int which) -> editSelectedAddress());
                        else
                            ToolsCore.displayErrors(this, data.errors);
                    } else if (data.virtual_cart != 0 || (data.carriers != null && data.carriers.size() != 0)) {
                        OrderStep4Activity.addressesResponse = setAddressesResponse;
                        startActivity(new Intent(this, OrderStep4Activity.class));
                    } else
                        ToolsCore.displayWarning(Tr.trans("No carriers available."));
                } else
                    ToolsCore.operationFailed();
            }
        } else
            ToolsCore.operationFailed();
    }

    /**
     * Opens step 4.5 with the cart and clears its deliveryOption so it does not reuse an earlier
     * choice.
     */
    private void handleGetCartResponse(String response) {
        OrderCore.GetCartResponse cartResponse = ToolsCore.jsonDecode(response, OrderCore.GetCartResponse.class);
        if (cartResponse != null) {
            if (cartResponse.hasError)
                ToolsCore.displayErrors(this, cartResponse.errors);
            else {
                DataCore data = cartResponse.data;
                if (data != null) {
                    if (data.hasError)
                        ToolsCore.displayErrors(this, data.errors);
                    else {
                        OrderStep45Activity.cartResponse = cartResponse;
                        OrderStep45Activity.deliveryOption = null;
                        startActivity(new Intent(this, OrderStep45Activity.class));
                    }
                } else
                    ToolsCore.operationFailed();
            }
        } else
            ToolsCore.operationFailed();
    }

    /**
     * Opens step 5 with the returned payment methods after the same two-level error checks.
     */
    private void handlePaymentMethodsResponse(String response) {
        PaymentCore.GetPaymentMethodsResponse paymentMethodsResponse = ToolsCore.jsonDecode(response, PaymentCore.GetPaymentMethodsResponse.class);
        if (paymentMethodsResponse != null) {
            if (paymentMethodsResponse.hasError)
                ToolsCore.displayErrors(this, paymentMethodsResponse.errors);
            else {
                DataCore data = paymentMethodsResponse.data;
                if (data != null) {
                    if (data.hasError)
                        ToolsCore.displayErrors(this, data.errors);
                    else {
                        OrderStep5Activity.paymentMethodsResponse = paymentMethodsResponse;
                        startActivity(new Intent(this, OrderStep5Activity.class));
                    }
                } else
                    ToolsCore.operationFailed();
            }
        } else
            ToolsCore.operationFailed();
    }
}
