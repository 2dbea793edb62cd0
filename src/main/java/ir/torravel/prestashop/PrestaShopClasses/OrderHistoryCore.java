/*
 * Models the customer's order list: each Order has display strings for totals, payment and state
 * colors, a download flag and links, wrapped in GetOrdersData and its response.
 */
package ir.torravel.prestashop.PrestaShopClasses;

import ir.torravel.prestashop.CoreClasses.DataCore;
import ir.torravel.prestashop.CoreClasses.ResponseCore;

import java.util.ArrayList;

public class OrderHistoryCore {
    public class Order{
        public byte has_download;
        public int id_order;
        public String reference;
        public String date_add_display;
        public String total_paid_display, payment, payment_url, order_state, order_state_color_bg, order_state_color_fg, download_display;
    }

    public class GetOrdersData extends DataCore {
        public ArrayList<Order> orders=null;
        /**
         * List-wide flags stored as bytes and starting at 0.
         */
        public byte reordering_allowed=0, payment_type=0;
    }

    public class GetOrdersResponse extends ResponseCore{
        public GetOrdersData data=null;
    }
}
