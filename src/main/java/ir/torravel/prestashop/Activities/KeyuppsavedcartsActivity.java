/*
 * Shows the saved carts held in the static response as a list, or an empty message with a back
 * button when the list has none. The delete, invoice and load actions each send a request through
 * ApiRequester and store the call in pendingRequest. The reply comes back through handleResponse,
 * which picks a handler by the action string. Invoice data is handed to
 * KeyuppsavedcartsDetailActivity through its static fields, and that screen is started with
 * request code 1. A cart deleted there is reported back through onActivityResult and removed from
 * the same list.
 */
package ir.torravel.prestashop.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.Modules.KeyuppsavedcartsCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.adapters.SavedCartsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyuppsavedcartsActivity extends ApiBaseActivity {

    /**
     * Both static fields must be assigned before this activity starts, because onCreate reads
     * them. The carts list inside response then backs the screen for as long as the activity
     * lives.
     */
    public static String toolbarTitle;
    public static KeyuppsavedcartsCore.KeyuppsavedcartsResponse response;
    private RecyclerView recyclerView;
    private LinearLayout emptyContainer;
    private SavedCartsAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        setContentView(R.layout.common_recycler_view);
        HomeLayoutBuilder.setupToolbar(this, toolbarTitle);
        // Without a decoded cart list the screen closes at once, while an empty but present list
        // goes on to the empty state below.
        if (response == null || response.data == null || response.data.carts == null) {
            finish();
            return;
        }

        // setupViews runs for both branches because showEmptyState and removeCartById use the
        // views it binds; the adapter is only created when at least one cart exists.
        setupViews();
        if (response.data.carts.size() == 0) {
            showEmptyState();
        } else {
            setupRecycler();
        }
    }

    private void setupRecycler() {
        // The adapter is given this activity and the same response.data whose carts list
        // removeCartById later edits.
        adapter = new SavedCartsAdapter(this, response.data);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    private void setupViews() {
        emptyContainer = findViewById(R.id.emptyViewContainer);
        recyclerView = findViewById(R.id.commonRecyclerView);
        TextView emptyMessage = findViewById(R.id.emptyViewLabel);
        // The empty message text comes from the server reply rather than from Tr.
        HomeLayoutBuilder.setTextStyled(emptyMessage, response.data.empty_message);

        CustomButton backButton = findViewById(R.id.emptyViewButton);
        backButton.setText(Tr.trans("Back"));
        HomeLayoutBuilder.styleCustomButton(backButton, true);
        // The back button only closes this screen.
        backButton.setOnClickListener(view -> finish());
    }

    private void showEmptyState() {
        recyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
    }

    public void confirmDeleteCart(int idCart, String cartName) {
        // %s in the translated template takes the cart name, so a cart named Gifts with an
        // untranslated template gives Delete "Gifts"?.
        final String msg = String.format(Tr.trans("Delete \"%s\"?"), cartName);
        // The request is built inside the dialog callback rather than sent directly, so it depends
        // on the user's answer to the dialog.
        ToolsCore.showDialogYesNo(this, msg, (DialogInterface dialog, int which) -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("id_keyuppsavedcarts", String.valueOf(idCart));
            pendingRequest = ApiRequester.requestWithLoading(this, "delete_keyuppsavedcarts", params);
        });
    }

    /**
     * Unlike delete and load, the invoice request is sent without a confirmation dialog.
     */
    public void requestInvoice(int idCart) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_keyuppsavedcarts", String.valueOf(idCart));
        pendingRequest = ApiRequester.requestWithLoading(this, "get_invoice_keyuppsavedcarts", params);
    }

    public void confirmLoadCart(int idCart) {
        // The warning shown is the server-supplied load_warning from the list response.
        ToolsCore.showDialogYesNo(this, response.data.load_warning, (DialogInterface dialog, int which) -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("id_keyuppsavedcarts", String.valueOf(idCart));
            pendingRequest = ApiRequester.requestWithLoading(this, "load_keyuppsavedcarts", params);
        });
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // When the base class rejects the reply, nothing here runs and false is passed on. Any
        // action not listed below is accepted with true but ignored.
        if (!super.handleResponse(success, requestId, action, response)) return false;

        switch (action) {
            case "load_keyuppsavedcarts":
                handleLoadResponse(response);
                break;

            case "delete_keyuppsavedcarts":
                handleDeleteResponse(response);
                break;

            case "get_invoice_keyuppsavedcarts":
                handleInvoiceResponse(response);
                break;
        }
        return true;
    }

    private void handleDeleteResponse(String serverResponse) {
        // This local response hides the static field of the same name, so the list is reached
        // through the class name below.
        KeyuppsavedcartsCore.KeyuppsavedcartsDeleteResponse response = ToolsCore.jsonDecode(serverResponse, KeyuppsavedcartsCore.KeyuppsavedcartsDeleteResponse.class);
        if (response != null) {
            // Errors are checked at two levels, on the outer reply and on its data. A reply that
            // fails to decode or has no data falls through to operationFailed.
            if (response.hasError) {
                ToolsCore.displayErrors(this, response.errors);
                return;
            } else if (response.data != null) {
                final DataCore data = response.data;
                if (!data.hasError) {
                    ToolsCore.displayInfo(data.message);
                    // The id removed is the one the server echoes back in its reply, not the
                    // idCart captured in the dialog.
                    removeCartById(KeyuppsavedcartsActivity.response.data.carts, response.data.id_keyuppsavedcarts);
                } else {
                    ToolsCore.displayErrors(this, data.errors);
                }
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    private void handleInvoiceResponse(String serverResponse) {
        KeyuppsavedcartsCore.KeyuppsavedcartsGetInvoiceResponse response = ToolsCore.jsonDecode(serverResponse, KeyuppsavedcartsCore.KeyuppsavedcartsGetInvoiceResponse.class);
        if (response != null) {
            if (response.hasError) {
                ToolsCore.displayErrors(this, response.errors);
                return;
            } else if (response.data != null) {
                final KeyuppsavedcartsCore.KeyuppsavedcartsGetInvoiceData data = response.data;
                if (!data.hasError) {
                    // The detail screen reads these static fields in its onCreate, so they must be
                    // set before the intent starts it.
                    KeyuppsavedcartsDetailActivity.title = data.title;
                    KeyuppsavedcartsDetailActivity.invoiceResponse = response;
                    Intent i = new Intent(KeyuppsavedcartsActivity.this, KeyuppsavedcartsDetailActivity.class);
                    // Request code 1 is the value onActivityResult checks for a deletion made on
                    // the detail screen.
                    startActivityForResult(i, 1);
                } else {
                    ToolsCore.displayErrors(this, data.errors);
                }
                return;
            }
        }
        ToolsCore.operationFailed();
    }


    private void handleLoadResponse(String serverResponse) {
        OrderCore.GetCartResponse response = ToolsCore.jsonDecode(serverResponse, OrderCore.GetCartResponse.class);
        if (response != null) {
            if (response.hasError) {
                ToolsCore.displayErrors(this, response.errors);
                return;
            } else if (response.data != null) {
                final DataCore data = response.data;
                if (!data.hasError) {
                    // openOrderStep1 comes from the base class and receives the whole decoded cart
                    // reply.
                    openOrderStep1(response);
                } else {
                    ToolsCore.displayErrors(this, data.errors);
                }
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The detail screen reports a deleted cart's id
        if ((resultCode == RESULT_OK) && (requestCode == 1)) {
            // A missing extra yields the default 0, which is treated as no deletion.
            int id = data.getIntExtra("id_keyuppsavedcarts", 0);
            if (id == 0) return;
            removeCartById(response.data.carts, id);
        }
    }

    private void removeCartById(ArrayList<KeyuppsavedcartsCore.Cart> carts, int idCart) {
        // Linear search for the first cart with a matching id. With ids [5, 9, 12] and idCart 9,
        // the loop stops at index 1, the list becomes [5, 12] and the adapter is told that
        // position 1 was removed. An id not in the list leaves everything unchanged.
        int index = -1;
        for (int i = 0; i < carts.size(); i++) {
            if (carts.get(i).id_keyuppsavedcarts == idCart) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        carts.remove(index);
        adapter.notifyItemRemoved(index);
        // Once the last cart is removed, the list is replaced by the empty message.
        if ((carts == null) || (carts.size() == 0))
            showEmptyState();
    }
}
