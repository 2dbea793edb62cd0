/*
 * Moves a looping slide pager forward by itself on a timer. It expects the adapter's list to carry
 * two wrap-around copies at each end: two copies of the last slides before the first real slide,
 * and two copies of the first slides after the last. The timer task advances one page per tick and
 * jumps without animation when it reaches a copy. The page-change listener records the real page
 * that matches any copy landed on, and applies it once scrolling goes idle. Touches delay the next
 * tick, and attaching or detaching the view restarts or removes the task.
 */
package ir.torravel.prestashop.Classes;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.torravel.prestashop.G;

public class AutoScrollViewPager extends ScrollSpeedViewPager {

    private Handler handler;
    private Runnable scrollTask;
    private boolean autoScrolling = false;
    private int intervalMs;
    /**
     * Time in milliseconds of the latest touch event. Ticks within one second of it are skipped.
     */
    private long lastTouchTime = 0;
    private boolean touching = false;
    /**
     * Makes the direct first run in startAutoScroll only schedule itself, so the first page move
     * comes one full interval after starting. The flag is never reset.
     */
    private boolean skipFirstTick = true;
    /**
     * Real page to jump to once the current scroll settles, or -1 for none. It is applied only at
     * idle so that the jump does not cut short a running animation.
     */
    private int pendingPage = -1;

    private boolean isRecentlyTouched() {
        return (System.currentTimeMillis() - lastTouchTime) < 1000;
    }

    public AutoScrollViewPager(Context context) {
        super(context);

        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("ccx", "Scroll " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("ccx", "State is " + state);
                // The jump has no animation, so the copy and the real slide look the same on
                // screen and the move is not seen.
                if (state == ViewPager.SCROLL_STATE_IDLE && pendingPage > -1) {
                    setCurrentItem(pendingPage, false);
                    pendingPage = -1;
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("ccx", "Page Selected " + position);
                if (!autoScrolling) return;
                // With n real slides the list holds n + 4 items, so maxPos is n + 3 and real slide
                // k sits at position k + 2. For n = 3, maxPos is 6: position 0 maps to 3 and
                // position 1 maps to 4, the real last two slides; position 5 maps to 2 and
                // position 6 maps to 3, the real first two slides.
                int maxPos = getMaxPosition();
                if (position == 0) {
                    pendingPage = maxPos - 3;
                } else if (position == 1) {
                    pendingPage = maxPos - 2;
                } else if (position == maxPos - 1) {
                    pendingPage = 2;
                } else if (position == maxPos) {
                    pendingPage = 3;
                }
            }
        });
    }

    /**
     * Pushes the next tick a full interval away. It does nothing before startAutoScroll has
     * created the handler and task.
     */
    private void restartTimer() {
        if (handler == null || scrollTask == null) return;

        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, intervalMs);
    }

    private int getMaxPosition() {
        PagerAdapter adapter = getAdapter();
        // Gives 0 without an adapter; an empty adapter gives -1.
        if (adapter == null) return 0;
        return adapter.getCount() - 1;
    }

    public void startAutoScroll(int delay) {
        // A delay of 0 is taken to mean no auto-scroll. A new Handler is created here and binds to
        // the looper of the calling thread.
        if (getAdapter() == null || delay == 0) return;
        this.intervalMs = delay;
        autoScrolling = true;
        handler = new Handler();
        scrollTask = new Runnable() {
            @Override
            public void run() {
                if (skipFirstTick) {
                    skipFirstTick = false;
                } else if (!isRecentlyTouched() && !touching) {
                    int maxPosition = getMaxPosition();
                    int currentPosition = getCurrentItem();
                    if (G.isRtl()) {
                        int nextPosition = currentPosition - 1;
                        // In RTL the pager moves toward lower positions. Reaching position 0 or
                        // below jumps to maxPosition - 3, the real slide shown by the copy at
                        // position 0. In LTR, reaching maxPosition jumps to position 3, the real
                        // slide shown by the copy at maxPosition.
                        if (nextPosition <= 0) {
                            setCurrentItem(maxPosition - 3, false);
                        } else {
                            setCurrentItem(nextPosition, true);
                        }
                    } else {
                        int nextPosition = currentPosition + 1;
                        if (nextPosition >= maxPosition) {
                            setCurrentItem(3, false);
                        } else {
                            setCurrentItem(nextPosition, true);
                        }
                    }
                }
                // The task reschedules itself on every tick, including skipped ones. It stops only
                // when its callbacks are removed.
                handler.postDelayed(this, delay);
            }
        };

        scrollTask.run();
    }

    /**
     * The task is removed while the pager is out of its window (the screen is closed) and
     * scheduled again when it is attached again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null)
            handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Capture user interaction
        touching = ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE;
        // Any event, including the release, counts as a touch. The next tick is therefore at least
        // one interval after the user last touched the pager.
        lastTouchTime = System.currentTimeMillis();
        restartTimer();
        return super.onTouchEvent(ev);
    }

}
