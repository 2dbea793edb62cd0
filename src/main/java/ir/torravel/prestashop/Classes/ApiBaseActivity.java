package ir.torravel.prestashop.Classes;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.AccountOptionsActivity;
import ir.torravel.prestashop.Activities.AlertsActivity;
import ir.torravel.prestashop.Activities.ContactActivity;
import ir.torravel.prestashop.Activities.IdentityActivity;
import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.OrderHistoryActivity;
import ir.torravel.prestashop.Activities.OrderStep1Activity;
import ir.torravel.prestashop.Activities.PasswordActivity;
import ir.torravel.prestashop.Activities.ProductPageActivity;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.Activities.UpdateActivity;
import ir.torravel.prestashop.Activities.WelcomeActivity;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.CoreClasses.WebServiceCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.ProductAlert;
import ir.torravel.prestashop.PrestaShopClasses.ContactCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;
import ir.torravel.prestashop.PrestaShopClasses.OrderHistoryCore;

import java.util.HashMap;

/**
 * A screen that talks to the web service: ApiRequester hands every reply to handleResponse. It
 * also holds the empty / error state views, the cart badge, and the requests that open the
 * account pages from menus, shortcuts and floating buttons.
 */
public class ApiBaseActivity extends BaseHeaderActivity {
    /**
     * Id of the latest request this screen started.
     */
    protected String pendingRequest;
    /**
     * 0 while the empty state shows, 1 while the error state shows.
     */
    protected int state = 0;
    protected CustomButton emptyButton;
    protected ProgressBar progressBar;
    /**
     * Titles of the screens that requests will open, by action.
     */
    protected HashMap<String, String> requestParams = new HashMap<>();

