/*
 * Parses a push JSON message, raises its module's unread flag and posts a notification that opens
 * LaunchActivity. Each message gets a fresh number from a static counter, which serves as both the
 * notification id and the PendingIntent request code. Any parsing or posting failure is logged and
 * swallowed.
 */
package com.dc.heijian.m.main.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dc.heijian.m.main.LaunchActivity;
import com.dc.heijian.m.main.R;

import org.json.JSONObject;

/**
 * Shows a push message {moduleKey, noticeTitle, noticeContent, param} as a notification on the
 * app's channel and marks its module as having a new message. Tapping it opens the app.
 */
public class PushNotificationManager {
    private static final String TAG = "PushNotification";
    /**
     * Starts again at 1 when the process restarts. Within one run, each message gets its own id,
     * so new notifications stack instead of replacing earlier ones.
     */
    private static int nextId = 1;

    public static void parsePushMsg(Context context, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // optString returns "" for a missing key, so a message without moduleKey still marks
            // the "" type and shows a notification with empty texts.
            String moduleKey = obj.optString("moduleKey");
            String title = obj.optString("noticeTitle");
            String content = obj.optString("noticeContent");
            // The flag is set before the notification is built, so it stays set even if a later
            // step throws.
            PushMsgKit.hasNewMsg(moduleKey);

            Intent intent = new Intent(context, LaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int id = nextId++;
            // A distinct request code per message gives each notification its own PendingIntent;
            // with a shared code, FLAG_UPDATE_CURRENT would reuse one PendingIntent for all of
            // them. FLAG_IMMUTABLE is required from Android 12 on.
            PendingIntent pi = PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // On Android 8 and later, this channel id must match a channel registered with the
            // system, or the notification is not shown.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.dc.heijian.m.main")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(pi);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(id, builder.build());
        } catch (Exception e) {
            // The raw message is logged along with the exception, so a malformed payload can be
            // seen in the log.
            Log.e(TAG, "bad push message: " + json + " " + e);
        }
    }
}
