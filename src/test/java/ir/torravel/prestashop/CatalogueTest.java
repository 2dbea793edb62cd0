/*
 * Tests the catalogue screens under Robolectric against the ShopServer web service: category
 * trees, product lists with paging, sorting and filters, the other product lists, and search. Each
 * test runs the splash first so the configuration and cookie are set. It then launches the screen
 * under test directly with an intent and waits until productList finds the list the first page
 * adds. Rows exist only after layout, so layout measures views at a fixed 1080 px width, and
 * scrollToTheEnd lays a list out short and scrolls it to load more pages. Configuration set with
 * ShopServer.setConfiguration before startApp selects other category screens or looks.
 */
package ir.torravel.prestashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;

import ir.torravel.prestashop.Activities.BestSalesProductsActivity;
import ir.torravel.prestashop.Activities.CategoriesActivity;
import ir.torravel.prestashop.Activities.CategoriesLevel2Activity;
import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.Activities.CategoryFiltersActivity;
import ir.torravel.prestashop.Activities.ManufacturerActivity;
import ir.torravel.prestashop.Activities.NewProductsActivity;
import ir.torravel.prestashop.Activities.ProductsByTagActivity;
import ir.torravel.prestashop.Activities.SearchActivity;
import ir.torravel.prestashop.Activities.SearchActivityCustom;
import ir.torravel.prestashop.Activities.SearchResultActivity;
import ir.torravel.prestashop.Activities.SpecialProductsActivity;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.Activities.TabbedCategoriesActivity;
import ir.torravel.prestashop.Classes.RangeSeekBar;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.Modules.Blocklayered;
import ir.torravel.prestashop.PrestaShopClasses.CategoryCore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopservice.ShopServer;

/**
 * The catalogue from the screens that open it: categories, product lists with paging, sorting and
 * filters, the other lists and search, against the shop web service stand-in.
 */
public class CatalogueTest extends AppTestBase {

    /** Starts the app as far as the home page, which leaves the configuration and cookie set. */
    private static void startApp() {
        // Only the splash's started intent is consumed; the home screen itself is never launched.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Lays the view out tall enough for a RecyclerView to bind all its rows. */
    private static void layout(View view) {
        // 4000 px is tall enough for every row of these fixture lists to be bound at once.
        layout(view, 4000);
    }

    private static void layout(View view, int height) {
        // Exact specs force the given size whatever the layout params say. The idle afterwards
        // runs work the layout posted, such as binding.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        idle();
    }

    private static Intent categoryIntent(int idCategory) {
        // The category id travels as a string extra, and the name is left empty.
        return new Intent().putExtra("id_category", String.valueOf(idCategory)).putExtra("name", "");
    }

    private static String subtitle(AppCompatActivity activity) {
        // String.valueOf turns a missing subtitle into "null" instead of failing, so the
        // assertions compare text either way.
        return String.valueOf(activity.getSupportActionBar().getSubtitle());
    }

    private static <T extends AppCompatActivity> T launchList(Class<T> type, Intent intent) {
        T activity = launch(type, intent);
        productList(activity);
        return activity;
    }

    /** The product list that a ProductListActivity adds once its first page arrives. */
    private static RecyclerView productList(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.commonProductListProductsContainer);
        // The container is empty until the first page arrives, after which its first child is the
        // product list.
        waitFor(() -> container.getChildCount() > 0);
        return (RecyclerView) container.getChildAt(0);
    }

    /** Scrolls a short list down until it has loaded the given number of products page by page. */
    private static void scrollToTheEnd(RecyclerView list, int count) {
        // Each pass lays the list out only 300 px tall, so few rows fit and a scroll to the bottom
        // reaches the end and asks for the next page. The loop stops once the adapter holds count
        // products, or waitFor times out.
        waitFor(() -> {
            layout(list, 300);
            list.scrollBy(0, 10000);
            return list.getAdapter().getItemCount() == count;
        });
    }

