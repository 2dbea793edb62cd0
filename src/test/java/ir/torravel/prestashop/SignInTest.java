/*
 * Drives the app's sign-in flows under Robolectric: login from the home header, registration
 * through a verification code, password recovery, logout, forced login and input checks. Each test
 * first runs SplashActivity, then moves between screens by clicking views and following the
 * intents they start. Results come from ShopServer's recorded requests and messages and from the
 * cookie returned by G.getCookie(). A child screen's result is passed back to its caller by hand
 * through finishInto, because the activities run as separate Robolectric instances.
 */
package ir.torravel.prestashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.CodeVerificationActivity;
import ir.torravel.prestashop.Activities.CreateAccountActivity;
import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.ConfigurationCore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import shopservice.ShopServer;

public class SignInTest extends AppTestBase {

    /**
     * Runs the splash screen and builds MainActivity from the intent the splash started, so home
     * opens the way a normal start leads to it.
     */
    private static ActivityController<MainActivity> openHome() {
        Intent home = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        return Robolectric.buildActivity(MainActivity.class, home).setup();
    }

    /** Runs the app's start; then the intent that the account button opens the login screen with. */
    private static Intent loginIntent() {
        // The splash must run before the login screen exists, but its own started intent is not
        // used here; an explicit LoginActivity intent is built instead.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
    }

    private static LoginActivity openLogin() {
        return launch(LoginActivity.class, loginIntent());
    }

    /**
     * Sets the text directly rather than simulating key presses, so the text watchers see a single
     * change per field.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits for the activity to finish and hands its result to the one that started it. */
    private static void finishInto(Activity done, Activity caller) {
        waitFor(done::isFinishing);
        // Fails early if the child did not finish with RESULT_OK, before its result is handed to
        // the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(done).getResultCode());
        // receiveResult matches the given intent against the intents the caller started for a
        // result to find the request code, so the intent must name the finished activity's class.
        shadowOf(caller).receiveResult(new Intent(caller, done.getClass()), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.loginTextBoxEmailOrMobile, email);
        type(login, R.id.loginTextBoxPassword, password);
        login.findViewById(R.id.loginButtonAdvance).performClick();
    }

    private static String code(String to) {
        // Keeps only the digits of the last message sent to that address, e.g. "Your code: 12345"
        // gives "12345".
        return ShopServer.lastMessageTo(to).replaceAll("\\D", "");
    }

    @Test
    public void logInFromTheHomeHeaderKeepsTheCustomer() {
        ActivityController<MainActivity> home = openHome();
        home.get().findViewById(R.id.appBarMainUser).performClick();
        LoginActivity login = follow(home.get(), LoginActivity.class);
        // Pausing home while login is on top matches the real lifecycle; the checks after
        // home.resume() expect the header and the home request to be refreshed on resume.
        home.pause();
        EditText password = login.findViewById(R.id.loginTextBoxPassword);
        // The first click clears the transformation so the password shows, and the second brings
        // back PasswordTransformationMethod, masking it again.
        login.findViewById(R.id.loginButtonShowHidePassword).performClick();
        assertNull(password.getTransformationMethod());
        login.findViewById(R.id.loginButtonShowHidePassword).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        logIn(login, "demo@example.com", "demo1234");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(1, G.getCookie().id_customer);
        home.resume();
        TextView name = home.get().findViewById(R.id.navHeaderMainCustomerDisplay);
        // Uses startsWith because the header text may carry more than the display name.
        assertTrue(name.getText().toString().startsWith("Demo Customer"));
        // The home page is asked for again, by the customer the cookie keeps.
        waitFor(() -> ShopServer.lastRequest("get_home_page") != null);
        // The fresh home request carries the email and password that were typed at login.
        assertEquals("demo@example.com", ShopServer.lastRequest("get_home_page").get("email"));
        assertEquals("demo1234", ShopServer.lastRequest("get_home_page").get("passwd"));
    }

    @Test
    public void registerWithAVerifiedCodeLogsTheNewCustomerIn() {
        LoginActivity login = openLogin();
        type(login, R.id.registerTextBoxEmailOrMobile, "new@example.com");
        login.findViewById(R.id.registerButtonAdvance).performClick();
        CodeVerificationActivity verify = follow(login, CodeVerificationActivity.class);
        type(verify, R.id.codeVerificationTextBoxCode, code("new@example.com"));
        verify.findViewById(R.id.codeVerificationButtonAdvance).performClick();
        // Verification must finish and return its result to login before login opens the
        // create-account screen that follow() picks up next.
        finishInto(verify, login);

        CreateAccountActivity create = follow(login, CreateAccountActivity.class);
        type(create, R.id.identityTextBoxFirstName, "Nina");
        type(create, R.id.identityTextBoxLastName, "New");
        type(create, R.id.identityTextBoxPassword, "secret1");
        type(create, R.id.identityTextBoxConfirm, "secret1");
        create.findViewById(R.id.createAccountButtonAdvance).performClick();
        finishInto(create, login);

        waitFor(login::isFinishing);
        // The new account gets id 2, after the demo customer's id 1, and the cookie holds the new
        // email and first and last names joined by a space.
        assertEquals(2, G.getCookie().id_customer);
        assertEquals("new@example.com", G.getCookie().email);
        assertEquals("Nina New", G.getCookie().context_customer_display);
    }

