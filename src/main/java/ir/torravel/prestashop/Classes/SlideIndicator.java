package ir.torravel.prestashop.Classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import ir.torravel.prestashop.CoreClasses.ToolsCore;

/**
 * Row of dots, one per slide: the current one filled with selectedColor, the others drawn as
 * rings of color. A looped pager holds two extra copies at each end (see PagingSlide), which
 * are left out of the count and mapped onto the real slides.
 */
public class SlideIndicator extends LinearLayout {

    private final boolean looped;
    private final int selectedColor;
    private final int color;
    private int selectedSize = ToolsCore.dpToPx(8);
    private int size = ToolsCore.dpToPx(6);
    private int spacing = ToolsCore.dpToPx(4);
    private int count = 0;
    private int selected = 0;
    private ViewPager pager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SlideIndicator(Context context, boolean looped, int selectedColor, int color) {
        super(context);
        this.looped = looped;
        this.selectedColor = selectedColor;
        this.color = color;
        setGravity(Gravity.CENTER);
    }

    public void setDotSizes(int selectedSize, int size, int spacing) {
        this.selectedSize = selectedSize;
        this.size = size;
        this.spacing = spacing;
        // Rebuilding the dots with the same count applies the new sizes.
        setCount(count);
    }

    public void setCount(int count) {
        // A negative count becomes 0, as with a looped pager of fewer than four pages.
        this.count = Math.max(0, count);
        removeAllViews();
        for (int i = 0; i < this.count; i++) addView(new View(getContext()));
        updateDots();
    }

    /**
     * Follows the pager's page changes from now on, dropping any pager followed before.
     */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null) this.pager.removeOnPageChangeListener(pageListener);
        this.pager = pager;
        // pager must be non-null; it is dereferenced here.
        pager.addOnPageChangeListener(pageListener);
        int total = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        // A looped pager of 7 pages has 3 real slides, so 3 dots.
        setCount(looped ? total - 4 : total);
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        // Maps a looped position onto a real slide. With count 3, positions 2 and 5 give 0, and
        // position 1 wraps to 2.
        selected = looped && count > 0 ? ((position - 2) % count + count) % count : position;
        updateDots();
    }

    /**
     * A ViewPager pages left to right in any direction, so under RTL the dots are mirrored to
     * keep the lit dot under the page's place.
     */
    private void updateDots() {
        // Mirroring applies only once a pager is attached.
        int lit = pager != null && getLayoutDirection() == LAYOUT_DIRECTION_RTL ? count - 1 - selected : selected;
        for (int i = 0; i < getChildCount(); i++) {
            boolean current = i == lit;
            int dotSize = current ? selectedSize : size;
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            if (current) {
                dot.setColor(selectedColor);
            } else {
                dot.setColor(Color.TRANSPARENT);
                dot.setStroke(ToolsCore.dpToPx(1), color);
            }
            LayoutParams lp = new LayoutParams(dotSize, dotSize);
            // Half the spacing goes on each side, so 4dp gives 2dp at the row's ends and 4dp
            // between neighbours.
            lp.setMargins(spacing / 2, 0, spacing / 2, 0);
            View view = getChildAt(i);
            view.setLayoutParams(lp);
            view.setBackground(dot);
        }
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        updateDots();
    }
}
