/*
 * Lists the customer's cart rules from a static response in a vertical list and lets one be
 * applied to the cart. addDiscount sends the rule's code as an "add_discount" request. The reply
 * is decoded as a cart: on success order step 1 is opened, and on failure the errors are shown.
 * With no rules to show, the activity closes at once.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseActivity;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CartRuleCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.adapters.DiscountAdapter;

import java.util.HashMap;

public class DiscountsActivity extends BaseActivity {

    /**
     * Static, so it must be set before launch; it is used as the header title in custom builds and
     * as the toolbar title otherwise.
     */
    static String pageTitle;

    private RecyclerView recyclerView;
    /**
     * Static data read by showCartRules; a null response, null data or an empty list makes the
     * screen close.
     */
    static CartRuleCore.GetCustomerCartRulesResponse cartRulesResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HomeLayoutBuilder.applyRtlLocale(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.common_recycler_view_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.List, pageTitle);
            setAccountOptionBreadCrumb("discount");
        } else {
            setContentView(R.layout.common_recycler_view);

            HomeLayoutBuilder.setupToolbar(this, pageTitle);
        }

        showCartRules();
    }

    /**
     * Closing right away avoids showing an empty list; the recycler view is looked up and filled
     * only when rules exist.
     */
    private void showCartRules() {
        if (cartRulesResponse == null || cartRulesResponse.data == null || cartRulesResponse.data.cart_rules == null
                || cartRulesResponse.data.cart_rules.size() == 0) {
            finish();
        } else {
            findRecyclerView();
            setupRecyclerView();
        }
    }

    private void findRecyclerView() {
        recyclerView = findViewById(R.id.commonRecyclerView);
    }

    private void setupRecyclerView() {
        DiscountAdapter adapter = new DiscountAdapter(this, cartRulesResponse.data.cart_rules);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    /**
     * Public so code outside this class can apply a chosen rule; only the rule's code is sent, as
     * discount_name.
     */
    public void addDiscount(CartRuleCore.CartRule cartRule) {
        HashMap<String, String> data = new HashMap<>();
        data.put("discount_name", cartRule.code);

        pendingRequest = ApiRequester.requestWithLoading(this,"add_discount", data);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // When the base class returns false, that is passed on without processing; only
        // "add_discount" replies are handled here.
        if (!super.handleResponse(success, requestId, action, response)) {
            return false;
        }

        if ("add_discount".equals(action)) {
            handleAddDiscountResponse(response);
        }

        return true;
    }

    /**
     * Top-level errors and errors inside data are both shown to the user, and a reply that fails
     * to decode, or has no data, is reported as a generic failure.
     */
    private void handleAddDiscountResponse(String resString) {
        OrderCore.GetCartResponse response = ToolsCore.jsonDecode(resString, OrderCore.GetCartResponse.class);

        if (response != null) {
            if (response.hasError) {
                ToolsCore.displayErrors(this, response.errors);
                return;
            }

            if (response.data != null) {
                if (!response.data.hasError) {
                    openOrderStep1(response);
                    return;
                }

                ToolsCore.displayErrors(this, response.data.errors);
                return;
            }
        }

        ToolsCore.operationFailed();
    }
}
