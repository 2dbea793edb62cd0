/*
 * Builds and submits a contact form from the static contactResponse and title, which must be set
 * before onCreate; initUi closes the screen when the response, its data or its contact list is
 * missing. Three sparse maps translate spinner positions into the selected contact, order id and
 * product id. Picking an order rebuilds the product spinner through loadProducts. The form is sent
 * as an add_contact request, and handleResponse passes the reply to onAddContactResponse. Which
 * fields appear and are sent depends on the response's is_logged and can_display_reference flags.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.ContactCore;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactActivity extends ApiBaseActivity {

    public static String title;
    /**
     * Read by every setup method and by submitContact; a non-null response with data and contacts
     * is checked only once, in initUi.
     */
    public static ContactCore.GetContactResponse contactResponse;
    /**
     * Keys equal recipient spinner positions, because setupRecipients fills the map and the
     * adapter in the same loop.
     */
    private SparseArray<ContactCore.Contact> contactsByPosition = new SparseArray<>();
    /**
     * Keys start at 0 with no placeholder, so the first order is also the first spinner entry.
     */
    private SparseIntArray orderIdsByPosition = new SparseIntArray();
    /**
     * Keys start at 1, since position 0 of the product spinner is the "None" entry; a miss returns
     * 0 and means no product.
     */
    private SparseIntArray productIdsByPosition = new SparseIntArray();

    private Spinner recipientSpinner;
    private TextView descriptionLabel;
    private TextView identityLabel;
    private TextView orderLabel;
    private TextView productLabel;
    private TextView recipientLabel;
    private Spinner orderSpinner;
    private Spinner productSpinner;
    private EditText identityTextBox;
    private TextView messageLabel;
    private EditText orderTextBox;
    private EditText messageTextBox;

    /**
     * Fields are added only when they apply; id_contact is left out when no recipient position
     * maps to a contact.
     */
    private void submitContact() {
        HashMap<String, String> parameters = new HashMap<>();
        ContactCore.Contact contact = contactsByPosition.get(recipientSpinner.getSelectedItemPosition(), null);
        if (contact != null) {
            parameters.put("id_contact", String.valueOf(contact.id_contact));
        }
        //add reference
        if (contactResponse.data.can_display_reference == 1) {
            if (contactResponse.data.is_logged == 1) {
                // A default of 0 covers an empty order spinner, and only positive ids are sent.
                int orderId = orderIdsByPosition.get(orderSpinner.getSelectedItemPosition(), 0);
                if (orderId > 0) {
                    parameters.put("id_order", String.valueOf(orderId));
                }
                int productId = productIdsByPosition.get(productSpinner.getSelectedItemPosition(), 0);
                if (productId > 0) {
                    parameters.put("id_product", String.valueOf(productId));
                }
            } else {
                //user's order in text box
                parameters.put("id_order", orderTextBox.getText().toString());
            }
        }
        //add identity if user is not logged in
        if (contactResponse.data.is_logged == 0) {
            parameters.put("email_or_mobile", identityTextBox.getText().toString());
        }
        parameters.put("message", messageTextBox.getText().toString());

        pendingRequest = ApiRequester.requestWithLoading(this, "add_contact", parameters);
    }

    /**
     * Called from both listener callbacks; a position with no contact leaves the label as it was.
     */
    private void updateDescription() {
        int selectedIndex = recipientSpinner.getSelectedItemPosition();
        ContactCore.Contact contact = contactsByPosition.get(selectedIndex, null);
        if (contact == null) {
            return;
        }
        if (ToolsCore.isNullOrWhiteSpace(contact.description)) {
            descriptionLabel.setVisibility(View.GONE);
        } else {
            descriptionLabel.setText(contact.description);
            descriptionLabel.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        //find views
        recipientLabel = findViewById(R.id.contactLabelRecipientLabel);
        recipientSpinner = findViewById(R.id.contactSpinnerRecipients);
        descriptionLabel = findViewById(R.id.contactLabelDescription);
        identityLabel = findViewById(R.id.contactLabelIdentityLabel);
        identityTextBox = findViewById(R.id.contactTextBoxIdentity);
        orderLabel = findViewById(R.id.contactLabelOrderLabel);
        orderSpinner = findViewById(R.id.contactSpinnerOrders);
        orderTextBox = findViewById(R.id.contactTextBoxOrder);
        productLabel = findViewById(R.id.contactLabelProductLabel);
        productSpinner = findViewById(R.id.contactSpinnerProducts);
        messageLabel = findViewById(R.id.contactLabelMessageLabel);
        messageTextBox = findViewById(R.id.contactTextBoxMessage);
        Button contactButton = findViewById(R.id.contactButtonAdvance);
        //set up submit button
        contactButton.setText(Tr.trans("Send message"));
        ButtonStyler.styleButton(contactButton, true);
        contactButton.setOnClickListener((v) -> submitContact());
    }

    /**
     * A new adapter and map are installed before any check, so a previous order's products can
     * neither be shown nor submitted after the selection changes.
     */
    private void loadProducts() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
        arrayAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
        productSpinner.setAdapter(arrayAdapter);
        productIdsByPosition = new SparseIntArray();
        int selectedIndex = orderSpinner.getSelectedItemPosition();
        int orderId = orderIdsByPosition.get(selectedIndex, 0);
        // The product row is hidden when the selected order has no entry, or a null entry, in
        // ordered_product_list.
        if (orderId == 0 || !contactResponse.data.ordered_product_list.containsKey(orderId)) {
            setProductsVisible(false);
            return;
        }
        ArrayList<ContactCore.Option> options = contactResponse.data.ordered_product_list.get(orderId);
        if (options == null) {
            setProductsVisible(false);
            return;
        }
        // Product positions in the map begin at 1, after "None" (no product).
        arrayAdapter.add(Tr.trans("None"));
        // Example: options A (value 7) and B (value 9) give position 0 "None", 1 A mapped to 7 and
        // 2 B mapped to 9. Choosing "None" looks up position 0, finds nothing and returns 0, so
        // submitContact leaves out id_product.
        int currentIndex = 1;
        for (ContactCore.Option opt : options) {
            arrayAdapter.add(opt.label);
            productIdsByPosition.put(currentIndex, opt.value);
            ++currentIndex;
        }
        productSpinner.setAdapter(arrayAdapter);
        setProductsVisible(true);
    }

    private void setupRecipients() {
        HomeLayoutBuilder.setTextStyled(recipientLabel, Tr.trans("Recipient"));
        // Create an ArrayAdapter with a default spinner layout
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
        // Specify the layout
        arrayAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
        // Recipient positions follow list indices from 0, with no placeholder entry.
        int currentIndex = 0;
        for (; currentIndex < contactResponse.data.contacts.size(); ++currentIndex) {
            arrayAdapter.add(contactResponse.data.contacts.get(currentIndex).name);
            contactsByPosition.put(currentIndex, contactResponse.data.contacts.get(currentIndex));
        }
        // Apply the adapter to the spinner
        HomeLayoutBuilder.setTextStyled(descriptionLabel, "");
        descriptionLabel.setVisibility(View.GONE);
        recipientSpinner.setAdapter(arrayAdapter);
        recipientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateDescription();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateDescription();
            }
        });
    }

    private void setupIdentity() {
        if (contactResponse.data.is_logged == 1) { // hide identity field if customer is logged in
            identityLabel.setVisibility(View.GONE);
            identityTextBox.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(identityLabel, contactResponse.data.identity_label);
        }
    }

    /**
     * There are three cases: references disabled hides all order inputs; logged in uses the order
     * spinner; a guest uses the free-text box. The product row stays hidden in every case until
     * loadProducts shows it.
     */
    private void setupOrders() {
        HomeLayoutBuilder.setTextStyled(orderLabel, Tr.trans("Order reference"));
        setProductsVisible(false); // hidden by default and shown when an order is selected
        if (contactResponse.data.can_display_reference != 1) {
            orderLabel.setVisibility(View.GONE);
            orderSpinner.setVisibility(View.GONE);
            orderTextBox.setVisibility(View.GONE);
        } else if (contactResponse.data.is_logged == 1) {
            orderTextBox.setVisibility(View.GONE);
            // With a null or empty order list, no adapter or listener is attached, so loadProducts
            // never runs and the product row stays hidden.
            if (contactResponse.data.order_list != null && contactResponse.data.order_list.size() > 0) {
                HomeLayoutBuilder.setTextStyled(productLabel, Tr.trans("Product"));
                // Create an ArrayAdapter with a default spinner layout
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
                // Specify the layout
                arrayAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
                int currentIndex = 0;
                for (; currentIndex < contactResponse.data.order_list.size(); ++currentIndex) {
                    ContactCore.Option orderIdAndReference = contactResponse.data.order_list.get(currentIndex);
                    arrayAdapter.add(orderIdAndReference.label);
                    orderIdsByPosition.put(currentIndex, orderIdAndReference.value);
                }
                // Apply the adapter to the spinner
                orderSpinner.setAdapter(arrayAdapter);
                // Each order selection rebuilds the product spinner for that order.
                orderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        loadProducts();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        loadProducts();
                    }
                });
            }
        } else { // can display reference, but user is not logged in
            orderSpinner.setVisibility(View.GONE);
        }
    }

    private void initUi() {
        // A missing response, data or contact list closes the screen before any view is wired,
        // since every setup step below reads these.
        if (contactResponse == null || contactResponse.data == null || contactResponse.data.contacts == null) {
            finish();
            return;
        }
        initViews();
        setupRecipients();
        setupIdentity();
        setupOrders();
        HomeLayoutBuilder.setTextStyled(messageLabel, Tr.trans("Message"));
    }

    /**
     * Uses the same four checks as other responses here; only success clears the message box,
     * leaving recipient, order and identity values in place for another message.
     */
    private void onAddContactResponse(String data) {
        ContactCore.AddContactResponse addContactResponse = ToolsCore.jsonDecode(data, ContactCore.AddContactResponse.class);
        if (addContactResponse == null) {
            ToolsCore.operationFailed();
        } else if (addContactResponse.hasError) {
            ToolsCore.displayErrors(this, addContactResponse.errors);
        } else if (addContactResponse.data == null) {
            ToolsCore.operationFailed();
        } else if (addContactResponse.data.hasError) {
            ToolsCore.displayErrors(this, addContactResponse.data.errors);
        } else {
            messageTextBox.setText("");
            ToolsCore.displayInfo(addContactResponse.data.message);
        }
    }

    private void setProductsVisible(boolean visible) {
        productLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        productSpinner.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // Only add_contact replies are processed here. Any other action the base class accepts
        // is still reported as handled.
        if (!super.handleResponse(success, requestId, action, response)) {
            return false; // didn't handle
        }
        // Replies to other actions are not processed here.
        if ("add_contact".equals(action)) {
            onAddContactResponse(response);
        }
        return true; // handled
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setting locale and direction (RTL/LTR)
        HomeLayoutBuilder.applyRtlLocale(this);
        //show view
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_contact_custom);
            applyPageTypeWithBreadCrumbs(BaseHeaderActivity.PageType.Other, title, "contact");
        } else {
            setContentView(R.layout.activity_contact);
            HomeLayoutBuilder.setupToolbar(this, title);
        }
        initUi();
    }
}
