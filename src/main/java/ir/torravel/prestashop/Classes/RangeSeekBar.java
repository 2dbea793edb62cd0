/*
 * Keeps the whole range and the two selected values as floats, and maps them to pixels along a
 * track inset by the thumb radius at each end so the thumbs are never cut off. Setters and touches
 * both send values through snap, and each selection setter first caps its value at the other
 * thumb, so the thumbs cannot cross. Touch handling picks one thumb on ACTION_DOWN and moves only
 * that thumb until the finger lifts. Height is derived from the text size, so text changes call
 * requestLayout.
 */
package ir.torravel.prestashop.Classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ir.torravel.prestashop.CoreClasses.ToolsCore;

/**
 * Seek bar with two thumbs selecting a sub-range of [min, max] in whole steps. The selected
 * values are drawn above the thumbs, the min and max labels under the bar ends.
 */
public class RangeSeekBar extends View {

    /**
     * Defaults give a range of 0 to 100 in steps of 1 until setRange is called.
     */
    private float absoluteMin = 0, absoluteMax = 100, step = 1;
    private float selectedMin = 0, selectedMax = 100;
    /**
     * Empty labels by default, so nothing shows under the bar ends.
     */
    private String minLabel = "", maxLabel = "";
    private int highlightColor = Color.DKGRAY;
    /**
     * Also insets both ends of the track, so the thumbs fit inside the view.
     */
    private final int thumbRadius = ToolsCore.dpToPx(10);
    private final int lineHeight = ToolsCore.dpToPx(3);
    private final int textGap = ToolsCore.dpToPx(4);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 1 for the min thumb, 2 for the max thumb, 0 while none is dragged.
     */
    private int draggedThumb = 0;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sized in sp so the labels follow the user's font scale; onMeasure depends on this size.
        paint.setTextSize(ToolsCore.spToPx(12, context));
    }

    public void setMinLabel(String label) {
        minLabel = label;
        invalidate();
    }

    public void setMaxLabel(String label) {
        maxLabel = label;
        invalidate();
    }

    public void setTextAboveThumbsColor(int color) {
        highlightColor = color;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        // A new typeface can change the text height that onMeasure reserves, so layout is
        // requested as well as a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Sets the whole range and selects all of it.
     */
    public void setRange(float min, float max, float step) {
        absoluteMin = min;
        // A max below min collapses the range to a single point: setRange(50, 20, 1) gives 50 to
        // 50.
        absoluteMax = Math.max(min, max);
        this.step = step;
        // The selection resets to the full range, so setSelectedMinValue and setSelectedMaxValue
        // must come after setRange.
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        invalidate();
    }

    public void setSelectedMinValue(float value) {
        // Capped at the current max before snapping: with 40 as the selected max,
        // setSelectedMinValue(60) gives 40.
        selectedMin = snap(Math.min(value, selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(float value) {
        selectedMax = snap(Math.max(value, selectedMin));
        invalidate();
    }

    public float getSelectedMinValue() {
        return selectedMin;
    }

    public float getSelectedMaxValue() {
        return selectedMax;
    }

    public float getAbsoluteMinValue() {
        return absoluteMin;
    }

    public float getAbsoluteMaxValue() {
        return absoluteMax;
    }

    /**
     * Rounds to the nearest step from min and keeps the value inside the range.
     */
    private float snap(float value) {
        // With min 0 and step 5, 12.4 gives round(2.48) = 2, so 10, and 12.6 gives round(2.52) =
        // 3, so 15; a step of 0 or below skips rounding and only clamps.
        if (step > 0) value = absoluteMin + Math.round((value - absoluteMin) / step) * step;
        return Math.max(absoluteMin, Math.min(absoluteMax, value));
    }

    private float valueToX(float value) {
        float span = absoluteMax - absoluteMin;
        // A zero span puts every value at the left end instead of dividing by zero.
        float fraction = span <= 0 ? 0 : (value - absoluteMin) / span;
        float start = getPaddingLeft() + thumbRadius;
        // With width 200 px, no padding and a 10 px radius, the track runs from 10 to 190, so
        // value 25 of 0 to 100 sits at 10 + 0.25 × 180 = 55.
        return start + fraction * (getWidth() - getPaddingRight() - thumbRadius - start);
    }

    private float xToValue(float x) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingRight() - thumbRadius - start;
        // The inverse of valueToX; a finger outside the track gives a value outside the range,
        // which snap later clamps, and before layout the result is min.
        float fraction = width <= 0 ? 0 : (x - start) / width;
        return absoluteMin + fraction * (absoluteMax - absoluteMin);
    }

    private static String format(float value) {
        // Whole values drop the fraction: 25.0 prints as "25", while 25.5 stays "25.5".
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }

    private float textHeight() {
        return paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
    }

    private float barY() {
        return getPaddingTop() + textHeight() + textGap + thumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reserves one line of text, the gap and the thumb radius on each side of the bar's
        // center: values above it, labels below it.
        int height = (int) (2 * (textHeight() + textGap + thumbRadius)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = barY();
        float minX = valueToX(selectedMin), maxX = valueToX(selectedMax);
        paint.setStrokeWidth(lineHeight);
        paint.setColor(Color.LTGRAY);
        // The full grey track is drawn first, then the highlighted segment between the thumbs over
        // it.
        canvas.drawLine(valueToX(absoluteMin), y, valueToX(absoluteMax), y, paint);
        paint.setColor(highlightColor);
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);

        // Baseline chosen so the text's descent ends textGap above the top of the thumbs.
        float aboveY = y - thumbRadius - textGap - paint.getFontMetrics().descent;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(format(selectedMin), minX, aboveY, paint);
        canvas.drawText(format(selectedMax), maxX, aboveY, paint);

        // Ascent is negative, so subtracting it moves the baseline down until the text's top sits
        // textGap below the thumbs.
        float belowY = y + thumbRadius + textGap - paint.getFontMetrics().ascent;
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(minLabel, getPaddingLeft(), belowY, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(maxLabel, getWidth() - getPaddingRight(), belowY, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar does not consume touches, so they go to the parent.
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie the one that can still move that way.
                float toMin = Math.abs(x - valueToX(selectedMin)), toMax = Math.abs(x - valueToX(selectedMax));
                // When both thumbs sit at the same x, a touch left of them takes the min thumb and
                // any other touch takes the max thumb.
                draggedThumb = toMin < toMax || (toMin == toMax && x < valueToX(selectedMin)) ? 1 : 2;
                // Keeps a scrolling parent from taking over the drag once it starts.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                // fall through: the touched thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (draggedThumb == 1) setSelectedMinValue(xToValue(x));
                else if (draggedThumb == 2) setSelectedMaxValue(xToValue(x));
                // Consuming the down event is what makes the view receive the following move and
                // up events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so a stray move event without a new down moves no thumb.
                draggedThumb = 0;
                setPressed(false);
                return true;
        }
        // Other actions, such as extra pointers, are left unhandled.
        return false;
    }
}
