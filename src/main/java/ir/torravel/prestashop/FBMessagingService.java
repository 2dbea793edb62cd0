/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications and reports new device
 * tokens. The title, body and large icon URL come from the data payload, and a notification
 * payload, when present, overrides the title and body and decides the sound. Every data pair is
 * copied as an extra onto an Intent for InternalLauncherActivity, which the notification opens
 * when tapped. A new token is saved through G and then ToolsCore.addDevice is called.
 */
package ir.torravel.prestashop;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cpersia.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ir.torravel.prestashop.Activities.InternalLauncherActivity;
import ir.torravel.prestashop.CoreClasses.ToolsCore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FBMessagingService extends FirebaseMessagingService {

    // Time-based id so that each notification gets its own slot
    private static int createNotificationId() {
        Date date = new Date();
        // Example: 14:05:09.123 formats as "140509123" and parses to 140509123. Leading zeros
        // vanish, so 00:00:01.005 gives 1005. The largest value, 235959999, fits in an int.
        String dateString = new SimpleDateFormat("HHmmssSSS", Locale.US).format(date);
        return Integer.parseInt(dateString);
    }

    /**
     * Runs inline inside onMessageReceived, so the notification is posted only after the download
     * finishes or fails.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            // Any failure to connect or decode gives null, so the notification is still posted
            // without a large icon. Closing the stream releases the connection.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String title = null, body = null, largeIconUrl = null;
        boolean notificationSilent = false;
        Map<String, String> data = null;

        // The data payload is optional; without it title, body and icon URL stay null and no
        // extras are added to the Intent.
        if (message.getData().size() > 0) {
            data = message.getData();

            // Messages carrying a "pushe" value are not shown here
            for (Map.Entry<String, String> entry : data.entrySet()) {
                // One value equal to "pushe" under any key drops the whole message, before any
                // notification is built.
                if (entry.getValue().equals("pushe"))
                    return;
            }

            if (data.get("title") != null)
                title = data.get("title");
            if (data.get("text") != null)
                body = data.get("text");
            if (data.get("large_icon_url") != null)
                largeIconUrl = data.get("large_icon_url");
        }

        RemoteMessage.Notification messageNotification = message.getNotification();
        if (messageNotification != null) {
            // When a notification payload exists its body and title replace the data values, even
            // if they are null.
            body = messageNotification.getBody();
            title = messageNotification.getTitle();

            // A notification payload makes the message silent unless its sound is exactly
            // "enabled". Data-only messages keep the default notification sound.
            notificationSilent = !(messageNotification.getSound() != null && messageNotification.getSound().equals("enabled"));
        }

        // "channel_id" must match the channel G creates at startup.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(G.getContext(), "channel_id")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body == null ? "" : body)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);

        if (notificationSilent)
            notificationBuilder.setSound(null);
        else {
            try {
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } catch (Exception ignored) {
            }
        }

        // A missing or empty URL skips the download, and a failed download leaves the notification
        // without a large icon.
        if (largeIconUrl != null && !largeIconUrl.equals("")) {
            Bitmap bitmap = downloadBitmap(largeIconUrl);
            if (bitmap != null)
                notificationBuilder.setLargeIcon(bitmap);
        }

        Intent intent = new Intent(G.getContext(), InternalLauncherActivity.class);
        // All data pairs, including title and text, become extras, so the launcher receives the
        // whole payload.
        if (data != null)
            for (Map.Entry<String, String> entry : data.entrySet())
                intent.putExtra(entry.getKey(), entry.getValue());

        // Each notification's id is also its PendingIntent's request code, so a newer message
        // does not overwrite the extras of an older one.
        int notificationId = createNotificationId();
        PendingIntent pendingIntent = PendingIntent.getActivity(G.getContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();

        NotificationManagerCompat.from(this).notify(notificationId, notification);
    }

    @Override
    public void onNewToken(String token) {
        // SharedPreferences apply updates the in-memory value at once, so the token can be read
        // back through G.getFirebaseId as soon as ToolsCore.addDevice runs.
        G.setFirebaseId(token);
        ToolsCore.addDevice();
    }
}
