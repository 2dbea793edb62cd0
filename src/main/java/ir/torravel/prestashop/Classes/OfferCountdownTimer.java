package ir.torravel.prestashop.Classes;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Writes the time left until endDate into one label, as d:hh:mm:ss (days only when there are
 * any), once a second on the thread that built it. The label is hidden once the time has passed.
 */
public class OfferCountdownTimer {

    private final TextView label;
    private final Date endDate;
    private final Handler handler = new Handler();
    private final Runnable tickRunnable = this::tick;

    public OfferCountdownTimer(TextView label, Date endDate) {
        this.label = label;
        this.endDate = endDate;
        tick();
    }

    private void tick() {
        long millis = endDate.getTime() - System.currentTimeMillis();
        if (millis <= 0) {
            label.setVisibility(View.GONE);
            return;
        }
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        label.setText(days > 0
                ? String.format(Locale.getDefault(), "%d:%02d:%02d:%02d", days, hours, minutes, seconds)
                : String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds));
        handler.postDelayed(tickRunnable, 1000);
    }

    public void stop() {
        handler.removeCallbacks(tickRunnable);
    }
}
