package ir.torravel.prestashop.ui;

import android.view.ViewGroup;

import ir.torravel.prestashop.Classes.ProductRowModel;

public interface ProductRowView {
    ViewGroup getView();
    /**
     * The model backing this row, paired with its position.
     */
    ProductRowModel getRowData();
    int getPosition();
}
