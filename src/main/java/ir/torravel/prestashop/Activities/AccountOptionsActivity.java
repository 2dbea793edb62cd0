/*
 * Shows the signed-in customer's account menu and turns each menu choice into either a new screen
 * or a server request whose reply opens a screen. onCreate picks the custom or standard layout,
 * points infoLabel at that layout's header text, builds the option list from the configuration and
 * fills in the customer's name and identity. Most option callbacks start an API request and store
 * the option's label in requestParams under the action name. handleResponse then routes the reply
 * by that same action to a handler that checks it, hands it to the target activity through static
 * fields and starts that activity.
 */
package ir.torravel.prestashop.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Classes.SpacingDecoration;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.KeyuppsavedcartsCore;
import ir.torravel.prestashop.Modules.LoyaltyCore;
import ir.torravel.prestashop.Modules.PrepaymentCore;
import ir.torravel.prestashop.Modules.ReferralbyphoneCore;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;
import ir.torravel.prestashop.PrestaShopClasses.CartRuleCore;
import ir.torravel.prestashop.adapters.AccountOptionAdapter;
import ir.torravel.prestashop.adapters.CustomAccountOptionAdapter;

public class AccountOptionsActivity extends ApiBaseActivity {

    /**
     * Points at a different view per layout: applyPageType sets it in the custom layout and
     * setupInfoLabel in the standard one. updateUserInfo writes to it, so one of those two must
     * have run first.
     */
    private TextView infoLabel;

