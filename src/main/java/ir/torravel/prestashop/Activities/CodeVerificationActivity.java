/*
 * Shows the screen where a customer types a verification code for registration or password
 * recovery, using the static verificationResponse and flowType values, which must be set before
 * onCreate runs. onCreate inflates a layout, wires the views and calls refreshUi, which closes the
 * screen at once when no response is stored. The resend button goes through resendCode, a
 * send_verification_code request and onSendCodeResponse, and each success replaces the stored
 * response and redraws the screen. The OK button goes through verifyCode, a verify_code request
 * and onVerifyCodeResponse, which returns RESULT_OK to the caller and finishes.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ResendCodeTimer;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;

import java.util.HashMap;

/*
 * customer begin registration/login -> request for verification code -> input verification code -> verify code -> successfully registered/logged in
 * user begin recover password -> request for verification code -> input verification code -> verify code -> show ok message
 */
public class CodeVerificationActivity extends ApiBaseActivity {

    private TextView messageLabel;
    private TextView promptLabel;
    private EditText codeTextBox;
    private CustomButton resendButton;
    private ResendCodeTimer resendTimer;
    /**
     * Shared by every instance of this screen; supplies the message, the resend settings and the
     * identity used by both requests, and only a successful resend replaces it.
     */
    static CustomerCore.SendVerificationCodeResponse verificationResponse;
    /**
     * 0 takes the registration branch and 1 the recovery branch in verifyCode; any other value
     * sends neither extra flag there, and onVerifyCodeResponse treats every non-zero value like
     * recovery.
     */
    static int flowType;

    private void refreshUi() {
        // The return after finish stops the lines below from reading fields of a null response.
        if (verificationResponse == null) {
            ToolsCore.operationFailed();
            finish();
            return;
        }
        // show message(s)
        HomeLayoutBuilder.setTextStyled(messageLabel, verificationResponse.data.message);
        HomeLayoutBuilder.setTextStyled(promptLabel, Tr.trans("Please enter verification code:"));
        // show resend button and start timer if necessary
        if (verificationResponse.data.can_resend == 1) {
            resendTimer.start(verificationResponse.data.seconds);
            HomeLayoutBuilder.styleCustomButton(resendButton, false);
            resendButton.setEnabled(false);
            resendButton.setVisibility(View.VISIBLE);
        } else {
            resendTimer.stop();
            resendButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order: undecodable JSON, a top-level error, missing data, then an error inside
     * data. Only a reply that passes all four replaces verificationResponse, so a failed resend
     * keeps the old message and timer.
     */
    private void onSendCodeResponse(String data) {
        CustomerCore.SendVerificationCodeResponse response = ToolsCore.jsonDecode(data, CustomerCore.SendVerificationCodeResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
        } else if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
        } else if (response.data == null) {
            ToolsCore.operationFailed();
        } else if (response.data.hasError) {
            ToolsCore.displayErrors(this, response.data.errors);
        } else {
            //success
            verificationResponse = response;
            refreshUi();
        }
    }

    /**
     * Rebuilds the request from the stored response, so the server gets the same identity and
     * flags it returned. Null email, mobile or identity values are left out rather than sent
     * empty. The numeric flags become text through String.valueOf, so a new_customer of 1 is sent
     * as "1".
     */
    private void resendCode() {
        HashMap<String, String> parameters = new HashMap<>();
        if (verificationResponse.data.email != null) {
            parameters.put("email", verificationResponse.data.email);
        }
        if (verificationResponse.data.mobile != null) {
            parameters.put("mobile", verificationResponse.data.mobile);
        }
        if (verificationResponse.data.identity != null) {
            parameters.put("email_or_mobile", verificationResponse.data.identity);
        }
        parameters.put("auto_login", "0");
        parameters.put("can_ignore_verification", "0");
        parameters.put("new_customer", String.valueOf(verificationResponse.data.new_customer));
        parameters.put("recover_password", String.valueOf(verificationResponse.data.recover_password));
        parameters.put("get_registration_settings", String.valueOf(verificationResponse.data.get_registration_settings));

        pendingRequest = ApiRequester.requestWithLoading(this, "send_verification_code", parameters);
    }

    /**
     * Uses the same four checks as onSendCodeResponse. setResult must come before finish so that
     * the caller receives RESULT_OK together with the intent.
     */
    private void onVerifyCodeResponse(String data) {
        CustomerCore.SendVerificationCodeResponse response = ToolsCore.jsonDecode(data, CustomerCore.SendVerificationCodeResponse.class);
        if (response == null) {
            ToolsCore.operationFailed();
        } else if (response.hasError) {
            ToolsCore.displayErrors(this, response.errors);
        } else if (response.data == null) {
            ToolsCore.operationFailed();
        } else if (response.data.hasError) {
            ToolsCore.displayErrors(this, response.data.errors);
        } else {
            Intent returnIntent = new Intent();
            // For registration the whole reply is handed over through the static field on
            // LoginActivity, and the intent stays empty; the other flows pass only the message
            // text as the "message" extra.
            if (flowType == 0) {
                //register
                LoginActivity.verificationResponse = response;
            } else {
                returnIntent.putExtra("message", response.data.message);
            }
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    private void verifyCode() {
        String code = codeTextBox.getText().toString();
        // An empty code sends no request and only moves focus to the field.
        if (ToolsCore.isNullOrEmpty(code)) {
            codeTextBox.requestFocus();
            return;
        }
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("auto_login", "0");
        postParams.put("email_or_mobile", verificationResponse.data.identity);
        postParams.put("verification_code", code);
        if (flowType == 0) {
            //register
            postParams.put("get_registration_settings", "1");
        } else if (flowType == 1) {
            //recover password
            postParams.put("recover_password", "1");
        }

        pendingRequest = ApiRequester.requestWithLoading(this, "verify_code", postParams);
    }

    /**
     * The timer is created after the resend button is found because it is constructed with that
     * button.
     */
    private void initViews() {
        //find views
        messageLabel = findViewById(R.id.codeVerificationLabelMessage);
        promptLabel = findViewById(R.id.codeVerificationLabelPrompt);
        codeTextBox = findViewById(R.id.codeVerificationTextBoxCode);
        resendButton = findViewById(R.id.codeVerificationButtonResend);
        resendButton.setOnClickListener((v) -> resendCode());
        resendTimer = new ResendCodeTimer(resendButton);
        Button advanceButton = findViewById(R.id.codeVerificationButtonAdvance);
        advanceButton.setText(Tr.trans("OK"));
        advanceButton.setOnClickListener((v) -> verifyCode());
        //styles
        ButtonStyler.styleButton(advanceButton, true);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // When the base class declines the response, this method returns without dispatching.
        // Actions other than the two known ones are still reported as handled.
        if (!super.handleResponse(success, requestId, action, response)) {
            return false; // didn't handle
        }
        switch (action) {
            case "send_verification_code":
                onSendCodeResponse(response);
                break;
            case "verify_code":
                onVerifyCodeResponse(response);
                break;
        }
        return true; // handled
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HomeLayoutBuilder.applyRtlLocale(this);
        //show view
        if (G.isCustomApp()) {
            // The layout must be set before initViews, because findViewById searches the current
            // content view; refreshUi runs last so that every view it touches already exists.
            setContentView(R.layout.activity_code_verification_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.Other, Tr.trans("Verification code"));
        } else {
            setContentView(R.layout.activity_code_verification);
            HomeLayoutBuilder.setupToolbar(this, Tr.trans("Verification code"));
        }
        initViews();
        refreshUi();
    }
}
