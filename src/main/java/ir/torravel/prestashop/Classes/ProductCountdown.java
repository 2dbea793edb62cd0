/*
 * Shows a live days, hours, minutes and seconds countdown to a fixed end date inside a given view,
 * colored from the app configuration's countdown colors. The constructor binds the text views,
 * colors them, then starts a once-per-second loop. In that loop tickRunnable calls tick() and
 * reposts itself through the shared handler field for as long as that field is non-null. stop()
 * removes pending callbacks and nulls the handler, which is what ends the loop. When the end date
 * has passed, tick() hides the whole root view and stops the loop.
 */
package ir.torravel.prestashop.Classes;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ProductCountdown {

    private View rootView;
    private TextView countdownLabel;
    private TextView daysText;
    private TextView daysShadowText;
    private TextView hoursText;
    private TextView hoursShadowText;
    private TextView minutesText;
    private TextView minutesShadowText;
    private TextView secondsText;
    /**
     * Non-null only while the countdown runs; tickRunnable reposts itself only when this is set,
     * so nulling it ends the loop even if a tick is in progress.
     */
    private Handler handler;
    /**
     * Fixed target time; each tick subtracts the current time from it, so a date already in the
     * past hides the view on the first tick.
     */
    private Date endDate;

    /**
     * The countdown starts straight from the constructor; the handler is made here, so this must
     * run on a thread with a Looper. It stops when the view leaves its window, as when the screen
     * is closed, and starts again if the view is attached again.
     */
    public ProductCountdown(View rootView, Date endDate) {
        this.endDate = endDate;
        this.rootView = rootView;
        bindViews();
        applyColors();
        start();
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                start();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                stop();
            }
        });
    }

    private void bindViews() {
        daysText = rootView.findViewById(R.id.productPageCountdownD);
        daysShadowText = rootView.findViewById(R.id.productPageCountdownDS);
        hoursText = rootView.findViewById(R.id.productPageCountdownH);
        hoursShadowText = rootView.findViewById(R.id.productPageCountdownHS);
        minutesText = rootView.findViewById(R.id.productPageCountdownM);
        minutesShadowText = rootView.findViewById(R.id.productPageCountdownMS);
        secondsText = rootView.findViewById(R.id.productPageCountdownS);
        countdownLabel = rootView.findViewById(R.id.productPageCountdownLabel);
        countdownLabel.setText(Tr.trans("Special offer"));
    }

    /**
     * With no digit background configured, the day, hour and minute shadow texts take the digit
     * foreground color and no backgrounds are set. Otherwise they take the background color, and
     * every digit view gets a 4dp rounded rectangle filled with it.
     */
    private void applyColors() {
        GradientDrawable cornerRounded = null;
        GradientDrawable allRounded = null;
        rootView.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_bg));
        if (ToolsCore.isNullOrEmpty(G.getConfiguration().colors.countdown_digits_bg)) {
            daysShadowText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_digits_fg));
            hoursShadowText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_digits_fg));
            minutesShadowText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_digits_fg));
        }
        else {
            daysShadowText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_digits_bg));
            hoursShadowText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_digits_bg));
            minutesShadowText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_digits_bg));
            allRounded = new GradientDrawable();
            allRounded.setShape(GradientDrawable.RECTANGLE);
            allRounded.setCornerRadius(ToolsCore.dpToPx(4));
            allRounded.setColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_digits_bg));
            cornerRounded = new GradientDrawable();
            cornerRounded.setShape(GradientDrawable.RECTANGLE);
            cornerRounded.setCornerRadius(ToolsCore.dpToPx(4));
            cornerRounded.setColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_digits_bg));
            // The days view gets its own drawable; hours, minutes and seconds share one instance.
            daysText.setBackground(cornerRounded);
            hoursText.setBackground(allRounded);
            minutesText.setBackground(allRounded);
            secondsText.setBackground(allRounded);
        }
        daysText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_digits_fg));
        hoursText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_digits_fg));
        minutesText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_digits_fg));
        secondsText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_digits_fg));
        countdownLabel.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.countdown_fg));
    }

    /**
     * Splits the remaining time by removing the largest unit first. For example, 90,061,000 ms
     * left gives 1 day and leaves 3,661,000 ms. That gives 1 hour and leaves 61,000 ms, which is 1
     * minute and 1 second, shown as 01 01 01 01.
     */
    private void tick() {
        Date now = new Date();
        long millis = endDate.getTime() - now.getTime();
        if (millis > 0) {
            int days = (int) TimeUnit.MILLISECONDS.toDays(millis);
            // Under one day the day views are hidden; this class never sets them visible again, so
            // they stay hidden even if the time left later reads a day or more.
            if (days < 1) {
                daysText.setVisibility(View.GONE);
                daysShadowText.setVisibility(View.GONE);
            }
            else {
                // %02d pads to two digits; 100 or more days print all their digits.
                daysText.setText(String.format(Locale.getDefault(), "%02d", days));
            }
            millis -= TimeUnit.DAYS.toMillis(days);
            int hours = (int) TimeUnit.MILLISECONDS.toHours(millis);
            hoursText.setText(String.format(Locale.getDefault(), "%02d", hours));
            millis -= TimeUnit.HOURS.toMillis(hours);
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis);
            minutesText.setText(String.format(Locale.getDefault(), "%02d", minutes));
            millis -= TimeUnit.MINUTES.toMillis(minutes);
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis);
            secondsText.setText(String.format(Locale.getDefault(), "%02d", seconds));
        }
        else {
            // Time is up: the countdown is hidden and the loop stopped. Because stop() nulls the
            // handler, the finally block in tickRunnable does not repost.
            rootView.setVisibility(View.GONE);
            stop();
        }
    }

    /**
     * Stops any running loop first, so calling start twice, as the constructor and the attach
     * listener can, does not leave two loops posting. The first tick runs at once rather than one
     * second later.
     */
    private void start() {
        stop();
        handler = new Handler();
        tickRunnable.run();
    }

    private void stop() {
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
            handler = null;
        }
    }

    /**
     * The repost is in finally and checks the handler only after tick(), since tick() may itself
     * have called stop() when time ran out.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                tick();
            }
            catch (Exception e) {
                // a failed update must not stop the countdown
            }
            finally {
                if (handler != null) {
                    handler.postDelayed(tickRunnable, 1000);
                }
            }
        }
    };
}
