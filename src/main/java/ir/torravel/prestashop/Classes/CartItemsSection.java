package ir.torravel.prestashop.Classes;

import android.view.ViewGroup;

import ir.torravel.prestashop.Activities.OrderStep45Activity;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

/**
 * The read-only cart of order step 4/5 in the custom app: each product row is styled as a card.
 */
public class CartItemsSection extends OrderStep45CartRenderer {

    public CartItemsSection(OrderStep45Activity activity, OrderCore.GetCartResponse response) {
        super(activity, response);
    }

    @Override
    public void showProducts(ViewGroup rootView) {
        super.showProducts(rootView);
        styleCards(rootView);
    }
}
