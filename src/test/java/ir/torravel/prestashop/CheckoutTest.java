/*
 * Drives the app's checkout end to end under Robolectric against the ShopServer, from a guest's
 * cart through login, addresses, carrier, summary and payment to the order history, plus the
 * variants that changed shop data or settings force. Each test chains screens by taking the intent
 * one activity started and launching or following it, so the helpers run in checkout order:
 * homeWithCart, openCart, logInOnTheWay, toPayment, toOrderHistory. Finished network steps are
 * detected through ShopServer.lastRequest, which settle compares by reference before and after an
 * action, and through the cart count in G's cookie. State carried between steps lives in G and in
 * the static summaryTotal, and restartShop swaps the shop's data for one test.
 */
package ir.torravel.prestashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.AccountOptionsActivity;
import ir.torravel.prestashop.Activities.AddressEditActivity;
import ir.torravel.prestashop.Activities.AddressesActivity;
import ir.torravel.prestashop.Activities.LoginActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.OrderDetailActivity;
import ir.torravel.prestashop.Activities.OrderHistoryActivity;
import ir.torravel.prestashop.Activities.OrderStep1Activity;
import ir.torravel.prestashop.Activities.OrderStep3Activity;
import ir.torravel.prestashop.Activities.OrderStep45Activity;
import ir.torravel.prestashop.Activities.OrderStep4Activity;
import ir.torravel.prestashop.Activities.OrderStep5Activity;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.Activities.WebViewActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.CoreClasses.AccountOptionCore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import shopservice.ShopServer;

public class CheckoutTest extends AppTestBase {

    /** Starts the app to its home page and adds the products (id to quantity) to the cart as a guest. */
    private static MainActivity homeWithCart(int... idsAndQuantities) {
        // The splash screen is set up first, and the intent it starts is what brings up
        // MainActivity, so the home page opens the way the app itself opens it.
        MainActivity home = launch(MainActivity.class, nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        // Arguments are read as id and quantity pairs: homeWithCart(4, 2, 7, 1) adds two of
        // product 4, then one of product 7. An odd count reads past the array's end, and no
        // arguments leave the cart empty.
        for (int i = 0; i < idsAndQuantities.length; i += 2)
            addToCart(home, idsAndQuantities[i], idsAndQuantities[i + 1]);
        return home;
    }

    private static void addToCart(MainActivity home, int idProduct, int quantity) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("qty", String.valueOf(quantity));
        // The target count is taken before the request because the cookie's nb_products rises only
        // after the add goes through; with 2 already in the cart and quantity 1, the wait is for
        // 3.
        int expected = G.getCookie().nb_products + quantity;
        // Only the quantity goes in the fields map here; the customization test below sends a text
        // field in the same map.
        home.requestAddToCart(idProduct, 0, fields, null);
        waitFor(() -> G.getCookie().nb_products == expected);
    }

    /** The cart opened from the home page's header. */
    private static OrderStep1Activity openCart(MainActivity home) {
        // Opens the cart through the header's cart button, so the intent launched next is the one
        // the home page itself builds.
        home.findViewById(R.id.toolbarButtonCartContainer).performClick();
        OrderStep1Activity cart = launch(OrderStep1Activity.class, nextStarted(home));
        // The cart stays invisible while it loads.
        waitFor(() -> cart.findViewById(R.id.orderStep1ScrollView).getVisibility() != View.INVISIBLE);
        return cart;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The first CustomButton under the view whose text or icon is the given one. */
    private static CustomButton button(View v, String label) {
        // Matches either the button's text or its icon, so text buttons such as "+" and icon-only
        // buttons are both found by one label. The search is depth first in child order, so when
        // several buttons match, the earliest in layout order wins.
        if (v instanceof CustomButton && (label.equals(String.valueOf(((CustomButton) v).getText())) || label.equals(((CustomButton) v).getIcon())))
            return (CustomButton) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CustomButton b = button(((ViewGroup) v).getChildAt(i), label);
                if (b != null)
                    return b;
            }
        // Null when nothing under the view matches; the gift voucher test relies on this to show
        // that a row has no "+" control.
        return null;
    }

