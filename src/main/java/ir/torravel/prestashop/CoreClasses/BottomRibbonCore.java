package ir.torravel.prestashop.CoreClasses;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ir.torravel.prestashop.Classes.HomeLayoutBuilder;

import java.util.ArrayList;

/**
 * The strip pinned to the bottom of the standard layout's pages, built from the shop info's
 * ribbon settings.
 */
public class BottomRibbonCore {
    private static final String TAG = "bottom_ribbon";
    /**
     * Shared by every activity; until setSettings is called, no ribbon is shown anywhere.
     */
    private static BottomRibbonSettings settings;

    /**
     * pages names the pages that show the ribbon ("home", "product-list", "product"). A tap opens
     * link with ToolsCore.openLink, link_type 0 in the browser and 1 in the app.
     */
    public class BottomRibbonSettings {
        public String text, link, color_bg, color_fg;
        public int link_type = 0;
        public ArrayList<String> pages = null;
    }

    public static void setSettings(BottomRibbonSettings settings) {
        BottomRibbonCore.settings = settings;
    }

    /**
     * Adds the ribbon over the bottom of the activity's content when page is one of the settings'
     * pages, replacing one added before.
     */
    public static void initBottomRibbon(Activity activity, String page) {
        // page must equal one of the listed names exactly.
        if (settings == null || settings.pages == null || !settings.pages.contains(page))
            return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The tag finds a ribbon left from an earlier call, so repeated calls never stack ribbons.
        View old = content.findViewWithTag(TAG);
        if (old != null)
            content.removeView(old);

        TextView ribbon = new TextView(activity);
        ribbon.setTag(TAG);
        ribbon.setText(settings.text);
        ribbon.setTypeface(HomeLayoutBuilder.getAppFont(activity));
        ribbon.setGravity(Gravity.CENTER);
        int padding = ToolsCore.dpToPx(8);
        ribbon.setPadding(padding, padding, padding, padding);
        ribbon.setBackgroundColor(ToolsCore.fromHtml(settings.color_bg));
        ribbon.setTextColor(ToolsCore.fromHtml(settings.color_fg));
        if (!ToolsCore.isNullOrEmpty(settings.link)) {
            // Copied to locals so a tap uses the values from build time, even after setSettings
            // replaces the settings.
            String link = settings.link, title = settings.text;
            int type = settings.link_type;
            ribbon.setOnClickListener(view -> ToolsCore.openLink(activity, link, type, title));
        }
        // Added as the content view's last child with bottom gravity, so the ribbon overlays the
        // bottom of the page rather than pushing it up.
        content.addView(ribbon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
