package ir.torravel.prestashop.Classes;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager of images from a list of URLs; subclasses build the pages and put each loaded drawable in
 * drawableCache by position, where sharing reads it.
 */
public abstract class ImagePagerAdapter extends PagerAdapter {
    protected ArrayList<String> items;
    protected final SparseArray<Drawable> drawableCache = new SparseArray<>();

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is built again after notifyDataSetChanged, so a new list shows on all pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
