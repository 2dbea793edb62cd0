/*
 * Robolectric tests for the product page and the screens it opens: prices and the offer countdown,
 * cart and wishlist buttons, stock alerts, features, attachments, the gallery, attribute choice,
 * reviews and replies, customization fields, sharing, videos and custom buttons. openProduct()
 * runs the app from the splash screen to the home screen and opens a product as a product row
 * does, returning once the name label is filled. The product data comes from the local ShopServer,
 * and several tests change its configuration or review moderation first to get another layout or
 * behaviour. Child screens are launched from the intent their parent started, and form results are
 * carried back to the review list with receiveResult.
 */
package ir.torravel.prestashop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cpersia.R;

import ir.torravel.prestashop.Activities.AddProductCommentActivity;
import ir.torravel.prestashop.Activities.AttachmentsActivity;
import ir.torravel.prestashop.Activities.FeaturesActivity;
import ir.torravel.prestashop.Activities.FullScreenImageActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.OrderStep1Activity;
import ir.torravel.prestashop.Activities.ProductCommentsActivity;
import ir.torravel.prestashop.Activities.ProductPageActivity;
import ir.torravel.prestashop.Activities.ReplyProductCommentActivity;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.Activities.VideoViewActivity;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.SimpleRatingBar;
import ir.torravel.prestashop.adapters.AttributeAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import shopservice.ShopServer;

public class ProductTest extends AppTestBase {

    /** Starts the app to its home page and opens the product page from there, as a product row does. */
    private static ProductPageActivity openProduct(int idProduct, int idProductAttribute) {
        // The home screen is launched from the splash screen's intent, and the product page from
        // the intent that openProductPage starts, so the page gets the product id, attribute id
        // and name extras.
        MainActivity home = launch(MainActivity.class, nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        home.openProductPage(idProduct, idProductAttribute, "name");
        ProductPageActivity page = launch(ProductPageActivity.class, nextStarted(home));
        // A non-empty name label marks that the product data has been bound to the page.
        waitFor(() -> text(page, R.id.productPageLabelName).length() > 0);
        return page;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void productPageShowsNamePricesImagesAndCombinations() {
        ProductPageActivity page = openProduct(2, 0);
        assertEquals("Hummingbird printed sweater", text(page, R.id.productPageLabelName));
        // The price is $7.18 below the old price, that is 20% off: 35.90 × 0.8 = 28.72.
        assertEquals("$28.72", text(page, R.id.productPageLabelPrice));
        assertEquals("$35.90", text(page, R.id.productPageLabelOldPrice));
        // The first child of the full-size container is the image pager.
        ViewPager pager = (ViewPager) ((ViewGroup) page.findViewById(R.id.productPageViewFullSizeContainer)).getChildAt(0);
        // The pager shows the images of the chosen size only.
        assertEquals(1, pager.getAdapter().getCount());
        // The product has one attribute group, so the combinations container holds one row.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.productPageCombinationsContainer)).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.productPageCountDown).getVisibility());
        // The offer ends ten days after the shop started: 9 days and 23 hours are left.
        assertEquals("09", text(page, R.id.productPageCountdownD));
        assertEquals("23", text(page, R.id.productPageCountdownH));
        // Tags, then the related products.
        ViewGroup bottom = page.findViewById(R.id.productPageBottomContainer);
        // Child 0 of the bottom block is the tag list with two tags, and child 1 the related
        // products header.
        assertEquals(2, ((RecyclerView) bottom.getChildAt(0)).getAdapter().getItemCount());
        assertEquals("In the same category", ((TextView) bottom.getChildAt(1)).getText().toString());
        // The countdown ticks each second while the page is up, and no more once it is closed.
        TextView seconds = page.findViewById(R.id.productPageCountdownS);
        // The seconds label is cleared and the paused main looper advanced one second; a tick must
        // refill it with two digits.
        seconds.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, seconds.length());
        // Removing the decor view detaches the page's views; two more seconds of looper time must
        // then leave the cleared label empty, proving the ticks have stopped.
        page.getWindowManager().removeViewImmediate(page.getWindow().getDecorView());
        seconds.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, seconds.length());
    }

