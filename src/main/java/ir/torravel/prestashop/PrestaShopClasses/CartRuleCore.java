/*
 * Describes a customer's cart rules (vouchers) and the response that lists them. Values such as
 * discount and minimum amount are display strings, while the gift product is identified by product
 * and attribute ids.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class CartRuleCore {
    public class CartRule {
        public String name, code, discount_value, discount_minimum, date_to_display, gift_product_name, quantity_display;
        public int gift_product_id, gift_product_id_attribute;
    }
    public class GetCustomerCartRulesData extends DataCore{
        public ArrayList<CartRule> cart_rules=null;
    }
    public class GetCustomerCartRulesResponse extends ResponseCore{
        public GetCustomerCartRulesData data=null;
    }
}
