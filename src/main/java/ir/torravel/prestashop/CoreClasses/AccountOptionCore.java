package ir.torravel.prestashop.CoreClasses;

import ir.torravel.prestashop.Classes.ApiBaseActivity;

/**
 * Account menu entries sent by the server, and the dispatch of a chosen entry.
 */
public class AccountOptionCore {
    /**
     * action is one of the keys in gotoOption; icon is an icon-font glyph, image the custom
     * layout's picture (may be null).
     */
    public class AccountOption {
        public String action, title, icon;
        public ImageCore.Image image = null;
    }

    /**
     * Opens the screen of an account option; title becomes that screen's title. An unknown action
     * does nothing. The keys are the page names the screens pass to setAccountOptionBreadCrumb.
     */
    public static void gotoOption(ApiBaseActivity host, String action, String title) {
        switch (action) {
            case "identity":
                host.onAlertsReceived(title);
                break;
            case "password":
                host.onCartReceived(title);
                break;
            case "addresses":
                host.onVersionInfoReceived(title);
                break;
            case "order-history":
                host.requestCustomerOrders(title);
                break;
            case "discount":
                host.onCartRulesOptionSelected(title);
                break;
            case "alerts":
                host.requestAlerts(title);
                break;
            case "wishlist":
                host.requestWishProducts(title);
                break;
            case "contact":
                host.requestContact(title);
                break;
            case "module-keyuppsavedcarts":
                host.onPaymentOrdersReceived(title);
                break;
            case "module-loyalty":
                host.onWishProductsReceived(title);
                break;
            case "module-prepayment":
                host.onShopInfoReceived(title);
                break;
            case "module-referralbyphone":
                host.onCustomerOrdersReceived(title);
                break;
            case "logout":
                host.onRetryClicked();
                break;
        }
    }
}
