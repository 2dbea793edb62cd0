/*
 * Shows a prepayment screen built from a static response: the balance, a recharge button that
 * opens a category, and a list of past activities or an empty view. Two public methods cancel an
 * activity and pay a partial amount by sending cancel_prepayment and pay_prepayment.
 * handleResponse routes their replies: a cancel removes the matching row and updates the balance,
 * and a payment opens order step 1 with the returned cart. The static response must be set before
 * the screen is created, or the screen closes at once.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.PrepaymentCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.adapters.PrepaymentActivityAdapter;

import java.util.HashMap;

public class PrepaymentActivity extends ApiBaseActivity {
    /**
     * Static, and removeActivity edits its activities list in place.
     */
    public static PrepaymentCore.PrepaymentResponse prepaymentResponse;

    public static String title;

    private RecyclerView recyclerView;
    private PrepaymentActivityAdapter adapter;
    private TextView balanceLabel;
    private TextView emptyLabel;
    private LinearLayout emptyContainer;
    private CustomButton addButton;

    /**
     * Does nothing when the response is null; otherwise it opens the category given by id_category
     * and name_category.
     */
    private void openCategoryPage() {
        if (prepaymentResponse != null) {
            PrepaymentCore.PrepaymentData data = prepaymentResponse.data;
            ToolsCore.gotoCategoryPage(this, data.id_category, data.name_category);
        }
    }

    private void setupRecyclerView() {
        // Built only when there is at least one activity; otherwise showEmptyList runs instead and
        // adapter stays null.
        adapter = new PrepaymentActivityAdapter(this, prepaymentResponse.data);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void initViews() {
        // The empty view's own button is hidden; this screen uses only its label.
        findViewById(R.id.emptyViewButton).setVisibility(View.GONE);

        emptyContainer = findViewById(R.id.emptyViewContainer);
        emptyLabel = findViewById(R.id.emptyViewLabel);
        recyclerView = findViewById(R.id.commonRecyclerView);
        balanceLabel = findViewById(R.id.prepaymentLabelBalance);
        addButton = findViewById(R.id.prepaymentButtonAdd);

        HomeLayoutBuilder.applyDefaultTextColor(emptyLabel);
        HomeLayoutBuilder.applyDefaultTextColor(balanceLabel);

        addButton.setOnClickListener(view -> openCategoryPage());
    }

    private void loadPrepayment() {
        // Closes the screen when there is no response or data; views are bound only after this
        // check passes.
        if (prepaymentResponse == null || prepaymentResponse.data == null) {
            finish();
            return;
        }

        initViews();

        emptyLabel.setText(prepaymentResponse.data.empty_message);
        balanceLabel.setText(prepaymentResponse.data.balance);
        addButton.setText(prepaymentResponse.data.translate("Recharge my wallet"));

        // Recharging is enabled only for a positive category id, so id_category 0 gives a disabled
        // button styled to match.
        boolean buttonStatus = prepaymentResponse.data.id_category > 0;
        addButton.setEnabled(buttonStatus);
        HomeLayoutBuilder.styleCustomButton(addButton, buttonStatus);

        // A null or empty activities list shows the empty view instead of the list.
        if (prepaymentResponse.data.activities == null || prepaymentResponse.data.activities.size() == 0)
            showEmptyList();
        else
            setupRecyclerView();
    }

    /**
     * On success, the cancelled activity's id and the new balance from the reply are passed to
     * removeActivity; either error level shows its errors instead.
     */
    private void handleCancelResponse(String response) {
        PrepaymentCore.PrepaymentCancelResponse r = ToolsCore.jsonDecode(response, PrepaymentCore.PrepaymentCancelResponse.class);
        if (r != null) {
            if (r.hasError)
                ToolsCore.displayErrors(this, r.errors);
            else if (r.data != null) {
                if (!r.data.hasError) {
                    ToolsCore.displayInfo(r.data.message);
                    removeActivity(r.data.id_prepayment_last_activities, r.data.balance);
                } else
                    ToolsCore.displayErrors(this, r.data.errors);
            } else
                ToolsCore.operationFailed();
        } else
            ToolsCore.operationFailed();
    }

    /**
     * The pay_prepayment reply is decoded as a cart response and passed to openOrderStep1 only
     * when both error levels are clear.
     */
    private void handleCartResponse(String response) {
        OrderCore.GetCartResponse r = ToolsCore.jsonDecode(response, OrderCore.GetCartResponse.class);
        if (r != null) {
            if (r.hasError)
                ToolsCore.displayErrors(this, r.errors);
            else if (r.data != null) {
                if (!r.data.hasError)
                    openOrderStep1(r);
                else
                    ToolsCore.displayErrors(this, r.data.errors);
            } else
                ToolsCore.operationFailed();
        } else
            ToolsCore.operationFailed();
    }

    private void showEmptyList() {
        recyclerView.setVisibility(View.GONE);

        emptyContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the balance first, then finds the row by id with a linear scan; if no row matches,
     * only the balance changes. For example, with ids 7, 9 and 12, cancelling 9 gives position 1,
     * that item is removed and position 1 is reported to the adapter, leaving two rows.
     */
    private void removeActivity(int idLastActivity, String balance) {
        balanceLabel.setText(balance);

        int itemPosition = -1;
        for (int i = 0; i < prepaymentResponse.data.activities.size(); i++)
            if (prepaymentResponse.data.activities.get(i).id_prepayment_last_activities == idLastActivity) {
                itemPosition = i;
                break;
            }

        if (itemPosition == -1)
            return;

        prepaymentResponse.data.activities.remove(itemPosition);

        adapter.notifyItemRemoved(itemPosition);

        //the last activity removed
        if (prepaymentResponse.data.activities.size() == 0)
            showEmptyList();
    }

    /**
     * Nothing is sent until the user confirms; the positive action sends cancel_prepayment with
     * the activity id.
     */
    public void confirmCancel(int idLastActivity) {
        ToolsCore.showDialogYesNo(
                this,
                prepaymentResponse.data.translate("Cancel partial payment?"),
                (dialog, id) -> {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id_prepayment_last_activities", String.valueOf(idLastActivity));

                    pendingRequest = ApiRequester.requestWithLoading(this, "cancel_prepayment", params);
                }
        );
    }

    /**
     * The id is sent as id_partial; handleResponse passes the reply to handleCartResponse.
     */
    public void payPartial(int idPrepayment) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_partial", String.valueOf(idPrepayment));

        pendingRequest = ApiRequester.requestWithLoading(this, "pay_prepayment", params);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        if (!super.handleResponse(success, requestId, action, response))
            return false;

        // Any other action is ignored once the base handler has accepted the response.
        switch (action) {
            case "cancel_prepayment":
                handleCancelResponse(response);
                break;

            case "pay_prepayment":
                handleCartResponse(response);
                break;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HomeLayoutBuilder.applyRtlLocale(this);
        // This screen uses one layout and a plain toolbar for every app, titled with the static
        // title.
        setContentView(R.layout.activity_prepayment);

        HomeLayoutBuilder.setupToolbar(this, title);

        loadPrepayment();
    }
}
