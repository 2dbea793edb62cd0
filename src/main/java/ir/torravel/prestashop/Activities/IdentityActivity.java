/*
 * Lets a signed-in customer edit their title, first and last name and, when the shop enables them,
 * the newsletter and partner-offer choices. It opens only when G.hasCustomerDisplay() is true,
 * then sets up the layout, hides the form fields this screen does not use, and fills the rest from
 * the cookie's customer and the configuration. Pressing the button sends an "update_customer"
 * request, and the response comes back through handleResponse to handleUpdateResponse. On success
 * the cookie is updated, RESULT_OK is set and the screen closes; otherwise the errors are shown
 * and the form stays open.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;

import java.util.ArrayList;
import java.util.HashMap;

public class IdentityActivity extends ApiBaseActivity
{
    /**
     * Static title set before launch, passed to either the custom header or the toolbar.
     */
    public static String pageTitle;
    private TextView headingLabel;
    private TextView titleLabel;
    private View genderContainer;
    private Spinner genderSpinner;
    /**
     * Runs parallel to the spinner's entries: the spinner item at position i stands for the gender
     * id at index i.
     */
    private ArrayList<Integer> genderIds = new ArrayList<>();
    private TextView firstNameLabel;
    private EditText firstNameInput;
    private TextView lastNameLabel;
    private EditText lastNameInput;
    private CheckBox newsletterCheckBox;
    private CheckBox optinCheckBox;
    private Typeface typeface = null;

    /**
     * When the configuration has no genders, the title label and spinner container are hidden and
     * the spinner gets no adapter, so selectedGenderId then yields 0.
     */
    private void populateFields()
    {
        if(G.getConfiguration().genders != null && G.getConfiguration().genders.size() > 0)
            populateGenders();
        else
        {
            titleLabel.setVisibility(View.GONE);
            genderContainer.setVisibility(View.GONE);
        }
        firstNameInput.setText(G.getCookie().customer.firstname);
        lastNameInput.setText(G.getCookie().customer.lastname);
        // Each check box is shown and preset from the customer only when its shop flag is 1;
        // otherwise it is hidden, and submitUpdate leaves its key out.
        if(G.getConfiguration().newsletter == 1)
            newsletterCheckBox.setChecked(G.getCookie().customer.newsletter == 1);
        else
            newsletterCheckBox.setVisibility(View.GONE);
        if(G.getConfiguration().optin == 1)
            optinCheckBox.setChecked(G.getCookie().customer.optin == 1);
        else
            optinCheckBox.setVisibility(View.GONE);
        applyTexts();
    }

    private void initViews()
    {
        // The inflated form also contains password, confirmation and sponsor-code fields, which
        // this screen always hides.
        View labelPassword = findViewById(R.id.identityLabelPassword);
        View txtPassword = findViewById(R.id.identityTextBoxPassword);
        View labelConfirm = findViewById(R.id.identityLabelConfirm);
        View txtConfirm = findViewById(R.id.identityTextBoxConfirm);
        View labelSponsorCode = findViewById(R.id.referralLabelSponsorCode);
        View txtSponsorCode = findViewById(R.id.referralTextBoxSponsorCode);
        labelPassword.setVisibility(View.GONE);
        txtPassword.setVisibility(View.GONE);
        labelConfirm.setVisibility(View.GONE);
        txtConfirm.setVisibility(View.GONE);
        labelSponsorCode.setVisibility(View.GONE);
        txtSponsorCode.setVisibility(View.GONE);
        headingLabel = findViewById(R.id.identityLabelHeading);
        titleLabel = findViewById(R.id.identityLabelTitle);
        genderContainer = findViewById(R.id.identitySpinnerGenderContainer);
        genderSpinner = findViewById(R.id.identitySpinnerGender);
        firstNameLabel = findViewById(R.id.identityLabelFirstName);
        firstNameInput = findViewById(R.id.identityTextBoxFirstName);
        lastNameLabel = findViewById(R.id.identityLabelLastName);
        lastNameInput = findViewById(R.id.identityTextBoxLastName);
        newsletterCheckBox = findViewById(R.id.identityCheckBoxNewsletter);
        optinCheckBox = findViewById(R.id.identityCheckBoxOptin);
        Button authButton = findViewById(R.id.createAccountButtonAdvance);
        authButton.setText(Tr.trans("Update"));
        authButton.setOnClickListener(view -> submitUpdate());
        ButtonStyler.styleButton(authButton, true);
    }

    private void applyTexts()
    {
        HomeLayoutBuilder.setHeadingText(headingLabel, Tr.trans("Your personal information"));
        HomeLayoutBuilder.setTextStyled(titleLabel, Tr.trans("Title"));
        HomeLayoutBuilder.setTextStyled(firstNameLabel, Tr.trans("First name"));
        HomeLayoutBuilder.setTextStyled(lastNameLabel, Tr.trans("Last name"));
        newsletterCheckBox.setText(Tr.trans("Sign up for our newsletter!"));
        newsletterCheckBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
        newsletterCheckBox.setTypeface(typeface);
        optinCheckBox.setText(Tr.trans("Receive special offers from our partners!"));
        optinCheckBox.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
        optinCheckBox.setTypeface(typeface);
    }

    /**
     * Errors come at two levels: a top-level hasError shows data.errors, and a nested data.data
     * with hasError shows its own errors. Only a nested result without errors counts as success. A
     * response that fails to decode, or has no nested data, ends in the generic failure message.
     */
    private void handleUpdateResponse(String response)
    {
        CustomerCore.RegisterCustomerResponse data = ToolsCore.jsonDecode(
                response,
                CustomerCore.RegisterCustomerResponse.class
        );
        if(data != null)
        {
            if(data.hasError)
            {
                ToolsCore.displayErrors(this, data.errors);
                return;
            }
            if(data.data != null)
            {
                if(!data.data.hasError)
                {
                    // The cookie is updated before finishing, so the calling screen sees the new
                    // customer details when it gets RESULT_OK.
                    CookieCore.update(data);
                    ToolsCore.displayInfo(data.data.message);
                    setResult(RESULT_OK, new Intent());
                    finish();
                    return;
                }
                ToolsCore.displayErrors(this, data.data.errors);
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    private void submitUpdate()
    {
        HashMap<String, String> params = new HashMap<>();
        // Always sent, as "0" when no gender is selected or none are configured.
        params.put("id_gender", String.valueOf(selectedGenderId()));
        params.put("firstname", firstNameInput.getText().toString());
        params.put("lastname", lastNameInput.getText().toString());
        if(G.getConfiguration().newsletter == 1)
            params.put(
                    "newsletter",
                    newsletterCheckBox.isChecked() ? "1" : "0"
            );
        if(G.getConfiguration().optin == 1)
            params.put("optin", optinCheckBox.isChecked() ? "1" : "0");
        // The request handle is kept in pendingRequest, and the reply is matched by its
        // "update_customer" action in handleResponse.
        pendingRequest = ApiRequester.requestWithLoading(this, "update_customer", params);
    }

    private void populateGenders()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
        // Stays -1 when no configured gender matches the customer's id_gender, and the spinner
        // then keeps its default first item.
        int selectedSex = -1;
        for(int i = 0; i < G.getConfiguration().genders.size(); i++)
        {
            CustomerCore.Gender sex = G.getConfiguration().genders.get(i);
            adapter.add(sex.name);
            genderIds.add(sex.id_gender);
            if(sex.id_gender == G.getCookie().customer.id_gender)
                selectedSex = i;
        }
        genderSpinner.setAdapter(adapter);
        if(selectedSex > -1)
            genderSpinner.setSelection(selectedSex);
    }

    private int selectedGenderId()
    {
        // Maps the spinner position to an id through genderIds: position 1 returns
        // genderIds.get(1); a position of -1, as with no adapter, returns 0.
        if(genderSpinner.getSelectedItemPosition() > -1)
            return genderIds.get(genderSpinner.getSelectedItemPosition());
        return 0;
    }

    @Override
    public boolean handleResponse(
            boolean success, String requestId, String action, String response)
    {
        // When the base class reports the response as not handled, it is passed on as not handled
        // and no update handling runs.
        if(!super.handleResponse(success, requestId, action, response))
            return false;
        if("update_customer".equals(action))
            handleUpdateResponse(response);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Checked before any layout or locale setup, so the screen closes at once when customer
        // display is off.
        if(!G.hasCustomerDisplay())
        {
            finish();
            return;
        }
        HomeLayoutBuilder.applyRtlLocale(this);
        if(G.isCustomApp())
        {
            setContentView(R.layout.activity_identity_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.Other, pageTitle);
            setAccountOptionBreadCrumb("identity");
        }
        else
        {
            setContentView(R.layout.activity_identity);
            HomeLayoutBuilder.setupToolbar(this, pageTitle);
        }
        // The font is loaded before populateFields, because applyTexts sets it on both check
        // boxes.
        typeface = HomeLayoutBuilder.getAppFont(this);
        initViews();
        populateFields();
    }
}
