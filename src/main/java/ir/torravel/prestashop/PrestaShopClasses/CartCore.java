/*
 * Holds add-to-cart result data and the base data class shared by cart-related responses.
 * AddToCartResponse wraps AddToCartData, whose cover map keys images by string.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.HashMap;

public class CartCore {
    public class AddToCartData extends DataCore {
        public HashMap<String, ImageCore.Image> cover = null;
        public String primary_title=null;
        public String primary_display=null;
        public String secondary_title=null;
        public String secondary_display=null;
        public byte action=0;
    }
    public class AddToCartResponse extends ResponseCore {
        public AddToCartData data = null;
    }

    /**
     * Static base class extended by AddressCore's SetAddressesData and GetAddressesData and by
     * OrderCore's GetCartData, so these saved-carts fields appear in each of them.
     */
    public static class CommonGetCartData extends DataCore{
        public byte keyuppsavedcarts_can_add = 0;
        public String keyuppsavedcarts_add_text=null;
        public String keyuppsavedcarts_add_prompt=null;
    }
}
