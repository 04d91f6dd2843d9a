// Stand-in written for this project: replaces com.hippo.HippoNotificationConfig from the maker's Hippo chat SDK.
package com.hippo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import java.util.Map;

public class HippoNotificationConfig {
    private static final String CHANNEL_ID = "hippo_chat";
    private int smallIcon;
    private int largeIcon;
    private boolean soundEnabled = true;
    private int priority = NotificationCompat.PRIORITY_DEFAULT;

    /** Stand-in rule: a chat push carries a "message" JSON whose "is_hippo" is "hippo". */
    public boolean isHippoNotification(Map<String, String> data) {
        return "hippo".equalsIgnoreCase(message(data).optString("is_hippo"));
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setNotificationSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** Shows the chat message as a plain notification that opens the app. */
    public void showNotification(Context context, Map<String, String> data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Chat", priority >= NotificationCompat.PRIORITY_HIGH
                    ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT);
            if (!soundEnabled) {
                channel.setSound(null, null);
            }
            manager.createNotificationChannel(channel);
        }
        JSONObject message = message(data);
        String title = message.optString("title", data.containsKey("title") ? data.get("title")
                : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        String body = message.optString("body", message.optString("message", data.get("body")));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon != 0 ? smallIcon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(priority)
                .setSilent(!soundEnabled)
                .setAutoCancel(true);
        if (soundEnabled) {
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        }
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private static JSONObject message(Map<String, String> data) {
        try {
            return new JSONObject(data.get("message"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
