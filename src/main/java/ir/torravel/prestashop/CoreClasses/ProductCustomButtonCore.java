/*
 * A product-page custom button with text, url, icon, action code and customer_centric flag.
 * Actions names the two action strings.
 */
package ir.torravel.prestashop.CoreClasses;

public class ProductCustomButtonCore {
    public class Button {
        public String text;
        public String url;
        public String action;
        public String icon;
        public byte customer_centric;
    }

    public static class Actions {
        public static final String URL_APPLICATION = "url_app";
        public static final String URL_BROWSER = "url_browser";
    }
}
