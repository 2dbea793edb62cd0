/*
 * Shows one product page: onCreate picks a layout, binds its views and calls loadProduct, whose
 * get_product_by_id reply reaches handleResponse, is decoded by onProductLoaded and, once the
 * content container has a width, is drawn by bindProduct. For products with attribute groups,
 * findSelectedCombination is the hub: it turns the spinner and swatch selections into a
 * combination and pushes that combination's stock, prices, images, reference, loyalty and wish or
 * alert icons into the views. Add-to-cart gathers customization text and picture paths, may ask
 * for a quantity, and hands form fields to the inherited requestAddToCart. The wish and alert
 * buttons keep their state in the icon they show, which decides whether an add or a remove request
 * is sent, and the matching response handlers flip the icon. The image on screen is tracked by id
 * in selectedImageId, so the pager, the thumbnails and the full-screen gallery stay on the same
 * picture when the list is refiltered.
 */
package ir.torravel.prestashop.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cpersia.R;
import com.google.android.material.card.MaterialCardView;

import ir.torravel.prestashop.Classes.BaseActivity;
import ir.torravel.prestashop.Classes.BaseHeaderActivity;
import ir.torravel.prestashop.Classes.ButtonStyler;
import ir.torravel.prestashop.Classes.CustomButton;
import ir.torravel.prestashop.Classes.DrawerStyler;
import ir.torravel.prestashop.Classes.FabMenu;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ImageLoader;
import ir.torravel.prestashop.Classes.ImageShareHelper;
import ir.torravel.prestashop.Classes.MenuItem;
import ir.torravel.prestashop.Classes.ProductCountdown;
import ir.torravel.prestashop.Classes.SlideIndicator;
import ir.torravel.prestashop.Classes.SimpleRatingBar;
import ir.torravel.prestashop.Classes.SpacingDecoration;
import ir.torravel.prestashop.Classes.StringListPair;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.CoreClasses.BottomRibbonCore;
import ir.torravel.prestashop.CoreClasses.ImageCore;
import ir.torravel.prestashop.CoreClasses.LayoutCore;
import ir.torravel.prestashop.CoreClasses.ProductCustomButtonCore;
import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.CoreClasses.Tr;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.Modules.ProductAlert;
import ir.torravel.prestashop.Modules.WishProduct;
import ir.torravel.prestashop.PrestaShopClasses.CombinationCore;
import ir.torravel.prestashop.PrestaShopClasses.CustomizationCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductCore;
import ir.torravel.prestashop.PrestaShopClasses.ProductionCore;
import ir.torravel.prestashop.PrestaShopClasses.SpecificPriceCore;
import ir.torravel.prestashop.adapters.TagAdapter;
import ir.torravel.prestashop.adapters.ImageListAdapter;
import ir.torravel.prestashop.adapters.CategoryPathAdapter;
import ir.torravel.prestashop.adapters.CustomCategoryPathAdapter;
import ir.torravel.prestashop.adapters.ProductImagesAdapter;
import ir.torravel.prestashop.adapters.AttributeAdapter;
import ir.torravel.prestashop.adapters.ProductVideoAdapter;
import ir.torravel.prestashop.adapters.TagAdapter3;
import ir.torravel.prestashop.devices.DeviceType;
import ir.torravel.prestashop.ui.ActivityHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements ActivityHost through getActivity and setSelectedIndex, and relies on members
 * inherited through BaseActivity such as pendingRequest, showErrorState, showEmptyState,
 * requestAddToCart and onAddedToCart.
 */
