/*
 * Holds the app's session state in a Cookie object taken from G.getCookie(). update copies the
 * context from a server response into it, and logout clears the identity and cart fields. Both end
 * with write(), which passes the same object back to G.setCookie. UserPreferences travels inside
 * the cookie, so preferences share its save path and survive logout.
 */
package ir.torravel.prestashop.CoreClasses;

import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.CustomerCore;

import java.util.ArrayList;
import java.util.HashMap;

public class CookieCore {
    /**
     * Clears credentials, customer data and cart, guest and customer ids, then persists.
     * Shop, language, currency and user_preferences are kept, so the app stays in the same locale
     * after logout.
     */
    public static void logout() {
        Cookie cookie = G.getCookie();
        cookie.email = null;
        cookie.password = null;
        cookie.context_customer_display = null;
        cookie.context_customer_identity = null;
        cookie.customer = null;
        cookie.id_cart = 0;
        cookie.nb_products = 0;
        cookie.id_guest = 0;
        cookie.id_customer = 0;
        cookie.write();
    }

    /**
     * Copies the context fields of any ResponseCore into the cookie. It overwrites blindly, so a
     * response carrying a null customer clears the stored customer. email, password and
     * user_preferences are never touched, so saved credentials and preferences outlive every
     * response.
     */
    public static void update(ResponseCore response) {
        Cookie cookie = G.getCookie();
        cookie.id_shop = response.context_id_shop;
        cookie.id_lang = response.context_id_lang;
        cookie.lang_iso_code = response.context_lang_iso_code;
        cookie.id_currency = response.context_id_currency;
        cookie.id_cart = response.context_id_cart;
        cookie.nb_products = response.context_nb_products;
        cookie.id_customer = response.context_id_customer;
        cookie.id_guest = response.context_id_guest;
        cookie.customer = response.customer;
        cookie.context_customer_display = response.context_customer_display;
        cookie.context_customer_identity = response.context_customer_identity;
        cookie.write();
    }

    /**
     * Session fields use 0 and null as "none". logout relies on this, for example by setting
     * id_cart to 0 to drop the cart.
     */
    public class Cookie {
        int id_shop = 0;
        public int id_lang = 0;
        public int id_currency = 0;
        public int id_cart = 0;
        public int nb_products = 0;
        public int id_customer = 0;
        public int id_guest = 0;
        public String lang_iso_code = null;
        public String email = null, password = null;
        public String context_customer_display = null;
        public String context_customer_identity = null;
        public CustomerCore.Customer customer = null;
        public UserPreferences user_preferences = new UserPreferences();

        /**
         * Every mutating method in this file ends here, handing this object back to G.setCookie.
         */
        public void write() {
            G.setCookie(this);
        }
    }

    /**
     * Starts with every flag false and both collections null. NotificationTopicCore treats a null
     * or empty subscribed_notification_topics as "never chosen" and replaces the list whole when
     * the user confirms.
     */
    public class UserPreferences {
        public boolean first_use_passed = false;
        public boolean same = false;
        public boolean checkedTOS = false;
        public int id_address_delivery = 0;
        public int id_address_invoice = 0;
        public int product_list_view_type = 0;
        public long last_review = 0;
        public String sort_option = null;
        public String last_search = null;
        public HashMap<String, Integer> recent_search_items;
        ArrayList<String> subscribed_notification_topics;
    }

}
