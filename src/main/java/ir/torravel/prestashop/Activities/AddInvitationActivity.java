/*
 * Shows a form for inviting a friend by first name, last name and email or mobile, and sends it as
 * an add_referralbyphone request. The caller must set the static referralData before starting this
 * screen, because it supplies the identity label and the translated texts; without it the activity
 * closes at once. On a reply with no errors at either level, the reply's data is returned to the
 * caller as JSON in the "data" extra with RESULT_OK.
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
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.ReferralbyphoneCore;

import java.util.HashMap;

public class AddInvitationActivity extends ApiBaseActivity {

    /**
     * Filled in by the launching screen before starting this one. A static field is not restored
     * if the process is recreated, which is why onCreate checks it for null.
     */
    static ReferralbyphoneCore.GetReferralbyphoneData referralData;

    private TextView firstNameLabel, lastNameLabel, identityLabel;
    private EditText firstNameInput, lastNameInput, identityInput;

    private void setLabels() {
        HomeLayoutBuilder.setTextStyled(firstNameLabel, Tr.trans("First name"));
        HomeLayoutBuilder.setTextStyled(lastNameLabel, Tr.trans("Last name"));
        // The identity field's label comes from the server data, so it can say email or mobile as
        // the shop decides.
        HomeLayoutBuilder.setTextStyled(identityLabel, referralData.email_or_mobile_label);
    }

    private void handleAddResponse(String result) {
        ReferralbyphoneCore.AddReferralbyphoneResponse response = ToolsCore.jsonDecode(result, ReferralbyphoneCore.AddReferralbyphoneResponse.class);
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

        Intent intent = new Intent();
        // Only the data part is returned, JSON-encoded, so the caller must decode it under the
        // "data" key.
        intent.putExtra("data", ToolsCore.jsonEncode(response.data));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void sendInvitation() {
        // Keys are the server's argument names, and the typed text is sent as is, with no checks
        // here.
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("firstname", firstNameInput.getText().toString());
        arguments.put("lastname", lastNameInput.getText().toString());
        arguments.put("email_or_mobile", identityInput.getText().toString());

        // The reply comes back through handleResponse, which routes it to handleAddResponse by the
        // action name.
        pendingRequest = ApiRequester.requestWithLoading(this, "add_referralbyphone", arguments);
    }

    private void setupViews() {
        firstNameLabel = findViewById(R.id.addInvitationLabelFirstName);
        lastNameLabel = findViewById(R.id.addInvitationLabelLastName);
        identityLabel = findViewById(R.id.addInvitationLabelIdentity);
        firstNameInput = findViewById(R.id.addInvitationTextBoxFirstName);
        lastNameInput = findViewById(R.id.addInvitationTextBoxLastName);
        identityInput = findViewById(R.id.addInvitationTextBoxIdentity);

        Button buttonAdvance = findViewById(R.id.addInvitationButtonAdvance);
        // The button text uses referralData.translate, so it depends on the same static data as
        // the labels.
        buttonAdvance.setText(referralData.translate("Send invitation"));
        buttonAdvance.setOnClickListener(view -> sendInvitation());
        ButtonStyler.styleButton(buttonAdvance, true);
    }

    // region activity methods

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        if (!super.handleResponse(success, requestId, action, response))
            return false;
        // Only add_referralbyphone replies are handled; other actions pass with true.
        if ("add_referralbyphone".equals(action))
            handleAddResponse(response);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView avoids inflating views whose labels would read a null
        // referralData.
        if (referralData == null) {
            finish();
            return;
        }

        HomeLayoutBuilder.applyRtlLocale(this);

        String title = referralData.translate("Invite a friend");

        if (G.isCustomApp()) {
            setContentView(R.layout.activity_add_invitation_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.Other, title);
        } else {
            setContentView(R.layout.activity_add_invitation);
            HomeLayoutBuilder.setupToolbar(this, title);
        }
        // setupViews must run first because setLabels writes into the label views it looks up.
        setupViews();
        setLabels();
    }

    // endregion
}