    @Test
    public void registrationTakesAnAddressAndSponsorAndOpensTheShopsLink() {
        // Verification is skipped and registration asks for an address and a sponsor, so the
        // mobile number leads straight to the create-account screen.
        ShopServer.setSkipVerification(true);
        ShopServer.setRegistration(true, true, "https://example.com/welcome");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, loginIntent()).setup();
        LoginActivity login = controller.get();
        type(login, R.id.registerTextBoxEmailOrMobile, "09125550000");
        login.findViewById(R.id.registerButtonAdvance).performClick();
        CreateAccountActivity create = follow(login, CreateAccountActivity.class);
        type(create, R.id.identityTextBoxFirstName, "Sara");
        type(create, R.id.identityTextBoxLastName, "Sponsored");
        type(create, R.id.identityTextBoxPassword, "secret1");
        type(create, R.id.identityTextBoxConfirm, "secret1");
        type(create, R.id.addressTextBoxAddress1, "1 Main St");
        type(create, R.id.addressTextBoxCity, "Austin");
        type(create, R.id.addressTextBoxPostCode, "73301");
        type(create, R.id.referralTextBoxSponsorCode, "09129999999");
        create.findViewById(R.id.createAccountButtonAdvance).performClick();
        // The first sponsor number is refused with a dialog; the dialog must be dismissed before
        // the second attempt, or dialogText() would still read the old message.
        assertTrue(dialogText().contains("The sponsor code is not valid."));
        ShadowDialog.getLatestDialog().dismiss();

        type(create, R.id.referralTextBoxSponsorCode, "09120000001");
        create.findViewById(R.id.createAccountButtonAdvance).performClick();
        finishInto(create, login);
        assertEquals("09125550000", G.getCookie().email);
        assertTrue(G.getCookie().user_preferences.id_address_delivery > 0);
        // No state was typed, yet the register request carries id_state "1".
        assertEquals("1", ShopServer.lastRequest("register_customer").get("id_state"));

        // After registration, the first pause and resume makes login start a screen with the
        // shop's welcome url in the "url" extra; the second pause and resume finishes login.
        controller.pause().resume();
        Intent link = nextStarted(login);
        assertEquals("https://example.com/welcome", link.getStringExtra("url"));
        controller.pause().resume();
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordRecoverySendsANewPasswordThatLogsIn() {
        LoginActivity login = openLogin();
        type(login, R.id.loginTextBoxEmailOrMobile, "demo@example.com");
        login.findViewById(R.id.loginButtonForget).performClick();
        CodeVerificationActivity verify = follow(login, CodeVerificationActivity.class);
        type(verify, R.id.codeVerificationTextBoxCode, code("demo@example.com"));
        verify.findViewById(R.id.codeVerificationButtonAdvance).performClick();
        finishInto(verify, login);
        assertTrue(dialogText().contains("demo@example.com"));

        String password = ShopServer.lastMessageTo("demo@example.com").replaceAll(".*: ", "");
        ShadowDialog.getLatestDialog().dismiss();
        logIn(login, "demo@example.com", password);
        waitFor(login::isFinishing);
        assertEquals(1, G.getCookie().id_customer);
    }

