/*
 * Measures to a default of 20dp per star, but draws at whatever square fits the laid-out size. For
 * each star, onDraw rebuilds one shared Path, fills the background, fills a clipped share of the
 * fill colour and strokes the border. Touches turn the finger's position into a whole-star rating
 * through the same size and offset math used for drawing, so the picked star is the one under the
 * finger.
 */
package ir.torravel.prestashop.Classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ir.torravel.prestashop.CoreClasses.ToolsCore;

/**
 * Row of five drawn stars filled up to the rating, fractions included. A clickable bar lets the
 * user pick a whole-star rating by touch; while touched it uses the pressed colours.
 */
public class SimpleRatingBar extends View {

    /**
     * The side the stars are counted and filled from.
     */
    public enum Gravity { Left, Right }

    private static final int STARS = 5;
    /**
     * Normal colours; the pressed set below replaces them while isPressed() is true.
     */
    private int starBackgroundColor = Color.WHITE, fillColor = 0xFFFFC107, borderColor = Color.GRAY;
    private int pressedStarBackgroundColor = Color.WHITE, pressedFillColor = 0xFFFFC107, pressedBorderColor = Color.GRAY;
    /**
     * The width is in pixels. buildStar also subtracts it from the star's diameter, so the stroke
     * stays inside each star's cell.
     */
    private float starBorderWidth = ToolsCore.dpToPx(1);
    private float starCornerRadius = 0;
    private int starsSeparation = ToolsCore.dpToPx(2);
    private boolean drawBorderEnabled = true;
    /**
     * Kept within 0..STARS by setRating, so onDraw's per-star fraction never exceeds a full row.
     */
    private float rating = 0;
    private Gravity gravity = Gravity.Left;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public SimpleRatingBar(Context context) {
        super(context);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarBackgroundColor(int color) {
        starBackgroundColor = color;
        invalidate();
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setPressedStarBackgroundColor(int color) {
        pressedStarBackgroundColor = color;
    }

    public void setPressedFillColor(int color) {
        pressedFillColor = color;
    }

    public void setPressedBorderColor(int color) {
        pressedBorderColor = color;
    }

    public void setStarBorderWidth(float width) {
        starBorderWidth = width;
        invalidate();
    }

    public void setDrawBorderEnabled(boolean enabled) {
        drawBorderEnabled = enabled;
        invalidate();
    }

    public void setStarCornerRadius(float radius) {
        starCornerRadius = radius;
        invalidate();
    }

    public void setStarsSeparation(int separation) {
        starsSeparation = separation;
        // Separation is part of the width onMeasure asks for, so a new layout pass is needed as
        // well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setGravity(Gravity gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setRating(float rating) {
        // Example: 7 becomes 5, -1 becomes 0, and 3.5 is kept, which fills half of the fourth
        // star.
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    private float starSize() {
        // Each star gets an equal share of the width left after padding and the four gaps, capped
        // by the inner height. Example: width 120, no padding, separation 5 gives (120 - 20) / 5 =
        // 20; with height 30 the size is 20.
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STARS - 1) * starsSeparation) / (float) STARS;
        return Math.min(byWidth, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private float starLeft(int index, float size) {
        float offset = index * (size + starsSeparation);
        // With Right gravity, index 0 is the rightmost star. Example: width 120, size 20,
        // separation 5: star 1 starts at 120 - 25 - 20 = 75.
        return gravity == Gravity.Left ? getPaddingLeft() + offset : getWidth() - getPaddingRight() - offset - size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default star size; resolveSize lets an exact or smaller parent limit override the
        // wanted size.
        int size = ToolsCore.dpToPx(20);
        int width = STARS * size + (STARS - 1) * starsSeparation + getPaddingLeft() + getPaddingRight();
        int height = size + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        // Nothing is drawn when padding and gaps leave no room, for example before the view has a
        // size.
        if (size <= 0) return;
        boolean pressed = isPressed();
        // One effect rounds both the fill and the stroke; it is cleared when the radius is 0, so
        // an earlier radius does not remain.
        paint.setPathEffect(starCornerRadius > 0 ? new CornerPathEffect(starCornerRadius) : null);
        for (int i = 0; i < STARS; i++) {
            float left = starLeft(i, size);
            buildStar(left, getPaddingTop(), size);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(pressed ? pressedStarBackgroundColor : starBackgroundColor);
            canvas.drawPath(starPath, paint);
            // Example: rating 3.4 gives 1 to stars 0-2, 0.4 to star 3 and a clamped 0 to star 4,
            // which skips its fill.
            float fraction = Math.max(0, Math.min(1, rating - i));
            if (fraction > 0) {
                // The clip covers the fraction measured from the gravity side; save and restore
                // keep it from cutting into later stars or the border.
                canvas.save();
                if (gravity == Gravity.Left)
                    canvas.clipRect(left, getPaddingTop(), left + size * fraction, getPaddingTop() + size);
                else
                    canvas.clipRect(left + size * (1 - fraction), getPaddingTop(), left + size, getPaddingTop() + size);
                paint.setColor(pressed ? pressedFillColor : fillColor);
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
            // Stroked after the fill, so the border stays on top of the coloured part.
            if (drawBorderEnabled && starBorderWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(starBorderWidth);
                paint.setColor(pressed ? pressedBorderColor : borderColor);
                canvas.drawPath(starPath, paint);
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        // The outer radius leaves room for the stroke; the inner notches sit at 0.4 of it.
        float outer = (size - starBorderWidth) / 2f;
        float inner = outer * 0.4f;
        float cx = left + size / 2f, cy = top + size / 2f;
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            // Ten points, 36 degrees apart, starting straight up at -90 degrees and alternating
            // tips (even i) with notches (odd i).
            double angle = Math.toRadians(-90 + i * 36);
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
            if (i == 0) starPath.moveTo(x, y);
            else starPath.lineTo(x, y);
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a display-only bar pass touches on to its parent.
        if (!isEnabled() || !isClickable()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setPressed(true);
                float size = starSize();
                // Measured from the gravity side, so the first star is always under the start of
                // the gesture.
                float distance = gravity == Gravity.Left ? event.getX() - getPaddingLeft() : getWidth() - getPaddingRight() - event.getX();
                // Example: size 20 and separation 5 give a 25px step; distance 60 gives 2.4,
                // truncated to 2, plus 1, so 3 stars. Truncation goes toward zero, so a touch
                // slightly inside the padding still picks 1 star.
                setRating((int) (distance / (size + starsSeparation)) + 1);
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                // Redraws in the normal colours now that the press is over.
                invalidate();
                // Fires the click only on release, when getRating already holds the last rating
                // picked.
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                invalidate();
                return true;
        }
        return false;
    }
}
