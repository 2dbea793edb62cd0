/*
 * Payloads for product alerts: one response lists products as ProductCore.CartProduct entries, and
 * the switch response carries one product id and one attribute id. Both ids default to 0.
 */
package ir.torravel.prestashop.Modules;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

public class ProductAlert {
    public class GetAlertsData extends DataCore {
        public ArrayList<ProductCore.CartProduct> products = null;
    }

    public class GetAlertsResponse extends ResponseCore {
        public GetAlertsData data = null;
    }

    public class SwitchAlertData extends DataCore {
        public int id_product = 0, id_product_attribute = 0;
    }

    public class SwitchAlertResponse extends ResponseCore {
        public SwitchAlertData data = null;
    }
}
