/*
 * Serves one slide group as a ViewPager adapter and also builds the pager that shows it. The
 * constructor copies the slides and, for a looping group, adds two wrap-around copies at each end,
 * as AutoScrollViewPager expects. It then picks a row height from the screen size or from the
 * slide images. getView creates the pager once, sets it to the first real slide and starts
 * auto-scroll. createSlideIndicator attaches an indicator to that same pager.
 */
package ir.torravel.prestashop.Classes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.ui.SlideGroupView;

import java.util.ArrayList;
import java.util.Collections;

public class PagingSlide extends PagerAdapter implements SlideGroupView {

    private BaseActivity context;
    private LayoutCore.SlideGroup group;
    private boolean fitXy;
    private ArrayList<LayoutCore.ImageBase> slides = new ArrayList<>();

    /**
     * Created lazily by getView and reused by later calls, including the one made from
     * createSlideIndicator.
     */
    private AutoScrollViewPager pager = null;
    private int height;

    PagingSlide(BaseActivity context, LayoutCore.SlideGroup group, int parentWidthPx) {
        this.group = group;
        this.context = context;
        this.slides.addAll(group.slides);
        int count = group.slides.size();
        int delay = group.delay;
        // Looping needs a delay and at least two slides. For slides A, B, C the list becomes B, C,
        // A, B, C, A, B (n + 4 = 7 items). A single slide stays unpadded and never loops.
        if (delay > 0 && count > 1) {
            slides.add(group.slides.get(0));
            slides.add(group.slides.get(1));

            slides.add(0, group.slides.get(count - 1));
            slides.add(0, group.slides.get(count - 2));
        }
        // RTL order is reversed after padding, so the copies stay at both ends.
        if (G.isRtl()) {
            Collections.reverse(slides);
        }

        // Check whether all slides have the same size and find the tallest one
        int maxWidth = 0, maxHeight = 0;
        // Height for the current screen size; 0 means it is derived from the slide images
        int preferHeight;
        switch (ToolsCore.detectScreenSize(context)) {
            case Mobile:
                preferHeight = group.height_in_mobile;
                break;
            case Phablet:
                preferHeight = group.height_in_phablet;
                break;
            default:
                preferHeight = group.height_in_tablet;
        }

        // Deriving the height reads the first slide, so the group needs at least one slide here.
        // FIT_XY is used only when every slide has exactly the first slide's size.
        if (preferHeight == 0) {
            maxWidth = group.slides.get(0).image.width;
            maxHeight = group.slides.get(0).image.height;
            fitXy = true;
            for (int i = 1; i < group.slides.size(); i++) {
                LayoutCore.ImageBase loopSlide = group.slides.get(i);
                if (loopSlide.image.width != maxWidth || loopSlide.image.height != maxHeight)
                    fitXy = false;
                // The tallest slide sets the aspect ratio, and on equal heights the earlier one
                // wins.
                if (loopSlide.image.height > maxHeight) {
                    maxWidth = loopSlide.image.width;
                    maxHeight = loopSlide.image.height;
                }
            }
            parentWidthPx -= ToolsCore.dpToPx(group.padding_start + group.padding_end + (group.gap * 2) + group.preview_start + group.preview_end);
            // Height keeps the tallest slide's aspect over the width left after padding, gaps and
            // previews. For a 1200x600 slide and 1080 px left, height = 600 * 1080 / 1200 = 540. A
            // width below 1 gives a height of 0.
            this.height = maxWidth < 1 ? 0 : ((maxHeight * parentWidthPx) / maxWidth);
        } else {
            fitXy = false;
            this.height = ToolsCore.dpToPx(preferHeight);
        }
    }

    @Override
    public int getCount() {
        return slides.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        LayoutCore.ImageBase slide = slides.get(position);
        if (!fitXy) {
            slide.setScaleType(imageView, ImageView.ScaleType.CENTER_INSIDE);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        ImageLoader.loadImage(context, slide.image.url, imageView);
        // Same-size slides fill the page exactly, so they get a transparent background. Others
        // show color_bg around the centered image.
        imageView.setBackgroundColor(fitXy ? 0 : ToolsCore.fromHtml(slide.color_bg));
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        imageView.setLayoutParams(lp);
        slide.setOnClick(context, imageView);
        // Added at index 0; the pager finds the page through isViewFromObject, not by child order.
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public int getRowHeight() {
        return height;
    }

    @Override
    public SlideIndicator createSlideIndicator() {
        // No indicator is made when it is hidden or there is only one real slide. Building it also
        // creates the pager through getView.
        if (this.group.show_indicator == 0 || group.slides.size() < 2) return null;
        SlideIndicator indicator = new SlideIndicator(context, this.group.delay > 0, ToolsCore.fromAHtml(group.indicator_fg1, group.indicator_fg1_opacity), ToolsCore.fromAHtml(group.indicator_fg2, group.indicator_fg2_opacity));
        indicator.setViewPager((ViewPager) getView());
        return indicator;
    }

    @Override
    public ViewGroup getView() {
        if (pager == null) {
            pager = new AutoScrollViewPager(context);
            pager.setScrollDurationFactor(group.animation_time);
            pager.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            pager.setLayoutParams(lp);
            pager.setAdapter(this);
            pager.setPageMargin(ToolsCore.dpToPx(group.gap));
            pager.setPaddingRelative(ToolsCore.dpToPx(group.padding_start + group.gap + group.preview_start), 0, ToolsCore.dpToPx(group.padding_end + group.gap + group.preview_end), 0);
            // With a preview set, padding is not clipped, so parts of the neighboring slides show
            // at the sides.
            pager.setClipToPadding(group.preview_start == 0 && group.preview_end == 0);
            if (group.delay > 0) {
                // Position 2 is the first real slide in LTR. After the RTL reversal that slide
                // sits at size - 3, and without padding at size - 1. Auto-scroll is posted, so it
                // starts on a later turn of the UI thread, after this setup.
                pager.setCurrentItem(G.isRtl() ? slides.size() - 3 : 2);
                pager.post(() -> pager.startAutoScroll(group.delay));
            } else {
                pager.setCurrentItem(G.isRtl() ? slides.size() - 1 : 0);
            }
        }
        return pager;
    }
}
