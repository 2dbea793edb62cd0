/*
 * Robolectric tests for push messages, app links and browser launches: messages fed to
 * FBMessagingService must post a notification whose tap leads, through InternalLauncherActivity
 * and SplashActivity, to the product or category the message names. Each hop is followed by
 * launching the next activity with the intent the previous one started. The static
 * MainActivity.isActive flag changes the route: when it is set, splash and link handling either
 * bring up the home screen with the target at once or start nothing. The token and topic tests
 * check the add_device request and the static FirebaseMessaging.subscribedTopics set.
 */
package ir.torravel.prestashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import ir.torravel.prestashop.Activities.InternalLauncherActivity;
import ir.torravel.prestashop.Activities.LauncherActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.ProductPageActivity;
import ir.torravel.prestashop.Activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;

import shopservice.ShopServer;

public class NotificationTest extends AppTestBase {

    /**
     * An explicit intent for the given activity, built on the test application's context.
     */
    private static Intent launchIntent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void pushedMessageNotifiesAndItsTapOpensTheProduct() {
        HashMap<String, String> data = new HashMap<>();
        data.put("title", "Sale");
        data.put("text", "Half price");
        data.put("id_product", "3");
        // The message has only a data payload, whose title and text become the notification's
        // texts.
        Robolectric.buildService(FBMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data, null));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification is posted on the channel_id channel, which must also have been created
        // in the manager.
        assertEquals("channel_id", notification.getChannelId());
        assertTrue(manager.getNotificationChannel("channel_id") != null);

        // The intent saved inside the notification's PendingIntent is what a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Intent splash = nextStarted(launch(InternalLauncherActivity.class, tap));
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The push payload's string id becomes the home screen's product target.
        Intent home = nextStarted(launch(SplashActivity.class, splash));
        // The home intent marks a product target with the string yes, and the hop after it carries
        // the product id 3 as an int.
        assertEquals("yes", home.getStringExtra("gotoProductPage"));
        Intent product = nextStarted(launch(MainActivity.class, home));
        assertEquals(ProductPageActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(3, product.getIntExtra("id_product", 0));
    }

    @Test
    public void messageWithNotificationPartUsesItsTexts() {
        HashMap<String, String> data = new HashMap<>();
        data.put("title", "from data");
        Robolectric.buildService(FBMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification("Title", "Body", null)));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // When the message has a notification part, its title and body are used instead of the
        // data map's title.
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void eachNotificationOpensItsOwnTarget() throws Exception {
        HashMap<String, String> category = new HashMap<>();
        category.put("title", "Art prints");
        category.put("id_category", "9");
        HashMap<String, String> product = new HashMap<>();
        product.put("title", "Notebook");
        product.put("id_product", "12");
        FBMessagingService service = Robolectric.buildService(FBMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(category, null));
        Thread.sleep(2); // the ids are times of day to the millisecond
        service.onMessageReceived(new RemoteMessage(product, null));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notifications remain only because their ids differ; the manager replaces a
        // notification posted again under the same id.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        // With the home screen marked active, each tap's splash hop goes straight to a home intent
        // whose extras name that notification's target.
        MainActivity.isActive = true;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            Intent splash = nextStarted(launch(InternalLauncherActivity.class, shadowOf(notification.contentIntent).getSavedIntent()));
            Intent home = nextStarted(launch(SplashActivity.class, splash));
            // The two are told apart by title: the category message must lead to id_category 9 and
            // the product message to id_product 12, so neither tap may carry the other's extras.
            if ("Art prints".equals(notification.extras.getString(Notification.EXTRA_TITLE)))
                assertEquals(9, home.getIntExtra("id_category", 0));
            else
                assertEquals(12, home.getIntExtra("id_product", 0));
        }
    }

    @Test
    public void newTokenIsStoredAndRegistersTheDevice() {
        // The token arrives once the app has started and stored its service settings.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Robolectric.buildService(FBMessagingService.class).create().get().onNewToken("token-1");
        // The token is stored at once and then sent to the server in an add_device request with os
        // set to 0.
        assertEquals("token-1", G.getFirebaseId());
        waitFor(() -> ShopServer.lastRequest("add_device") != null);
        assertEquals("token-1", ShopServer.lastRequest("add_device").get("token"));
        assertEquals("0", ShopServer.lastRequest("add_device").get("os"));
    }

    @Test
    public void firstUseAsksForTopicsAndSubscribesTheChosenOnes() {
        // subscribedTopics is static, so it is cleared and seeded with news to give a known
        // starting set.
        FirebaseMessaging.subscribedTopics.clear();
        FirebaseMessaging.subscribedTopics.add("news");
        // With subscribe_on_first_use set, the home screen asks for topics in a dialog on its
        // first start.
        ShopServer.setConfiguration("subscribe_on_first_use", 1);
        Intent home = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        launch(MainActivity.class, home);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The looper is idled before the first item is clicked and again after the positive
        // button, so the choice is applied before the checks.
        idle();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirming with the first item clicked, offers is subscribed, news is dropped and
        // the first use is marked passed in the cookie.
        assertTrue(FirebaseMessaging.subscribedTopics.contains("offers"));
        assertTrue(!FirebaseMessaging.subscribedTopics.contains("news"));
        assertTrue(G.getCookie().user_preferences.first_use_passed);
    }

    @Test
    public void linkOpensTheAppOnlyWhenHomeIsNotUp() {
        Intent link = launchIntent(LauncherActivity.class).setData(Uri.parse("prestashop://shop/product/3"));
        // Without an active home screen the link starts the splash screen; once isActive is set,
        // the launcher starts nothing.
        LauncherActivity launcher = launch(LauncherActivity.class, link);
        assertEquals(SplashActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        MainActivity.isActive = true;
        launcher = launch(LauncherActivity.class, link);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void browserLaunchPicksTheTargetByOrder() {
        // The intent names both a product and a category; the same intent object is reused and its
        // extras changed for each launch.
        Intent browser = launchIntent(LauncherActivity.class).setAction("shop.launchfrombrowser")
                .putExtra("id_product", 3).putExtra("id_category", 4);
        // Without a running app the splash screen carries the target; product wins over category.
        Intent splash = shadowOf(launch(LauncherActivity.class, browser)).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("yes", splash.getStringExtra("gotoProductPage"));
        assertNull(splash.getStringExtra("gotoCategoryPage"));

        // Adding success true switches the splash target to the order history.
        browser.putExtra("success", true);
        assertEquals("yes", shadowOf(launch(LauncherActivity.class, browser)).getNextStartedActivity().getStringExtra("gotoOrderHistory"));

        // With a running app the home screen is brought up with the target at once.
        G.getCookie();
        // G.getCookie() is called only for its effect, and after it the launcher starts
        // MainActivity with the product id instead of the splash screen; success is set back to
        // false so the product target applies again.
        Intent home = shadowOf(launch(LauncherActivity.class, browser.putExtra("success", false))).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(3, home.getIntExtra("id_product", 0));
    }

    @Test
    public void pushWhileHomeIsUpGoesStraightToTheTarget() {
        MainActivity.isActive = true;
        Intent push = launchIntent(SplashActivity.class).putExtra("id_category", "4");
        // The category id arrives as the string 4 and must reach the home intent as the int 4.
        Intent home = nextStarted(launch(SplashActivity.class, push));
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("yes", home.getStringExtra("gotoCategoryPage"));
        assertEquals(4, home.getIntExtra("id_category", 0));
        // No get_shop_info request is sent, so the splash screen skips loading the shop when home
        // is already up.
        assertNull(ShopServer.lastRequest("get_shop_info"));
    }
}
