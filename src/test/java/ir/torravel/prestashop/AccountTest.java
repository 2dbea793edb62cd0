/*
 * Exercises the customer account screens end to end under Robolectric, against the ShopServer web
 * service that AppTestBase starts for each test. Each test signs the fixture customer in through
 * SplashActivity using cookie credentials. It then opens MainActivity and its user button to reach
 * AccountOptionsActivity. From there, follow and nextStarted launch each started intent by hand,
 * because Robolectric does not start the next activity itself. Outcomes are read from the cookie
 * kept in G, from ShopServer.lastRequest or lastMessageTo for what was sent, or from a finished
 * activity's result passed back to its caller with receiveResult.
 */
package ir.torravel.prestashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.AccountOptionsActivity;
import ir.torravel.prestashop.Activities.AddressEditActivity;
import ir.torravel.prestashop.Activities.AddressesActivity;
import ir.torravel.prestashop.Activities.AlertsActivity;
import ir.torravel.prestashop.Activities.ContactActivity;
import ir.torravel.prestashop.Activities.DiscountsActivity;
import ir.torravel.prestashop.Activities.IdentityActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.OrderDetailActivity;
import ir.torravel.prestashop.Activities.OrderHistoryActivity;
import ir.torravel.prestashop.Activities.OrderStep1Activity;
import ir.torravel.prestashop.Activities.PasswordActivity;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.CoreClasses.AccountOptionCore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashMap;

import shopservice.ShopServer;

public class AccountTest extends AppTestBase {

    /** The account options of the demo customer, signed in from the app's start. */
    private static AccountOptionsActivity account() {
        // Credentials are put on the cookie before the splash runs, so the splash signs in instead
        // of staying a guest; the assertion below checks that sign-in produced a customer display.
        G.getCookie().email = "demo@example.com";
        G.getCookie().password = "demo1234";
        // The splash's only started intent is the home screen, so it is handed straight to
        // MainActivity.
        Intent home = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(G.hasCustomerDisplay());
        MainActivity main = launch(MainActivity.class, home);
        // The app bar's user button starts AccountOptionsActivity, which follow checks by class
        // name and launches.
        main.findViewById(R.id.appBarMainUser).performClick();
        return follow(main, AccountOptionsActivity.class);
    }

