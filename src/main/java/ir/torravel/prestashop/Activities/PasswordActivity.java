/*
 * Lets the user change their password: three fields are checked locally, then the current and new
 * values are sent as the UPDATE_password action. handleResponse passes that reply to
 * handleUpdateResponse, which on success refreshes the cookie, stores the new password in it, and
 * finishes the screen with RESULT_OK. The screen title comes from the static title field, and the
 * activity closes at once when no cookie is set.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.SimpleResponseCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import java.util.HashMap;

public class PasswordActivity extends ApiBaseActivity {
    /**
     * Read in onCreate for the toolbar or header, so it must already hold the wanted text before
     * this screen is created.
     */
    public static String title;

    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    /**
     * Captured at submit time so the success handler saves the value that was actually sent, even
     * if the field changes while the request is running.
     */
    private String newPassword;

    private void handleUpdateResponse(String response) {
        SimpleResponseCore.SimpleResponse r = ToolsCore.jsonDecode(response, SimpleResponseCore.SimpleResponse.class);
        if (r != null) {
            if (r.hasError)
                ToolsCore.displayErrors(this, r.errors);
            else if (r.data != null) {
                if (!r.data.hasError) {
                    // The cookie is refreshed from the reply first and then its password is set to
                    // newPassword and written, so any password value written by update is replaced
                    // by the one just submitted.
                    CookieCore.update(r);

                    CookieCore.Cookie cookie = G.getCookie();
                    cookie.password = newPassword;
                    cookie.write();

                    ToolsCore.displayInfo(r.data.message);
                    // RESULT_OK with an empty intent tells the starting activity that the update
                    // succeeded.
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else
                    ToolsCore.displayErrors(this, r.data.errors);
            } else
                ToolsCore.operationFailed();
        } else
            ToolsCore.operationFailed();
    }

    private void submitPasswordUpdate() {
        // The checks run in order and stop at the first failure: empty current password, then
        // empty new password, then a mismatch with the confirmation. Only an exact empty string
        // counts as empty, so a value of just spaces passes.
        if (currentPasswordField.getText().toString().equals("")) {
            ToolsCore.displayWarning(Tr.trans("Please enter your current password."));
            currentPasswordField.requestFocus();
            return;
        }

        if (newPasswordField.getText().toString().equals("")) {
            ToolsCore.displayWarning(Tr.trans("Please enter new password."));
            newPasswordField.requestFocus();
            return;
        }

        // A mismatch shows a warning but, unlike the empty checks, does not move focus.
        if (!newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            ToolsCore.displayWarning(Tr.trans("Password and confirmation are not equal."));
            return;
        }

        newPassword = newPasswordField.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("passwd", currentPasswordField.getText().toString());
        params.put("new_passwd", newPassword);

        // The current password is sent as passwd and the new one as new_passwd; the reply returns
        // through handleResponse.
        pendingRequest = ApiRequester.requestWithLoading(this, "UPDATE_password", params);
    }

    private void setupViews() {
        TextView currentPasswordLabel = findViewById(R.id.updatePasswordLabelCurrent);
        currentPasswordField = findViewById(R.id.updatePasswordTextBoxCurrent);

        TextView passwordLabel = findViewById(R.id.updatePasswordLabelPassword);
        newPasswordField = findViewById(R.id.updatePasswordTextBoxPassword);

        TextView confirmPasswordLabel = findViewById(R.id.updatePasswordLabelConfirm);
        confirmPasswordField = findViewById(R.id.updatePasswordTextBoxConfirm);

        Button updateButton = findViewById(R.id.updatePasswordButtonAdvance);

        HomeLayoutBuilder.setTextStyled(currentPasswordLabel, Tr.trans("Current password"));
        HomeLayoutBuilder.setTextStyled(passwordLabel, Tr.trans("New password"));
        HomeLayoutBuilder.setTextStyled(confirmPasswordLabel, Tr.trans("Confirmation"));

        updateButton.setText(Tr.trans("Update"));
        updateButton.setOnClickListener(view -> submitPasswordUpdate());
        ButtonStyler.styleButton(updateButton, true);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        if (!super.handleResponse(success, requestId, action, response))
            return false;

        // Any other action is ignored, but true is still returned once the base handler has
        // accepted the response.
        if ("UPDATE_password".equals(action))
            handleUpdateResponse(response);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a cookie the screen closes before any layout is set or views are bound.
        if (G.isCookieUnset()) {
            finish();
            return;
        }

        HomeLayoutBuilder.applyRtlLocale(this);

        // The custom layout uses a header title and an account breadcrumb keyed password;
        // otherwise a plain toolbar shows the same title.
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_update_password_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.Other, title);
            setAccountOptionBreadCrumb("password");
        } else {
            setContentView(R.layout.activity_update_password);
            HomeLayoutBuilder.setupToolbar(this, title);
        }

        // setupViews relies on the layout chosen above having been set.
        setupViews();
    }
}
