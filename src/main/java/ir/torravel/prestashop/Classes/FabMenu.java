/*
 * Builds a floating action button menu from Fab entries that are cached in memory and persisted as
 * JSON under the "fabs" preference. showFabs puts the first entry's button into
 * mainSocialContainer. When there are more entries, it stacks the rest in
 * mainSocialInnerContainer, which that first button fades in and out. Each button is either a text
 * button showing an icon glyph or an image button, with an oval background; buttons that act on
 * their own dispatch on the entry's action. saveFabs updates the cache and storage together, so
 * later loads see the new list.
 */
package ir.torravel.prestashop.Classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.preference.PreferenceManager;

import com.cpersia.R;
import com.google.gson.reflect.TypeToken;

import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;

import java.util.ArrayList;
import java.util.HashMap;

public class FabMenu {
    /**
     * The cache is static and shared by every FabMenu. While it is null, loadFabs reads and
     * decodes the preference again.
     */
    private static ArrayList<LayoutCore.Fab> fabCache = null;
    private ApiBaseActivity activity;
    private int marginPx = ToolsCore.dpToPx(8);
    private int paddingPx = ToolsCore.dpToPx(6);

    public FabMenu(ApiBaseActivity activity) {
        this.activity = activity;
    }

    private void openFabLink(LayoutCore.Fab fab, int set_cookie) {
        String url = fab.link;

        if (fab.customer_centric == 1) {
            // The id is appended with "&", so the link is expected to carry a query string
            // already.
            url += "&id=" + G.getCookie().id_customer;
        }

        // set_cookie comes from the action: 1 for URL_APP and 0 for URL_BROWSER.
        ToolsCore.openLink(activity, url, set_cookie, fab.name);
    }

