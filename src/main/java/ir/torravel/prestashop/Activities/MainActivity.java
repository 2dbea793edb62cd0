/*
 * Hosts the home screen: it picks the standard or custom layout, wires the header, drawer and
 * search controls, then renders the home page from a shop-info response cached in a static field,
 * so later launches render without a new request. The "get_home_page" request goes out through
 * ApiRequester and its reply returns through handleResponse. The reply is decoded in parseShopInfo
 * and drawn by renderHomePage, which also sets up the drawer, floating buttons, bottom ribbon and
 * first-use prompt. Intent extras can jump straight to order history or to a product, category or
 * manufacturer page. Login state is re-read on resume and after logout to refresh the header name,
 * the account icon and, when configured, the home page.
 */
package ir.torravel.prestashop.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Classes.BaseActivity;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.DrawerStyler;
import ir.torravel.prestashop.Classes.FabMenu;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.CoreClasses.BottomRibbonCore;
import ir.torravel.prestashop.CoreClasses.CookieCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.NotificationTopicCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.CoreClasses.WebServiceCore;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.adapters.AccountOptionAdapter;

import java.util.Date;
import java.util.HashMap;

/**
 * برنامه‌ی اصلی
 */
public class MainActivity extends BaseActivity {
	/**
	 * Set true in onCreate and false in onDestroy, so other code can tell whether this screen
	 * exists.
	 */
	public static boolean isActive;
	/**
	 * Cached decoded home-page response shared across instances; when it is non-null, onCreate
	 * renders from it instead of requesting again.
	 */
	public static WebServiceCore.GetShopInfoResponse shopInfo;
	/**
	 * Extras from the launching or newest intent; cleared after handling so each one is acted on
	 * once.
	 */
	private Bundle intentExtras = null;
	private DrawerLayout drawerLayout;
	private TextView customerNameText;
	private TextView arrowText;
	private View mainMenu;
	private RecyclerView userShortcuts;
	private ViewGroup toolbar;
	/**
	 * Customer id captured when the activity is built; refreshHomePageIfCustomerChanged compares
	 * against it to notice a login or logout since then.
	 */
	private Integer customerId = G.getCookie().id_customer;
	private ConstraintLayout headerContainer;
	private CustomButton userButton, searchButton;

	/**
	 * Floating buttons appear only when the shop enables them, and their list is saved first so
	 * FabMenu can build from it.
	 */
	private void setupFabs() {
		if (shopInfo.data.show_fabs == 1) {
			FabMenu.saveFabs(shopInfo.data.fabs);
			new FabMenu(this).showFabs();
		}
	}

	/**
	 * Only the first extra flagged "yes" is acted on, checked in this order: order history,
	 * product, category, manufacturer. For example, with both gotoProductPage and gotoCategoryPage
	 * set to "yes", only the product page opens.
	 */
	private void handleIntentExtras() {
		if (intentExtras == null)
			return;
		String gotoOrderHistory = intentExtras.getString("gotoOrderHistory");
		String gotoProductPage = intentExtras.getString("gotoProductPage");
		String gotoCategoryPage = intentExtras.getString("gotoCategoryPage");
		String gotoManufacturerPage = intentExtras.getString("gotoManufacturerPage");
		if (gotoOrderHistory != null && gotoOrderHistory.equals("yes"))
			requestCustomerOrders(Tr.trans("Order history"));
		else if (gotoProductPage != null && gotoProductPage.equals("yes"))
			openProductPage(intentExtras.getInt("id_product"), intentExtras.getInt("id_product_attribute"), null);
		else if (gotoCategoryPage != null && gotoCategoryPage.equals("yes"))
			ToolsCore.gotoCategoryPage(this, intentExtras.getInt("id_category"), null);
		else if (gotoManufacturerPage != null && gotoManufacturerPage.equals("yes"))
			ToolsCore.gotoManufacturerPage(this, intentExtras.getInt("id_manufacturer"), null, null);
		// Clearing here stops renderHomePage, which also calls this method, from repeating the
		// same navigation.
		intentExtras = null;
	}