    /** The chooser of the attribute group at the index: a RecyclerView of swatches or radios, or a Spinner. */
    private static View chooser(ProductPageActivity page, int group) {
        // Each group row holds its label at child 0 and its choices at child 1; a spinner sits
        // inside a wrapper, so the spinner itself is returned instead of the wrapper.
        View items = ((ViewGroup) ((ViewGroup) page.findViewById(R.id.productPageCombinationsContainer)).getChildAt(group)).getChildAt(1);
        return items instanceof ViewGroup && ((ViewGroup) items).getChildAt(0) instanceof Spinner ? ((ViewGroup) items).getChildAt(0) : items;
    }

    private static String icon(ProductPageActivity page, int id) {
        return ((CustomButton) page.findViewById(id)).getIcon();
    }

    @Test
    public void addToCartWithAQuantityUpdatesTheCartBadge() {
        ProductPageActivity page = openProduct(4, 0);
        // The add button opens a quantity dialog, where 2 is typed and sent.
        page.findViewById(R.id.productPageButtonAddToCart).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.quantityWantedTextBoxQuantity)).setText("2");
        dialog.findViewById(R.id.quantityWantedButtonAddToCart).performClick();
        TextView badge = page.findViewById(R.id.toolbarButtonCartBadge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge turns visible after the add, showing the 2 units, and the add_to_cart request
        // carried qty 2.
        assertEquals("2", badge.getText().toString());
        assertEquals("2", ShopServer.lastRequest("add_to_cart").get("qty"));
    }

    @Test
    public void wishIconFollowsAddAndRemove() {
        ProductPageActivity page = openProduct(4, 0);
        // The liked button's icon glyph is compared with two fixed code points, one before the
        // product is wished and one after.
        assertEquals("\ue813", icon(page, R.id.productPageButtonLiked));
        page.findViewById(R.id.productPageButtonLiked).performClick();
        waitFor(() -> icon(page, R.id.productPageButtonLiked).equals("\ue812"));
        // The page opened again shows the shop's state.
        ProductPageActivity again = launch(ProductPageActivity.class, page.getIntent());
        waitFor(() -> icon(again, R.id.productPageButtonLiked).equals("\ue812"));
        again.findViewById(R.id.productPageButtonLiked).performClick();
        waitFor(() -> icon(again, R.id.productPageButtonLiked).equals("\ue813"));
        // The removal goes out as a remove_wish_product request whose action parameter names it.
        assertEquals("remove_wish_product", ShopServer.lastRequest("remove_wish_product").get("action"));
    }

    @Test
    public void guestAsksForAStockAlertByEmailAndRemovesIt() {
        ProductPageActivity page = openProduct(5, 0);
        View alert = page.findViewById(R.id.productPageButtonAlerted);
        // The alert button is shown on product 5, and a guest must give an email address in a
        // dialog.
        assertEquals(View.VISIBLE, alert.getVisibility());
        alert.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.getIdentityEditText)).setText("guest@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> icon(page, R.id.productPageButtonAlerted).equals("\uf0f3"));
        // The typed address goes as email_or_mobile in add_alert; a second click removes the alert
        // and the glyph changes again.
        assertEquals("guest@example.com", ShopServer.lastRequest("add_alert").get("email_or_mobile"));
        alert.performClick();
        waitFor(() -> icon(page, R.id.productPageButtonAlerted).equals("\ue815"));
    }

    @Test
    public void featuresAndAttachmentsOpenFromTheProductPage() {
        ProductPageActivity page = openProduct(1, 0);
        page.findViewById(R.id.productPageButtonFeatures).performClick();
        // Product 1 has four features, one row each.
        FeaturesActivity features = launch(FeaturesActivity.class, nextStarted(page));
        ViewGroup rows = features.findViewById(R.id.featuresContainer);
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals(4, rows.getChildCount());

        // The product page is still up, so its attachments button can be clicked after the
        // features screen was launched.
        page.findViewById(R.id.productPageButtonAttachments).performClick();
        AttachmentsActivity attachments = launch(AttachmentsActivity.class, nextStarted(page));
        ViewGroup cards = attachments.findViewById(R.id.activityAttachmentsContainer);
        // The first attachment card is the size guide, and its download button starts a view
        // intent on the file's URL.
        assertEquals("Size guide", ((TextView) cards.getChildAt(0).findViewById(R.id.attachmentItemLabelName)).getText().toString());
        cards.getChildAt(0).findViewById(R.id.attachmentItemButtonDownload).performClick();
        Intent open = nextStarted(attachments);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString().endsWith("size-guide.pdf"));
    }

    @Test
    public void imageOpensTheFullScreenGallery() {
        ProductPageActivity page = openProduct(7, 0);
        ViewPager pager = (ViewPager) ((ViewGroup) page.findViewById(R.id.productPageViewFullSizeContainer)).getChildAt(0);
        // The pager must have built its pages before a thumbnail is clicked and the first page
        // tapped.
        waitFor(() -> pager.getChildCount() > 0);
        RecyclerView thumbnails = (RecyclerView) ((ViewGroup) page.findViewById(R.id.productPageViewsBlock)).getChildAt(0);
        // The thumbnail strip is laid out by hand at 1080 by 300 so its second thumbnail view
        // exists to be clicked.
        thumbnails.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        thumbnails.layout(0, 0, 1080, 300);
        thumbnails.getChildAt(1).performClick();
        // Clicking thumbnail 1 moves the pager to image 1.
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(0).performClick();
        // The gallery opens at the pager's current image, 1 of 2, with a strip of two thumbnails.
        FullScreenImageActivity gallery = launch(FullScreenImageActivity.class, nextStarted(page));
        ViewPager fullScreen = gallery.findViewById(R.id.activityFullScreenImageViewPager);
        assertEquals(2, fullScreen.getAdapter().getCount());
        assertEquals(1, fullScreen.getCurrentItem());
        RecyclerView strip = gallery.findViewById(R.id.activityFullScreenImageRecyclerView);
        assertEquals(2, strip.getAdapter().getItemCount());
        waitFor(() -> fullScreen.getChildCount() > 0);
        // A tap on the image hides the controls, another shows them.
        fullScreen.getChildAt(0).findViewById(R.id.fullScreenImagePanelImage).performClick();
        assertEquals(View.GONE, gallery.findViewById(R.id.activityFullScreenImageButtonClose).getVisibility());
        fullScreen.getChildAt(0).findViewById(R.id.fullScreenImagePanelImage).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.activityFullScreenImageRecyclerViewContainer).getVisibility());
    }

    @Test
    public void attributePicksChooseTheCombinationItsPriceAndStock() {
        // Poster 11 starts at $29.00, and item 2 of its size spinner is the 80x120cm combination.
        ProductPageActivity poster = openProduct(11, 0);
        assertEquals("$29.00", text(poster, R.id.productPageLabelPrice));
        ((Spinner) chooser(poster, 0)).setSelection(2);
        // 80x120cm costs 20.00 more and has 5.00 off.
        waitFor(() -> text(poster, R.id.productPageLabelPrice).equals("$44.00"));
        // $29.00 plus 20.00 gives the old price $49.00, and taking 5.00 off gives the shown
        // $44.00.
        assertEquals("$49.00", text(poster, R.id.productPageLabelOldPrice));
        assertEquals("-$5.00", text(poster, R.id.productPageLabelReduction));

        ProductPageActivity shirt = openProduct(1, 0);
        // On product 1, group 0 is the sizes and group 1 the colours, both lists backed by
        // AttributeAdapter.
        RecyclerView sizes = (RecyclerView) chooser(shirt, 0), colors = (RecyclerView) chooser(shirt, 1);
        // M in white is sold out, M in black is not.
        ((AttributeAdapter) sizes.getAdapter()).selectItem(1);
        // With M chosen and the first colour still selected the combination is sold out, so the
        // availability text changes and the alert button shows.
        assertEquals("Product available with different options", text(shirt, R.id.productPageLabelAvailability));
        assertEquals(View.VISIBLE, shirt.findViewById(R.id.productPageButtonAlerted).getVisibility());
        ((AttributeAdapter) colors.getAdapter()).selectItem(1);
        assertEquals("In stock", text(shirt, R.id.productPageLabelAvailability));
        // A colour swatch is filled with its attribute's colour.
        colors.measure(0, 0);
        colors.layout(0, 0, 1000, 200);
        // measure(0, 0) passes an unspecified spec on both axes, and the fixed layout then creates
        // the swatch views; the first swatch's fill must be 0xFFFFFFFF.
        GradientDrawable swatch = (GradientDrawable) colors.getChildAt(0).findViewById(R.id.attributeImageView).getBackground();
        assertEquals(0xFFFFFFFF, swatch.getColor().getDefaultColor());
    }

    @Test
    public void addingMoreThanTheStockShowsTheShopsAnswer() {
        ProductPageActivity page = openProduct(12, 0);
        // Product 12 is asked for 9 units; the shop's refusal arrives as a new dialog, told apart
        // from the quantity dialog by identity, and the cart badge stays hidden.
        page.findViewById(R.id.productPageButtonAddToCart).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.quantityWantedTextBoxQuantity)).setText("9");
        dialog.findViewById(R.id.quantityWantedButtonAddToCart).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("There are not enough products in stock."));
        assertEquals(View.GONE, page.findViewById(R.id.toolbarButtonCartBadge).getVisibility());
    }

    /** The product's reviews, opened from its page. */
    private static ProductCommentsActivity openReviews(ProductPageActivity page) {
        // The reviews screen sets its list adapter only after loading, so the helper waits for it.
        page.findViewById(R.id.productPageButtonReviews).performClick();
        ProductCommentsActivity reviews = launch(ProductCommentsActivity.class, nextStarted(page));
        RecyclerView list = reviews.findViewById(R.id.commonRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        return reviews;
    }

    /** The review list's rows, laid out on a phone-sized screen. */
    private static RecyclerView rows(ProductCommentsActivity reviews) {
        RecyclerView list = reviews.findViewById(R.id.commonRecyclerView);
        // Measured and laid out on every call so rows for the current adapter data exist; 4000
        // pixels leaves room for every row the tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String rowText(ProductCommentsActivity reviews, int row, int id) {
        return ((TextView) rows(reviews).getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Launches the form that the list opened; started[0] keeps its intent for returnResult. */
    private static <T extends Activity> T form(ProductCommentsActivity reviews, Class<T> type, Intent[] started) {
        // started is a one-slot array so the caller gets the started intent back along with the
        // launched form.
        started[0] = nextStarted(reviews);
        return launch(type, started[0]);
    }

    private static void returnResult(ProductCommentsActivity reviews, Intent started, Activity form) {
        // The form must be finishing so its result code and data are set; receiveResult then
        // delivers them to the review list as onActivityResult would.
        waitFor(form::isFinishing);
        shadowOf(reviews).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void reviewsListAndVote() {
        ProductCommentsActivity reviews = openReviews(openProduct(1, 0));
        // Product 1 has three reviews: row 0 is titled Nice print and row 1 is by Ali.
        assertEquals(3, rows(reviews).getAdapter().getItemCount());
        assertEquals("Nice print", rowText(reviews, 0, R.id.productCommentItemLabelTitle));
        assertEquals("Ali", rowText(reviews, 1, R.id.productCommentItemLabelName));
        rows(reviews).getChildAt(0).findViewById(R.id.productCommentItemButtonVoteUp).performClick();
        // An up vote disables that row's button, and the request sent value 1.
        waitFor(() -> !rows(reviews).getChildAt(0).findViewById(R.id.productCommentItemButtonVoteUp).isEnabled());
        assertEquals("1", ShopServer.lastRequest("vote_product_comments").get("value"));
    }

    @Test
    public void reviewsThatFailToLoadOfferRetry() {
        // Only the splash screen is run before the reviews screen is launched directly for product
        // 999, which must end on the empty view with the progress bar hidden.
        nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        ProductCommentsActivity reviews = launch(ProductCommentsActivity.class, new Intent().putExtra("id_product", 999));
        waitFor(() -> reviews.findViewById(R.id.emptyViewContainer).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reviews.findViewById(R.id.commonProgressBar).getVisibility());
    }

    @Test
    public void aSecondVoteIsRefused() {
        ProductCommentsActivity reviews = openReviews(openProduct(1, 0));
        // Comment 2 is in row 0, as its up button is the one disabled after the vote; a later down
        // vote on it is answered with the already-voted message.
        reviews.voteComment(2, true);
        waitFor(() -> !rows(reviews).getChildAt(0).findViewById(R.id.productCommentItemButtonVoteUp).isEnabled());
        reviews.voteComment(2, false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("You have already voted for this review."));
    }

    @Test
    public void guestWritesAReviewThatTopsTheList() {
        ProductCommentsActivity reviews = openReviews(openProduct(1, 0));
        reviews.findViewById(R.id.productCommentsButtonAdd).performClick();
        Intent[] started = new Intent[1];
        // The form is launched from the intent the list started, kept in started for returnResult.
        AddProductCommentActivity add = form(reviews, AddProductCommentActivity.class, started);
        ((EditText) add.findViewById(R.id.addProductCommentTextBoxTitle)).setText("Good value");
        ((EditText) add.findViewById(R.id.addProductCommentTextBoxContent)).setText("Worth the price.");
        ((EditText) add.findViewById(R.id.addProductCommentTextBoxCustomerName)).setText("Reza");
        ViewGroup criteria = add.findViewById(R.id.addProductCommentCriterionContainer);
        ((SimpleRatingBar) criteria.getChildAt(0).findViewById(R.id.addProductCommentCriterionRatingBar)).setRating(4);
        add.findViewById(R.id.addProductCommentButtonAdvance).performClick();
        returnResult(reviews, started[0], add);
        // The new review is added at the top, giving four rows with it first.
        assertEquals(4, rows(reviews).getAdapter().getItemCount());
        assertEquals("Good value", rowText(reviews, 0, R.id.productCommentItemLabelTitle));
        // The criterion ratings go as JSON from criterion id to stars: the first criterion, id 1,
        // rated 4 gives {"1":4}.
        assertEquals("{\"1\":4}", ShopServer.lastRequest("add_product_comments").get("criterion"));
    }

    @Test
    public void aModeratedReviewWaitsForValidation() {
        // Moderation is switched on before the page is opened.
        ShopServer.setReviewModeration(true);
        ProductCommentsActivity reviews = openReviews(openProduct(7, 0));
        reviews.findViewById(R.id.productCommentsButtonAdd).performClick();
        Intent[] started = new Intent[1];
        AddProductCommentActivity add = form(reviews, AddProductCommentActivity.class, started);
        ((EditText) add.findViewById(R.id.addProductCommentTextBoxTitle)).setText("Fine");
        ((EditText) add.findViewById(R.id.addProductCommentTextBoxContent)).setText("Does the job.");
        ((EditText) add.findViewById(R.id.addProductCommentTextBoxCustomerName)).setText("Reza");
        ViewGroup criteria = add.findViewById(R.id.addProductCommentCriterionContainer);
        ((SimpleRatingBar) criteria.getChildAt(0).findViewById(R.id.addProductCommentCriterionRatingBar)).setRating(3);
        add.findViewById(R.id.addProductCommentButtonAdvance).performClick();
        returnResult(reviews, started[0], add);
        // Product 7 keeps its single row, since a moderated review is not listed yet.
        assertEquals(1, rows(reviews).getAdapter().getItemCount());
        // The guest has had their say.
        reviews.findViewById(R.id.productCommentsButtonAdd).performClick();
        // The add button now starts nothing, as this guest has already sent a review.
        assertEquals(null, shadowOf(reviews).getNextStartedActivity());
    }

    @Test
    public void anEmptyReviewFormIsRefused() {
        ProductCommentsActivity reviews = openReviews(openProduct(1, 0));
        reviews.findViewById(R.id.productCommentsButtonAdd).performClick();
        AddProductCommentActivity add = launch(AddProductCommentActivity.class, nextStarted(reviews));
        ViewGroup criteria = add.findViewById(R.id.addProductCommentCriterionContainer);
        ((SimpleRatingBar) criteria.getChildAt(0).findViewById(R.id.addProductCommentCriterionRatingBar)).setRating(0);
        // All text fields are empty and the only criterion is set to 0; the one validation message
        // lists every missing field and the form stays open.
        add.findViewById(R.id.addProductCommentButtonAdvance).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Please give a rating."));
        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(message.contains("The title is required.") && message.contains("The comment is required.") && message.contains("Your name is required."));
        assertTrue(!add.isFinishing());
    }

    @Test
    public void replyGoesUnderItsReview() {
        ProductCommentsActivity reviews = openReviews(openProduct(7, 0));
        // Row 0 of product 7 is Mina's review, and its reply button opens a reply form addressed
        // to her.
        rows(reviews).getChildAt(0).findViewById(R.id.productCommentItemButtonReply).performClick();
        Intent[] started = new Intent[1];
        ReplyProductCommentActivity reply = form(reviews, ReplyProductCommentActivity.class, started);
        assertEquals("Mina", ((TextView) reply.findViewById(R.id.replyProductCommentTextBoxTo)).getText().toString());
        ((EditText) reply.findViewById(R.id.replyProductCommentTextBoxContent)).setText("Mine too.");
        ((EditText) reply.findViewById(R.id.replyProductCommentTextBoxCustomerName)).setText("Reza");
        reply.findViewById(R.id.replyProductCommentButtonAdvance).performClick();
        returnResult(reviews, started[0], reply);
        // The reply is listed right after its review, as row 1 of two.
        assertEquals(2, rows(reviews).getAdapter().getItemCount());
        assertEquals("Mine too.", rowText(reviews, 1, R.id.productCommentItemLabelContent));
    }

    @Test
    public void customAppShowsTheProductInItsOwnLayout() {
        // custom_app switches the page to another layout, which has a separator before the
        // countdown, while the price label keeps its id.
        ShopServer.setConfiguration("custom_app", 1);
        ProductPageActivity page = openProduct(2, 0);
        assertEquals("$28.72", text(page, R.id.productPageLabelPrice));
        assertEquals(View.VISIBLE, page.findViewById(R.id.activityProductPageCustomSeparatorBeforeCountDown).getVisibility());
    }

    @Test
    public void drawerLayoutShowsTheProduct() {
        // With the drawer flag the page uses another layout but still shows product 4's price,
        // $12.90.
        ShopServer.setConfiguration("drawer_menu_in_product_page", 1);
        ProductPageActivity page = openProduct(4, 0);
        assertEquals("$12.90", text(page, R.id.productPageLabelPrice));
    }

    @Test
    public void offlinePageRetriesOnceOnline() {
        MainActivity home = launch(MainActivity.class, nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        // The active network is saved and then removed, so the page opens offline with the
        // connection message; it is restored before the retry button reloads the product.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.openProductPage(4, 0, "name");
        ProductPageActivity page = launch(ProductPageActivity.class, nextStarted(home));
        assertEquals("Please check your internet connection.", text(page, R.id.emptyViewLabel));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        page.findViewById(R.id.emptyViewButton).performClick();
        waitFor(() -> text(page, R.id.productPageLabelName).equals("Mountain fox notebook"));
    }

    @Test
    public void customizedProductGoesToTheCartWithItsTextAndPicture() throws Exception {
        // Product 10's customization container holds a text field at child 1 and a picture picker
        // at child 3.
        ProductPageActivity page = openProduct(10, 0);
        ViewGroup fields = page.findViewById(R.id.productPageCustomizationContainer);
        EditText text = (EditText) fields.getChildAt(1);
        text.setText("Happy birthday");
        page.findViewById(R.id.productPageButtonAddToCart).performClick();
        // Adding without the required picture is refused in a dialog, which is dismissed before
        // going on.
        assertTrue(dialogText().contains("Field \"Your picture\" is required."));
        dialog().dismiss();
        // Read permission is granted so a click on the picker starts the picking activity for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A picked picture whose row is gone leaves the field as it was.
        fields.getChildAt(3).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));

        // A picture saved in the media store, which the gallery hands back; its file's path is the DATA column.
        byte[] photo = new URL("http://localhost:" + ShopServer.DEFAULT_PORT + "/img/photo-8x8-FF0000.png").openStream().readAllBytes();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picked = page.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The picture bytes fetched from the shop server are written to the path in the row's DATA
        // column, creating its folders, so the picked uri leads to a real file; the same bytes are
        // compared with the cart picture later.
        try (Cursor row = page.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            Path file = Paths.get(row.getString(0));
            Files.createDirectories(file.getParent());
            Files.write(file, photo);
        }
        fields.getChildAt(3).performClick();
        // The second pick hands back the media store uri of that row.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        page.findViewById(R.id.productPageButtonAddToCart).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.quantityWantedButtonAddToCart).performClick();
        waitFor(() -> page.findViewById(R.id.toolbarButtonCartBadge).getVisibility() == View.VISIBLE);
        // The text went to the server as textField10, and the field is cleared after the add.
        assertEquals("Happy birthday", ShopServer.lastRequest("add_to_cart").get("textField10"));
        assertEquals("", text.getText().toString());

        // The cart row shows the picture that the shop serves back.
        page.findViewById(R.id.toolbarButtonCartContainer).performClick();
        OrderStep1Activity cart = launch(OrderStep1Activity.class, nextStarted(page));
        waitFor(() -> cart.findViewById(R.id.orderStep1ScrollView).getVisibility() == View.VISIBLE);
        // The second cart line is the customized product; its first picture URL must serve the
        // same bytes that were picked.
        String url = OrderStep1Activity.cartResponse.data.products.get(1).picture.get(0).url;
        assertArrayEquals(photo, new URL(url).openStream().readAllBytes());
        ViewGroup inner = ((ViewGroup) cart.findViewById(R.id.orderStep1ProductsContainer)).findViewById(R.id.cartProductInnerContainer);
        ImageView picture = (ImageView) ((ViewGroup) inner.getChildAt(inner.getChildCount() - 1)).getChildAt(0);
        // Each check advances the paused main looper by 200 ms before looking, as in
        // productImageIsShared.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return picture.getDrawable() != null;
        });
    }

    @Test
    public void productLinkIsShared() {
        ProductPageActivity page = openProduct(4, 0);
        page.findViewById(R.id.productPageButtonShare).performClick();
        // Item 0 of the share dialog shares the link: the started chooser carries the send intent
        // in EXTRA_INTENT, whose text begins with the product name and a URL.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent link = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).startsWith("Look at Mountain fox notebook: http://"));
    }

    @Test
    public void productImageIsShared() {
        // Write permission is granted before the page opens, so the image can be saved for
        // sharing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProductPageActivity page = openProduct(4, 0);
        ImageView image = (ImageView) ((ViewPager) ((ViewGroup) page.findViewById(R.id.productPageViewFullSizeContainer)).getChildAt(0)).getChildAt(0);
        // Picasso hands loaded images to the main thread after a 200 ms batch delay, on the paused clock.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null;
        });
        // Robolectric has no media store: the first image saved gets this uri, and its bytes land here.
        Uri media = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Registering an output stream for that uri captures the bytes the app writes to it.
        shadowOf(page.getContentResolver()).registerOutputStream(media, saved);
        page.findViewById(R.id.productPageButtonShare).performClick();
        // Item 1 shares the image: the send intent has the JPEG type, the saved uri as its stream
        // and the name with a URL as text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals(media, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The saved image is a JPEG.
        assertEquals((byte) 0xD8, saved.toByteArray()[1]);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Mountain fox notebook http://"));
    }

    @Test
    public void videoOpensThePlayer() {
        ProductPageActivity page = openProduct(7, 0);
        ViewGroup bottom = page.findViewById(R.id.productPageBottomContainer);
        // The video list is the last child of the bottom block, laid out at 1080 by 400 so its
        // first card exists.
        RecyclerView videos = (RecyclerView) bottom.getChildAt(bottom.getChildCount() - 1);
        videos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        videos.layout(0, 0, 1080, 400);
        assertEquals("The mug in use", ((TextView) videos.getChildAt(0).findViewById(R.id.productVideoItemLabel)).getText().toString());
        videos.getChildAt(0).findViewById(R.id.productVideoItemCardView).performClick();
        Intent play = nextStarted(page);
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("/video/mug-7.mp4"));
        // Launching the player with that intent checks that it starts from the url extra.
        launch(VideoViewActivity.class, play);
    }

    @Test
    public void quantityBelowTheMinimumIsRefused() {
        ProductPageActivity page = openProduct(12, 0);
        // Product 12 needs at least 2 units, shown on the button and prefilled in the dialog; 1 is
        // refused with the minimum-quantity message and the badge stays hidden.
        assertEquals("Add to cart (2)", ((CustomButton) page.findViewById(R.id.productPageButtonAddToCart)).getText().toString());
        page.findViewById(R.id.productPageButtonAddToCart).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText quantity = dialog.findViewById(R.id.quantityWantedTextBoxQuantity);
        assertEquals("2", quantity.getText().toString());
        quantity.setText("1");
        dialog.findViewById(R.id.quantityWantedButtonAddToCart).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .contains("The minimum purchase order quantity for the product Today is a good day framed poster is 2."));
        assertEquals(View.GONE, page.findViewById(R.id.toolbarButtonCartBadge).getVisibility());
    }

    @Test
    public void customButtonOpensItsLink() {
        ProductPageActivity page = openProduct(4, 0);
        // The first custom button opens its configured address in a view intent.
        CustomButton button = page.findViewById(R.id.productPageCustomButton1);
        assertEquals("Delivery and returns", button.getText().toString());
        button.performClick();
        Intent open = nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/content/delivery", open.getDataString());
    }
}
