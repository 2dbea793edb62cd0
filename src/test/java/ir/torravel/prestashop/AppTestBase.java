package ir.torravel.prestashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.torravel.prestashop.Activities.ChooseLocaleActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.RouterActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import shopservice.ShopServer;

/**
 * Runs the app in Robolectric against the shop web service stand-in (stubs/shop), started fresh
 * for each test on the port that the manifest's ws_url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Runs before every test, so each test gets a fresh shop and app state, whatever the previous
     * test left behind.
     */
    @Before
    public void startShop() throws Exception {
        // The shop is started before the statics are cleared; a test that calls restartShop starts
        // it a second time with other data.
        startShopServer();
        // The app keeps its state in statics, which outlive one test's application.
        G.setCookie(null);
        G.setConfiguration(null);
        G.setLocalization(null);
        G.counter = 0;
        G.appReady = false;
        MainActivity.shopInfo = null;
        MainActivity.isActive = false;
        RouterActivity.shopInfo = null;
        ChooseLocaleActivity.localeChanged = false;
        // Private statics that a new process would not have: Picasso's singleton (Robolectric
        // quits its dispatcher thread after each test) and the product rows' shared view pool.
        clearStatic(Picasso.class, "singleton");
        clearStatic(HomeLayoutBuilder.class, "sharedViewPool");
        // Robolectric does not create the manifest's providers; a device makes this one at start.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cpersia.com.squareup.picasso");
    }

    /**
     * Sets a static field of exactly this class to null. getDeclaredField does not search
     * superclasses, and a field not declared on the class fails the test with
     * NoSuchFieldException.
     */
    protected static void clearStatic(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Waits while another test run on this machine holds the port.
     */
    protected static void startShopServer() throws Exception {
        // Gives up after about ten minutes: 3001 waits of 200 ms, then the BindException of the
        // next try is rethrown.
        for (int attempt = 0; ; attempt++) {
            try {
                ShopServer.start(ShopServer.DEFAULT_PORT);
                return;
            } catch (java.net.BindException e) {
                if (attempt > 3000)
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stopShop() {
        ShopServer.stop();
    }

    /**
     * Runs the main looper until the condition holds; replies arrive from a background thread.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // A 15 second deadline for the whole wait. A condition that already holds returns at once
        // without running the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Each round runs the main looper once, so replies that a background thread has posted
            // reach the UI before the next check.
            idle();
        }
    }

    protected static void idle() {
        // Runs every task that is due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The short sleep lets the background threads post their replies instead of the loop
            // only spinning on the main thread.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The next activity that the given one starts.
     */
    protected static Intent nextStarted(Activity activity) {
        // peek does not consume the intent and get does, so each call takes one started intent and
        // a later call waits for the next one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = nextStarted(from);
        // The intent has to name exactly this class, so a screen that starts something else fails
        // here rather than further on.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    protected static AlertDialog dialog() {
        // A ProgressDialog is also an AlertDialog. Loading dialogs are left out, so this waits for
        // a shown question or message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void yes() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The shown text view with the text, or null. */
    protected static TextView find(View v, String text) {
        // Hidden views are skipped, and the first match in depth-first order wins.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text))
            return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (find(((ViewGroup) v).getChildAt(i), text) != null)
                return find(((ViewGroup) v).getChildAt(i), text);
        // Also reached for a view that is neither a matching TextView nor a ViewGroup.
        return null;
    }
}
