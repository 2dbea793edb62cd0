/*
 * Defines the English interface strings as constants and translates them on demand through trans.
 * Each constant's value is both the default text shown to the user and the key looked up in the
 * translations map of the current localization from G. trans returns a localized string when that
 * map has the exact English text as a key, and the English text otherwise. A few values carry
 * String.format placeholders (%d, %s), so a stored translation for such a key has to keep the same
 * placeholders if the result is later formatted. The class keeps no state of its own, and every
 * lookup reads the localization afresh.
 */
package ir.torravel.prestashop.CoreClasses;

import ir.torravel.prestashop.G;

/**
 * Because the constant values double as lookup keys, changing the wording of any value here
 * detaches it from its existing translation until the translations map gains the new text as a
 * key.
 */
public class Tr
{
    /**
     * Keys are matched exactly, including case and punctuation: "Address" and "address" would be
     * different entries in the translations map.
     */
    public static final String ADDRESS = "Address";
    public static final String CITY = "City";
    public static final String CLOSE = "Close";
    public static final String COUNTRY = "Country";
    public static final String LAST_NAME = "Last name";
    public static final String FIRST_NAME = "First name";
    public static final String EMAIL = "Email";
    public static final String EDIT = "Edit";
    public static final String VERIFICATION_CODE = "Verification code";
    public static final String SEARCH = "Search";
    public static final String CARRIER = "Carrier";
    public static final String PRICE = "Price";
    /**
     * The trailing period is part of the key, so a translation must be stored under the text with
     * the period.
     */
    public static final String NO_CARRIER_IS_NEEDED = "No carrier is needed for this order.";
    public static final String PRODUCT = "Product";
    public static final String RECIPIENT = "Recipient";
    /**
     * Uses %d, so formatting it needs an integer argument:
     * String.format(trans(YOU_MUST_ADD_MINIMUM_QUANTITY), 3) yields "You must add 3 minimum
     * quantity." when no translation exists. Passing a String argument instead throws
     * IllegalFormatConversionException.
     */
    public static final String YOU_MUST_ADD_MINIMUM_QUANTITY = "You must add %d minimum quantity.";
    public static final String SPONSOR_CODE = "Sponsor code";
    public static final String LOGIN_AND_REGISTER = "Login and register";
    public static final String PASSWORD = "Password";
    public static final String MESSAGE = "Message";
    public static final String CONTACT = "Contact";
    public static final String TITLE = "Title";
    public static final String CANCEL = "Cancel";
    public static final String MY_ADDRESS = "My address";
    public static final String DELETE = "Delete";
    public static final String UPDATE = "Update";
    public static final String LOGIN = "Login";
    public static final String FORGOT_YOUR_PASSWORD = "Forgot your password?";
    public static final String HOME_PHONE = "Home phone";
    public static final String MOBILE = "Mobile";
    /**
     * MOBILE and MOBILE_PHONE are separate keys, so each needs its own translation entry even
     * though the wording overlaps.
     */
    public static final String MOBILE_PHONE = "Mobile phone";
    public static final String REGISTER = "Register";
    public static final String TO = "To";
    public static final String FROM = "From";
    public static final String NONE = "None";
    public static final String OK = "OK";
    public static final String STATUS = "Status";
    public static final String DATE = "Date";
    public static final String REORDER = "Reorder";
    public static final String ORDER_HISTORY = "Order history";
    public static final String ORDER_STATE = "Order state";
    public static final String ORDER_REFERENCE = "Order reference";
    public static final String ORDER_DETAIL = "Order detail";
    public static final String PAYMENT_METHOD = "Payment method";
    public static final String UNIT_PRICE = "Unit price";
    public static final String QUANTITY = "Quantity";
    public static final String TOTAL = "Total";
    public static final String ZIP_POSTAL_CODE = "Zip/Postal Code";
    public static final String STATE = "State";
    public static final String CHOOSE_PICTURE = "Choose picture...";
    public static final String SAMPLE_ADDRESS = "Street name, number";
    /**
     * The singular form is kept apart from SOME_ITEMS so that a translation can phrase one item
     * differently from several.
     */
    public static final String ONE_ITEM = "one item";
    /**
     * Takes a %s placeholder, so any argument type formats; with 5 the untranslated text becomes
     * "Quantity (At least 5 items)".
     */
    public static final String AT_LEAST = "Quantity (At least %s items)";
    /**
     * With the argument 4 this formats to "4 items" in English.
     */
    public static final String SOME_ITEMS = "%s items";
    public static final String FINAL_PRICE = "Final price";
    public static final String CATEGORIES = "Categories";
    public static final String RETURN = "Return";
    public static final String NO_FILTERS = "No filters";
    public static final String FILTER = "Filter";
    public static final String FILTERS = "Filters";
    public static final String PRICE_DROP = "Price drop";
    public static final String NEW_PRODUCTS = "New products";
    public static final String BACK = "Back";
    public static final String CHOOSE_A_CURRENCY = "Choose a currency";
    public static final String CHOOSE_A_LANGUAGE = "Choose a language";
    public static final String SORT = "Sort";
    public static final String TOP_SELLERS = "Top sellers";
    public static final String AVAILABILITY = "Availability";
    public static final String SHOW_PASSWORD = "Show password";
    public static final String INVOICE = "Invoice";
    public static final String DELIVERY_ADDRESS_AS_BILLING_ADDRESS = "Use the delivery address as the billing address.";
    public static final String TAX_IDENTIFICATION = "Tax identification";
    public static final String ADD_ADDRESS = "Add address";
    public static final String WELCOME = "Welcome";
    public static final String ADD_FIRST_ADDRESS = "Add first address";
    public static final String ADDRESS_ALIAS = "Address alias";
    public static final String SELECT_YOUR_FAVORITE_TOPICS = "Please select your favorite topics.";
    public static final String YOU_CAN_SELECT_TOPICS_EVERY_TIME = "You can change them at any time in your account.";
    public static final String I_AGREE_TO_THE_TERM_OF_SERVICES = "I agree to the terms of service and will adhere to them unconditionally.";
    /**
     * The parentheses belong to the key; a translation stored without them is not found.
     */
    public static final String READ_THE_TERMS_OF_SERVICE = "(Read the Terms of Service)";
    public static final String NEWS_LETTER = "Sign up for our newsletter!";
    public static final String SPECIAL_OFFER = "Special offer";
    public static final String EXCLUSIVE_OFFERS = "Take advantage of our exclusive offers:";
    public static final String OPTIN = "Receive special offers from our partners!";
    public static final String YOUR_PERSONAL_INFORMATION = "Your personal information";
    public static final String YOUR_ADDRESS = "Your address";
    public static final String RESEND_VERIFICATION_CODE = "Resend verification code";
    public static final String ENTER_VERIFICATION_CODE = "Please enter verification code:";
    /**
     * The singular and plural headings are separate keys, so the wording can be chosen by error
     * count and each form translated on its own.
     */
    public static final String FOLLOWING_ERROR_OCCURRED = "Following error occurred:";
    public static final String FOLLOWING_ERRORS_OCCURRED = "Following errors occurred:";
    public static final String COMBINATION_NOT_EXISTS = "Product does not exist with the selected options.";
    public static final String ATTRIBUTES_NOT_SELECTED = "Attributes not selected!";
    public static final String SHIPPING_COST = "Shipping cost";
    public static final String SEND_MESSAGE = "Send message";
    public static final String TOTAL_PAID = "Total paid";
    public static final String CURRENT_PASSWORD = "Current password";
    public static final String NEW_PASSWORD = "New password";
    public static final String SHARE_USING = "Share using...";
    public static final String SHOPPING_CART = "Shopping cart";
    public static final String COLOR_TYPE_PRICE = "Color, Type, Price";
    public static final String IDENTIFICATION_NUMBER = "Identification number";
    public static final String PASSWORDS_NOT_EQUAL = "Password and confirmation are not equal.";
    /**
     * The escaped quotes are part of the text: formatting with "Home" gives Delete "Home"? before
     * any translation.
     */
    public static final String DELETE_S = "Delete \"%s\"?";
    public static final String SHARE_PRODUCT_LINK = "Share product link";
    public static final String SHARE_PRODUCT_IMAGE = "Share product image";
    public static final String IMAGE_NOT_LOADED = "Please wait until the picture is fully loaded.";
    public static final String CANT_PLAY_THIS_VIDEO = "Can't play this video.";
    public static final String WAITE_UNTIL_VIDEO_PLAYS = "Please be patient until playing the video.";
    public static final String DISCOUNT_CODE = "Discount code:";
    public static final String DISCOUNT = "Discount";
    public static final String TRACKING_NUMBER = "Tracking number";
    public static final String REMOVE_PRODUCT = "Remove product?";
    /**
     * EMPTY_CART_QUESTION and EMPTY_CART differ only by the question mark, so they are distinct
     * keys with independent translations.
     */
    public static final String EMPTY_CART_QUESTION = "Empty cart?";
    public static final String EMPTY_CART = "Empty cart";
    public static final String NO_CARRIERS_AVAILABLE = "No carriers available.";
    public static final String ADD_COMMENT_ABOUT_ORDER = "If you would like to add a comment about your order, please write it in the field below.";
    public static final String YOUR_SHOPPING_CART = "Your shopping cart";
    public static final String COMMENT_ABOUT_ORDER = "Comment about your order:";
    public static final String SHIPPING_HISTORY = "Shipping history";
    public static final String OFFER_WAS_ENDED = "Offer was ended";
    public static final String PERMISSION_WAS_NOT_GRANTED = "Permission was not granted.";
    public static final String WE_NEED_READ_PERMISSION = "File read permission required in order to upload an image. Please grant required permission.";
    public static final String WE_NEED_WRITE_PERMISSION = "Before sharing image, in order to save it on storage we need write permission. Please grant required permission.";

