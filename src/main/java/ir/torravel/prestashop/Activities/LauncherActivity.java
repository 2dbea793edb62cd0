/*
 * Receives launch intents without showing a screen of its own, routes each one to SplashActivity
 * or straight to a target page, and finishes at the end of onCreate. A data URI goes through
 * handleDeepLink. Otherwise, an action ending in launchfrombrowser that carries extras goes
 * through handleLaunchExtras.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

public class LauncherActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        final Uri uri = intent.getData();
        if (uri != null) {
            handleDeepLink(uri);
        } else {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            if ((action != null) && action.endsWith("launchfrombrowser") && (extras != null))
                handleLaunchExtras(extras);
        }
        finish();
    }

    private void handleDeepLink(Uri uri) {
        // SplashActivity is started only when MainActivity is not already active; otherwise
        // nothing is opened.
        if (!MainActivity.isActive)
            startActivity(new Intent(this, SplashActivity.class));
    }

    private void handleLaunchExtras(Bundle bundle) {
        // Missing keys read as false or 0, so an absent id never selects a page.
        boolean isPaymentSuccess = bundle.getBoolean("success");
        int idP = bundle.getInt("id_product");
        int idPA = bundle.getInt("id_product_attribute");
        int idC = bundle.getInt("id_category");
        int idM = bundle.getInt("id_manufacturer");

        // The checks run in a fixed order: success first, then product, category and manufacturer,
        // and only the first match is acted on. For example, id_product 7 together with
        // id_category 3 opens the product.
        if (G.isCookieUnset()) {
            Intent splashIntent = new Intent(this, SplashActivity.class);
            if (isPaymentSuccess) {
                splashIntent.putExtra("gotoOrderHistory", "yes");

            } else if (idP > 0) {
                splashIntent.putExtra("gotoProductPage", "yes");
                splashIntent.putExtra("id_product", idP);
                splashIntent.putExtra("id_product_attribute", idPA);

            } else if (idC > 0) {
                splashIntent.putExtra("gotoCategoryPage", "yes");
                splashIntent.putExtra("id_category", idC);

            } else if (idM > 0) {
                splashIntent.putExtra("gotoManufacturerPage", "yes");
                splashIntent.putExtra("id_manufacturer", idM);

            }
            // The chosen target travels as extras on splashIntent, and the incoming bundle is
            // passed as the options argument of startActivity.
            startActivity(splashIntent, bundle);
            finish();

        } else {
            // When G.isCookieUnset returns false, the target page is opened directly through
            // ToolsCore, without the splash screen.
            if (isPaymentSuccess) {
                ToolsCore.afterPayment(this);

            } else if (idP > 0) {
                ToolsCore.launchProductPage(this, idP, idPA);

            } else if (idC > 0) {
                ToolsCore.launchCategoryPage(this, idC);
            }
        }
    }
}
