/*
 * Builds a home screen from a list of layout descriptions and appends the resulting views to one
 * container, in list order. renderWhenMeasured waits until the container has a width, stores it in
 * containerWidth, and then renderLayouts sends each layout to an add method chosen by its type;
 * those methods size banners, slide groups and horizontal RecyclerView sliders from that width and
 * from the screen size class found in the constructor. The static helpers need no instance: they
 * read colors from G's configuration to style text, buttons, tabs, dialogs, toolbars and windows,
 * and they swap a TextView for a WebView that shows HTML. The static typeface, default text color
 * and RecycledViewPool are caches shared by every instance for as long as the class stays loaded.
 */
package ir.torravel.prestashop.Classes;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;
import com.google.android.material.tabs.TabLayout;

import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.VideoViewActivity;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.PrestaShopClasses.BlogPostCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;
import ir.torravel.prestashop.adapters.BlogSliderAdapter;
import ir.torravel.prestashop.adapters.CategoryPathAdapter;
import ir.torravel.prestashop.adapters.CategorySliderAdapter;
import ir.torravel.prestashop.adapters.InstagramAdapter;
import ir.torravel.prestashop.adapters.ManufacturerAdapter;
import ir.torravel.prestashop.adapters.ProductListAdapter;
import ir.torravel.prestashop.adapters.ProductListAdapter2;
import ir.torravel.prestashop.adapters.RoundImageAdapter;
import ir.torravel.prestashop.adapters.SlideGroupAdapter;
import ir.torravel.prestashop.devices.DeviceType;
import ir.torravel.prestashop.ui.SlideGroupView;

import java.util.ArrayList;
import java.util.Locale;

public class HomeLayoutBuilder {
    // --- Static helpers ---

    public static Typeface getAppFont(Context context) {
        // Only the first successful call's context is used to load the font.
        if (typeface == null) typeface = ResourcesCompat.getFont(context, R.font.iran_sans);
        return typeface;
    }

    /**
     * Parses the configured default text color once into defaultTextColor and reuses it after
     * that, so a later change to the configured value does not reach this method.
     */
    public static void applyDefaultTextColor(TextView textView) {
        if (defaultTextColor == null)
            defaultTextColor = ToolsCore.fromHtml(G.getConfiguration().colors.default_text_fg);
        textView.setTextColor(defaultTextColor);
    }

    /**
     * Sets the text and then applies the cached default text color, so a color set on the view
     * earlier is replaced.
     */
    public static void setTextStyled(TextView textView, String text) {
        textView.setText(text);
        applyDefaultTextColor(textView);
    }

