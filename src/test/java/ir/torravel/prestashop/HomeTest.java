/*
 * Drives the app under Robolectric from its splash screen to the home page, then checks what each
 * part of home does when used. This covers layout banners, slides and sliders, blog and Instagram
 * tiles, drawer menu rows, the custom header, web pages, floating buttons, the ribbon and the cart
 * badge. Each test opens home through openHome, which waits for the chosen container to fill and
 * then forces a 1080 by 1920 pixel layout so lists bind their rows. Expected ids and texts are
 * read back from MainActivity.shopInfo, so the checks follow whatever the shop serves. A tap is
 * judged by the next started activity's intent, or by ShopServer.lastRequest for rows that only
 * call the service.
 */
package ir.torravel.prestashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.BestSalesProductsActivity;
import ir.torravel.prestashop.Activities.CategoriesActivity;
import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.Activities.IdentityActivity;
import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.ManufacturerActivity;
import ir.torravel.prestashop.Activities.NewProductsActivity;
import ir.torravel.prestashop.Activities.OrderStep1Activity;
import ir.torravel.prestashop.Activities.ProductPageActivity;
import ir.torravel.prestashop.Activities.SearchActivity;
import ir.torravel.prestashop.Activities.SearchActivityCustom;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.Activities.SpecialProductsActivity;
import ir.torravel.prestashop.Activities.UpdateActivity;
import ir.torravel.prestashop.Activities.WebViewActivity;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.Modules.YbcInstagramCore;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import shopservice.ShopServer;

/**
 * The home page and where it leads: its layouts, drawer menu, custom app header, web pages,
 * floating buttons, ribbon and cart badge, run from the app's start against the shop stand-in.
 */
public class HomeTest extends AppTestBase {

    /**
     * Uses the normal home container; the custom-look tests pass the custom body container
     * instead.
     */
    private static MainActivity openHome() {
        return openHome(R.id.content_main_container);
    }

    /** Runs the app from its start to the home page and lays out the page once it has rendered. */
    private static MainActivity openHome(int containerId) {
        // The intent that the splash screen starts is the one launched as home, so home gets the
        // extras the splash screen gave it.
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        MainActivity home = launch(MainActivity.class, next);
        LinearLayout container = home.findViewById(containerId);
        // Waits until the container has children, so the page's build has finished before any view
        // is searched.
        waitFor(() -> container.getChildCount() > 0);
        layOut(home);
        return home;
    }

    /**
     * Measures and lays out the whole window at exactly 1080 by 1920 pixels, so RecyclerViews bind
     * their visible rows and getChildAt or findViewHolderForAdapterPosition return them; tests
     * call it again after the page changes.
     */
    private static void layOut(MainActivity home) {
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The views under the root that pass the test, depth first. */
    private static List<View> find(View root, Predicate<View> test) {
        // The root is checked before its children, so when views are nested the outer match comes
        // first in the list.
        List<View> out = new ArrayList<>();
        if (test.test(root))
            out.add(root);
        if (root instanceof ViewGroup g)
            for (int i = 0; i < g.getChildCount(); i++)
                out.addAll(find(g.getChildAt(i), test));
        return out;
    }

    private static int color(View v) {
        // Views without a plain color background give 0, which no color used in the tests matches,
        // since each of those has full alpha.
        return v.getBackground() instanceof ColorDrawable c ? c.getColor() : 0;
    }

    /**
     * Taps the view and returns the screen of the type that the home page opens, passing over the
     * screens that replies to earlier taps opened.
     */
    private static Intent tap(MainActivity home, View v, Class<?> type) {
        v.performClick();
        Intent[] next = {null};
        // Each call of the predicate takes the next started intent from the shadow, so intents
        // that earlier taps started for other classes are passed over until one names the wanted
        // class.
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                && new ComponentName(home, type).equals(next[0].getComponent()));
        return next[0];
    }

    /** Where a tap on the first item of the adapter's list lands. */
    private static View firstItem(View content, Class<?> adapter) {
        // Takes the first RecyclerView whose adapter is of the given class, then its first
        // laid-out row; the click target is the row itself or the first view inside it with a
        // listener, since find checks the row first.
        View item = ((RecyclerView) find(content, v -> v instanceof RecyclerView r && adapter.isInstance(r.getAdapter())).get(0)).getChildAt(0);
        return find(item, View::hasOnClickListeners).get(0);
    }

    /** The first home layout of the kind and type, as the app decoded it. */
    private static LayoutCore.Layout layout(String kind, int type) {
        // get() throws NoSuchElementException when the home page has no layout of that kind and
        // type, which fails the calling test at that point.
        return MainActivity.shopInfo.data.layouts.stream().filter(l -> l.layout_type.equals(kind) && l.type == type).findFirst().get();
    }

