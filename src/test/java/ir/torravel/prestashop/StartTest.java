package ir.torravel.prestashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import com.cpersia.R;
import com.google.firebase.messaging.FirebaseMessaging;

import ir.torravel.prestashop.Activities.ChooseLocaleActivity;
import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.Activities.UpdateActivity;
import ir.torravel.prestashop.Activities.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import shopservice.ShopServer;

public class StartTest extends AppTestBase {

    /**
     * Builds a new splash through setup() on each call, so every route starts fresh. Gives the
     * intent nextStarted returns for it.
     */
    private static Intent routeFromSplash() {
        return nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void splashRoutesToTheHomePage() {
        Intent next = routeFromSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The reply came zipped and was read as JSON.
        assertEquals("1", ShopServer.lastRequest("get_shop_info").get("zip"));
        assertTrue(G.getCookie().id_guest > 0);

        // Home is launched with the splash's own intent. The test passes only once the container
        // holds at least one view.
        MainActivity home = launch(MainActivity.class, next);
        LinearLayout container = home.findViewById(R.id.content_main_container);
        waitFor(() -> container.getChildCount() > 0);
    }

    @Test
    public void splashRoutesByPriority() {
        // Each block keeps the flag just beaten and adds one more, so each assertion shows the
        // newer flag winning. Welcome beats forced login, update (latest version 99.0) beats
        // welcome, and the locale choice beats the update.
        ShopServer.setForceLogin(true);
        Intent login = routeFromSplash();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default false makes this fail when the noGuest extra is missing.
        assertTrue(login.getBooleanExtra("noGuest", false));

        startShopAgain();
        ShopServer.setForceLogin(true);
        ShopServer.setWelcome(true);
        assertEquals(WelcomeActivity.class.getName(), routeFromSplash().getComponent().getClassName());

        startShopAgain();
        ShopServer.setWelcome(true);
        ShopServer.setLatestVersion("99.0");
        assertEquals(UpdateActivity.class.getName(), routeFromSplash().getComponent().getClassName());

        startShopAgain();
        ShopServer.setLatestVersion("99.0");
        ShopServer.setChooseLocale(true);
        assertEquals(ChooseLocaleActivity.class.getName(), routeFromSplash().getComponent().getClassName());
    }

    @Test
    public void serviceDownShowsRetryThatReachesHomeOnceUp() {
        // The server is stopped before the splash is built, so the splash's first request cannot
        // reach it. The test then waits for the retry button to show.
        ShopServer.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Button retry = splash.findViewById(R.id.splashButtonRetry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashButtonClose).getVisibility());

        // After the restart, one click on retry must lead the same splash to start MainActivity.
        startShopAgain();
        retry.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void chosenLanguageAndCurrencyReachTheNextRequest() {
        ShopServer.setChooseLocale(true);
        // setSelection(1) picks the second entry of each spinner. The test expects that entry to
        // be sent as id 2 in the next get_shop_info request.
        ChooseLocaleActivity chooser = launch(ChooseLocaleActivity.class, routeFromSplash());
        ((Spinner) chooser.findViewById(R.id.chooseLocaleSpinnerLanguage)).setSelection(1);
        ((Spinner) chooser.findViewById(R.id.chooseLocaleSpinnerCurrency)).setSelection(1);
        // Seeding lang_en as subscribed lets the assertions below show that confirming drops the
        // old language topic and adds lang_fa.
        FirebaseMessaging.subscribedTopics.add("lang_en");
        chooser.findViewById(R.id.chooseLocaleConfirmButton).performClick();
        // The language topic follows the language.
        assertTrue(FirebaseMessaging.subscribedTopics.contains("lang_fa"));
        assertTrue(!FirebaseMessaging.subscribedTopics.contains("lang_en"));

        // The intent is taken from the application's shadow, and confirming must have queued a
        // start of SplashActivity there.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent restart = app.getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // A splash built with that restart intent runs its route again. The last get_shop_info
        // must carry the chosen language and currency.
        nextStarted(Robolectric.buildActivity(SplashActivity.class, restart).setup().get());
        assertEquals("2", ShopServer.lastRequest("get_shop_info").get("user_id_lang"));
        assertEquals("2", ShopServer.lastRequest("get_shop_info").get("user_id_currency"));
    }

    /**
     * Any exception from startShopServer is wrapped in RuntimeException so that test methods
     * without a throws clause can call it.
     */
    private static void startShopAgain() {
        try {
            startShopServer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
