package ir.torravel.prestashop.CoreClasses;

import ir.torravel.prestashop.G;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebServiceCore
{
    /**
     * Sent as the app_ver field on every request built by createRequestFields.
     */
    final static String AppVer = "a-20-11-03";

    /**
     * Returns a new map on each call, filled from G and the cookie first and from the caller's
     * fields last.
     */
    public static HashMap<String, String> createRequestFields(String action, HashMap<String, String> fields, boolean zip)
    {
        HashMap<String, String> requestFields = new HashMap<>();

        // key, app_ver and action are written first, so a caller field with the same name replaces
        // them in the copy loop at the end.
        requestFields.put("key", G.wsKey);
        requestFields.put("app_ver", AppVer);
        requestFields.put("action", action);

        // Debug mode adds the pretty-printing flag and the developer-mode flag together; neither
        // is sent otherwise.
        if (G.debugMode) {
            requestFields.put(Parameters.JSON_PRETTY_PRINT, "1");
            requestFields.put(Parameters.DEBUG_MODE, "1");
        }

        if (zip) {
            requestFields.put(Parameters.ZIP, "1");
        }

        // auto_login and new_guest are set to "1" on every request, whatever the arguments.
        requestFields.put(Parameters.AUTO_LOGIN, "1");
        requestFields.put(Parameters.NEW_GUEST, "1");

        // The cookie is read without a null check, so G.getCookie must return a cookie before any
        // request is built.
        CookieCore.Cookie cookie = G.getCookie();

        // The cart id is sent even when zero or negative, unlike the language and currency ids
        // below.
        requestFields.put(Parameters.ID_CART, String.valueOf(cookie.id_cart));

        // Language and currency ids are left out entirely when they are zero or negative.
        if (cookie.id_lang > 0) {
            requestFields.put(Parameters.ID_LANG, String.valueOf(cookie.id_lang));
        }
        if (cookie.id_currency > 0) {
            requestFields.put(Parameters.ID_CURRENCY, String.valueOf(cookie.id_currency));
        }
        // A guest id is always present: a positive id is sent as is, and anything else, such as
        // -1, becomes "0".
        if (cookie.id_guest > 0) {
            requestFields.put(Parameters.ID_GUEST, String.valueOf(cookie.id_guest));
        } else {
            requestFields.put(Parameters.ID_GUEST, "0");
        }

        // Email and password are added only when ToolsCore.isNullOrEmpty rejects them, so a cookie
        // without credentials sends neither key.
        if (!ToolsCore.isNullOrEmpty(cookie.email)) {
            requestFields.put(Parameters.EMAIL, cookie.email);
        }
        if (!ToolsCore.isNullOrEmpty(cookie.password)) {
            requestFields.put(Parameters.PASSWORD, cookie.password);
        }

        // Caller fields are copied last and overwrite any earlier entry with the same key. For
        // example, passing Parameters.ID_CART as "5" replaces the cookie's cart id, and passing
        // Identity.PASSWORD replaces the cookie password, since both use "passwd". A null map adds
        // nothing.
        if (fields != null) {
            for (Map.Entry<String, String> entry: fields.entrySet()) {
                requestFields.put(entry.getKey(), entry.getValue());
            }
        }

        return requestFields;
    }

    // Picks a scheme/"www." variant of the web service URL depending on the counter;
    // an https URL is only ever varied to other https URLs
    public static String getWebServiceUrl()
    {
        // A counter of 0 or below, or above 4, falls through to the configured URL unchanged.
        if (G.counter > 0) {
            // The scheme is recorded before the URL is normalized, because the normalized forms no
            // longer show it.
            boolean secure = G.wsUrl.startsWith("https://");
            String url1 = G.wsUrl.replace("https://", "http://").replace("://www.", "://");
            String url2 = url1.replace("http://", "https://");
            String url3 = url1.replace("http://", "http://www.");
            String url4 = url1.replace("http://", "https://www.");
            if (secure) {
                url1 = url2;
                url3 = url4;
            }
            if (G.counter == 1) {
                return url1;
            } else if (G.counter == 2) {
                return url2;
            } else if (G.counter == 3) {
                return url3;
            } else if (G.counter == 4) {
                return url4;
            }
        }
        return G.wsUrl;
    }

    /**
     * These values are passed as the action argument of createRequestFields and sent under the
     * "action" key.
     */
    public static class Actions
    {
        public static final String AddAlert = "add_alert";
        public static final String AddContact = "add_contact";
        public static final String AddDiscount = "add_discount";
        public static final String AddKeyuppsavedcarts = "add_keyuppsavedcarts";
        public static final String AddMessageToOrder = "add_message_to_order";
        public static final String AddProductComments = "add_product_comments";
        public static final String AddReferralbyphone = "add_referralbyphone";
        public static final String AddToCart = "add_to_cart";
        public static final String AddWishProduct = "add_wish_product";
        public static final String Authentication = "authentication";
        public static final String CancelPrepayment = "cancel_prepayment";
        public static final String CheckFreeOrder = "check_free_order";
        public static final String CheckOrderExists = "check_order_exists";
        public static final String DeleteAddress = "delete_address";
        public static final String DeleteDiscount = "delete_discount";
        public static final String DeleteFromCart = "delete_from_cart";
        public static final String DeleteKeyuppsavedcarts = "delete_keyuppsavedcarts";
        public static final String EmptyCart = "empty_cart";
        public static final String GetAddresses = "get_addresses";
        public static final String GetAlerts = "get_alerts";
        public static final String GetBestSalesProducts = "get_best_sales_products";
        public static final String GetCart = "get_cart";
        public static final String GetCartSummary = "get_cart_summary";
        public static final String GetCategories = "get_categories";
        public static final String GetContact = "get_contact";
        public static final String GetCustomerAddresses = "get_customer_addresses";
        public static final String GetCustomerCartRules = "get_customer_cart_rules";
        public static final String GetCustomerOrders = "get_customer_orders";
        public static final String GetHomePage = "get_home_page";
        public static final String GetInvoiceKeyuppsavedcarts = "get_invoice_keyuppsavedcarts";
        public static final String GetIprestapaymentOrders = "get_iprestapayment_orders";
        public static final String GetKeyuppsavedcarts = "get_keyuppsavedcarts";
        public static final String GetLoyalty = "get_loyalty";
        public static final String GetNewProducts = "get_new_products";
        public static final String GetOrderDetail = "get_order_detail";
        public static final String GetPaymentMethods = "get_payment_methods";
        public static final String GetPrepayment = "get_prepayment";
        public static final String GetProductById = "get_product_by_id";
        public static final String GetProductComments = "get_product_comments";
        public static final String GetProductsByCategory = "get_products_by_category";
        public static final String GetProductsByManufacturer = "get_products_by_manufacturer";
        public static final String GetProductsByTag = "get_products_by_tag";
        public static final String GetReferralbyphone = "get_referralbyphone";
        public static final String GetShopInfo = "get_shop_info";
        public static final String GetSpecialProducts = "get_special_products";
        public static final String GetVersionInfo = "get_version_info";
        public static final String GetWishProducts = "get_wish_products";
        public static final String InternalPayment = "internal_payment";
        public static final String LoadKeyuppsavedcarts = "load_keyuppsavedcarts";
        public static final String PayPrepayment = "pay_prepayment";
        public static final String RegisterAddress = "register_address";
        public static final String RegisterCustomer = "register_customer";
        public static final String RemoveAlert = "remove_alert";
        public static final String RemoveWishProduct = "remove_wish_product";
        public static final String Reorder = "reorder";
        public static final String ReportProductComments = "report_product_comments";
        public static final String ResendReferralbyphone = "resend_referralbyphone";
        public static final String Search = "search";
        public static final String SendVerificationCode = "send_verification_code";
        public static final String SetAddresses = "set_addresses";
        public static final String SetLocation = "set_location";
        public static final String TransformLoyalty = "transform_loyalty";
        public static final String UpdateCustomer = "update_customer";
        public static final String UpdatePassword = "UPDATE_password";
        public static final String VerifyCode = "verify_code";
        public static final String VoteProductComments = "vote_product_comments";
    }

    /**
     * The data field stays null unless the response fills it.
     */
    public static class GetShopInfoResponse extends ResponseCore
    {
        public GetShopInfoData data = null;
    }

    /**
     * Each section starts as null, so a consumer must check for null on any part the response did
     * not supply.
     */
    public static class GetShopInfoData extends DataCore
    {
        public ArrayList<LayoutCore.Fab> fabs = null;
        public ArrayList<LayoutCore.Menu> menus = null;
        public ArrayList<LayoutCore.Layout> layouts = null;

        public BottomRibbonCore.BottomRibbonSettings ribbon = null;

        public ConfigurationCore.Configuration configuration = null;
        public LocalizationCore.Localization localization = null;
        public ChooseLocaleCore.ChooseLocale choose_locale = null;

        public VersionInfoCore.VersionInfo version_info = null;

        public WelcomeCore.Welcome welcome = null;

        /**
         * These byte fields default to 0 when nothing sets them.
         */
        public byte show_fabs = 0;
        public byte force_login = 0;
    }

    /**
     * Names declared without public are package-private; they serve code in this package, such as
     * createRequestFields for the values it fills itself.
     */
    public static class Parameters
    {
        public static final String IS_FIRST_USE = "is_first_use";

        static final String ID_LANG = "user_id_lang";
        static final String ID_CURRENCY = "user_id_currency";
        static final String ID_GUEST = "id_guest";

        static final String ZIP = "zip";
        public static final String NEW_CUSTOMER = "new_customer";
        public static final String RECOVER_PASSWORD = "recover_password";
        public static final String AUTO_LOGIN = "auto_login";
        static final String NEW_GUEST = "new_guest";

        /**
         * EMAIL and PASSWORD share their values with Identity.EMAIL and Identity.PASSWORD.
         * Identity fields passed to createRequestFields therefore replace the cookie's credentials
         * in the same request.
         */
        public static final String EMAIL = "email";
        public static final String PASSWORD = "passwd";
        public static final String NEW_PASSWORD = "new_passwd";

        public static final String TAG = "tag";

        public static final String ID_PRODUCT = "id_product";
        public static final String ID_PRODUCT_ATTRIBUTE = "id_product_attribute";

        public static final String RECYCLABLE = "recyclable";
        public static final String GIFT = "gift";
        public static final String GIFT_MESSAGE = "gift_message";

        public static final String ALLOW_SEPARATED_PACKAGE = "allow_separated_package";

        public static final String ID_CART = "id_cart";

        /**
         * Quantity is sent under the short name "qty".
         */
        public static final String QUANTITY = "qty";

        static final String DEBUG_MODE = "mode_dev";
        static final String JSON_PRETTY_PRINT = "json_pretty_print";

        public static final String SELECTED_FILTERS = "selected_filters";

        public static final String SAME = "same";

        public static final String DEVICE_LANGUAGE = "device_language";

        public static final String CAN_IGNORE_VERIFICATION = "can_ignore_verification";

        public static final String ID_ORDER = "id_order";
        public static final String MESSAGE = "message";
        public static final String ID_CATEGORY = "id_category";
        public final static String DELIVERY_OPTION = "delivery_option";
        public static final String BACK_TO_APP_ACTION = "back_to_app_action";
        public static final String GET_REGISTRATION_SETTINGS = "get_registration_settings";
        public static final String EMAIL_OR_MOBILE = "email_or_mobile";
        public static final String VERIFICATION_CODE = "verification_code";
        public static final String FORCE_MINIMAL_QUANTITY = "force_minimal_quantity";

        public static final String ID_MANUFACTURER = "id_manufacturer";

        public static final String FIREBASE_ID = "firebase_id";
        public static final String ID_KEYUPPSAVEDCARTS = "id_keyuppsavedcarts";
        public static final String LATITUDE = "lat";
        public static final String LONGITUDE = "lng";
        public static final String VERSION_NAME = "version_name";

        public static final String ID_CONTACT = "id_contact";
        public static final String ID_ADDRESS = "id_address";
        public static final String ID_CARRIER = "id_carrier";
        public static final String ID_ADDRESS_INVOICE = "id_address_invoice";
        public static final String ID_ADDRESS_DELIVERY = "id_address_delivery";

        /**
         * Identity.EMAIL and Identity.PASSWORD repeat the top-level values, so either constant
         * produces the same request key.
         */
        public static class Identity
        {
            public static final String FIRST_NAME = "firstname";
            public static final String LAST_NAME = "lastname";
            public static final String ID_GENDER = "id_gender";
            public static final String EMAIL = "email";
            public static final String MOBILE = "mobile";
            public static final String SPONSOR_CODE = "sponsor_code";
            public static final String PASSWORD = "passwd";
            public static final String NEWSLETTER = "newsletter";
            public static final String DUAL_FIELD_REGISTRATION = "dual_field_registration";
            public static final String OPTIN = "optin";
        }

        /**
         * Address.ID_ADDRESS has the same value as Parameters.ID_ADDRESS, and REGISTER_ADDRESS has
         * the same value as Actions.RegisterAddress, so either constant yields the same key.
         */
        public static class Address
        {
            public static final String ID_ADDRESS = "id_address";
            public static final String ALIAS = "alias";
            public static final String ADDRESS1 = "address1";
            public static final String CITY = "city";
            public static final String POSTCODE = "postcode";
            public static final String PHONE = "phone";
            public static final String PHONE_MOBILE = "phone_mobile";
            public static final String OTHER = "other";
            public static final String ID_COUNTRY = "id_country";
            public static final String ID_STATE = "id_state";
            public static final String ID_CITY_PRESTACART = "id_city_prestacart";
            public static final String ID_STATE_PRESTACART = "id_state_prestacart";
            public static final String DNI = "dni";
            public static final String REGISTER_ADDRESS = "register_address";
        }

        /**
         * These are keys for a selected delivery time: its value, its start and its end.
         */
        public static class DeliveryTime
        {
            public static final String VALUE = "selected_delivery_time_value";
            public static final String START = "selected_delivery_time_start";
            public static final String END = "selected_delivery_time_end";
        }

        public static class Product
        {
            /**
             * The page number is sent under the one-letter name "p".
             */
            public static final String PAGE = "p";
            public static final String ORDER = "order";
            public static final String QUERY = "search_query";
        }

        public static class ProductComments
        {
            public static final String ID_PRODUCT_COMMENT = "id_product_comment";
            public static final String CUSTOMER_NAME = "customer_name";
            public static final String CONTENT = "content";
            public static final String TITLE = "title";
            public static final String CRITERION = "criterion";
            public static final String VALUE = "value";
        }
    }
}
