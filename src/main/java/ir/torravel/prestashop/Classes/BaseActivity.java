package ir.torravel.prestashop.Classes;

import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

import java.util.HashMap;

/**
 * A screen that shows products: adding to the cart, and the wish list and stock alert switches,
 * whose replies it hands to the hooks below.
 */
public class BaseActivity extends ApiBaseActivity {

    /**
     * Adds the product's minimal quantity, without a combination.
     */
    public void addToCart(int id_product) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("force_minimal_quantity", "1");
        requestAddToCart(id_product, 0, fields, null);
    }

    /**
     * files maps customization field names to picture paths.
     */
    public void requestAddToCart(int id_product, int id_product_attribute, HashMap<String, String> fields, HashMap<String, String> files) {
        HashMap<String, String> params = new HashMap<>();
        if (fields != null)
            params.putAll(fields);
        params.put("id_product", String.valueOf(id_product));
        params.put("id_product_attribute", String.valueOf(id_product_attribute));
        pendingRequest = ApiRequester.requestWithLoading(this, "add_to_cart", params, files);
    }

    public void onAddedToCart() {
        ToolsCore.displayInfo(Tr.trans("Product successfully added to your shopping cart"));
    }

    public void confirmRemoveAlert(int id_product, int id_product_attribute, String name, int position) {
    }

    public void onSwitchWishResponse(String json, String requestType) {
        handleSwitchResponse(json, requestType);
    }

    public void onSwitchAlertResponse(String json, String requestType) {
        handleSwitchResponse(json, requestType);
    }

    protected void handleSwitchResponse(String response, String request) {
    }

    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        if (!super.handleResponse(success, requestId, action, response))
            return false;
        switch (action) {
            case "add_to_cart":
                OrderCore.GetCartResponse cart = ToolsCore.jsonDecode(response, OrderCore.GetCartResponse.class);
                if (isValid(cart, cart == null ? null : cart.data)) {
                    CookieCore.update(cart);
                    refreshCartBadge();
                    onAddedToCart();
                }
                break;
            case "add_wish_product":
            case "remove_wish_product":
                onSwitchWishResponse(response, action);
                break;
            case "add_alert":
            case "remove_alert":
                onSwitchAlertResponse(response, action);
                break;
        }
        return true;
    }
}
