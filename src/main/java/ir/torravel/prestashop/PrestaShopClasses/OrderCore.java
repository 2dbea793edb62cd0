/*
 * Models cart and order responses: an order-exists check, the full cart view with products, gifts,
 * carrier, vouchers and totals, and a restriction that can send the user to a URL. Totals come as
 * label and display string pairs. GetCartData offers checks for an empty product list and for
 * applied discounts.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class OrderCore {
    public static class OrderExistsResponse extends ResponseCore {
        /**
         * Here data is a plain byte, not a data object as in the other responses, and it defaults
         * to 0.
         */
        public byte data = 0;
    }

    public class GetCartResponse extends ResponseCore{
        public GetCartData data=null;
    }
    /**
     * Non-static inner class extending the static CommonGetCartData, so it inherits the
     * saved-carts fields too.
     */
    public class GetCartData extends CartCore.CommonGetCartData {
        public ArrayList<String> warnings=null;
        public ArrayList<ProductCore.CartProduct> products=null, gifts = null;
        public CarrierCore.Carrier carrier=null;
        public Restriction restriction=null;
        /**
         * Uses OrderCore.CartRule, a different type from CartRuleCore.CartRule.
         */
        public ArrayList<CartRule> highlighted_vouchers=null, discounts=null;
        public String total_products_label=null, total_products_display=null;
        public String total_wrapping_label=null, total_wrapping_display=null;
        public String total_shipping_label=null, total_shipping_display=null;
        public String total_discounts_label=null, total_discounts_display=null;
        public String total_profit_label=null, total_profit_display=null;
        public String sub_total_label=null, sub_total_display=null;
        public String total_tax_label=null, total_tax_display=null;
        public String total_price_label=null, total_price_display=null;
        public byte show_option_allow_separate_package=0;
        public String allow_separated_package_label=null;
        public byte allow_separated_package=0;
        public byte remove_invoice_address=0;
        public byte use_delete_text=0;
        public byte cover_clickable=0;
        public byte hide_qty=0;
        public String delivery_title=null;
        public String delivery_display=null;
        public String invoice_title=null;
        public String invoice_display=null;
        public String cart_advance_1=null;
        public String cart_advance_45=null;
        public String static_top_1=null;
        public String static_bottom_1=null;
        public String static_top_45=null;
        public String static_bottom_45=null;
        public String loyalty=null;
        public byte voucher_position=0;
        public byte totals_position=0;
        public byte totals_single_row=0;
        /**
         * A separate boolean; nothing in this class derives it from warnings.
         */
        public boolean hasWarning=false;
        public String delivery_time=null;
        public byte ps_catalog_mode = 0;
        public byte voucher_allowed=0;
        public byte empty_cart_allowed=0;
        public String empty_cart_icon=null;

        /**
         * True for a null list and for an empty one, so callers need no separate null check.
         */
        public boolean noProducts(){
            return this.products==null || this.products.size()==0;
        }
        /**
         * Mirrors noProducts: false when discounts is null or empty, true when it has at least one
         * entry.
         */
        public boolean hasDiscount(){
            return this.discounts!=null && this.discounts.size()>0;
        }
    }
    public class CartRule{
        public int id_cart_rule=0;
        public String code=null;
        public String name=null;
        public String price_display=null;
        public byte deletable=0;
    }
    public static class Restriction{
        public String text;
        public String action;
        public String url;
        public byte customer_centric;
    }

    public static class RestrictionActions {
        /**
         * Compared against the action field of Restriction to decide where url opens.
         */
        public final static String CART_RESTRICTION_ACTION_URL_APPLICATION = "url_app";
        public final static String CART_RESTRICTION_ACTION_URL_BROWSER = "url_browser";
    }
}
