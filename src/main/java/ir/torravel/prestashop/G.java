/*
 * Application class holding process-wide state in static fields: the app instance used as the
 * Context, the connection settings, and the cached configuration, cookie and localization. The
 * three cached objects load lazily from JSON strings in the default SharedPreferences. Each setter
 * replaces the cached object and writes it back under the key its getter reads. onCreate must set
 * the instance before any getter or loader runs, because all of them pass it to PreferenceManager.
 * It also creates the "channel_id" notification channel that FBMessagingService posts to.
 */
package ir.torravel.prestashop;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import ir.torravel.prestashop.CoreClasses.ConfigurationCore;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.LocalizationCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;

import java.util.HashMap;
import java.util.Map;

public class G extends MultiDexApplication {

    /**
     * When true, startup shows a long "DEBUG MODE !!!" toast.
     */
    public static boolean debugMode = false;

    public static String appId;
    public static String wsUrl, wsKey;
    public static int counter;
    public static boolean appReady = false;

    /**
     * Set in onCreate and returned by getContext; every preference access depends on it.
     */
    private static G instance;
    private static ConfigurationCore.Configuration configuration;
    private static CookieCore.Cookie cookie;
    private static LocalizationCore.Localization localization;

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only built on API 26 and later, since the NotificationChannel API does not exist on
            // older versions.
            NotificationChannel channel = new NotificationChannel("channel_id", "default channel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("description");

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static ConfigurationCore.Configuration getConfiguration() {
        // The first call decodes the stored JSON. A missing or undecodable entry yields a new
        // default object, so callers never get null.
        if (configuration == null) {
            configuration = ToolsCore.jsonDecode(PreferenceManager.getDefaultSharedPreferences(instance).getString("configuration", null), ConfigurationCore.Configuration.class);
            if (configuration == null)
                configuration = new ConfigurationCore().new Configuration();
        }

        // These two defaults are filled in on every call, so callers can read custom_colors and
        // loading without null checks.
        if (configuration.custom_colors == null)
            configuration.custom_colors = new ConfigurationCore.CustomColors();

        if (configuration.loading == null)
            configuration.loading = new ConfigurationCore.Loading();

        return configuration;
    }

    public static Context getContext() {
        return instance;
    }

    public static CookieCore.Cookie getCookie() {
        // Same lazy load as the configuration: stored JSON first, otherwise a new default cookie.
        // No nested fields are filled in.
        if (cookie == null && (cookie = ToolsCore.jsonDecode(PreferenceManager.getDefaultSharedPreferences(instance).getString("cookie", null), CookieCore.Cookie.class)) == null)
            cookie = new CookieCore().new Cookie();


        return cookie;
    }

    public static LocalizationCore.Localization getLocalization() {
        // Same pattern for localization: decode the stored JSON once, otherwise fall back to a new
        // default object.
        if ((localization == null) && ((localization = ToolsCore.jsonDecode(PreferenceManager.getDefaultSharedPreferences(instance).getString("localization", null), LocalizationCore.Localization.class)) == null))
            localization = new LocalizationCore().new Localization();


        return localization;
    }

    public static boolean isCookieUnset() {
        // Checks only the in-memory cache, so this is true before the first getCookie or setCookie
        // even when a cookie is stored.
        return cookie == null;
    }

    public static boolean isCustomApp() {
        // Only the value 1 counts as a custom app; every other value selects the standard layouts.
        return getConfiguration().custom_app == 1;
    }

    public static boolean hasCustomerDisplay() {
        return !ToolsCore.isNullOrEmpty(getCookie().context_customer_display);
    }

    public static boolean isRtl() {
        return getLocalization().is_rtl == 1;
    }

    public static void loadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(instance);
        // A missing key leaves the field null.
        appId = prefs.getString("app_id", null);
        wsUrl = prefs.getString("ws_url", null);
        wsKey = prefs.getString("ws_key", null);
    }

    public static String getFirebaseId() {
        return PreferenceManager.getDefaultSharedPreferences(instance).getString("firebase_id", null);
    }

    public static void setConfiguration(ConfigurationCore.Configuration configuration) {
        // The cache is replaced before the save, so the new object is used even if writing it
        // fails.
        G.configuration = configuration;

        HashMap<String, String> preferences = new HashMap<>();
        preferences.put("configuration", ToolsCore.jsonEncode(configuration));

        savePreferences(preferences);
    }

    public static void setCookie(CookieCore.Cookie cookie) {
        G.cookie = cookie;

        HashMap<String, String> preferences = new HashMap<>();
        preferences.put("cookie", ToolsCore.jsonEncode(cookie));

        savePreferences(preferences);
    }

    public static void setLocalization(LocalizationCore.Localization localization) {
        G.localization = localization;

        HashMap<String, String> preferences = new HashMap<>();
        preferences.put("localization", ToolsCore.jsonEncode(localization));

        savePreferences(preferences);
    }

    public static void saveSettings() {
        HashMap<String, String> preferences = new HashMap<>();
        // A null value passed to putString removes that key from SharedPreferences.
        preferences.put("app_id", appId);
        preferences.put("ws_url", wsUrl);
        preferences.put("ws_key", wsKey);

        savePreferences(preferences);
    }

    public static void setFirebaseId(String firebaseId) {
        HashMap<String, String> preferences = new HashMap<>();
        preferences.put("firebase_id", firebaseId);

        savePreferences(preferences);
    }

    /**
     * Every entry goes through one editor and is committed with a single apply, which updates
     * memory at once and writes to disk in the background. Any exception is swallowed, so a failed
     * save is silent.
     */
    public static void savePreferences(HashMap<String, String> preferences) {
        try {
            SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(instance).edit();
            for (Map.Entry<String, String> entry : preferences.entrySet())
                settings.putString(entry.getKey(), entry.getValue());

            settings.apply();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (debugMode)
            Toast.makeText(this, "DEBUG MODE !!!", Toast.LENGTH_LONG).show();

        // Set before loadSettings, which reads SharedPreferences through this instance.
        instance = this;

        // Settings load from preferences only when one of the three values is missing from memory.
        if (ToolsCore.isNullOrEmpty(appId) || ToolsCore.isNullOrEmpty(wsUrl) || ToolsCore.isNullOrEmpty(wsKey))
            loadSettings();

        createNotificationChannel();
    }
}