    /**
     * Returns false when the request failed (no reply), so subclasses stop there.
     */
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        if (requestId != null && requestId.equals(pendingRequest))
            pendingRequest = null;
        if (!success)
            return false;
        switch (action) {
            case "get_customer_orders":
                OrderHistoryCore.GetOrdersResponse orders = ToolsCore.jsonDecode(response, OrderHistoryCore.GetOrdersResponse.class);
                if (isValid(orders, orders == null ? null : orders.data)) {
                    OrderHistoryActivity.ordersResponse = orders;
                    startActivity(new Intent(this, OrderHistoryActivity.class));
                }
                break;
            case "get_wish_products":
            case "get_alerts":
                // Wish products and alerts come in the same shape and share one list screen.
                ProductAlert.GetAlertsResponse alerts = ToolsCore.jsonDecode(response, ProductAlert.GetAlertsResponse.class);
                if (isValid(alerts, alerts == null ? null : alerts.data)) {
                    AlertsActivity.title = requestParams.get(action);
                    AlertsActivity.alertsResponse = alerts;
                    startActivity(new Intent(this, AlertsActivity.class).putExtra("action", action));
                }
                break;
            case "get_contact":
                ContactCore.GetContactResponse contact = ToolsCore.jsonDecode(response, ContactCore.GetContactResponse.class);
                if (isValid(contact, contact == null ? null : contact.data)) {
                    ContactActivity.title = requestParams.get(action);
                    ContactActivity.contactResponse = contact;
                    startActivity(new Intent(this, ContactActivity.class));
                }
                break;
            case "get_version_info":
                WebServiceCore.GetShopInfoResponse info = ToolsCore.jsonDecode(response, WebServiceCore.GetShopInfoResponse.class);
                if (isValid(info, info == null ? null : info.data)) {
                    if (info.data.version_info == null) {
                        ToolsCore.displayInfo(Tr.trans("You are using the latest version."));
                    } else {
                        UpdateActivity.versionInfo = info.data.version_info;
                        startActivity(new Intent(this, UpdateActivity.class));
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Shows the reply's errors, or a failure notice when it did not decode or has no data.
     */
    protected boolean isValid(ResponseCore response, DataCore data) {
        if (response == null || (!response.hasError && data == null)) {
            ToolsCore.operationFailed();
            return false;
        }
        if (response.hasError || data.hasError) {
            ToolsCore.displayErrors(this, response.hasError ? response.errors : data.errors);
            return false;
        }
        return true;
    }

    // region state views

    protected void bindViews() {
        emptyButton = findViewById(R.id.emptyViewButton);
        progressBar = findViewById(R.id.commonProgressBar);
    }

    protected void showProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    protected void hideProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    protected void showEmptyView() {
        View container = findViewById(R.id.emptyViewContainer);
        if (container != null)
            container.setVisibility(View.VISIBLE);
    }

    protected void hideEmptyView() {
        View container = findViewById(R.id.emptyViewContainer);
        if (container != null)
            container.setVisibility(View.GONE);
    }

    /**
     * The button retries (state 1).
     */
    protected void showErrorState(String message) {
        showState(1, message, Tr.trans("Retry"), null);
    }

    /**
     * The button does what action names (state 0); icon is a glyph of the icon font, or null.
     */
    protected void showEmptyState(String title, String action, String icon) {
        showState(0, title, action, icon);
    }

    private void showState(int state, String message, String buttonText, String icon) {
        this.state = state;
        hideProgressBar();
        TextView label = findViewById(R.id.emptyViewLabel);
        if (label != null)
            HomeLayoutBuilder.setTextStyled(label, message);
        TextView iconLabel = findViewById(R.id.emptyViewIcon);
        if (iconLabel != null) {
            iconLabel.setVisibility(icon == null ? View.GONE : View.VISIBLE);
            iconLabel.setText(icon);
        }
        if (emptyButton != null) {
            emptyButton.setText(buttonText);
            HomeLayoutBuilder.styleCustomButton(emptyButton, true);
        }
        showEmptyView();
    }

    // endregion

    // region cart badge

    protected void initCartButton() {
        View cartButton = findViewById(R.id.toolbarButtonCartContainer);
        if (cartButton == null)
            return;
        cartButton.setVisibility(View.VISIBLE);
        cartButton.setOnClickListener(view -> openOrderStep1());
        refreshCartBadge();
    }

    protected void refreshCartBadge() {
        TextView badge = findViewById(R.id.toolbarButtonCartBadge);
        if (badge == null)
            return;
        int count = G.getCookie().nb_products;
        badge.setText(ToolsCore.displayDigits(String.valueOf(count)));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCartBadge();
    }

    // endregion

    // region navigation

    public void openProductPage(int id_product, int id_product_attribute, String name) {
        Intent intent = new Intent(this, ProductPageActivity.class);
        intent.putExtra("id_product", id_product);
        intent.putExtra("id_product_attribute", id_product_attribute);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * The cart screen fetches the cart itself.
     */
    public void openOrderStep1() {
        openOrderStep1(null);
    }

    public void openOrderStep1(OrderCore.GetCartResponse cart) {
        // A cart from reorder or a voucher may be new to the cookie.
        if (cart != null)
            CookieCore.update(cart);
        OrderStep1Activity.cartResponse = cart;
        startActivity(new Intent(this, OrderStep1Activity.class));
    }

    /**
     * A customer gets the account options, a guest the login screen.
     */
    public void openAccount() {
        startActivity(new Intent(this, G.hasCustomerDisplay() ? AccountOptionsActivity.class : LoginActivity.class));
    }

    public void onUserIconClick() {
        openAccount();
    }

    public void logout() {
        CookieCore.logout();
        ToolsCore.displayInfo(Tr.trans("You have been logged out."));
    }

    public void requestCustomerOrders(String title) {
        requestWithTitle("get_customer_orders", title);
    }

    public void requestWishProducts(String title) {
        requestWithTitle("get_wish_products", title);
    }

    public void requestAlerts(String title) {
        requestWithTitle("get_alerts", title);
    }

    public void requestContact(String title) {
        requestWithTitle("get_contact", title);
    }

    public void requestVersionInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("version_name", ToolsCore.getVersionName(this));
        pendingRequest = ApiRequester.requestWithLoading(this, "get_version_info", params);
    }

    private void requestWithTitle(String action, String title) {
        pendingRequest = ApiRequester.requestWithLoading(this, action, null);
        requestParams.put(action, title);
    }

    protected void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
    }

    protected void startUpdateActivity() {
        startActivity(new Intent(this, UpdateActivity.class));
    }

    protected void startWelcomeActivity() {
        startActivity(new Intent(this, WelcomeActivity.class));
    }

    protected void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Opens the home screen over the running one; RouterActivity's startMainActivity hands on the
     * page that this screen's extras name.
     */
    protected void bringMainActivityToFront() {
        startMainActivity();
    }

    /**
     * Opens the app at the page that the launching intent's extras name (a pushed message's data),
     * through the splash screen, which routes them.
     */
    protected void openLinkedPage() {
        Intent intent = new Intent(this, SplashActivity.class);
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        startActivity(intent);
    }

    // endregion

    // region account option handlers (AccountOptionCore.gotoOption); AccountOptionsActivity
    // handles them, other screens open identity and password themselves and the account options
    // for the rest

    public void onAddressesOptionSelected(String option) {
        openAccount();
    }

    public void onCartRulesOptionSelected(String option) {
        openAccount();
    }

    public void onIdentityOptionSelected(String option) {
        IdentityActivity.pageTitle = option;
        startActivity(new Intent(this, IdentityActivity.class));
    }

    public void onKeyuppsavedcartsOptionSelected(String option) {
        openAccount();
    }

    public void onLoyaltyOptionSelected(String option) {
        openAccount();
    }

    public void onPrepaymentOptionSelected(String option) {
        openAccount();
    }

    public void onReferralbyphoneOptionSelected(String option) {
        openAccount();
    }

    public void onPasswordOptionSelected(String option) {
        PasswordActivity.title = option;
        startActivity(new Intent(this, PasswordActivity.class));
    }

    public void onLogoutOptionSelected() {
        logout();
    }

    // endregion
}
