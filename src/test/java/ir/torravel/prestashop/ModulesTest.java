/*
 * Robolectric tests that drive the app's shop-module screens against the local ShopServer: loyalty
 * points, saved carts, the prepaid wallet and referrals by phone. Each test begins with account(),
 * which puts the demo customer's credentials in the cookie, runs the app from the splash screen to
 * the home screen and follows the account options screen. open() then chooses a module by its
 * option key and follows the screen that option starts. The static field main keeps the home
 * screen from the latest account() call, so saveCart() must call account() before it adds products
 * through it. Assertions read the rendered views and the requests the server recorded, and
 * confirmation dialogs are accepted with yes().
 */
package ir.torravel.prestashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cpersia.R;
import com.google.android.material.tabs.TabLayout;

import ir.torravel.prestashop.Activities.AccountOptionsActivity;
import ir.torravel.prestashop.Activities.AddInvitationActivity;
import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.Activities.KeyuppsavedcartsActivity;
import ir.torravel.prestashop.Activities.KeyuppsavedcartsDetailActivity;
import ir.torravel.prestashop.Activities.LoyaltyActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.OrderStep1Activity;
import ir.torravel.prestashop.Activities.PrepaymentActivity;
import ir.torravel.prestashop.Activities.ReferralbyphoneActivity;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.CoreClasses.AccountOptionCore;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import shopservice.ShopServer;

public class ModulesTest extends AppTestBase {

    /**
     * Set by each account() call and read by saveCart(), which adds products through this home
     * screen; it is static because every helper that uses it is static.
     */
    private static MainActivity main;

