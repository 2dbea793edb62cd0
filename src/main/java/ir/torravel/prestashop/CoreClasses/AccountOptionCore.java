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
        /**
         * An option with an action not listed in gotoOption is accepted but does nothing when
         * chosen.
         */
        public String action, title, icon;
        public ImageCore.Image image = null;
    }

    /**
     * Opens the screen of an account option; title becomes that screen's title. An unknown action
     * does nothing. The keys are the page names the screens pass to setAccountOptionBreadCrumb.
     */
    public static void gotoOption(ApiBaseActivity host, String action, String title) {
        // action must be non-null, because a switch on a null String throws NullPointerException.
        switch (action) {
            case "identity":
                host.onIdentityOptionSelected(title);
                break;
            case "password":
                host.onPasswordOptionSelected(title);
                break;
            case "addresses":
                host.onAddressesOptionSelected(title);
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
                host.onKeyuppsavedcartsOptionSelected(title);
                break;
            case "module-loyalty":
                host.onLoyaltyOptionSelected(title);
                break;
            case "module-prepayment":
                host.onPrepaymentOptionSelected(title);
                break;
            case "module-referralbyphone":
                host.onReferralbyphoneOptionSelected(title);
                break;
            // Logout takes no title, so the title passed in is ignored here.
            case "logout":
                host.onLogoutOptionSelected();
                break;
        }
    }
}
