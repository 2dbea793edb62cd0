/*
 * Edits or creates a customer address from the static addressesResponse and editedAddress and
 * posts it to the register_address API. onCreate sets a layout and title, initViews binds the
 * widgets, and setupUi fills the country spinner, the labels and the field values. The country,
 * state and city spinners form a chain: a country selection drives updateCountryFields, which
 * rebuilds the state list and toggles the postcode, city and tax fields, and a state selection
 * drives updateCitySpinner. The getSelected lookups map each spinner position back into the
 * matching list in addressesResponse, and submitAddress uses the selected country's flags to
 * decide which fields to send.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.AddressCore;

import java.util.HashMap;

public class AddressEditActivity extends ApiBaseActivity {
    private TextView headingLabel;
    private TextView firstNameLabel;
    private EditText firstNameBox;
    private TextView lastNameLabel;
    private EditText lastNameBox;
    private TextView addressLabel;
    private EditText address1Box;
    private TextView postCodeLabel;
    private EditText postCodeBox;
    private TextView countryLabel;
    private EditText cityBox;
    private TextView stateLabel;
    private TextView cityLabel;
    private TextView phoneLabel;
    private TextView phoneMobileLabel;
    private TextView otherLabel;
    private TextView aliasLabel;
    private Spinner countrySpinner;
    private Spinner stateSpinner;
    private Spinner citySpinner;
    private EditText phoneBox;
    private EditText phoneMobileBox;
    private EditText otherBox;
    private EditText aliasBox;
    private Button submitButton;
    private View countryContainer;
    private View stateContainer;
    private View cityContainer;
    private LinearLayout taxContainer;
    private TextView taxHeadingLabel;
    private TextView dniLabel;
    private EditText dniBox;


    /**
     * Must be set before the activity is created, since a null value makes onCreate finish; its
     * data supplies the country list, the default country and the default names.
     */
    static AddressCore.GetAddressesResponse addressesResponse;
    /**
     * Null means a new address is being added; otherwise it supplies the preselected country,
     * state and city and the prefilled fields.
     */
    static AddressCore.Address editedAddress;

    /**
     * Rebuilds the state list and shows or hides the state, city, postcode and tax fields for the
     * selected country; a null country hides state, postcode and tax and shows the free-text city
     * box.
     */
    private void updateCountryFields(){
        AddressCore.Country country = getSelectedCountry();

        if(country != null && country.contains_states == 1){
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,R.layout.simple_spinner_dropdown_item);
            dataAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
            // Preselected state: the country's default state for a new address, the address's
            // id_state_prestacart for an edited address in a city-list country, otherwise its
            // id_state; with no match position 0 stays, and with several matches the last one
            // wins.
            int pos = 0;
            if(country.states != null){
                for(int i = 0; i < country.states.size(); i++){
                    AddressCore.State state = country.states.get(i);
                    dataAdapter.add(state.name);

                    if(editedAddress == null){
                        if(state.id_state == country.id_state_default)
                            pos = i;
                    }
                    else if(country.contains_cities == 1){
                        if(state.id_state == editedAddress.id_state_prestacart)
                            pos = i;
                    }
                    else if(state.id_state == editedAddress.id_state)
                        pos = i;
                }
            }
            stateSpinner.setAdapter(dataAdapter);
            // The state listener set in setupSpinners reacts to this selection and rebuilds the
            // city list, so a country change also refreshes the cities.
            stateSpinner.setSelection(pos);
            stateLabel.setVisibility(View.VISIBLE);
            stateContainer.setVisibility(View.VISIBLE);
        }
        else {
            stateLabel.setVisibility(View.GONE);
            stateContainer.setVisibility(View.GONE);
        }

        // City-list countries swap the free-text city box for the city spinner, and submitAddress
        // then sends ids instead of the typed city.
        if(country != null && country.contains_cities == 1){
            cityBox.setVisibility(View.GONE);
            cityContainer.setVisibility(View.VISIBLE);
        }
        else{
            cityBox.setVisibility(View.VISIBLE);
            cityContainer.setVisibility(View.GONE);
        }

        // The zip code format of the country becomes the postcode hint; when no zip code is needed
        // the row is hidden and submitAddress leaves postcode out.
        if(country != null && country.need_zip_code == 1){
            postCodeBox.setHint(country.zip_code_format);
            postCodeLabel.setVisibility(View.VISIBLE);
            postCodeBox.setVisibility(View.VISIBLE);
        }
        else {
            postCodeLabel.setVisibility(View.GONE);
            postCodeBox.setVisibility(View.GONE);
        }

        // The tax block appears only when the country needs an identification number, the same
        // condition under which submitAddress sends dni.
        if(country != null && country.need_identification_number == 1){
            taxContainer.setVisibility(View.VISIBLE);
        } else {
            taxContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A new address gets the default alias and the names from addressesResponse.data; an edited
     * address gets all its stored fields, including those whose rows may be hidden for its
     * country.
     */
    private void fillAddressFields(){
        if(editedAddress == null){
            submitButton.setText(Tr.trans("Add address"));
            aliasBox.setText(Tr.trans("My address"));
            firstNameBox.setText(addressesResponse.data.firstname);
            lastNameBox.setText(addressesResponse.data.lastname);
        }
        else{
            submitButton.setText(Tr.trans("Update"));
            firstNameBox.setText(editedAddress.firstname);
            lastNameBox.setText(editedAddress.lastname);
            address1Box.setText(editedAddress.address1);
            postCodeBox.setText(editedAddress.postcode);
            cityBox.setText(editedAddress.city);
            phoneBox.setText(editedAddress.phone);
            phoneMobileBox.setText(editedAddress.phone_mobile);
            otherBox.setText(editedAddress.other);
            aliasBox.setText(editedAddress.alias);
            dniBox.setText(editedAddress.dni);
        }
    }

    /**
     * Spinner positions are indices into the lists the adapters were filled from, in the same
     * order, so a position outside the list, or -1 when nothing is selected, yields null.
     */
    private AddressCore.City getSelectedCity(){
        AddressCore.State state = getSelectedState();
        int pos = citySpinner.getSelectedItemPosition();

        if(state != null && state.cities != null && pos >= 0 && pos < state.cities.size())
            return state.cities.get(pos);

        return null;
    }

    /**
     * Positions follow the order of addressesResponse.data.countries, which setupSpinners added
     * one by one, so the index maps straight back to a country.
     */
    private AddressCore.Country getSelectedCountry(){
        int pos = countrySpinner.getSelectedItemPosition();

        if(addressesResponse.data.countries != null && pos >= 0 && pos < addressesResponse.data.countries.size())
            return addressesResponse.data.countries.get(pos);

        return null;
    }

    /**
     * Resolves through the selected country, so the result is right only while the state adapter
     * was built from that same country's list.
     */
    private AddressCore.State getSelectedState(){
        AddressCore.Country country = getSelectedCountry();
        int pos = stateSpinner.getSelectedItemPosition();

        if(country != null && country.states != null && pos >= 0 && pos < country.states.size())
            return country.states.get(pos);

        return null;
    }

    /**
     * Binds every widget, so it must follow setContentView; a click on submit goes to
     * submitAddress.
     */
    private void initViews() {
        headingLabel = findViewById(R.id.addressLabelHeading);
        firstNameLabel = findViewById(R.id.addressLabelFirstName);
        firstNameBox = findViewById(R.id.addressTextBoxFirstName);
        lastNameLabel = findViewById(R.id.addressLabelLastName);
        lastNameBox = findViewById(R.id.addressTextBoxLastName);
        addressLabel = findViewById(R.id.addressLabelAddress1);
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
        phoneMobileLabel = findViewById(R.id.addressLabelPhoneMobile);
        phoneMobileBox = findViewById(R.id.addressTextBoxPhoneMobile);
        otherLabel = findViewById(R.id.addressLabelOther);
        otherBox = findViewById(R.id.addressTextBoxOther);
        aliasLabel = findViewById(R.id.addressLabelAlias);
        aliasBox = findViewById(R.id.addressTextBoxAlias);

        taxContainer = findViewById(R.id.taxContainer);
        taxHeadingLabel = findViewById(R.id.taxLabelHeading);
        dniLabel = findViewById(R.id.taxLabelDni);
        dniBox = findViewById(R.id.taxTextBoxDni);

        submitButton = findViewById(R.id.addressEditButtonAdvance);
        submitButton.setOnClickListener(v -> submitAddress());
        ButtonStyler.styleButton(submitButton, true);

        address1Box.setHint(Tr.trans("Street name, number"));
        phoneBox.setHint(Tr.trans("02100000000"));
        phoneMobileBox.setHint(Tr.trans("09120000000"));
    }

    /**
     * The state listener is set before any country adapter, so every later state selection,
     * including the first, rebuilds the city list.
     */
    private void setupSpinners(){
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateCitySpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updateCitySpinner();
            }
        });

        if(addressesResponse.data.countries != null){
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,R.layout.simple_spinner_dropdown_item);
            dataAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
            // Preselected country: the response's default for a new address, the address's own
            // country when editing; position 0 when nothing matches, the last match when several
            // do.
            int pos = 0;
            for(int i= 0; i < addressesResponse.data.countries.size(); i++){
                AddressCore.Country country = addressesResponse.data.countries.get(i);
                dataAdapter.add(country.name);

                if(editedAddress == null){
                    if(country.id_country == addressesResponse.data.id_country_default){
                        pos = i;
                    }
                }
                else if(country.id_country == editedAddress.id_country){
                    pos = i;
                }
            }

            // With a single country the picker is hidden and no country listener is set;
            // updateCountryFields is still called below to configure the fields.
            if(addressesResponse.data.countries.size() == 1){
                countryLabel.setVisibility(View.GONE);
                countryContainer.setVisibility(View.GONE);
            }
            else{
                countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        updateCountryFields();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        updateCountryFields();
                    }
                });
            }

            // The adapter and selection are set after the listener, so in the multi-country case
            // the listener also sees the initial selection.
            countrySpinner.setAdapter(dataAdapter);
            countrySpinner.setSelection(pos);
        }

        // Explicit call so the state, city, postcode and tax fields are set even when no country
        // listener exists or the country list is null.
        updateCountryFields();
    }

    private void setLabels(){
        // labels
        HomeLayoutBuilder.setHeadingText(headingLabel, Tr.trans("Your address"));
        HomeLayoutBuilder.setTextStyled(firstNameLabel, Tr.trans("First name"));
        HomeLayoutBuilder.setTextStyled(lastNameLabel, Tr.trans("Last name"));
        HomeLayoutBuilder.setTextStyled(addressLabel, Tr.trans("Address"));
        HomeLayoutBuilder.setTextStyled(countryLabel, Tr.trans("Country"));
        HomeLayoutBuilder.setTextStyled(stateLabel, Tr.trans("State"));
        HomeLayoutBuilder.setTextStyled(cityLabel, Tr.trans("City"));
        HomeLayoutBuilder.setTextStyled(phoneLabel, Tr.trans("Home phone"));
        HomeLayoutBuilder.setTextStyled(phoneMobileLabel, Tr.trans("Mobile phone"));
        HomeLayoutBuilder.setTextStyled(otherLabel, Tr.trans("Other"));
        HomeLayoutBuilder.setTextStyled(aliasLabel, Tr.trans("Address alias"));
        HomeLayoutBuilder.setTextStyled(postCodeLabel, Tr.trans("Zip/Postal Code"));

        // tax fields
        HomeLayoutBuilder.setHeadingText(taxHeadingLabel, Tr.trans("Tax identification"));
        HomeLayoutBuilder.setTextStyled(dniLabel, Tr.trans("Identification number"));
    }

    /**
     * Spinners come first so field visibility is settled before fillAddressFields writes the
     * values and the submit button text.
     */
    private void setupUi(){
        setupSpinners();
        setLabels();
        fillAddressFields();
    }

    /**
     * Errors at either level show messages and keep the form open; success returns the raw
     * response JSON under jsonRegisterAddressResponse with RESULT_OK and finishes; a null decode
     * or missing data calls operationFailed.
     */
    private void onRegisterAddressResponse(String response){
        AddressCore.RegisterAddressResponse registerAddressResponse = ToolsCore.jsonDecode(response, AddressCore.RegisterAddressResponse.class);
        if(registerAddressResponse != null){
            if(registerAddressResponse.hasError){
                ToolsCore.displayErrors(this, registerAddressResponse.errors);
                return;
            }

            if(registerAddressResponse.data != null){
                if(!registerAddressResponse.data.hasError){
                    Intent intent = new Intent();
                    intent.putExtra("jsonRegisterAddressResponse", response);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToolsCore.displayErrors(this, registerAddressResponse.data.errors);
                }
                return;
            }
        }
        ToolsCore.operationFailed();
    }

    private void submitAddress(){
        final String apiName = "register_address";

        HashMap<String, String> map = new HashMap<>();

        // id_address is sent only for an existing address with a positive id and is left out when
        // a new address is added.
        if(editedAddress != null && editedAddress.id_address > 0){
            map.put("id_address", String.valueOf(editedAddress.id_address));
        }

        map.put("firstname", firstNameBox.getText().toString());
        map.put("lastname", lastNameBox.getText().toString());
        map.put("address1", address1Box.getText().toString());
        map.put("other", otherBox.getText().toString());
        map.put("alias", aliasBox.getText().toString());
        map.put("phone", phoneBox.getText().toString());
        map.put("phone_mobile", phoneMobileBox.getText().toString());

        // With no selected country, id_country, postcode, the state and city ids, and dni are all
        // left out, and only the typed city is sent.
        AddressCore.Country country = getSelectedCountry();
        if(country != null){
            map.put("id_country", String.valueOf(country.id_country));
        }

        if(country != null && country.need_zip_code == 1){
            map.put("postcode", postCodeBox.getText().toString());
        }
        // City-list countries take the city text from the edited address, or from the country's
        // city_default when adding or when the stored city is empty, because the free-text box is
        // hidden; state and city go as the prestacart ids, 0 when none is selected.
        if(country != null && country.contains_cities == 1){
            String city;
            if(editedAddress == null || ToolsCore.isNullOrEmpty(editedAddress.city))
                city = country.city_default;
            else
                city = editedAddress.city;

            map.put("city", city);

            AddressCore.State state = getSelectedState();
            map.put("id_state_prestacart", String.valueOf(state == null ? 0 : state.id_state));

            AddressCore.City cityElement = getSelectedCity();
            map.put("id_city_prestacart", String.valueOf(cityElement == null ? 0 : cityElement.id_city));
        }
        else {
            // Other countries send id_state only when the country has states (0 if none is
            // selected) and always send the typed city.
            if(country != null && country.contains_states == 1){
                AddressCore.State state = getSelectedState();
                map.put("id_state", String.valueOf(state == null ? 0 : state.id_state));
            }
            map.put("city", cityBox.getText().toString());
        }

        // dni is sent only for countries whose tax block is shown, so text typed there under
        // another country is dropped.
        if(country != null && country.need_identification_number == 1){
            map.put("dni", dniBox.getText().toString());
        }

        pendingRequest = ApiRequester.requestWithLoading(AddressEditActivity.this, apiName, map);
    }

    /**
     * Fills the city spinner from the selected state's cities, preselecting the country's
     * id_city_default for a new address or the address's id_city_prestacart when editing, with
     * position 0 as the fallback; a missing state or city list leaves the adapter empty.
     */
    private void updateCitySpinner(){
        AddressCore.Country country = getSelectedCountry();
        AddressCore.State state = getSelectedState();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,R.layout.simple_spinner_dropdown_item);
        dataAdapter.setDropDownViewResource(R.layout.select_dialog_single_choice);

        int pos = 0;
        if(state != null && state.cities != null){
            for(int i= 0; i < state.cities.size(); i++){
                AddressCore.City city = state.cities.get(i);
                dataAdapter.add(city.name);

                if(editedAddress == null){
                    if(country != null && city.id_city == country.id_city_default)
                        pos = i;
                }
                else if(city.id_city == editedAddress.id_city_prestacart)
                    pos = i;
            }
        }
        citySpinner.setAdapter(dataAdapter);
        citySpinner.setSelection(pos);
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response){
        // When the base class returns false the response is not handled here and false is passed
        // on.
        if(!super.handleResponse(success, requestId, action, response))
            return false;

        // Only register_address is handled; other actions still return true.
        if("register_address".equals(action)){
            onRegisterAddressResponse(response);
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without addressesResponse neither the spinners nor the default names can be built, so
        // the activity closes before any layout is set.
        if(addressesResponse == null){
            finish();
            return;
        }

        HomeLayoutBuilder.applyRtlLocale(this);

        // An edited address is titled by its own alias.
        String title = editedAddress == null ? Tr.trans("Add a new address") : editedAddress.alias;

        if(G.isCustomApp()){
            setContentView(R.layout.activity_address_edit_custom);
            applyPageTypeWithTitle(BaseHeaderActivity.PageType.Other, title);
        }
        else{
            setContentView(R.layout.activity_address_edit);
            HomeLayoutBuilder.setupToolbar(this, title);
        }

        // initViews must follow setContentView, and setupUi needs the views it binds.
        initViews();
        setupUi();
    }
}