public class ProductPageActivity
        extends BaseActivity
        implements ActivityHost {

    /**
     * Border color for the separators, parsed from custom_colors.cards_border of
     * G.getConfiguration() when the activity object is constructed, before onCreate runs;
     * bindSeparators paints all three separators with it.
     */
    private final int cardBorderColor = ToolsCore.fromHtml(
            G.getConfiguration().custom_colors.cards_border
    );

    /**
     * Width in pixels of contentContainer, read in setupActions just before bindProduct runs;
     * bindBanner, addVideos and every product slider size themselves from it, so it is 0 until
     * then.
     */
    private int screenWidth;
    /**
     * While true, findSelectedCombination returns null at once; selectCombinationSpinners sets it
     * around its own selections so the spinner listeners do not recompute the page halfway
     * through.
     */
    private boolean updatingCombination = false;
    /**
     * Set on the first showFullDescription call so the full description text or web view is built
     * only once; later toggles only swap visibility.
     */
    private boolean descriptionShown = false;
    /**
     * Set in onCreate before loadProduct; addVideos switches on it and addLayoutSection passes it
     * on, so it must be set before the product is bound.
     */
    private DeviceType screenSize = null;
    /**
     * App font from HomeLayoutBuilder.getAppFont, set in onCreate and used for the customization
     * buttons, text boxes and labels.
     */
    private Typeface typeface = null;
    private int paddingPx = ToolsCore.dpToPx(8);
    private ProductCore.FullyLoadedProduct product;
    /**
     * Id of the image on screen, 0 until one is recorded. It survives refiltering: loadImages
     * reopens the pager on this image when it is still in the list, and openFullScreenImages
     * starts from it.
     */
    private int selectedImageId = 0;
    /**
     * Image ids in the same order as the pager pages, reversed in RTL; replaced by each loadImages
     * call and indexed by setCurrentImageFromIndex.
     */
    private ArrayList<Integer> imageIds = new ArrayList<>();
    /**
     * Keyed by id_attribute_group: the Spinner of each select group, read back by
     * findSelectedCombination and set by selectCombinationSpinners.
     */
    private SparseArray<Spinner> spinners = new SparseArray<>();
    /**
     * Keyed by id_attribute_group: the adapter of each color or radio group, whose selected item
     * holds the chosen attribute id.
     */
    private SparseArray<AttributeAdapter> attributeAdapters = new SparseArray<>();
    /**
     * Keyed by id_attribute_group: a map from attribute id to its list position in that group,
     * filled for select, color and radio groups alike.
     */
    private SparseArray<SparseIntArray> attributeIndexes = new SparseArray<>();
    /**
     * Created at the end of bindProduct and null before it, so shareImage and the share permission
     * result depend on the product having been bound.
     */
    private ImageShareHelper shareManager;
    /**
     * Looked up only when the product has customization fields; buildCustomizationFields adds the
     * labels and inputs into it.
     */
    private LinearLayout customizationContainer = null;
    /**
     * Web views returned by the HTML description helpers, kept so onDestroy can destroy them.
     */
    private WebView shortDescriptionWebView = null;
    private WebView descriptionWebView = null;
    private CardView loyaltyCardView = null;
    private View countDownView;
    /**
     * The two separator fields are assigned only by bindSeparators, which this file calls only
     * from applyPageType; otherwise they stay null, hence the null checks in updatePrices,
     * hidePriceViews and updateCountDown.
     */
    private View separatorBeforePrice;
    private View separatorBeforeCountDown;
    /**
     * Exists only when album_type is 2, together with thumbnailsRecycler; loadImages feeds it the
     * cart-type URLs.
     */
    private ImageListAdapter imagesAdapter;
    private TextView nameLabel;
    private TextView referenceLabel;
    private TextView quantityLabel;
    private TextView availabilityLabel;
    /**
     * Looked up in bindProductDetails only when last_quantities is above 0 and a label exists, so
     * it may stay null and every later use checks first.
     */
    private TextView lastQuantitiesLabel;
    /**
     * Looked up in bindProductDetails only when the product's can_display_availability_date is 1.
     */
    private TextView availabilityDateLabel;
    private TextView priceLabel;
    private TextView oldPriceLinearLabel;
    private TextView reductionLinearLabel;
    private TextView oldPriceLabel;
    private TextView reductionLabel;
    /**
     * The pack, eco-tax and unit price labels are looked up lazily in updatePrices the first time
     * a value needs showing and are null until then.
     */
    private TextView packPriceLabel;
    private TextView ecoTaxLabel;
    private TextView unitPriceLabel;
    private TextView descriptionShortLabel;
    private TextView descriptionLabel;
    private TextView descriptionPreviewLabel;
    private CustomButton addToCartButton;
    private CustomButton callButton;
    private CustomButton featuresButton;
    private CustomButton reviewsButton;
    private CustomButton switchDescriptionButton;
    /**
     * Visible only when loadImages filtered some images out; clicking it calls resetImages.
     */
    private CustomButton resetImagesButton;
    private CustomButton shareButton;
    private CustomButton wishButton;
    private CustomButton alertButton;
    private TableLayout discountsTable;
    private CardView discountsCardView = null;
    private LinearLayout descriptionContainer;
    private LinearLayout combinationsContainer;
    private LinearLayout bottomContainer;
    private LinearLayout primaryButtonsContainer;
    private LinearLayout fullSizeContainer;
    private LinearLayout viewsBlock;
    private ViewGroup quantityContainer;
    private ViewGroup contentContainer;
    /**
     * The customization picture button that started the current image pick; onActivityResult
     * writes the chosen file name and path onto it.
     */
    private View pendingPickerButton = null;
    /**
     * Product and combination ids read from the intent extras, 0 when absent, and sent with
     * get_product_by_id.
     */
    private int productId;
    private int attributeId;
    private TextView loyaltyTextView;
    String productName;
    private SimpleRatingBar ratingBar = null;
    private ViewPager imagePager = null;
    private ProductImagesAdapter pagerAdapter = null;
    /**
     * The decoded product response kept by onProductLoaded; setupActions reads its data for the
     * toolbar title, bindProduct and the fab decision.
     */
    private ProductCore.FullyLoadedProductResponse response;
    /**
     * Only one of thumbnailsRecycler and thumbnailStrip is created: the list when album_type is 2,
     * the dot strip otherwise; loadImages branches on the same test.
     */
    private RecyclerView thumbnailsRecycler;
    private SlideIndicator thumbnailStrip = null;
    private ButtonStyler buttonStyler =
            new ButtonStyler(
                    this
            );

    /**
     * Looks up the three separators and paints each with cardBorderColor; only the countdown and
     * price separators are kept in fields because later code changes their visibility.
     */
    private void bindSeparators() {

        separatorBeforeCountDown = findViewById(
                R.id.activityProductPageCustomSeparatorBeforeCountDown
        );

        View separatorBeforeName = findViewById(
                R.id.activityProductPageCustomSeparatorBeforeName
        );

        separatorBeforePrice = findViewById(
                R.id.activityProductPageCustomSeparatorBeforePrice
        );

        separatorBeforeCountDown.setBackgroundColor(
                cardBorderColor
        );

        separatorBeforeName.setBackgroundColor(
                cardBorderColor
        );

        separatorBeforePrice.setBackgroundColor(
                cardBorderColor
        );

    }

    /**
     * Reveals the full description. On the first call it also fills it, as an HTML view when
     * description_allow_html is 1 or as plain text otherwise, and sets descriptionShown so later
     * calls skip that work.
     */
    private void showFullDescription() {
        if (!descriptionShown) {
            descriptionShown = true;
            if (product.description_allow_html == 1) {
                // The helper receives descriptionLabel and the description with its CSS; the
                // WebView it returns is kept in descriptionWebView for onDestroy.
                descriptionWebView = HomeLayoutBuilder.replaceWithVideoHtmlView(
                        this,
                        descriptionLabel,
                        product.description,
                        product.description_css
                );
            } else {
                // The configured size overrides the layout's text size only when font_sizes exists
                // and description is positive; 0 keeps the layout size.
                if (G.getConfiguration().font_sizes != null && G.getConfiguration().font_sizes.description > 0) {
                    descriptionLabel.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            G.getConfiguration().font_sizes.description
                    );
                }
                descriptionLabel.setText(
                        product.description
                );
                descriptionLabel.setTextColor(
                        ToolsCore.fromHtml(
                                G.getConfiguration().colors.description_fg
                        )
                );
            }
        }
        // Preview and full description never show together: opening hides the preview, and
        // hideDescription reverses this.
        descriptionPreviewLabel.setVisibility(View.GONE);
        descriptionContainer.setVisibility(View.VISIBLE);
        // A value of 0 gives a text button; any other value shows an icon, matching the icon
        // branches of updateDescriptions and hideDescription.
        if (G.getConfiguration().use_icon_for_description_switch == 0) {
            switchDescriptionButton.setText(
                    Tr.trans("Show less")
            );
        } else {
            switchDescriptionButton.setTexts(
                    null,
                    "\ue809"
            );
        }
    }

    /**
     * Binding for the non-custom layout path of onCreate; the custom path does the same lookups in
     * applyPageType plus bindSeparators. bindViews runs first so the empty-state button works
     * before loadProduct can fail.
     */
    private void initViews() {
        bindViews();
        findTextViews();
        bindButtonViews();
        findButtons();
        findViews();
        initCartButton();
    }

    /**
     * Shows the loyalty card with the given text, or hides it when the text is null, empty or
     * blank. The text and symbol colors are resolved on the first visible call only, because
     * loyaltyTextView is null until then.
     */
    private void showLoyalty(String loyalty) {
        if (ToolsCore.isNullOrWhiteSpace(loyalty)) {
            hideLoyalty();
        } else {
            if (loyaltyTextView == null) {
                loyaltyTextView = findViewById(R.id.loyaltyText);
                loyaltyTextView.setTextColor(
                        ToolsCore.fromHtml(
                                G.getConfiguration().colors.product_loyalty_text_fg
                        )
                );
                ((TextView) findViewById(R.id.loyaltySymbol)).setTextColor(
                        ToolsCore.fromHtml(
                                G.getConfiguration().colors.product_loyalty_symbol_fg
                        )
                );
            }
            ButtonStyler.styleCard(loyaltyCardView);
            loyaltyTextView.setText(loyalty);
            loyaltyCardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click handler of the alert button. It sends at once when G.hasCustomerDisplay() is true or
     * the alerted icon is showing, in which case submitAlert picks remove_alert; otherwise, unless
     * alert_type is 1, it first asks for an email or mobile. With alert_type 1 and neither
     * condition nothing happens, which is the case where bindProduct and findSelectedCombination
     * hide this button.
     */
    private void toggleAlert() {
        if (G.hasCustomerDisplay() || alertButton.getIcon().equals("\uf0f3")) {
            submitAlert(null);
        } else if (product.alert_type != 1) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(
                            this
                    );
            LayoutInflater inflater =
                    getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.get_identity, null);
            TextView label = dialogView.findViewById(R.id.getIdentityLabel);
            HomeLayoutBuilder.setTextStyled(label, G.getConfiguration().registration_settings.email_or_mobile_label);
            EditText textBox = dialogView.findViewById(R.id.getIdentityEditText);
            builder.setView(dialogView);
            // Blank input sends nothing; the positive button closes the dialog either way.
            builder.setPositiveButton(Tr.trans("OK"),
                    (d, which) -> {
                        String identity = textBox.getText().toString();
                        if (!ToolsCore.isNullOrWhiteSpace(identity)) {
                            submitAlert(identity);
                        }
                    });
            builder.setNegativeButton(Tr.trans("Cancel"),
                    (d, id) -> d.cancel());
            AlertDialog alertDialog = builder.create();
            HomeLayoutBuilder.showStyledDialog(alertDialog, true);
        }
    }

    /**
     * With display false the button is hidden; otherwise alerted picks the filled color and icon
     * and not alerted the empty ones. The icon set here is the state that toggleAlert and
     * submitAlert read back, so every change must go through this method to keep the next request
     * correct.
     */
    private void updateAlertIcon(boolean alerted, boolean display) {
        if (display) {
            if (alerted) {
                alertButton.setTextColor(
                        ToolsCore.fromHtml(
                                G.getConfiguration().colors.icon_alert_fill_f
                        )
                );
                alertButton.setTexts(
                        null,
                        "\uf0f3"
                );
            } else {
                alertButton.setTextColor(
                        ToolsCore.fromHtml(
                                G.getConfiguration().colors.icon_alert_empty_f
                        )
                );
                alertButton.setTexts(
                        null,
                        "\ue815"
                );
            }
            alertButton.setVisibility(View.VISIBLE);
        } else {
            alertButton.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses which combination the wish applies to from wish_type: 2 uses the selected
     * combination, or 0 when the product has no combinations, and stops when the selection matches
     * none; 1 always uses 0; any other value sends nothing.
     */
    private void toggleWish() {
        int id_product_attribute = 0;
        if (product.wish_type == 2) {
            if (product.combinations != null && product.combinations.size() > 0) {
                CombinationCore.Combination combination = findSelectedCombination(true, false);
                if (combination == null) {
                    return;
                }
                id_product_attribute = combination.id_product_attribute;
            }
        } else if (product.wish_type != 1) {
            return;
        }
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("id_product", String.valueOf(product.id_product));
        arguments.put("id_product_attribute", String.valueOf(id_product_attribute));
        // The action follows the icon: the not-liked icon set by updateWishIcon sends
        // add_wish_product and any other icon remove_wish_product; onSwitchWishResponse compares
        // its requestType against the same name.
        pendingRequest = ApiRequester.requestWithLoading(
                this,
                wishButton.getIcon().equals("\ue813")
                ? "add_wish_product"
                : "remove_wish_product",
                arguments
        );
    }

    /**
     * With display false the button is hidden; otherwise liked picks the filled color and icon and
     * not liked the empty ones. The icon is the state that toggleWish reads, so
     * onSwitchWishResponse and findSelectedCombination must update it through here.
     */
    private void updateWishIcon(boolean liked, boolean display) {
        if (display) {
            if (liked) {
                wishButton.setTextColor(
                        ToolsCore.fromHtml(
                                G.getConfiguration().colors.icon_wish_fill_f
                        )
                );
                wishButton.setTexts(
                        null,
                        "\ue812"
                );
            } else {
                wishButton.setTextColor(
                        ToolsCore.fromHtml(
                                G.getConfiguration().colors.icon_wish_empty_f
                        )
                );
                wishButton.setTexts(
                        null,
                        "\ue813"
                );
            }
            wishButton.setVisibility(View.VISIBLE);
        } else {
            wishButton.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a bold heading named after the layout and then a product slider for it to
     * bottomContainer; callers check first that the layout has products. The slider is sized from
     * screenSize and screenWidth, so this runs only after setupActions has measured the container.
     */
    private void addLayoutSection(LayoutCore.Layout layout) {
        TextView title = new TextView(
                this
        );
        HomeLayoutBuilder.setHeadingText(title, layout.name);
        title.setTypeface(
                HomeLayoutBuilder.getAppFont(
                        this
                ),
                Typeface.BOLD
        );
        title.setPadding(paddingPx, paddingPx, paddingPx, 0);
        bottomContainer.addView(title);
        HomeLayoutBuilder.bindProductSlider(
                this,
                bottomContainer,
                layout,
                screenSize,
                screenWidth,
                0,
                0
        );
    }

    /**
     * Closes the dialog, then adds to cart only for a whole number above 0: "5" becomes
     * addToCart("5") and "007" is sent as "7" because the parsed number is turned back into text,
     * while "0", "-2", an empty box or text that does not parse are dropped without any message.
     */
    private void applyQuantityInput(AlertDialog dialog, EditText textBox) {
        dialog.dismiss();
        String input = textBox.getText().toString();
        try {
            int quantity = Integer.parseInt(input);
            if (quantity > 0) {
                addToCart(String.valueOf(quantity));
            }
        } catch (NumberFormatException ignored) {

        }
    }

    /**
     * Builds the form for requestAddToCart. A null quantity sends force_minimal_quantity instead
     * of qty; the direct button path and the stock-warning dialog pass null, applyQuantityInput
     * passes a parsed positive count.
     */
    private void addToCart(String quantity) {
        CombinationCore.Combination combination = null;
        int id_product_attribute = 0;
        // With combinations, a selection that matches none stops here with a warning; without
        // combinations id_product_attribute stays 0.
        if (product.combinations != null && product.combinations.size() > 0) {
            combination = findSelectedCombination(true, true);
            if (combination == null) {
                ToolsCore.displayWarning(Tr.trans("Attributes not selected!"));
                return;
            }
            id_product_attribute = combination.id_product_attribute;
        }
        // Repeats the required-field check; null means buildCartCustomization has already shown
        // the errors.
        CustomizationCore.CartCustomization customization = buildCartCustomization();
        if (customization == null) {
            return;
        }
        HashMap<String, String> textFields = new HashMap<>();
        HashMap<String, String> fileFields = new HashMap<>();
        // Keys come from customizationKey: text field 7 holding "blue" becomes textField7=blue in
        // textFields, and picture field 9 becomes file9 mapped to its absolute path in fileFields.
        // Entries with empty values are left out.
        if (customization.HasText()) {
            for (CustomizationCore.CustomizationField textField : customization.text) {
                if (ToolsCore.isNullOrEmpty(textField.value)) {
                    continue;
                }
                textFields.put(
                        customizationKey(
                                textField.id_customization_field,
                                (byte) 1
                        ),
                        textField.value
                );
            }
        }
        if (customization.HasPicture()) {
            for (CustomizationCore.CustomizationField pictureField : customization.picture) {
                if (ToolsCore.isNullOrEmpty(pictureField.value)) {
                    continue;
                }
                fileFields.put(
                        customizationKey(
                                pictureField.id_customization_field,
                                (byte) 0
                        ),
                        pictureField.value
                );
            }
        }
        // The submitCustomizedDatas flag is added only when there is some text or picture
        // customization.
        if (customization.HasText() || customization.HasPicture()) {
            textFields.put("submitCustomizedDatas", "1");
        }
        if (quantity == null) {
            textFields.put("force_minimal_quantity", "1");
        } else {
            textFields.put("qty", quantity);
        }
        // Both maps go to the inherited requestAddToCart with the product and combination ids;
        // onAddedToCart, overridden below, clears the inputs.
        super.requestAddToCart(
                product.id_product,
                id_product_attribute,
                textFields,
                fileFields
        );
    }

    /**
     * Puts the page into the state for a selection that matches no combination: hides reference,
     * quantity, last-quantities, date and discounts, shows a warning sticker with a fixed message,
     * styles the cart button as disabled, restores the full image list and hides every price and
     * the loyalty card. The null checks cover views that are looked up only for some products.
     */
    private void showUnavailable() {
        referenceLabel.setVisibility(View.GONE);
        quantityLabel.setVisibility(View.GONE);
        if (lastQuantitiesLabel != null) {
            lastQuantitiesLabel.setVisibility(View.GONE);
        }
        if (availabilityDateLabel != null) {
            availabilityDateLabel.setVisibility(View.GONE);
        }
        if (discountsCardView != null) {
            discountsCardView.setVisibility(View.GONE);
        }
        availabilityLabel.setText(
                Tr.trans("Product does not exist with the selected options.")
        );
        buttonStyler.styleSticker(
                availabilityLabel,
                G.getConfiguration().colors.warning_bg,
                G.getConfiguration().colors.warning_fg
        );
        availabilityLabel.setVisibility(View.VISIBLE);
        buttonStyler.styleCartButton(
                addToCartButton,
                false
        );
        addToCartButton.setTexts(
                product.add_to_cart_text,
                "\uf217"
        );
        resetImages();
        hidePriceViews();
        hideLoyalty();
    }

    /**
     * Inflates the header against parent without attaching it, so the caller adds it; the count
     * label is hidden when attributes_count is empty.
     */
    private View createAttributeGroupHeader(ViewGroup parent, CombinationCore.AttributeGroup group) {
        LayoutInflater inflater =
                getLayoutInflater();
        View header = inflater.inflate(R.layout.attribute_group, parent, false);
        TextView name = header.findViewById(R.id.attributeGroupLabelName);
        TextView attributesNo = header.findViewById(R.id.attributeGroupLabelCount);
        HomeLayoutBuilder.setTextStyled(name, group.public_name);
        if (ToolsCore.isNullOrEmpty(group.attributes_count)) {
            attributesNo.setVisibility(View.GONE);
        } else {
            HomeLayoutBuilder.setTextStyled(attributesNo, group.attributes_count);
        }
        return header;
    }

    /**
     * Builds one vertical block per attribute group, header above the items, and appends it to
     * combinationsContainer. Groups whose group_type is not select, color or radio are skipped and
     * get no header.
     */
    private void buildAttributeGroups() {
        // The flag only hides the container; the groups are still built because
        // findSelectedCombination reads the spinners and adapters registered while building them.
        if (product.hide_attribute_groups == 1) {
            combinationsContainer.setVisibility(
                    View.GONE
            );
        }
        for (CombinationCore.AttributeGroup group : product.attribute_groups) {
            LinearLayout container = new LinearLayout(
                    this
            );
            container.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            container.setOrientation(
                    LinearLayout.VERTICAL
            );
            View items;
            switch (group.group_type) {
                case "select":
                    items = buildSelectGroup(group);
                    break;
                case "color":
                    items = buildColorOrRadioGroup(group, true);
                    break;
                case "radio":
                    items = buildColorOrRadioGroup(group, false);
                    break;
                default:
                    items = null;
                    break;
            }
            if (items == null) {
                continue;
            }
            View header = createAttributeGroupHeader(container, group);
            container.addView(header);
            container.addView(items);
            combinationsContainer.addView(container);
        }
    }

    // type 0 is a picture field, type 1 a text field
    private String customizationKey(
            int id_customization_field,
            byte type
    ) {
        // For field 12, type 1 gives "textField12" and type 0 gives "file12"; addToCart passes
        // only these two types, so the null branch is not reached from this file.
        switch (type) {
            case 0:
                return "file" + id_customization_field;
            case 1:
                return "textField" + id_customization_field;
            default:
                return null;
        }
    }

    /**
     * Creates one label and one input per customization field: a picture button for type 0, a
     * single-line sentence-capitalised text box for type 1, and nothing for other types. Each
     * input is stored on field.input, where buildCartCustomization reads the value back and
     * onAddedToCart clears it.
     */
    private void buildCustomizationFields() {
        boolean first = true;
        for (CustomizationCore.CustomizationField field : product.customization_fields) {
            TextView label;
            View input = null;
            if (field.type == 0) {
                Button pictureButton = new Button(
                        this
                );
                input = pictureButton;
                pictureButton.setText(
                        Tr.trans("Choose picture...")
                );
                pictureButton.setTypeface(
                        typeface
                );
                // The default button background is replaced with the theme's
                // selectableItemBackground resource.
                TypedValue outValue = new TypedValue();
                getTheme().resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        outValue,
                        true
                );
                pictureButton.setBackgroundResource(
                        outValue.resourceId
                );
                // Clicks go through onImageButtonClick, which remembers this button so the picked
                // file is written onto it.
                pictureButton.setOnClickListener(
                        this::onImageButtonClick
                );
            } else if (field.type == 1) {
                EditText textBox = new EditText(
                        this
                );
                input = textBox;
                textBox.setInputType(
                        InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                );
                textBox.setMaxLines(1);
                textBox.setTypeface(
                        typeface
                );
            }
            if (input == null) {
                continue;
            }
            field.input = input;
            label = new TextView(
                    this
            );
            label.setTypeface(
                    typeface
            );
            // Tags are stripped from the field name and required fields get a trailing asterisk,
            // so a required field named "Engraving" reads "Engraving*".
            HomeLayoutBuilder.setTextStyled(label, ToolsCore.stripTags(field.name) + (field.required == 1 ? "*" : ""));
            customizationContainer.addView(label);
            customizationContainer.addView(input);
            // Every label after the first gets a top margin of paddingPx to separate it from the
            // previous input; the first stays flush.
            if (!first) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.setMargins(0, paddingPx, 0, 0);
                label.setLayoutParams(params);
            }
            first = false;
        }
    }

    /**
     * Fills the quantity-discount card: the heading, three column titles, then one row per
     * discount with quantity, price and saving in its first three children, so
     * discount_table_columns must hold at least three entries. The card starts with every row
     * visible; updateQuantityDiscountRows later hides rows a combination does not use.
     */
    private void bindDiscounts() {
        discountsCardView = findViewById(R.id.productPageDiscountsCardView);
        discountsTable = findViewById(R.id.productPageTableDiscounts);
        TextView headerLabel = findViewById(R.id.productPageLabelDiscountsHeading);
        TextView columnLabel0 = findViewById(R.id.productPageLabelDiscountTableColumn0);
        TextView columnLabel1 = findViewById(R.id.productPageLabelDiscountTableColumn1);
        TextView columnLabel2 = findViewById(R.id.productPageLabelDiscountTableColumn2);
        headerLabel.setText(product.discounts_heading_text);
        columnLabel0.setText(product.discount_table_columns.get(0));
        columnLabel1.setText(product.discount_table_columns.get(1));
        columnLabel2.setText(product.discount_table_columns.get(2));
        for (SpecificPriceCore.QuantityDiscount discount : product.quantity_discounts) {
            LayoutInflater inflater = getLayoutInflater();
            // Rows are inflated with the table as parent for their layout params but added
            // explicitly, so they follow the rows already in the table.
            TableRow tableRow = (TableRow) inflater.inflate(
                    R.layout.quantity_discount_row,
                    discountsTable,
                    false
            );
            TextView quantityTextView = (TextView) tableRow.getChildAt(0);
            TextView priceTextView = (TextView) tableRow.getChildAt(1);
            TextView savingTextView = (TextView) tableRow.getChildAt(2);
            quantityTextView.setText(discount.quantity_display);
            priceTextView.setText(discount.display);
            savingTextView.setText(discount.save);
            discountsTable.addView(tableRow);
        }
        ButtonStyler.styleCard(discountsCardView);
        discountsCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a horizontal swatch or radio list for one group. Each MenuItem.position holds the
     * attribute id rather than a list index, and findSelectedCombination reads it back as such;
     * indexes maps id to list index for selectCombinationSpinners. For ids 14, 15 and 16 with 15
     * marked default, first is 1 and indexes is {14:0, 15:1, 16:2}.
     */
    private View buildColorOrRadioGroup(CombinationCore.AttributeGroup group, boolean color) {
        ArrayList<MenuItem> items = new ArrayList<>();
        int first = 0;
        int i = 0;
        SparseIntArray indexes = new SparseIntArray();
        for (CombinationCore.Attribute attribute : group.attributes) {
            MenuItem item = new MenuItem();
            item.position = attribute.id_attribute;
            item.title = attribute.name;
            item.subtitle = attribute.pattern;
            item.value = attribute.color;
            // default_on is compared as the string "1"; if several attributes are marked, each
            // gets selected true but first ends on the last one.
            if (attribute.default_on != null && attribute.default_on.equals("1")) {
                first = i;
                item.selected = true;
            } else {
                item.selected = false;
            }
            items.add(item);
            indexes.put(
                    attribute.id_attribute,
                    i++
            );
        }
        RecyclerView recyclerView = new RecyclerView(
                this
        );
        recyclerView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )
        );
        AttributeAdapter adapter = new AttributeAdapter(
                this,
                items,
                color
        );
        recyclerView.setAdapter(
                adapter
        );
        recyclerView.setLayoutManager(new LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
        ));
        recyclerView.setHasFixedSize(
                true
        );
        // Scrolls so the default item is in view when the list opens.
        recyclerView.scrollToPosition(
                first
        );
        attributeAdapters.put(
                group.id_attribute_group,
                adapter
        );
        attributeIndexes.put(
                group.id_attribute_group,
                indexes
        );
        return recyclerView;
    }

    /**
     * Builds a Spinner for a select group inside a styled container and registers it in spinners
     * and attributeIndexes. The index map lets a spinner position be turned back into an attribute
     * id.
     */
    private View buildSelectGroup(CombinationCore.AttributeGroup group) {
        LinearLayout selectContainer = new LinearLayout(
                this
        );
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        selectContainer.setLayoutParams(
                layoutParams
        );
        selectContainer.setBackgroundResource(
                R.drawable.spinner_container_bg
        );
        Spinner attributes = new Spinner(
                this
        );
        attributes.setLayoutParams(
                layoutParams
        );
        spinners.put(
                group.id_attribute_group,
                attributes
        );
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.simple_spinner_dropdown_item
        );
        adapter.setDropDownViewResource(
                R.layout.select_dialog_single_choice
        );
        // position counts entries as they are added, so it equals each attribute's adapter index;
        // selected ends on the last attribute marked default, or stays 0.
        int position = 0;
        int selected = 0;
        SparseIntArray indexes = new SparseIntArray();
        for (CombinationCore.Attribute attribute : group.attributes) {
            if (attribute.default_on != null && attribute.default_on.equals("1")) {
                selected = position;
            }
            indexes.put(
                    attribute.id_attribute,
                    position++
            );
            adapter.add(
                    attribute.name
            );
        }
        attributeIndexes.put(
                group.id_attribute_group,
                indexes
        );
        attributes.setAdapter(
                adapter
        );
        // The initial selection is applied before the listener is attached below.
        attributes.setSelection(
                selected,
                false
        );
        // Every change recomputes the combination with image reloading; while
        // selectCombinationSpinners runs, updatingCombination turns these calls into no-ops.
        attributes.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        findSelectedCombination(false, true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        findSelectedCombination(false, true);
                    }
                }
        );
        // RTL layout direction applies only when is_rtl is exactly 1.
        if (G.getLocalization().is_rtl == 1) {
            attributes.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        selectContainer.addView(
                attributes
        );
        return selectContainer;
    }

    /**
     * Creates the pager in fullSizeContainer and, in viewsBlock below it, either a thumbnail list
     * when album_type is 2 or a dot indicator for any other value. Both adapters start empty and
     * loadImages fills them, so resetImages runs only after both exist.
     */
    private void setupImageGallery() {
        imagePager = new ViewPager(
                this
        );
        pagerAdapter = new ProductImagesAdapter(
                this,
                null
        );
        imagePager.setAdapter(
                pagerAdapter
        );
        fullSizeContainer.addView(
                imagePager
        );
        if (product.album_type == 2) {
            thumbnailsRecycler = new RecyclerView(
                    this
            );
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ToolsCore.dpToPx(80)
            );
            layoutParams.gravity = Gravity.CENTER;
            thumbnailsRecycler.setLayoutParams(
                    layoutParams
            );
            viewsBlock.addView(
                    thumbnailsRecycler
            );
            viewsBlock.setLayoutDirection(
                    View.LAYOUT_DIRECTION_LTR
            );
            imagesAdapter = new ImageListAdapter(
                    this,
                    null
            );
            thumbnailsRecycler.setAdapter(
                    imagesAdapter
            );
            thumbnailsRecycler.setLayoutManager(new LinearLayoutManager(
                    this,
                    LinearLayoutManager.HORIZONTAL,
                    false
            ));
            thumbnailsRecycler.setHasFixedSize(
                    true
            );
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            layoutParams.gravity = Gravity.CENTER;
            // Both indicator colors are the same value, built from "#000000" and 50 by
            // ToolsCore.fromAHtml.
            int color = ToolsCore.fromAHtml(
                    "#000000",
                    (byte) 50
            );
            thumbnailStrip = new SlideIndicator(
                    this,
                    false,
                    color,
                    color
            );
            thumbnailStrip.setLayoutParams(
                    layoutParams
            );
            thumbnailStrip.setDotSizes(
                    ToolsCore.dpToPx(6),
                    ToolsCore.dpToPx(6),
                    ToolsCore.dpToPx(4)
            );
            thumbnailStrip.setLayoutDirection(
                    G.isRtl()
                    ? View.LAYOUT_DIRECTION_RTL
                    : View.LAYOUT_DIRECTION_LTR
            );
            viewsBlock.addView(
                    thumbnailStrip
            );
            // viewsBlock is forced left-to-right in both branches; RTL order comes instead from
            // loadImages reversing its lists, while the dot strip takes its own direction from
            // G.isRtl().
            viewsBlock.setLayoutDirection(
                    View.LAYOUT_DIRECTION_LTR
            );
        }
        resetImages();
    }

    /**
     * Opens the image picker for external images with request code 1; onActivityResult treats code
     * 1 as this pick, and requestImagePermission uses 1 as its permission request code too.
     */
    private void openImagePicker() {
        Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        startActivityForResult(
                intent,
                1
        );
    }

    /**
     * Detaches the view from its parent first, since a WebView should be out of the view hierarchy
     * before destroy(), then clears it, loads a blank page, pauses, removes children and destroys
     * it. A view without a parent throws here, which onDestroy absorbs in its catch.
     */
    private void destroyWebView(WebView view) {
        ((ViewGroup) view.getParent()).removeView(view);
        view.clearHistory();
        view.clearCache(false);
        view.loadUrl("about:blank");
        view.onPause();
        view.removeAllViews();
        view.destroy();
    }

    /**
     * Fills the pager and thumbnails from product.image_orders, keeping only images that have both
     * the cart and large types; a non-empty orders list further limits the set to those ids, and
     * anything dropped that way sets partial. The start page is selectedImageId if it survived,
     * else the combination's own image, else the first page.
     */
    private void loadImages(ArrayList<Integer> orders, int id_product_attribute) {
        imageIds = new ArrayList<>();
        ArrayList<String> thumbnailUrls = new ArrayList<>();
        ArrayList<String> fullSizeUrls = new ArrayList<>();
        String thumbnailType = G.getConfiguration().image_types.get(
                "cart"
        );
        String fullSizeType = G.getConfiguration().image_types.get(
                "large"
        );
        ImageCore.Image imageForCombination = product.getProductImage(
                id_product_attribute,
                thumbnailType
        );
        int imageIdForCombination =
                imageForCombination == null
                ? 0
                : imageForCombination.id_image;
        int defaultPosition = -1;
        int positionForCombination = -1;
        boolean partial = false;
        // With image_orders [5, 8, 9], orders [8, 9] and selectedImageId 5, imageIds becomes [8,
        // 9] and partial is true; 5 is gone, so if the combination's image is 9 the pager opens at
        // index 1 and selectedImageId becomes 9.
        for (int image_id : product.image_orders) {
            HashMap<String, ImageCore.Image> images = product.images.get(image_id);
            if (images == null || !images.containsKey(thumbnailType) || !images.containsKey(fullSizeType)) {
                continue;
            }
            ImageCore.Image thumbnail = images.get(thumbnailType);
            ImageCore.Image fullSize = images.get(fullSizeType);
            if (thumbnail == null || fullSize == null) {
                continue;
            }
            if (orders == null || orders.size() == 0 || orders.contains(image_id)) {
                thumbnailUrls.add(thumbnail.url);
                fullSizeUrls.add(fullSize.url);
                imageIds.add(image_id);
            } else {
                partial = true;
            }
            if (imageIds.contains(selectedImageId) && image_id == selectedImageId) {
                defaultPosition = imageIds.size() - 1;
            }
            if (imageIdForCombination > 0 && image_id == imageIdForCombination) {
                positionForCombination = imageIds.size() - 1;
            }
        }
        // Only the combination fallback writes selectedImageId; the plain fallback to page 0
        // leaves it unchanged.
        if (defaultPosition <= -1) {
            if (positionForCombination > -1) {
                setCurrentImageFromIndex(defaultPosition = positionForCombination);
            } else {
                defaultPosition = 0;
            }
        }
        // RTL mirrors all three lists and the start index: with 4 images and start 1 the pager
        // opens at 4 - 1 - 1 = 2, which is the same image.
        if (G.getLocalization().is_rtl == 1) {
            Collections.reverse(thumbnailUrls);
            Collections.reverse(fullSizeUrls);
            Collections.reverse(imageIds);
            defaultPosition = imageIds.size() - 1 - defaultPosition;
        }
        // The pager is given the "large" URLs and the thumbnail list the "cart" URLs.
        pagerAdapter.setImages(
                fullSizeUrls
        );
        // The adapter is attached again after its list changes, then the start page is chosen
        // without animation.
        imagePager.setAdapter(
                pagerAdapter
        );
        imagePager.setCurrentItem(
                defaultPosition,
                false
        );
        // The thumbnail list scrolls to the same index as the pager; the dot strip instead follows
        // the pager it is given.
        if (product.album_type == 2) {
            imagesAdapter.setImages(
                    thumbnailUrls
            );
            thumbnailsRecycler.scrollToPosition(
                    defaultPosition
            );
        } else {
            thumbnailStrip.setViewPager(
                    imagePager
            );
        }
        // viewsBlock is GONE when product.isSingleImage() holds, INVISIBLE so it keeps its space
        // when fewer than two images remain after filtering, and VISIBLE otherwise.
        if (product.isSingleImage()) {
            viewsBlock.setVisibility(
                    View.GONE
            );
        } else if (fullSizeUrls.size() < 2) {
            viewsBlock.setVisibility(
                    View.INVISIBLE
            );
        } else {
            viewsBlock.setVisibility(
                    View.VISIBLE
            );
        }
        // The reset button appears only when orders hid some images.
        resetImagesButton.setVisibility(
                partial ? View.VISIBLE : View.GONE
        );
    }

    /**
     * Reloads every image: null orders skips the filter and 0 is passed as the combination, so the
     * start page comes from selectedImageId, then from the image getProductImage gives for 0, then
     * page 0.
     */
    private void resetImages() {
        loadImages(null, 0);
    }

    /**
     * Adds the accessories slider only when it has products; addLayouts calls it for the
     * "accessories" entry.
     */
    private void addAccessories() {
        if (product.accessories == null || product.accessories.products == null || product.accessories.products.size() == 0) {
            return;
        }
        addLayoutSection(product.accessories);
    }

    /**
     * Shows the date for a product or a combination when its can_display_availability_date is not
     * 0 and isComingSoon() holds, as "label date" when availability_date_label is set or the date
     * alone otherwise; in every other case with the flag set the label is hidden.
     */
    private void updateAvailabilityDate(ProductionCore production) {
        if (production.can_display_availability_date == 0) {
            return;
        }
        if (production.isComingSoon()) {
            if (!ToolsCore.isNullOrEmpty(product.availability_date_label)) {
                availabilityDateLabel.setText(
                        String.format(
                                "%s %s",
                                product.availability_date_label,
                                production.availability_date_display
                        )
                );
            } else {
                availabilityDateLabel.setText(
                        production.availability_date_display
                );
            }
            // Text direction follows is_rtl so the date reads in the page's direction.
            availabilityDateLabel.setTextDirection(
                    G.getLocalization().is_rtl == 1
                    ? View.TEXT_DIRECTION_RTL
                    : View.TEXT_DIRECTION_LTR
            );
            availabilityDateLabel.setVisibility(
                    View.VISIBLE
            );
        } else {
            availabilityDateLabel.setVisibility(
                    View.GONE
            );
        }
    }

    /**
     * Picks the banner for the detected screen class, tablet, phablet or otherwise mobile, and
     * scales its height to screenWidth keeping the aspect ratio: a 600 by 200 banner on a 1080 px
     * container gets 200 * 1080 / 600 = 360 px. A missing banner or zero width leaves the view
     * hidden, and the width check keeps the division from being by zero.
     */
    private void bindBanner() {
        if (product.banners == null) {
            return;
        }
        ImageCore.Image bannerImage;
        switch (ToolsCore.detectScreenSize(this)) {
            case Tablet:
                bannerImage = product.banners.get(
                        "tablet"
                );
                break;
            case Phablet:
                bannerImage = product.banners.get(
                        "phablet"
                );
                break;
            default:
                bannerImage = product.banners.get(
                        "mobile"
                );
                break;
        }
        if (bannerImage == null || bannerImage.width == 0) {
            return;
        }
        ImageView bannerImageView = findViewById(R.id.productPageBanner);
        ImageLoader.loadImage(
                this,
                bannerImage.url,
                bannerImageView
        );
        int height = bannerImage.height * screenWidth / bannerImage.width;
        bannerImageView.getLayoutParams().height = height;
        bannerImageView.setVisibility(
                View.VISIBLE
        );
    }

    /**
     * Shows the prices of the product or of a combination, both passed as ProductionCore.
     * can_display_price 0 hides them all; otherwise each label is hidden when its text is empty.
     * The pack price always comes from the product itself, whatever production is passed.
     */
    private void updatePrices(
            ProductionCore production
    ) {
        if (product.can_display_price == 0) {
            hidePriceViews();
            return;
        }
        if (separatorBeforePrice != null) {
            separatorBeforePrice.setVisibility(
                    View.VISIBLE
            );
        }
        if (ToolsCore.isNullOrEmpty(production.price_display)) {
            priceLabel.setVisibility(View.GONE);
        } else {
            priceLabel.setText(production.price_display);
            priceLabel.setVisibility(View.VISIBLE);
        }
        if (ToolsCore.isNullOrEmpty(production.unit_price_display)) {
            if (unitPriceLabel != null) {
                unitPriceLabel.setVisibility(View.GONE);
            }
        } else {
            // Unit, pack and eco-tax labels are found on first need, which is why their hide
            // branches test for null first.
            if (unitPriceLabel == null) {
                unitPriceLabel = findViewById(R.id.productPageLabelUnitPrice);
            }
            HomeLayoutBuilder.setTextStyled(unitPriceLabel, production.unit_price_display);
            unitPriceLabel.setVisibility(View.VISIBLE);
        }
        if (ToolsCore.isNullOrEmpty(product.pack_price_display)) {
            if (packPriceLabel != null) {
                packPriceLabel.setVisibility(View.GONE);
            }
        } else {
            if (packPriceLabel == null) {
                packPriceLabel = findViewById(R.id.productPageLabelPackPrice);
            }
            // Strike-through is OR-ed into the existing paint flags, so other flags survive and
            // repeating it on later calls changes nothing.
            packPriceLabel.setPaintFlags(packPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            HomeLayoutBuilder.setTextStyled(packPriceLabel, product.pack_price_display);
            packPriceLabel.setVisibility(View.VISIBLE);
        }
        // Old price and reduction each have two spots: the linear labels when linear_price is 1
        // outside the custom app, the regular labels otherwise, with the other spot hidden. In
        // this file the linear labels are touched only when G.isCustomApp() is false.
        if (ToolsCore.isNullOrEmpty(production.old_price_display)) {
            if (!G.isCustomApp()) {
                oldPriceLinearLabel.setVisibility(View.GONE);
            }
            oldPriceLabel.setVisibility(View.GONE);
        } else if (product.linear_price != 1 || G.isCustomApp()) {
            oldPriceLabel.setText(production.old_price_display);
            oldPriceLabel.setVisibility(View.VISIBLE);
            if (!G.isCustomApp()) {
                oldPriceLinearLabel.setVisibility(View.GONE);
            }
        } else {
            oldPriceLinearLabel.setText(production.old_price_display);
            oldPriceLinearLabel.setVisibility(View.VISIBLE);
            oldPriceLabel.setVisibility(View.GONE);
        }
        if (ToolsCore.isNullOrEmpty(production.reduction_display)) {
            if (!G.isCustomApp()) {
                reductionLinearLabel.setVisibility(View.GONE);
            }
            this.reductionLabel.setVisibility(View.GONE);
        } else if (product.linear_price != 1 || G.isCustomApp()) {
            this.reductionLabel.setText(production.reduction_display);
            this.reductionLabel.setVisibility(View.VISIBLE);
            if (!G.isCustomApp()) {
                reductionLinearLabel.setVisibility(View.GONE);
            }
        } else {
            reductionLinearLabel.setText(production.reduction_display);
            reductionLinearLabel.setVisibility(View.VISIBLE);
            this.reductionLabel.setVisibility(View.GONE);
        }
        if (ToolsCore.isNullOrEmpty(production.ecotax_price_display)) {
            if (ecoTaxLabel != null) {
                ecoTaxLabel.setVisibility(View.GONE);
            }
        } else {
            if (ecoTaxLabel == null) {
                ecoTaxLabel = findViewById(R.id.productPageLabelEcoTaxPrice);
            }
            HomeLayoutBuilder.setTextStyled(ecoTaxLabel, production.ecotax_price_display);
            ecoTaxLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the cross-selling slider only when it has products; addLayouts calls it for the
     * "cross_selling" entry.
     */
    private void addCrossSelling() {
        if (product.cross_selling == null || product.cross_selling.products == null || product.cross_selling.products.size() == 0) {
            return;
        }
        addLayoutSection(product.cross_selling);
    }

    /**
     * Sets up the descriptions card, which hides entirely when the short, full and preview texts
     * are all blank. The short text is drawn at once; the full one starts collapsed and is built
     * lazily by showFullDescription; the switch button exists only when there is a full
     * description.
     */
    private void updateDescriptions() {
        boolean noShortDescription = ToolsCore.isNullOrWhiteSpace(product.description_short);
        boolean noFullDescription = ToolsCore.isNullOrWhiteSpace(product.description);
        boolean noPreview = ToolsCore.isNullOrWhiteSpace(product.description_preview);
        boolean allDescriptionsEmpty = noShortDescription && noFullDescription && noPreview;
        CardView descriptionsContainer = findViewById(R.id.productPageDescriptionsContainer);
        if (allDescriptionsEmpty) {
            descriptionsContainer.setVisibility(
                    View.GONE
            );
            return;
        }
        ButtonStyler.styleCard(descriptionsContainer);
        if (noShortDescription) {
            descriptionShortLabel.setVisibility(
                    View.GONE
            );
        } else if (product.description_short_allow_html == 1) {
            // The HTML view is kept in shortDescriptionWebView so onDestroy can destroy it.
            shortDescriptionWebView = HomeLayoutBuilder.replaceWithHtmlView(
                    this,
                    descriptionShortLabel,
                    product.description_short,
                    product.description_short_css
            );
        } else {
            // The configured size applies only when font_sizes exists and description_short is
            // positive.
            if (G.getConfiguration().font_sizes != null && G.getConfiguration().font_sizes.description_short > 0) {
                descriptionShortLabel.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        G.getConfiguration().font_sizes.description_short
                );
            }
            descriptionShortLabel.setText(
                    product.description_short
            );
            descriptionShortLabel.setTextColor(
                    ToolsCore.fromHtml(
                            G.getConfiguration().colors.description_short_fg
                    )
            );
            if (G.getLocalization().is_rtl == 1) {
                descriptionShortLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        }
        descriptionContainer.setVisibility(
                View.GONE
        );
        // Both blank-preview cases hide the preview; only a non-blank preview is shown, sized and
        // colored like the full description.
        if (noFullDescription && noPreview) {
            descriptionPreviewLabel.setVisibility(
                    View.GONE
            );
        } else if (noPreview) {
            descriptionPreviewLabel.setVisibility(
                    View.GONE
            );
        } else {
            if (G.getConfiguration().font_sizes != null && G.getConfiguration().font_sizes.description > 0) {
                descriptionPreviewLabel.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        G.getConfiguration().font_sizes.description
                );
            }
            descriptionPreviewLabel.setText(
                    product.description_preview
            );
            descriptionPreviewLabel.setTextColor(
                    ToolsCore.fromHtml(
                            G.getConfiguration().colors.description_fg
                    )
            );
            descriptionPreviewLabel.setVisibility(
                    View.VISIBLE
            );
            if (G.getLocalization().is_rtl == 1) {
                descriptionPreviewLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        }
        if (noFullDescription) {
            switchDescriptionButton.setVisibility(
                    View.GONE
            );
        } else {
            if (G.getConfiguration().use_icon_for_description_switch == 0) {
                switchDescriptionButton.setText(
                        Tr.trans("Show more")
                );
            } else {
                switchDescriptionButton.setIconSize(12);
                switchDescriptionButton.setTexts(
                        null,
                        "\ue80a"
                );
            }
            // The toggle reads descriptionContainer's visibility rather than descriptionShown,
            // because descriptionShown stays true after the first opening.
            switchDescriptionButton.setOnClickListener(v -> {
                if (descriptionContainer.getVisibility() == View.GONE) {
                    showFullDescription();
                } else {
                    hideDescription();
                }
            });
            // show_description_immediately 1 opens the full description at once, which also hides
            // the preview.
            if (product.show_description_immediately == 1) {
                showFullDescription();
            }
        }
    }

    /**
     * Shows up to two stock-state rows, each only when its text is set; a checked flag of 0 uses
     * the unchecked color and symbol, any other value the checked ones. Nothing is looked up when
     * both texts are empty.
     */
    private void updateDmtStock() {
        if (ToolsCore.isNullOrEmpty(product.dmt_stock_state1) && ToolsCore.isNullOrEmpty(product.dmt_stock_state2)) {
            return;
        }
        ViewGroup dmtStockContainer1 = findViewById(R.id.productPageLabelDmtStock1Container);
        ViewGroup dmtStockContainer2 = findViewById(R.id.productPageLabelDmtStock2Container);
        TextView dmtStockState1Label = findViewById(R.id.productPageLabelDmtStockState1);
        TextView dmtStockSymbol1Label = findViewById(R.id.productPageLabelDmtStockSymbol1);
        TextView dmtStockState2Label = findViewById(R.id.productPageLabelDmtStockState2);
        TextView dmtStockSymbol2Label = findViewById(R.id.productPageLabelDmtStockSymbol2);
        Integer checked = ToolsCore.fromHtml(product.dmt_stock_color_checked);
        Integer unchecked = ToolsCore.fromHtml(product.dmt_stock_color_unchecked);
        if (!ToolsCore.isNullOrEmpty(product.dmt_stock_state1)) {
            dmtStockState1Label.setText(product.dmt_stock_state1);
            if (product.dmt_stock_checked1 == 0) {
                dmtStockState1Label.setTextColor(unchecked);
                dmtStockSymbol1Label.setTextColor(unchecked);
                dmtStockSymbol1Label.setText("\uf096");
            } else {
                dmtStockState1Label.setTextColor(checked);
                dmtStockSymbol1Label.setTextColor(checked);
                dmtStockSymbol1Label.setText("\ue826");
            }
            dmtStockContainer1.setVisibility(View.VISIBLE);
        }
        if (!ToolsCore.isNullOrEmpty(product.dmt_stock_state2)) {
            dmtStockState2Label.setText(product.dmt_stock_state2);
            if (product.dmt_stock_checked2 == 0) {
                dmtStockState2Label.setTextColor(unchecked);
                dmtStockSymbol2Label.setTextColor(unchecked);
                dmtStockSymbol2Label.setText("\uf096");
            } else {
                dmtStockState2Label.setTextColor(checked);
                dmtStockSymbol2Label.setTextColor(checked);
                dmtStockSymbol2Label.setText("\ue826");
            }
            dmtStockContainer2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills and styles the header once per product: name, price labels, reference, stickers,
     * condition, quantity and availability-date colors, then the initial prices from the product
     * and RTL text direction. Labels only some products need are looked up here under the same
     * flags that later guard them.
     */
    private void bindProductDetails() {
        if (G.getConfiguration().font_sizes != null && G.getConfiguration().font_sizes.name > 0) {
            nameLabel.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    G.getConfiguration().font_sizes.name
            );
        }
        nameLabel.setText(product.name);
        nameLabel.setBackground(
                HomeLayoutBuilder.createGradientBackground(
                        G.getConfiguration().colors.name_bg
                )
        );
        nameLabel.setTextColor(
                ToolsCore.fromHtml(
                        G.getConfiguration().colors.name_fg
                )
        );
        // Price sizes and colors are applied only when prices may be shown; sizes come from
        // font_sizes and each applies only when positive.
        if (product.can_display_price == 1) {
            if (G.getConfiguration().font_sizes != null) {
                if (G.getConfiguration().font_sizes.price > 0) {
                    priceLabel.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            G.getConfiguration().font_sizes.price
                    );
                }
                if (G.getConfiguration().font_sizes.old_price > 0) {
                    if (!G.isCustomApp()) {
                        oldPriceLinearLabel.setTextSize(
                                TypedValue.COMPLEX_UNIT_SP,
                                G.getConfiguration().font_sizes.old_price
                        );
                    }
                    oldPriceLabel.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            G.getConfiguration().font_sizes.old_price
                    );
                }
                if (G.getConfiguration().font_sizes.reduction > 0) {
                    if (!G.isCustomApp()) {
                        reductionLinearLabel.setTextSize(
                                TypedValue.COMPLEX_UNIT_SP,
                                G.getConfiguration().font_sizes.reduction
                        );
                    }
                    reductionLabel.setTextSize(
                            TypedValue.COMPLEX_UNIT_SP,
                            G.getConfiguration().font_sizes.reduction
                    );
                }
            }
            // product_price_direction 1 aligns both price containers to the end.
            if (G.getConfiguration().product_price_direction == 1) {
                ((LinearLayout) findViewById(R.id.productPagePriceContainer)).setGravity(
                        Gravity.END
                );
                ((LinearLayout) findViewById(R.id.productPageLinearPriceContainer)).setGravity(
                        Gravity.END
                );
            }
            priceLabel.setBackground(
                    HomeLayoutBuilder.createGradientBackground(
                            G.getConfiguration().colors.price_bg
                    )
            );
            priceLabel.setTextColor(
                    ToolsCore.fromHtml(
                            G.getConfiguration().colors.price_fg
                    )
            );
            if (!G.isCustomApp()) {
                oldPriceLinearLabel.setBackground(
                        HomeLayoutBuilder.createGradientBackground(
                                G.getConfiguration().colors.old_price_bg
                        )
                );
                oldPriceLinearLabel.setTextColor(
                        ToolsCore.fromHtml(
                                G.getConfiguration().colors.old_price_fg
                        )
                );
                reductionLinearLabel.setBackground(
                        HomeLayoutBuilder.createGradientBackground(
                                G.getConfiguration().colors.reduction_bg
                        )
                );
                reductionLinearLabel.setTextColor(
                        ToolsCore.fromHtml(
                                G.getConfiguration().colors.reduction_fg
                        )
                );
            }
            oldPriceLabel.setBackground(
                    HomeLayoutBuilder.createGradientBackground(
                            G.getConfiguration().colors.old_price_bg
                    )
            );
            oldPriceLabel.setTextColor(
                    ToolsCore.fromHtml(
                            G.getConfiguration().colors.old_price_fg
                    )
            );
            reductionLabel.setBackground(
                    HomeLayoutBuilder.createGradientBackground(
                            G.getConfiguration().colors.reduction_bg
                    )
            );
            reductionLabel.setTextColor(
                    ToolsCore.fromHtml(
                            G.getConfiguration().colors.reduction_fg
                    )
            );
        }
        referenceLabel.setBackground(
                HomeLayoutBuilder.createGradientBackground(
                        G.getConfiguration().colors.reference_bg
                )
        );
        referenceLabel.setTextColor(
                ToolsCore.fromHtml(
                        G.getConfiguration().colors.reference_fg
                )
        );
        updateReference(product.reference);
        if (product.is_new == 1 && !ToolsCore.isNullOrEmpty(product.new_label)) {
            TextView isNewLabel = findViewById(R.id.productPageLabelIsNew);
            isNewLabel.setText(product.new_label);
            buttonStyler.styleSticker(
                    isNewLabel,
                    G.getConfiguration().colors.new_bg,
                    G.getConfiguration().colors.new_fg
            );
            isNewLabel.setVisibility(View.VISIBLE);
        }
        // The on-sale sticker takes precedence; reduced_price_label fills the same sticker only
        // when the product is not on sale or has no on-sale label.
        if (product.on_sale == 1 && !ToolsCore.isNullOrEmpty(product.on_sale_label)) {
            TextView onSaleOrReducedPriceLabel = findViewById(R.id.productPageLabelOnSaleOrReducedPrice);
            onSaleOrReducedPriceLabel.setText(product.on_sale_label);
            buttonStyler.styleSticker(
                    onSaleOrReducedPriceLabel,
                    G.getConfiguration().colors.on_sale_bg,
                    G.getConfiguration().colors.on_sale_fg
            );
            onSaleOrReducedPriceLabel.setVisibility(View.VISIBLE);
        } else if (!ToolsCore.isNullOrEmpty(product.reduced_price_label)) {
            TextView onSaleOrReducedPriceLabel = findViewById(R.id.productPageLabelOnSaleOrReducedPrice);
            onSaleOrReducedPriceLabel.setText(product.reduced_price_label);
            buttonStyler.styleSticker(
                    onSaleOrReducedPriceLabel,
                    G.getConfiguration().colors.on_sale_bg,
                    G.getConfiguration().colors.on_sale_fg
            );
            onSaleOrReducedPriceLabel.setVisibility(View.VISIBLE);
        }
        if (product.online_only == 1 && !ToolsCore.isNullOrEmpty(product.online_only_label)) {
            TextView onlineOnlyLabel = findViewById(R.id.productPageLabelOnlineOnly);
            onlineOnlyLabel.setText(product.online_only_label);
            buttonStyler.styleSticker(
                    onlineOnlyLabel,
                    G.getConfiguration().colors.online_only_bg,
                    G.getConfiguration().colors.online_only_fg
            );
            onlineOnlyLabel.setVisibility(View.VISIBLE);
        }
        // Condition shows only for non-virtual products with show_condition 1 and a condition
        // text; its caption hides when condition_label is empty.
        if (product.is_virtual == 0 && product.show_condition == 1 && !ToolsCore.isNullOrEmpty(product.condition_display)) {
            ViewGroup conditionContainer = findViewById(R.id.productPageConditionContainer);
            TextView conditionLabel = conditionContainer.findViewById(R.id.productPageConditionLabel);
            TextView conditionDisplay = conditionContainer.findViewById(R.id.productPageConditionDisplay);
            if (ToolsCore.isNullOrEmpty(product.condition_label)) {
                conditionLabel.setVisibility(View.GONE);
            } else {
                HomeLayoutBuilder.setTextStyled(conditionLabel, product.condition_label);
            }
            conditionDisplay.setText(product.condition_display);
            buttonStyler.styleSticker(
                    conditionDisplay,
                    G.getConfiguration().colors.condition_bg,
                    G.getConfiguration().colors.condition_fg
            );
            conditionContainer.setVisibility(View.VISIBLE);
        }
        // Quantity text itself is written later by updateQuantityAvailability; only its colors are
        // set here.
        if (product.can_display_quantity == 0) {
            quantityLabel.setVisibility(
                    View.GONE
            );
        } else {
            quantityLabel.setBackground(
                    HomeLayoutBuilder.createGradientBackground(
                            G.getConfiguration().colors.quantity_bg
                    )
            );
            quantityLabel.setTextColor(
                    ToolsCore.fromHtml(
                            G.getConfiguration().colors.quantity_fg
                    )
            );
        }
        if (product.can_display_availability_date == 1) {
            availabilityDateLabel = findViewById(
                    R.id.productPageLabelAvailabilityDate
            );
            availabilityDateLabel.setBackgroundColor(
                    ToolsCore.fromHtml(
                            G.getConfiguration().colors.availability_date_bg
                    )
            );
            availabilityDateLabel.setTextColor(
                    ToolsCore.fromHtml(
                            G.getConfiguration().colors.availability_date_fg
                    )
            );
        }
        if (product.last_quantities > 0 && !ToolsCore.isNullOrEmpty(product.last_quantities_label)) {
            lastQuantitiesLabel = findViewById(
                    R.id.productPageLabelLastQuantities
            );
            lastQuantitiesLabel.setText(
                    product.last_quantities_label
            );
            lastQuantitiesLabel.setBackground(
                    HomeLayoutBuilder.createGradientBackground(
                            G.getConfiguration().colors.last_quantities_bg
                    )
            );
            lastQuantitiesLabel.setTextColor(
                    ToolsCore.fromHtml(
                            G.getConfiguration().colors.last_quantities_fg
                    )
            );
        }
        // updatePrices runs before applyRtlDirections so labels it looks up lazily also get the
        // RTL direction.
        updatePrices(product);
        applyRtlDirections();
    }

    /**
     * Appends bottom sections in the order listed in product.layouts; names outside the switch are
     * ignored and a repeated name adds its section again.
     */
    private void addLayouts() {
        if (product.layouts == null || product.layouts.size() == 0) {
            return;
        }
        for (String layoutName : product.layouts) {
            switch (layoutName) {
                case "pack":
                    addPackItems();
                    break;
                case "accessories":
                    addAccessories();
                    break;
                case "path":
                    addPath();
                    break;
                case "tags":
                    addTags();
                    break;
                case "products_category":
                    addProductsCategory();
                    break;
                case "cross_selling":
                    addCrossSelling();
                    break;
                case "ppb_sliders":
                    addPpbSliders();
                    break;
                case "videos":
                    addVideos();
                    break;
            }
        }
    }

    /**
     * Hidden when can_display_reference is 0 or the reference is empty; with a reference_label the
     * text reads "label: reference", e.g. "Ref: AB-1".
     */
    private void updateReference(String reference) {
        if (product.can_display_reference == 0 || ToolsCore.isNullOrEmpty(
                reference
        )) {
            referenceLabel.setVisibility(
                    View.GONE
            );
        } else {
            referenceLabel.setText(
                    ToolsCore.isNullOrEmpty(product.reference_label)
                    ? reference
                    : String.format(
                        "%s: %s",
                        product.reference_label,
                        reference
                    )
            );
            referenceLabel.setVisibility(
                    View.VISIBLE
            );
        }
    }

    /**
     * Adds one slider per layout in ppb_sliders, skipping layouts without products.
     */
    private void addPpbSliders() {
        if (product.ppb_sliders == null || product.ppb_sliders.size() == 0) {
            return;
        }
        for (LayoutCore.Layout layout : product.ppb_sliders) {
            if (layout.products == null || layout.products.size() <= 0) {
                continue;
            }
            addLayoutSection(
                    layout
            );
        }
    }

    /**
     * Updates stock text, availability sticker and cart button for a product or combination. Text
     * and category come from ProductCore.detectAvailabilityStatus: categories oos and in enable
     * the button, other and out keep it disabled with warning or danger colors, and an empty or
     * unlisted category leaves the sticker style as it was and the button disabled.
     */
    private void updateQuantityAvailability(
            String quantity,
            int quantity_int,
            int minimal_quantity
    ) {
        boolean addToCartHidden = false;
        boolean availabilityHidden;
        // The count shows when can_display_quantity is 1 and the quantity is positive: 1 uses the
        // one-item text, 5 fills the items pattern with quantity, and a quantity_available_label
        // becomes a "label: count" prefix. addToCartHidden only records that this label was
        // hidden.
        if (product.can_display_quantity == 1 && quantity_int > 0) {
            quantityLabel.setText(
                    ToolsCore.isNullOrWhiteSpace(product.quantity_available_label)
                    ? quantity_int == 1 ? Tr.trans("one item") : String.format(
                        Tr.trans("%s items"), quantity)
                    : String.format(
                        "%s: %s",
                        product.quantity_available_label,
                        quantity_int == 1 ? Tr.trans("one item") : String.format(
                                Tr.trans("%s items"), quantity)
                    )
            );
            quantityLabel.setVisibility(
                    View.VISIBLE
            );
        } else {
            quantityLabel.setVisibility(
                    View.GONE
            );
            addToCartHidden = true;
        }
        // The last-quantities warning shows when allowed, a label exists and stock is between 1
        // and product.last_quantities inclusive; with last_quantities 3 it shows at 1, 2 or 3 in
        // stock.
        if (lastQuantitiesLabel != null) {
            if (product.can_display_last_quantities == 1 && quantity_int > 0 && quantity_int <= product.last_quantities && !ToolsCore.isNullOrEmpty(
                    product.last_quantities_label)) {
                lastQuantitiesLabel.setVisibility(
                        View.VISIBLE
                );
            } else {
                lastQuantitiesLabel.setVisibility(
                        View.GONE
                );
            }
        }
        boolean addToCartEnabled = false;
        String[] status = ProductCore.detectAvailabilityStatus(product, quantity_int);
        String availability = status[0];
        String category = status[1];
        if (!ToolsCore.isNullOrEmpty(category)) {
            switch (category) {
                case "oos":
                    buttonStyler.styleSticker(
                            availabilityLabel,
                            G.getConfiguration().colors.prebuy_bg,
                            G.getConfiguration().colors.prebuy_fg
                    );
                    addToCartEnabled = true;
                    break;
                case "in":
                    buttonStyler.styleSticker(
                            availabilityLabel,
                            G.getConfiguration().colors.success_bg,
                            G.getConfiguration().colors.success_fg
                    );
                    addToCartEnabled = true;
                    break;
                case "other":
                    buttonStyler.styleSticker(
                            availabilityLabel,
                            G.getConfiguration().colors.warning_bg,
                            G.getConfiguration().colors.warning_fg
                    );
                    break;
                case "out":
                    buttonStyler.styleSticker(
                            availabilityLabel,
                            G.getConfiguration().colors.danger_bg,
                            G.getConfiguration().colors.danger_fg
                    );
                    break;
            }
        }
        if (product.can_display_availability == 0 || ToolsCore.isNullOrEmpty(
                availability
        )) {
            availabilityHidden = true;
            availabilityLabel.setVisibility(
                    View.GONE
            );
        } else {
            availabilityHidden = false;
            availabilityLabel.setText(
                    availability
            );
            availabilityLabel.setVisibility(
                    View.VISIBLE
            );
        }
        // The container hides only when both the count and the availability text are hidden.
        if (addToCartHidden && availabilityHidden) {
            quantityContainer.setVisibility(
                    View.GONE
            );
        } else {
            quantityContainer.setVisibility(
                    View.VISIBLE
            );
        }
        buttonStyler.styleCartButton(
                addToCartButton,
                addToCartEnabled
        );
        // A minimal quantity above 1 is appended only while the button is enabled, so a minimum of
        // 3 gives "text (3)" with digits from ToolsCore.displayDigits.
        if (minimal_quantity > 1 && addToCartEnabled) {
            addToCartButton.setTexts(
                    String.format(
                            Locale.getDefault(),
                            "%s (%s)",
                            product.add_to_cart_text,
                            ToolsCore.displayDigits(
                                    String.valueOf(minimal_quantity)
                            )
                    ),
                    "\uf217"
            );
        } else {
            addToCartButton.setTexts(
                    product.add_to_cart_text,
                    "\uf217"
            );
        }
    }

    /**
     * Adds the pack items slider only when it has products; addLayouts calls it for the "pack"
     * entry.
     */
    private void addPackItems() {
        if (product.pack_items == null || product.pack_items.products == null || product.pack_items.products.size() == 0) {
            return;
        }
        addLayoutSection(product.pack_items);
    }

    /**
     * Used only when both link and image sharing are allowed; item 0 shares the link and any other
     * item the current image.
     */
    private void showShareDialog() {
        String[] items = new String[]{
                Tr.trans("Share product link"),
                Tr.trans("Share product image")
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this
        );
        builder.setItems(
                items,
                (dialog, which) -> {
                    if (which == 0) {
                        shareLink();
                    } else {
                        shareImage();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Adds a horizontal strip of the category path to bottomContainer, with 24 dp fading edges, 8
     * dp spacing between items and paddingPx above and below; G.isCustomApp() picks which adapter
     * renders it.
     */
    private void addPath() {
        if (product.path == null || product.path.size() == 0) {
            return;
        }
        String tagBg = G.getConfiguration().colors.path_bg;
        String tagFG = G.getConfiguration().colors.path_fg;
        int edgeSizePx = ToolsCore.dpToPx(24);
        int tagSpacePx = ToolsCore.dpToPx(8);
        RecyclerView pathView = new RecyclerView(this);
        pathView.setClipToPadding(false);
        pathView.setClipChildren(false);
        pathView.setHorizontalFadingEdgeEnabled(true);
        pathView.setFadingEdgeLength(edgeSizePx);
        pathView.addItemDecoration(new SpacingDecoration(tagSpacePx));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, paddingPx, 0, paddingPx);
        pathView.setLayoutParams(layoutParams);
        pathView.setAdapter(G.isCustomApp()
                ? new CustomCategoryPathAdapter(this, product.path, true, tagBg, tagFG, tagFG)
                : new CategoryPathAdapter(this, product.path, true, tagBg, tagFG, false)
        );
        pathView.setLayoutManager(new LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
        ));
        bottomContainer.addView(pathView);
    }

    /**
     * Shows only the discount rows whose index appears in combination.quantity_discounts and hides
     * the card when none apply. It returns early when the product has no quantity discounts, which
     * is also when bindDiscounts never ran and discountsTable is null. With discounts 0 to 2 and
     * the list [1], only table child 3 stays visible.
     */
    private void updateQuantityDiscountRows(CombinationCore.Combination combination) {
        if (!product.hasQuantityDiscount()) {
            return;
        }
        int discountCount = 0;
        for (int x = 0; x < product.quantity_discounts.size(); x++) {
            boolean discountApplied = combination.quantity_discounts != null && combination.quantity_discounts.contains(
                    x);
            if (discountApplied) {
                discountCount++;
            }
            // The first two rows of the table are its heading
            View discountRow = discountsTable.getChildAt(x + 2);
            if (discountRow != null) {
                discountRow.setVisibility(
                        discountApplied
                        ? View.VISIBLE
                        : View.GONE
                );
            }
        }
        discountsCardView.setVisibility(
                discountCount == 0 ? View.GONE : View.VISIBLE
        );
    }

    /**
     * Draws the page from a loaded product; product is stored first because every helper reads
     * this.product. The gallery and the discount table are built before the combination logic,
     * since that logic reloads images and writes discount rows. With attribute groups the initial
     * combination drives stock and prices; without them the product values are used directly.
     */
    private void bindProduct(ProductCore.FullyLoadedProduct product) {
        this.product = product;
        // The breadcrumb image is the product's cart-type image for combination 0.
        setBreadCrumbImage(product.getProductImage(0, G.getConfiguration().image_types.get("cart")).url, false, false);
        setupCartSection();
        bindProductDetails();
        updateDescriptions();
        bindBanner();
        setupImageGallery();
        updateCountDown();
        if (product.hasQuantityDiscount()) {
            bindDiscounts();
        }
        boolean hasCombinations = product.attribute_groups != null && product.attribute_groups.size() > 0;
        if (hasCombinations) {
            buildAttributeGroups();
            // Controls are moved to product.id_product_attribute before the first lookup; if that
            // id is 0 or unmatched, the default_on attributes stay selected.
            selectCombinationSpinners(product.id_product_attribute);
            // display_all_images 1 keeps every image: the lookup skips image reloading and
            // resetImages shows the full list; otherwise the combination's images are loaded.
            if (product.display_all_images == 1) {
                findSelectedCombination(false, false);
                resetImages();
            } else {
                findSelectedCombination(false, true);
            }
        } else {
            updateQuantityAvailability(product.quantity_display, product.quantity, product.minimal_quantity);
            updateAvailabilityDate(product);
            showLoyalty(product.loyalty);
            if (product.wish_type == 0) {
                updateWishIcon(false, false);
            } else {
                updateWishIcon(product.isLiked(0), true);
            }
            // The alert button hides for alert_type 0, or 1 without a customer display; otherwise
            // it shows only when stock is below 1, out-of-stock orders are off and the product is
            // available for order.
            if (product.alert_type == 0 || (product.alert_type == 1 && !G.hasCustomerDisplay())) {
                updateAlertIcon(false, false);
            } else {
                updateAlertIcon(
                        product.isAlerted(0),
                        product.quantity < 1 && product.allow_oosp == 0 && product.available_for_order == 1
                );
            }
        }
        // Customization inputs are built only when customizable is positive and fields exist.
        if (
                product.customizable > 0 &&
                product.customization_fields != null &&
                product.customization_fields.size() > 0
        ) {
            customizationContainer = findViewById(R.id.productPageCustomizationContainer);
            buildCustomizationFields();
            CardView customizationCardView = findViewById(
                    R.id.productPageCustomizationCardView
            );
            ButtonStyler.styleCard(customizationCardView);
            customizationCardView.setVisibility(
                    View.VISIBLE
            );
        }
        updateRating();
        updateDmtStock();
        addLayouts();
        // The page listener is added after the first image load, and keeps thumbnails scrolled and
        // selectedImageId current on later page changes.
        imagePager.addOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        if (thumbnailsRecycler != null) {
                            thumbnailsRecycler.scrollToPosition(position);
                        }
                        setCurrentImageFromIndex(position);
                    }
                }
        );
        shareManager = new ImageShareHelper(
                this,
                imagePager,
                pagerAdapter,
                product.name,
                product.link
        );
    }

    /**
     * Falls back to the full list when the product has no images or a single image, or when the
     * combination has no non-empty image list; otherwise filters to that list.
     */
    private void loadCombinationImages(int id_product_attribute) {
        if (
                product.hasNotImage() ||
                product.isSingleImage() ||
                product.combination_images == null ||
                !product.combination_images.containsKey(id_product_attribute)
        ) {
            resetImages();
        } else {
            ArrayList<Integer> orders = product.combination_images.get(id_product_attribute);
            if (orders == null || orders.size() == 0) {
                resetImages();
            } else {
                loadImages(orders, id_product_attribute);
            }
        }
    }

    private void addProductsCategory() {
        if (product.products_category == null || product.products_category.products == null || product.products_category.products.size() == 0) {
            return;
        }
        addLayoutSection(product.products_category);
    }

    private void findButtons() {
        addToCartButton = findViewById(R.id.productPageButtonAddToCart);
        callButton = findViewById(R.id.productPageButtonCall);
        featuresButton = findViewById(R.id.productPageButtonFeatures);
        reviewsButton = findViewById(R.id.productPageButtonReviews);
        switchDescriptionButton = findViewById(R.id.productPageButtonSwitchDescription);
        // The description switch gets paddingPx on every side.
        switchDescriptionButton.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    /**
     * ratingBar is set only here, when can_display_rating is 1; onActivityResult checks the same
     * flag before using it.
     */
    private void updateRating() {
        if (product.can_display_rating == 1) {
            ratingBar = findViewById(R.id.productPageRatingAverage);
            ButtonStyler.styleProductRatingBar(ratingBar, product);
            ratingBar.setVisibility(View.VISIBLE);
        }
    }

    private void findViews() {
        primaryButtonsContainer = findViewById(R.id.productPagePrimaryButtonsContainer);
        fullSizeContainer = findViewById(R.id.productPageViewFullSizeContainer);
        viewsBlock = findViewById(R.id.productPageViewsBlock);
        contentContainer = findViewById(R.id.productPageContainer);
        quantityContainer = findViewById(R.id.productPageQuantityAndAvailabilityContainer);
        descriptionContainer = findViewById(R.id.productPageLabelDescriptionContainer);
        countDownView = findViewById(R.id.productPageCountDown);
        combinationsContainer = findViewById(R.id.productPageCombinationsContainer);
        bottomContainer = findViewById(R.id.productPageBottomContainer);
        loyaltyCardView = findViewById(R.id.loyaltyCardView);
    }

    /**
     * Runs once the product response is valid: sets the toolbar, the cart and features listeners,
     * defers bindProduct until the container can be measured, shows fabs when show_fabs is 1, and
     * reveals the content that loadProduct hid.
     */
    private void setupActions() {
        HomeLayoutBuilder.setupToolbar(this, response.data.name);
        addToCartButton.setOnClickListener(view -> {
            // Customization is validated before any dialog, so missing required fields show errors
            // without asking for a quantity. Then quantity_wanted_enabled 1 opens the quantity
            // dialog, a dmt_stock_warning opens the warning-only dialog, and otherwise the minimal
            // quantity is added directly.
            if (buildCartCustomization() == null) {
                return;
            }
            if (product.quantity_wanted_enabled == 1) {
                showQuantityDialog();
            } else if (!ToolsCore.isNullOrEmpty(product.dmt_stock_warning)) {
                showQuantityWantedDialog();
            } else {
                addToCart(null);
            }
        });
        featuresButton.setOnClickListener(view -> {
            // FeaturesActivity receives its data through a static field, which must be set before
            // startActivity.
            FeaturesActivity.featureGroups = product.feature_groups;
            Intent intent = new Intent(
                    this,
                    FeaturesActivity.class
            );
            intent.putExtra("title", product.features_text);
            startActivity(intent);
        });
        // bindProduct is posted to the container so screenWidth is read on a later turn of the UI
        // thread, after the visibility change below, instead of while the container may still be
        // unmeasured.
        contentContainer.post(
                () -> {
                    screenWidth = contentContainer.getWidth();
                    bindProduct(response.data);
                }
        );
        if (response.data.show_fabs == 1) {
            new FabMenu(
                    this
            ).showFabs();
        }
        contentContainer.setVisibility(
                View.VISIBLE
        );
    }

    /**
     * Looks up the labels every layout has. The linear old-price label gets strike-through only
     * outside the custom app, the only place it is used; the regular old-price label always gets
     * it.
     */
    private void findTextViews() {
        nameLabel = findViewById(R.id.productPageLabelName);
        referenceLabel = findViewById(R.id.productPageLabelReference);
        quantityLabel = findViewById(R.id.productPageLabelQuantity);
        availabilityLabel = findViewById(R.id.productPageLabelAvailability);
        priceLabel = findViewById(R.id.productPageLabelPrice);
        oldPriceLinearLabel = findViewById(R.id.productPageLabelOldPriceLinear);
        reductionLinearLabel = findViewById(R.id.productPageLabelReductionLinear);
        oldPriceLabel = findViewById(R.id.productPageLabelOldPrice);
        reductionLabel = findViewById(R.id.productPageLabelReduction);
        descriptionShortLabel = findViewById(R.id.productPageLabelDescriptionShort);
        descriptionLabel = findViewById(R.id.productPageLabelDescription);
        descriptionPreviewLabel = findViewById(R.id.productPageLabelDescriptionPreview);
        if (!G.isCustomApp()) {
            oldPriceLinearLabel.setPaintFlags(oldPriceLinearLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        oldPriceLabel.setPaintFlags(oldPriceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Adds a horizontal tag strip to bottomContainer with 24 dp fading edges, 8 dp spacing and
     * paddingPx above and below; G.isCustomApp() picks the adapter and its styling.
     */
    private void addTags() {
        if (product.tags == null || product.tags.size() == 0) {
            return;
        }
        int edgeSizePx = ToolsCore.dpToPx(24);
        int tagSpacePx = ToolsCore.dpToPx(8);
        RecyclerView tagsView = new RecyclerView(this);
        tagsView.setClipToPadding(false);
        tagsView.setClipChildren(false);
        tagsView.setHorizontalFadingEdgeEnabled(true);
        tagsView.setFadingEdgeLength(edgeSizePx);
        tagsView.addItemDecoration(new SpacingDecoration(tagSpacePx));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, paddingPx, 0, paddingPx);
        tagsView.setLayoutParams(layoutParams);
        tagsView.setAdapter(G.isCustomApp()
            ? new TagAdapter(this, product.tags, "product_page_tag", G.getConfiguration().custom_colors.product_page_tag_shadow)
            : new TagAdapter3(this, product.tags, true)
        );
        tagsView.setLayoutManager(new LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
        ));
        bottomContainer.addView(tagsView);
    }

    /**
     * Collects customization values and checks required fields. Text comes from each text box and
     * pictures from the file path stored in the button's tag, added only when that path is an
     * existing file. Any blank required field makes it show all messages together and return null;
     * with no customization fields an empty customization is returned.
     */
    private CustomizationCore.CartCustomization buildCartCustomization() {
        CustomizationCore service = new CustomizationCore();
        // CartCustomization and CustomizationField are inner classes, so they are created through
        // the CustomizationCore instance.
        CustomizationCore.CartCustomization customization = service.new CartCustomization();
        customization.text = new ArrayList<>();
        customization.picture = new ArrayList<>();
        if (product.customization_fields == null) {
            return customization;
        }
        ArrayList<String> errors = new ArrayList<>();
        for (CustomizationCore.CustomizationField field : product.customization_fields) {
            String value = null;
            if (field.type == 1) {
                value = ((TextView) field.input).getText().toString();
                if (!ToolsCore.isNullOrEmpty(value)) {
                    CustomizationCore.CustomizationField textField = service.new CustomizationField();
                    textField.id_customization_field = field.id_customization_field;
                    textField.name = field.name;
                    textField.value = value;
                    customization.text.add(textField);
                }
            } else {
                Object pictureTag = ((Button) field.input).getTag();
                if (pictureTag != null && pictureTag.toString().length() > 0) {
                    value = pictureTag.toString();
                    File pictureFile = new File(
                            value
                    );
                    if (pictureFile.isFile() && pictureFile.exists()) {
                        CustomizationCore.CustomizationField pictureField = service.new CustomizationField();
                        pictureField.id_customization_field = field.id_customization_field;
                        pictureField.name = field.name;
                        pictureField.value = pictureFile.getAbsolutePath();
                        customization.picture.add(pictureField);
                    }
                }
            }
            // One message per missing required field, naming the field with tags stripped.
            if (field.required == 1 && ToolsCore.isNullOrWhiteSpace(value)) {
                errors.add(
                        String.format(
                                Tr.trans("Field \"%s\" is required."),
                                ToolsCore.stripTags(field.name)
                        )
                );
            }
        }
        if (errors.size() > 0) {
            ToolsCore.displayErrors(
                    this,
                    errors
            );
            return null;
        }
        return customization;
    }

    /**
     * Adds a heading and a horizontal video list to bottomContainer. Items per row and height come
     * from the screen class, Phablet and Mobile with their own values and anything else using the
     * tablet ones. Each item is (screenWidth minus 8 dp) divided by at least 1: on a 1080 px
     * container where 4 dp is 12 px, 2 per row gives (1080 - 24) / 2 = 528 px.
     */
    private void addVideos() {
        if (product.videos == null || product.videos.videos == null || product.videos.videos.size() == 0) {
            return;
        }
        TextView title = new TextView(
                this
        );
        HomeLayoutBuilder.setHeadingText(title, Tr.trans("Related videos"));
        title.setTypeface(
                HomeLayoutBuilder.getAppFont(
                        this
                ),
                Typeface.BOLD
        );
        title.setPadding(paddingPx, paddingPx, paddingPx, 0);
        bottomContainer.addView(title);
        int itemsPerRow;
        int heightDp;
        switch (screenSize) {
            case Phablet:
                itemsPerRow = product.videos.items_in_phablet;
                heightDp = product.videos.height_in_phablet;
                break;
            case Mobile:
                itemsPerRow = product.videos.items_in_mobile;
                heightDp = product.videos.height_in_mobile;
                break;
            default:
                itemsPerRow = product.videos.items_in_tablet;
                heightDp = product.videos.height_in_tablet;
                break;
        }
        int left = ToolsCore.dpToPx(4);
        int right = ToolsCore.dpToPx(4);
        int combinedPadding = left + right;
        int itemWidth = (screenWidth - combinedPadding) / Math.max(itemsPerRow, 1);
        // A height of 0 or less falls back to 100 dp.
        int heightPx = ToolsCore.dpToPx(
                heightDp > 0
                ? heightDp
                : 100
        );
        RecyclerView videos = new RecyclerView(
                this
        );
        videos.setHasFixedSize(
                true
        );
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx
        );
        layoutParams.setMargins(
                left,
                paddingPx,
                right,
                paddingPx
        );
        videos.setLayoutParams(
                layoutParams
        );
        ProductVideoAdapter adapter = new ProductVideoAdapter(
                this,
                product.videos.videos,
                itemWidth,
                product.videos.stretch_image == 1,
                product.videos.display_name == 1
        );
        videos.setAdapter(
                adapter
        );
        videos.setLayoutManager(new LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
        ));
        bottomContainer.addView(videos);
    }

    /**
     * From Build.VERSION_CODES.M on, storage read permission is requested only after an
     * explanation dialog, with request code 1, which onRequestPermissionsResult turns into
     * openImagePicker when granted; if already granted, or on older versions, the picker opens
     * directly.
     */
    private void requestImagePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED) {// Marshmallow+
                ToolsCore.showDialogOk(this,
                        Tr.trans("File read permission required in order to upload an image. Please grant required permission."),
                        (dialog, which) -> {
                            requestPermissions(
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1
                            );
                        },
                        null
                );
            } else {// Permission Granted
                openImagePicker();
            }
        } else {// Pre-Marshmallow
            openImagePicker();
        }
    }

    /**
     * Decodes the get_product_by_id reply. Each failure stops with a state screen: decoding
     * failure, an outer error list, missing data or a data error list; only a fully valid response
     * is kept and set up.
     */
    private void onProductLoaded(String json) {
        hideProgressBar();
        ProductCore.FullyLoadedProductResponse res = ToolsCore.jsonDecode(
                json,
                ProductCore.FullyLoadedProductResponse.class
        );
        if (res == null) {
            showErrorState(
                    Tr.trans("Operation failed.")
            );
        } else if (res.hasError) {
            showEmptyState(
                    ToolsCore.joinLines(res.errors),
                    Tr.trans("Back"),
                    null
            );
        } else if (res.data == null) {
            showErrorState(
                    Tr.trans("Retry")
            );
        } else if (res.data.hasError) {
            showEmptyState(
                    ToolsCore.joinLines(res.data.errors),
                    Tr.trans("Back"),
                    null
            );
        } else {
            response = res;
            setupActions();
        }
    }

    /**
     * AttachmentsActivity takes its title and list through static fields, set before
     * startActivity.
     */
    private void openAttachments() {
        AttachmentsActivity.title = product.attachments_text;
        AttachmentsActivity.attachments = product.attachments;
        Intent intent = new Intent(
                this,
                AttachmentsActivity.class
        );
        startActivity(intent);
    }

    /**
     * Remembers which picture button asked, so onActivityResult can write the result onto it after
     * the permission and picker round trip.
     */
    private void onImageButtonClick(View button) {
        pendingPickerButton = button;
        requestImagePermission();
    }

    /**
     * Hides the content and requests the product; the reply arrives through handleResponse. When
     * offline it stops with an error state and leaves the content invisible; the empty-state
     * button's state 1 branch calls this again.
     */
    private void loadProduct() {
        contentContainer.setVisibility(
                View.INVISIBLE
        );
        if (ApiRequester.isOffline(
                this
        )) {
            showErrorState(
                    Tr.trans("Please check your internet connection.")
            );
            return;
        }
        hideEmptyView();
        showProgressBar();
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("id_product", String.valueOf(productId));
        arguments.put("id_product_attribute", String.valueOf(attributeId));
        pendingRequest = ApiRequester.requestSilently(
                this,
                "get_product_by_id",
                arguments
        );
    }

    /**
     * A reviews_warning blocks opening and is shown instead. Otherwise the comments page starts
     * with request code 2; its result may carry averageTotal, which onActivityResult applies to
     * ratingBar.
     */
    private void openReviews() {
        if (!ToolsCore.isNullOrEmpty(product.reviews_warning)) {
            ToolsCore.displayWarning(
                    product.reviews_warning
            );
        } else {
            Intent intent = new Intent(
                    this,
                    ProductCommentsActivity.class
            );
            intent.putExtra("title", product.reviews_text);
            intent.putExtra("id_product", product.id_product);
            startActivityForResult(
                    intent,
                    2
            );
        }
    }

    /**
     * Moves each group's control to the attribute that combination uses, found in
     * combinations_detail; attributes missing from the group's index are skipped.
     * updatingCombination stays true throughout so the spinner listener does not run the lookup
     * halfway, and bindProduct runs it afterwards. An id of 0 or no combinations changes nothing.
     */
    private void selectCombinationSpinners(int id_product_attribute) {
        if (id_product_attribute == 0 || product.combinations == null) {
            return;
        }
        updatingCombination = true;
        for (CombinationCore.CombinationDetail detail : product.combinations_detail) {
            if (detail.id_product_attribute != id_product_attribute) {
                continue;
            }
            SparseIntArray indexes = attributeIndexes.get(
                    detail.id_attribute_group
            );
            int index = indexes.get(
                    detail.id_attribute,
                    -1
            );
            if (index == -1) {
                continue;
            }
            switch (detail.group_type) {
                case "select":
                    spinners.get(detail.id_attribute_group).setSelection(
                            index,
                            false
                    );
                    break;
                case "color":
                case "radio":
                    attributeAdapters.get(detail.id_attribute_group).selectItem(
                            index
                    );
                    break;
            }
        }
        updatingCombination = false;
    }

    /**
     * Collapses the full description back to the preview and restores the Show more text or icon.
     */
    private void hideDescription() {
        descriptionPreviewLabel.setVisibility(View.VISIBLE);
        descriptionContainer.setVisibility(View.GONE);
        if (G.getConfiguration().use_icon_for_description_switch == 0) {
            switchDescriptionButton.setText(
                    Tr.trans("Show more")
            );
        } else {
            switchDescriptionButton.setTexts(
                    null,
                    "\ue80a"
            );
        }
    }

    /**
     * Sends add_alert or remove_alert for the selected combination, 0 when none matches or there
     * are no combinations, with the G.getFirebaseId() value and, when given, email_or_mobile. The
     * action follows the icon: the not-alerted icon set by updateAlertIcon means add.
     */
    private void submitAlert(String email) {
        int id_product_attribute = 0;
        if (product.combinations != null && product.combinations.size() > 0) {
            CombinationCore.Combination combination = findSelectedCombination(true, true);
            if (combination == null) {
                id_product_attribute = 0;
            } else {
                id_product_attribute = combination.id_product_attribute;
            }
        }
        HashMap<String, String> arguments = new HashMap<>();
        arguments.put("firebase_id", G.getFirebaseId());
        arguments.put("id_product", String.valueOf(product.id_product));
        arguments.put("id_product_attribute", String.valueOf(id_product_attribute));
        if (!ToolsCore.isNullOrEmpty(email)) {
            arguments.put("email_or_mobile", email);
        }
        pendingRequest = ApiRequester.requestWithLoading(
                this,
                alertButton.getIcon().equals("\ue815")
                ? "add_alert"
                : "remove_alert",
                arguments
        );
    }

    private void hideLoyalty() {
        loyaltyCardView.setVisibility(
                View.GONE
        );
    }

    /**
     * Turns a pager index into an image id via imageIds and stores it; ids of 0 or below are not
     * stored, so the previous selection stays. The index must lie within the current list.
     */
    private void setCurrentImageFromIndex(int index) {
        int id = imageIds.get(
                index
        );
        if (id > 0) {
            selectedImageId = id;
        }
    }

    /**
     * Hides every price view; the null checks skip separators and labels this layout or product
     * never looked up.
     */
    private void hidePriceViews() {
        if (separatorBeforePrice != null) {
            separatorBeforePrice.setVisibility(
                    View.GONE
            );
        }
        priceLabel.setVisibility(View.GONE);
        if (!G.isCustomApp()) {
            oldPriceLinearLabel.setVisibility(View.GONE);
            reductionLinearLabel.setVisibility(View.GONE);
        }
        oldPriceLabel.setVisibility(View.GONE);
        reductionLabel.setVisibility(View.GONE);
        if (packPriceLabel != null) {
            packPriceLabel.setVisibility(View.GONE);
        }
        if (ecoTaxLabel != null) {
            ecoTaxLabel.setVisibility(View.GONE);
        }
        if (unitPriceLabel != null) {
            unitPriceLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing outside RTL; the null checks skip labels not yet looked up, and labels found
     * later keep their default direction.
     */
    private void applyRtlDirections() {
        if (G.getLocalization().is_rtl != 1) {
            return;
        }
        priceLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
        if (!G.isCustomApp()) {
            oldPriceLinearLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
            reductionLinearLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        oldPriceLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
        reductionLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
        if (packPriceLabel != null) {
            packPriceLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        if (ecoTaxLabel != null) {
            ecoTaxLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        if (unitPriceLabel != null) {
            unitPriceLabel.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
    }

    /**
     * Warning-only dialog for products without quantity entry: reuses the quantity layout, shows
     * the stock warning in dmt_stock_color_warning, hides the quantity caption and box, and its
     * button adds the minimal quantity through addToCart(null).
     */
    private void showQuantityWantedDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        this
                );
        LayoutInflater inflater =
                getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.quantity_wanted, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        TextView dmtStockWarningSymbol = dialogView.findViewById(R.id.quantityWantedWarningSymbol);
        TextView dmtStockWarning = dialogView.findViewById(R.id.quantityWantedWarningLabel);
        dmtStockWarningSymbol.setTextColor(
                ToolsCore.fromHtml(product.dmt_stock_color_warning)
        );
        dmtStockWarning.setTextColor(
                ToolsCore.fromHtml(product.dmt_stock_color_warning)
        );
        dmtStockWarning.setText(
                product.dmt_stock_warning
        );
        dmtStockWarningSymbol.setVisibility(View.VISIBLE);
        dmtStockWarning.setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.quantityWantedLabelQuantity).setVisibility(View.GONE);
        dialogView.findViewById(R.id.quantityWantedTextBoxQuantity).setVisibility(View.GONE);
        CustomButton button = dialogView.findViewById(R.id.quantityWantedButtonAddToCart);
        button.setTexts(product.add_to_cart_text, "\uf217");
        button.setBackground(
                HomeLayoutBuilder.createGradientBackground(
                        G.getConfiguration().colors.add_to_cart_bg
                )
        );
        button.setTextColor(
                ToolsCore.fromHtml(
                        G.getConfiguration().colors.add_to_cart_fg
                )
        );
        button.makeTextBold();
        button.setOnClickListener(
                view -> {
                    alertDialog.dismiss();
                    addToCart(null);
                }
        );
        HomeLayoutBuilder.showStyledDialog(alertDialog, false);
    }

    /**
     * Configures the share, cart, call, features, reviews, attachments and custom buttons from
     * product flags. Share is hidden when both sharing flags are 0; with one allowed kind that
     * kind is used directly, and with both the choice dialog opens.
     */
    private void setupCartSection() {
        if (product.can_share == 0 && product.can_share_image == 0) {
            shareButton.setVisibility(
                    View.GONE
            );
        } else {
            shareButton.setTextColor(
                    ToolsCore.fromHtml(
                            G.getConfiguration().colors.icon_share_f
                    )
            );
            if (product.can_share == 0) {
                shareButton.setOnClickListener(v -> shareImage());
            } else if (product.can_share_image == 0) {
                shareButton.setOnClickListener(v -> shareLink());
            } else {
                shareButton.setOnClickListener(v -> showShareDialog());
            }
            shareButton.setVisibility(
                    View.VISIBLE
            );
        }
        // The whole button row hides only when the product cannot be added to cart and there is no
        // shop phone.
        if (product.can_add_to_cart == 0 && ToolsCore.isNullOrWhiteSpace(
                product.shop_phone
        )) {
            primaryButtonsContainer.setVisibility(
                    View.GONE
            );
        } else {
            // Cart and call buttons split the row by weight out of 100: a shop_phone_width of 25
            // gives 75 to cart and 25 to call, and any value below 1 falls back to 30 for call and
            // 70 for cart.
            int shopPhoneWidth = G.getConfiguration().shop_phone_width;
            if (shopPhoneWidth < 1) {
                shopPhoneWidth = 30;
            }
            if (product.can_add_to_cart == 0) {
                addToCartButton.setVisibility(
                        View.GONE
                );
            } else {
                ((LinearLayout.LayoutParams) addToCartButton.getLayoutParams()).weight = 100 - shopPhoneWidth;
                addToCartButton.setTexts(
                        product.minimal_quantity > 1 ? String.format(
                                Locale.getDefault(),
                                "%s (%d)",
                                product.add_to_cart_text,
                                product.minimal_quantity
                        ) : product.add_to_cart_text,
                        "\uf217"
                );
                buttonStyler.styleCartButton(
                        addToCartButton,
                        true
                );
                addToCartButton.makeTextBold();
            }
            if (ToolsCore.isNullOrWhiteSpace(
                    product.shop_phone
            )) {
                callButton.setVisibility(
                        View.GONE
                );
            } else {
                ((LinearLayout.LayoutParams) callButton.getLayoutParams()).weight = shopPhoneWidth;
                callButton.setOnClickListener(v -> ToolsCore.makePhoneCall(
                        this,
                        product.shop_phone
                ));
                if (ToolsCore.isNullOrWhiteSpace(product.shop_phone_text)) {
                    callButton.setTexts(
                            null,
                            "\ue80c"
                    );
                } else {
                    callButton.setTexts(
                            product.shop_phone_text,
                            "\ue80c"
                    );
                }
                if (!ToolsCore.isNullOrEmpty(G.getConfiguration().colors.shop_phone_bg)) {
                    if (G.isCustomApp()) {
                        callButton.removeRipple();
                        callButton.applyBackground(
                                G.getConfiguration().colors.shop_phone_bg,
                                null,
                                -1,
                                "#000000",
                                null,
                                true
                        );
                        callButton.loadImage(
                                "product_page_call",
                                G.getConfiguration().colors.shop_phone_cf
                        );
                    } else {
                        callButton.setBackgroundColor(
                                ToolsCore.fromHtml(
                                        G.getConfiguration().colors.shop_phone_bg
                                )
                        );
                    }
                }
                if (!ToolsCore.isNullOrEmpty(G.getConfiguration().colors.shop_phone_fg)) {
                    callButton.setTextColor(
                            ToolsCore.fromHtml(G.getConfiguration().colors.shop_phone_fg)
                    );
                }
            }
        }
        boolean disableFeatures = product.feature_groups == null || product.feature_groups.size() == 0;
        boolean disableReviews = product.reviews_enabled == 0;
        boolean disableAttachments = product.attachments == null || product.attachments.size() == 0;
        // Features and reviews show or hide together: both hide only when neither has content;
        // otherwise both show, each styled enabled or disabled, and only reviews gets its click
        // listener here, since features gets one in setupActions.
        if (disableFeatures && disableReviews) {
            findViewById(R.id.productPageButtonFeatures).setVisibility(
                    View.GONE
            );
            findViewById(R.id.productPageButtonReviews).setVisibility(
                    View.GONE
            );
        } else {
            featuresButton.setTexts(
                    product.features_text,
                    "\uf274"
            );
            buttonStyler.styleProductButton(
                    featuresButton,
                    !disableFeatures,
                    "product_page_features",
                    "\uf274"
            );
            reviewsButton.setTexts(
                    product.reviews_text,
                    "\uf0e6"
            );
            buttonStyler.styleProductButton(
                    reviewsButton,
                    !disableReviews,
                    "product_page_comments",
                    "\uf0e6"
            );
            if (!disableReviews) {
                reviewsButton.setOnClickListener(v -> openReviews());
            }
        }
        if (!disableAttachments) {
            CustomButton attachmentsButton = findViewById(R.id.productPageButtonAttachments);
            attachmentsButton.setTexts(
                    String.format(
                            Locale.getDefault(),
                            "%s (%s)",
                            product.attachments_text,
                            ToolsCore.displayDigits(
                                    String.valueOf(product.attachments.size())
                            )
                    ),
                    "\ue805"
            );
            buttonStyler.styleProductButton(
                    attachmentsButton,
                    true,
                    "product_page_attachments",
                    "\ue805"
            );
            attachmentsButton.setOnClickListener(v -> openAttachments());
            attachmentsButton.setVisibility(
                    View.VISIBLE
            );
        }
        if (product.custom_buttons != null) {
            // Only keys 1 and 2 have button views; other keys are skipped, and the continue inside
            // the switch moves to the next map entry.
            for (Map.Entry<Integer, ProductCustomButtonCore.Button> button : product.custom_buttons.entrySet()) {
                ProductCustomButtonCore.Button data = button.getValue();
                int id;
                switch (button.getKey()) {
                    case 1:
                        id = R.id.productPageCustomButton1;
                        break;
                    case 2:
                        id = R.id.productPageCustomButton2;
                        break;
                    default:
                        continue;
                }
                CustomButton customButton = findViewById(id);
                customButton.setTexts(
                        data.text,
                        data.icon
                );
                buttonStyler.styleProductButton(
                        customButton,
                        true,
                        null,
                        data.icon
                );
                customButton.setOnClickListener(view -> {
                    // Action url_app passes 1 as openLink's third argument and any other action 0;
                    // customer_centric 1 becomes true.
                    if (data.action.equals("url_app")) {
                        ToolsCore.openLink(
                                this,
                                data.url,
                                1,
                                data.text,
                                data.customer_centric == 1
                        );
                    } else {
                        ToolsCore.openLink(
                                this,
                                data.url,
                                0,
                                data.text,
                                data.customer_centric == 1);
                    }
                });
                customButton.setVisibility(
                        View.VISIBLE
                );
            }
        }
    }

    /**
     * Missing extras give 0 ids and a null name; a null intent leaves the fields at their
     * defaults.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        productId = intent.getIntExtra("id_product", 0);
        attributeId = intent.getIntExtra("id_product_attribute", 0);
        productName = intent.getStringExtra("name");
    }

    /**
     * The countdown shows when allowed and the specific price has an active countdown, counting to
     * getTo(); the separator, which only the custom layout has, copies the countdown's visibility.
     */
    private void updateCountDown() {
        if (product.can_display_countdown == 1 && product.specificPrice != null && product.specificPrice.hasActiveCountDown()) {
            new ProductCountdown(
                    countDownView,
                    product.specificPrice.getTo()
            );
            countDownView.setVisibility(
                    View.VISIBLE
            );
        } else {
            countDownView.setVisibility(
                    View.GONE
            );
        }
        if (separatorBeforeCountDown != null) {
            separatorBeforeCountDown.setVisibility(
                    countDownView.getVisibility()
            );
        }
    }

    /**
     * Binds the wish, alert, share and reset buttons and wires the three whose actions do not
     * depend on product flags.
     */
    private void bindButtonViews() {
        wishButton = findViewById(R.id.productPageButtonLiked);
        alertButton = findViewById(R.id.productPageButtonAlerted);
        shareButton = findViewById(R.id.productPageButtonShare);
        resetImagesButton = findViewById(R.id.productPageButtonResetImages);
        wishButton.setOnClickListener(view -> toggleWish());
        alertButton.setOnClickListener(view -> toggleAlert());
        resetImagesButton.setOnClickListener(view -> resetImages());
    }

    /**
     * Depends on shareManager, which bindProduct creates.
     */
    private void shareImage() {
        shareManager.shareCurrentImage();
    }

    /**
     * Quantity prompt. The minimum comes from the selected combination, or from the product when
     * none matches; above 1 it fills the At least caption, and the combination's
     * attribute_designation goes on a line above. The box starts at the minimum, focused and
     * selected so typing replaces it; Done or the button both go to applyQuantityInput.
     */
    private void showQuantityDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        this
                );
        LayoutInflater inflater =
                getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.quantity_wanted, null);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        if (!ToolsCore.isNullOrEmpty(product.dmt_stock_warning)) {
            TextView dmtStockWarningSymbol = dialogView.findViewById(R.id.quantityWantedWarningSymbol);
            TextView dmtStockWarning = dialogView.findViewById(R.id.quantityWantedWarningLabel);
            dmtStockWarningSymbol.setTextColor(
                    ToolsCore.fromHtml(product.dmt_stock_color_warning)
            );
            dmtStockWarning.setTextColor(
                    ToolsCore.fromHtml(product.dmt_stock_color_warning)
            );
            dmtStockWarning.setText(
                    product.dmt_stock_warning
            );
            dmtStockWarningSymbol.setVisibility(View.VISIBLE);
            dmtStockWarning.setVisibility(View.VISIBLE);
        }
        CombinationCore.Combination combination = findSelectedCombination(true, true);
        int minimal_quantity = combination == null
                ? product.minimal_quantity
                : combination.minimal_quantity;
        TextView quantityLabel = dialogView.findViewById(R.id.quantityWantedLabelQuantity);
        String quantityText = minimal_quantity > 1
            ? String.format(
                    Tr.trans("Quantity (At least %s items)"),
                    ToolsCore.displayDigits(
                            String.valueOf(minimal_quantity)
                    )
            )
            : Tr.trans("Quantity");
        quantityText += ":";
        if (combination == null || ToolsCore.isNullOrEmpty(
                combination.attribute_designation
        )) {
            HomeLayoutBuilder.setTextStyled(quantityLabel, quantityText);
        } else {
            HomeLayoutBuilder.setTextStyled(quantityLabel, combination.attribute_designation + "\n" + quantityText);
        }
        EditText textBox = dialogView.findViewById(R.id.quantityWantedTextBoxQuantity);
        textBox.setText(
                String.valueOf(minimal_quantity)
        );
        textBox.requestFocus();
        textBox.selectAll();
        textBox.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                applyQuantityInput(alertDialog, textBox);
                return true;
            } else {
                return false;
            }
        });
        CustomButton button = dialogView.findViewById(R.id.quantityWantedButtonAddToCart);
        button.setTexts(product.add_to_cart_text, "\uf217");
        button.setBackground(
                HomeLayoutBuilder.createGradientBackground(
                        G.getConfiguration().colors.add_to_cart_bg
                )
        );
        button.setTextColor(
                ToolsCore.fromHtml(
                        G.getConfiguration().colors.add_to_cart_fg
                )
        );
        button.makeTextBold();
        button.setOnClickListener(
                view -> applyQuantityInput(alertDialog, textBox)
        );
        HomeLayoutBuilder.showStyledDialog(alertDialog, true);
    }

    /**
     * Sends plain text through the system chooser. Subject and text are added only when
     * share_link_subject and share_link_text are set; {product_name} and {product_link} are
     * replaced, with an empty string for a missing name or link, so "Buy {product_name}" for a
     * product named Lamp becomes "Buy Lamp".
     */
    private void shareLink() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(
                "text/plain"
        );
        if (!ToolsCore.isNullOrEmpty(G.getConfiguration().share_link_subject)) {
            sendIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    G.getConfiguration().share_link_subject.replace(
                            "{product_name}",
                            ToolsCore.isNullOrEmpty(
                                    product.name
                            ) ? "" : product.name
                    )
            );
        }
        if (!ToolsCore.isNullOrEmpty(G.getConfiguration().share_link_text)) {
            sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    G.getConfiguration().share_link_text.replace(
                            "{product_name}",
                            ToolsCore.isNullOrEmpty(product.name) ? "" : product.name
                    ).replace(
                            "{product_link}",
                            ToolsCore.isNullOrEmpty(product.link) ? "" : product.link
                    )
            );
        }
        startActivity(
                Intent.createChooser(
                        sendIntent,
                        Tr.trans("Share using...")
                )
        );
    }

    /**
     * After the base handling, empties every customization input so the next add starts blank:
     * text boxes are cleared, and picture buttons lose their stored path and get back their
     * original caption.
     */
    @Override
    public void onAddedToCart() {
        super.onAddedToCart();
        if (product.customization_fields == null) {
            return;
        }
        for (CustomizationCore.CustomizationField field : product.customization_fields) {
            if (field.type == 1) {
                ((TextView) field.input).setText("");
            } else {
                ((Button) field.input).setTag(null);
                ((Button) field.input).setText(Tr.trans("Choose picture..."));
            }
        }
    }

    /**
     * Handles the reply to submitAlert: decoding failure or either error list is reported and
     * leaves the icon unchanged. On success the combination id from the reply is added to or
     * removed from the product's alerted set, which later isAlerted calls read, and the icon is
     * updated.
     */
    @Override
    public void onSwitchAlertResponse(String json, String requestType) {
        ProductAlert.SwitchAlertResponse res = ToolsCore.jsonDecode(
                json,
                ProductAlert.SwitchAlertResponse.class
        );
        if (res == null) {
            ToolsCore.operationFailed();
        } else if (res.hasError) {
            ToolsCore.displayErrors(
                    this,
                    res.errors
            );
        } else if (res.data == null) {
            ToolsCore.operationFailed();
        } else if (res.data.hasError) {
            ToolsCore.displayErrors(
                    this,
                    res.data.errors
            );
        } else {
            if (requestType.equals("add_alert")) {
                product.addAlerted(res.data.id_product_attribute);
                updateAlertIcon(true, true);
            } else {
                product.removeAlerted(res.data.id_product_attribute);
                updateAlertIcon(false, true);
            }
            ToolsCore.displayInfo(
                    res.data.message
            );
        }
    }

    /**
     * Handles the reply to toggleWish the same way: failures leave the icon unchanged, and success
     * updates the product's liked set for the returned combination id and the icon.
     */
    @Override
    public void onSwitchWishResponse(String json, String requestType) {
        WishProduct.SwitchWishProductResponse res = ToolsCore.jsonDecode(
                json,
                WishProduct.SwitchWishProductResponse.class
        );
        if (res == null) {
            ToolsCore.operationFailed();
        } else if (res.hasError) {
            ToolsCore.displayErrors(
                    this,
                    res.errors
            );
        } else if (res.data == null) {
            ToolsCore.operationFailed();
        } else if (res.data.hasError) {
            ToolsCore.displayErrors(
                    this,
                    res.data.errors
            );
        } else {
            if (requestType.equals("add_wish_product")) {
                product.addLiked(res.data.id_product_attribute);
                updateWishIcon(true, true);
            } else {
                product.removeLiked(res.data.id_product_attribute);
                updateWishIcon(false, true);
            }
            ToolsCore.displayInfo(
                    res.data.message
            );
        }
    }

    /**
     * Finds the combination matching the current selections and, unless returnCombination, applies
     * it to the page. It returns null without work while updatingCombination is set, before a
     * product is bound, or when there are no attribute groups. returnCombination true only reads;
     * updateOtherSections only decides whether images are reloaded.
     */
    public CombinationCore.Combination findSelectedCombination(
            boolean returnCombination,
            boolean updateOtherSections
    ) {
        if (updatingCombination || product == null || product.attribute_groups == null || product.attribute_groups.size() == 0) {
            return null;
        }
        // id_product_attribute -> (id_attribute_group -> id_attribute)
        SparseArray<SparseIntArray> combinationMap = new SparseArray<>();
        // Details (55, group 10, attribute 3) and (55, group 20, attribute 7) build the entry 55
        // -> {10:3, 20:7}.
        for (CombinationCore.CombinationDetail detail : product.combinations_detail) {
            if (combinationMap.get(
                    detail.id_product_attribute,
                    null
            ) == null) {
                combinationMap.put(
                        detail.id_product_attribute,
                        new SparseIntArray()
                );
            }
            combinationMap.get(
                    detail.id_product_attribute
            ).put(
                    detail.id_attribute_group,
                    detail.id_attribute
            );
        }
        SparseIntArray selectedAttributeValues = new SparseIntArray();
        // Every control is read back as an attribute id: a select group's spinner position goes
        // through its index map, and a color or radio item already holds the id in position. No
        // selected item, and any other group type, give 0.
        for (CombinationCore.AttributeGroup group : product.attribute_groups) {
            int position;
            switch (group.group_type) {
                case "select":
                    position = spinners.get(
                            group.id_attribute_group
                    ).getSelectedItemPosition();
                    SparseIntArray indexes = attributeIndexes.get(
                            group.id_attribute_group
                    );
                    // indexOfValue finds the attribute whose stored position equals the spinner
                    // position, e.g. position 1 with {14:0, 15:1} gives 15; a position not in the
                    // map falls back to 0.
                    position = indexes.indexOfValue(position) > -1
                               ? indexes.keyAt(indexes.indexOfValue(position))
                               : 0;
                    break;
                case "color":
                case "radio":
                    MenuItem selectedItem = attributeAdapters.get(group.id_attribute_group).getSelectedItem();
                    position = selectedItem == null ? 0 : selectedItem.position;
                    break;
                default:
                    position = 0;
                    break;
            }
            selectedAttributeValues.put(
                    group.id_attribute_group,
                    position
            );
        }
        int id_product_attribute = 0;
        // A combination matches only with exactly as many groups as were read and the same
        // attribute in each, so {10:3, 20:7} matches selections 3 and 7 but not a combination with
        // a third group. The first match in map order wins.
        for (int x = 0; x < combinationMap.size(); x++) {
            SparseIntArray attributesInCombination = combinationMap.valueAt(
                    x
            );
            if (attributesInCombination.size() != selectedAttributeValues.size()) {
                continue;
            }
            boolean allMatch = true;
            for (int y = 0; y < selectedAttributeValues.size(); y++) {
                int attribute_group = selectedAttributeValues.keyAt(
                        y
                );
                int attribute_value = selectedAttributeValues.valueAt(
                        y
                );
                if (attributesInCombination.get(
                        attribute_group,
                        -1
                ) != attribute_value) {
                    allMatch = false;
                    break;
                }
            }
            if (allMatch) {
                id_product_attribute = combinationMap.keyAt(
                        x
                );
                break;
            }
        }
        // Without a match id_product_attribute stays 0, and only a combination with that id could
        // be picked here.
        CombinationCore.Combination combination = null;
        for (int x = 0; x < product.combinations.size(); x++) {
            if (product.combinations.get(
                    x
            ).id_product_attribute == id_product_attribute) {
                combination = product.combinations.get(
                        x
                );
                break;
            }
        }

        if (returnCombination) {
            return combination;
        }
        // No match: the wish button hides for wish_type 0 or 1 while type 2 keeps its last state,
        // the alert button always hides, and showUnavailable resets the rest.
        if (combination == null) {
            if (product.wish_type == 0 || product.wish_type == 1) {
                updateWishIcon(
                        false,
                        false
                );
            }
            updateAlertIcon(
                    false,
                    false
            );
            showUnavailable();
            return null;
        }
        // Combination values replace the product's: stock, prices, loyalty, date and discount
        // rows, then the reference, which falls back to the product reference when the combination
        // has none.
        updateQuantityAvailability(combination.quantity_display, combination.quantity, combination.minimal_quantity);
        updatePrices(combination);
        showLoyalty(combination.loyalty);
        updateAvailabilityDate(combination);
        updateQuantityDiscountRows(combination);
        if (updateOtherSections) {
            loadCombinationImages(combination.id_product_attribute);
        }
        updateReference(
                ToolsCore.isNullOrEmpty(combination.reference)
                ? product.reference
                : combination.reference
        );
        // wish_type 2 tracks likes per combination, 1 on the product as id 0, and any other value
        // hides the button.
        if (product.wish_type == 2) {
            updateWishIcon(
                    product.isLiked(combination.id_product_attribute),
                    true
            );
        } else if (product.wish_type == 1) {
            updateWishIcon(
                    product.isLiked(0),
                    true
            );
        } else {
            updateWishIcon(
                    false,
                    false
            );
        }
        // Same alert rule as in bindProduct, but judged on the combination's quantity and alerted
        // state.
        if (product.alert_type == 0 || (product.alert_type == 1 && !G.hasCustomerDisplay())) {
            updateAlertIcon(
                    false,
                    false
            );
        } else {
            updateAlertIcon(
                    product.isAlerted(combination.id_product_attribute),
                    combination.quantity < 1 && product.allow_oosp == 0 && product.available_for_order == 1
            );
        }
        return combination;
    }

    /**
     * Moves the pager only when it is on another page, then records the image id for that index.
     */
    @Override
    public void setSelectedIndex(int position) {
        if (imagePager.getCurrentItem() != position) {
            imagePager.setCurrentItem(position);
        }
        setCurrentImageFromIndex(position);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Adds the empty-state button action to the base bindings: state 0 closes the page, state 1
     * calls loadProduct again, and other values do nothing.
     */
    @Override
    protected void bindViews() {
        super.bindViews();
        emptyButton.setOnClickListener(view -> {
            if (state == 0) {
                finish();
            } else if (state == 1) {
                loadProduct();
            }
        });
    }

    /**
     * The base class judges the reply first; when it rejects a product load, the error state is
     * shown and false returned. Accepted get_product_by_id replies go to onProductLoaded, and
     * other accepted actions just return true here.
     */
    @Override
    public boolean handleResponse(boolean success, String requestId, String action, String response) {
        if (!super.handleResponse(success, requestId, action, response)) {
            if (action.equals("get_product_by_id")) {
                showErrorState(
                        Tr.trans("Operation failed.")
                );
            }
            return false;
        }
        if ("get_product_by_id".equals(action)) {
            onProductLoaded(response);
        }
        return true;
    }

    /**
     * Handles the two request codes started here, 2 from openReviews and 1 from openImagePicker;
     * cancelled results and missing data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 2) {
                if (product.can_display_rating == 0) {
                    return;
                }
                // averageTotal must parse as a whole number: "4" sets 4, while "4.5" or other text
                // throws and is ignored.
                try {
                    String rateStr = data.getStringExtra("averageTotal");
                    if (rateStr != null) {
                        int rating = Integer.parseInt(
                                rateStr
                        );
                        ratingBar.setRating(rating);
                    }
                } catch (NumberFormatException ignored) {

                }
            } else if (requestCode == 1) {
                // A result with no pending button is dropped.
                if (pendingPickerButton == null) {
                    return;
                }
                Uri selectedImage =
                        data.getData();
                if (selectedImage == null) {
                    ToolsCore.operationFailed();
                    return;
                }
                // The file path is read from the MediaStore DATA column of the returned uri; a
                // null cursor, an empty cursor or a null path each report failure, and the cursor
                // is closed on every path that opened one.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(
                        selectedImage,
                        filePathColumn,
                        null,
                        null,
                        null
                );
                if (cursor == null) {
                    ToolsCore.operationFailed();
                    return;
                }
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    ToolsCore.operationFailed();
                    return;
                }
                int columnIndex = cursor.getColumnIndex(
                        filePathColumn[0]
                );
                String filePath = cursor.getString(columnIndex);
                cursor.close();
                if (filePath == null) {
                    ToolsCore.operationFailed();
                    return;
                }
                // The button shows only the part after the last slash, so a path ending in
                // /DCIM/cup.jpg shows cup.jpg, while the tag keeps the full path for
                // buildCartCustomization; a path without a slash is shown whole.
                String text = filePath.substring(filePath.lastIndexOf("/") + 1);
                ((Button) pendingPickerButton).setText(text);
                pendingPickerButton.setTag(filePath);
            }
        }
    }

    /**
     * Picks one of three layouts: the custom one when G.isCustomApp(), else the drawer layout when
     * drawer_menu_in_product_page is 1, else the plain one. Intent extras are read before the
     * toolbar or page type is set, since both use productName. screenSize and typeface are set
     * before loadProduct so bindProduct can rely on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(
                savedInstanceState
        );
        HomeLayoutBuilder.applyRtlLocale(
                this
        );
        if (G.isCustomApp()) {
            setContentView(
                    R.layout.activity_product_page_custom
            );
            readIntentExtras();
            applyPageType(
                    BaseHeaderActivity.PageType.Product
            );
        } else {
            if (G.getConfiguration().drawer_menu_in_product_page == 1) {
                setContentView(
                        R.layout.activity_product_page_drawer
                );
                DrawerStyler.setupDrawer(
                        this,
                        false
                );
            } else {
                setContentView(
                        R.layout.activity_product_page
                );
            }
            readIntentExtras();
            HomeLayoutBuilder.setupToolbar(this, productName);
            initViews();
            BottomRibbonCore.initBottomRibbon(
                    this,
                    "product"
            );
        }
        screenSize = ToolsCore.detectScreenSize(
                this
        );
        typeface = HomeLayoutBuilder.getAppFont(
                this
        );
        loadProduct();
    }

    /**
     * Destroys the WebViews created for HTML descriptions; any exception is swallowed so teardown
     * still finishes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (shortDescriptionWebView != null) {
                destroyWebView(
                        shortDescriptionWebView
                );
                shortDescriptionWebView = null;
            }
            if (descriptionWebView != null) {
                destroyWebView(
                        descriptionWebView
                );
                descriptionWebView = null;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Code 128 goes to shareManager when it exists; code 1 is the storage request from
     * requestImagePermission and opens the picker only when the first result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 128) {
            if (shareManager != null) {
                shareManager.onRequestPermissionsResult(requestCode, grantResults);
            }
        } else if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                ToolsCore.displayInfo(
                        Tr.trans("Permission was not granted.")
                );
            }
        }
    }

    /**
     * Applies the RTL locale again on every resume, as onCreate does.
     */
    @Override
    protected void onResume() {
        super.onResume();
        HomeLayoutBuilder.applyRtlLocale(
                this
        );
    }

    /**
     * Custom-app counterpart of initViews: calls the base with productName, which is why onCreate
     * reads the intent first, then binds the same views plus the separators and styles the top
     * card.
     */
    @Override
    protected void applyPageType(BaseHeaderActivity.PageType pageType) {
        super.applyPageTypeWithTitle(
                pageType,
                productName
        );
        bindViews();
        findTextViews();
        bindButtonViews();
        findButtons();
        findViews();
        bindSeparators();
        MaterialCardView cardView = findViewById(R.id.activityProductPageCustomCardViewTop);
        ButtonStyler.styleCard(cardView);
    }

    /**
     * Opens the full-screen gallery for the images now in the pager, pairing each cart-type URL in
     * names with its thickbox-type URL in values. It returns without action when there is no
     * product or image, when image_orders holds only -1, or when no image qualifies. startPosition
     * is the index of selectedImageId in the list built here.
     */
    public void openFullScreenImages() {
        if (product == null || product.hasNotImage()) {
            return;
        }
        if (product.image_orders.size() == 1 && product.image_orders.get(0) == -1) {
            return;
        }
        String fullScreenType = G.getConfiguration().image_types.get(
                "thickbox"
        );
        String cartType = G.getConfiguration().image_types.get(
                "cart"
        );
        StringListPair urls = new StringListPair();
        int startPosition = 0;
        int i = 0;
        for (int image_id : product.image_orders) {
            HashMap<String, ImageCore.Image> images = product.images.get(image_id);
            // && binds tighter than ||: an image is skipped when imageIds exists and lacks it,
            // when its map is missing, or when either type is absent.
            if (imageIds != null && !imageIds.contains(image_id) || images == null || !images.containsKey(fullScreenType) || !images.containsKey(cartType)) {
                continue;
            }
            ImageCore.Image cartImage = images.get(cartType);
            ImageCore.Image fsImage = images.get(fullScreenType);
            if (cartImage == null || fsImage == null) {
                continue;
            }
            urls.names.add(cartImage.url);
            urls.values.add(fsImage.url);
            if (image_id == selectedImageId) {
                startPosition = i;
            }
            ++i;
        }
        if (urls.names.size() == 0) {
            return;
        }
        // FullScreenImageActivity takes its data through static fields, which must all be set
        // before startActivity.
        FullScreenImageActivity.shareEnabled = product.can_share_image_fs == 1;
        FullScreenImageActivity.shareText = product.name;
        FullScreenImageActivity.shareSubject = product.link;
        FullScreenImageActivity.startPosition = startPosition;
        FullScreenImageActivity.galleryData = urls;
        Intent intent = new Intent(
                this,
                FullScreenImageActivity.class
        );
        startActivity(intent);
    }
}