    private void setupOptionsList() {
        // With no configured options the RecyclerView gets no adapter or layout manager. In the
        // standard layout this also skips the account icon setup below.
        if (G.getConfiguration().account_options == null || G.getConfiguration().account_options.size() == 0)
            return;

        RecyclerView accountOptionsRecyclerView = findViewById(R.id.accountOptionsRecyclerView);
        RecyclerView.Adapter adapter;
        if (G.isCustomApp()) {
            adapter = new CustomAccountOptionAdapter(this, G.getConfiguration().account_options);
            // The custom footer height is read as a pixel dimension and passed to
            // SpacingDecoration together with 1 and 0.
            int footerHeight = (int) getResources().getDimension(R.dimen.custom_app_footer_height);
            accountOptionsRecyclerView.addItemDecoration(new SpacingDecoration(1, 0, footerHeight));
        } else {
            adapter = new AccountOptionAdapter(this, G.getConfiguration().account_options);

            ImageView accountOptionsIconImageView = findViewById(R.id.accountOptionsIconImageView);
            // The icon is shown only when account_icon has a non-empty URL, and its background
            // takes the configured primary colour; in every other case the view is hidden.
            if (G.getConfiguration().account_icon != null && !ToolsCore.isNullOrEmpty(G.getConfiguration().account_icon.url)) {
                ImageLoader.loadImage(this, G.getConfiguration().account_icon.url, accountOptionsIconImageView);
                accountOptionsIconImageView.setVisibility(View.VISIBLE);
                accountOptionsIconImageView.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
            } else {
                accountOptionsIconImageView.setVisibility(View.GONE);
            }
        }

        accountOptionsRecyclerView.setHasFixedSize(true);
        accountOptionsRecyclerView.setAdapter(adapter);
        accountOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    /**
     * The action argument is the request's action, used as the key for the label the option
     * handler stored in requestParams.
     */
    private void handleAddressesResponse(String result, String action) {
        AddressCore.GetAddressesResponse response = ToolsCore.jsonDecode(result, AddressCore.GetAddressesResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
            return;
        }
        // Errors can come at two levels, on the whole response and on its data, so both are
        // checked before anything is opened.
        if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
            return;
        }
        if (response.data == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (response.data.hasError) {
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }

        // The title is the option label stored by onAddressesOptionSelected under the same action
        // key. The result goes to AddressesActivity through static fields rather than Intent
        // extras, so both must be set before startActivity.
        AddressesActivity.title = requestParams.get(action);
        AddressesActivity.addressesResponse = response;

        startActivity(new Intent(this, AddressesActivity.class));
    }

    /**
     * Same checks as the addresses handler, plus an empty or missing cart_rules list shows the
     * server's message instead of opening an empty discounts screen.
     */
    private void handleCartRulesResponse(String result, String action) {
        CartRuleCore.GetCustomerCartRulesResponse response = ToolsCore.jsonDecode(result, CartRuleCore.GetCustomerCartRulesResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
            return;
        }
        if (response.data == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (response.data.hasError) {
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }
        if (response.data.cart_rules == null || response.data.cart_rules.size() == 0) {
            ToolsCore.displayInfo(response.data.message);
            return;
        }

        DiscountsActivity.pageTitle = requestParams.get(action);
        DiscountsActivity.cartRulesResponse = response;

        startActivity(new Intent(this, DiscountsActivity.class));
    }

    /**
     * Same pattern as the cart rules handler: a missing or empty carts list shows empty_message
     * and opens nothing.
     */
    private void handleKeyuppsavedcartsResponse(String result, String action) {
        KeyuppsavedcartsCore.KeyuppsavedcartsResponse response = ToolsCore.jsonDecode(result, KeyuppsavedcartsCore.KeyuppsavedcartsResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
            return;
        }
        if (response.data == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (response.data.hasError) {
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }
        if (response.data.carts == null || response.data.carts.size() == 0) {
            ToolsCore.displayInfo(response.data.empty_message);
            return;
        }

        KeyuppsavedcartsActivity.toolbarTitle = requestParams.get(action);
        KeyuppsavedcartsActivity.response = response;

        startActivity(new Intent(this, KeyuppsavedcartsActivity.class));
    }

    /**
     * An empty or missing orders list shows empty_message instead of opening LoyaltyActivity.
     */
    private void handleLoyaltyResponse(String result, String action) {
        LoyaltyCore.GetLoyaltyResponse response = ToolsCore.jsonDecode(result, LoyaltyCore.GetLoyaltyResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
            return;
        }
        if (response.data == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (response.data.hasError) {
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }
        if (response.data.orders == null || response.data.orders.size() == 0) {
            ToolsCore.displayInfo(response.data.empty_message);
            return;
        }

        LoyaltyActivity.title = requestParams.get(action);
        LoyaltyActivity.loyaltyResponse = response;

        startActivity(new Intent(this, LoyaltyActivity.class));
    }

    /**
     * Unlike the list handlers there is no emptiness check: any reply whose two error flags are
     * clear opens PrepaymentActivity.
     */
    private void handlePrepaymentResponse(String result, String action) {
        PrepaymentCore.PrepaymentResponse response = ToolsCore.jsonDecode(result, PrepaymentCore.PrepaymentResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
            return;
        }
        if (response.data == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (response.data.hasError) {
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }

        PrepaymentActivity.title = requestParams.get(action);
        PrepaymentActivity.prepaymentResponse = response;

        startActivity(new Intent(this, PrepaymentActivity.class));
    }

    /**
     * Opens ReferralbyphoneActivity once both error levels are clear, with no emptiness check.
     */
    private void handleReferralResponse(String result, String action) {
        ReferralbyphoneCore.GetReferralbyphoneResponse response = ToolsCore.jsonDecode(result, ReferralbyphoneCore.GetReferralbyphoneResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
            return;
        }
        if (response.data == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (response.data.hasError) {
            ToolsCore.displayErrors(this, response.data.errors);
            return;
        }

        ReferralbyphoneActivity.title = requestParams.get(action);
        ReferralbyphoneActivity.response = response;

        startActivity(new Intent(this, ReferralbyphoneActivity.class));
    }

    private void updateUserInfo() {
        CookieCore.Cookie cookie = G.getCookie();
        // The display name and identity are joined with CRLF so they show on two lines of the
        // label.
        String text = cookie.context_customer_display + "\r\n" + cookie.context_customer_identity;
        infoLabel.setText(text);
    }

    private void setupInfoLabel() {
        infoLabel = findViewById(R.id.accountOptionsLabelInfo);
        // Standard layout only: the label is coloured from the configuration's primary and
        // header_icons colours.
        infoLabel.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
        infoLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
    }

    // region option select handlers

    @Override
    public void onAddressesOptionSelected(String option) {
        // The option label is stored under the action name so that handleResponse can pass the
        // action and the handler can read the label back as the next screen's title.
        pendingRequest = ApiRequester.requestWithLoading(this, "get_customer_addresses", null);
        requestParams.put("get_customer_addresses", option);
    }

    @Override
    public void onCartRulesOptionSelected(String option) {
        pendingRequest = ApiRequester.requestWithLoading(this, "get_customer_cart_rules", null);
        requestParams.put("get_customer_cart_rules", option);
    }

    @Override
    public void onIdentityOptionSelected(String option) {
        IdentityActivity.pageTitle = option;
        // Request code 1 is not checked in onActivityResult, which refreshes the user info after
        // any RESULT_OK.
        startActivityForResult(new Intent(this, IdentityActivity.class), 1);
    }

    @Override
    public void onKeyuppsavedcartsOptionSelected(String option) {
        pendingRequest = ApiRequester.requestWithLoading(this, "get_keyuppsavedcarts", null);
        requestParams.put("get_keyuppsavedcarts", option);
    }

    @Override
    public void onLoyaltyOptionSelected(String option) {
        pendingRequest = ApiRequester.requestWithLoading(this, "get_loyalty", null);
        requestParams.put("get_loyalty", option);
    }

    @Override
    public void onPrepaymentOptionSelected(String option) {
        pendingRequest = ApiRequester.requestWithLoading(this, "get_prepayment", null);
        requestParams.put("get_prepayment", option);
    }

    @Override
    public void onReferralbyphoneOptionSelected(String option) {
        pendingRequest = ApiRequester.requestWithLoading(this, "get_referralbyphone", null);
        requestParams.put("get_referralbyphone", option);
    }

    @Override
    public void onPasswordOptionSelected(String option) {
        PasswordActivity.title = option;
        startActivity(new Intent(this, PasswordActivity.class));
    }

    // endregion

    @Override
    public void onLogoutOptionSelected() {
        // Only the confirm branch runs the lambda. It logs out, then returns RESULT_OK with the
        // launching Intent so the caller can react before this screen closes.
        ToolsCore.showDialogYesNo(this, Tr.trans("Are you sure you want to log out?"), (dialogInterface, result) -> {
            CookieCore.logout();
            ToolsCore.displayInfo(Tr.trans("You have been logged out."));
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        });
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // A false result from the base class stops handling. Actions not listed below are ignored
        // but still report true.
        if (!super.handleResponse(success, requestId, action, response))
            return false;

        switch (action) {
            case "get_customer_addresses":
                handleAddressesResponse(response, action);
                break;
            case "get_customer_cart_rules":
                handleCartRulesResponse(response, action);
                break;
            case "get_keyuppsavedcarts":
                handleKeyuppsavedcartsResponse(response, action);
                break;
            case "get_loyalty":
                handleLoyaltyResponse(response, action);
                break;
            case "get_prepayment":
                handlePrepaymentResponse(response, action);
                break;
            case "get_referralbyphone":
                handleReferralResponse(response, action);
                break;
        }
        return true;
    }

    // region activity methods

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed child screens leave the label as it was.
        if (resultCode != Activity.RESULT_OK)
            return;

        updateUserInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after the locale change.
        HomeLayoutBuilder.applyRtlLocale(this);

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_account_options_custom);
            // In the custom layout this override assigns infoLabel, which updateUserInfo on the
            // last line of onCreate needs.
            applyPageType(BaseHeaderActivity.PageType.Account);
        } else {
            setContentView(R.layout.activity_account_options);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Manage account"));
            setupInfoLabel();
        }
        setupOptionsList();
        updateUserInfo();
    }

    @Override
    protected void applyPageType(BaseHeaderActivity.PageType pageType) {
        // The header title is the translated "Manage account", the same text the standard toolbar
        // uses.
        super.applyPageTypeWithTitle(pageType, Tr.trans("Manage account"));

        infoLabel = findViewById(R.id.activityAccountOptionsHeaderUserInfo);
        // The text colour comes from custom_colors, which G.getConfiguration fills with defaults
        // if the stored configuration lacks it.
        infoLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_fg));
    }

    // endregion
}
