/*
 * The code follows the chain of screens the splash starts, each within three seconds of the last,
 * launching each intent in turn until a screen starts none. It then idles three more seconds,
 * prints the remaining activity's class and texts, and renders its decor view to a PNG.
 * startedWithin decides where the chain stops, and printTexts walks the view tree.
 */
package ir.torravel.prestashop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.torravel.prestashop.Activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: runs the app from the manifest's launcher against the
 * shop service stand-in, follows the screens it opens until one stays, prints that screen's
 * visible texts and saves it as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen extends AppTestBase {

    @Test
    public void show() throws Exception {
        // setup() runs the splash through create, start and resume, so it can start its next
        // screen without help.
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next;
        // Each pass launches the class the last intent names. The loop ends at the first screen
        // that starts nothing within three seconds: if the splash starts MainActivity and that
        // starts nothing, activity is the MainActivity.
        while ((next = startedWithin(activity)) != null)
            activity = launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
        // Lets the screen's own requests and layout passes finish.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end)
            idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size. createBitmap throws
        // IllegalArgumentException if either size is 0. With GraphicsMode NATIVE, draw paints real
        // pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist or
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Polls for up to three seconds. peek leaves the intent queued, and getNext then takes it off
     * the queue. Gives null when nothing is started in time.
     */
    private static Intent startedWithin(Activity activity) {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (shadowOf(activity).peekNextStartedActivity() != null)
                return shadowOf(activity).getNextStartedActivity();
        }
        return null;
    }

    /**
     * Depth first, in child order. A view that is not VISIBLE returns at once, so nothing under a
     * hidden group prints. Empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
