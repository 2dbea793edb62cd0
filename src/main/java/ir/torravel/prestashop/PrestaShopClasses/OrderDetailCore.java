/*
 * Models one order's detail view: history entries, products with customizations, shipments,
 * discounts, messages, addresses and totals as display strings, plus payment checkout data. A
 * separate data and response pair carries a newly added order message.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.PaymentCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class OrderDetailCore {
    public class History{
        public String date_add_display, state, state_color_fg, state_color_bg;
    }
    public class Message{
        public String date_add_display, message, name;
    }
    public class Customization {
        public int quantity=0;
        /**
         * Text and picture customization fields are kept in separate lists, both null until set.
         */
        public ArrayList<CustomizationCore.CustomizationField> text=null, picture=null;
    }
    public class Product {
        public int id_product;
        public String download_url, name, reference;
        public ArrayList<Customization> customization=null;
        public int product_quantity=0, returned_quantity=0, customization_total_quantity=0;
        public String price_display =null, total_display=null, customization_total_display=null;

        /**
         * True only when customization is non-null and holds at least one entry.
         */
        public boolean isCustomization(){
            return this.customization!=null && this.customization.size()>0;
        }
    }
    public class Discount{
        public String name, value;
    }
    public class Shipping{
        public String carrier_name, date_add_display, shipping_cost_display, tracking_number, tracking_url, weight_display;
    }

    public class GetOrderDetailData extends DataCore {
        public String followup_text, followup_url;
        public String date_add_display;
        /**
         * Totals come as display and label string pairs, including product totals without tax.
         */
        public String reference, invoice_url, total_shipping_display, total_discounts_display, total_wrapping_display, total_products_display, total_price_display, total_products_label, total_shipping_label, total_discounts_label, total_wrapping_label, total_price_label, total_products_no_tax_display, total_products_no_tax_label;
        public String recyclable, gift_display, delivery_time, payment, carrier;
        public int id_order;
        public byte has_invoice;
        public byte reordering_allowed=0, has_return=0;
        public String address_delivery_title, history_title, address_invoice_title, address_delivery_display, address_invoice_display;
        public ArrayList<History> history=null;
        public ArrayList<Product> products = null;
        public ArrayList<Shipping> carriers=null;
        public ArrayList<Discount> discounts=null;
        public ArrayList<Message> messages=null;
        /**
         * Reuses PaymentCore's payment-methods data type.
         */
        public PaymentCore.GetPaymentMethodsData checkout_data=null;
    }

    public class GetOrderDetailResponse extends ResponseCore{
        public GetOrderDetailData data=null;
    }

    public class AddMessageData extends DataCore{
        public Message added_message=null;
    }
    public class AddMessageResponse extends ResponseCore{
        public AddMessageData data=null;
    }
}
