/*
 * Builds the login form and wires its buttons to the host LoginActivity. It inflates one of two
 * layouts depending on isCustomApp, then fills in the labels and button texts. The login and
 * recovery calls receive the email-or-mobile and password EditText views themselves, not their
 * text. A toggle button switches the password field between masked and plain text, and the masking
 * is worked out from the toggle's current icon string so the two stay in step.
 */
package ir.torravel.prestashop.Fragments;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.Classes.CustomButton;

import static ir.torravel.prestashop.Classes.ButtonStyler.styleButton;
import static ir.torravel.prestashop.Classes.HomeLayoutBuilder.setTextStyled;
import static ir.torravel.prestashop.CoreClasses.ToolsCore.fromHtml;
import static ir.torravel.prestashop.CoreClasses.Tr.trans;
import static ir.torravel.prestashop.G.getConfiguration;
import static ir.torravel.prestashop.G.isCustomApp;

public class LoginFragment extends Fragment {
    private EditText emailOrMobileInput;
    private EditText passwordInput;
    private CustomButton showHidePasswordButton;

    private void bindViews(View rootView) {
        LoginActivity activity = (LoginActivity) getActivity();

        TextView labelEmailOrMobile = rootView.findViewById(R.id.loginLabelEmailOrMobile);
        setTextStyled(labelEmailOrMobile, getConfiguration().registration_settings.email_or_mobile_label);
        TextView labelPassword = rootView.findViewById(R.id.loginLabelPassword);
        setTextStyled(labelPassword, trans("Password"));

        emailOrMobileInput = rootView.findViewById(R.id.loginTextBoxEmailOrMobile);
        passwordInput = rootView.findViewById(R.id.loginTextBoxPassword);

        showHidePasswordButton = rootView.findViewById(R.id.loginButtonShowHidePassword);
        showHidePasswordButton.setTexts(null, "\uE82A");
        showHidePasswordButton.setOnClickListener(v -> {
            // The icon is flipped first and updatePasswordVisibility then reads it back, so the
            // order of these two calls decides which state is applied.
            showHidePasswordButton.setTexts(null, showHidePasswordButton.getIcon().equals("\uE82B") ? "\uE82A" : "\uE82B");
            updatePasswordVisibility();
        });

        CustomButton forgetButton = rootView.findViewById(R.id.loginButtonForget);
        forgetButton.setText(trans("Forgot your password?"));
        forgetButton.setTextColor(fromHtml(getConfiguration().colors.default_text_fg));
        // With no LoginActivity host the buttons still show, but they get no click handler.
        if (activity != null)
            forgetButton.setOnClickListener(view -> activity.sendPasswordRecovery(emailOrMobileInput));

        Button loginButton = rootView.findViewById(R.id.loginButtonAdvance);
        loginButton.setText(trans("Login"));
        styleButton(loginButton, true);
        if (activity != null)
            loginButton.setOnClickListener(v -> activity.login(emailOrMobileInput, passwordInput));
    }

    private void updatePasswordVisibility() {
        passwordInput.setTransformationMethod(showHidePasswordButton.getIcon().equals("\uE82B") ? null : new PasswordTransformationMethod());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(isCustomApp() ? R.layout.fragment_login_custom : R.layout.fragment_login, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the views have restored their saved state and reapplies the masking that
        // matches the toggle's icon.
        updatePasswordVisibility();
    }
}
