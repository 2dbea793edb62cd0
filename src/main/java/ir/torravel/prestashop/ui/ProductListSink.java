package ir.torravel.prestashop.ui;

import ir.torravel.prestashop.PrestaShopClasses.ProductCore;

import java.util.ArrayList;

/**
 * Receives lists of products.
 */

public interface ProductListSink {
    void clear();
    /**
     * Adds products to whatever the sink already holds; clear empties it first.
     */
    void addProducts(ArrayList<ProductCore.ProductItem> products);
    /**
     * Switches between list and grid and returns the new view type: 1 for the list, 2 for the grid.
     */
    int toggleViewType();
}
