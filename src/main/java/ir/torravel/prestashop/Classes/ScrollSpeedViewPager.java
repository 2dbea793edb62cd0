/*
 * Lets a ViewPager scale the duration of its page-scroll animations by swapping in a
 * ScaledScroller.
 */
package ir.torravel.prestashop.Classes;

import android.content.Context;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ScrollSpeedViewPager extends ViewPager {
    private ScaledScroller scroller = null;

    public ScrollSpeedViewPager(Context context) {
        super(context);
        initScroller();
    }

    // Replaces ViewPager's private scroller through reflection, reusing its static interpolator
    private void initScroller() {
        try {
            Class<?> viewpager = ViewPager.class;
            Field scrollerField = viewpager.getDeclaredField("mScroller");

            // Both fields are private or package-private in ViewPager, so they must be made
            // accessible before they can be read or written.
            scrollerField.setAccessible(true);

            Field interpolatorField = viewpager.getDeclaredField("sInterpolator");

            interpolatorField.setAccessible(true);

            // The interpolator field is static, hence get(null). If any reflective step throws,
            // the exception is swallowed and scroller stays null.
            this.scroller = new ScaledScroller(getContext(), (Interpolator) interpolatorField.get(null));

            scrollerField.set(this, this.scroller);
        } catch (Exception ignored) {

        }

    }

    public void setScrollDurationFactor(double scrollFactor) {
        // This relies on initScroller having succeeded; otherwise scroller is null here.
        scroller.setScaleFactor(scrollFactor);
    }
}