    /** Chooses the account option and launches the screen it opens. */
    private static <T extends Activity> T open(AccountOptionsActivity account, String action, Class<T> type) {
        // The action string is given as both arguments, the same way the options test calls
        // gotoOption for every option except logout.
        AccountOptionCore.gotoOption(account, action, action);
        return follow(account, type);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Searches the whole window, through the decor view, for a shown TextView whose text contains
     * the given text; this is a substring match, not an equality check.
     */
    private static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    /**
     * The address, order history, discount and alert screens all use the commonRecyclerView id.
     * The adapter must already be set, or the call fails.
     */
    private static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.commonRecyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void optionsOpenTheirScreensAndLogOut() {
        AccountOptionsActivity account = account();
        assertTrue(((TextView) account.findViewById(R.id.accountOptionsLabelInfo)).getText().toString().contains("Demo Customer"));
        RecyclerView list = account.findViewById(R.id.accountOptionsRecyclerView);
        // A RecyclerView in Robolectric binds no rows until it is measured and laid out. Without
        // these two calls, findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(IdentityActivity.class.getName(), nextStarted(account).getComponent().getClassName());
        // Each pair is an action and the activity it must start; wishlist and alerts both open
        // AlertsActivity.
        String[][] options = {{"password", PasswordActivity.class.getName()}, {"addresses", AddressesActivity.class.getName()},
                {"order-history", OrderHistoryActivity.class.getName()}, {"discount", DiscountsActivity.class.getName()},
                {"alerts", AlertsActivity.class.getName()}, {"wishlist", AlertsActivity.class.getName()},
                {"contact", ContactActivity.class.getName()}};
        for (String[] option : options) {
            AccountOptionCore.gotoOption(account, option[0], option[0]);
            // The action is the assertion message, so a failure names the option that went to the
            // wrong screen.
            assertEquals(option[0], option[1], nextStarted(account).getComponent().getClassName());
        }
        // Logout asks for confirmation first. Only after yes() does the screen finish and the
        // signed-in display leave G.
        AccountOptionCore.gotoOption(account, "logout", "");
        yes();
        assertTrue(account.isFinishing());
        assertFalse(G.hasCustomerDisplay());
    }

    @Test
    public void identityUpdatesTheNames() {
        IdentityActivity identity = open(account(), "identity", IdentityActivity.class);
        assertEquals("Demo", ((EditText) identity.findViewById(R.id.identityTextBoxFirstName)).getText().toString());
        type(identity, R.id.identityTextBoxFirstName, "Dana");
        // One click toggles the newsletter box, and newsletter is 0 afterwards, so the fixture
        // customer starts subscribed.
        identity.findViewById(R.id.identityCheckBoxNewsletter).performClick();
        identity.findViewById(R.id.createAccountButtonAdvance).performClick();
        // The update reply arrives on a background thread, and the screen finishes only once it is
        // handled.
        waitFor(identity::isFinishing);
        // The display name is rebuilt from the new first name and the unchanged last name.
        assertEquals("Dana Customer", G.getCookie().context_customer_display);
        assertEquals(0, G.getCookie().customer.newsletter);
    }

    @Test
    public void identityRejectsAnInvalidName() {
        IdentityActivity identity = open(account(), "identity", IdentityActivity.class);
        type(identity, R.id.identityTextBoxLastName, "");
        identity.findViewById(R.id.createAccountButtonAdvance).performClick();
        // The refusal appears as an alert dialog, and the screen stays open so the field can be
        // corrected.
        assertTrue(dialogText().contains("Last name is required."));
        assertFalse(identity.isFinishing());
    }

    @Test
    public void guestIsSentAwayFromIdentity() {
        // No credentials are on the cookie, so the app starts as a guest. IdentityActivity then
        // finishes during its own setup.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertTrue(Robolectric.buildActivity(IdentityActivity.class).setup().get().isFinishing());
    }

    /**
     * Fills the current password, then the same new value into both new and confirm boxes, and
     * submits. It returns without waiting, so each caller decides what to wait for.
     */
    private static PasswordActivity changePassword(String current) {
        PasswordActivity password = open(account(), "password", PasswordActivity.class);
        type(password, R.id.updatePasswordTextBoxCurrent, current);
        type(password, R.id.updatePasswordTextBoxPassword, "secret99");
        type(password, R.id.updatePasswordTextBoxConfirm, "secret99");
        password.findViewById(R.id.updatePasswordButtonAdvance).performClick();
        return password;
    }

    @Test
    public void passwordChanges() {
        waitFor(changePassword("demo1234")::isFinishing);
        // The cookie takes the new password, so later sign-ins use it. The service received the
        // same value as new_passwd under UPDATE_password.
        assertEquals("secret99", G.getCookie().password);
        assertEquals("secret99", ShopServer.lastRequest("UPDATE_password").get("new_passwd"));
    }

    @Test
    public void wrongCurrentPasswordIsRefused() {
        PasswordActivity password = changePassword("wrong");
        assertTrue(dialogText().contains("The current password is wrong."));
        assertFalse(password.isFinishing());
        // A refused change leaves the stored password as it was.
        assertEquals("demo1234", G.getCookie().password);
    }

    private static AddressEditActivity newAddress(AddressesActivity addresses) {
        // The toolbar's first button opens an empty address form. The required fields are filled
        // here, but the form is not submitted.
        addresses.findViewById(R.id.toolbarButton1).performClick();
        AddressEditActivity edit = follow(addresses, AddressEditActivity.class);
        type(edit, R.id.addressTextBoxAlias, "Office");
        type(edit, R.id.addressTextBoxAddress1, "5 Enghelab Square");
        type(edit, R.id.addressTextBoxCity, "Tehran");
        type(edit, R.id.addressTextBoxPostCode, "1111111111");
        return edit;
    }

    @Test
    public void addressesAreAddedAndDeleted() {
        AddressesActivity addresses = open(account(), "addresses", AddressesActivity.class);
        // The fixture customer starts with a single address.
        assertEquals(1, rows(addresses));
        AddressEditActivity edit = newAddress(addresses);
        edit.findViewById(R.id.addressEditButtonAdvance).performClick();
        waitFor(edit::isFinishing);
        // Robolectric does not pass results between activities built separately, so the edit
        // screen's result code and intent are delivered to the list by hand. Only then does the
        // list reload to two rows.
        shadowOf(addresses).receiveResult(new Intent(addresses, AddressEditActivity.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(2, rows(addresses));
        // Deletes address 1 after the confirmation dialog, then waits for the reply to shrink the
        // list.
        addresses.confirmDeleteAddress(1);
        yes();
        waitFor(() -> rows(addresses) == 1);
        // Opens address 2 for editing and renames it. The new alias shows once its result is
        // delivered and the looper has run.
        addresses.openEditAddress(2);
        AddressEditActivity edit2 = follow(addresses, AddressEditActivity.class);
        type(edit2, R.id.addressTextBoxAlias, "Work");
        edit2.findViewById(R.id.addressEditButtonAdvance).performClick();
        waitFor(edit2::isFinishing);
        shadowOf(addresses).receiveResult(new Intent(addresses, AddressEditActivity.class), shadowOf(edit2).getResultCode(), shadowOf(edit2).getResultIntent());
        idle();
        assertTrue(shows(addresses, "Work"));
    }

    @Test
    public void aRequiredAddressFieldLeftEmptyIsRefused() {
        AddressEditActivity edit = newAddress(open(account(), "addresses", AddressesActivity.class));
        // Clearing one required field after the others are filled isolates that field's message.
        type(edit, R.id.addressTextBoxAddress1, "");
        edit.findViewById(R.id.addressEditButtonAdvance).performClick();
        assertTrue(dialogText().contains("Address is required."));
        assertFalse(edit.isFinishing());
    }

    private static OrderDetailActivity orderDetail(AccountOptionsActivity account, int idOrder) {
        OrderHistoryActivity history = open(account, "order-history", OrderHistoryActivity.class);
        // The fixture customer has two orders.
        assertEquals(2, rows(history));
        // Requests the detail of the given order, which then starts OrderDetailActivity.
        history.requestOrderDetail(idOrder);
        return follow(history, OrderDetailActivity.class);
    }

    @Test
    public void deletedAddressInUseStaysOnItsOrder() {
        AccountOptionsActivity account = account();
        AddressesActivity addresses = open(account, "addresses", AddressesActivity.class);
        addresses.confirmDeleteAddress(1);
        yes();
        // After the customer's only address is deleted, none are listed. Order 1 still shows that
        // address's street, so an order keeps the address it was placed with.
        waitFor(() -> rows(addresses) == 0);
        assertTrue(shows(orderDetail(account, 1), "12 Valiasr Street"));
    }

    @Test
    public void orderDetailTakesMessagesAndReorders() {
        OrderDetailActivity detail = orderDetail(account(), 1);
        // The order shows its product, the product's customization text and its status.
        assertTrue(shows(detail, "Mug The best is yet to come") && shows(detail, "Happy birthday") && shows(detail, "Delivered"));
        View messages = detail.findViewById(R.id.orderDetailMessagesContainer);
        type(detail, R.id.orderDetailMessageFormTextBoxMessage, "Please gift wrap it.");
        detail.findViewById(R.id.orderDetailMessageFormButtonSend).performClick();
        // The sent message appears in the messages container, which becomes visible once the reply
        // arrives.
        waitFor(() -> messages.getVisibility() == View.VISIBLE && shows(detail, "Please gift wrap it."));
        detail.findViewById(R.id.orderDetailButtonReorder).performClick();
        OrderStep1Activity cart = follow(detail, OrderStep1Activity.class);
        // Reordering fills the cart with order 1's products, four items in all.
        assertEquals(4, G.getCookie().nb_products);
        // As the cart opened from the header: a row a product, the text inside the mug's row.
        ViewGroup products = cart.findViewById(R.id.orderStep1ProductsContainer);
        assertEquals(3, products.getChildCount());
        assertTrue(find(products.getChildAt(2), "Happy birthday") != null);
        // The cart's advance label and toolbar button match the cart opened from the header.
        assertEquals("Proceed to checkout", ((TextView) cart.findViewById(R.id.orderStep1ButtonAdvance)).getText().toString());
        assertTrue(cart.findViewById(R.id.toolbarButton1).isShown());
    }

    @Test
    public void reorderOfAProductOutOfStockIsRefused() {
        OrderHistoryActivity history = open(account(), "order-history", OrderHistoryActivity.class);
        // Order 2 holds a product without enough stock. The reorder ends in an alert dialog, and
        // no screen is started.
        history.reorder(2);
        assertTrue(dialogText().contains("There are not enough products in stock."));
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void aVoucherIsUsedFromTheDiscounts() {
        AccountOptionsActivity account = account();
        OrderHistoryActivity history = open(account, "order-history", OrderHistoryActivity.class);
        // Reorders order 1 and waits for the cart screen's intent, so the cart holds products
        // before the voucher is used.
        history.reorder(1);
        nextStarted(history);
        DiscountsActivity discounts = open(account, "discount", DiscountsActivity.class);
        assertEquals(1, rows(discounts));
        idle();
        assertTrue(shows(discounts, "WELCOME10"));
        // find returns the label itself, so the walk climbs parents to the first view with a click
        // listener, which is the control that uses the voucher.
        View use = find(discounts.getWindow().getDecorView(), "Use");
        while (!use.hasOnClickListeners())
            use = (View) use.getParent();
        use.performClick();
        assertEquals(OrderStep1Activity.class.getName(), nextStarted(discounts).getComponent().getClassName());
        // The cart response kept statically on OrderStep1Activity shows the voucher applied.
        assertEquals("WELCOME10", OrderStep1Activity.cartResponse.data.discounts.get(0).code);
    }

    @Test
    public void wishlistAndAlertsListTheMarkedProducts() {
        AccountOptionsActivity account = account();
        HashMap<String, String> product = new HashMap<>();
        product.put("id_product", "4");
        // Product 4 is added to both the wishlist and the alerts. Both requests go out together,
        // and the wait ends only when the service has seen each one.
        ApiRequester.requestWithLoading(account, "add_wish_product", product);
        ApiRequester.requestWithLoading(account, "add_alert", product);
        waitFor(() -> ShopServer.lastRequest("add_alert") != null && ShopServer.lastRequest("add_wish_product") != null);
        for (String list : new String[]{"wishlist", "alerts"}) {
            AlertsActivity marked = open(account, list, AlertsActivity.class);
            assertEquals(1, rows(marked));
            idle();
            // The row bound again to a product without a cover of the home size drops the picture.
            RecyclerView rowList = marked.findViewById(R.id.commonRecyclerView);
            ImageView image = marked.findViewById(R.id.wishProductItemImageView);
            // The picture loads off the main thread. Each check advances the main looper clock 100
            // ms so the loaded image can be posted.
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return image.getDrawable() != null;
            });
            Drawable picture = image.getDrawable();
            AlertsActivity.alertsResponse.data.products.get(0).cover.clear();
            ((RecyclerView.Adapter) rowList.getAdapter()).bindViewHolder(rowList.findViewHolderForAdapterPosition(0), 0);
            assertNotSame(picture, image.getDrawable());
            // Tapping the row opens the product screen with the row's product id.
            marked.findViewById(R.id.wishProductItemContainer).performClick();
            assertEquals(4, nextStarted(marked).getIntExtra("id_product", 0));
            // Removes product 4 after confirmation. The empty view shows once the reply has
            // emptied the list.
            marked.confirmRemoveAlert(4, 0, "Mountain fox notebook", 0);
            yes();
            waitFor(() -> marked.findViewById(R.id.emptyViewContainer).getVisibility() == View.VISIBLE);
            // A freshly opened screen for the same list is empty too, so the removal holds beyond
            // the screen it was made on.
            assertTrue(open(account, list, AlertsActivity.class).findViewById(R.id.emptyViewContainer).isShown());
        }
    }

    @Test
    public void contactSendsTheMessage() {
        ContactActivity contact = open(account(), "contact", ContactActivity.class);
        ((Spinner) contact.findViewById(R.id.contactSpinnerOrders)).setSelection(1);
        // Runs the callbacks of the order selection before the product spinner is set.
        idle();
        ((Spinner) contact.findViewById(R.id.contactSpinnerProducts)).setSelection(1);
        type(contact, R.id.contactTextBoxMessage, "Where is my parcel?");
        contact.findViewById(R.id.contactButtonAdvance).performClick();
        // Waits until the service has sent a message to the contact address.
        waitFor(() -> ShopServer.lastMessageTo("service@example.com") != null);
        // The sent message is the customer's email, the chosen order and product as in the
        // expected string, then the typed text, separated by spaces.
        assertEquals("demo@example.com: WZYFGKRMD Hummingbird printed T-shirt Where is my parcel?", ShopServer.lastMessageTo("service@example.com"));
    }
}
