/*
 * Lists products from a static response and lets the user remove one after confirming. The same
 * screen serves the wish list: the "action" extra of the launching intent picks the remove
 * request. confirmRemoveAlert stores the row position and sends the request. When the reply
 * arrives, handleSwitchResponse removes the row at that stored position. An empty list shows a
 * message with a Back button.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseActivity;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.ProductAlert;
import ir.torravel.prestashop.adapters.WishProductAdapter;

import java.util.HashMap;

public class AlertsActivity extends BaseActivity {
    public static String title;
    /**
     * Set by the launching screen before start; a null response, data or product list closes the
     * screen.
     */
    public static ProductAlert.GetAlertsResponse alertsResponse;
    private RecyclerView recyclerView;
    private LinearLayout emptyViewContainer;
    /**
     * Position of the row being removed, kept from the confirmation until the reply, since the
     * reply itself carries no position.
     */
    private int selectedPosition;
    private WishProductAdapter adapter;

    private void removeSelectedAlert() {
        alertsResponse.data.products.remove(selectedPosition);
        // When the last row goes, the empty view replaces the list instead of notifying the
        // adapter.
        if (alertsResponse.data.products.size() == 0)
            showEmptyView();
        else
            adapter.notifyItemRemoved(selectedPosition);
    }

    private void initAdapter() {
        adapter = new WishProductAdapter(this, alertsResponse.data.products);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void initViews() {
        emptyViewContainer = findViewById(R.id.emptyViewContainer);
        recyclerView = findViewById(R.id.commonRecyclerView);
        TextView emptyViewLabel = findViewById(R.id.emptyViewLabel);
        HomeLayoutBuilder.setTextStyled(emptyViewLabel, alertsResponse.data.empty_message);
        CustomButton emptyViewButton = findViewById(R.id.emptyViewButton);
        emptyViewButton.setText(Tr.trans("Back"));
        HomeLayoutBuilder.styleCustomButton(emptyViewButton, true);
        emptyViewButton.setOnClickListener(view -> finish());
    }

    private void loadContent() {
        if (alertsResponse == null || alertsResponse.data == null || alertsResponse.data.products == null) {
            finish();
            return;
        }
        initViews();
        // The adapter is created only when there are rows; an empty response never gets one.
        if (alertsResponse.data.products.size() == 0)
            showEmptyView();
        else
            initAdapter();
    }

    protected void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void confirmRemoveAlert(final int id_product, final int id_product_attribute, String name, int position) {
        String message = Tr.trans("Delete \"%s\"?");
        message = String.format(message, name);
        ToolsCore.showDialogYesNo(this, message, (dialog, which) -> {
            // Stored only inside the yes handler, so dismissing the dialog leaves any earlier
            // value untouched.
            selectedPosition = position;
            HashMap<String, String> args = new HashMap<>();
            args.put("id_product", String.valueOf(id_product));
            args.put("id_product_attribute", String.valueOf(id_product_attribute));
            // The wish list shares this screen; its rows come off the wish list.
            String remove = "get_wish_products".equals(getIntent().getStringExtra("action")) ? "remove_wish_product" : "remove_alert";
            pendingRequest = ApiRequester.requestWithLoading(this, remove, args);
        });
    }

    @Override
    protected void handleSwitchResponse(String response, String request) {
        // Checks run in order: top-level errors, missing data, errors inside data; only a clean
        // reply removes the row.
        ProductAlert.SwitchAlertResponse switchResponse = ToolsCore.jsonDecode(response, ProductAlert.SwitchAlertResponse.class);
        if (switchResponse != null) {
            if (switchResponse.hasError) {
                ToolsCore.displayErrors(this, switchResponse.errors);
            } else if (switchResponse.data == null) {
                ToolsCore.operationFailed();
            } else if (switchResponse.data.hasError) {
                ToolsCore.displayErrors(this, switchResponse.data.errors);
            } else {
                // The row is removed before the server's message is shown.
                removeSelectedAlert();
                ToolsCore.displayInfo(switchResponse.data.message);
            }
        } else {
            ToolsCore.operationFailed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.common_recycler_view_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.List, title);
            setAccountOptionBreadCrumb("alerts");
        } else {
            setContentView(R.layout.common_recycler_view);
            HomeLayoutBuilder.setupToolbar(this, title);
        }
        loadContent();
    }
}