    public static final String SHOW_MORE = "Show more";
    public static final String SHOW_LESS = "Show less";
    public static final String PLAY_VIDEO = "Play video";
    public static final String RELATED_VIDEOS = "Related videos";

    public static final String RETRY = "Retry";
    public static final String MESSAGES = "Messages";
    public static final String INSERT_CODE = "Insert code";
    public static final String YOU_CAN_ADD_NOTE_TO_THE_GIFT = "If you'd like, you can add a note to the gift:";
    public static final String YOUR_VOUCHERS = "Your vouchers:";
    public static final String VOUCHERS = "Vouchers";
    public static final String DELETE_VOUCHER = "Delete voucher";
    public static final String PLEASE_WAIT = "Please wait...";
    public static final String ENTER_CURRENT_PASSWORD = "Please enter your current password.";
    public static final String ENTER_NEW_PASSWORD = "Please enter new password.";
    public static final String MANAGE_ACCOUNT = "Manage account";
    /**
     * The %s slot receives a field label. Formatting with trans(EMAIL) gives Field "Email" is
     * required. in English, and this lets the label be localized along with the sentence.
     */
    public static final String FIELD_IS_REQUIRED = "Field \"%s\" is required.";
    public static final String CREATE_AN_ACCOUNT = "Create an account";
    public static final String ADD_NEW_ADDRESS = "Add a new address";
    public static final String COPY_TRACKING_NUMBER = "Copy tracking number";
    public static final String COPY_TRACKING_LINK = "Copy tracking link";
    public static final String OPEN_TRACKING_LINK = "Open tracking link";
    public static final String COPIED = "Copied!";
    public static final String REMOVE_CART_RULE = "Remove cart rule?";
    public static final String OTHER = "Other";
    public static final String CONFIRMATION = "Confirmation";
    public static final String PAYMENT = "Payment";
    public static final String CHOOSE_ANOTHER_METHOD = "Choose another method";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String OPERATION_FAILED = "Operation failed.";
    public static final String I_WOULD_LIKE_RECYCLABLE = "I would like to receive my order in recycled packaging.";
    public static final String I_WOULD_LIKE_GIFT = "I would like my order to be gift wrapped.";
    public static final String WEIGHT = "Weight";
    public static final String CHECK_INTERNET_CONNECTION = "Please check your internet connection.";
    public static final String SHIPPING = "Shipping";
    public static final String SHOPPING_CART_SUMMARY = "Shopping-cart summary";
    public static final String CHOOSE_A_SHIPPING_METHOD = "Choose a shipping method:";
    public static final String SHIPPING_METHOD = "Shipping method";
    public static final String CHECKOUT = "Checkout";
    /**
     * The %s slot fills the parentheses after the label; the surrounding words are shared with
     * RESEND_VERIFICATION_CODE but form a separate key.
     */
    public static final String RESEND_VERIFICATION_CODE_S = "Resend verification code (%s)";
    public static final String LOGOUT_PROMPT = "Are you sure you want to log out?";
    public static final String LOGGED_OUT = "You have been logged out.";
    public static final String DOWNLOAD = "Download";
    public static final String DOWNLOAD_PRODUCT = "Download product";
    /**
     * These sample values are plain digit strings; trans returns them unchanged unless the
     * translations map happens to contain them as keys.
     */
    public static final String SAMPLE_PHONE_MOBILE = "09120000000";
    public static final String SAMPLE_PHONE = "02100000000";
    public static final String RETURNED = "Returned";

    // Returns the loaded translation for the text, or the text itself when none is available
    public static String trans(String text)
    {
        // The try covers the whole lookup. Any exception raised while reading the localization or
        // its map, such as a null localization before one is loaded, falls through to returning
        // the original text instead of propagating.
        try {
            // containsKey is checked before get so that a missing key falls back to the English
            // text rather than yielding null; a key that is present with a null value still
            // returns null.
            if (G.getLocalization().translations.containsKey(text)) {
                return G.getLocalization().translations.get(text);
            }
        } catch (Exception ignored) { }
        // Reached both when the key is absent and when the lookup threw.
        return text;
    }
}
