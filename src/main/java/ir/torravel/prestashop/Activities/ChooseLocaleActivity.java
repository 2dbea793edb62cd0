/*
 * Lets the user pick a store language and currency from two spinners, saves the choice into the
 * app cookie and restarts the app. The static localeSettings supplies optional texts and must be
 * set before launch, because setupViews reads it without a null check. Each spinner lists the
 * names from the localization's language or currency list in list order, so on confirm the
 * selected position indexes that same list to fetch the ids stored in the cookie. localeChanged is
 * raised just before the restart for other code to read.
 */
package ir.torravel.prestashop.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiBaseActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.CoreClasses.ChooseLocaleCore;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.LocalizationCore;
import ir.torravel.prestashop.CoreClasses.NotificationTopicCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

public class ChooseLocaleActivity extends ApiBaseActivity
{
    ///region Fields
    private Spinner languageSpinner;
    private Spinner currencySpinner;
    public static ChooseLocaleCore.ChooseLocale localeSettings;
    /**
     * Static, and only ever set to true in this class; nothing here clears it.
     */
    public static Boolean localeChanged = false;
    ///endregion

    ///region Methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_locale);
        setupViews();
    }

    /**
     * Setup the views.
     */
    private void setupViews()
    {
        ////////////////////////////////////////////////////////////////////////////////////////////////////////
        /// Set style
        ////////////////////////////////////////////////////////////////////////////////////////////////////////
        // setup immersive UI
        try
        {
            // requestWindowFeature only works before content is set; it is called after
            // setContentView here, so the fullscreen flag is set first and the failure ignored.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        catch (Exception ignored){}

        HomeLayoutBuilder.setImmersiveUi(findViewById(R.id.chooseLocaleContainer));

        TextView labelFreeText = findViewById(R.id.chooseLocaleLabelFreeText);
        // A missing or empty free_text hides the label instead of leaving an empty line.
        if (ToolsCore.isNullOrEmpty(localeSettings.free_text)) labelFreeText.setVisibility(View.GONE);
        else HomeLayoutBuilder.setTextStyled(labelFreeText, localeSettings.free_text);

        TextView labelLanguage = findViewById(R.id.chooseLocaleLabelLanguage);
        TextView labelCurrency = findViewById(R.id.chooseLocaleLabelCurrency);
        languageSpinner = findViewById(R.id.chooseLocaleSpinnerLanguage);
        currencySpinner = findViewById(R.id.chooseLocaleSpinnerCurrency);
        ViewGroup spinnerContainerLanguage = findViewById(R.id.chooseLocaleSpinnerLanguageContainer);
        ViewGroup spinnerContainerCurrency = findViewById(R.id.chooseLocaleSpinnerCurrencyContainer);
        Button btConfirm = findViewById(R.id.chooseLocaleConfirmButton);
        HomeLayoutBuilder.styleButton(btConfirm, true);
        btConfirm.setOnClickListener(view -> saveLocaleAndRestart());

        // translate text
        if (!ToolsCore.isNullOrEmpty(localeSettings.button_text)) btConfirm.setText(localeSettings.button_text);

        // With no language list, both the label and its spinner container are hidden. The spinner
        // then has no adapter, and saveLocaleAndRestart skips languages because it checks the same
        // list for null.
        if (G.getLocalization().languages == null)
        {
            labelLanguage.setVisibility(View.GONE);
            spinnerContainerLanguage.setVisibility(View.GONE);
        }
        else
        {
            HomeLayoutBuilder.applyDefaultTextColor(labelLanguage);
            if (!ToolsCore.isNullOrEmpty(localeSettings.language_text))
                labelLanguage.setText(localeSettings.language_text);

            // Names are added in list order, so spinner position i corresponds to
            // languages.get(i).
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
            for (int i = 0; i < G.getLocalization().languages.size(); i++)
                adapter.add(G.getLocalization().languages.get(i).name);

            // Once it has an adapter, the spinner selects position 0, so confirming without a
            // choice saves the first language, not necessarily the current one.
            languageSpinner.setAdapter(adapter);
        }

        if (G.getLocalization().currencies == null)
        {
            labelCurrency.setVisibility(View.GONE);
            spinnerContainerCurrency.setVisibility(View.GONE);
        }
        else
        {
            HomeLayoutBuilder.applyDefaultTextColor(labelCurrency);
            if (!ToolsCore.isNullOrEmpty(localeSettings.currency_text))
                labelCurrency.setText(localeSettings.currency_text);

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.select_dialog_single_choice);
            for (int i = 0; i < G.getLocalization().currencies.size(); i++)
                adapter.add(G.getLocalization().currencies.get(i).name);

            currencySpinner.setAdapter(adapter);
        }
    }

    /**
     * Saves the locale settings and relaunches the application.
     */
    private void saveLocaleAndRestart()
    {
        CookieCore.Cookie cookie = G.getCookie();

        ArrayList<LocalizationCore.Language> languages = G.getLocalization().languages;
        if (languages != null)
        {
            // getSelectedItemPosition returns -1 when nothing is selected, and the range check
            // then leaves the cookie's language fields unchanged.
            int selectedLanguageIndex = languageSpinner.getSelectedItemPosition();
            if (selectedLanguageIndex >= 0 && selectedLanguageIndex < languages.size())
            {
                LocalizationCore.Language selectedLanguage = G.getLocalization().languages.get(selectedLanguageIndex);
                cookie.id_lang = selectedLanguage.id_lang;
                cookie.lang_iso_code = selectedLanguage.iso_code;
            }
        }

        ArrayList<LocalizationCore.Currency> currencies = G.getLocalization().currencies;
        if (currencies != null)
        {
            // Same bounds check as for languages; only the currency id is stored.
            int selectedIndex = currencySpinner.getSelectedItemPosition();
            if (selectedIndex >= 0 && selectedIndex < currencies.size())
            {
                LocalizationCore.Currency selectedCurrency = currencies.get(selectedIndex);
                cookie.id_currency = selectedCurrency.id_currency;
            }
        }

        // The cookie is written before the topic update, the flag and the restart call, so the new
        // ids are saved first.
        cookie.write();
        NotificationTopicCore.setLanguageTopics();
        localeChanged = true;
        ToolsCore.restartApplication();
    }
    ///endregion
}