    @Test
    public void logOutClearsTheCustomer() {
        ActivityController<MainActivity> home = openHome();
        home.get().findViewById(R.id.appBarMainUser).performClick();
        LoginActivity login = follow(home.get(), LoginActivity.class);
        home.pause();
        logIn(login, "demo@example.com", "demo1234");
        waitFor(login::isFinishing);
        home.resume();
        waitFor(() -> ShopServer.lastRequest("get_home_page") != null);
        home.get().logout();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, G.getCookie().id_customer);
        assertNull(G.getCookie().email);
        assertNull(G.getCookie().context_customer_display);
        // The home page comes again for a guest.
        waitFor(() -> ShopServer.lastRequest("get_home_page").get("email") == null);
    }

    @Test
    public void forcedLoginLeadsHomeOnlyAfterLoggingIn() {
        ShopServer.setForceLogin(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent forced = nextStarted(splash);
        LoginActivity login = launch(LoginActivity.class, forced);
        // Pressing back on a forced login closes it without starting anything, so the user cannot
        // get past it without logging in.
        login.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same forced intent is launched again; a successful login now starts MainActivity
        // itself instead of just returning a result.
        login = launch(LoginActivity.class, forced);
        logIn(login, "demo@example.com", "demo1234");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsDoNotLogIn() {
        LoginActivity login = openLogin();
        // An empty password moves focus to the password field, and an email of only a space counts
        // as empty and moves focus to the email field.
        logIn(login, "demo@example.com", "");
        assertTrue(login.findViewById(R.id.loginTextBoxPassword).isFocused());
        logIn(login, " ", "demo1234");
        assertTrue(login.findViewById(R.id.loginTextBoxEmailOrMobile).isFocused());
        // Pending work is run first so the null check proves that neither attempt sent an
        // authentication request.
        idle();
        assertNull(ShopServer.lastRequest("authentication"));

        logIn(login, "demo@example.com", "wrong");
        assertTrue(dialogText().contains("Authentication failed."));
        // After a wrong password the dialog shows, customer id stays 0 and login stays open.
        assertEquals(0, G.getCookie().id_customer);
        assertFalse(login.isFinishing());
    }

    @Test
    public void aCodeIsGoodOnceAndAWrongOneIsRefused() {
        LoginActivity login = openLogin();
        type(login, R.id.registerTextBoxEmailOrMobile, "09121234567");
        login.findViewById(R.id.registerButtonAdvance).performClick();
        CodeVerificationActivity verify = follow(login, CodeVerificationActivity.class);
        String code = code("09121234567");
        // Picks a code sure to differ from the real one: "11111" if the real code is "00000", else
        // "00000".
        type(verify, R.id.codeVerificationTextBoxCode, code.equals("00000") ? "11111" : "00000");
        verify.findViewById(R.id.codeVerificationButtonAdvance).performClick();
        assertTrue(dialogText().contains("The verification code is wrong."));
        ShadowDialog.getLatestDialog().dismiss();

        type(verify, R.id.codeVerificationTextBoxCode, code);
        verify.findViewById(R.id.codeVerificationButtonAdvance).performClick();
        waitFor(verify::isFinishing);

        // A new verification screen with an empty intent gets the code that was already accepted;
        // it is refused, so a code works only once.
        CodeVerificationActivity again = launch(CodeVerificationActivity.class, new Intent());
        type(again, R.id.codeVerificationTextBoxCode, code);
        again.findViewById(R.id.codeVerificationButtonAdvance).performClick();
        assertTrue(dialogText().contains("The verification code is wrong."));
        assertFalse(again.isFinishing());
    }

    @Test
    public void resendWaitsForTheTimerAndSendsANewCode() {
        LoginActivity login = openLogin();
        type(login, R.id.registerTextBoxEmailOrMobile, "new@example.com");
        login.findViewById(R.id.registerButtonAdvance).performClick();
        CodeVerificationActivity verify = follow(login, CodeVerificationActivity.class);
        CustomButton resend = verify.findViewById(R.id.codeVerificationButtonResend);
        assertFalse(resend.isEnabled());
        // The resend button starts disabled with a one-minute countdown; advancing the main looper
        // 61 seconds lets the timer run out.
        assertTrue(resend.getText().toString().endsWith("(1:00)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());

        resend.performClick();
        waitFor(() -> !resend.isEnabled());
        // A resent code is requested with can_ignore_verification "0", and the new code, read
        // again from the last message, finishes verification.
        assertEquals("0", ShopServer.lastRequest("send_verification_code").get("can_ignore_verification"));
        type(verify, R.id.codeVerificationTextBoxCode, code("new@example.com"));
        verify.findViewById(R.id.codeVerificationButtonAdvance).performClick();
        waitFor(verify::isFinishing);
    }

    @Test
    public void aUsedEmailCannotRegister() {
        LoginActivity login = openLogin();
        type(login, R.id.registerTextBoxEmailOrMobile, "demo@example.com");
        login.findViewById(R.id.registerButtonAdvance).performClick();
        // A registered email gets a dialog; no screen starts and no message is sent to it.
        assertTrue(dialogText().contains("already been registered"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ShopServer.lastMessageTo("demo@example.com"));
    }

    @Test
    public void dualFieldRegistrationNeedsTheRequiredFields() {
        Intent intent = loginIntent();
        ConfigurationCore.RegistrationSettings settings = G.getConfiguration().registration_settings;
        // The settings are changed after loginIntent() has run the splash and before launch(), so
        // the login screen is created with dual-field, mobile-required registration.
        settings.dual_field_registration = 1;
        settings.mobile_required = 1;
        LoginActivity login = launch(LoginActivity.class, intent);
        assertEquals("Mobile phone", ((TextView) login.findViewById(R.id.registerLabelMobile)).getText().toString());
        type(login, R.id.registerTextBoxEmailOrMobile, "dual@example.com");
        login.findViewById(R.id.registerButtonAdvance).performClick();
        // With only the email filled, the configured registration_error shows as a toast and no
        // code request is sent.
        assertEquals(settings.registration_error, ShadowToast.getTextOfLatestToast());
        assertNull(ShopServer.lastRequest("send_verification_code"));

        type(login, R.id.registerTextBoxMobile, "09127654321");
        login.findViewById(R.id.registerButtonAdvance).performClick();
        follow(login, CodeVerificationActivity.class);
        // The code request still carries the email, while the 5-digit code goes to the mobile
        // number.
        assertEquals("dual@example.com", ShopServer.lastRequest("send_verification_code").get("email"));
        assertEquals(5, code("09127654321").length());
    }
}