    /** The product names that the list shows. */
    private static List<String> names(RecyclerView list) {
        // Lays the list out tall first, so every product is a bound child, then reads the names in
        // display order.
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.productItemLabelName)).getText().toString());
        return names;
    }

    @Test
    public void categoryOpensItsProductList() {
        startApp();
        CategoriesActivity categories = launch(CategoriesActivity.class, null);
        RecyclerView tree = categories.findViewById(R.id.categoriesRecyclerView);
        // The tree's adapter is set only after the categories reply, which holds three top
        // entries.
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getItemCount() == 3);
        // The tree opened with the caller's flags keeps them.
        ToolsCore.gotoCategories(categories, new ArrayList<>(List.of(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        // The flag passed to gotoCategories is on the intent it starts.
        assertTrue((nextStarted(categories).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        layout(tree);
        // The first entry starts CategoryActivity for category 3.
        tree.getChildAt(0).findViewById(R.id.categoryItemContainer).performClick();
        Intent open = nextStarted(categories);
        assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("id_category"));

        CategoryActivity category = launch(CategoryActivity.class, open);
        assertEquals(List.of("Hummingbird printed T-shirt", "Hummingbird printed sweater", "Brown bear printed T-shirt"), names(productList(category)));

        // The subcategory block opens a subcategory's list in turn.
        ViewGroup topLayer = category.findViewById(R.id.commonProductListTopLayer);
        // The subcategory card's content holds a RecyclerView as its first child; its second row
        // opens category 5.
        RecyclerView subcategories = (RecyclerView) ((ViewGroup) topLayer.findViewById(R.id.expandableCardContent)).getChildAt(0);
        layout(subcategories);
        assertEquals(2, subcategories.getChildCount());
        subcategories.getChildAt(1).findViewById(R.id.subCategoryItemContainer).performClick();
        assertEquals("5", nextStarted(category).getStringExtra("id_category"));
    }

    @Test
    public void categoriesOfflineOfferRetry() {
        startApp();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected state is kept so it can be restored for the retry.
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the screen shows the offline message and sends no category
        // request.
        shadowOf(network).setActiveNetworkInfo(null);
        CategoriesActivity categories = launch(CategoriesActivity.class, null);
        assertEquals("Please check your internet connection.", ((TextView) categories.findViewById(R.id.emptyViewLabel)).getText().toString());
        assertNull(ShopServer.lastRequest("get_categories"));

        shadowOf(network).setActiveNetworkInfo(connected);
        // The retry button, pressed once the network is back, loads the three entries.
        categories.findViewById(R.id.emptyViewButton).performClick();
        RecyclerView tree = categories.findViewById(R.id.categoriesRecyclerView);
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getItemCount() == 3);
    }

    @Test
    public void tabbedCategoriesOpenTheChosenCategory() {
        // Set before startApp, so the configuration the app loads asks for the tabbed category
        // screen.
        ShopServer.setConfiguration("categories_type", CategoryCore.CategoriesTypes.TabbedWithParent);
        startApp();
        TabbedCategoriesActivity tabbed = launch(TabbedCategoriesActivity.class, null);
        TabLayout tabs = tabbed.findViewById(R.id.tabbedCategoriesTabs);
        waitFor(() -> tabs.getTabCount() == 3);
        // Laying out the whole window gives the pager room to create the first tab's fragment
        // view.
        layout(tabbed.getWindow().getDecorView());
        // The first tab's fragment view is the category RecyclerView itself; its second row opens
        // category 4.
        RecyclerView clothes = (RecyclerView) tabbed.getSupportFragmentManager().getFragments().get(0).getView();
        layout(clothes);
        assertEquals(3, clothes.getChildCount());
        clothes.getChildAt(1).findViewById(R.id.categoryItemContainer).performClick();
        Intent open = nextStarted(tabbed);
        assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("id_category"));
    }

    @Test
    public void customAppCategoriesOpenTheSecondLevel() {
        ShopServer.setConfiguration("custom_app", 1);
        ShopServer.setConfiguration("categories_type", CategoryCore.CategoriesTypes.Grid);
        startApp();
        CategoriesActivity categories = launch(CategoriesActivity.class, null);
        RecyclerView tree = categories.findViewById(R.id.categoriesRecyclerView);
        waitFor(() -> tree.getAdapter() != null);
        layout(tree);
        // With custom_app and the grid type, a top category opens CategoriesLevel2Activity. That
        // screen reads the clicked category from its static field, whose first child here is Men.
        tree.getChildAt(0).findViewById(R.id.categoryLevel1ItemBackgroundView).performClick();
        Intent open = nextStarted(categories);
        assertEquals(CategoriesLevel2Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("Men", CategoriesLevel2Activity.category.categories.get(0).name);

        CategoriesLevel2Activity clothes = launch(CategoriesLevel2Activity.class, open);
        RecyclerView level2 = clothes.findViewById(R.id.categoriesRecyclerView);
        waitFor(() -> level2.getAdapter() != null);
        layout(level2);
        level2.getChildAt(0).performClick();
        CategoryActivity men = launch(CategoryActivity.class, nextStarted(clothes));
        assertEquals(List.of("Hummingbird printed T-shirt", "Hummingbird printed sweater"), names(productList(men)));
        // The custom header joins the parent and child names with a › sign.
        assertEquals("Clothes › Men", ((TextView) men.findViewById(R.id.customHeaderTitle)).getText().toString());

        // A category with subcategories shows their card in the custom look too.
        CategoryActivity clothesList = launch(CategoryActivity.class, categoryIntent(3));
        productList(clothesList);
        // The top layer's one child is the subcategory card.
        assertEquals(1, ((ViewGroup) clothesList.findViewById(R.id.commonProductListTopLayer)).getChildCount());
    }

    @Test
    public void categoryListPagesSortsAndKeepsTheViewType() {
        startApp();
        CategoryActivity category = launch(CategoryActivity.class, categoryIntent(6));
        RecyclerView list = productList(category);
        // Category 6 has seven products, which come in two pages; the last request asked for page
        // 2.
        scrollToTheEnd(list, 7);
        assertEquals("2", ShopServer.lastRequest("get_products_by_category").get("p"));
        assertEquals("7 items", subtitle(category));

        Spinner sort = category.findViewById(R.id.commonProductListSpinnerSort);
        // Position 2 is the ascending price sort, as the order sent below shows.
        sort.setSelection(2);
        waitFor(() -> names(list).get(0).equals("Mug The best is yet to come"));
        // A new sort reloads from the first page, so the list is scrolled through again.
        scrollToTheEnd(list, 7);
        assertEquals("price:asc", ShopServer.lastRequest("get_products_by_category").get("order"));
        assertEquals(List.of("Mug The best is yet to come", "Mug Today is a good day", "Mountain fox notebook", "Brown bear notebook",
                "Hummingbird notebook", "Customizable mug", "Mountain fox cushion"), names(list));

        // The view switch is saved on the cookie's user preferences as type 1.
        category.findViewById(R.id.commonProductListActionsButtonSwitchView).performClick();
        assertEquals(1, G.getCookie().user_preferences.product_list_view_type);
    }

    @Test
    public void sortChosenWhileAPageLoadsIsLoaded() {
        startApp();
        CategoryActivity category = launch(CategoryActivity.class, categoryIntent(6));
        RecyclerView list = productList(category);
        scrollToTheEnd(list, 7);
        Spinner sort = category.findViewById(R.id.commonProductListSpinnerSort);
        // The service answers nothing while the test holds it, so the first sort's page stays loading.
        synchronized (ShopServer.class) {
            // Both selections are made while no reply can arrive. Only the second sort's page may
            // replace the list once the service answers again.
            sort.setSelection(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sort.setSelection(3);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The list ends in descending price order, so the later sort wins over the one that was
        // loading.
        waitFor(() -> names(list).get(0).equals("Mountain fox cushion"));
        assertEquals("price:desc", ShopServer.lastRequest("get_products_by_category").get("order"));
    }

    @Test
    public void listRowAddsToTheCart() {
        startApp();
        RecyclerView list = productList(launch(CategoryActivity.class, categoryIntent(7)));
        assertEquals("Mountain fox notebook", names(list).get(0));
        // The row's button adds its product without opening the product screen.
        list.getChildAt(0).findViewById(R.id.productItemButton).performClick();
        waitFor(() -> G.getCookie().nb_products == 1);
        assertEquals("4", ShopServer.lastRequest("add_to_cart").get("id_product"));
    }

    @Test
    public void otherListsShowTheirProducts() {
        startApp();
        // The subtitle gives the item count of each list.
        assertEquals("6 items", subtitle(launchList(NewProductsActivity.class, new Intent())));
        assertEquals("12 items", subtitle(launchList(BestSalesProductsActivity.class, new Intent())));
        assertEquals(List.of("Hummingbird printed sweater"), names(productList(launch(SpecialProductsActivity.class, new Intent()))));
        assertEquals("4 items", subtitle(launchList(ManufacturerActivity.class, new Intent().putExtra("id_manufacturer", "3").putExtra("name", "Sunrise Home"))));
        assertEquals(List.of("Mountain fox notebook", "Mountain fox cushion"),
                names(productList(launch(ProductsByTagActivity.class, new Intent().putExtra("tag", "fox")))));
    }

    @Test
    public void searchShowsInstantResultsThenTheResultList() {
        startApp();
        SearchActivity search = launch(SearchActivity.class, null);
        ((EditText) search.findViewById(R.id.activitySearchStyle1EditText)).setText("mug");
        // Advances the main looper clock 600 ms so a search posted with a delay after typing can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView instant = search.findViewById(R.id.activitySearchRecyclerView);
        waitFor(() -> instant.getAdapter().getItemCount() == 3);
        // The typed query is sent with instant set to 1, and its three matches fill the instant
        // list.
        assertEquals("1", ShopServer.lastRequest("search").get("instant"));

        // The search button starts SearchResultActivity with the same query's full result list.
        search.findViewById(R.id.activitySearchStyle1Button).performClick();
        Intent next = nextStarted(search);
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        SearchResultActivity results = launch(SearchResultActivity.class, next);
        assertEquals(List.of("Mug The best is yet to come", "Mug Today is a good day", "Customizable mug"), names(productList(results)));
    }

    @Test
    public void chosenFiltersReloadTheListFiltered() {
        startApp();
        CategoryActivity category = launch(CategoryActivity.class, categoryIntent(3));
        RecyclerView list = productList(category);
        category.findViewById(R.id.commonProductListActionsButtonFilter).performClick();
        Intent open = nextStarted(category);
        CategoryFiltersActivity filters = launch(CategoryFiltersActivity.class, open);

        // Price, the clothes' prices from 23.90 to 28.72 (the sweater's 20 % off 35.90) and 29.00
        RangeSeekBar price = filters.findViewById(R.id.categoryFiltersRangeSeekBar);
        // The slider's bounds are whole numbers around the lowest and highest price.
        assertEquals(23f, price.getAbsoluteMinValue(), 0);
        assertEquals(29f, price.getAbsoluteMaxValue(), 0);
        // Raising the minimum to 25 excludes the 23.90 product.
        price.setSelectedMinValue(25);
        RecyclerView tabs = filters.findViewById(R.id.activityCategoryFiltersTabsContainer);
        layout(tabs);
        // The third tab opens the colour panel, whose first child in the panel container is the
        // value list.
        tabs.getChildAt(2).findViewById(R.id.categoryFilterItemLabel).performClick();
        RecyclerView colors = (RecyclerView) ((ViewGroup) filters.findViewById(R.id.activityCategoryFiltersPanelsContainer)).getChildAt(0);
        layout(colors);
        for (int i = 0; i < colors.getChildCount(); i++) {
            CompoundButton value = colors.getChildAt(i).findViewById(R.id.categoryFiltersItemButton);
            if (value.getText().toString().equals("Red"))
                value.performClick();
        }
        // The first toolbar button applies the filters and sets the result, which is delivered to
        // the list by hand.
        filters.findViewById(R.id.toolbarButton1).performClick();
        shadowOf(category).receiveResult(open, Activity.RESULT_OK, shadowOf(filters).getResultIntent());

        waitFor(() -> ShopServer.lastRequest("get_products_by_category").containsKey("selected_filters"));
        // Comparing parsed JSON ignores key order and quote style. The price range and the Red
        // value of attribute group 7 are sent together.
        assertEquals(JsonParser.parseString("{price: {0: '25.0', 1: '29.0'}, id_attribute_group: {7: '2_7'}}"),
                JsonParser.parseString(ShopServer.lastRequest("get_products_by_category").get("selected_filters")));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Of the three clothes, only one matches both the raised price minimum and Red.
        assertEquals(List.of("Brown bear printed T-shirt"), names(list));

        // The filter screen again, and its reset clears the filters.
        category.findViewById(R.id.commonProductListActionsButtonFilter).performClick();
        Intent again = nextStarted(category);
        CategoryFiltersActivity reset = launch(CategoryFiltersActivity.class, again);
        // The second toolbar button resets; its result brings back all three products and sends no
        // selected_filters.
        reset.findViewById(R.id.toolbarButton2).performClick();
        shadowOf(category).receiveResult(again, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertNull(ShopServer.lastRequest("get_products_by_category").get("selected_filters"));
    }

    @Test
    public void priceBoxesTakeDecimalsAndAnEmptyBoxTakesTheBound() throws Exception {
        startApp();
        CategoryActivity category = launch(CategoryActivity.class, categoryIntent(3));
        productList(category);
        category.findViewById(R.id.commonProductListActionsButtonFilter).performClick();
        Intent open = nextStarted(category);
        // The price filter as two boxes, over a bound with cents.
        java.lang.reflect.Field block = CategoryFiltersActivity.class.getDeclaredField("filterBlock");
        block.setAccessible(true);
        Blocklayered.Filter price = ((Blocklayered.FilterBlock) block.get(null)).filters.get(0);
        price.filter_type = 1;
        price.min = "23.9";
        CategoryFiltersActivity filters = launch(CategoryFiltersActivity.class, open);
        ((TextView) filters.findViewById(R.id.categoryFiltersInputAreasTextBoxFrom)).setText("");
        ((TextView) filters.findViewById(R.id.categoryFiltersInputAreasTextBoxTo)).setText("25.5");
        filters.findViewById(R.id.toolbarButton1).performClick();
        // The empty From box takes the minimum bound of 23.9, and the decimal typed in To is kept
        // as 25.5.
        assertEquals(JsonParser.parseString("{price: {0: '23.9', 1: '25.5'}}"),
                JsonParser.parseString(shadowOf(filters).getResultIntent().getStringExtra("jsonSelectedFilters")));
    }

    @Test
    public void pagingStopsAtTheLastPage() {
        startApp();
        RecyclerView list = productList(launch(CategoryActivity.class, categoryIntent(6)));
        scrollToTheEnd(list, 7);
        // A further scroll past the seventh product sends no page 3, and the count stays at seven.
        list.scrollBy(0, 10000);
        idle();
        assertEquals("2", ShopServer.lastRequest("get_products_by_category").get("p"));
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyResultShowsTheWarning() {
        startApp();
        // The query bicycle matches no product, so the empty warning is shown instead of a list.
        SearchResultActivity results = launch(SearchResultActivity.class, new Intent().putExtra("query", "bicycle"));
        TextView warning = results.findViewById(R.id.commonProductListEmptyWarning);
        waitFor(() -> warning.getVisibility() == View.VISIBLE);
        assertEquals("No products found.", warning.getText().toString());
    }

    @Test
    public void unknownCategoryShowsTheError() {
        startApp();
        // Category 99 is unknown to the service, whose error appears in an alert dialog.
        launch(CategoryActivity.class, categoryIntent(99));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("This category does not exist."));
    }

    @Test
    public void recentSearchesRankByUse() {
        startApp();
        SearchActivityCustom search = launch(SearchActivityCustom.class, null);
        EditText query = search.findViewById(R.id.activitySearchCustomQueryEditText);
        // Nine searches over six distinct words: mug three times, bear twice, and the rest once
        // each.
        for (String text : List.of("mug", "fox", "mug", "bear", "mug", "bear", "red", "blue", "pen")) {
            query.setText(text);
            search.findViewById(R.id.activitySearchCustomGoButton).performClick();
        }
        RecyclerView history = search.findViewById(R.id.activitySearchCustomHistoryRecyclerView);
        layout(history);
        // The history keeps five entries, ranked by how often each was searched.
        assertEquals(5, history.getChildCount());
        assertEquals("mug", ((TextView) history.getChildAt(0).findViewById(R.id.recentSearchItemTextView)).getText().toString());
        assertEquals("bear", ((TextView) history.getChildAt(1).findViewById(R.id.recentSearchItemTextView)).getText().toString());

        // Every search above started a result screen, so those intents are dropped first.
        // nextStarted then returns the intent from the history tap.
        shadowOf(search).clearNextStartedActivities();
        // Tapping the second entry searches its text again.
        history.getChildAt(1).performClick();
        assertEquals("bear", nextStarted(search).getStringExtra("query"));
    }
}
