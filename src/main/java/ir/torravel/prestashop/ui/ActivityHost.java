/*
 * Lets a component pass an integer selected index and obtain an Android Activity.
 */
package ir.torravel.prestashop.ui;

import android.app.Activity;

public interface ActivityHost {
    void setSelectedIndex(int selectedIndex);

    Activity getActivity();
}