    /** Clicks the button, answers yes to its question and waits for the reply to the action. */
    private static void clickAndConfirm(View button, String action) {
        // The last request for the action is captured before the click, so settle can tell a new
        // request from one that an earlier step left behind.
        Map<String, String> before = ShopServer.lastRequest(action);
        // The click must raise a confirmation dialog: the latest dialog is cast to AlertDialog and
        // its positive button pressed, and that answer is what sends the request.
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(action, before);
    }

    /** Waits until a new request for the action has been answered and its loading dialog closed. */
    private static void settle(String action, Map<String, String> before) {
        // Compares by reference, so any newly recorded request counts as new, even one with the
        // same fields; a null before also works, since the first request makes the value non-null.
        waitFor(() -> ShopServer.lastRequest(action) != before);
        // A recorded request alone does not show that the reply has been handled, so the wait also
        // covers the loading dialog; any other latest dialog, or none at all, ends the wait.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing());
        });
        idle();
    }

    /**
     * The code is typed into the cart's voucher box and submitted. settle returns whether the code
     * is accepted or refused, so callers check the outcome through the totals or dialogText.
     */
    private static void voucher(OrderStep1Activity cart, String code) {
        Map<String, String> before = ShopServer.lastRequest("add_discount");
        ((EditText) cart.findViewById(R.id.orderStep1TextBoxDiscountName)).setText(code);
        cart.findViewById(R.id.orderStep1ButtonSubmitAddDiscount).performClick();
        settle("add_discount", before);
    }

    /** Advances from the guest's cart: the login asked for, then the addresses step. */
    private static OrderStep3Activity logInOnTheWay(OrderStep1Activity cart) {
        // A guest's advance goes to the login first, not straight to the addresses step.
        cart.findViewById(R.id.orderStep1ButtonAdvance).performClick();
        LoginActivity login = follow(cart, LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginTextBoxEmailOrMobile)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.loginTextBoxPassword)).setText("demo1234");
        login.findViewById(R.id.loginButtonAdvance).performClick();
        waitFor(login::isFinishing);
        // Robolectric only records the activities that are started, so the login's result code and
        // data are handed to the cart by hand; the cart's handling of that result is what starts
        // the addresses step.
        shadowOf(cart).receiveResult(new Intent(cart, LoginActivity.class), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The demo account used here is the one the first test expects to see in the get_addresses
        // request.
        return follow(cart, OrderStep3Activity.class);
    }

    private static View carrierCard(OrderStep4Activity carriers, String name) {
        ViewGroup list = carriers.findViewById(R.id.orderStep4CarriersContainer);
        // The loop has no bound: it walks the children until a card's name label matches exactly.
        // With no match, getChildAt returns null past the last child and the test fails with a
        // NullPointerException. Children without a name label are skipped.
        for (int i = 0; ; i++)
            if (list.getChildAt(i).findViewById(R.id.carrierLabelName) != null
                    && ((TextView) list.getChildAt(i).findViewById(R.id.carrierLabelName)).getText().toString().equals(name))
                return list.getChildAt(i);
    }

    /** The total that the summary step showed on the way to payment. */
    private static String summaryTotal;

    /** From the addresses step with the carrier named (and gift wrapping with a message), to the payment step. */
    private static ActivityController<OrderStep5Activity> toPayment(OrderStep3Activity addresses, String carrier, String giftMessage) {
        // Advancing from the addresses step should lead to the carriers step; tests in which the
        // shop skips steps drive those screens by hand instead of using this helper.
        addresses.findViewById(R.id.orderStep3ButtonAdvance).performClick();
        OrderStep4Activity carriers = follow(addresses, OrderStep4Activity.class);
        // Clicking the card selects its carrier; the first test sees delivery_option "2," sent for
        // Post.
        carrierCard(carriers, carrier).performClick();
        // A null gift message leaves the gift box unchecked. Otherwise the box is ticked and the
        // message typed before advancing, and the summary request then carries gift 1 and the
        // message.
        if (giftMessage != null) {
            ((CheckBox) carriers.findViewById(R.id.orderStep4CheckBoxGift)).setChecked(true);
            ((EditText) carriers.findViewById(R.id.orderStep4TextBoxGiftMessage)).setText(giftMessage);
        }
        carriers.findViewById(R.id.orderStep4ButtonAdvance).performClick();
        OrderStep45Activity summary = follow(carriers, OrderStep45Activity.class);
        // The total is kept in the static field because callers receive only the payment step and
        // read the summary's total afterwards.
        summaryTotal = text(summary, R.id.cartSummaryLabelTotalDisplay);
        // The summary must list at least one product row before the flow moves on to payment.
        assertTrue(((ViewGroup) summary.findViewById(R.id.orderStep45ProductsContainer)).getChildCount() > 0);
        summary.findViewById(R.id.orderStep45ButtonAdvance).performClick();
        // Built through a controller rather than launch so that a caller can pause and resume the
        // payment step, as the payment link test does.
        return Robolectric.buildActivity(OrderStep5Activity.class, nextStarted(summary)).setup();
    }

    /** Waits for the payment page to lead to the order history, with an emptied cart. */
    private static MainActivity toOrderHistory(OrderStep5Activity payment) {
        // Placing the order must start MainActivity directly, with the cart count already back to
        // 0.
        Intent main = nextStarted(payment);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, G.getCookie().nb_products);
        MainActivity home = launch(MainActivity.class, main);
        // The home page is then expected to go on to the order history by itself.
        follow(home, OrderHistoryActivity.class);
        return home;
    }

    @Test
    public void cartToPlacedOrderPaidInTheApp() {
        // Two of product 4 and one of product 7. The asserts in this file put product 4 at $12.90,
        // so product 7 accounts for the remaining $11.90 of $37.70.
        MainActivity home = homeWithCart(4, 2, 7, 1);
        OrderStep1Activity cart = openCart(home);
        ViewGroup products = cart.findViewById(R.id.orderStep1ProductsContainer);
        assertEquals(2, products.getChildCount());
        assertEquals("$37.70", text(cart, R.id.cartSummaryLabelTotalDisplay));

        // Deletes the second row, product 7, through its icon button and confirmation, which
        // leaves one row.
        clickAndConfirm(button(products.getChildAt(1), "\ue807"), "delete_from_cart");
        assertEquals(1, products.getChildCount());
        Map<String, String> before = ShopServer.lastRequest("add_to_cart");
        // One more of product 4 makes three at $12.90, which is $38.70, and brings nb_products to
        // 3.
        button(products.getChildAt(0), "+").performClick();
        settle("add_to_cart", before);
        assertEquals("$38.70", text(cart, R.id.cartSummaryLabelTotalDisplay));
        assertEquals(3, G.getCookie().nb_products);
        // The voucher's effect shows on the summary: $38.70 less a tenth ($3.87) is $34.83, and
        // the summary's $41.83 is $7.00 more once Post is chosen.
        voucher(cart, "WELCOME10");

        OrderStep3Activity addresses = logInOnTheWay(cart);
        assertEquals("demo@example.com", ShopServer.lastRequest("get_addresses").get("email"));
        OrderStep5Activity payment = toPayment(addresses, "Post", null).get();
        assertEquals("2,", ShopServer.lastRequest("get_payment_methods").get("delivery_option"));
        assertEquals("$41.83", summaryTotal);
        ViewGroup methods = payment.findViewById(R.id.orderStep5PaymentsContainer);
        // Two payment methods are offered; the second, cash on delivery, is chosen and its
        // confirmation accepted.
        assertEquals(2, methods.getChildCount());
        assertEquals("Cash on delivery", ((TextView) methods.getChildAt(1).findViewById(R.id.paymentLabelName)).getText().toString());

        methods.getChildAt(1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once the order is placed, the payment module name that was sent is checked after the
        // move to the order history.
        MainActivity home2 = toOrderHistory(payment);
        assertEquals("ps_cashondelivery", ShopServer.lastRequest("internal_payment").get("module_name"));

        // The voucher is good once per customer.
        addToCart(home2, 4, 2);
        // A new cart on the second home page gets the same code, and this time the error dialog is
        // read rather than the totals.
        voucher(openCart(home2), "WELCOME10");
        assertTrue(dialogText().contains("You have already used this voucher."));
    }

    @Test
    public void aGuestsEmptyCartOffersTheLogin() {
        // With no pairs the guest's cart is empty, and the button in the empty view must start the
        // login.
        OrderStep1Activity cart = openCart(homeWithCart());
        assertEquals("Your shopping cart is empty.", text(cart, R.id.emptyViewLabel));
        cart.findViewById(R.id.emptyViewButton).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(cart).getComponent().getClassName());
    }

    @Test
    public void aPaymentLinkPaidOutsideIsFoundOnReturn() throws Exception {
        // One notebook, with the login on the way, then the courier with gift wrapping and a
        // message.
        OrderStep3Activity addresses = logInOnTheWay(openCart(homeWithCart(4, 1)));
        ActivityController<OrderStep5Activity> payment = toPayment(addresses, "Express courier", "For you");
        // The notebook, the courier and the gift wrapping.
        assertEquals("$29.90", summaryTotal);
        assertEquals("1", ShopServer.lastRequest("get_cart_summary").get("gift"));
        assertEquals("For you", ShopServer.lastRequest("get_cart_summary").get("gift_message"));
        ViewGroup methods = payment.get().findViewById(R.id.orderStep5PaymentsContainer);
        // The first method is a payment link: instead of a confirmation dialog, it starts a
        // WebViewActivity with the shop's payment page in the url extra.
        methods.getChildAt(0).performClick();
        Intent web = nextStarted(payment.get());
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Pausing stands in for leaving the app for the web page. The page is then fetched
        // directly, and the payment step must find the order paid on resume and move on to the
        // history.
        payment.pause();
        // The shop's payment page, as the web view would load it.
        new URI(web.getStringExtra("url")).toURL().openStream().close();
        payment.resume();
        toOrderHistory(payment.get());
    }

    @Test
    public void anAddressAddedOnTheWayDeliversAndTheOldOneBills() {
        OrderStep3Activity addresses = logInOnTheWay(openCart(homeWithCart(4, 1)));
        // Adds a new address from the addresses step; the edit screen's result is handed back by
        // hand, as with the login.
        addresses.findViewById(R.id.orderStep3ButtonAddNewAddress).performClick();
        AddressEditActivity edit = follow(addresses, AddressEditActivity.class);
        ((EditText) edit.findViewById(R.id.addressTextBoxAlias)).setText("Office");
        ((EditText) edit.findViewById(R.id.addressTextBoxAddress1)).setText("5 Enghelab Square");
        ((EditText) edit.findViewById(R.id.addressTextBoxCity)).setText("Tehran");
        ((EditText) edit.findViewById(R.id.addressTextBoxPostCode)).setText("1111111111");
        edit.findViewById(R.id.addressEditButtonAdvance).performClick();
        waitFor(edit::isFinishing);
        shadowOf(addresses).receiveResult(new Intent(addresses, AddressEditActivity.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Spinner delivery = addresses.findViewById(R.id.orderStep3SpinnerAddressDelivery);
        // The new address makes two, and it is the one selected for delivery.
        assertEquals(2, delivery.getCount());
        assertEquals(1, delivery.getSelectedItemPosition());
        ((CheckBox) addresses.findViewById(R.id.orderStep3CheckBoxSame)).setChecked(false);
        ((Spinner) addresses.findViewById(R.id.orderStep3SpinnerAddressInvoice)).setSelection(0);
        // With the same box unticked and the first address chosen for invoices, the request must
        // send same 0, invoice id 1 and delivery id 2, the new address.
        addresses.findViewById(R.id.orderStep3ButtonAdvance).performClick();
        follow(addresses, OrderStep4Activity.class);
        Map<String, String> sent = ShopServer.lastRequest("set_addresses");
        assertEquals("0", sent.get("same"));
        assertEquals("1", sent.get("id_address_invoice"));
        assertEquals("2", sent.get("id_address_delivery"));
    }

    @Test
    public void theCustomAppsCartChangesQuantitiesOnItsCards() {
        MainActivity home = homeWithCart(4, 1);
        // custom_app is switched on in G's shared configuration after the home page is up and
        // before the cart opens.
        G.getConfiguration().custom_app = 1;
        // The cart is opened through openOrderStep1 rather than the header button, and the wait is
        // on the total being filled in rather than on the scroll view's visibility.
        home.openOrderStep1();
        OrderStep1Activity cart = launch(OrderStep1Activity.class, nextStarted(home));
        waitFor(() -> text(cart, R.id.cartSummaryLabelTotalDisplay).length() > 0);
        ViewGroup products = cart.findViewById(R.id.orderStep1ProductsContainer);
        assertEquals(1, products.getChildCount());
        Map<String, String> before = ShopServer.lastRequest("add_to_cart");
        // The "+" is searched for across the whole container, which holds the single card; two of
        // product 4 make $25.80.
        button(products, "+").performClick();
        settle("add_to_cart", before);
        assertEquals("$25.80", text(cart, R.id.cartSummaryLabelTotalDisplay));
    }

    @Test
    public void theCustomAppsCardScreensOpen() {
        MainActivity home = homeWithCart(4, 1);
        G.getConfiguration().custom_app = 1;
        // With the custom app on, the same checkout path reaches two payment methods.
        OrderStep5Activity payment = toPayment(logInOnTheWay(openCart(home)), "Post", null).get();
        assertEquals(2, ((ViewGroup) payment.findViewById(R.id.orderStep5PaymentsContainer)).getChildCount());
        // The account screens are reached from the payment step, and each option is opened from
        // the same account screen.
        payment.openAccount();
        AccountOptionsActivity account = follow(payment, AccountOptionsActivity.class);
        AccountOptionCore.gotoOption(account, "order-history", "Order history");
        OrderHistoryActivity history = follow(account, OrderHistoryActivity.class);
        // The order history fills in asynchronously, so the test waits for the order's reference
        // text before opening order 1, whose detail must show the customization text.
        waitFor(() -> find(history.getWindow().getDecorView(), "KHWLILZLL") != null);
        history.requestOrderDetail(1);
        OrderDetailActivity detail = follow(history, OrderDetailActivity.class);
        assertTrue(find(detail.getWindow().getDecorView(), "Happy birthday") != null);
        AccountOptionCore.gotoOption(account, "addresses", "Addresses");
        AddressesActivity book = follow(account, AddressesActivity.class);
        waitFor(() -> find(book.getWindow().getDecorView(), "12 Valiasr Street") != null);
    }

    @Test
    public void aCustomerSavesTheCartUnderAName() {
        OrderStep3Activity addresses = logInOnTheWay(openCart(homeWithCart(4, 2)));
        // On the addresses step, toolbarButton1 opens a prompt for the cart's name.
        addresses.findViewById(R.id.toolbarButton1).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.getIdentityEditText)).setText("Notebooks");
        Map<String, String> before = ShopServer.lastRequest("add_keyuppsavedcarts");
        // settle waits for the save request, and then the toast and the name that was sent confirm
        // the save.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("add_keyuppsavedcarts", before);
        assertEquals("Your cart has been saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("Notebooks", ShopServer.lastRequest("add_keyuppsavedcarts").get("name"));
    }

    @Test
    public void aVoucherTakesItsShareOffTheTotalAndComesOffAgain() {
        // Three of product 4 come to $38.70.
        OrderStep1Activity cart = openCart(homeWithCart(4, 3));
        // A refused code keeps the cart, also for the cart screen opened again.
        voucher(cart, "NOSUCHCODE");
        // launch with a null intent opens a fresh cart screen, which must still show the full
        // total after the refused code.
        assertEquals("$38.70", text(launch(OrderStep1Activity.class, null), R.id.cartSummaryLabelTotalDisplay));
        voucher(cart, "WELCOME10");
        // WELCOME10 takes a tenth off: $3.87 of $38.70, leaving $34.83.
        assertEquals("-$3.87", text(cart, R.id.cartSummaryLabelTotalDiscountsDisplay));
        assertEquals("$34.83", text(cart, R.id.cartSummaryLabelTotalDisplay));
        // Deleting the voucher with the icon button in the discounts list hides the discount line
        // and restores $38.70.
        clickAndConfirm(button(cart.findViewById(R.id.orderStep1DiscountsContainer), "\ue807"), "delete_discount");
        assertEquals(View.GONE, cart.findViewById(R.id.cartSummaryLabelTotalDiscountsDisplay).getVisibility());
        assertEquals("$38.70", text(cart, R.id.cartSummaryLabelTotalDisplay));
    }

    @Test
    public void aGiftVoucherShowsItsProductWithoutControlsInTheCartAndTheSummary() throws Exception {
        // The single quotes in the new rule are accepted because Gson's JsonParser parses
        // leniently; the rule gives product 7 with the code FREEMUG.
        restartShop(shop -> shop.getAsJsonArray("cart_rules").add(JsonParser.parseString(
                "{'id_cart_rule':2,'code':'FREEMUG','name':{'en':'Free mug'},'gift_product':7,'quantity':1}")));
        OrderStep1Activity cart = openCart(homeWithCart(4, 1));
        voucher(cart, "FREEMUG");
        ViewGroup products = cart.findViewById(R.id.orderStep1ProductsContainer);
        // The gift product adds a second row with no quantity control, and the total stays at
        // product 4's $12.90.
        assertEquals(2, products.getChildCount());
        assertEquals("Mug The best is yet to come", ((TextView) products.getChildAt(1).findViewById(R.id.cartProductCustomName)).getText().toString());
        assertEquals(null, button(products.getChildAt(1), "+"));
        assertEquals("$12.90", text(cart, R.id.cartSummaryLabelTotalDisplay));

        OrderStep3Activity addresses = logInOnTheWay(cart);
        // The carrier and summary steps are driven by hand so the summary's rows can be counted;
        // both the product and the gift must show there.
        addresses.findViewById(R.id.orderStep3ButtonAdvance).performClick();
        OrderStep4Activity carriers = follow(addresses, OrderStep4Activity.class);
        carrierCard(carriers, "Post").performClick();
        carriers.findViewById(R.id.orderStep4ButtonAdvance).performClick();
        OrderStep45Activity summary = follow(carriers, OrderStep45Activity.class);
        assertEquals(2, ((ViewGroup) summary.findViewById(R.id.orderStep45ProductsContainer)).getChildCount());
    }

    @Test
    public void belowTheMinimumOrBeyondStockIsRefusedAndTheCartEmpties() {
        // One of product 6 is $12.90, under the voucher's $20.00 minimum, so the voucher is
        // refused and no discount line is shown.
        OrderStep1Activity cart = openCart(homeWithCart(6, 1));
        voucher(cart, "WELCOME10");
        assertTrue(dialogText().contains("The minimum amount to benefit from this voucher is $20.00."));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(View.GONE, cart.findViewById(R.id.orderStep1DiscountsContainer).getVisibility());

        // The button labelled with the current quantity, 1, opens a prompt for a new quantity. 31
        // is more than the stock, so the change is refused and the total stays $12.90.
        button(cart.findViewById(R.id.orderStep1ProductsContainer), "1").performClick();
        AlertDialog quantity = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) quantity.findViewById(R.id.getIdentityEditText)).setText("31");
        Map<String, String> before = ShopServer.lastRequest("add_to_cart");
        quantity.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle("add_to_cart", before);
        assertTrue(dialogText().contains("There are not enough products in stock."));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("$12.90", text(cart, R.id.cartSummaryLabelTotalDisplay));

        // Emptying the cart through its button and confirmation must leave the empty view and a
        // count of zero.
        clickAndConfirm(cart.findViewById(R.id.orderStep1EmptyCartButton), "empty_cart");
        assertEquals("Your shopping cart is empty.", text(cart, R.id.emptyViewLabel));
        assertEquals(0, G.getCookie().nb_products);
    }

    /** The first TextView under the view whose text contains the given one, or null. */
    private static TextView containing(View v, String text) {
        // A substring match, searched depth first in child order like button(); null when nothing
        // under the view matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
            return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = containing(((ViewGroup) v).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }

    @Test
    public void aCustomizationShowsInsideItsProductsRow() {
        // One of product 4, then two of product 10 with a text field for its customization, so the
        // count goes from 1 to 3.
        MainActivity home = homeWithCart(4, 1);
        HashMap<String, String> fields = new HashMap<>();
        fields.put("qty", "2");
        fields.put("textField10", "Happy birthday");
        home.requestAddToCart(10, 0, fields, null);
        waitFor(() -> G.getCookie().nb_products == 3);
        OrderStep1Activity cart = openCart(home);
        ViewGroup products = cart.findViewById(R.id.orderStep1ProductsContainer);
        assertEquals(2, products.getChildCount());
        // The customization text must appear inside the second row. $40.70 less $12.90 puts
        // product 10 at $13.90 each.
        assertTrue(containing(products.getChildAt(1), "Happy birthday") != null);
        assertEquals("$40.70", text(cart, R.id.cartSummaryLabelTotalDisplay));
    }

    /** Starts the shop again from its data file changed as given. */
    private static void restartShop(Consumer<JsonObject> change) throws Exception {
        // Reads the stock data file relative to the working directory and applies the change to
        // the parsed copy; the stock file itself is never written.
        JsonObject shop = JsonParser.parseString(Files.readString(Paths.get("stubs/shop/shop.json"))).getAsJsonObject();
        change.accept(shop);
        // The changed data goes to a temporary file, whose path is passed through the shop.data
        // property.
        Path data = Files.createTempFile("shop", ".json");
        Files.writeString(data, shop.toString());
        System.setProperty("shop.data", data.toString());
        // The property is set only around startShopServer and cleared in finally, so it is gone
        // afterwards even when the start throws.
        try {
            startShopServer();
        } finally {
            System.clearProperty("shop.data");
        }
    }

    @Test
    public void aCartOfVirtualProductsSkipsTheCarrierStep() throws Exception {
        // The fourth entry in the products array is marked virtual. With product 4 alone in the
        // cart, advancing from the addresses step must go straight to the summary, which hides the
        // carrier card.
        restartShop(shop -> shop.getAsJsonArray("products").get(3).getAsJsonObject().addProperty("is_virtual", 1));
        OrderStep3Activity addresses = logInOnTheWay(openCart(homeWithCart(4, 1)));
        addresses.findViewById(R.id.orderStep3ButtonAdvance).performClick();
        OrderStep45Activity summary = follow(addresses, OrderStep45Activity.class);
        assertEquals(View.GONE, summary.findViewById(R.id.carrierReadOnlyCardView).getVisibility());
        summary.findViewById(R.id.orderStep45ButtonAdvance).performClick();
        OrderStep5Activity payment = follow(summary, OrderStep5Activity.class);
        assertEquals(2, ((ViewGroup) payment.findViewById(R.id.orderStep5PaymentsContainer)).getChildCount());
    }

    @Test
    public void aShopWithoutTheSummaryStepGoesFromTheCarrierToPayment() throws Exception {
        // skip_summary in the settings makes the carrier step go directly to payment.
        restartShop(shop -> shop.getAsJsonObject("settings").addProperty("skip_summary", true));
        OrderStep3Activity addresses = logInOnTheWay(openCart(homeWithCart(4, 1)));
        addresses.findViewById(R.id.orderStep3ButtonAdvance).performClick();
        OrderStep4Activity carriers = follow(addresses, OrderStep4Activity.class);
        carrierCard(carriers, "Post").performClick();
        carriers.findViewById(R.id.orderStep4ButtonAdvance).performClick();
        OrderStep5Activity payment = follow(carriers, OrderStep5Activity.class);
        assertEquals(2, ((ViewGroup) payment.findViewById(R.id.orderStep5PaymentsContainer)).getChildCount());
    }

    @Test
    public void aVirtualCartWithoutTheSummaryStepGoesFromTheAddressesToPayment() throws Exception {
        // With both changes in place, the addresses step goes straight to payment.
        restartShop(shop -> {
            shop.getAsJsonObject("settings").addProperty("skip_summary", true);
            shop.getAsJsonArray("products").get(3).getAsJsonObject().addProperty("is_virtual", 1);
        });
        OrderStep3Activity addresses = logInOnTheWay(openCart(homeWithCart(4, 1)));
        addresses.findViewById(R.id.orderStep3ButtonAdvance).performClick();
        OrderStep5Activity payment = follow(addresses, OrderStep5Activity.class);
        assertEquals(2, ((ViewGroup) payment.findViewById(R.id.orderStep5PaymentsContainer)).getChildCount());
    }

    @Test
    public void theCarrierStepWithoutTheAddressesReplyCloses() throws Exception {
        // The splash runs so the app's start-up happens first. OrderStep4Activity's static
        // addressesResponse is then cleared, and without it the carrier step must finish at once.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        clearStatic(OrderStep4Activity.class, "addressesResponse");
        assertTrue(launch(OrderStep4Activity.class, null).isFinishing());
    }

    @Test
    public void aCourierNeedsTheDeliveryPointPickedOnTheMap() throws Exception {
        // The third carrier entry gets need_location, and the test expects it to apply to Express
        // courier.
        restartShop(shop -> shop.getAsJsonArray("carriers").get(2).getAsJsonObject().addProperty("need_location", 1));
        OrderStep3Activity addresses = logInOnTheWay(openCart(homeWithCart(4, 1)));
        addresses.findViewById(R.id.orderStep3ButtonAdvance).performClick();
        OrderStep4Activity carriers = follow(addresses, OrderStep4Activity.class);
        View courier = carrierCard(carriers, "Express courier");
        courier.performClick();
        // Advancing before a location is picked must only show a toast; no get_cart_summary
        // request is on record.
        carriers.findViewById(R.id.orderStep4ButtonAdvance).performClick();
        assertEquals("Please pick your location on the map first.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShopServer.lastRequest("get_cart_summary"));

        courier.findViewById(R.id.carrierButtonPickLocation).performClick();
        // The picker's intent is taken from the recorded started activities, and a result with lat
        // and lng extras is handed back by hand.
        Intent picker = shadowOf(carriers).getNextStartedActivity();
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", picker.getAction());
        Map<String, String> before = ShopServer.lastRequest("set_location");
        shadowOf(carriers).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("lat", 35.7).putExtra("lng", 51.4));
        settle("set_location", before);
        // The set_location request must carry the latitude, and advancing then reaches the
        // summary.
        assertEquals("35.7", ShopServer.lastRequest("set_location").get("lat"));
        carriers.findViewById(R.id.orderStep4ButtonAdvance).performClick();
        follow(carriers, OrderStep45Activity.class);
    }

    @Test
    public void aCartThatCostsNothingIsAFreeOrder() throws Exception {
        // The shop with a gift card worth more than the cart.
        restartShop(shop -> shop.getAsJsonArray("cart_rules").add(JsonParser.parseString(
                "{'id_cart_rule':2,'code':'GIFTCARD','name':{'en':'Gift card'},'reduction_amount':50,'quantity':1}")));
        // The $50 reduction is more than the $12.90 cart, so the total shows $0.00.
        OrderStep1Activity cart = openCart(homeWithCart(4, 1));
        voucher(cart, "GIFTCARD");
        assertEquals("$0.00", text(cart, R.id.cartSummaryLabelTotalDisplay));
        OrderStep5Activity payment = toPayment(logInOnTheWay(cart), "Pickup in store", null).get();
        ViewGroup methods = payment.findViewById(R.id.orderStep5PaymentsContainer);
        // A free order offers a single method. Choosing it places the order and leaves a
        // check_free_order request on record.
        assertEquals(1, methods.getChildCount());
        methods.getChildAt(0).performClick();
        toOrderHistory(payment);
        assertTrue(ShopServer.lastRequest("check_free_order") != null);
    }
}
