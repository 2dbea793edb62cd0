/*
 * Builds a horizontal strip of image slides for one layout row, acting as both its RecyclerView
 * adapter and its SlideGroupView. The constructor fixes item width and height from the screen size
 * class and the slide group's padding, gap and preview settings. getView lazily creates one
 * RecyclerView with matching padding and spacing, and getRowHeight reports the computed height.
 * When no width is derived, each slide's width is set at bind time from the row height and its
 * image's aspect ratio.
 */
package ir.torravel.prestashop.adapters;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.BaseActivity;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Classes.SlideIndicator;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.ui.SlideGroupView;

public class SlideGroupAdapter extends RecyclerView.Adapter<SlideGroupAdapter.ImageSlideViewHolder> implements SlideGroupView {
	
	private int itemWidth;
	private int itemHeight;
	private BaseActivity context;
	/**
	 * Created on the first getView call and returned unchanged on every later call.
	 */
	private RecyclerView recyclerView = null;
	private LayoutCore.SlideGroup slideGroup;
	
	public SlideGroupAdapter(BaseActivity context, LayoutCore.Layout layout, int width) {
		this.context = context;
		this.slideGroup = layout.slide_group;
		int itemsCount, slideHeight;
		switch (ToolsCore.detectScreenSize(context)) {
			case Mobile:
				itemsCount = layout.items_in_mobile;
				slideHeight = slideGroup.height_in_mobile;
				break;
			case Phablet:
				itemsCount = layout.items_in_phablet;
				slideHeight = slideGroup.height_in_phablet;
				break;
			default:
				itemsCount = layout.items_in_tablet;
				slideHeight = slideGroup.height_in_tablet;
				break;
		}
		// values above 20 are taken as a fixed item width in dp
		if (itemsCount == 0)
			itemWidth = 0;
		else if (itemsCount > 20)
			itemWidth = ToolsCore.dpToPx(itemsCount);
		else
			itemWidth = (width - ToolsCore.dpToPx((slideGroup.padding_start + slideGroup.padding_end + slideGroup.gap * (itemsCount - 1) + slideGroup.preview_start + slideGroup.preview_end))) / itemsCount;
		// without a configured height, keep the aspect ratio of the first slide
		if (slideHeight == 0)
			itemHeight = itemWidth * slideGroup.slides.get(0).image.height / slideGroup.slides.get(0).image.width;
		else
			itemHeight = ToolsCore.dpToPx(slideHeight);
	}
	
	@Override
	public ImageSlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView imageView = new ImageView(parent.getContext());
		// Only a derived width is set here; with itemWidth 0 the layout params are set on each
		// bind.
		if (itemWidth > 0)
			imageView.setLayoutParams(new GridLayoutManager.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		return new ImageSlideViewHolder(imageView);
	}
	
	@Override
	public void onBindViewHolder(ImageSlideViewHolder holder, int position) {
		LayoutCore.ImageBase item = slideGroup.slides.get(position);
		holder.imageView.setBackgroundColor(ToolsCore.fromHtml(item.color_bg));
		
		if (itemWidth == 0) {
			// For example, itemHeight 300 with an 800x400 image gives a width of 600.
			int width = itemHeight * item.image.width / item.image.height;
			GridLayoutManager.LayoutParams layoutParams = new GridLayoutManager.LayoutParams(width, itemHeight);
			holder.imageView.setLayoutParams(layoutParams);
			// requestLayout makes a recycled view pick up its new size.
			holder.imageView.requestLayout();
			item.setScaleType(holder.imageView, ImageView.ScaleType.CENTER_CROP);
		}
		
		ImageLoader.loadImageWithPlaceholder(context, item.image.url, holder.imageView, R.drawable.placeholder);
		item.setOnClick(context, holder.imageView);
	}
	
	@Override
	public int getItemCount() {
		return slideGroup.slides.size();
	}
	
	@Override
	public ViewGroup getView() {
		if (recyclerView == null) {
			recyclerView = new RecyclerView(context);
			// Turning off clip-to-padding lets slides scroll into the padding, where the start and
			// end previews appear.
			recyclerView.setClipToPadding(false);
			recyclerView.setPaddingRelative(
					ToolsCore.dpToPx(slideGroup.padding_start + slideGroup.preview_start),
					0,
					ToolsCore.dpToPx(slideGroup.padding_end + slideGroup.preview_end),
					0
			);
			recyclerView.setAdapter(this);
			LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
			recyclerView.setLayoutManager(layoutManager);
			if (slideGroup.gap > 0) {
				SpacingDecoration spacingDecoration = new SpacingDecoration(ToolsCore.dpToPx(slideGroup.gap));
				recyclerView.addItemDecoration(spacingDecoration);
			}
		}
		return recyclerView;
	}
	
	@Override
	public SlideIndicator createSlideIndicator() {
		// Returns null when the indicator is turned off or there are fewer than two slides.
		if (slideGroup.show_indicator == 0 || slideGroup.slides.size() < 2)
			return null;
		SlideIndicator indicator = new SlideIndicator(context, false, ToolsCore.fromAHtml(slideGroup.indicator_fg1, slideGroup.indicator_fg1_opacity), ToolsCore.fromAHtml(slideGroup.indicator_fg2, slideGroup.indicator_fg2_opacity));
		indicator.setCount(slideGroup.slides.size());
		return indicator;
	}
	
	@Override
	public int getRowHeight() {
		return itemHeight;
	}
	
	class ImageSlideViewHolder extends RecyclerView.ViewHolder {
		
		ImageView imageView;
		
		ImageSlideViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView;
		}
	}
	
	public class SpacingDecoration extends RecyclerView.ItemDecoration {
		
		private final int spacing;
		
		SpacingDecoration(int spacing) {
			this.spacing = spacing;
		}
		
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			RecyclerView.Adapter adapter = parent.getAdapter();
			// no spacing after the last item
			if (adapter == null || parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) return;
			// When G.isRtl() is true the gap goes on the left edge, otherwise on the right, so it
			// falls after each item in reading order.
			if (G.isRtl())
				outRect.left = spacing;
			else
				outRect.right = spacing;
		}
	}
}