    /**
     * Unlike the default text color, the heading color is parsed from the configuration again on
     * every call.
     */
    public static void setHeadingText(TextView textView, String text) {
        textView.setText(text);
        textView.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.heading_fg));
    }

    /**
     * Puts a WebView showing htmlContent in the TextView's place, at the same child index and with
     * the same layout params, and returns it. The parent must be a LinearLayout, or the cast
     * throws. A TextView with no parent is left alone and the method returns null.
     */
    public static WebView replaceWithHtmlView(Activity activity, TextView textView, String htmlContent, String css) {
        LinearLayout parent = (LinearLayout) textView.getParent();
        // A detached TextView has no slot to fill, so nothing is created.
        if (parent == null) return null;
        // The index is read before the WebView is added, because adding it at this index moves the
        // TextView one place later.
        int index = parent.indexOfChild(textView);
        WebView webView = new WebView(activity);
        webView.setFocusable(false);
        webView.setClickable(false);
        // Returning true consumes every long press, so the page shows no text-selection or context
        // menu.
        webView.setOnLongClickListener(v -> true);
        // The template places css inside the style block, sets the body direction from is_rtl, and
        // puts htmlContent in the body. %% is a literal percent sign in the CSS. htmlContent is a
        // format argument and not part of the format string, so percent signs inside it are not
        // interpreted. The replaceAll then removes every opening and closing tag matched by the
        // pattern, which keeps link text but drops the links themselves.
        webView.loadDataWithBaseURL(
                null,
                String.format("<!DOCTYPE html>" +
                        "<html><head>" +
                        "   <style type='text/css'>" +
                        "       @font-face { font-family: MyFont; src: url('file:///android_asset/iran_sans.ttf'); }" +
                        "       body { font-family: MyFont; text-align: justify; }" +
                        "       img, Video, iframe { max-width: 100%%; height: auto; }" +
                        "       button { width: 75%%; font-family: MyFont; border-radius: 5px; background-color: whitesmoke; border: 1px solid lightgray; }" +
                        "       %1s" +
                        "   </style></head>" +
                        "<body dir='%2s'>%3s</body>" +
                        "</html>", css, G.getLocalization().is_rtl == 1 ? "rtl" : "ltr", htmlContent)
                        .replaceAll("</?a[^>]*>", ""),
                "text/html",
                "UTF-8",
                ""
        );
        // Adding first and removing after keeps every sibling in its place: the WebView takes
        // index i, and the TextView, now at i+1, is then removed.
        parent.addView(webView, index);
        // The TextView's params are taken over, so the WebView gets the same width, height, weight
        // and margins.
        webView.setLayoutParams(textView.getLayoutParams());
        parent.removeView(textView);
        // Setting the layout direction again is done after the swap. It depends only on G's is_rtl
        // flag.
        applyRtlLocale(activity);
        return webView;
    }

    /**
     * Builds the CSS for ordinary HTML text: 13px body text, plus the configured default text
     * color when ToolsCore.isHtmlColor accepts it. Otherwise the page's default color is used.
     */
    public static void replaceWithHtmlText(Activity activity, TextView textView, String htmlContent) {
        replaceWithHtmlView(activity, textView, htmlContent, ToolsCore.isHtmlColor(G.getConfiguration().colors.default_text_fg) ? String.format("body { font-size: 13px; color: %s}", G.getConfiguration().colors.default_text_fg) : "body { font-size: 13px; }");
    }

    /**
     * Same swap as replaceWithHtmlView, with two additions. JavaScript and DOM storage are on, and
     * each one-line video element is replaced by a centered button. The button's click calls back
     * into Java, which opens VideoViewActivity for that video's src.
     */
    public static WebView replaceWithVideoHtmlView(Activity activity, TextView textView, String htmlContent, String css) {
        LinearLayout parent = (LinearLayout) textView.getParent();
        if (parent == null) return null;
        int index = parent.indexOfChild(textView);
        WebView webView = new WebView(activity);
        webView.setFocusable(false);
        webView.setClickable(false);
        webView.setOnLongClickListener(v -> true);
        // Needed so the onclick script on the generated play buttons can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The play buttons' script object is added before the page loads, so the page has it.
        webView.addJavascriptInterface(new Object() {
            // The annotation makes this method callable from the page's script. The call arrives
            // on a WebView thread, not on the main thread.
            @JavascriptInterface
            public void performClick(String url) {
                // The URL reaches the video screen as the "url" extra, exactly as the page passed
                // it.
                Intent i = new Intent(activity, VideoViewActivity.class);
                i.putExtra("url", url);
                activity.startActivity(i);
            }
        }, "jbutton");
        // The second replaceAll captures the src attribute of each video element as $1 and writes
        // it into a button whose onclick calls jbutton.performClick with that URL. The label comes
        // from Tr.trans. Because . does not match line breaks by default, a video element split
        // over several lines is left unchanged.
        webView.loadDataWithBaseURL(
                null,
                String.format("<!DOCTYPE html>" +
                        "<html><head>" +
                        "   <style type='text/css'>" +
                        "       @font-face { font-family: MyFont; src: url('file:///android_asset/iran_sans.ttf'); }" +
                        "       body { font-family: MyFont; text-align: justify; }" +
                        "       img, Video, iframe { max-width: 100%%; height: auto; }" +
                        "       button { width: 75%%; font-family: MyFont; border-radius: 5px; background-color: whitesmoke; border: 1px solid lightgray; }" +
                        "       %1s" +
                        "   </style></head>" +
                        "<body dir='%2s'>%3s</body>" +
                        "</html>", css, G.getLocalization().is_rtl == 1 ? "rtl" : "ltr", htmlContent)
                        .replaceAll("</?a[^>]*>", "")
                        .replaceAll("<video.*?src=\"([^\"]*)\".*?</video>", String.format("<button style=\"display: block; margin: 10px auto; padding: 20px;\" onclick=\"jbutton.performClick('$1');\" >%s</button>", Tr.trans("Play video"))),
                "text/html",
                "UTF-8",
                ""
        );
        // The swap order is the same as in replaceWithHtmlView: add at the old index, copy the
        // params, then remove the TextView.
        parent.addView(webView, index);
        webView.setLayoutParams(textView.getLayoutParams());
        parent.removeView(textView);
        applyRtlLocale(activity);
        return webView;
    }

    /**
     * Custom apps take the tab text color from the custom inner-page header color and pass an
     * empty string as the background color. Other apps use the header icon color and the primary
     * color.
     */
    public static void styleTabLayout(TabLayout tabLayout) {
        String color, selectedTabtextColor;
        if (G.isCustomApp()) {
            selectedTabtextColor = G.getConfiguration().custom_colors.header_inner_pages_fg;
            color = "";
        } else {
            selectedTabtextColor = G.getConfiguration().colors.header_icons;
            color = G.getConfiguration().colors.primary;
        }
        // Unselected tabs get the same color passed through fromAHtml with a fixed byte. Selected
        // tabs and the indicator get the plain color.
        tabLayout.setTabTextColors(ToolsCore.fromAHtml(selectedTabtextColor, (byte) 0x63), ToolsCore.fromHtml(selectedTabtextColor));
        tabLayout.setSelectedTabIndicatorColor(ToolsCore.fromHtml(selectedTabtextColor));
        tabLayout.setBackgroundColor(ToolsCore.fromHtml(color));
    }

    /**
     * Styles the dialog window before show(), because the soft input mode and the background
     * should be in place when the window first appears.
     */
    public static void showStyledDialog(AlertDialog dialog, boolean showKeyboard) {
        Window window = dialog.getWindow();
        if (window != null) {
            // The white background is set as a resource, and it replaces any background the dialog
            // theme gives.
            window.setBackgroundDrawableResource(android.R.color.white);
            // SOFT_INPUT_STATE_VISIBLE asks for the keyboard as the dialog gains focus, for
            // dialogs that open with a text field.
            if (showKeyboard)
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        dialog.show();
    }

    /**
     * Active and disabled buttons differ only in the configured colors: background from
     * createButtonBackground, text from default_button_fg or default_button_disabled_fg.
     */
    public static void styleButton(Button button, boolean isActive) {
        button.setBackground(createButtonBackground(isActive));
        button.setTextColor(ToolsCore.fromHtml(isActive ?
                G.getConfiguration().colors.default_button_fg :
                G.getConfiguration().colors.default_button_disabled_fg));
    }

    /**
     * Same colors as styleButton, for the CustomButton type.
     */
    public static void styleCustomButton(CustomButton button, boolean isActive) {
        button.setBackground(createButtonBackground(isActive));
        button.setTextColor(ToolsCore.fromHtml(isActive ?
                G.getConfiguration().colors.default_button_fg :
                G.getConfiguration().colors.default_button_disabled_fg));
    }

    /**
     * Icon buttons use their own icon_button color pairs and get 8dp padding on every side,
     * converted to pixels once.
     */
    public static void styleIconButton(CustomButton button, boolean isActive) {
        int padding = ToolsCore.dpToPx(8);
        button.setBackground(createGradientBackground(isActive ?
                G.getConfiguration().colors.icon_button_bg :
                G.getConfiguration().colors.icon_button_disabled_bg));
        button.setTextColor(ToolsCore.fromHtml(isActive ?
                G.getConfiguration().colors.icon_button_fg :
                G.getConfiguration().colors.icon_button_disabled_fg));
        button.setPadding(padding, padding, padding, padding);
    }

    /**
     * Picks "fa" when is_rtl is 1 and "en" otherwise. Only the direction these locales give is
     * used: right-to-left for "fa", left-to-right for "en".
     */
    public static void applyRtlLocale(Activity activity) {
        String languageCode = G.getLocalization().is_rtl == 1 ? "fa" : "en";
        Configuration configuration = activity.getResources().getConfiguration();
        Locale locale = new Locale(languageCode);
        // Changes the layout direction on the Configuration object that the activity's resources
        // return.
        configuration.setLayoutDirection(locale);
        activity.createConfigurationContext(configuration);

    }

    /**
     * Colors the app's entry in the recents screen with the primary color on API 21 and higher.
     * Any exception is ignored, including the TaskDescription constructor rejecting a color that
     * is not opaque, and the default stays in place.
     */
    public static void setTaskDescriptionColor(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, null, ToolsCore.fromHtml(G.getConfiguration().colors.primary));
                activity.setTaskDescription(taskDescription);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the status bar color to colorDark, or to primary_dark when colorDark is null, and sets
     * the navigation bar color. Both need API 21, so older devices keep their defaults.
     */
    public static void applyWindowColors(AppCompatActivity activity, String colorDark) {
        Window window = activity.getWindow();
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window only draws system bar colors while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
            // set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ToolsCore.fromHtml(colorDark != null ? colorDark : G.getConfiguration().colors.primary_dark));
            window.setNavigationBarColor(ToolsCore.fromHtml(G.getConfiguration().colors.navigation_bar));
        }
    }

    /**
     * Applies the configured colors to an activity's window, toolbar and action bar. MainActivity
     * gets home_window_bg and every other activity gets window_bg. The action bar step only takes
     * effect once setSupportActionBar has run, which is why setupToolbar calls this method last.
     */
    public static void styleActivityWindow(AppCompatActivity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            boolean isMainActivity = activity instanceof MainActivity;
            window.getDecorView().setBackgroundColor(ToolsCore.fromHtml(isMainActivity ? G.getConfiguration().colors.home_window_bg : G.getConfiguration().colors.window_bg));
            applyWindowColors(activity, null);
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
            // The subtitle uses the header icon color through fromAHtml with a fixed byte, so it
            // differs from the title color.
            toolbar.setSubtitleTextColor(ToolsCore.fromAHtml(G.getConfiguration().colors.header_icons, (byte) 0x96));
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                // SRC_ATOP tints the whole navigation icon with the header icon color.
                navigationIcon.setColorFilter(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons), PorterDuff.Mode.SRC_ATOP);
            }
        }
        androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null)
            actionBar.setBackgroundDrawable(new ColorDrawable(ToolsCore.fromHtml(G.getConfiguration().colors.primary)));
    }

    /**
     * Does nothing when the layout has no R.id.toolbar view, even if the activity has an action
     * bar from another source.
     */
    static void setActionBarSubtitle(AppCompatActivity activity, String subtitle) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar == null) return;
        androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) actionBar.setSubtitle(subtitle);
    }

    /**
     * Order matters here. The toolbar becomes the support action bar first, so getSupportActionBar
     * returns it for the title, and styling runs last so the bar background can be colored.
     */
    public static void setupToolbar(AppCompatActivity activity, String title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar == null) return;
        activity.setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) actionBar.setTitle(title);
        styleActivityWindow(activity);
    }

    /**
     * Chooses the background and text colors from the triple_button set, with separate values for
     * the disabled state.
     */
    static void styleTripleButton(CustomButton button, boolean isActive) {
        String color;
        if (isActive) {
            button.setBackground(createGradientBackground(G.getConfiguration().colors.triple_button_bg));
            color = G.getConfiguration().colors.triple_button_fg;
        } else {
            button.setBackground(createGradientBackground(G.getConfiguration().colors.triple_button_disabled_bg));
            color = G.getConfiguration().colors.triple_button_disabled_fg;
        }
        button.setTextColor(ToolsCore.fromHtml(color));
    }

    /**
     * Returns the pixel width of the glyph bounds of text at textSizeSp in the given typeface.
     * Tight bounds leave out side bearings, so the result can be smaller than the text's advance
     * width.
     */
    public static float measureTextWidth(Context context, String text, Typeface textTypeface, int textSizeSp) {
        Paint paint = new Paint();
        paint.setTextSize(ToolsCore.spToPx(textSizeSp, context));
        paint.setTypeface(textTypeface);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    // --- Fields ---

    private static final int spacingLarge = ToolsCore.dpToPx(8);
    /**
     * spacingSmall is 4dp and spacingLarge is 8dp. Both are converted to pixels once, when the
     * class is initialized, and are then used for slider padding, margins and button padding.
     */
    private static final int spacingSmall = ToolsCore.dpToPx(4);
    /**
     * Cache for getAppFont.
     */
    private static Typeface typeface;
    /**
     * Created on first use by bindProductSlider and shared by every product slider's RecyclerView
     * in every instance, so item views can be reused from one slider in another.
     */
    private static RecyclerView.RecycledViewPool sharedViewPool = null;
    /**
     * Cache for applyDefaultTextColor. Null means the color has not been parsed yet.
     */
    private static Integer defaultTextColor = null;
    /**
     * The activity used to inflate and create every view and passed to every adapter.
     */
    private BaseActivity context;
    /**
     * Every rendered section is appended here, in the order of layouts.
     */
    private LinearLayout container;
    /**
     * Zero until renderWhenMeasured's posted task reads the laid-out width. Every item width is
     * derived from it.
     */
    private int containerWidth;
    /**
     * Fixed at construction. It decides which of the mobile, phablet or tablet values each layout
     * uses.
     */
    private DeviceType screenSize;
    private ArrayList<LayoutCore.Layout> layouts;

    /**
     * Only stores its inputs and detects the screen size. Nothing is rendered until
     * renderWhenMeasured is called.
     */
    public HomeLayoutBuilder(ArrayList<LayoutCore.Layout> layouts, BaseActivity context, LinearLayout container) {
        this.context = context;
        this.container = container;
        this.layouts = layouts;
        screenSize = ToolsCore.detectScreenSize(context);
    }

    /**
     * Walks layouts in order, so the sections appear top to bottom as listed. A layout type or
     * category slider subtype that no case matches adds nothing. The arrow cases do not fall
     * through.
     */
    private void renderLayouts() {
        for (LayoutCore.Layout layout : layouts) {
            switch (layout.layout_type) {
                case LayoutCore.LayoutTypes.BANNER_GROUP -> addBannerLayout(layout);
                case LayoutCore.LayoutTypes.IMAGE_SLIDER -> addSlideGroup(layout);
                // A category slider has five forms, chosen by layout.type: plain button, custom
                // button, small slider, large slider or ribbon.
                case LayoutCore.LayoutTypes.CATEGORY_SLIDER -> {
                    if (layout.type == LayoutCore.CategorySliderTypes.BUTTON) addCategoryButton(layout);
                    else if (layout.type == LayoutCore.CategorySliderTypes.BUTTON_CUSTOM) addCustomCategoryButton(layout);
                    else if (layout.type == LayoutCore.CategorySliderTypes.SLIDER_SMALL) addCardSlider(layout);
                    else if (layout.type == LayoutCore.CategorySliderTypes.SLIDER_LARGE) addCategorySlider(layout);
                    else if (layout.type == LayoutCore.CategorySliderTypes.SLIDER_RIBBON) addCategoryList(layout);
                }
                case LayoutCore.LayoutTypes.BLOG_SLIDER -> addBlogSlider(layout);
                case LayoutCore.LayoutTypes.MANUFACTURER_SLIDER -> addManufacturerSlider(layout);
                case LayoutCore.LayoutTypes.PRODUCT_SLIDER -> addProductSlider(layout);
                case LayoutCore.LayoutTypes.INSTAGRAM_SLIDER -> addInstagramSlider(layout);
            }
        }
    }

    /**
     * Packs banners into rows in two passes. The first pass keeps banners with a non-zero width
     * and image size for this screen class, and fills rows greedily up to 100 percent. The second
     * pass turns each row into a horizontal LinearLayout of ImageViews sized from the container
     * width. Example: widths 50, 30, 40 give one row of 50 and 30, since 80 fits, and a second row
     * of 40, since 120 does not.
     */
    private void addBannerLayout(LayoutCore.Layout layout) {
        // No banner group or banner list means no view at all.
        if (layout.banner_group == null || layout.banner_group.banners == null)
            return;
        ArrayList<ArrayList<LayoutCore.BannerGroup.BannerCell>> rows = new ArrayList<>();
        ArrayList<Integer> indexes = new ArrayList<>();
        // Starting at 100 forces the first kept banner to open a new row.
        int totalWidth = 100;
        // Stays -1 until the first row opens. rows.get(rowIndex) is only reached after that has
        // happened.
        int rowIndex = -1;
        int maxRowHeight = 0;
        for (int bannerIndex = 0; bannerIndex < layout.banner_group.banners.size(); bannerIndex++) {
            LayoutCore.Banner banner = layout.banner_group.banners.get(bannerIndex);
            int widthInPercent, height;
            // Only Mobile and Phablet are named. Every other screen class uses the tablet values.
            switch (screenSize) {
                case Mobile -> {
                    widthInPercent = banner.width_in_mobile;
                    height = banner.height_in_mobile;
                }
                case Phablet -> {
                    widthInPercent = banner.width_in_phablet;
                    height = banner.height_in_phablet;
                }
                default -> {
                    widthInPercent = banner.width_in_tablet;
                    height = banner.height_in_tablet;
                }
            }
            // Skips banners that would take no width or that have no image size. This also keeps
            // the aspect-ratio division in the second pass from dividing by zero.
            if (widthInPercent == 0 || banner.image.width == 0 || banner.image.height == 0)
                continue;
            // indexes records the original position of each kept banner, so the second pass can
            // match cell number n back to its banner after skipped entries.
            indexes.add(bannerIndex);
            // A new row opens only when the current row has content and this banner would push it
            // past 100. A banner wider than 100 that arrives when the row is empty stays in that
            // row.
            if (totalWidth > 0 && totalWidth + widthInPercent > 100) {
                rows.add(new ArrayList<>());
                totalWidth = 0;
                rowIndex++;
            }
            // BannerCell is an inner class of BannerGroup, so it is created through the group
            // instance.
            LayoutCore.BannerGroup.BannerCell bannerCell = layout.banner_group.new BannerCell();
            bannerCell.widthInPercent = widthInPercent;
            // Height is stored in pixels. When the converted value is zero, the second pass
            // computes the height from the image's aspect ratio.
            bannerCell.height = ToolsCore.dpToPx(height);
            rows.get(rowIndex).add(bannerCell);
            totalWidth += widthInPercent;
        }
        // Every banner was skipped for this screen class, so nothing is added.
        if (rows.size() == 0) return;
        LinearLayout linearContainer = new LinearLayout(context);
        linearContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearContainer.setOrientation(LinearLayout.VERTICAL);
        linearContainer.setPaddingRelative(ToolsCore.dpToPx(layout.banner_group.padding_start), ToolsCore.dpToPx(layout.banner_group.padding_top), ToolsCore.dpToPx(layout.banner_group.padding_end), ToolsCore.dpToPx(layout.banner_group.padding_bottom));

        // Counts kept banners across all rows and indexes into indexes.
        int viewIndex = 0;
        int paddingsWidth = ToolsCore.dpToPx(layout.banner_group.padding_start) + ToolsCore.dpToPx(layout.banner_group.padding_end);
        // Width left after the group's start and end padding, shared by every row.
        int finalContainerWidth = (containerWidth - paddingsWidth);
        for (int row = 0; row < rows.size(); row++) {
            LinearLayout rowContainer = new LinearLayout(context);
            rowContainer.setOrientation(LinearLayout.HORIZONTAL);
            rowContainer.setGravity(Gravity.CENTER);
            // Each row takes its own gaps out: one horizontal_spacing between each pair of
            // neighbors.
            int totalSpacing = ToolsCore.dpToPx(layout.banner_group.horizontal_spacing) * (rows.get(row).size() - 1);
            // Example: a 1080px container, no padding, two banners and 8dp spacing at 3px per dp
            // leave 1080 - 24 = 1056px to share.
            int calcRemainingWidth = finalContainerWidth - totalSpacing;
            for (int col = 0; col < rows.get(row).size(); col++) {
                // add banner
                int bannerIndex = indexes.get(viewIndex);
                LayoutCore.BannerGroup.BannerCell bannerCell = rows.get(row).get(col);
                LayoutCore.Banner banner = layout.banner_group.banners.get(bannerIndex);
                int spacing = col == 0 ? 0 : ToolsCore.dpToPx(layout.banner_group.horizontal_spacing);
                // Integer percent of the row's free width. In the example above, 50 percent gives
                // 528px.
                int width = (calcRemainingWidth * bannerCell.widthInPercent) / 100;
                // Without a fixed height, the height follows the image ratio. A 600x300 image at
                // 528px wide gives 528 * 300 / 600 = 264px.
                int height = bannerCell.height != 0 ? bannerCell.height : (width * banner.image.height / banner.image.width);
                // Tracks the tallest banner in the row. The row is given that height, and shorter
                // banners stretch to it because they are MATCH_PARENT.
                if (height > maxRowHeight) maxRowHeight = height;
                ImageView imageView = new ImageView(context);
                imageView.setBackgroundColor(ToolsCore.fromHtml(banner.color_bg));
                // The first banner in a row gets no start margin and the others get the spacing,
                // so the gaps match the total taken out above.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMarginStart(spacing);
                imageView.setLayoutParams(params);
                ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
                // The configured scale type applies only to fixed-height banners. Aspect-ratio
                // banners always use FIT_CENTER, because their box already matches the image.
                if (bannerCell.height != 0) {
                    switch (banner.scale_type) {
                        case LayoutCore.ImageScaleTypes.CENTER_CROP -> scaleType = ImageView.ScaleType.CENTER_CROP;
                        case LayoutCore.ImageScaleTypes.FIT_XY -> scaleType = ImageView.ScaleType.FIT_XY;
                    }
                }
                banner.setOnClick(context, imageView);
                rowContainer.addView(imageView);
                // The image is requested after the view joins the row. Corner radius and scale
                // type come from the banner.
                ImageLoader.loadScaledRoundedImage(banner.image.url, imageView, 0, null, banner.corner_radius, scaleType);
                viewIndex++;
            }
            // The row's height is the largest banner height computed for this row.
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxRowHeight);
            // Vertical spacing goes above every row except the first.
            rowLayoutParams.setMargins(0, row == 0 ? 0 : ToolsCore.dpToPx(layout.banner_group.vertical_spacing), 0, 0);
            rowContainer.setLayoutParams(rowLayoutParams);
            linearContainer.addView(rowContainer);
            // Reset so the next row measures only its own banners.
            maxRowHeight = 0;
        }
        container.addView(linearContainer);
    }

    /**
     * Empty or missing posts add nothing, not even the header.
     */
    private void addBlogSlider(LayoutCore.Layout layout) {
        if (layout.posts == null || layout.posts.size() == 0) {
            return;
        }
        // header
        if (layout.no_header == 0)
            addSliderHeader(layout);

        // items
        Integer[] sizes = computeItemSizes(layout, spacingSmall * 2);
        // The 8dp passed in for the margin matches the RecyclerView's 4dp start and end padding,
        // so the item count per screen fills the visible width.
        int width_item = sizes[0];
        int height_item = sizes[1];

        RecyclerView recyclerView = new RecyclerView(context);
        // Fixed size is possible because the height is set explicitly to the item height.
        recyclerView.setHasFixedSize(true);
        // With clipping off, items scroll through the padded area and are not cut at its edge.
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        recyclerView.setPadding(spacingSmall, 0, spacingSmall, 0);
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_item);
        recyclerParams.setMargins(0, spacingLarge, 0, spacingLarge);
        recyclerView.setLayoutParams(recyclerParams);
        // The adapter gets the whole layout and the computed item width.
        recyclerView.setAdapter(new BlogSliderAdapter(context, layout, width_item));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        container.addView(recyclerView);
    }

    /**
     * Inflated with attachToRoot false, so the container supplies the layout params, and the
     * header is added explicitly at the end. The "more" button is shown only for the two URL
     * actions. A null more or any other action hides it with GONE.
     */
    private void addSliderHeader(LayoutCore.Layout layout) {
        ViewGroup headerLayout = (ConstraintLayout) context.getLayoutInflater().inflate(R.layout.horizontal_slider_header, container, false);
        TextView headerTextView = headerLayout.findViewById(R.id.horizontalSliderHeaderTitle);
        CustomButton headerButton = headerLayout.findViewById(R.id.horizontalSliderHeaderMore);
        setTextStyled(headerTextView, layout.name);
        boolean enabled_more = false;
        if (layout.more != null) {
            enabled_more = true;
            switch (layout.more.action) {
                case BlogPostCore.MoreClickAction.OPEN_URL_IN_APPLICATION ->
                        headerButton.setOnClickListener(v -> ToolsCore.openLink(context, layout.more.url, 1, layout.name));
                case BlogPostCore.MoreClickAction.OPEN_URL_IN_BROWSER ->
                        headerButton.setOnClickListener(v -> ToolsCore.openLink(context, layout.more.url, 0, layout.name));
                default -> enabled_more = false;
            }
        }

        if (enabled_more) {
            // With arrow set to 1, the button gets its text plus a glyph picked by reading
            // direction, and then its child order is reversed.
            if (layout.more.arrow == 1) {
                headerButton.setTexts(layout.more.text, G.isRtl() ? "\uf104" : "\uf105");
                headerButton.reverseChildOrder();
            } else
                headerButton.setText(layout.more.text);
            headerButton.setTextColor(ToolsCore.fromHtml(layout.more.fg));
            // Gives the button a 3dp rounded rectangle in the configured more.bg color, and the
            // same 8dp by 4dp padding the product slider header uses.
            int radius = ToolsCore.dpToPx(3);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(radius);
            shape.setColor(ToolsCore.fromHtml(layout.more.bg));
            headerButton.setBackground(shape);
            headerButton.setPadding(spacingLarge, spacingSmall, spacingLarge, spacingSmall);
        } else headerButton.setVisibility(View.GONE);
        container.addView(headerLayout);
    }

    /**
     * A card whose background, icon and text colors come from the layout. A tap opens the category
     * screen with a null argument.
     */
    private void addCategoryButton(LayoutCore.Layout layout) {
        CardView categoriesLayout = (CardView) context.getLayoutInflater().inflate(R.layout.categories_button, container, false);
        categoriesLayout.setCardBackgroundColor(ToolsCore.fromHtml(layout.color_bg));
        TextView textView = categoriesLayout.findViewById(R.id.categoriesButtonTextView);
        TextView icon = categoriesLayout.findViewById(R.id.categoriesButtonIcon);
        icon.setTextColor(ToolsCore.fromHtml(layout.color_fg));
        textView.setTextColor(ToolsCore.fromHtml(layout.color_fg));
        textView.setText(layout.name);
        // Bold uses the app font's bold style. Otherwise the inflated style is kept.
        if (layout.name_style == LayoutCore.NameStyles.BOLD)
            textView.setTypeface(getAppFont(context), Typeface.BOLD);
        container.addView(categoriesLayout);
        categoriesLayout.setOnClickListener(v -> ToolsCore.gotoCategories(context, null));
    }

    /**
     * A pill-shaped button with a tap that opens the category list. The background is a two-color
     * gradient when both colors are given, or one solid color otherwise. There is an optional
     * border and an optional tinted image at each end.
     */
    private void addCustomCategoryButton(LayoutCore.Layout layout) {
        ViewGroup customCategoriesLayout = (ViewGroup) context.getLayoutInflater().inflate(R.layout.categories_button_custom, container, false);
        GradientDrawable shape;
        if (!ToolsCore.isNullOrEmpty(layout.color_bg) && !ToolsCore.isNullOrEmpty(layout.color_bg2)) {
            // In right-to-left mode the gradient runs right to left, so color_bg always sits at
            // the start side.
            shape = new GradientDrawable(G.isRtl() ? GradientDrawable.Orientation.RIGHT_LEFT : GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ToolsCore.fromHtml(layout.color_bg), ToolsCore.fromHtml(layout.color_bg2)});
        } else {
            shape = new GradientDrawable();
            shape.setColor(ToolsCore.fromHtml(layout.color_bg));
        }
        if (!ToolsCore.isNullOrEmpty(layout.border_color)) {
            // The border is half a dp, rounded down by integer division. If one dp is 3px the
            // border is 1px; if it is 1px the halving gives 0 and the check below uses 1px.
            int borderWidth = ToolsCore.dpToPx(1) / 2;
            shape.setStroke(borderWidth == 0 ? 1 : borderWidth, ToolsCore.fromHtml(layout.border_color));
        }
        // 48dp corners round the ends fully on any button up to 96dp tall.
        shape.setCornerRadius(ToolsCore.dpToPx(48));
        customCategoriesLayout.setBackground(shape);
        TextView textView = customCategoriesLayout.findViewById(R.id.categoriesButtonCustomTextView);
        textView.setTextColor(ToolsCore.fromHtml(layout.color_fg));
        textView.setText(layout.name);
        if (layout.name_style == LayoutCore.NameStyles.BOLD)
            textView.setTypeface(getAppFont(context), Typeface.BOLD);
        container.addView(customCategoriesLayout);
        ImageView imageView = customCategoriesLayout.findViewById(R.id.categoriesButtonCustomImageViewStart);
        boolean showImage = layout.image_start != null && !ToolsCore.isNullOrEmpty(layout.image_start.url);
        // Start and end images are tinted with the text color. A missing image or empty URL hides
        // that image view.
        if (showImage) ImageLoader.loadTintedImage(context, layout.image_start.url, imageView, layout.color_fg);
        else imageView.setVisibility(View.GONE);
        imageView = customCategoriesLayout.findViewById(R.id.categoriesButtonCustomImageViewEnd);
        showImage = layout.image_end != null && !ToolsCore.isNullOrEmpty(layout.image_end.url);
        if (showImage) ImageLoader.loadTintedImage(context, layout.image_end.url, imageView, layout.color_fg);
        else imageView.setVisibility(View.GONE);
        customCategoriesLayout.setOnClickListener(v -> ToolsCore.gotoCategories(context, null));
    }

    /**
     * Large category slider. The item width comes from computeItemSizes with 8dp taken off,
     * matching the 4dp side padding set here.
     */
    private void addCategorySlider(LayoutCore.Layout layout) {
        Integer[] sizes = computeItemSizes(layout, spacingSmall * 2);
        int width_item = sizes[0];
        int height_item = sizes[1];

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(spacingSmall, 0, spacingSmall, 0);
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_item);
        recyclerParams.setMargins(0, spacingLarge, 0, spacingLarge);
        recyclerView.setLayoutParams(recyclerParams);
        // The adapter receives flags that are set only when the matching int field equals 1, plus
        // the name position and the bold flag.
        recyclerView.setAdapter(new CategorySliderAdapter(context, layout.categories, width_item, layout.stretch_image == 1, layout.display_name == 1, layout.name_position, layout.name_style == LayoutCore.NameStyles.BOLD));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        container.addView(recyclerView);
    }

    /**
     * Ribbon of category links. With no categories nothing is added, and the height wraps the
     * adapter's items.
     */
    private void addCategoryList(LayoutCore.Layout layout) {
        if (layout.categories == null || layout.categories.size() == 0) return;

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(spacingSmall, 0, spacingSmall, 0);
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerParams.setMargins(0, 0, 0, 0);
        recyclerView.setLayoutParams(recyclerParams);
        recyclerView.setAdapter(new CategoryPathAdapter(context, layout.categories, false, layout.color_bg, layout.color_fg, layout.name_style == LayoutCore.NameStyles.BOLD));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        container.addView(recyclerView);
    }

    /**
     * Small slider inside a card. The 16dp taken off the width matches the card's 8dp start and
     * end margins. Only the width is used, and the height wraps the content.
     */
    private void addCardSlider(LayoutCore.Layout layout) {
        Integer[] sizes = computeItemSizes(layout, spacingLarge * 2);
        int width_item = sizes[0];

        // items
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setAdapter(new RoundImageAdapter(context, layout, width_item));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        CardView cardView = new CardView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(spacingLarge, spacingLarge, spacingLarge, spacingLarge);
        cardView.setLayoutParams(params);
        cardView.addView(recyclerView);
        container.addView(cardView);
    }

    /**
     * The 16dp taken off matches the 8dp padding on each side of the RecyclerView. The height
     * wraps the items.
     */
    private void addManufacturerSlider(LayoutCore.Layout layout) {
        Integer[] sizes = computeItemSizes(layout, spacingLarge * 2);
        int width_item = sizes[0];

        // items
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(spacingLarge, 0, spacingLarge, 0);
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerParams.setMargins(0, spacingLarge, 0, spacingLarge);
        recyclerView.setLayoutParams(recyclerParams);
        recyclerView.setAdapter(new ManufacturerAdapter(context, layout, width_item));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        container.addView(recyclerView);
    }

    /**
     * Adds an image slider for the current screen class. It is skipped when there are no slides,
     * or when paging is 0 and both the item count and the height are 0 for this screen.
     */
    private void addSlideGroup(LayoutCore.Layout layout) {
        LayoutCore.SlideGroup slide_group = layout.slide_group;
        if (slide_group.slides == null || slide_group.slides.size() == 0)
            return;

        int items_in_screen, height_in_screen;
        switch (screenSize) {
            case Mobile -> {
                items_in_screen = layout.items_in_mobile;
                height_in_screen = slide_group.height_in_mobile;
            }
            case Phablet -> {
                items_in_screen = layout.items_in_phablet;
                height_in_screen = slide_group.height_in_phablet;
            }
            default -> {
                items_in_screen = layout.items_in_tablet;
                height_in_screen = slide_group.height_in_tablet;
            }
        }

        boolean visible = slide_group.paging != 0 || items_in_screen != 0 || height_in_screen != 0;
        if (!visible) return;

        SlideGroupView rowView;
        // Paging value 1 uses PagingSlide. Every other value uses SlideGroupAdapter, including
        // non-zero values, which still count as visible above.
        if (slide_group.paging == 1)
            rowView = new PagingSlide(context, layout.slide_group, containerWidth);
        else
            rowView = new SlideGroupAdapter(context, layout, containerWidth);
        SlideIndicator indicator = rowView.createSlideIndicator();
        // With no indicator, the slides sit in a LinearLayout whose height is the row height plus
        // the top and bottom padding, converted to pixels together.
        if (indicator == null) {
            ViewGroup slidesView = rowView.getView();

            ViewGroup rootView = new LinearLayout(context);
            rootView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, rowView.getRowHeight() + ToolsCore.dpToPx(slide_group.padding_top + slide_group.padding_bottom)
            ));
            rootView.setPaddingRelative(0, ToolsCore.dpToPx(slide_group.padding_top), 0, ToolsCore.dpToPx(slide_group.padding_bottom));
            // Clipping is off so slide content may draw into the padding.
            rootView.setClipToPadding(false);
            rootView.addView(slidesView);
            container.addView(rootView);
            return;
        }
        ViewGroup rootView = wrapSlideIndicator(indicator, slide_group, rowView);
        container.addView(rootView);
    }

    /**
     * Combines the slides and the indicator in one root view. BELOW stacks the indicator under the
     * slides in a vertical LinearLayout. Otherwise a RelativeLayout lays it over the slides,
     * stretched from start to end and pinned to the bottom or top; any other value adds no
     * vertical rule.
     */
    private ViewGroup wrapSlideIndicator(SlideIndicator indicator, LayoutCore.SlideGroup slide_group, SlideGroupView rowView) {
        ViewGroup rootView;
        View slidesView = rowView.getView();
        ViewGroup.MarginLayoutParams indicatorParams;
        if (slide_group.indicator_v_align == LayoutCore.SlideGroup.VerticalAlignment.BELOW) {
            LinearLayout linearLayout = new LinearLayout(context);
            rootView = linearLayout;
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            slidesView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowView.getRowHeight()));
            linearLayout.addView(slidesView);
            indicatorParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            rootView = new RelativeLayout(context);
            slidesView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowView.getRowHeight()));
            rootView.addView(slidesView);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            indicatorParams = relativeParams;
            if (slide_group.indicator_v_align == LayoutCore.SlideGroup.VerticalAlignment.BOTTOM) {
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else if (slide_group.indicator_v_align == LayoutCore.SlideGroup.VerticalAlignment.TOP) {
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        }
        indicator.setLayoutParams(indicatorParams);
        rootView.addView(indicator);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.setPaddingRelative(0, ToolsCore.dpToPx(slide_group.padding_top), 0, ToolsCore.dpToPx(slide_group.padding_bottom));
        rootView.setClipToPadding(false);
        int paddingEnd = 0, paddingStart = 0;
        // When the indicator overlays the slides, start or end alignment adds side padding in dp
        // so the dots move in by the slide padding, gap and preview width. Example: padding_start
        // 8, gap 4 and preview_start 16 give 4 + 28 = 32dp start padding. Center and BELOW add
        // nothing.
        if (slide_group.indicator_h_align == LayoutCore.SlideGroup.HorizontalAlignment.START) {
            indicator.setGravity(Gravity.START);
            if (slide_group.indicator_v_align != LayoutCore.SlideGroup.VerticalAlignment.BELOW) {
                paddingStart = slide_group.padding_start + slide_group.gap + slide_group.preview_start;
            }
        } else if (slide_group.indicator_h_align == LayoutCore.SlideGroup.HorizontalAlignment.END) {
            indicator.setGravity(Gravity.END);
            if (slide_group.indicator_v_align != LayoutCore.SlideGroup.VerticalAlignment.BELOW) {
                paddingEnd = slide_group.padding_end + slide_group.gap + slide_group.preview_end;
            }
        } else { // center
            indicator.setGravity(Gravity.CENTER);
        }
        // Every side gets a 4dp base, plus the alignment offset worked out above.
        indicator.setPaddingRelative(ToolsCore.dpToPx(4 + paddingStart), ToolsCore.dpToPx(4), ToolsCore.dpToPx(4 + paddingEnd), ToolsCore.dpToPx(4));
        // The background is drawn only when the flag is 1 and the color is not blank. The opacity
        // int is cast to a byte, which keeps only its low 8 bits before fromAHtml reads it.
        if (slide_group.show_indicator_background == 1 && !ToolsCore.isNullOrWhiteSpace(slide_group.indicator_bg)) {
            int opacity = slide_group.indicator_bg_opacity;
            indicator.setBackgroundColor(ToolsCore.fromAHtml(slide_group.indicator_bg, (byte) opacity));
        }
        return rootView;
    }

    /**
     * With no products, neither the header nor the list is added. When a header is shown, the top
     * padding goes on the header and the list's top padding is 0. Otherwise the list gets the top
     * padding itself. The bottom padding always goes on the list.
     */
    private void addProductSlider(LayoutCore.Layout layout) {
        if (layout.products == null || layout.products.size() == 0) {
            return;
        }
        // header
        if (layout.no_header == 0)
            addProductSliderHeader(layout, layout.padding_top);
        // view
        addProductSliderView(layout, layout.no_header == 0 ? 0 : ToolsCore.dpToPx(layout.padding_top), ToolsCore.dpToPx(layout.padding_bottom));
    }

    /**
     * Instagram posts slider. Unlike computeItemSizes, the width is the full container width
     * divided by the item count, with no dp-width rule and no margin taken off. The height
     * defaults to 100dp when it is not positive.
     */
    private void addInstagramSlider(LayoutCore.Layout layout) {
        if (layout.ybc_instagram_posts == null || layout.ybc_instagram_posts.size() == 0)
            return;
        // header
        if (layout.no_header == 0)
            addInstagramHeader(layout);
        // items
        int width_item;
        int height_item;
        int items_in_screen;
        int height_in_screen;
        switch (screenSize) {
            case Mobile -> {
                items_in_screen = layout.items_in_mobile;
                height_in_screen = layout.height_in_mobile;
            }
            case Phablet -> {
                items_in_screen = layout.items_in_phablet;
                height_in_screen = layout.height_in_phablet;
            }
            default -> {
                items_in_screen = layout.items_in_tablet;
                height_in_screen = layout.height_in_tablet;
            }
        }
        int padding = ToolsCore.dpToPx(4);
        // Math.max makes a count of 0 or below act as one item filling the width.
        width_item = containerWidth / Math.max(items_in_screen, 1);
        height_item = ToolsCore.dpToPx(height_in_screen > 0 ? height_in_screen : 100);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_item);
        recyclerParams.setMargins(0, spacingLarge, 0, spacingLarge);
        recyclerView.setLayoutParams(recyclerParams);
        recyclerView.setAdapter(new InstagramAdapter(context, layout.ybc_instagram_posts, layout.ybc_instagram_settings, width_item));
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        container.addView(recyclerView);
    }

    /**
     * The inflated root is itself the CustomButton and is added directly. It gets a 3dp rounded
     * background in more.bg, and a click listener only when more.url is not empty. more.action is
     * passed to openLink as given.
     */
    private void addInstagramHeader(LayoutCore.Layout layout) {
        CustomButton headerButton = (CustomButton) context.getLayoutInflater().inflate(R.layout.ybc_instagram_slider_header, container, false);
        headerButton.setTexts(layout.more.text, layout.more.icon);
        if (!ToolsCore.isNullOrEmpty(layout.more.url))
            headerButton.setOnClickListener(v -> ToolsCore.openLink(context, layout.more.url, layout.more.action, layout.name));
        headerButton.setTextColor(ToolsCore.fromHtml(layout.more.fg));
        int radius = ToolsCore.dpToPx(3);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        shape.setColor(ToolsCore.fromHtml(layout.more.bg));
        headerButton.setBackground(shape);
        headerButton.setPadding(spacingLarge, spacingSmall, spacingLarge, spacingSmall);
        container.addView(headerButton);
    }

    private void addProductSliderView(LayoutCore.Layout layout, int paddingTop, int paddingBottom) {
        // The instance's context, container, screen size and measured width are passed to the
        // static builder, so other code can build the same slider without an instance.
        bindProductSlider(context, container, layout, screenSize, containerWidth, paddingTop, paddingBottom);
    }

    /**
     * Builds one horizontal product list and appends it to container. Item width and height come
     * from the screen-class values. Price, old price, pack and availability rows are hidden only
     * when the aligned flag is set and no product in the slider has that field.
     */
    public static void bindProductSlider(BaseActivity context, ViewGroup container, LayoutCore.Layout layout, DeviceType screenSize, int containerWidth, int paddingTop, int paddingBottom) {
        int width_item;
        int height_item;
        int items_in_screen;
        int height_in_screen;
        switch (screenSize) {
            case Mobile -> {
                items_in_screen = layout.product_slider_items_in_mobile;
                height_in_screen = layout.product_slider_height_in_mobile;
            }
            case Phablet -> {
                items_in_screen = layout.product_slider_items_in_phablet;
                height_in_screen = layout.product_slider_height_in_phablet;
            }
            default -> {
                items_in_screen = layout.product_slider_items_in_tablet;
                height_in_screen = layout.product_slider_height_in_tablet;
            }
        }
        // A value above 20 is read as a fixed item width in dp, so 150 gives dpToPx(150). A value
        // of 20 or less is an item count: (containerWidth - 8dp) divided by the count, so 1080px
        // with 24px per 8dp and 3 items gives 1056 / 3 = 352px. A count of 0 or below counts as 1.
        if (items_in_screen > 20)
            width_item = ToolsCore.dpToPx(items_in_screen);
        else
            width_item = (containerWidth - spacingLarge) / (items_in_screen > 0 ? items_in_screen : 1);
        // A non-positive configured height falls back to 250dp.
        height_item = ToolsCore.dpToPx(height_in_screen > 0 ? height_in_screen : 250);

        // Created once and kept in the static field, then shared by every product slider built
        // after.
        if (sharedViewPool == null)
            sharedViewPool = new RecyclerView.RecycledViewPool();

        // items
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setRecycledViewPool(sharedViewPool);
        recyclerView.setHasFixedSize(true);
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
        // The paddings are already in pixels and are added to the height below, so the items keep
        // their full height.
        recyclerView.setPadding(spacingSmall, paddingTop, spacingSmall, paddingBottom);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (height_item > 0 ? height_item : ToolsCore.dpToPx(250)) + paddingTop + paddingBottom));

        boolean hide_pack = false;
        boolean hide_price = false;
        boolean hide_old_price = false;
        boolean hide_availability = false;

        // Each flag starts true and is cleared as soon as one product has that field. Prices count
        // only for products with can_display_price equal to 1. Example: if one product has an old
        // price and the rest don't, the old price row stays for all of them, so the cards line up.
        if (layout.aligned == 1) {
            hide_pack = true;
            hide_price = true;
            hide_old_price = true;
            hide_availability = true;
            for (ProductCore.ProductItem product : layout.products) {
                if (!ToolsCore.isNullOrEmpty(product.pack_info))
                    hide_pack = false;
                if (!ToolsCore.isNullOrEmpty(product.availability_display))
                    hide_availability = false;
                if (product.can_display_price == 1) {
                    if (!ToolsCore.isNullOrEmpty(product.price_display))
                        hide_price = false;
                    if (!ToolsCore.isNullOrEmpty(product.old_price_display))
                        hide_old_price = false;
                }
            }
        }

        // Custom apps use ProductListAdapter and all other apps use ProductListAdapter2. Both get
        // the same sizes and hide flags.
        recyclerView.setAdapter(G.isCustomApp() ? new ProductListAdapter(context, layout, width_item, height_item, hide_pack, hide_price, hide_old_price, hide_availability) : new ProductListAdapter2(context, layout, width_item, height_item, hide_pack, hide_price, hide_old_price, hide_availability));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        // Asks the layout manager to prefetch items_in_screen items when this list is nested
        // inside another scrolling list.
        layoutManager.setInitialPrefetchItemCount(items_in_screen);
        recyclerView.setLayoutManager(layoutManager);
        // A background color is applied only when the layout gives one.
        if (!ToolsCore.isNullOrEmpty(layout.color_bg)) {
            recyclerView.setBackgroundColor(ToolsCore.fromHtml(layout.color_bg));
        }
        container.addView(recyclerView);
    }

    /**
     * Same header as addSliderHeader, with three differences: a top padding in dp, a "more" target
     * chosen by product slider type (a category page, specials, best sellers or new products), and
     * optional overrides for the header background and title color. Other slider types hide the
     * button.
     */
    private void addProductSliderHeader(LayoutCore.Layout layout, byte paddingTop) {
        ViewGroup headerLayout = (ConstraintLayout) context.getLayoutInflater().inflate(R.layout.horizontal_slider_header, container, false);
        TextView headerTextView = headerLayout.findViewById(R.id.horizontalSliderHeaderTitle);
        CustomButton headerButton = headerLayout.findViewById(R.id.horizontalSliderHeaderMore);
        setTextStyled(headerTextView, layout.name);
        // paddingTop is a byte in dp, converted here. This is the padding that addProductSlider
        // keeps off the list when a header is present.
        headerLayout.setPadding(0, ToolsCore.dpToPx(paddingTop), 0, 0);
        boolean enabled_more = false;
        if (layout.more != null) {
            enabled_more = true;
            switch (layout.product_slider_type) {
                case LayoutCore.ProductSliderTypes.CATEGORY ->
                        headerButton.setOnClickListener(v -> ToolsCore.gotoCategoryPage(context, layout.id_category, layout.name));
                case LayoutCore.ProductSliderTypes.SPECIALS ->
                        headerButton.setOnClickListener(clickedView -> ToolsCore.gotoSpecialProducts(context));
                case LayoutCore.ProductSliderTypes.BEST_SELLERS ->
                        headerButton.setOnClickListener(clickedView -> ToolsCore.gotoBestSellerProducts(context));
                case LayoutCore.ProductSliderTypes.NEWS ->
                        headerButton.setOnClickListener(clickedView -> ToolsCore.gotoNewProducts(context));
                default -> enabled_more = false;
            }
        }

        if (enabled_more) {
            if (layout.more.arrow == 1) {
                headerButton.setTexts(layout.more.text, G.isRtl() ? "\uf104" : "\uf105");
                headerButton.reverseChildOrder();
            } else
                headerButton.setText(layout.more.text);
            headerButton.setTextColor(ToolsCore.fromHtml(layout.more.fg));
            int radius = ToolsCore.dpToPx(3);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(radius);
            shape.setColor(ToolsCore.fromHtml(layout.more.bg));
            headerButton.setBackground(shape);
            headerButton.setPadding(spacingLarge, spacingSmall, spacingLarge, spacingSmall);
        } else headerButton.setVisibility(View.GONE);
        // The header background and title color take the layout's colors only when they are
        // non-empty. Otherwise the inflated background stays and setTextStyled's default color is
        // kept.
        if (!ToolsCore.isNullOrEmpty(layout.color_bg)) {
            headerLayout.setBackgroundColor(ToolsCore.fromHtml(layout.color_bg));
        }
        if (!ToolsCore.isNullOrEmpty(layout.color_fg)) {
            headerTextView.setTextColor(ToolsCore.fromHtml(layout.color_fg));
        }
        container.addView(headerLayout);
    }


    /**
     * A solid rounded rectangle with a 3dp radius.
     */
    public static GradientDrawable createGradientBackground(String color) {
        return createRoundedBackground(color, 3);
    }

    /**
     * Returns an empty GradientDrawable with no shape or color when the parsed color is 0, which
     * is fully transparent in ARGB. Otherwise it returns a rectangle with the given radius in dp.
     */
    public static GradientDrawable createRoundedBackground(String color, int radius) {
        GradientDrawable shape = new GradientDrawable();
        int bg = ToolsCore.fromHtml(color);
        if (bg == 0) return shape;
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(ToolsCore.dpToPx(radius));
        shape.setColor(bg);
        return shape;
    }

    /**
     * The corner radius is in dp and converted here. The border width is already in pixels and is
     * used as given.
     */
    public static GradientDrawable createStrokedBackground(String color, int cornerRadiusDp, String borderColor, int borderWidthPx) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(ToolsCore.dpToPx(cornerRadiusDp));
        shape.setColor(ToolsCore.fromHtml(color));
        shape.setStroke(borderWidthPx, ToolsCore.fromHtml(borderColor));
        return shape;
    }

    /**
     * Picks the configured active or disabled button background, with 3dp rounding.
     */
    private static GradientDrawable createButtonBackground(boolean isActive) {
        return createGradientBackground(isActive ?
                G.getConfiguration().colors.default_button_bg :
                G.getConfiguration().colors.default_button_disabled_bg);
    }

    /**
     * Returns {width, height} in pixels for one item of a horizontal slider. A count above 20 is a
     * width in dp. A count of 20 or less divides (containerWidth - marginLarge) by the count, with
     * 0 or below treated as 1. The height defaults to 250dp when not positive. Example: 1080px, a
     * 24px margin and 4 items give 264px.
     */
    private Integer[] computeItemSizes(LayoutCore.Layout layout, int marginLarge) {
        int items_in_screen, height_in_screen;
        switch (screenSize) {
            case Mobile -> {
                items_in_screen = layout.items_in_mobile;
                height_in_screen = layout.height_in_mobile;
            }
            case Phablet -> {
                items_in_screen = layout.items_in_phablet;
                height_in_screen = layout.height_in_phablet;
            }
            default -> {
                items_in_screen = layout.items_in_tablet;
                height_in_screen = layout.height_in_tablet;
            }
        }
        int width_item;
        if (items_in_screen > 20)
            width_item = ToolsCore.dpToPx(items_in_screen);
        else
            width_item = (containerWidth - marginLarge) / Math.max(items_in_screen, 1);
        int height_item = ToolsCore.dpToPx(height_in_screen > 0 ? height_in_screen : 250);
        return new Integer[]{width_item, height_item};
    }

    /**
     * On KitKat and higher, IMMERSIVE_STICKY lets the user swipe the bars back for a moment, and
     * they hide again on their own. Older versions get the same flags without it.
     */
    public static void setImmersiveUi(View appView) {
        appView.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE
                : View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Reads actionBarSize from the theme of G's context and converts it to pixels for its display
     * metrics. If the attribute does not resolve, it returns 50dp.
     */
    public static int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        if (G.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, G.getContext().getResources().getDisplayMetrics());
        } else return ToolsCore.dpToPx(50);
    }

    /**
     * Rendering is posted so it runs on the main thread after the pending layout pass, when
     * getWidth gives the real width. Each call appends one more full set of sections to the
     * container.
     */
    public void renderWhenMeasured() {
        container.post(() -> {
            containerWidth = container.getWidth();
            renderLayouts();
        });
    }
}