    private View createFabView(final LayoutCore.Fab fab, boolean is_single, final ViewGroup parent) {
        // A size below 1 falls back to 56 dp; for example, 0 becomes ToolsCore.dpToPx(56) for both
        // width and height.
        int size = fab.size < 1 ? 56 : fab.size;
        int finalSize = ToolsCore.dpToPx(size);
        View fabMainMenuView;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(finalSize, finalSize);

        // Without an image URL the button shows fab.icon as text in color_fg. Otherwise an
        // ImageButton loads the image through ImageLoader.
        if (fab.image == null || ToolsCore.isNullOrEmpty(fab.image.url)) {
            AppCompatButton mainMenuButton = (AppCompatButton) activity.getLayoutInflater().inflate(R.layout.no_foreground_button, parent, false);
            fabMainMenuView = mainMenuButton;
            mainMenuButton.setText(fab.icon);
            mainMenuButton.setTextColor(ToolsCore.fromHtml(fab.color_fg));
        } else {
            fabMainMenuView = new ImageButton(activity);
            ImageLoader.loadImage(activity, fab.image.url, (ImageButton) fabMainMenuView);
            ((ImageButton) fabMainMenuView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        // Vertical margins are half the 8 dp side margins, so two stacked buttons end up 8 dp
        // apart.
        params.setMargins(marginPx, marginPx / 2, marginPx, marginPx / 2);
        fabMainMenuView.setLayoutParams(params);
        // Padding is added only when a background color is set, so image buttons without one fill
        // their whole size.
        if (ToolsCore.isNullOrEmpty(fab.color_bg))
            fabMainMenuView.setPadding(0, 0, 0, 0);
        else
            fabMainMenuView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

        // Only buttons that act alone get the action listener. The main button of a multi-entry
        // menu gets a toggle listener in showFabs instead.
        if (is_single)
            setFabClickListener(fabMainMenuView, fab);

        applyFabBackground(fabMainMenuView, fab);

        return fabMainMenuView;
    }

    private static ArrayList<LayoutCore.Fab> loadFabs() {
        if (fabCache == null) {
            String jsonData = PreferenceManager.getDefaultSharedPreferences(G.getContext()).getString("fabs", null);
            // The anonymous TypeToken subclass keeps the generic list type for JSON decoding.
            fabCache = ToolsCore.jsonDecode(jsonData, new TypeToken<ArrayList<LayoutCore.Fab>>() {
            }.getType());
        }
        return fabCache;
    }

    private void fadeOut(final View view) {
        view.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The toggle in showFabs reads this INVISIBLE state, and INVISIBLE keeps the
                // layout space. Until the fade ends the view is still VISIBLE, so a tap during it
                // fades out again.
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void applyFabBackground(View fabMainMenuView, LayoutCore.Fab fab) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(ToolsCore.fromHtml(fab.color_bg));
        fabMainMenuView.setBackground(shape);
    }

    public static void saveFabs(ArrayList<LayoutCore.Fab> fabs) {
        // The cache is updated first, so loadFabs in this process returns the new list without
        // reading preferences.
        fabCache = fabs;
        HashMap<String, String> map = new HashMap<>();
        map.put("fabs", ToolsCore.jsonEncode(fabs));
        G.savePreferences(map);
    }

    private void setFabClickListener(View fabMainMenuView, final LayoutCore.Fab fab) {
        fabMainMenuView.setOnClickListener(view -> {
            // Action values not listed here make the click do nothing.
            switch (fab.action) {
                case LayoutCore.Fab.Actions.CALL:
                    ToolsCore.makePhoneCall(activity, fab.content);
                    break;
                case LayoutCore.Fab.Actions.CONTACT:
                    activity.requestContact(fab.name);
                    break;
                case LayoutCore.Fab.Actions.URL_APP:
                    openFabLink(fab, 1);
                    break;
                case LayoutCore.Fab.Actions.URL_BROWSER:
                    openFabLink(fab, 0);
                    break;
                case LayoutCore.Fab.Actions.URL_SHARE:
                    // The share text puts the body and the link on separate lines with CRLF.
                    String message = fab.share_body + "\r\n" + fab.link;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, fab.share_subject);
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    activity.startActivity(Intent.createChooser(intent, Tr.trans("Share using...")));
                    break;
            }
        });
    }

    private void fadeIn(final View view) {
        view.setVisibility(View.VISIBLE);
        // Alpha is reset so the fade always starts from fully transparent.
        view.setAlpha(0f);
        // view.animate() returns the view's single ViewPropertyAnimator, so this listener replaces
        // the one fadeOut set.
        view.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showFabs() {
        final LinearLayout socialContainer = activity.findViewById(R.id.mainSocialContainer);
        final LinearLayout socialInnerContainer = activity.findViewById(R.id.mainSocialInnerContainer);

        ArrayList<LayoutCore.Fab> fabs = loadFabs();

        // A null or empty list hides the container and leaves its current children in place.
        if (fabs == null || fabs.size() == 0) {
            socialContainer.setVisibility(View.GONE);
            return;
        }

        socialInnerContainer.removeAllViews();
        // Every child after the first is removed, which drops buttons added by earlier calls. The
        // container must have at least one child.
        socialContainer.removeViews(1, socialContainer.getChildCount() - 1);

        // The first entry acts on its own only when it is the sole entry.
        View fabMainMenuView = createFabView(fabs.get(0), fabs.size() == 1, socialContainer);

        socialContainer.addView(fabMainMenuView);

        if (fabs.size() == 1) {
            socialContainer.setVisibility(View.VISIBLE);
            return;
        }

        fabMainMenuView.setOnClickListener(v -> {
            if (socialInnerContainer.getVisibility() == View.VISIBLE)
                fadeOut(socialInnerContainer);
            else
                fadeIn(socialInnerContainer);
        });

        for (int index = 1; index < fabs.size(); index++) {
            View fabView = createFabView(fabs.get(index), true, socialInnerContainer);
            // Each button is inserted at index 0, so for entries [M, A, B, C] the inner container
            // ends up ordered C, B, A.
            socialInnerContainer.addView(fabView, 0);
        }


        socialContainer.setVisibility(View.VISIBLE);
    }
}