    private static View menuRow(RecyclerView menu, int position) {
        // Rows below the drawer's height are laid out only in a taller list.
        if (menu.findViewHolderForAdapterPosition(position) == null) {
            menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            menu.layout(0, 0, 1080, 8000);
        }
        // The click target is the row's menuItemContainer; a position still unbound after the tall
        // layout would make this throw a NullPointerException.
        return menu.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.menuItemContainer);
    }

    @Test
    public void homeTapsOpenWhatTheyName() {
        MainActivity home = openHome();
        View content = home.findViewById(R.id.content_main_container);
        // Banner "Art": category 9; slides: category 3, product 2, price drop (shop.json).
        View art = find(content, v -> v instanceof ImageView && color(v) == 0xFF009688 && v.hasOnClickListeners()).get(0);
        assertEquals("9", tap(home, art, CategoryActivity.class).getStringExtra("id_category"));
        // The slide colors are searched only inside the pager, so they cannot match views
        // elsewhere on the page.
        ViewPager pager = (ViewPager) find(content, v -> v instanceof ViewPager).get(0);
        assertEquals("3", tap(home, find(pager, v -> color(v) == 0xFF3F51B5).get(0), CategoryActivity.class).getStringExtra("id_category"));
        assertEquals(2, tap(home, find(pager, v -> color(v) == 0xFFE91E63).get(0), ProductPageActivity.class).getIntExtra("id_product", 0));
        // For the price drop slide, only the type of screen it opens is checked.
        tap(home, find(pager, v -> color(v) == 0xFFFF9800).get(0), SpecialProductsActivity.class);
        // The slides move on by themselves after each delay.
        int shown = pager.getCurrentItem();
        // Idling the main looper for the group's delay plus 500 ms runs the auto-advance once. For
        // a 3000 ms delay the clock moves 3500 ms, enough for one step but short of the 6000 ms a
        // second step needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(layout("slide", 0).slide_group.delay + 500));
        assertEquals(shown + 1, pager.getCurrentItem());
        // Category buttons (types 0 and 4) open the category tree, category sliders (1 to 3) a category.
        for (int label : new int[]{R.id.categoriesButtonTextView, R.id.categoriesButtonCustomTextView})
            tap(home, find(content, v -> v.hasOnClickListeners() && v.findViewById(label) != null).get(0), CategoriesActivity.class);
        // Each slider type maps to the adapter that draws it, and the expected id is the first
        // category of the layout with that type.
        Map.of(1, RoundImageAdapter.class, 2, CategorySliderAdapter.class, 3, CategoryPathAdapter.class).forEach((type, adapter) -> {
            Intent category = tap(home, firstItem(content, adapter), CategoryActivity.class);
            assertEquals(String.valueOf(layout("category_slider", type).categories.get(0).id_category), category.getStringExtra("id_category"));
        });
        // Brands and products are checked the same way: the first row's id must equal the first
        // item the app decoded for that layout.
        Intent brand = tap(home, firstItem(content, ManufacturerAdapter.class), ManufacturerActivity.class);
        assertEquals(String.valueOf(layout("manufacturer_slider", 0).manufacturers.get(0).id_manufacturer), brand.getStringExtra("id_manufacturer"));
        Intent product = tap(home, firstItem(content, ProductListAdapter2.class), ProductPageActivity.class);
        assertEquals(layout("slider", 0).products.get(0).id_product, product.getIntExtra("id_product", 0));
        // Once the page is closed (its window goes), the slides stop.
        home.getWindowManager().removeViewImmediate(home.getWindow().getDecorView());
        shown = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(layout("slide", 0).slide_group.delay + 500));
        // Idled for the same time as before, but this time the current slide must not have moved.
        assertEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void brandImagesTakeSizesAbove127dp() {
        MainActivity home = openHome();
        LayoutCore.Layout brands = layout("manufacturer_slider", 0);
        // A byte holds at most 127, so 150 is stored as -106, and the adapter must read it back as
        // 150 for the expected width to hold.
        brands.item_size = (byte) 150; // as the app decodes "item_size":150
        // A separate 1080 by 600 pixel RecyclerView lays out the first brand item on its own,
        // apart from the home page.
        RecyclerView row = new RecyclerView(home);
        row.setLayoutManager(new LinearLayoutManager(home, RecyclerView.HORIZONTAL, false));
        row.setAdapter(new ManufacturerAdapter(home, brands, ToolsCore.dpToPx(200)));
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 1080, 600);
        // 150 dp less the 1 dp border.
        assertEquals(ToolsCore.dpToPx(149), row.getChildAt(0).findViewById(R.id.roundItemImageView).getLayoutParams().width);
    }

    @Test
    public void blogAndInstagramPostsOpenWhatTheyName() {
        MainActivity home = openHome();
        View content = home.findViewById(R.id.content_main_container);
        // A blog post (click_action 0) shows its content in the app; an Instagram post opens its link outside.
        BlogPostCore.BlogPost post = layout("blog_slider", 0).posts.get(0);
        View card = firstItem(content, BlogSliderAdapter.class);
        // The card's label must show the post name before the tap passes the name and content as
        // the title and html extras.
        assertEquals(post.name, ((TextView) card.findViewById(R.id.blogSliderItemLabel)).getText().toString());
        Intent page = tap(home, card, WebViewActivity.class);
        assertEquals(post.name, page.getStringExtra("title"));
        assertEquals(post.content, page.getStringExtra("html"));
        YbcInstagramCore.Post photo = layout("ybc_instagram", 0).ybc_instagram_posts.get(0);
        View tile = firstItem(content, InstagramAdapter.class);
        assertEquals("1.3k", ((TextView) tile.findViewById(R.id.ybcInstagramItemLikesLabel)).getText().toString());
        // The link opens outside the app, so tap is not used; instead, started intents are drained
        // until one has ACTION_VIEW.
        tile.performClick();
        Intent[] link = {null};
        waitFor(() -> (link[0] = shadowOf(home).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(link[0].getAction()));
        assertEquals("https://www.instagram.com/p/Cm01fox/", link[0].getDataString());
    }

    @Test
    public void drawerMenuRowsDoWhatTheyName() {
        // Setting the latest version to the installed one makes the version row report that no
        // update is needed, which the toast check at the end relies on.
        ShopServer.setLatestVersion(ToolsCore.getVersionName(RuntimeEnvironment.getApplication()));
        MainActivity home = openHome();
        RecyclerView menu = home.findViewById(R.id.mainMenu);
        List<LayoutCore.Menu> menus = MainActivity.shopInfo.data.menus;
        // Rows whose key is in screens must start that activity. Rows in requests only call the
        // service, so their check is that the named action reached ShopServer.
        Map<String, Class<?>> screens = Map.of("categories", CategoriesActivity.class, "new_products", NewProductsActivity.class,
                "special_products", SpecialProductsActivity.class, "best_seller_products", BestSalesProductsActivity.class,
                "cart", OrderStep1Activity.class, "account", LoginActivity.class);
        Map<String, String> requests = Map.of("wishlist", "get_wish_products", "alerts", "get_alerts",
                "orders", "get_customer_orders", "contact", "get_contact", "version", "get_version_info");
        for (int i = 0; i < menus.size(); i++) {
            LayoutCore.Menu m = menus.get(i);
            View row = menuRow(menu, i);
            // Predefined rows are keyed by predefined_key, and all other rows by their action.
            String key = m.action.equals("predefined") ? m.predefined_key : m.action;
            if (screens.containsKey(key))
                tap(home, row, screens.get(key));
            else if (requests.containsKey(key)) {
                row.performClick();
                waitFor(() -> ShopServer.lastRequest(requests.get(key)) != null);
            } else if (key.equals("language") || key.equals("currency")) {
                // The dialog shown before the tap is kept, so a dialog left over from an earlier
                // row cannot pass as the new one; dismissing it lets the next language or currency
                // row open its own.
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                row.performClick();
                assertNotSame(key, before, ShadowAlertDialog.getLatestAlertDialog());
                assertTrue(key, ShadowAlertDialog.getLatestAlertDialog().isShowing());
                ShadowAlertDialog.getLatestAlertDialog().dismiss();
            } else {
                // Any other key is treated as a web page: content rows must pass their html, and
                // link rows their url.
                Intent page = tap(home, row, WebViewActivity.class);
                assertEquals(m.name, page.getStringExtra("title"));
                assertEquals(key.equals("content") ? m.content : m.link, page.getStringExtra(key.equals("content") ? "html" : "url"));
            }
        }
        // The version row tells that this version is the latest, or offers the update.
        waitFor(() -> ShadowToast.showedToast(Tr.trans("You are using the latest version.")));
        // With a higher latest version, the row the test takes as the version row, the last in the
        // menu, now starts the update screen.
        ShopServer.setLatestVersion("99.0");
        tap(home, menuRow(menu, menus.size() - 1), UpdateActivity.class);
    }

    @Test
    public void customAppHomeHasItsOwnHeader() {
        // With custom_app set to 1, home fills mainPageBodyCustomContainer, so openHome waits on
        // that container instead.
        ShopServer.setConfiguration("custom_app", 1);
        MainActivity home = openHome(R.id.mainPageBodyCustomContainer);
        View body = home.findViewById(R.id.mainPageBodyCustomContainer);
        // With no customer signed in, the custom header shows the configured guest_text.
        assertEquals(G.getConfiguration().guest_text, ((TextView) home.findViewById(R.id.navHeaderMainCustomerDisplay)).getText().toString());
        tap(home, firstItem(body, ProductListAdapter.class), ProductPageActivity.class);
        home.findViewById(R.id.activityMainCustomMenuButton).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer slides open as frames pass; no frames are drawn here, so one scroll step ends the slide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        tap(home, home.findViewById(R.id.activityMainCustomSearchButton), SearchActivityCustom.class);
    }

    @Test
    public void loggingOutInTheCustomLookShowsTheGuestText() {
        ShopServer.setConfiguration("custom_app", 1);
        G.getCookie().email = "demo@example.com";
        G.getCookie().password = "demo1234";
        MainActivity home = openHome(R.id.mainPageBodyCustomContainer);
        // logout asks for confirmation and yes is called to accept it; after that, the custom
        // header must fall back to guest_text.
        home.logout();
        yes();
        assertEquals(G.getConfiguration().guest_text, ((TextView) home.findViewById(R.id.navHeaderMainCustomerDisplay)).getText().toString());
    }

    @Test
    public void webPagesShowWhatLinksName() throws Exception {
        // Once the app has started, a service that stops answering shows the maintenance page.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ShopServer.stop();
        WebViewActivity maintenance = launch(WebViewActivity.class, nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        assertEquals("503", maintenance.getSupportActionBar().getTitle());
        assertEquals(G.wsUrl, shadowOf((WebView) maintenance.findViewById(R.id.webViewContent)).getLastLoadedUrl());

        // The service is started again before home is opened, because without answers the splash
        // screen leads to the maintenance page rather than home.
        startShopServer();
        MainActivity home = openHome();
        RecyclerView menu = home.findViewById(R.id.mainMenu);
        List<LayoutCore.Menu> menus = MainActivity.shopInfo.data.menus;
        for (int i = 0; i < menus.size(); i++) {
            LayoutCore.Menu m = menus.get(i);
            // Only content and url_app rows open the in-app web page; the drawer test covers the
            // other actions.
            if (!m.action.equals("content") && !m.action.equals("url_app"))
                continue;
            // The WebViewActivity is built from the intent the row started, so its title and
            // loaded page come from the extras the app passed.
            WebViewActivity page = launch(WebViewActivity.class, tap(home, menuRow(menu, i), WebViewActivity.class));
            assertEquals(m.name, page.getSupportActionBar().getTitle());
            ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webViewContent));
            // Content is loaded as data with a base URL and a link as a plain URL, so each is read
            // from the matching shadow field.
            if (m.action.equals("content"))
                assertEquals(m.content, web.getLastLoadDataWithBaseURL().data);
            else
                assertEquals(m.link, web.getLastLoadedUrl());
        }
    }

    @Test
    public void loggingOutFromTheDrawerRefreshesHome() {
        G.getCookie().email = "demo@example.com";
        G.getCookie().password = "demo1234";
        MainActivity home = openHome();
        TextView name = home.findViewById(R.id.navHeaderMainCustomerDisplay);
        // When signed in, the header shows the name and the email on two lines, joined by CRLF.
        assertEquals("Demo Customer\r\ndemo@example.com", name.getText().toString());
        // The header's arrow swaps the menu for the customer's shortcuts, the last of which logs out.
        home.findViewById(R.id.navHeaderMainContainer).performClick();
        RecyclerView shortcuts = home.findViewById(R.id.mainUserShortcuts);
        assertEquals(View.GONE, home.findViewById(R.id.mainMenu).getVisibility());
        // A layout pass after the swap binds the shortcut rows so that find can reach their
        // listeners.
        layOut(home);
        List<View> rows = find(shortcuts, View::hasOnClickListeners);
        rows.get(rows.size() - 1).performClick();
        // The positive button confirms the logout, and idle lets the updates that follow run
        // before the header is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Tr.trans("Login and register"), name.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mainMenu).getVisibility());
        // The shop serves a customer-dependent home page (dynamic_home_page), so it is asked for again.
        waitFor(() -> !ShopServer.lastRequest("get_home_page").containsKey("email"));
    }

    @Test
    public void theIdentityShortcutOpensTheIdentityForm() {
        G.getCookie().email = "demo@example.com";
        G.getCookie().password = "demo1234";
        MainActivity home = openHome();
        home.findViewById(R.id.navHeaderMainContainer).performClick();
        layOut(home);
        // The first clickable view under the shortcuts, in depth-first order, is taken as the
        // identity shortcut.
        find(home.findViewById(R.id.mainUserShortcuts), View::hasOnClickListeners).get(0).performClick();
        IdentityActivity identity = follow(home, IdentityActivity.class);
        // The started IdentityActivity is taken from home and recognised by its heading text.
        assertTrue(find(identity.getWindow().getDecorView(), "Personal information") != null);
        ((EditText) identity.findViewById(R.id.identityTextBoxFirstName)).setText("Dana");
        // Only the first name is changed, so the saved display name keeps the earlier surname and
        // gives "Dana Customer".
        identity.findViewById(R.id.createAccountButtonAdvance).performClick();
        waitFor(identity::isFinishing);
        assertEquals("Dana Customer", G.getCookie().context_customer_display);
    }

    @Test
    public void leavingHomeAsksForAReviewOnce() {
        // With review_on_exit set as here, the first back press opens the store page and records
        // last_review, and the second starts nothing.
        ShopServer.setConfiguration("review_on_exit", -1);
        MainActivity home = openHome();
        home.onBackPressed();
        Intent review = shadowOf(home).getNextStartedActivity();
        assertEquals("bazaar://details?id=" + home.getPackageName(), review.getDataString());
        assertTrue(G.getCookie().user_preferences.last_review > 0);
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void fabsRibbonSearchAndCartBadgeWork() {
        MainActivity home = openHome();
        // The first floating button shows the others; the second asks for the contact page.
        ViewGroup fabs = home.findViewById(R.id.mainSocialContainer);
        ViewGroup others = home.findViewById(R.id.mainSocialInnerContainer);
        fabs.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, others.getVisibility());
        others.getChildAt(0).performClick();
        waitFor(() -> ShopServer.lastRequest("get_contact") != null);

        // The ribbon is looked up by its tag under the activity's content view.
        TextView ribbon = home.findViewById(android.R.id.content).findViewWithTag("bottom_ribbon");
        assertEquals(MainActivity.shopInfo.data.ribbon.text, ribbon.getText().toString());
        assertEquals(MainActivity.shopInfo.data.ribbon.link, tap(home, ribbon, WebViewActivity.class).getStringExtra("url"));
        tap(home, home.findViewById(R.id.layerSearchInnerContainer), SearchActivity.class);

        TextView badge = home.findViewById(R.id.toolbarButtonCartBadge);
        // The badge starts hidden, before anything has been added to the cart.
        assertEquals(View.GONE, badge.getVisibility());
        RecyclerView news = (RecyclerView) find(home.findViewById(R.id.content_main_container),
                v -> v instanceof RecyclerView r && r.getAdapter() instanceof ProductListAdapter2).get(0);
        List<ProductCore.ProductItem> items = layout("slider", 0).products;
        // Picks the first product whose button is add_to_cart; indexOf gives its adapter position
        // in the slider.
        int simple = items.indexOf(items.stream().filter(p -> p.button.equals("add_to_cart")).findFirst().get());
        // Scrolling to that position and laying out again binds its row, so the view holder lookup
        // below is not null.
        news.scrollToPosition(simple);
        layOut(home);
        news.findViewHolderForAdapterPosition(simple).itemView.findViewById(R.id.productItemButton).performClick();
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge must show the product's minimal_quantity in the app's display digits after a
        // single add.
        assertEquals(ToolsCore.displayDigits(String.valueOf(items.get(simple).minimal_quantity)), badge.getText().toString());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletsTakeTheTabletSizes() {
        MainActivity home = openHome();
        View content = home.findViewById(R.id.content_main_container);
        // The large qualifier makes the app use the height_in_tablet sizes, converted from dp to
        // pixels, for both the slide pager and the type 2 category slider.
        assertEquals(ToolsCore.dpToPx(layout("slide", 0).slide_group.height_in_tablet),
                find(content, v -> v instanceof ViewPager).get(0).getLayoutParams().height);
        RecyclerView categories = (RecyclerView) find(content, v -> v instanceof RecyclerView r && r.getAdapter() instanceof CategorySliderAdapter).get(0);
        assertEquals(ToolsCore.dpToPx(layout("category_slider", 2).height_in_tablet), categories.getLayoutParams().height);
    }
}
