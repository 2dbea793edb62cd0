/*
 * Static helpers used across the shop app: styled dialogs and toasts, navigation intents to
 * catalog, product, web and store screens, unit and color conversion, JSON and date parsing, and
 * string checks. The language and currency pickers write the choice into the shared cookie from G,
 * persist it, and then restart through the splash screen so the new values are read on start.
 * Dialog helpers build an AlertDialog and then restyle its message view with the app font. The
 * three static caches hold results for the life of the process, and nothing in this class clears
 * them.
 */
package ir.torravel.prestashop.CoreClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cpersia.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import ir.torravel.prestashop.Activities.BestSalesProductsActivity;
import ir.torravel.prestashop.Activities.CategoriesActivity;
import ir.torravel.prestashop.Activities.CategoryActivity;
import ir.torravel.prestashop.Activities.MainActivity;
import ir.torravel.prestashop.Activities.ManufacturerActivity;
import ir.torravel.prestashop.Activities.NewProductsActivity;
import ir.torravel.prestashop.Activities.ProductsByTagActivity;
import ir.torravel.prestashop.Activities.SpecialProductsActivity;
import ir.torravel.prestashop.Activities.SplashActivity;
import ir.torravel.prestashop.Activities.TabbedCategoriesActivity;
import ir.torravel.prestashop.Activities.WebViewActivity;
import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.Classes.ApiRequester;
import ir.torravel.prestashop.G;
import ir.torravel.prestashop.devices.DeviceType;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ToolsCore {
    /**
     * Maps each raw color string to its parsed ARGB value, with 0 stored for blank or unparsable
     * strings, so a bad string is parsed only once.
     */
    private static HashMap<String, Integer> cachedColors = new HashMap<>();
    /**
     * Maps a dp value to its pixel size, computed once from the system display density.
     */
    private static SparseIntArray cachedDPs = new SparseIntArray();
    /**
     * Maps a pixel value to its dp size, the reverse of cachedDPs, also computed once per key.
     */
    private static SparseIntArray cachedPXs = new SparseIntArray();

    /**
     * sends device token and device info to the server
     */
    public static void addDevice() {
        // The Firebase id is sent as the push token; the shop and guest ids from the cookie tie
        // the device to the visitor.
        String firebaseId = G.getFirebaseId();
        HashMap<String, String> postData = new HashMap<>();
        postData.put("id_shop", String.valueOf(G.getCookie().id_shop));
        postData.put("id_guest", String.valueOf(G.getCookie().id_guest));
        postData.put("token", firebaseId);
        // The os field is the fixed string "0" for every device this code registers.
        postData.put("os", "0");
        postData.put("manufacturer", Build.MANUFACTURER);
        postData.put("model", Build.MODEL);
        postData.put("version_name", getVersionName(G.getContext()));
        // The request is fire-and-forget: nothing here reads a response or reports a failure.
        ApiRequester.requestSilently(null, "add_device", postData);
    }

    /**
     * called after user pays cart
     */
    public static void afterPayment(Activity activity) {
        CookieCore.Cookie cookie = G.getCookie();
        // The cart count is zeroed and persisted before navigating, so the main screen reads an
        // empty cart when it opens.
        cookie.nb_products = 0;
        cookie.write();
        Intent gotoMainActivity = new Intent(activity, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and closes the screens above it, such
        // as the checkout screens.
        gotoMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gotoMainActivity.putExtra("gotoOrderHistory", "yes");
        activity.startActivity(gotoMainActivity);
    }

    /**
     * builds customization field label
     */
    public static String buildCustomizationFieldLabel(String name, String value) {
        // Only the name is stripped of tags; the value is appended as given. With the name
        // "<b>Text</b>", a suffix of ": " and the value "Hi", the result is "Text: Hi".
        return stripTags(name) + G.getConfiguration().customization_field_name_suffix + value;
    }

    /**
     * converts byte to hex
     */
    private static String byteToHex(byte num) {
        // With a byte argument, %02X prints the unsigned two-digit form, so (byte) 0x80 gives "80"
        // rather than a negative value.
        return String.format("%02X", num);
    }

    /**
     * displays dialog for changing currency
     */
    public static void changeCurrency(final Activity context) {
        final ArrayList<LocalizationCore.Currency> currencies = G.getLocalization().currencies;
        // With no currency list loaded, no dialog is shown.
        if (currencies == null) return;
        final CookieCore.Cookie cookie = G.getCookie();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.select_dialog_single_choice);
        // This stays -1 when the cookie's currency is not in the list, which shows the dialog with
        // no item checked.
        int selectedItem = -1;
        for (int i = 0; i < currencies.size(); i++) {
            LocalizationCore.Currency currency = currencies.get(i);
            arrayAdapter.add(currency.name);
            if (currency.id_currency == cookie.id_currency) selectedItem = i;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(arrayAdapter, selectedItem, (dialog, which) -> {
            dialog.dismiss();
            LocalizationCore.Currency currency = currencies.get(which);
            // Picking the currency already in use only closes the dialog; a restart happens only
            // on a real change.
            if (cookie.id_currency != currency.id_currency) {
                cookie.id_currency = currency.id_currency;
                // The cookie must be written before restartApplication, because the restarted app
                // reads the currency from the stored cookie.
                cookie.write();
                restartApplication();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCustomTitle(createAlertDialogTitle(alertDialog.getContext(), Tr.trans("Choose a currency")));
        HomeLayoutBuilder.showStyledDialog(alertDialog, false);
    }

    /**
     * displays dialog for changing language
     */
    public static void changeLanguage(final Activity context) {
        final ArrayList<LocalizationCore.Language> languages = G.getLocalization().languages;
        // With no language list loaded, no dialog is shown.
        if (languages == null) return;
        final CookieCore.Cookie cookie = G.getCookie();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.select_dialog_single_choice);
        // This stays -1 when the cookie's language is not in the list, so no item is pre-checked.
        int selectedItem = -1;
        for (int i = 0; i < languages.size(); i++) {
            LocalizationCore.Language language = languages.get(i);
            arrayAdapter.add(language.name);
            if (language.id_lang == cookie.id_lang) selectedItem = i;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(arrayAdapter, selectedItem, (dialog, which) -> {
            dialog.dismiss();
            LocalizationCore.Language language = languages.get(which);
            if (cookie.id_lang != language.id_lang) {
                cookie.id_lang = language.id_lang;
                // The ISO code is stored together with the id so both stay consistent after the
                // restart.
                cookie.lang_iso_code = language.iso_code;
                cookie.write();
                // Notification topics are updated after the cookie is written, so they can use the
                // new language, and before the restart tears the screens down.
                NotificationTopicCore.setLanguageTopics();
                restartApplication();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCustomTitle(createAlertDialogTitle(alertDialog.getContext(), Tr.trans("Choose a language")));
        HomeLayoutBuilder.showStyledDialog(alertDialog, false);
    }

    /**
     * copies text to clipboard
     */
    public static void copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        // The "Copied!" toast is shown only when a clipboard service was returned.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            displayInfo(Tr.trans("Copied!"));
        }
    }

    /**
     * creates alert dialog title
     */
    private static TextView createAlertDialogTitle(Context context, String title) {
        TextView textView = new TextView(context);
        textView.setText(title);
        textView.setTypeface(HomeLayoutBuilder.getAppFont(context));
        // The title uses 14sp and 8dp padding on every side, with the text color taken from the
        // configured default text color.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        textView.setTextColor(fromHtml(G.getConfiguration().colors.default_text_fg));
        textView.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * returns screen size: Mobile, Phablet, Tablet
     */
    public static DeviceType detectScreenSize(Activity activity) {
        // The mask isolates the size bits of screenLayout from the other layout flags packed into
        // the same int.
        int screenSize = activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return DeviceType.Mobile;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return DeviceType.Phablet;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return DeviceType.Tablet;
        }
        // An undefined or unknown size class falls back to Mobile.
        return DeviceType.Mobile;
    }

    /**
     * replaces digits with the digits of the current localization
     */
    public static String displayDigits(String input) {
        // The localized list is indexed by a digit's numeric value, so it needs an entry for each
        // of 0 to 9.
        ArrayList<String> digits = G.getLocalization().digits;
        StringBuilder outString = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char chr = input.charAt(i);
            // Character.isDigit also accepts non-ASCII digits, and getNumericValue gives their
            // value, so any script's digits are remapped. For "12", the result is digits.get(1)
            // followed by digits.get(2).
            if (Character.isDigit(chr)) {
                outString.append(digits.get(Character.getNumericValue(chr)));
            } else {
                outString.append(chr);
            }
        }
        return outString.toString();
    }

    /**
     * displays list of errors as a dialog
     */
    public static void displayErrors(Activity context, ArrayList<String> errors) {
        // A null or empty list shows nothing.
        if (errors == null || errors.size() == 0) return;
        StringBuilder sb = new StringBuilder();
        // One error is shown on the line after the header. Several are numbered from 1, so
        // ["A","B"] gives the header, then "1- A" and "2- B", each on its own CRLF-separated line.
        if (errors.size() == 1) {
            sb.append(Tr.trans("Following error occurred:"));
            sb.append("\r\n");
            sb.append(errors.get(0));
        } else {
            sb.append(Tr.trans("Following errors occurred:"));
            for (int i = 0; i < errors.size(); i++) {
                // The default locale is used for %d, so the numbers follow that locale's digit
                // formatting.
                sb.append(String.format(Locale.getDefault(), "\r\n%d- %s", i + 1, errors.get(i)));
            }
        }
        showDialogOk(context, sb.toString());
    }

    /**
     * displays list of error as dialog with OK button and given onClick
     */
    public static void displayErrors(
            Activity context,
            ArrayList<String> errors,
            DialogInterface.OnClickListener onClickListener
    ) {
        // Same message layout as the two-argument overload; it differs only in passing the click
        // listener on to the OK button.
        if (errors == null || errors.size() == 0) return;
        StringBuilder sb = new StringBuilder();
        if (errors.size() == 1) {
            sb.append(Tr.trans("Following error occurred:"));
            sb.append("\r\n");
            sb.append(errors.get(0));
        } else {
            sb.append(Tr.trans("Following errors occurred:"));
            for (int i = 0; i < errors.size(); i++) {
                sb.append(String.format(Locale.getDefault(), "\r\n%d- %s", i + 1, errors.get(i)));
            }
        }
        // No dismiss listener is passed here.
        showDialogOk(context, sb.toString(), onClickListener, null);
    }

    /**
     * displays given message as small popup
     */
    public static void displayInfo(String message) {
        // Info messages use the long toast duration.
        displayToast(message, Toast.LENGTH_LONG);
    }

    /**
     * displays given message as small popup with given duration
     */
    private static void displayToast(String message, int duration) {
        Toast toast = Toast.makeText(G.getContext(), message, duration);
        // getView can return null for plain text toasts on newer Android; the toast then keeps the
        // system font and size.
        LinearLayout layout = (LinearLayout) toast.getView();
        if (layout != null) {
            TextView textView = (TextView) layout.getChildAt(0);
            if (textView != null) {
                textView.setTypeface(HomeLayoutBuilder.getAppFont(G.getContext()));
                // The first child of the toast layout is taken to be its message text, which gets
                // the app font at 13sp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            }
        }
        toast.show();
    }

    /**
     * displays given message a small popup
     */
    public static void displayWarning(String message) {
        // Warnings use the same long toast and styling as displayInfo; nothing visually
        // distinguishes them.
        displayToast(message, Toast.LENGTH_LONG);
    }

    /**
     * converts density-independent pixel unit to pixels
     */
    public static int dpToPx(int dp) {
        // indexOfKey is used instead of get so that a cached result of 0, for example dpToPx(0),
        // is still recognised as cached.
        if (cachedDPs.indexOfKey(dp) < 0) {
            // The cast truncates: 8dp at density 2.75 gives 22px, not 22.
            int px = (int) (dp * Resources.getSystem().getDisplayMetrics().density);
            cachedDPs.put(dp, px);
        }
        return cachedDPs.get(dp);
    }

    /**
     * creates android color-code (AARRGGBB) using given html hex color and transparency
     */
    public static Integer fromAHtml(String color, byte alpha) {
        if (isNullOrWhiteSpace(color)) return 0;
        // Alpha is prepended only when the string is a bare #RGB or #RRGGBB code, a #RGB code
        // first widened to #RRGGBB. Alpha 0x80 with "#FF0000" or "#F00" gives "#80FF0000". Any
        // other form goes to fromHtml unchanged.
        if (color.matches("^#[0-9a-fA-F]{3}$"))
            color = color.replaceAll("[0-9a-fA-F]", "$0$0");
        if (color.matches("^#([0-9a-fA-F]{3}){1,2}$"))
            color = "#" + byteToHex(alpha) + color.substring(1);
        return fromHtml(color);
    }

    /**
     * creates android color-code (AARRGGBB) using given html color code (RRGGBB)
     */
    public static Integer fromHtml(String color) {
        if (color == null) return 0;
        // containsKey is checked before get, so a cached 0 for a bad string is reused without
        // parsing again.
        if (!cachedColors.containsKey(color)) {
            try {
                if (!isNullOrWhiteSpace(color)) {
                    // Color.parseColor accepts #RRGGBB, #AARRGGBB and the named colors Android
                    // knows; it throws on anything else, which is caught below.
                    cachedColors.put(color, Color.parseColor(color));
                } else {
                    cachedColors.put(color, 0);
                }
            } catch (Exception e) {
                cachedColors.put(color, 0);
            }
        }
        // Unboxing is safe for callers using int, because every path above stores a value for this
        // key.
        return cachedColors.get(color);
    }

    /**
     * parses date which can be either "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" and returns dateTime
     */
    public static Date fromPhpDate(String date) {
        // The date must be non-null. An all-zero date, with or without time, yields null rather
        // than a parse error.
        if (date.equals("0000-00-00") || date.equals("0000-00-00 00:00:00"))
            return null;
        try {
            int space = date.indexOf(' ');
            // The time pattern is chosen whenever the string contains a space; otherwise it is
            // parsed as a date only.
            String format;
            if (space > -1) format = "yyyy-MM-dd HH:mm:ss";
            else format = "yyyy-MM-dd";
            // SimpleDateFormat parses a leading match and ignores any trailing text, and uses the
            // device's default time zone.
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * gets theme's listItemHeight
     */
    public static int getListItemHeight(Activity activity) {
        try {
            TypedValue typedValue = new TypedValue();
            // The theme's preferred list item height is resolved as a dimension attribute,
            // following references to the final value.
            activity.getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
            TypedValue.coerceToString(typedValue.type, typedValue.data);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // getDimension converts the stored unit, such as dp, into pixels using the window's
            // current display metrics.
            return (int) typedValue.getDimension(metrics);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Any failure is reported to Crashlytics, and a 50dp default in pixels is returned.
            return dpToPx(50);
        }
    }

    /**
     * gets screen size in pixels
     */
    public static int[] getScreenSize(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // The result is ordered {width, height} in pixels for the current orientation.
        return new int[]{width, height};
    }

    /**
     * returns value of comboBox at item position using given SparseIntArray
     */
    public static int getValueFromComboBox(Spinner spinner, SparseIntArray items) {
        int position = spinner.getSelectedItemPosition();
        // The spinner position is the key. When no mapping exists, including position -1 with
        // nothing selected, the result is 0.
        return items.get(position, 0);
    }

    /**
     * gets app's version name
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // An empty string is returned instead of a name when the package lookup fails.
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * launches BestSalesProductsActivity
     */
    public static void gotoBestSellerProducts(Activity activity) {
        Intent intent = new Intent(activity, BestSalesProductsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * launches TabbedCategories or Categories activity
     */
    public static void gotoCategories(Activity activity, ArrayList<Integer> flags) {
        Intent intent;
        // Category type 1 or 2 opens the tabbed layout; any other value opens the plain list.
        if (G.getConfiguration().categories_type == 1 || G.getConfiguration().categories_type == 2) {
            intent = new Intent(activity, TabbedCategoriesActivity.class);
        } else {
            intent = new Intent(activity, CategoriesActivity.class);
        }
        if (flags != null) {
            // Caller flags are added first; NEW_TASK is then added in every case.
            for (int i = 0; i < flags.size(); i++) intent.addFlags(flags.get(i));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * launches CategoryActivity for given category
     */
    public static void gotoCategoryPage(Activity activity, int id_category, String name) {
        Intent intent = new Intent(activity, CategoryActivity.class);
        // The category id is passed as a String extra, so CategoryActivity must read it as a
        // string.
        intent.putExtra("id_category", String.valueOf(id_category));
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }

    /**
     * launches ManufacturerActivity for given manufacturer
     */
    public static void gotoManufacturerPage(Activity activity, int id_manufacturer, String name, String image) {
        Intent intent = new Intent(activity, ManufacturerActivity.class);
        // The id is passed as a String extra alongside the name and image.
        intent.putExtra("id_manufacturer", String.valueOf(id_manufacturer));
        intent.putExtra("name", name);
        intent.putExtra("image", image);
        activity.startActivity(intent);
    }

    /**
     * opens NewProductsActivity
     */
    public static void gotoNewProducts(Activity activity) {
        Intent intent = new Intent(activity, NewProductsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * opens specialProductsActivity
     */
    public static void gotoSpecialProducts(Activity activity) {
        Intent intent = new Intent(activity, SpecialProductsActivity.class);
        activity.startActivity(intent);
    }

    /**
     * opens ProductsByTagActivity for given tag
     */
    public static void gotoTagPage(Activity activity, String tag) {
        Intent intent = new Intent(activity, ProductsByTagActivity.class);
        // The tag text is passed unchanged to ProductsByTagActivity.
        intent.putExtra("tag", tag);
        activity.startActivity(intent);
    }

    /**
     * returns true if string represents a valid html color code: #RRGGBB
     */
    public static boolean isHtmlColor(String value) {
        // matches requires the whole string to match, so only "#" plus exactly six hex digits
        // passes; "#FFF" and "#80FF0000" return false.
        return value.matches("#[a-fA-F0-9]{6}");
    }

    /**
     * returns true if string is null or empty
     */
    public static boolean isNullOrEmpty(String value) {
        // A whitespace-only string such as " " is not empty here; isNullOrWhiteSpace treats it as
        // blank.
        return value == null || value.length() == 0;
    }

    /**
     * returns true if string is null, empty or only whitespace
     */
    public static boolean isNullOrWhiteSpace(String value) {
        return value == null || isWhitespace(value);
    }

    /**
     * checks if string is white space
     */
    private static boolean isWhitespace(String str) {
        int len = str.length();
        // An empty string skips the loop and counts as whitespace.
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * joins string list into one string, each line preceded by carriage return and line feed
     */
    public static String joinLines(ArrayList<String> lines) {
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : lines) {
            // The CRLF comes before each item, so ["a","b"] gives "\r\na\r\nb" with a leading line
            // break, and an empty list gives "".
            stringBuilder.append("\r\n");
            stringBuilder.append(s);
        }
        return stringBuilder.toString();
    }

    /**
     * parses given json string into an object of given class
     */
    public static <T> T jsonDecode(String json, Class<T> classOfT) {
        try {
            Gson gson = new Gson();
            // A new Gson instance is created on every call, and a parse failure becomes null after
            // the error is logged.
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            logJsonDecodeError(json, e);
            return null;
        }
    }

    /**
     * parses given string and converts as json using given type
     */
    public static <T> T jsonDecode(String json, Type typeOfT) {
        try {
            Gson gson = new Gson();
            // Same as the Class overload, but takes a Type so generic targets such as lists of a
            // model can be decoded.
            return gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            logJsonDecodeError(json, e);
            return null;
        }
    }

    /**
     * serializes given input to json string
     */
    public static String jsonEncode(Object src) {
        Gson gson = new Gson();
        // Gson's defaults apply here, so null fields are left out of the output.
        return gson.toJson(src);
    }

    /**
     * launches MainActivity and loads category page using given categoryId
     */
    public static void launchCategoryPage(Activity activity, int categoryId) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP reuses the running MainActivity, and the "yes" flag tells it to open the
        // category page.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("gotoCategoryPage", "yes");
        // Here the category id is an int extra, unlike gotoCategoryPage, so MainActivity must read
        // it with the int getter.
        intent.putExtra("id_category", categoryId);
        activity.startActivity(intent);
    }

    /**
     * launches MainActivity and loads product page using given productId and combinationId
     */
    public static void launchProductPage(Activity activity, int id_product, int id_product_attribute) {
        Intent gotoMainActivity = new Intent(activity, MainActivity.class);
        gotoMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gotoMainActivity.putExtra("gotoProductPage", "yes");
        gotoMainActivity.putExtra("id_product", id_product);
        // Both ids are int extras; MainActivity opens the product page when it sees the "yes"
        // flag.
        gotoMainActivity.putExtra("id_product_attribute", id_product_attribute);
        activity.startActivity(gotoMainActivity);
    }

    /**
     * reports error caused by json parsing
     */
    private static void logJsonDecodeError(String json, Exception e) {
        // In debug mode nothing is sent.
        if (G.debugMode) return;
        // The report carries the app version, the exception message and the raw JSON, or "json:
        // null", on separate lines.
        String message = WebServiceCore.AppVer + "\r\n" + e.getMessage() + "\r\n" + (json == null ? "json: null" : json);
        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
    }

    /**
     * opens the native phone dialer with given number
     */
    public static void makePhoneCall(Activity activity, String phoneNumber) {
        try {
            // ACTION_DIAL only fills in the dialer and does not place the call; a missing dialer
            // raises an exception that is turned into the failure toast.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
            activity.startActivity(intent);
        } catch (Exception e) {
            operationFailed();
        }
    }

    /**
     * normalizes font size
     */
    public static float normalizeFontSize(float fontSize) {
        // Zero means no size was set and gets the 14 default. Other values are clamped to 8 to 25,
        // so 5 becomes 8 and 30 becomes 25.
        if (fontSize == 0) return 14.0f;
        if (fontSize < 8) return 8.0f;
        if (fontSize > 25) return 25.0f;
        return fontSize;
    }

    /**
     * opens cafebazaar in market page
     */
    public static void openCafebazaarReview(Activity activity) {
        try {
            // The intent is limited to the Bazaar package, so it fails when that store app is not
            // installed.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=" + activity.getPackageName()));
            intent.setPackage("com.farsitel.bazaar");
            activity.startActivity(intent);
        } catch (Exception e) {
            // On that failure the app's store web page opens in the browser, using type 0.
            openLink(activity, "https://cafebazaar.ir/app/" + activity.getPackageName(), 0, null);
        }
    }

    /**
     * opens url
     *
     * @param type 0:browser 1:in-app
     */
    public static void openLink(Activity activity, String url, int type, String title) {
        // Any type other than 1 opens the external browser.
        if (type == 1) {
            openLinkInApplication(activity, url, title);
        } else {
            openLinkInBrowser(activity, url);
        }
    }

    /**
     * opens url
     *
     * @param type 0:browser 1:in-app
     */
    public static void openLink(Activity activity, String url, int type, String title, boolean plusCustomer) {
        if (plusCustomer) {
            // "&id=" is appended, so the url should already have a query string; a url ending in
            // "?a=1" becomes "?a=1&id=" followed by the customer id.
            url += "&id=" + G.getCookie().id_customer;
        }
        openLink(activity, url, type, title);
    }

    /**
     * loads url in an app page
     */
    private static void openLinkInApplication(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // WebViewActivity reads the page address and the screen title from these extras.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * opens url in browser
     */
    private static void openLinkInBrowser(Activity activity, String url) {
        try {
            // The url goes to whichever app handles ACTION_VIEW for it, usually a browser.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);
        } catch (Exception e) {
            // The exception's own message is shown briefly; it may be null or not translated.
            displayToast(e.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * displays operation failed message
     */
    public static void operationFailed() {
        displayToast(Tr.trans("Operation failed."), Toast.LENGTH_SHORT);
    }

    /**
     * converts pixel to dp
     */
    public static int pxToDp(int px) {
        if (cachedPXs.indexOfKey(px) < 0) {
            // The cast truncates: 100px at density 3 gives 33dp, and cachedPXs keeps that rounded
            // value.
            int dp = (int) (px / Resources.getSystem().getDisplayMetrics().density);
            cachedPXs.put(px, dp);
        }
        return cachedPXs.get(px);
    }

    /**
     * restarts application
     */
    public static void restartApplication() {
        // The flag is cleared before the restart so code that checks MainActivity.isActive does
        // not treat the old instance as live.
        MainActivity.isActive = false;
        Intent intent = new Intent(G.getContext(), SplashActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK, and NEW_TASK is also needed to
        // start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        G.getContext().startActivity(intent);
    }

    /**
     * converts string to int
     */
    public static int safeInt(String value, int defaultValue) {
        // Null returns the default without throwing.
        if (value == null) return defaultValue;
        int res;
        try {
            // parseInt does not trim, so " 5" and "12a" both fall back to the default.
            res = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            res = defaultValue;
        }
        return res;
    }

    /**
     * displays OK dialog with given message
     */
    public static void showDialogOk(Activity activity, CharSequence message) {
        // Neither a click listener nor a dismiss listener is set, so the OK button only closes the
        // dialog.
        showDialogOk(activity, message, null, null);
    }

    /**
     * displays OK dialog with given message and given onClick
     */
    public static void showDialogOk(
            Activity activity,
            CharSequence message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnDismissListener onDismissListener
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(Tr.trans("OK"), onClickListener);
        builder.setOnDismissListener(onDismissListener);
        AlertDialog dialog = builder.create();
        HomeLayoutBuilder.showStyledDialog(dialog, false);
        // Tapping outside the dialog closes it without calling the OK listener; any dismiss
        // listener still runs.
        dialog.setCanceledOnTouchOutside(true);
        // The message view is looked up after the dialog is passed to showStyledDialog; when it is
        // not found, the default font is kept.
        TextView textView = dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(HomeLayoutBuilder.getAppFont(activity));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        }
    }

    /**
     * displays Yes-No dialog with given message and given onClick
     */
    public static void showDialogYesNo(
            Activity activity,
            CharSequence message,
            DialogInterface.OnClickListener onClickListener
    ) {
        // The two-argument form uses translated "Yes" and "No" labels, and the 0 colors keep the
        // default button colors.
        showDialogYesNo(
                activity,
                message,
                onClickListener,
                Tr.trans("Yes"),
                Tr.trans("No"),
                0,
                0
        );
    }

    /**
     * displays Yes-Cancel dialog with given message, given onClick, button texts and colors
     */
    public static void showDialogYesNo(
            Activity activity,
            CharSequence message,
            DialogInterface.OnClickListener onClickListener,
            String yesText,
            String cancelText,
            int yesColor,
            int cancelColor
    ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(yesText, onClickListener);
        // The cancel choice is a neutral button with no listener, so pressing it only dismisses
        // the dialog.
        builder.setNeutralButton(cancelText, null);
        AlertDialog dialog = builder.create();
        // The dialog must be shown before getButton and findViewById are used, because the buttons
        // and message view do not exist until then.
        dialog.show();
        // A color of 0 means keep the default, so fully transparent black cannot be chosen as a
        // button color.
        if (yesColor != 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(yesColor);
        if (cancelColor != 0) dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(cancelColor);
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        TextView textView = dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(HomeLayoutBuilder.getAppFont(activity));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        }
    }

    /**
     * converts scaled pixel unit to pixels
     */
    public static int spToPx(float sp, Context context) {
        // The caller's context metrics are used here, which include the user's font scale; the
        // result is truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * strips html tags of a text
     */
    public static String stripTags(String text) {
        // Each run from "<" to a ">" with no "<" in between is removed, so "<b>Size</b>" becomes
        // "Size"; entities such as "&amp;" are left as they are.
        return text.replaceAll("</?([^<])+>", "");
    }
}
