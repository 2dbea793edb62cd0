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
    int getCount();
}
