/*
 * Lets the user pick push notification topics from the configuration's topic list in a
 * multi-choice dialog. Firebase Cloud Messaging subscriptions and the cookie's saved topic ids are
 * then synced with that choice. askUserTopics preselects the saved ids, and its OK handler
 * rewrites the saved list and subscribes or unsubscribes each listed topic. setLanguageTopics
 * subscribes to the topic for the cookie's language and unsubscribes from the topics of the other
 * known languages.
 */
package ir.torravel.prestashop.CoreClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.TypedValue;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import ir.torravel.prestashop.Classes.HomeLayoutBuilder;
import ir.torravel.prestashop.G;

import java.util.ArrayList;

public class NotificationTopicCore {
    class NotificationTopic {
        String id;
        String name;
    }

    /**
     * force marks a prompt the app raises by itself, which adds a note that the choice can be
     * changed later.
     */
    public static void askUserTopics(Activity activity, boolean force) {
        // A forced prompt is skipped when the configuration's subscribe_on_first_use is 0. A
        // non-forced call still shows the dialog.
        if (force && G.getConfiguration().subscribe_on_first_use == 0) {
            return;
        }
        // With a null or empty topic list there is nothing to offer, so no dialog appears.
        if (G.getConfiguration().notification_topics == null || G.getConfiguration().notification_topics.size() == 0) {
            return;
        }
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(activity);
        String title = Tr.trans("Please select your favorite topics.");
        if (force) {
            title += " " + Tr.trans("You can change them at any time in your account.");
        }
        dialog_builder.setTitle(title);
        int item_count = G.getConfiguration().notification_topics.size();
        CookieCore.Cookie cookie = G.getCookie();
        // A null or empty saved list means no earlier choice, so every box starts unchecked.
        boolean is_initialized = cookie.user_preferences.subscribed_notification_topics != null && cookie.user_preferences.subscribed_notification_topics.size() > 0;
        String[] topicNames = new String[item_count];
        boolean[] checkedTopics = new boolean[item_count];
        String topicId;
        for (int i = 0; i < item_count; i++) {
            topicId = G.getConfiguration().notification_topics.get(i).id;
            topicNames[i] = G.getConfiguration().notification_topics.get(i).name;
            checkedTopics[i] = is_initialized && cookie.user_preferences.subscribed_notification_topics.contains(topicId);
        }
        // The listener writes into checkedTopics, which is what the OK handler reads. The array
        // index must stay aligned with the configuration topic list.
        dialog_builder.setMultiChoiceItems(topicNames, checkedTopics, (dialog, which, isChecked) -> checkedTopics[which] = isChecked);
        // Only OK saves anything. Cancel leaves both the cookie and the Firebase subscriptions as
        // they were.
        dialog_builder.setPositiveButton(Tr.trans("OK"), (dialog, which) -> {
            // The saved list is rebuilt rather than edited, and every listed topic is either
            // subscribed or unsubscribed. Saved ids and Firebase state therefore both match the
            // boxes, even for topics changed elsewhere.
            cookie.user_preferences.subscribed_notification_topics = new ArrayList<>();
            for (int i = 0; i < checkedTopics.length; i++) {
                String id = G.getConfiguration().notification_topics.get(i).id;
                if (checkedTopics[i]) {
                    cookie.user_preferences.subscribed_notification_topics.add(id);
                    FirebaseMessaging.getInstance().subscribeToTopic(id);
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(id);
                }
            }
            cookie.write();
        });
        dialog_builder.setNegativeButton(Tr.trans("Cancel"), (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = dialog_builder.create();
        alertDialog.show();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        }
        // Looks up the platform's title view by name after show(), when the dialog's views exist.
        // getIdentifier returns 0 when the name is unknown, and findViewById may return null, so
        // both are checked before restyling the title to the app font at 13sp and multiple lines.
        int resourceId = activity.getResources().getIdentifier("alertTitle", "id", "android");
        if (resourceId > 0) {
            TextView alertTitle = alertDialog.findViewById(resourceId);
            if (alertTitle != null) {
                alertTitle.setTypeface(HomeLayoutBuilder.getAppFont(activity));
                alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                alertTitle.setSingleLine(false);
            }
        }
    }
    /**
     * Topic names are "lang_" plus the ISO code. With code "en", it subscribes to "lang_en" and
     * unsubscribes from "lang_" plus every other listed code. Nothing happens without a stored
     * code, and with no language list it subscribes but unsubscribes nothing.
     */
    public static void setLanguageTopics() {
        CookieCore.Cookie cookie = G.getCookie();
        if (cookie.lang_iso_code == null) {
            return;
        }
        FirebaseMessaging.getInstance().subscribeToTopic("lang_" + cookie.lang_iso_code);
        ArrayList<LocalizationCore.Language> languages = G.getLocalization().languages;
        if (languages == null) {
            return;
        }
        for (LocalizationCore.Language language : languages) {
            if (!language.iso_code.equals(cookie.lang_iso_code)) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("lang_" + language.iso_code);
            }
        }
    }

}
