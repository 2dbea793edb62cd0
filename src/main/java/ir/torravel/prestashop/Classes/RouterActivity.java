/*
 * Sends app start to the update, welcome, login or main screen through start methods overridden
 * from ApiBaseActivity. Before opening MainActivity it passes on the static shopInfo. It also
 * copies at most one navigation target from its own launch extras into the new intent: order
 * history, a product, a category or a manufacturer. Targets come either from "yes" flags with int
 * ids or, when no flag matches, from ids given as strings.
 */
package ir.torravel.prestashop.Classes;

import android.content.Intent;
import android.os.Bundle;

import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.UpdateActivity;
import ir.torravel.prestashop.Activities.WelcomeActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.WebServiceCore;

public class RouterActivity extends ApiBaseActivity {

    /**
     * Static, and copied into MainActivity.shopInfo just before MainActivity starts.
     */
    public static WebServiceCore.GetShopInfoResponse shopInfo;

    private void putCategoryExtra(Intent intent, int id) {
        intent.putExtra("gotoCategoryPage", "yes");
        intent.putExtra("id_category", id);
    }

    private void putOrderHistoryExtra(Intent intent) {
        intent.putExtra("gotoOrderHistory", "yes");
    }

    private void putManufacturerExtra(Intent intent, int id) {
        intent.putExtra("gotoManufacturerPage", "yes");
        intent.putExtra("id_manufacturer", id);
    }

    private void putProductExtra(Intent intent, int id_product, int id_product_attribute) {
        intent.putExtra("gotoProductPage", "yes");
        intent.putExtra("id_product", id_product);
        intent.putExtra("id_product_attribute", id_product_attribute);
    }

    @Override
    protected void startUpdateActivity() {
        startActivity(new Intent(RouterActivity.this, UpdateActivity.class));
    }

    @Override
    protected void startWelcomeActivity() {
        startActivity(new Intent(RouterActivity.this, WelcomeActivity.class));
    }

    @Override
    protected void startLoginActivity() {
        Intent loginIntent = new Intent(RouterActivity.this, LoginActivity.class);
        loginIntent.putExtra("noGuest", true);
        // The login screen opens for a result with request code 1 and with the noGuest extra set.
        startActivityForResult(loginIntent, 1);
    }

    @Override
    protected void startMainActivity() {
        // Assigned before the intent starts, so MainActivity can read it when it is created.
        MainActivity.shopInfo = shopInfo;

        Intent mainActivity = new Intent(RouterActivity.this, MainActivity.class);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String gotoOrderHistory = bundle.getString("gotoOrderHistory");
            String gotoProductPage = bundle.getString("gotoProductPage");
            String gotoCategoryPage = bundle.getString("gotoCategoryPage");
            String gotoManufacturerPage = bundle.getString("gotoManufacturerPage");

            // Only the first matching flag is used, in the order shown: order history, then
            // product, category and manufacturer.
            if (gotoOrderHistory != null && gotoOrderHistory.equals("yes"))
                putOrderHistoryExtra(mainActivity);
            else if (gotoProductPage != null && gotoProductPage.equals("yes")) {
                // Bundle.getInt returns 0 when the key is missing or holds another type.
                int id_product = bundle.getInt("id_product");
                int id_product_attribute = bundle.getInt("id_product_attribute");

                putProductExtra(mainActivity, id_product, id_product_attribute);
            } else if (gotoCategoryPage != null && gotoCategoryPage.equals("yes")) {
                int id_category = bundle.getInt("id_category");

                putCategoryExtra(mainActivity, id_category);
            } else if (gotoManufacturerPage != null && gotoManufacturerPage.equals("yes")) {
                int id_manufacturer = bundle.getInt("id_manufacturer");

                putManufacturerExtra(mainActivity, id_manufacturer);
            } else {
                // Without flags the ids are read as strings, defaulting to 0, and the first
                // positive one wins. For example, id_product "12" and id_category "5" open product
                // 12.
                int id_product = ToolsCore.safeInt(bundle.getString("id_product"), 0);
                int id_product_attribute = ToolsCore.safeInt(bundle.getString("id_product_attribute"), 0);
                int id_category = ToolsCore.safeInt(bundle.getString("id_category"), 0);
                int id_manufacturer = ToolsCore.safeInt(bundle.getString("id_manufacturer"), 0);

                if (id_product > 0)
                    putProductExtra(mainActivity, id_product, id_product_attribute);
                else if (id_category > 0)
                    putCategoryExtra(mainActivity, id_category);
                else if (id_manufacturer > 0)
                    putManufacturerExtra(mainActivity, id_manufacturer);
            }
        }

        // MainActivity always starts, with no navigation extras when nothing matched.
        startActivity(mainActivity);
    }

}