    /** The demo customer's account options, from the app's start. */
    private static AccountOptionsActivity account() {
        // The credentials go into the cookie before the splash screen is built, so the app starts
        // with them already in place.
        G.getCookie().email = "demo@example.com";
        G.getCookie().password = "demo1234";
        // The splash screen is set up and the intent it starts is used to launch the home screen,
        // so the home screen gets the extras the splash screen put in.
        main = launch(MainActivity.class, nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        main.findViewById(R.id.appBarMainUser).performClick();
        return follow(main, AccountOptionsActivity.class);
    }

    /** Chooses the account option and launches the screen it opens. */
    private static <T extends Activity> T open(AccountOptionsActivity account, String option, Class<T> type) {
        // The option key is passed as both of the arguments that gotoOption takes after the
        // activity.
        AccountOptionCore.gotoOption(account, option, option);
        return follow(account, type);
    }

    private static boolean shows(View v, String text) {
        return find(v, text) != null;
    }

    @Test
    public void loyaltyPointsBecomeAVoucher() {
        // The demo customer starts with 5 available points in two point rows and no vouchers;
        // turning the points into a voucher must empty the balance and leave exactly one voucher.
        LoyaltyActivity loyalty = open(account(), "module-loyalty", LoyaltyActivity.class);
        idle();
        View info = loyalty.informationFragment.getView();
        assertTrue(shows(info, "Points available: 5"));
        RecyclerView points = (RecyclerView) loyalty.pointsFragment.getView();
        assertEquals(2, points.getAdapter().getItemCount());
        ((TabLayout) loyalty.findViewById(R.id.loyaltyTabs)).getTabAt(2).select();
        // The vouchers tab, at index 2, is selected and the looper idled before vouchersFragment's
        // view is read, so that fragment has a view to search.
        idle();
        assertTrue(shows(loyalty.vouchersFragment.getView(), "You have no loyalty vouchers yet."));
        info.findViewById(R.id.loyaltyInformationButtonTransformation).performClick();
        // The transformation button only raises a confirmation; accepting it is what sends the
        // conversion.
        yes();
        // The information fragment's view is read afresh on each check rather than through info.
        waitFor(() -> shows(loyalty.informationFragment.getView(), "Points available: 0"));
        assertTrue(shows(loyalty.informationFragment.getView(), "Points become available when their order is delivered."));
        RecyclerView vouchers = loyalty.vouchersFragment.getView().findViewById(R.id.commonRecyclerView);
        assertEquals(1, vouchers.getAdapter().getItemCount());
    }

    /** Saves a cart of products 4 and 7, two of each, as "Birthday" and opens the saved carts. */
    private static KeyuppsavedcartsActivity saveCart() {
        AccountOptionsActivity account = account();
        HashMap<String, String> fields = new HashMap<>();
        // One map serves both add requests, each asking for quantity 2.
        fields.put("qty", "2");
        main.requestAddToCart(4, 0, fields, null);
        // nb_products counts units, not lines: 2 after the first add and 2 + 2 = 4 after the
        // second, so each wait also proves a request finished before the next is sent.
        waitFor(() -> G.getCookie().nb_products == 2);
        main.requestAddToCart(7, 0, fields, null);
        waitFor(() -> G.getCookie().nb_products == 4);
        main.findViewById(R.id.toolbarButtonCartContainer).performClick();
        OrderStep1Activity cart = follow(main, OrderStep1Activity.class);
        // The save button in the cart toolbar is clicked only once it is shown.
        waitFor(() -> cart.findViewById(R.id.toolbarButton1).isShown());
        cart.findViewById(R.id.toolbarButton1).performClick();
        ((EditText) dialog().findViewById(R.id.getIdentityEditText)).setText("Birthday");
        // Confirms the name dialog; waiting for the server to record the save means the saved
        // carts list opened next already contains this cart.
        yes();
        waitFor(() -> ShopServer.lastRequest("add_keyuppsavedcarts") != null);
        return open(account, "module-keyuppsavedcarts", KeyuppsavedcartsActivity.class);
    }

    @Test
    public void savedCartsAreSavedShownLoadedAndDeleted() throws Exception {
        KeyuppsavedcartsActivity saved = saveCart();
        RecyclerView list = saved.findViewById(R.id.commonRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // Opens the detail of saved cart 1, the only one in the list.
        saved.requestInvoice(1);
        KeyuppsavedcartsDetailActivity detail = follow(saved, KeyuppsavedcartsDetailActivity.class);
        assertTrue(shows(detail.getWindow().getDecorView(), "Birthday"));
        detail.findViewById(R.id.keyuppsavedcartsDetailButtonDownload).performClick();
        // The download button starts an intent whose data is the invoice URL, which the test then
        // fetches from the running server.
        String invoice = nextStarted(detail).getDataString();
        assertTrue(invoice.endsWith("/keyuppsavedcarts/1.pdf"));
        HttpURLConnection pdf = (HttpURLConnection) new URL(invoice).openConnection();
        assertEquals("application/pdf", pdf.getContentType());
        // The first four bytes are decoded as ISO-8859-1, which maps each byte to one character,
        // and must spell the PDF file signature.
        assertEquals("%PDF", new String(pdf.getInputStream().readNBytes(4), StandardCharsets.ISO_8859_1));
        detail.findViewById(R.id.keyuppsavedcartsDetailButtonLoad).performClick();
        // After the load confirmation the cart screen starts, holding the two saved lines,
        // products 4 and 7.
        yes();
        assertEquals(OrderStep1Activity.class.getName(), nextStarted(detail).getComponent().getClassName());
        assertEquals(2, OrderStep1Activity.cartResponse.data.products.size());
        // Deleting uses the same confirm-then-yes pattern; the list then empties and its empty
        // view is shown.
        saved.confirmDeleteCart(1, "Birthday");
        yes();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(saved.findViewById(R.id.emptyViewContainer).isShown());
    }

    @Test
    public void aSavedCartLoadsWithoutAProductGone() {
        KeyuppsavedcartsActivity saved = saveCart();
        // Product 7 is removed on the server after the cart was saved, so loading the cart yields
        // only product 4 and a notice that a product is no longer sold.
        ShopServer.removeProduct(7);
        saved.confirmLoadCart(1);
        yes();
        OrderStep1Activity cart = follow(saved, OrderStep1Activity.class);
        assertEquals(1, OrderStep1Activity.cartResponse.data.products.size());
        assertEquals(4, OrderStep1Activity.cartResponse.data.products.get(0).id_product);
        waitFor(() -> shows(cart.getWindow().getDecorView(), "A product of this cart is no longer sold."));
    }

    @Test
    public void walletPaysAndCancelsPartialPayments() {
        PrepaymentActivity wallet = open(account(), "module-prepayment", PrepaymentActivity.class);
        View screen = wallet.getWindow().getDecorView();
        // The demo wallet starts at $30.00 with three rows; the row at position 2 is the recharge,
        // which has no pay or cancel buttons.
        assertTrue(shows(screen, "Balance: $30.00"));
        RecyclerView list = wallet.findViewById(R.id.commonRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // A row bound to the recharge (no buttons), then reused for a partial payment, shows them.
        RecyclerView.Adapter rows = list.getAdapter();
        // Binding position 2 first hides both buttons, so the later bind of position 0 must set
        // them back to VISIBLE.
        RecyclerView.ViewHolder row = rows.createViewHolder(list, 0);
        rows.bindViewHolder(row, 2);
        rows.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.prepaymentItemButtonPay).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.prepaymentItemButtonCancel).getVisibility());
        // Cancelling payment 3 removes its row, leaving two.
        wallet.confirmCancel(3);
        yes();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Paying payment 2 opens the cart screen with the WALLET2 discount applied.
        wallet.payPartial(2);
        assertEquals(OrderStep1Activity.class.getName(), nextStarted(wallet).getComponent().getClassName());
        assertEquals("WALLET2", OrderStep1Activity.cartResponse.data.discounts.get(0).code);
        // account() starts the app again to reread the wallet: the balance falls from $30.00 to
        // $20.00, so paying payment 2 took $10.00.
        PrepaymentActivity after = open(account(), "module-prepayment", PrepaymentActivity.class);
        assertTrue(shows(after.getWindow().getDecorView(), "Balance: $20.00"));
    }

