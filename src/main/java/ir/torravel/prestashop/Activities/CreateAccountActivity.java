/*
 * Builds a customer sign-up form from two static responses that must be set before the activity
 * starts, shows or hides fields according to their flags, and posts the entered values as a
 * "register_customer" request. onCreate picks a layout, bindViews looks up every view and wires
 * the register button, and loadFormData then configures the fields or closes the screen if either
 * response is missing. The country, state and city spinners cascade: a country change rebuilds the
 * states and toggles the postcode, city and tax fields, and a state change rebuilds the cities.
 * submitRegistration clears the stored credentials in the cookie before sending. handleResponse
 * routes the reply to handleRegisterResponse, which on success saves the account data and password
 * to the cookie and finishes with RESULT_OK.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;
import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;

import java.util.HashMap;

public class CreateAccountActivity extends ApiBaseActivity {
    /**
     * Static and shared by every instance, so both must be assigned before this activity is
     * launched; loadFormData closes the screen if either is null. verificationResponse supplies
     * the identity type, email and mobile; formResponse supplies the feature flags and the gender
     * and country lists.
     */
    static CustomerCore.SendVerificationCodeResponse verificationResponse;
    static CustomerCore.SendVerificationCodeResponse formResponse;

    /**
     * Loaded in onCreate before loadFormData, because showFieldLabels applies it to the newsletter
     * and opt-in checkboxes.
     */
    private Typeface typeface = null;

    private TextView identityHeading;
    private TextView titleLabel;
    private Spinner genderSpinner;
    private TextView firstNameLabel;
    private EditText firstNameBox;
    private TextView lastNameLabel;
    private EditText lastNameBox;
    private TextView passwordLabel;
    private EditText passwordBox;
    private TextView confirmLabel;
    private EditText confirmBox;
    private CheckBox newsletterCheck;
    private CheckBox optinCheck;

    private LinearLayout addressContainer;
    private TextView addressHeading;
    private TextView address1Label;
    private EditText address1Box;
    private TextView postCodeLabel;
    private EditText postCodeBox;
    private TextView countryLabel;
    private Spinner countrySpinner;
    private TextView stateLabel;
    private Spinner stateSpinner;
    private TextView cityLabel;
    private EditText cityBox;
    private Spinner citySpinner;
    private TextView phoneLabel;
    private EditText phoneBox;
    private TextView mobilePhoneLabel;
    private EditText mobilePhoneBox;
    private TextView otherLabel;
    private EditText otherBox;
    private TextView aliasLabel;
    private EditText aliasBox;

    private LinearLayout taxContainer;
    private TextView taxHeading;
    private TextView dniLabel;
    private EditText dniBox;

    /**
     * Wrappers around the spinners; each is hidden together with its label so that no empty row is
     * left on screen.
     */
    private View genderContainer;
    private View countryContainer;
    private View stateContainer;
    private View cityContainer;

    private TextView sponsorLabel;
    private EditText sponsorBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: bindViews must follow setContentView so findViewById can find
        // the views, and loadFormData must follow bindViews and the typeface lookup because it
        // uses both.
        super.onCreate(savedInstanceState);

        HomeLayoutBuilder.applyRtlLocale(this);
        HomeLayoutBuilder.styleActivityWindow(this);

        // Custom builds use a layout with the shared page header, titled "Register"; other builds
        // use the plain layout.
        if (G.isCustomApp()) {
            setContentView(R.layout.activity_create_account_custom);

            applyPageTypeWithTitle(BaseHeaderActivity.PageType.Other, Tr.trans("Register"));
        } else {
            setContentView(R.layout.activity_create_account);
        }

        typeface = HomeLayoutBuilder.getAppFont(this);

        bindViews();
        loadFormData();
    }

    /**
     * Looks up the views of the identity, address, tax and referral sections and hooks up the
     * register button. The address-section first and last name rows are hidden in every case, and
     * only the identity name boxes are sent as firstname and lastname.
     */
    protected void bindViews() {
        View layoutFirstName = findViewById(R.id.addressLabelFirstName);
        View dataFirstName = findViewById(R.id.addressTextBoxFirstName);

        View layoutLastName = findViewById(R.id.addressLabelLastName);
        View dataLastName = findViewById(R.id.addressTextBoxLastName);

        layoutFirstName.setVisibility(View.GONE);
        dataFirstName.setVisibility(View.GONE);

        layoutLastName.setVisibility(View.GONE);
        dataLastName.setVisibility(View.GONE);

        identityHeading = findViewById(R.id.identityLabelHeading);
        titleLabel = findViewById(R.id.identityLabelTitle);
        genderContainer = findViewById(R.id.identitySpinnerGenderContainer);
        genderSpinner = findViewById(R.id.identitySpinnerGender);
        firstNameLabel = findViewById(R.id.identityLabelFirstName);
        firstNameBox = findViewById(R.id.identityTextBoxFirstName);
        lastNameLabel = findViewById(R.id.identityLabelLastName);
        lastNameBox = findViewById(R.id.identityTextBoxLastName);
        passwordLabel = findViewById(R.id.identityLabelPassword);
        passwordBox = findViewById(R.id.identityTextBoxPassword);
        confirmLabel = findViewById(R.id.identityLabelConfirm);
        confirmBox = findViewById(R.id.identityTextBoxConfirm);
        newsletterCheck = findViewById(R.id.identityCheckBoxNewsletter);
        optinCheck = findViewById(R.id.identityCheckBoxOptin);

        addressContainer = findViewById(R.id.createAccountAddressContainer);
        addressHeading = findViewById(R.id.addressLabelHeading);
        address1Label = findViewById(R.id.addressLabelAddress1);
        address1Box = findViewById(R.id.addressTextBoxAddress1);
        postCodeLabel = findViewById(R.id.addressLabelPostCode);
        postCodeBox = findViewById(R.id.addressTextBoxPostCode);
        countryLabel = findViewById(R.id.addressLabelCountry);
        countrySpinner = findViewById(R.id.addressSpinnerCountry);
        countryContainer = findViewById(R.id.addressSpinnerCountryContainer);
        stateLabel = findViewById(R.id.addressLabelState);
        stateSpinner = findViewById(R.id.addressSpinnerState);
        stateContainer = findViewById(R.id.addressSpinnerStateContainer);
        cityLabel = findViewById(R.id.addressLabelCity);
        cityBox = findViewById(R.id.addressTextBoxCity);
        citySpinner = findViewById(R.id.addressSpinnerCity);
        cityContainer = findViewById(R.id.addressSpinnerCityContainer);
        phoneLabel = findViewById(R.id.addressLabelPhone);
        phoneBox = findViewById(R.id.addressTextBoxPhone);
        mobilePhoneLabel = findViewById(R.id.addressLabelPhoneMobile);
        mobilePhoneBox = findViewById(R.id.addressTextBoxPhoneMobile);
        otherLabel = findViewById(R.id.addressLabelOther);
        otherBox = findViewById(R.id.addressTextBoxOther);
        aliasLabel = findViewById(R.id.addressLabelAlias);
        aliasBox = findViewById(R.id.addressTextBoxAlias);

        taxContainer = findViewById(R.id.taxContainer);
        taxHeading = findViewById(R.id.taxLabelHeading);
        dniLabel = findViewById(R.id.taxLabelDni);
        dniBox = findViewById(R.id.taxTextBoxDni);

        sponsorLabel = findViewById(R.id.referralLabelSponsorCode);
        sponsorBox = findViewById(R.id.referralTextBoxSponsorCode);

        Button registerButton = findViewById(R.id.createAccountButtonAdvance);
        registerButton.setText(Tr.trans("Register"));
        // The only way to submit the form is this button, which runs submitRegistration.
        registerButton.setOnClickListener(v -> submitRegistration());
        ButtonStyler.styleButton(registerButton, true);

        address1Box.setHint(Tr.trans("Street name, number"));
        phoneBox.setHint(Tr.trans("02100000000"));
        mobilePhoneBox.setHint(Tr.trans("09120000000"));
    }

    /**
     * Chooses between the full form and identity-only mode from
     * formResponse.data.register_address. The alias box is pre-filled in both cases, but its text
     * is sent only when an address is registered and need_alias is 1.
     */
    private void loadFormData() {
        // Without both responses no field can be configured, so failure is reported and the screen
        // closes; the return stops the null data from being read below.
        if (verificationResponse == null || formResponse == null) {
            ToolsCore.operationFailed();
            finish();
            return;
        }

        // populateCountries runs first so that refreshAddressFields has already set the visibility
        // of the state, city, postcode and tax rows before the labels are filled in.
        if (formResponse.data.register_address == 1) {
            populateCountries();

            showFieldLabels(true);
        } else {
            addressContainer.setVisibility(View.GONE);
            taxContainer.setVisibility(View.GONE);

            showFieldLabels(false);
        }

        aliasBox.setText(Tr.trans("My address"));
    }

    /**
     * Gender names are added in list order, so a spinner position equals an index into genders,
     * which is what getSelectedGender relies on.
     */
    private void populateGenders() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);

        for (int i = 0; i < formResponse.data.genders.size(); i++) {
            adapter.add(formResponse.data.genders.get(i).name);
        }

        genderSpinner.setAdapter(adapter);
    }

    /**
     * Sets the translated labels and hides each optional field whose flag is off; isAddress limits
     * the address and tax labels to forms that register an address.
     */
    private void showFieldLabels(boolean isAddress) {
        // Identity labels
        HomeLayoutBuilder.setHeadingText(identityHeading,Tr.trans("Your personal information"));

        // With a null or empty gender list the spinner gets no adapter, so its selected position
        // is invalid, getSelectedGender returns null and no id_gender is sent.
        if (formResponse.data.genders != null && formResponse.data.genders.size() > 0) {
            HomeLayoutBuilder.setTextStyled(titleLabel, Tr.trans("Title"));
            populateGenders();
        } else {
            titleLabel.setVisibility(View.GONE);
            genderContainer.setVisibility(View.GONE);
        }

        HomeLayoutBuilder.setTextStyled(firstNameLabel, Tr.trans("First name"));
        HomeLayoutBuilder.setTextStyled(lastNameLabel, Tr.trans("Last name"));
        HomeLayoutBuilder.setTextStyled(passwordLabel, Tr.trans("Password"));

        // When confirmation is skipped, removing the transformation method shows the password as
        // plain text, so the user can check it without a second box.
        if (formResponse.data.ignore_password_confirmation == 1) {
            confirmLabel.setVisibility(View.GONE);
            confirmBox.setVisibility(View.GONE);
            passwordBox.setTransformationMethod(null);
        } else {
            HomeLayoutBuilder.setTextStyled(confirmLabel, Tr.trans("Confirmation"));
        }

        // For types 1 and 2 the mobile box is hidden; submitRegistration reads the mobile box only
        // for type 0 and otherwise uses the verified mobile.
        int identityType = verificationResponse.data.getIdentityType();
        if (identityType == 1 || identityType == 2) {
            // Mobile number is taken from the verification step
            mobilePhoneLabel.setVisibility(View.GONE);
            mobilePhoneBox.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(mobilePhoneLabel, Tr.trans("Mobile phone"));
        }

        // These flags also gate submission: newsletter and optin are sent only when their flag is
        // 1.
        if (formResponse.data.newsletter == 0) {
            newsletterCheck.setVisibility(View.GONE);
        } else {
            newsletterCheck.setText(Tr.trans("Sign up for our newsletter!"));
            newsletterCheck.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            newsletterCheck.setTypeface(typeface);
        }

        if (formResponse.data.optin == 0) {
            optinCheck.setVisibility(View.GONE);
        } else {
            optinCheck.setText(Tr.trans("Receive special offers from our partners!"));
            optinCheck.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg));
            optinCheck.setTypeface(typeface);
        }

        // Address labels
        if (isAddress) {
            HomeLayoutBuilder.setHeadingText(addressHeading,Tr.trans("Your address"));
            HomeLayoutBuilder.setTextStyled(address1Label, Tr.trans("Address"));
            HomeLayoutBuilder.setTextStyled(postCodeLabel, Tr.trans("Zip/Postal Code"));
            HomeLayoutBuilder.setTextStyled(countryLabel, Tr.trans("Country"));
            HomeLayoutBuilder.setTextStyled(stateLabel, Tr.trans("State"));
            HomeLayoutBuilder.setTextStyled(cityLabel, Tr.trans("City"));

            if (formResponse.data.need_phone == 1) {
                HomeLayoutBuilder.setTextStyled(phoneLabel, Tr.trans("Home phone"));
            } else {
                phoneLabel.setVisibility(View.GONE);
                phoneBox.setVisibility(View.GONE);
            }

            if (formResponse.data.need_other == 1) {
                HomeLayoutBuilder.setTextStyled(otherLabel, Tr.trans("Other"));
            } else {
                otherLabel.setVisibility(View.GONE);
                otherBox.setVisibility(View.GONE);
            }

            if (formResponse.data.need_alias == 1) {
                HomeLayoutBuilder.setTextStyled(aliasLabel, Tr.trans("Address alias"));
            } else {
                aliasLabel.setVisibility(View.GONE);
                aliasBox.setVisibility(View.GONE);
            }

            HomeLayoutBuilder.setHeadingText(taxHeading,Tr.trans("Tax identification"));
            HomeLayoutBuilder.setTextStyled(dniLabel, Tr.trans("Identification number"));
        }

        // Referral by phone module
        if (formResponse.data.module_referralbyphone_enabled == 1) {
            HomeLayoutBuilder.setTextStyled(sponsorLabel, Tr.trans("Sponsor code"));
            if (!ToolsCore.isNullOrEmpty(formResponse.data.referralbyphone_field_hint)) {
                sponsorBox.setHint(formResponse.data.referralbyphone_field_hint);
            }
            if (!ToolsCore.isNullOrEmpty(formResponse.data.referralbyphone_field_default)) {
                sponsorBox.setText(formResponse.data.referralbyphone_field_default);
            }
        } else {
            sponsorLabel.setVisibility(View.GONE);
            sponsorBox.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the country spinner and selects the entry whose id matches id_country_default, or
     * index 0 when none match. For example, country ids 5, 12, 30 with a default of 12 give
     * defCountry 1. If ids repeat, the last match wins.
     */
    private void populateCountries() {
        if (formResponse.data.countries != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);

            int defCountry = 0;

            for (int i = 0; i < formResponse.data.countries.size(); i++) {
                AddressCore.Country c = formResponse.data.countries.get(i);
                adapter.add(c.name);
                if (c.id_country == formResponse.data.id_country_default) {
                    defCountry = i;
                }
            }

            countrySpinner.setAdapter(adapter);
            countrySpinner.setSelection(defCountry);

            // Called directly so the state, city, postcode and tax fields match the preselected
            // country even when no listener is attached below.
            refreshAddressFields();

            // With a single country the selection cannot change, so the chooser is hidden and no
            // listener is needed.
            if (formResponse.data.countries.size() == 1) {
                // Only country
                countryLabel.setVisibility(View.GONE);
                countryContainer.setVisibility(View.GONE);
            } else {
                // More than one country
                countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        refreshAddressFields();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        refreshAddressFields();
                    }
                });
            }
        }

        // State and city
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                populateCities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                populateCities();
            }
        });
    }

    /**
     * Rebuilds the city spinner from the cities of the selected state. The preselected city is the
     * one matching the country's id_city_default, not a state default. For example, city ids 7 and
     * 9 with id_city_default 9 give defCity 1. With no state or no cities, the adapter is left
     * empty.
     */
    private void populateCities() {
        AddressCore.Country country = getSelectedCountry();
        AddressCore.State state = getSelectedState();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(CreateAccountActivity.this, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);

        int defCity = 0;

        if (state != null) {
            if (state.cities != null) {
                for (int i = 0; i < state.cities.size(); i++) {
                    AddressCore.City city = state.cities.get(i);
                    adapter.add(city.name);
                    if (country != null) {
                        if (city.id_city == country.id_city_default) {
                            defCity = i;
                        }
                    }
                }
            }
        }

        citySpinner.setAdapter(adapter);
        citySpinner.setSelection(defCity);
    }

    /**
     * Applies the selected country's rules to the state, city, postcode and tax rows. In each
     * block a null country counts as a flag of 0, so the row is hidden.
     */
    private void refreshAddressFields() {
        AddressCore.Country country = getSelectedCountry();

        // Rebuilding the adapter resets the state choice to the country's id_state_default. The
        // city list is not rebuilt here; it follows from the state spinner's listener.
        if (country != null && country.contains_states == 1) {
            // Contains states
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
            int defState = 0;
            if (country.states != null) {
                for (int i = 0 ; i < country.states.size() ; i++) {
                    AddressCore.State state = country.states.get(i);
                    adapter.add(state.name);
                    if (state.id_state == country.id_state_default) {
                        defState = i;
                    }
                }
            }
            stateSpinner.setAdapter(adapter);
            stateSpinner.setSelection(defState);

            stateLabel.setVisibility(View.VISIBLE);
            stateContainer.setVisibility(View.VISIBLE);
        } else {
            stateLabel.setVisibility(View.GONE);
            stateContainer.setVisibility(View.GONE);
        }

        // For countries with a city list, the city spinner replaces the free-text city box, and
        // submitRegistration reads one or the other by the same flag.
        if (country != null && country.contains_cities == 1) {
            // Contains cities
            cityBox.setVisibility(View.GONE);
            cityContainer.setVisibility(View.VISIBLE);
        } else {
            cityBox.setVisibility(View.VISIBLE);
            cityContainer.setVisibility(View.GONE);
        }

        // Postal code
        if (country != null && country.need_zip_code == 1) {
            // The country's zip_code_format is shown as the hint, giving the expected pattern.
            postCodeBox.setHint(country.zip_code_format);
            postCodeLabel.setVisibility(View.VISIBLE);
            postCodeBox.setVisibility(View.VISIBLE);
        } else {
            postCodeLabel.setVisibility(View.GONE);
            postCodeBox.setVisibility(View.GONE);
        }

        // Tax identification number
        if (country != null && country.need_identification_number == 1) {
            taxContainer.setVisibility(View.VISIBLE);
        } else {
            taxContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the state spinner's position back into the selected country's states. This works only
     * because refreshAddressFields builds that adapter from the same list in the same order. It
     * returns null for an out-of-range position, such as -1 when nothing is selected.
     */
    private AddressCore.State getSelectedState() {
        AddressCore.Country country = getSelectedCountry();

        int selectedPosition = stateSpinner.getSelectedItemPosition();

        if (country != null) {
            if (country.states != null) {
                if (selectedPosition >= 0 && selectedPosition < country.states.size()) {
                    return country.states.get(selectedPosition);
                }
            }
        }

        return null;
    }

    /**
     * Same position-to-list mapping for cities, valid because populateCities builds the adapter
     * from the selected state's cities in list order; returns null when the state or the position
     * is missing.
     */
    private AddressCore.City getSelectedCity() {
        AddressCore.State state = getSelectedState();

        int selectedPosition = citySpinner.getSelectedItemPosition();

        if (state != null) {
            if (state.cities != null) {
                if (selectedPosition >= 0 && selectedPosition < state.cities.size()) {
                    return state.cities.get(selectedPosition);
                }
            }
        }

        return null;
    }

    /**
     * The spinner position indexes formResponse.data.countries directly, because populateCountries
     * adds the names in list order.
     */
    private AddressCore.Country getSelectedCountry() {
        int selectedPosition = countrySpinner.getSelectedItemPosition();
        if (formResponse.data.countries != null) {
            if (selectedPosition >= 0 && selectedPosition < formResponse.data.countries.size()) {
                return formResponse.data.countries.get(selectedPosition);
            }
        }

        return null;
    }

    /**
     * Returns null when the list is missing or no valid position is selected, and the caller then
     * leaves id_gender out.
     */
    private CustomerCore.Gender getSelectedGender() {
        int selectedPosition = genderSpinner.getSelectedItemPosition();
        if (formResponse.data.genders != null) {
            if (selectedPosition >= 0 && selectedPosition < formResponse.data.genders.size()) {
                return formResponse.data.genders.get(selectedPosition);
            }
        }

        return null;
    }

    /**
     * Checks the password confirmation, then gathers the form into a key/value map. Optional keys
     * are added only when their feature flag or country flag is on, so a disabled field is left
     * out rather than sent empty.
     */
    private void submitRegistration() {
        if (formResponse.data.ignore_password_confirmation == 0) {
            if (!passwordBox.getText().toString().equals(confirmBox.getText().toString())) {
                ToolsCore.displayWarning(Tr.trans("Password and confirmation are not equal."));
                return;
            }
        }

        HashMap<String, String> data = new HashMap<>();
        data.put("firstname", firstNameBox.getText().toString());
        data.put("lastname", lastNameBox.getText().toString());
        data.put("passwd", passwordBox.getText().toString());

        CustomerCore.Gender gender = getSelectedGender();
        if (gender != null) {
            data.put("id_gender", String.valueOf(gender.id_gender));
        }

        if (formResponse.data.module_referralbyphone_enabled == 1) {
            data.put("sponsor_code", sponsorBox.getText().toString());
        }

        if (formResponse.data.newsletter == 1) {
            data.put("newsletter", newsletterCheck.isChecked() ? "1" : "0");
        }

        if (formResponse.data.optin == 1) {
            data.put("optin", optinCheck.isChecked() ? "1" : "0");
        }

        // Type 0 sends only the verified email and type 1 only the mobile. Any other value sends
        // both, with dual_field_registration set to "1".
        switch (verificationResponse.data.getIdentityType()) {
            case 0: {
                data.put("email", verificationResponse.data.email);
                break;
            }
            case 1: {
                data.put("mobile", verificationResponse.data.mobile);
                break;
            }
            default: {
                data.put("email", verificationResponse.data.email);
                data.put("mobile", verificationResponse.data.mobile);
                data.put("dual_field_registration", "1");
            }
        }

        if (formResponse.data.register_address == 1) {
            data.put("register_address", "1");

            data.put("address1", address1Box.getText().toString());

            if (formResponse.data.need_phone == 1) {
                data.put("phone", phoneBox.getText().toString());
            }

            AddressCore.Country country = getSelectedCountry();
            if (country != null) {
                data.put("id_country", String.valueOf(country.id_country));
            }

            if (country != null && country.need_zip_code == 1) {
                data.put("postcode", postCodeBox.getText().toString());
            }

            // When the country uses a city list, "city" carries the country's city_default text,
            // and the chosen state and city go as prestacart ids, with 0 when nothing is selected.
            // Otherwise id_state is sent only for countries with states, and the city comes from
            // the text box.
            if (country != null && country.contains_cities == 1) {
                data.put("city", country.city_default);

                AddressCore.State state = getSelectedState();
                data.put("id_state_prestacart", String.valueOf(state == null ? 0 : state.id_state));

                AddressCore.City city = getSelectedCity();
                data.put("id_city_prestacart", String.valueOf(city == null ? 0 : city.id_city));
            } else {
                if (country != null && country.contains_states == 1) {
                    AddressCore.State state = getSelectedState();
                    data.put("id_state", String.valueOf(state == null ? 0 : state.id_state));
                }

                data.put("city", cityBox.getText().toString());
            }

            // The typed mobile is used only for identity type 0; every other type reuses the
            // mobile from the verification step.
            data.put("phone_mobile", verificationResponse.data.getIdentityType() == 0 ?
                    mobilePhoneBox.getText().toString() : verificationResponse.data.mobile);

            if (formResponse.data.need_other == 1) {
                data.put("other", otherBox.getText().toString());
            }

            if (formResponse.data.need_alias == 1) {
                data.put("alias", aliasBox.getText().toString());
            }

            if (country != null && country.need_identification_number == 1) {
                data.put("dni", dniBox.getText().toString());
            }
        }

        // The saved email and password are cleared and written before sending, so the cookie holds
        // no credentials until a successful reply stores the new ones.
        CookieCore.Cookie cookie = G.getCookie();
        cookie.email = null;
        cookie.password = null;
        cookie.write();

        // The reply comes back through handleResponse with action "register_customer".
        pendingRequest = ApiRequester.requestWithLoading(this,"register_customer", data);
    }

    /**
     * Handles two levels of error: a top-level hasError and a hasError inside data each show their
     * errors and keep the form open for correction. A reply that fails to decode, or that has no
     * data, is reported as a generic failure.
     */
    private void handleRegisterResponse(String resString) {
        CustomerCore.RegisterCustomerResponse data = ToolsCore.jsonDecode(resString, CustomerCore.RegisterCustomerResponse.class);
        if (data != null) {
            if (data.hasError) {
                ToolsCore.displayErrors(this, data.errors);
                return;
            }

            if (data.data != null) {
                if (!data.data.hasError) {
                    // The server's account menu options and icon replace the current configuration
                    // values, so later screens use the new account's values.
                    G.getConfiguration().account_options = data.data.account_options;
                    G.getConfiguration().account_icon = data.data.account_icon;

                    CookieCore.update(data);
                    // The cookie is read after CookieCore.update, and all of the edits below are
                    // saved with a single write. The new address becomes both the invoice and
                    // delivery address, and the typed password is kept with the returned email.
                    CookieCore.Cookie cookie = G.getCookie();
                    cookie.user_preferences.id_address_invoice = data.data.id_address;
                    cookie.user_preferences.id_address_delivery = data.data.id_address;
                    cookie.email = data.data.email;
                    cookie.password = passwordBox.getText().toString();
                    cookie.write();

                    ToolsCore.displayInfo(data.data.message);

                    // RESULT_OK with an empty intent tells the calling activity that registration
                    // succeeded.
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

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        // When the base class returns false, the response is not processed here and false is
        // passed on; otherwise only the "register_customer" action is handled.
        if (!super.handleResponse(success, requestId, action, response)) {
            return false;
        }

        if ("register_customer".equals(action)) {
            handleRegisterResponse(response);
        }

        return true;
    }
}
