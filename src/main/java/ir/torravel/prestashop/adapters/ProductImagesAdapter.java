/*
 * A pager adapter for product images. Each page is a full-size ImageView that loads the URL at its
 * position, and once loading succeeds the drawable is stored in the inherited drawableCache.
 * Tapping a page asks ProductPageActivity to open the images full screen. setImages replaces the
 * URL list and refreshes the pager.
 */
package ir.torravel.prestashop.adapters;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;

import ir.torravel.prestashop.Activities.ProductPageActivity;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Classes.ImagePagerAdapter;

import java.util.ArrayList;

public class ProductImagesAdapter extends ImagePagerAdapter {

    private ProductPageActivity activity;

    public ProductImagesAdapter(ProductPageActivity activity, ArrayList<String> items) {
        this.activity = activity;
        // items is a field inherited from ImagePagerAdapter, so this assigns the parent's list.
        this.items = items;
    }

    @Override 
    public Object instantiateItem(ViewGroup container, final int position) {

        final ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(

            LinearLayout.LayoutParams.MATCH_PARENT,

            LinearLayout.LayoutParams.MATCH_PARENT
        ));

        // FIT_CENTER scales the whole image to fit inside the page while keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ImageLoader.loadImageWithCallback(items.get(position), imageView, new Callback() {

            @Override public void onError(Exception e) {

            }

            @Override public void onSuccess() {

                // The cache is keyed by page position and filled only on success, so a failed load
                // leaves no entry for that page.
                drawableCache.put(position, imageView.getDrawable());
            }
        });

        // The view is added to the container and returned as the page's key object, as
        // PagerAdapter expects.
        container.addView(imageView);
        imageView.setOnClickListener(v -> activity.openFullScreenImages());
        return imageView;
    }

    public void setImages(ArrayList<String> images) {
        items = images;
        // notifyDataSetChanged makes the pager ask again for its count and pages from the new
        // list.
        notifyDataSetChanged();
    }
}
