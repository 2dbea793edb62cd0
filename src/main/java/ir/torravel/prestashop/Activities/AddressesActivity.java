/*
 * Shows the customer's saved addresses in a vertical list built from a static response that must
 * be set, with the title, before the screen starts. If that response or its data is null, the
 * screen closes at once. Adding or editing passes the same response to AddressEditActivity through
 * its static fields and starts it with request code 1 (add) or 2 (edit). onActivityResult then
 * decodes the returned JSON and appends or replaces a row. Deleting asks for confirmation and
 * sends "delete_address"; handleResponse routes the reply to handleDeleteResponse, which drops the
 * matching row.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;
import ir.torravel.prestashop.adapters.AddressesAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressesActivity extends ApiBaseActivity {
    /**
     * Static so the launching screen can hand values over before starting; loadContent closes the
     * screen when the response or its data is null.
     */
    static String title;
    static AddressCore.GetAddressesResponse addressesResponse;
    private RecyclerView recyclerView;
    private LinearLayout emptyViewContainer;
    private AddressesAdapter adapter;

    /**
     * Looks the row up by id because the server reply carries only the id; an id not in the list
     * is ignored.
     */
    private void removeAddress(AddressCore.DeleteAddressData data) {
        int index = findAddressIndex(data.id_address);
        if (index == -1)
            return;
        addressesResponse.data.addresses.remove(index);
        adapter.notifyItemRemoved(index);
        // Once the last row is gone, the list is swapped for the empty view.
        if (addressesResponse.data.addresses.size() == 0)
            showEmptyList();
    }

    private void updateAddress(AddressCore.RegisterAddressData data) {
        int index = findAddressIndex(data.address.id_address);
        if (index == -1)
            return;
        // Replaces the row in place so the edited address keeps its position.
        addressesResponse.data.addresses.set(index, data.address);
        adapter.notifyItemChanged(index);
        ToolsCore.displayInfo(data.message);
    }

    /**
     * Linear search returning the first match, or -1 when none. For example, with ids [7, 12, 30],
     * id 12 gives 1 and id 5 gives -1.
     */
    private int findAddressIndex(int id_address) {
        for (int i = 0; i < addressesResponse.data.addresses.size(); i++) {
            if (addressesResponse.data.addresses.get(i).id_address == id_address) {
                return i;
            }
        }
        return -1;
    }

    private void initAdapter() {
        // A null list from the server becomes an empty one so the later size() and add() calls
        // have a list to work on.
        if (addressesResponse.data.addresses == null)
            addressesResponse.data.addresses = new ArrayList<>();
        adapter = new AddressesAdapter(this, addressesResponse.data.addresses);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void initViews() {
        emptyViewContainer = findViewById(R.id.emptyViewContainer);
        recyclerView = findViewById(R.id.commonRecyclerView);
        CustomButton btnAdd = findViewById(R.id.toolbarButton1);
        // The default style shows the add button as an icon only; the custom app resets it below
        // with a translated label.
        btnAdd.setTexts(null, "\ue800");
        btnAdd.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
        btnAdd.setOnClickListener(view -> openAddAddress());
        btnAdd.setVisibility(View.VISIBLE);
        if (G.isCustomApp())
            btnAdd.setTexts(Tr.trans("Add address"), "\ue831");
        TextView emptyViewLabel = findViewById(R.id.emptyViewLabel);
        HomeLayoutBuilder.setTextStyled(emptyViewLabel, addressesResponse.data.empty_message);
        CustomButton emptyViewButton = findViewById(R.id.emptyViewButton);
        emptyViewButton.setTexts(Tr.trans("Add first address"), "\ue800");
        HomeLayoutBuilder.styleCustomButton(emptyViewButton, true);
        emptyViewButton.setOnClickListener(view -> openAddAddress());
    }

    private void loadContent() {
        // Views must be bound before initAdapter, which sets the adapter on recyclerView found in
        // initViews.
        if (addressesResponse == null || addressesResponse.data == null) {
            finish();
            return;
        }
        initViews();
        initAdapter();
        if (addressesResponse.data.addresses.size() == 0)
            showEmptyList();
    }

    /**
     * Checks run in order: transport-level errors, then missing data, then errors inside data;
     * only a clean reply removes the row.
     */
    private void handleDeleteResponse(String response) {
        AddressCore.DeleteAddressResponse deleteResponse = ToolsCore.jsonDecode(response, AddressCore.DeleteAddressResponse.class);
        if (deleteResponse != null) {
            if (deleteResponse.hasError) {
                ToolsCore.displayErrors(this, deleteResponse.errors);
            } else if (deleteResponse.data == null) {
                ToolsCore.operationFailed();
            } else if (deleteResponse.data.hasError) {
                ToolsCore.displayErrors(this, deleteResponse.data.errors);
            } else {
                removeAddress(deleteResponse.data);
            }
        } else {
            ToolsCore.operationFailed();
        }
    }

    private void showEmptyList() {
        recyclerView.setVisibility(View.GONE);
        emptyViewContainer.setVisibility(View.VISIBLE);
    }

    private void openAddAddress() {
        // A null editedAddress tells the edit screen to create a new address; request code 1 marks
        // it as an add in onActivityResult.
        AddressEditActivity.addressesResponse = addressesResponse;
        AddressEditActivity.editedAddress = null;
        startActivityForResult(new Intent(this, AddressEditActivity.class), 1);
    }

    private void addAddressToList(AddressCore.RegisterAddressData data) {
        addressesResponse.data.addresses.add(data.address);
        // Visibility is restored because the screen may be showing the empty view when the first
        // address is added.
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        emptyViewContainer.setVisibility(View.GONE);
        ToolsCore.displayInfo(data.message);
    }

    /**
     * The dialog names the address by its alias, but the request sends only the id; the row is
     * removed later, when the reply arrives.
     */
    public void confirmDeleteAddress(final int id_address) {
        final int index = findAddressIndex(id_address);
        if (index == -1)
            return;
        AddressCore.Address address = addressesResponse.data.addresses.get(index);
        String message = Tr.trans("Delete \"%s\"?");
        message = String.format(message, address.alias);
        ToolsCore.showDialogYesNo(this, message, (dialog, which) -> {
            // yes clicked, delete address...
            HashMap<String, String> args = new HashMap<>();
            args.put("id_address", String.valueOf(id_address));
            // The reply comes back through handleResponse with action "delete_address".
            pendingRequest = ApiRequester.requestWithLoading(this, "delete_address", args);
        });

    }

    public void openEditAddress(int id_address) {
        int index = findAddressIndex(id_address);
        if (index == -1)
            return;
        AddressEditActivity.addressesResponse = addressesResponse;
        AddressEditActivity.editedAddress = addressesResponse.data.addresses.get(index);
        // Request code 2 makes onActivityResult replace the existing row instead of appending.
        startActivityForResult(new Intent(this, AddressEditActivity.class), 2);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // call super, if handles
        if (!super.handleResponse(success, requestId, action, response))
            return false;
        // Replies for other actions pass the base check but are not acted on here.
        if ("delete_address".equals(action))
            handleDeleteResponse(response);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK replies to the two requests this screen opens.
        if (resultCode != RESULT_OK || (requestCode != 1 && requestCode != 2))
            return;
        String response = data.getStringExtra("jsonRegisterAddressResponse");
        if (ToolsCore.isNullOrEmpty(response))
            return;
        AddressCore.RegisterAddressResponse registerAddressResponse = ToolsCore.jsonDecode(response, AddressCore.RegisterAddressResponse.class);
        if (registerAddressResponse == null)
            return;
        // Code 1 appends the new address; code 2 replaces the edited one.
        if (requestCode == 1)
            addAddressToList(registerAddressResponse.data);
        else
            updateAddress(registerAddressResponse.data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadContent, whose view lookups need it.
        HomeLayoutBuilder.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.common_recycler_view_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.List, title);
            setAccountOptionBreadCrumb("addresses");
        } else {
            setContentView(R.layout.common_recycler_view);
            HomeLayoutBuilder.setupToolbar(this, title);
        }
        loadContent();
    }
}
