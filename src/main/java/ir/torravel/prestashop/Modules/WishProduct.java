/*
 * Payloads for a wish list: one response lists products as ProductCore.CartProduct entries, and
 * the switch response carries the product and attribute ids, both 0 by default. Its field layout
 * is the same as ProductAlert's.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

public class WishProduct {
    public class GetWishProductsData extends DataCore {
        public ArrayList<ProductCore.CartProduct> products = null;
    }

    public class GetWishProductsResponse extends ResponseCore {
        public GetWishProductsData data = null;
    }

    public class SwitchWishProductData extends DataCore {
        public int id_product = 0, id_product_attribute = 0;
    }

    public class SwitchWishProductResponse extends ResponseCore {
        public SwitchWishProductData data = null;
    }
}
