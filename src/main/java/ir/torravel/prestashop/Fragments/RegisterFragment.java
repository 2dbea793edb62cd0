/*
 * Builds the register form in onCreateView. The registration settings in the configuration decide
 * between one field and two, and in dual mode which field comes first. The register button passes
 * both inputs to the hosting LoginActivity.
 */
package ir.torravel.prestashop.Fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.CoreClasses.ConfigurationCore;

import static ir.torravel.prestashop.Classes.ButtonStyler.styleButton;
import static ir.torravel.prestashop.Classes.HomeLayoutBuilder.setTextStyled;
import static ir.torravel.prestashop.CoreClasses.Tr.trans;
import static ir.torravel.prestashop.G.getConfiguration;

/**
 * Register form: one email-or-mobile field, or email and mobile fields in the configured order.
 */
public class RegisterFragment extends Fragment {

    private void bindViews(View rootView) {
        // The cast fails if the host is another kind of activity.
        LoginActivity activity = (LoginActivity) getActivity();
        // bindViews dereferences this right away, so registration_settings must be present in the
        // configuration.
        ConfigurationCore.RegistrationSettings settings = getConfiguration().registration_settings;

        TextView labelEmailOrMobile = rootView.findViewById(R.id.registerLabelEmailOrMobile);
        EditText emailOrMobileInput = rootView.findViewById(R.id.registerTextBoxEmailOrMobile);
        EditText mobileInput = rootView.findViewById(R.id.registerTextBoxMobile);
        // Example: with email_first 0, the top field is labelled Mobile phone and gets the phone
        // keyboard, and the lower field, held in mobileInput, is labelled Email.
        if (settings.isDualFieldRegistrationEnabled()) {
            boolean emailFirst = settings.isEmailFirstFieldForRegistration();
            setTextStyled(labelEmailOrMobile, trans(emailFirst ? "Email" : "Mobile phone"));
            setTextStyled(rootView.findViewById(R.id.registerLabelMobile), trans(emailFirst ? "Mobile phone" : "Email"));
            (emailFirst ? mobileInput : emailOrMobileInput).setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            setTextStyled(labelEmailOrMobile, settings.email_or_mobile_label);
            // In single-field mode the second field is hidden, but it is still passed to register.
            rootView.findViewById(R.id.registerMobileContainer).setVisibility(View.GONE);
        }

        Button registerButton = rootView.findViewById(R.id.registerButtonAdvance);
        registerButton.setText(trans("Register"));
        styleButton(registerButton, true);
        // With no hosting LoginActivity, the button stays inert.
        if (activity != null)
            registerButton.setOnClickListener(v -> activity.register(emailOrMobileInput, mobileInput));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        bindViews(rootView);
        return rootView;
    }
}
