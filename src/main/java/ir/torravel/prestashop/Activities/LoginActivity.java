/*
 * Shows a tabbed login/register screen whose fragments call login, register and
 * sendPasswordRecovery, each of which sends an API request with a loading indicator. Replies come
 * back through handleResponse, which routes them by action name to the login or verification
 * handler. Verification replies can launch the code-verification or create-account screen, passing
 * data through their static fields and telling the results apart by request codes 1, 2 and 3 in
 * onActivityResult. Every successful path ends in finishLogin. A post-registration link is opened
 * from onResume, using the pendingUrlOpen and finishOnResume flags, so the screen closes only
 * after the user comes back from the link.
 */
package ir.torravel.prestashop.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cpersia.R;
import com.google.android.material.tabs.TabLayout;

import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.FragmentListPagerAdapter;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.CoreClasses.ConfigurationCore;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.LoginCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;
import ir.torravel.prestashop.Fragments.LoginFragment;
import ir.torravel.prestashop.Fragments.RegisterFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivity extends ApiBaseActivity {
    /**
     * Package-visible static that is read only when the new-customer code-verification screen
     * returns OK (request code 1), where it is passed on as the create-account form response.
     */
    static CustomerCore.SendVerificationCodeResponse verificationResponse;

    /**
     * Last verification reply that passed every check; it is reset to null at the start of each
     * verification reply, so a failed reply leaves it null and onRegistrationCompleted then
     * finishes directly.
     */
    private CustomerCore.SendVerificationCodeResponse pendingVerification;
    /**
     * Credentials from the latest login attempt; they are written to the cookie only after a
     * successful authentication reply.
     */
    private String email, password;
    /**
     * noGuest selects the start-tab setting and what finishLogin does; the other two flags hand
     * the post-registration link over to onResume.
     */
    private boolean pendingUrlOpen = false, finishOnResume = false, noGuest = false;

    private void readIntentExtras() {
        // A missing extra counts as false.
        noGuest = getIntent().getBooleanExtra("noGuest", false);
    }

    private void setupTabs() {
        TabLayout tabs = findViewById(R.id.loginTabs);
        ViewPager pager = findViewById(R.id.loginContainer);
        RegisterFragment register = new RegisterFragment();
        LoginFragment login = new LoginFragment();
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Right-to-left layouts put the register page first, and the title and index blocks below
        // must follow the same order.
        if (G.getLocalization().is_rtl == 1) {
            fragments.add(register);
            fragments.add(login);
        } else {
            fragments.add(login);
            fragments.add(register);
        }
        // The adapter and the two listeners keep the pager and the tab strip in step both ways;
        // titles are then set on the existing tabs by index, and a missing tab is skipped.
        pager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager));
        ArrayList<String> tabTitles = new ArrayList<>();
        // The indices mirror the fragment order chosen above.
        int loginIndex, registerIndex, startTab;
        if (G.getLocalization().is_rtl == 1) {
            tabTitles.add(Tr.trans("Register"));
            tabTitles.add(Tr.trans("Login"));
            registerIndex = 0;
            loginIndex = 1;
        } else {
            tabTitles.add(Tr.trans("Login"));
            tabTitles.add(Tr.trans("Register"));
            loginIndex = 0;
            registerIndex = 1;
        }
        // Choose the initial tab from the configuration (1 means the register tab)
        ConfigurationCore.Configuration config = G.getConfiguration();
        startTab = noGuest ? config.login_tab_no_guest : config.login_tab_normal;
        // Example: in a right-to-left layout with login_tab_normal equal to 1 and noGuest false,
        // registerIndex is 0, so the pager opens on page 0, the register fragment.
        pager.setCurrentItem(startTab == 1 ? registerIndex : loginIndex);
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null)
                tab.setText(tabTitles.get(i));
        }
        HomeLayoutBuilder.styleTabLayout(tabs);
    }

    /**
     * Runs when create-account returns OK. Only the actions url_app and url_browser with a
     * non-empty link defer the finish. Null data, an empty action, any other action value or an
     * empty link all fall through to finishLogin.
     */
    private void onRegistrationCompleted() {
        // A configured post-registration link is opened on resume; otherwise finish right away
        if (pendingVerification != null && pendingVerification.data != null && !ToolsCore.isNullOrEmpty(pendingVerification.data.after_registration_action)) {
            switch (pendingVerification.data.after_registration_action) {
                case "url_app":
                case "url_browser":
                    if (!ToolsCore.isNullOrEmpty(pendingVerification.data.after_registration_link)) {
                        pendingUrlOpen = true;
                        return;
                    }
                    break;
            }
        }
        finishLogin();
    }

    /**
     * With noGuest the main screen is started instead of a result being returned to the caller; in
     * both cases this screen closes.
     */
    private void finishLogin() {
        if (noGuest) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        } else {
            setResult(Activity.RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * Clearing pendingUrlOpen first stops the next onResume from opening the link again. The
     * action url_app maps to open mode 1 and url_browser to 0, and customer_centric equal to 1 is
     * passed as true.
     */
    private void openRegistrationLink() {
        pendingUrlOpen = false;
        // Once the user returns to the app we are done with the login flow and must close this screen
        finishOnResume = true;
        boolean inApp = pendingVerification.data.after_registration_action.equals("url_app");
        ToolsCore.openLink(this, pendingVerification.data.after_registration_link, inApp ? 1 : 0, Tr.trans("Welcome"), pendingVerification.data.customer_centric == 1);
    }

    /**
     * An undecodable reply reports a generic failure, and a reply flagged with errors shows them
     * and stays on the screen. On success, account options and icon are copied into the stored
     * configuration only when options are present. The cookie is updated from the reply, then the
     * typed email and password are added and written before finishing.
     */
    private void handleLoginResponse(String response) {
        LoginCore.LoginResponse loginResponse = ToolsCore.jsonDecode(response, LoginCore.LoginResponse.class);
        if (loginResponse == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (loginResponse.hasError) {
            ToolsCore.displayErrors(this, loginResponse.errors);
            return;
        }
        if (loginResponse.data.account_options != null) {
            ConfigurationCore.Configuration configuration = G.getConfiguration();
            configuration.account_options = loginResponse.data.account_options;
            configuration.account_icon = loginResponse.data.account_icon;
            G.setConfiguration(configuration);
        }
        CookieCore.update(loginResponse);

        CookieCore.Cookie cookie = G.getCookie();
        cookie.email = email;
        cookie.password = password;
        cookie.write();
        finishLogin();
    }

    /**
     * Errors are checked at two levels, on the reply and on its data. The outcome then depends on
     * two flags: a new customer with verification required opens code verification flow 0 (request
     * 1); a new customer without it goes straight to create-account (request 3); an existing
     * customer with verification opens flow 1 (request 2); otherwise the server message is shown
     * and the screen stays open.
     */
    private void handleVerificationResponse(String response) {
        pendingVerification = null;
        CustomerCore.SendVerificationCodeResponse verificationResponse = ToolsCore.jsonDecode(response, CustomerCore.SendVerificationCodeResponse.class);
        if (verificationResponse == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (verificationResponse.hasError) {
            ToolsCore.displayErrors(this, verificationResponse.errors);
            return;
        }
        CustomerCore.SendVerificationCodeData data = verificationResponse.data;
        if (data == null) {
            ToolsCore.operationFailed();
            return;
        }
        if (data.hasError) {
            ToolsCore.displayErrors(this, data.errors);
            return;
        }
        // Stored only after every check has passed, so the screens opened below read a valid
        // reply.
        pendingVerification = verificationResponse;
        if (data.new_customer == 1) {
            if (data.ignore_verification == 0) {
                openCodeVerification(0);
            } else {
                openCreateAccount(verificationResponse);
            }
        } else {
            if (data.ignore_verification == 0) {
                openCodeVerification(1);
            } else {
                ToolsCore.showDialogOk(this, data.message);
            }
        }
    }

    /**
     * The static fields must be set before the launch because the target screen reads them from
     * there; flow 0 maps to request code 1 and any other flow to 2.
     */
    private void openCodeVerification(int flowType) {
        CodeVerificationActivity.verificationResponse = pendingVerification;
        CodeVerificationActivity.flowType = flowType;
        startActivityForResult(new Intent(LoginActivity.this, CodeVerificationActivity.class), flowType == 0 ? 1 : 2);
    }

    /**
     * formResponse is the same object as pendingVerification when called from the verification
     * handler, and the static verificationResponse when called after code verification.
     */
    private void openCreateAccount(CustomerCore.SendVerificationCodeResponse formResponse) {
        CreateAccountActivity.verificationResponse = pendingVerification;
        CreateAccountActivity.formResponse = formResponse;
        startActivityForResult(new Intent(LoginActivity.this, CreateAccountActivity.class), 3);
    }

    /**
     * A blank entry shows the configured recovery warning and refocuses the field. Otherwise the
     * request is sent with recover_password set to 1, and its reply arrives as a
     * send_verification_code action handled like any verification reply.
     */
    public void sendPasswordRecovery(EditText editTextEmailOrMobile) {
        String emailOrMobile = editTextEmailOrMobile.getText().toString();
        if (ToolsCore.isNullOrWhiteSpace(emailOrMobile)) {
            ToolsCore.displayWarning(G.getConfiguration().registration_settings.recovery_error);
            editTextEmailOrMobile.requestFocus();
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("auto_login", "0");
        data.put("new_customer", "0");
        data.put("can_ignore_verification", "1");
        data.put("email_or_mobile", emailOrMobile);
        data.put("recover_password", "1");
        pendingRequest = ApiRequester.requestWithLoading(this, "send_verification_code", data);
    }

    /**
     * A blank email or password only moves the focus, with no message, and the credentials are
     * kept only once both are non-blank.
     */
    public void login(EditText editTextEmail, EditText editTextPassword) {
        String email = editTextEmail.getText().toString();
        if (ToolsCore.isNullOrWhiteSpace(email)) {
            editTextEmail.requestFocus();
            return;
        }
        String password = editTextPassword.getText().toString();
        if (ToolsCore.isNullOrWhiteSpace(password)) {
            editTextPassword.requestFocus();
            return;
        }
        this.email = editTextEmail.getText().toString();
        this.password = editTextPassword.getText().toString();
        HashMap<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("passwd", password);
        pendingRequest = ApiRequester.requestWithLoading(this, "authentication", data);
    }

    /**
     * In dual-field mode the configuration decides which field holds the email and which the
     * mobile, and required values are checked with isNullOrEmpty, so whitespace passes.
     * Single-field mode uses isNullOrWhiteSpace. Example: with email first, mobile required and
     * the second field empty, hasError is true, the registration warning appears and nothing is
     * sent.
     */
    public void register(EditText editTextEmailOrMobile, EditText editTextMobile) {
        HashMap<String, String> data = new HashMap<>();
        boolean hasError = false;
        if (G.getConfiguration().registration_settings.isDualFieldRegistrationEnabled()) {
            boolean isEmailFirst = G.getConfiguration().registration_settings.isEmailFirstFieldForRegistration();
            String email = isEmailFirst ? editTextEmailOrMobile.getText().toString() : editTextMobile.getText().toString();
            String mobile = isEmailFirst ? editTextMobile.getText().toString() : editTextEmailOrMobile.getText().toString();
            hasError = ((G.getConfiguration().registration_settings.isEmailRequiredForRegistration() && ToolsCore.isNullOrEmpty(email)) ||
                    (G.getConfiguration().registration_settings.isMobileRequiredForRegistration() && ToolsCore.isNullOrEmpty(mobile)));
            if (!hasError) {
                data.put("email", email);
                data.put("mobile", mobile);
            }
        } else {
            String emailOrMobile = editTextEmailOrMobile.getText().toString();
            hasError = ToolsCore.isNullOrWhiteSpace(emailOrMobile);
            if (!hasError) {
                data.put("email_or_mobile", emailOrMobile);
            }
        }
        if (hasError) {
            ToolsCore.displayWarning(G.getConfiguration().registration_settings.registration_error);
            return;
        }
        // The shared flags are added only after validation has passed, marking the request as a
        // new-customer registration that also asks for registration settings.
        data.put("auto_login", "0");
        data.put("new_customer", "1");
        data.put("can_ignore_verification", "1");
        data.put("get_registration_settings", "1");
        pendingRequest = ApiRequester.requestWithLoading(this, "send_verification_code", data);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        if (!super.handleResponse(success, requestId, action, response))
            return false;

        switch (action) {
            case "authentication":
                handleLoginResponse(response);
                break;
            case "send_verification_code":
                handleVerificationResponse(response);
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 1:
                openCreateAccount(verificationResponse);
                break;
            case 2:
                ToolsCore.showDialogOk(this, data.getStringExtra("message"));
                break;
            case 3:
                // After a successful registration, either perform the configured post-registration action or finish immediately
                onRegistrationCompleted();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_login_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.Other, Tr.trans("Login and register"));
        } else {
            setContentView(R.layout.activity_login);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Login and register"));
        }
        readIntentExtras();
        setupTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Open the pending post-registration link, or finish once the user has come back from it
        if (pendingUrlOpen)
            openRegistrationLink();
        else if (finishOnResume)
            finishLogin();
    }
}
