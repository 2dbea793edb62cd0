package ir.torravel.prestashop.ui;

import android.view.ViewGroup;

import ir.torravel.prestashop.Classes.SlideIndicator;

/**
 * Callers must accept a null from createSlideIndicator, meaning the row shows no indicator.
 */
public interface SlideGroupView {
    ViewGroup getView();
    /**
     * A new slide indicator for the row, or null when it shows none.
     */
    SlideIndicator createSlideIndicator();
    int getRowHeight();
}
