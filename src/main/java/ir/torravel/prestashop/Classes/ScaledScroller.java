package ir.torravel.prestashop.Classes;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll durations are multiplied by a factor; a factor of 2 makes every scroll
 * take twice as long.
 */
public class ScaledScroller extends Scroller {
    private double scaleFactor = 1;

    public ScaledScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * A factor of 1 keeps the durations given by callers.
     */
    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The result is truncated to whole milliseconds: 250 ms at factor 1.5 gives 375, and 333
        // ms gives 499.
        super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
    }
}
