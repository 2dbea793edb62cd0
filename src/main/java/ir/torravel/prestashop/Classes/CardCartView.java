package ir.torravel.prestashop.Classes;

import android.view.ViewGroup;

import ir.torravel.prestashop.Activities.OrderStep1Activity;
import ir.torravel.prestashop.PrestaShopClasses.OrderCore;

/**
 * The editable cart of order step 1 in the custom app: the list cart with each product row
 * styled as a card.
 */
public class CardCartView extends ListCartView {

    public CardCartView(OrderStep1Activity activity, OrderCore.GetCartResponse response) {
        super(activity, response);
    }

    @Override
    public void showProducts(ViewGroup rootView) {
        super.showProducts(rootView);
        styleCards(rootView);
    }
}
