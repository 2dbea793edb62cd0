/*
 * Startup screen that reads build meta-data (app id, web-service URL and key, splash look), then
 * asks the server for shop info with "get_shop_info". A failed response is retried automatically a
 * few times before retry and close buttons appear. A successful one is decoded, held back until
 * the minimum splash time has passed, stored globally, and routed to the first applicable next
 * screen. If MainActivity is already active, the screen just brings it forward and finishes.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.Classes.RouterActivity;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.WebServiceCore;
import ir.torravel.prestashop.G;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

public class SplashActivity extends RouterActivity {
    private View splashContainer;
    private GifImageView splashImageView;
    private Button retryButton;
    private Button closeButton;
    private ProgressBar progressBar;
    private long startTime = 0;
    private int minSplashTime = 0;
    private boolean progressBarHidden = false;
    private Timer splashTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainActivity.isActive) {
            bringMainActivityToFront();
            finish();
            return;
        }
        try {
            // Any exception from the window setup is ignored, and the splash still loads.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_splash);
        findViews();
        try {
            ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            G.appId = bundle.getString("app_id");
            G.wsUrl = bundle.getString("ws_url");
            G.wsKey = bundle.getString("ws_key");
            // The three web-service values go into G and are saved before requestShopInfo runs,
            // which reloads settings.
            G.saveSettings();
            // Seconds; handleShopInfo multiplies by 1000.
            this.minSplashTime = bundle.getInt("splash_min_time", 0);
            int splashMaxWidth = bundle.getInt("splash_max_width", 0);
            if (splashMaxWidth > 0) {
                ((ViewGroup.MarginLayoutParams) splashImageView.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
                splashImageView.setMaxWidth(ToolsCore.dpToPx(splashMaxWidth));
            }
            // 1 crops to fill and 2 stretches; anything else, including the default 0, fits
            // inside.
            switch (bundle.getInt("splash_scale_type", 0)) {
                case 1:
                    splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    break;
                case 2:
                    splashImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    break;
                default:
                    splashImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
            }
            String color = "#" + getMetaString(bundle, "splash_color");
            splashContainer.setBackgroundColor(ToolsCore.fromHtml(color));
            color = "#" + getMetaString(bundle, "progress_bar_color");
            // An invalid progress color hides the bar, and progressBarHidden keeps it hidden
            // across retries in requestShopInfo.
            if (ToolsCore.isHtmlColor(color)) {
                progressBar.getIndeterminateDrawable().setColorFilter(ToolsCore.fromHtml(color), android.graphics.PorterDuff.Mode.SRC_IN);
            } else {
                progressBarHidden = true;
                progressBar.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the field defaults stay and the request is still sent.
            e.printStackTrace();
        }
        requestShopInfo();
    }

    private void requestShopInfo() {
        // Start of the wait counted against minSplashTime; each retry resets it.
        startTime = System.currentTimeMillis();
        progressBar.setVisibility(progressBarHidden ? View.GONE : View.VISIBLE);
        retryButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        params.put("version_name", ToolsCore.getVersionName(this));
        params.put("device_language", Locale.getDefault().getLanguage());
        // Settings are reloaded before the cookie is read. is_first_use is sent only when first
        // use has not been passed and the locale was not changed in ChooseLocaleActivity.
        G.loadSettings();
        if (!ChooseLocaleActivity.localeChanged && !G.getCookie().user_preferences.first_use_passed) {
            params.put("is_first_use", "1");
        }
        // A null return is treated as the request not having been sent, so the retry buttons
        // appear at once.
        if (ApiRequester.requestSilently(this, "get_shop_info", params) == null) {
            showRetry();
        }
    }

    private void showRetry() {
        progressBar.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    private String getMetaString(Bundle bundle, String key) {
        // Uses get rather than getString, so non-string meta values, such as a color given as a
        // number, still come back as text; a missing key gives "".
        Object value = bundle.get(key);
        if (value != null)
            return value.toString();
        else
            return "";
    }

    private void openLocaleChooser() {
        // Hands the locale choices over through a static field before starting the chooser.
        ChooseLocaleActivity.localeSettings = RouterActivity.shopInfo.data.choose_locale;
        startActivity(new Intent(this, ChooseLocaleActivity.class));
    }

    private void findViews() {
        splashContainer = findViewById(R.id.splashContainer);
        splashImageView = findViewById(R.id.splashImageView);
        progressBar = findViewById(R.id.splashProgressBar);
        retryButton = findViewById(R.id.splashButtonRetry);
        retryButton.setOnClickListener(view -> requestShopInfo());
        closeButton = findViewById(R.id.splashButtonClose);
        closeButton.setOnClickListener(view -> finish());
    }

    private void handleShopInfo(String content) {
        WebServiceCore.GetShopInfoResponse response = ToolsCore.jsonDecode(content, WebServiceCore.GetShopInfoResponse.class);
        if (response != null) {
            // Top-level errors and errors inside data both show the buttons and the messages. A
            // null decode, or a response with neither error nor data, falls through to showRetry.
            if (response.hasError) {
                showRetry();
                ToolsCore.displayErrors(this, response.errors);
                return;
            } else if (response.data != null) {
                if (response.data.hasError) {
                    showRetry();
                    ToolsCore.displayErrors(this, response.data.errors);
                } else {
                    // Example: with minSplashTime 3 and a reply after 1200 ms, routing waits
                    // another 1800 ms; a reply after the minimum routes at once.
                    long timeDiff = this.minSplashTime * 1000 - (System.currentTimeMillis() - startTime);
                    if (timeDiff > 0) {
                        splashTimer = new Timer();
                        splashTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The Timer runs its task off the main thread, so routing is
                                // posted back to the UI thread.
                                runOnUiThread(() -> onShopInfoLoaded(response));
                            }
                        }, timeDiff);
                    } else
                        onShopInfoLoaded(response);
                }
                return;
            }
        }
        showRetry();
    }

    private void openMaintenancePage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "503");
        intent.putExtra("url", WebServiceCore.getWebServiceUrl());
        startActivity(intent);
    }

    private void onShopInfoLoaded(WebServiceCore.GetShopInfoResponse response) {
        // Global state is set and appReady raised before any next screen starts.
        G.setLocalization(response.data.localization);
        G.setConfiguration(response.data.configuration);
        CookieCore.update(response);
        RouterActivity.shopInfo = response;
        G.appReady = true;
        // Only the first applicable item routes, in this order: locale choice, update info,
        // welcome, forced login (force_login 1), else the main screen.
        if (response.data.choose_locale != null) {
            openLocaleChooser();
        } else if (response.data.version_info != null) {
            startUpdateActivity();
        } else if (response.data.welcome != null) {
            startWelcomeActivity();
        } else if (response.data.force_login == 1) {
            startLoginActivity();
        } else {
            startMainActivity();
        }
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        if (!success) {
            // When G.appReady is already true, a failure opens the maintenance page at the
            // web-service URL instead of retrying.
            if (G.appReady) {
                openMaintenancePage();
            } else if (G.counter < 4) {
                G.counter++;
                requestShopInfo();
            } else {
                G.counter = 0;
                showRetry();
            }
            return false;
        }
        handleShopInfo(response);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending delayed routing so it cannot start a screen after this one is
        // destroyed.
        if (splashTimer != null)
            splashTimer.cancel();
    }
}
