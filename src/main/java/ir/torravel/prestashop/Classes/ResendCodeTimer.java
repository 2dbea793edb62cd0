/*
 * Runs a countdown on one CustomButton by having a Handler repost the same Runnable every second.
 * start resets the count and ticks at once, each tick reposts itself, and stop removes the pending
 * tick.
 */
package ir.torravel.prestashop.Classes;

import android.os.Handler;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;

/**
 * Counts down on the resend button ("Resend code (m:ss)") and, at zero, enables and restyles it.
 */
public class ResendCodeTimer {

    private final CustomButton button;
    private final Handler handler = new Handler();
    private final Runnable tickRunnable = this::tick;
    private int secondsLeft;

    public ResendCodeTimer(CustomButton button) {
        this.button = button;
    }

    public void start(int seconds) {
        // Clears any pending tick first, so a restart never leaves two countdowns racing on one
        // button.
        stop();
        secondsLeft = seconds;
        tick();
    }

    public void stop() {
        handler.removeCallbacks(tickRunnable);
    }

    private void tick() {
        if (secondsLeft <= 0) {
            button.setText(Tr.trans("Resend code"));
            HomeLayoutBuilder.styleCustomButton(button, true);
            button.setEnabled(true);
            return;
        }
        button.setText(String.format("%s (%s)", Tr.trans("Resend code"),
                ToolsCore.displayDigits(String.format("%d:%02d", secondsLeft / 60, secondsLeft % 60))));
        // Example: start(90) shows 1:30 and then 1:29 a second later; at 1 it shows 0:01, and the
        // next tick takes the zero branch.
        secondsLeft--;
        handler.postDelayed(tickRunnable, 1000);
    }
}
