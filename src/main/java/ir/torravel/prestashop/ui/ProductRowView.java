package ir.torravel.prestashop.ui;

import android.view.ViewGroup;

import ir.torravel.prestashop.Classes.SlideIndicator;

public interface ProductRowView {
    ViewGroup getView();
    /**
     * The row's slide indicator, or null when it shows none.
     */
    SlideIndicator getRowData();
    int getPosition();
}
