/*
 * Pages through a list of image URLs at full screen. Each page inflates a zoomable PhotoView and
 * loads its URL through ImageLoader; once a load succeeds, the drawable goes into the inherited
 * drawableCache under that page's position. Tapping any image calls the activity's toggleControls.
 */
package ir.torravel.prestashop.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.cpersia.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Callback;

import ir.torravel.prestashop.Activities.FullScreenImageActivity;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Classes.ImagePagerAdapter;

import java.util.ArrayList;

public class FullScreenImagePagerAdapter extends ImagePagerAdapter {
	
	private FullScreenImageActivity activity;
	
	/**
	 * items is the inherited list that instantiateItem reads by position; it is stored as given,
	 * not copied.
	 */
	public FullScreenImagePagerAdapter(FullScreenImageActivity activity, ArrayList<String> items) {
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = activity.getLayoutInflater().inflate(R.layout.full_screen_image_item, container, false);
		PhotoView panelImage = view.findViewById(R.id.fullScreenImagePanelImage);
		ImageLoader.loadImageWithCallback(items.get(position), panelImage, new Callback() {
			@Override
			public void onSuccess() {
				// Only successful loads reach the cache, so a page whose load fails leaves no
				// entry for its position.
				drawableCache.put(position, panelImage.getDrawable());
			}
			
			@Override
			public void onError(Exception e) {
			}
		});
		container.addView(view);
		panelImage.setOnClickListener(v -> activity.toggleControls());
		return view;
	}
	
}