    @Test
    public void rechargeOpensTheWalletCategory() {
        PrepaymentActivity wallet = open(account(), "module-prepayment", PrepaymentActivity.class);
        View recharge = wallet.findViewById(R.id.prepaymentButtonAdd);
        // The recharge button must be enabled before it is clicked to open the wallet category.
        assertTrue(recharge.isEnabled());
        recharge.performClick();
        ViewGroup products = follow(wallet, CategoryActivity.class).findViewById(R.id.commonProductListProductsContainer);
        waitFor(() -> products.getChildCount() > 0);
        // The product container is measured and laid out by hand at 1080 by 2000 pixels before its
        // text is searched.
        products.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        products.layout(0, 0, 1080, 2000);
        assertTrue(shows(products, "Wallet credits $20"));
    }

    @Test
    public void friendsAreInvitedAndReminded() {
        ReferralbyphoneActivity referral = open(account(), "module-referralbyphone", ReferralbyphoneActivity.class);
        ((TabLayout) referral.findViewById(R.id.referralbyphoneTabs)).getTabAt(1).select();
        // Tab 1 holds the invitations; selecting it and idling gives invitationsFragment a view.
        idle();
        View invitations = referral.invitationsFragment.getView();
        invitations.findViewById(R.id.invitationsButtonInvite).performClick();
        AddInvitationActivity add = follow(referral, AddInvitationActivity.class);
        ((EditText) add.findViewById(R.id.addInvitationTextBoxFirstName)).setText("Sara");
        ((EditText) add.findViewById(R.id.addInvitationTextBoxLastName)).setText("Friend");
        ((EditText) add.findViewById(R.id.addInvitationTextBoxIdentity)).setText("sara@example.com");
        add.findViewById(R.id.addInvitationButtonAdvance).performClick();
        waitFor(add::isFinishing);
        // The finished form's result code and intent are handed to the referral screen by
        // receiveResult, as onActivityResult would receive them.
        shadowOf(referral).receiveResult(new Intent(referral, AddInvitationActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
        RecyclerView list = invitations.findViewById(R.id.commonRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // The message sent to the invited address carries 09120000001, the number that
        // aCustomerIsNotInvited shows belongs to an existing customer.
        assertTrue(ShopServer.lastMessageTo("sara@example.com").contains("09120000001"));
        referral.resendInvitation(1);
        // The resend request must reach the server before the friends tab is checked; no friend
        // has registered yet.
        waitFor(() -> ShopServer.lastRequest("resend_referralbyphone") != null);
        idle();
        assertTrue(shows(referral.friendsFragment.getView(), "None of your friends has registered yet."));
    }

    @Test
    public void aPaymentAboveTheBalanceIsRefused() {
        PrepaymentActivity wallet = open(account(), "module-prepayment", PrepaymentActivity.class);
        // Payment 2 is paid first and the cart screen it starts is consumed; payment 3 then asks
        // for more than is left in the wallet and is refused in a dialog.
        wallet.payPartial(2);
        nextStarted(wallet);
        wallet.payPartial(3);
        assertTrue(dialogText().contains("Your wallet balance is too low for this payment."));
    }

    @Test
    public void aCustomerIsNotInvited() {
        ReferralbyphoneActivity referral = open(account(), "module-referralbyphone", ReferralbyphoneActivity.class);
        // openAddInvitation() opens the form directly, without going through the invitations tab.
        referral.openAddInvitation();
        AddInvitationActivity add = follow(referral, AddInvitationActivity.class);
        ((EditText) add.findViewById(R.id.addInvitationTextBoxFirstName)).setText("Demo");
        ((EditText) add.findViewById(R.id.addInvitationTextBoxLastName)).setText("Again");
        ((EditText) add.findViewById(R.id.addInvitationTextBoxIdentity)).setText("09120000001");
        add.findViewById(R.id.addInvitationButtonAdvance).performClick();
        // A phone number that belongs to an existing customer is refused, and the form stays open.
        assertTrue(dialogText().contains("This friend is already a customer."));
        assertFalse(add.isFinishing());
    }
}
