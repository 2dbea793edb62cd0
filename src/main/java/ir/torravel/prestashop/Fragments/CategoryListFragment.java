/*
 * Shows a list of categories in a vertical, white-backed RecyclerView that is built in code rather
 * than inflated from a layout. The caller hands in the list through setCategories. onAttach keeps
 * the host Activity, and onCreateView uses it both as the view's context and for the
 * CategoryAdapter.
 */
package ir.torravel.prestashop.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.torravel.prestashop.PrestaShopClasses.CategoryCore.Category;
import ir.torravel.prestashop.adapters.CategoryAdapter;

import java.util.ArrayList;

public class CategoryListFragment extends Fragment {
    /**
     * Must be set before the view is created, because onCreateView passes it to the adapter as it
     * stands.
     */
    private ArrayList<Category> categories;
    private Activity activity;

    public void setCategories(ArrayList<Category> _categories) {
        categories = _categories;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView categoryListView = new RecyclerView(activity);
        categoryListView.setBackgroundColor(Color.WHITE);
        categoryListView.setAdapter(new CategoryAdapter(activity, categories));
        categoryListView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        return categoryListView;
    }
}