	private void refreshHomePageIfCustomerChanged() {
		// Reloads only when dynamic_home_page is 1; otherwise a change of customer leaves the
		// current page in place.
		if (customerId != G.getCookie().id_customer && G.getConfiguration().dynamic_home_page == 1) {
			// Storing the new id first means the next resume does not request again for the same
			// customer.
			customerId = G.getCookie().id_customer;
			requestHomePage(false);
		}
	}

	/**
	 * Inserts a tappable search bar into the app bar below the toolbar, colored from the
	 * configuration and opening the search screen on tap.
	 */
	private void addSearchLayer() {
		ViewGroup appbarLayout = findViewById(R.id.mainAppBarLayout);
		View layer = getLayoutInflater().inflate(R.layout.layer_search, appbarLayout, false);
		layer.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
		View innerContainer = layer.findViewById(R.id.layerSearchInnerContainer);
		innerContainer.setBackground(HomeLayoutBuilder.createRoundedBackground(G.getConfiguration().colors.h_search_in_header_bg, 4));
		innerContainer.setOnClickListener(v -> openSearch());
		TextView searchText = layer.findViewById(R.id.layerSearchText);
		searchText.setText(G.getConfiguration().h_search_in_header_text);
		searchText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.h_search_in_header_fg));
		TextView icon = layer.findViewById(R.id.layerSearchIcon);
		icon.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.h_search_in_header_fg));
		appbarLayout.addView(layer);
	}

	private void requestReviewIfDue() {
		int REVIEW_DUE = G.getConfiguration().review_on_exit;
		long oneDay = 24L * 60L * 60L * 1000L;
		long now = (new Date()).getTime();
		long lastReview = G.getCookie().user_preferences.last_review;
		boolean askForReview;
		switch (REVIEW_DUE) {
			case -2: // در هر اجرای برنامه
				askForReview = true;
				break;
			case -1: // فقط یک بار
				askForReview = lastReview == 0;
				break;
			case 0: // هیچ‌وقت
				askForReview = false;
				break;
			// For a positive day count, e.g. 7, with the last review stored 3 days ago, lastReview
			// plus 7 days is still after now, so nothing is shown; with nothing stored (0) the sum
			// lies far in the past and the prompt appears. Multiplying the int count by the long
			// oneDay makes the product a long, so it does not overflow int.
			default:
				// تعداد روزها
				askForReview = (lastReview + REVIEW_DUE * oneDay < now);
				break;
		}
		if (!askForReview)
			return;

		// The time is stored and written before the review opens, so the interval counts from this
		// prompt and mode -1 does not ask again.
		G.getCookie().user_preferences.last_review = now;
		G.getCookie().write();
		ToolsCore.openCafebazaarReview(this);
	}

	/**
	 * Used only by the standard layout; the custom layout binds its views in applyPageType
	 * instead.
	 */
	private void initMainViews() {
		drawerLayout = findViewById(R.id.drawer_layout);
		progressBar = findViewById(R.id.commonProgressBar);
		userButton = findViewById(R.id.appBarMainUser);
		// When the header account button is hidden, its click handler is never set.
		if (G.getConfiguration().display_account_in_header == 1)
			userButton.setOnClickListener(view -> openAccount());
		else
			userButton.setVisibility(View.GONE);
		searchButton = findViewById(R.id.appBarMainSearch);
		if (G.getConfiguration().display_search_in_header == 1)
			searchButton.setOnClickListener(view -> openSearch());
		else
			searchButton.setVisibility(View.GONE);
		customerNameText = findViewById(R.id.navHeaderMainCustomerDisplay);
		customerNameText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
		customerNameText.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
		arrowText = findViewById(R.id.navHeaderMainArrow);
		arrowText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
		mainMenu = findViewById(R.id.mainMenu);
		toolbar = findViewById(R.id.toolbar);
		headerContainer = findViewById(R.id.navHeaderMainContainer);
		userShortcuts = findViewById(R.id.mainUserShortcuts);
		// The shortcut list gets an adapter only when shortcuts exist; setShortcutsVisible checks
		// the same condition before showing it.
		if (G.getConfiguration().user_shortcuts != null && G.getConfiguration().user_shortcuts.size() > 0) {
			AccountOptionAdapter adapter = new AccountOptionAdapter(this, G.getConfiguration().user_shortcuts);
			userShortcuts.setAdapter(adapter);
			userShortcuts.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
		}
		if (G.getConfiguration().display_h_search_in_header == 1)
			addSearchLayer();
	}

	/**
	 * With a customer name to show, the arrow text decides the direction: if it holds the value
	 * set when shortcuts are hidden, they are shown, otherwise they are hidden. Without a name,
	 * the header tap goes to the account screen.
	 */
	private void toggleDrawer() {
		if (G.hasCustomerDisplay())
			setShortcutsVisible(arrowText.getText().equals("\uE80A"));
		else {
			drawerLayout.closeDrawer(Gravity.START);
			openAccount();
		}
	}

	/**
	 * Needs shopInfo set. The drawer menus are handed over before setupDrawer so it builds from
	 * this response, and the body container is emptied so re-rendering after a customer change
	 * does not stack layouts.
	 */
	private void renderHomePage() {
		DrawerStyler.menus = shopInfo.data.menus;
		DrawerStyler.setupDrawer(this, true);
		LinearLayout container = findViewById(G.isCustomApp() ? R.id.mainPageBodyCustomContainer : R.id.content_main_container);
		container.removeAllViews();
		(new HomeLayoutBuilder(shopInfo.data.layouts, this, container)).renderWhenMeasured();
		HomeLayoutBuilder.styleActivityWindow(this);
		toolbar.setVisibility(View.VISIBLE);
		if (G.isCustomApp()) {
			setupCustomHeader();
			setupFabs();
		} else {
			setupDefaultHeader();
			setupFabs();
			BottomRibbonCore.setSettings(MainActivity.shopInfo.data.ribbon);
			BottomRibbonCore.initBottomRibbon(this, "home");
		}
		G.loadSettings();
		// The topic prompt runs once per install, because the flag is written to the cookie right
		// after asking.
		if (!G.getCookie().user_preferences.first_use_passed) {
			NotificationTopicCore.askUserTopics(this, true);
			G.getCookie().user_preferences.first_use_passed = true;
			G.getCookie().write();
		}
		// Acts on any extras still pending once the page exists.
		this.handleIntentExtras();
	}

	/**
	 * A reply that cannot be decoded, or one without data, is dropped silently and the previous
	 * page and cache stay. Otherwise the cookie is updated from it, and it is cached in shopInfo
	 * and rendered.
	 */
	private void parseShopInfo(String response) {
		WebServiceCore.GetShopInfoResponse sInfo = ToolsCore.jsonDecode(response, WebServiceCore.GetShopInfoResponse.class);
		if (sInfo == null || sInfo.data == null)
			return;
		CookieCore.update(sInfo);
		MainActivity.shopInfo = sInfo;
		this.renderHomePage();
	}

	/**
	 * hideToolbar is true only on the first load, when there is nothing to show yet; refreshes
	 * keep the toolbar visible. The reply comes back through handleResponse, and pendingRequest
	 * holds the outstanding request.
	 */
	private void requestHomePage(boolean hideToolbar) {
		if (hideToolbar && toolbar != null)
			toolbar.setVisibility(View.GONE);
		this.showProgressBar();
		HashMap<String, String> extraParams = new HashMap<>();
		extraParams.put("version_name", ToolsCore.getVersionName(this));
		pendingRequest = ApiRequester.requestSilently(this, "get_home_page", extraParams);
	}

	private void openSearch() {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	/**
	 * Returns early when the current layout has no icon view. The icon is hidden for guests
	 * (id_customer 0) and when no icon URL is configured.
	 */
	private void updateAccountIcon() {
		ImageView iconImg = findViewById(R.id.navHeaderMainIconImageView);
		if (iconImg == null)
			return;
		ImageCore.Image icon = G.getConfiguration().account_icon;
		if (icon == null || ToolsCore.isNullOrEmpty(icon.url) || G.getCookie().id_customer == 0) {
			iconImg.setVisibility(View.GONE);
		} else {
			iconImg.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(this, icon.url, iconImg);
		}
	}

	/**
	 * Standard-layout header: the logo, an optional drawer header that toggles on tap, the icon
	 * colors, and either the cart button or its hidden container.
	 */
	private void setupDefaultHeader() {
		ImageView logo = findViewById(R.id.appBarMainShopLogo);
		ImageLoader.loadImage(this, G.getConfiguration().logo.url, logo);
		if (G.getConfiguration().display_drawer_menu_header == 1) {
			headerContainer.setOnClickListener(view -> toggleDrawer());
			headerContainer.setBackgroundColor(ToolsCore.fromHtml(G.getConfiguration().colors.primary));
			updateCustomerName();
		} else
			headerContainer.setVisibility(View.GONE);
		userButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
		searchButton.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.header_icons));
		if (G.getConfiguration().display_cart_in_header == 1)
			initCartButton();
		else
			findViewById(R.id.toolbarButtonCartContainer).setVisibility(View.GONE);
	}

	/**
	 * Custom-layout header: the logo is aligned to the reading start edge, so it is end-aligned
	 * for right-to-left, and the cart badge is refreshed.
	 */
	private void setupCustomHeader() {
		ImageView shopLogo = findViewById(R.id.activityMainCustomShopLogo);
		shopLogo.setScaleType(G.isRtl() ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_START);
		ImageLoader.loadImage(this, G.getConfiguration().logo.url, shopLogo);
		refreshCartBadge();
	}

	/**
	 * For a customer, the name and identity go on two lines joined by CRLF. For a guest, a login
	 * prompt is shown and the drawer falls back to the main menu.
	 */
	private void updateCustomerName() {
		if (G.getConfiguration().display_drawer_menu_header == 0)
			return;
		if (G.hasCustomerDisplay()) {
			String fullText = G.getCookie().context_customer_display + "\r\n" + G.getCookie().context_customer_identity;
			customerNameText.setText(fullText);
			return;
		}
		customerNameText.setText(Tr.trans("Login and register"));
		setShortcutsVisible(false);
	}

	/**
	 * Custom-layout variant: it does not check header visibility, takes the guest text from the
	 * configuration and leaves the shortcuts untouched.
	 */
	private void updateGuestName() {
		if (G.hasCustomerDisplay()) {
			String fullText = G.getCookie().context_customer_display + "\r\n" + G.getCookie().context_customer_identity;
			customerNameText.setText(fullText);
			return;
		}
		customerNameText.setText(G.getConfiguration().guest_text);
	}

	/**
	 * true swaps the main menu for the shortcut list and changes the arrow text; when no shortcuts
	 * are configured it opens the account screen and closes the drawer instead. false restores the
	 * main menu.
	 */
	private void setShortcutsVisible(boolean status) {
		if (status) {
			if (G.getConfiguration().user_shortcuts != null && G.getConfiguration().user_shortcuts.size() > 0) {
				mainMenu.setVisibility(View.GONE);
				userShortcuts.setVisibility(View.VISIBLE);
				arrowText.setText("\uE809");
			} else {
				openAccount();
				drawerLayout.closeDrawer(Gravity.START);
			}
		} else {
			mainMenu.setVisibility(View.VISIBLE);
			userShortcuts.setVisibility(View.GONE);
			arrowText.setText("\uE80A");
		}
	}

	@Override
	public void logout() {
		// Logout runs only after the user confirms. The header name, icon and cart badge are then
		// refreshed for the guest state, and so is the home page when it is per-customer.
		ToolsCore.showDialogYesNo(this,
				Tr.trans("Are you sure you want to log out?"),
				(dialog, which) -> {
					CookieCore.logout();
					if (G.isCustomApp())
						updateGuestName();
					else
						updateCustomerName();
					updateAccountIcon();
					refreshHomePageIfCustomerChanged();
					refreshCartBadge();
					ToolsCore.displayInfo(Tr.trans("You have been logged out."));
				}
		);
	}

	@Override
	public boolean handleResponse(boolean success, String requestId, String action, String response) {
		// The progress bar is hidden before the base check, so a failed home-page request does not
		// leave it spinning.
		if (action.equals("get_home_page"))
			this.hideProgressBar();

		// A false from the base class means the reply was not usable, and it is passed on without
		// being processed.
		if (!super.handleResponse(success, requestId, action, response))
			return false;
		if ("get_home_page".equals(action))
			this.parseShopInfo(response);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only when the drawer is closed may the review prompt
		// appear before leaving.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(Gravity.START))
			drawer.closeDrawer(Gravity.START);
		else {
			this.requestReviewIfDue();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActive = true;
		HomeLayoutBuilder.applyRtlLocale(this);
		HomeLayoutBuilder.setTaskDescriptionColor(this);
		// The custom layout binds its views through applyPageType and the standard one through
		// initMainViews; either must run before rendering, which reads the bound fields.
		if (G.isCustomApp()) {
			setContentView(R.layout.activity_main_custom);
			applyPageType(BaseHeaderActivity.PageType.Main);
		} else {
			setContentView(R.layout.activity_main);
			this.initMainViews();
		}
		// Renders from the cached response when there is one; otherwise the toolbar is hidden and
		// the page is requested.
		if (shopInfo == null)
			this.requestHomePage(true);
		else
			this.renderHomePage();
		// Extras are read after rendering starts, so the navigation they ask for runs here at once
		// instead of waiting for the reply.
		intentExtras = getIntent().getExtras();
		this.handleIntentExtras();
		ToolsCore.addDevice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent delivered to the running screen is routed the same way as the launching one.
		intentExtras = intent.getExtras();
		this.handleIntentExtras();
	}

	@Override
	protected void onResume() {
		// Names and icon are refreshed on every return, because login or logout may happen on
		// other screens.
		super.onResume();
		if (G.isCustomApp())
			updateGuestName();
		else
			updateCustomerName();
		updateAccountIcon();
		refreshHomePageIfCustomerChanged();
	}

	/**
	 * Custom-layout binding: rebinds the shared fields to the custom views and makes the customer
	 * name open the account screen and close the drawers. It also points toolbar at the custom
	 * header, so requestHomePage hides that header.
	 */
	@Override
	protected void applyPageType(BaseHeaderActivity.PageType pageType) {
		super.applyPageType(pageType);
		drawerLayout = findViewById(R.id.drawer_layout);
		progressBar = findViewById(R.id.commonProgressBar);
		customerNameText = findViewById(R.id.navHeaderMainCustomerDisplay);
		customerNameText.setTextColor(ToolsCore.fromHtml(G.getConfiguration().colors.menu_fg));
		customerNameText.setTextDirection(G.getLocalization().is_rtl == 1 ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
		customerNameText.setOnClickListener(view -> {
			openAccount();
			drawerLayout.closeDrawers();
		});
		mainMenu = findViewById(R.id.mainMenu);
		toolbar = findViewById(R.id.activityMainCustomHeader);
		// دکمه‌ی جستجو بر کنار بالای صفحه
		ImageView searchBtn = findViewById(R.id.activityMainCustomSearchButton);
		searchBtn.setColorFilter(ToolsCore.fromHtml(G.getConfiguration().custom_colors.header_inner_pages_fg));
		searchBtn.setOnClickListener(v -> {
			// Opens the custom search screen with a fade instead of the default transition.
			startActivity(new Intent(this, SearchActivityCustom.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		});
	}
}
