/*
 * Takes Firebase Cloud Messaging data messages, decides whether they belong to the SDK, and turns
 * them into app actions, in-app alerts or system notifications. One shared instance from
 * getInstance does the work. isObvalinPushNotification filters a data map, then
 * handleObvalinPushNotification runs resolvePushNotification and, if that succeeds, echoes the raw
 * message to a server over UDP. resolvePushNotification hands Hippo messages to
 * HippoNotificationConfig and parses the rest into an AppNotification, whose flag picks a path
 * through analyseNotification, resolveNotificationAction and sendNotification. The notification
 * manager and channel are cached in static fields after first use.
 */
package obvalin.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.hippo.HippoNotificationConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;

import org.json.JSONObject;

import obvalin.activities.FreeLancerTaskActivity;
import obvalin.activities.HomeActivity;
import obvalin.activities.LauncherActivity;
import obvalin.activities.VerificationActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Keys;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.model.AppNotification;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public class ObvalinNotificationConfig {
    private final static String TAG = "ObvalinNotificationConfig";
    /**
     * Created lazily by getInstance and then kept for the rest of the process.
     */
    private static ObvalinNotificationConfig obvalinNotificationConfig;
    /**
     * Looked up from the first context passed to sendNotification and reused after that.
     */
    private static NotificationManager notificationManager;
    /**
     * Built once on Android 8 and above, so its sound and vibration come from the settings in
     * force at that first build.
     */
    private static NotificationChannel notificationChannel;
    /**
     * 0 means not set, and the bundled notification icon is used instead.
     */
    private int smallIcon;
    private int largeIcon;
    private HippoNotificationConfig hippoNotificationConfig = new HippoNotificationConfig();

    public static ObvalinNotificationConfig getInstance() {
        if (obvalinNotificationConfig == null) {
            obvalinNotificationConfig = new ObvalinNotificationConfig();
        }
        return obvalinNotificationConfig;
    }

    /**
     * Parses the "message" entry with Gson and accepts the map if that object reports itself as
     * from this SDK, or otherwise if HippoNotificationConfig recognises the map. If "message" is
     * missing, Gson returns null and the method call on it throws. If it is not valid JSON, the
     * parse throws. Both cases end in the catch and return false, so the Hippo check is reached
     * only when the message parses.
     */
    public boolean isObvalinPushNotification(Map<String, String> data) {
        try {
            if (data == null) {
                return false;
            }
            String jsonMessage = data.get("message");
            AppNotification notification = new Gson().fromJson(jsonMessage, AppNotification.class);
            return notification.isFromObvalin() || hippoNotificationConfig.isHippoNotification(data);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Marks the app as having received a Firebase push before anything else. Resolution and the
     * UDP echo share one try block, so if resolvePushNotification throws, the server is not
     * informed; the exception is printed and the payload is still logged.
     */
    public void handleObvalinPushNotification(Context context, RemoteMessage remoteMessage) {
        AppManager.getInstance().setFirebasePush(true);
        try {
            resolvePushNotification(context, remoteMessage);
            informServerViaUDP(context, remoteMessage.getData().get("message"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        Log.e(TAG, "Received a GCM: " + remoteMessage.getData().get("message"));
    }

    /**
     * Runs only when UDP reporting is enabled. It wraps the raw message in an envelope holding the
     * device type, the fleet ID and a fixed flag of 1, with the parsed message under "data". It
     * sends this as one datagram to a fixed host and port, with the host name lookup and the send
     * both done on the calling thread. A null or non-JSON msg makes the JSONObject constructor
     * throw before any socket is opened, so nothing is sent. The finally block closes the socket
     * whether or not the send succeeds.
     */
    private void informServerViaUDP(Context context, String msg) {

        if (!AppManager.getInstance().isUdpEnable(context)) {
            return;
        }
        DatagramSocket ds = null;
        try {
            JSONObject jObjPacket = new JSONObject();
            jObjPacket.put("device_type", Dependencies.getDeviceType(context));
            jObjPacket.put("fleet_id", Dependencies.getFleetId(context));
            jObjPacket.put("flag", 1);
            jObjPacket.put("data", new JSONObject(msg));
            msg = jObjPacket.toString();
            ds = new DatagramSocket();
            InetAddress local = InetAddress.getByName("udp.tookanapp.com");
            byte[] message = msg.getBytes();
            int msg_length = message.length;
            DatagramPacket p = new DatagramPacket(message, msg_length, local, 8015);
            ds.send(p);
            Log.i("Message", "==" + msg);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
    }

    /**
     * Hippo messages are checked first, so a map that HippoNotificationConfig recognises is never
     * parsed as an AppNotification.
     */
    private void resolvePushNotification(Context context, RemoteMessage remoteMessage) {

        String jsonMessage = remoteMessage.getData().get("message");
        Log.e(TAG, "Message: " + jsonMessage);
        if (hippoNotificationConfig.isHippoNotification(remoteMessage.getData())) {
            // Falls back to the bundled notification icon while no small icon has been set.
            hippoNotificationConfig.setSmallIcon(smallIcon != 0 ? smallIcon : R.mipmap.ic_tkn_notif);
            hippoNotificationConfig.setLargeIcon(smallIcon != 0 ? smallIcon : R.mipmap.ic_tkn_notif);
            hippoNotificationConfig.setNotificationSoundEnabled(true);
            hippoNotificationConfig.setPriority(Notification.PRIORITY_HIGH);
            // The Hippo notification is shown only when stored agent data exists and its Hippo
            // flag is on; otherwise it is dropped after the configuration above has been applied.
            if (Dependencies.getSDKAgentData(context) != null && Dependencies.getSDKAgentData(context).isHippoNotificationEnable()) {
                hippoNotificationConfig.showNotification(context, remoteMessage.getData());
            }
        } else {

            AppNotification notification = new Gson().fromJson(jsonMessage, AppNotification.class);
            // Stamps the arrival time as the current epoch milliseconds, stored in decimal string
            // form.
            notification.setArrived_at(Long.toString(System.currentTimeMillis()));
            int flag = notification.getFlag();
            Log.e(TAG, "flag: " + flag);
            // Flags 9, 10, 14 and 26 end processing here. Flags 15 and 25 update an open screen
            // and then continue to the saving and display steps below, as does any flag not
            // listed.
            switch (flag) {
                case 9:
                    return;
                case 10:
                    // The location service is restarted only when getActivityStillStatus is false
                    // and a user is logged in.
                    if (!Dependencies.getActivityStillStatus(context) && AppManager.getInstance().isLoggedIn(context)) {
                        AppManager.getInstance().restartLocationUpdateService(context);
                    }
                    return;
                case 14:
                    AppManager appManager = AppManager.getInstance();
                    // The new location mode is stored from the message's battery usage value even
                    // when the restart below is skipped.
                    appManager.setLocationMode(context, notification.getBattery_usage());
                    if (!Dependencies.getActivityStillStatus(context) && AppManager.getInstance().isLoggedIn(context)) {
                        appManager.restartLocationUpdateService(context);
                    }
                    return;
                case 15:
                    // The instanceof test is also false for a null current activity, so nothing is
                    // forwarded when no screen is tracked.
                    if (AppManager.getInstance().getActivity() instanceof VerificationActivity) {
                        VerificationActivity activity = (VerificationActivity) AppManager.getInstance().getActivity();
                        activity.updateRegistrationStatus(notification);
                    }
                    break;
                case 25:
                    if (AppManager.getInstance().getActivity() instanceof FreeLancerTaskActivity) {
                        FreeLancerTaskActivity freeLancerTaskActivity = (FreeLancerTaskActivity) AppManager.getInstance().getActivity();
                        freeLancerTaskActivity.managePush(notification);
                    }
                    break;
                case 26:
                    if (AppManager.getInstance().getActivity() instanceof FreeLancerTaskActivity) {
                        FreeLancerTaskActivity freeLancerTaskActivity = (FreeLancerTaskActivity) AppManager.getInstance().getActivity();
                        freeLancerTaskActivity.managePush(notification);
                    }
                    return;
            }

            Log.e(TAG, "not return: " + flag);

            // Flags 2, 4 and 6 are stored in the database, and the home screen's badge is
            // refreshed if the home screen is the current activity.
            if (flag == 2 || flag == 6 || flag == 4) {
                notification.saveToDatabase(context);
                if (AppManager.getInstance().getActivity() instanceof HomeActivity) {
                    HomeActivity activity = (HomeActivity) AppManager.getInstance().getActivity();
                    activity.manageNotificationBadge();
                }
            }

            // A null status is handled like the background case; statuses other than the two named
            // ones produce no display at all.
            Constants.AppStatus appStatus = AppManager.getInstance().getAppStatus();
            if (appStatus == null) {
                resolveNotificationAction(context, notification);
            } else {
                switch (appStatus) {
                    case IN_FOREGROUND:
                        analyseNotification(context, notification);
                        break;
                    case IN_BACKGROUND:
                        resolveNotificationAction(context, notification);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * While LauncherActivity is current, the message goes out as a system notification. On any
     * other screen, or none, AppManager shows it in-app, preceded by the vibration and tone for
     * every flag except 8.
     */
    private void analyseNotification(Context context, AppNotification notification) {
        AppManager appManager = AppManager.getInstance();
        Activity activity = appManager.getActivity();
        if (activity instanceof LauncherActivity) {
            sendNotification(context, notification);
        } else {
            if (notification.getFlag() != 8) {
                ringtone(context);
            }
            appManager.showNotification(notification);
        }
    }

    /**
     * Flag 7 plays the tone, posts a notification, and sets fleet availability to true only when
     * is_available equals 1. Flag 8 is dropped, and every other flag is posted.
     */
    private void resolveNotificationAction(Context context, AppNotification notification) {
        switch (notification.getFlag()) {
            case 7:
                ringtone(context);
                sendNotification(context, notification);
                AppManager.getInstance().setFleetStatus(context, notification.getIs_available() == 1);
                break;
            case 8:
                break;
            default:
                sendNotification(context, notification);
                break;
        }
    }

    /**
     * Flag 8 never produces a system notification. It only notifies the current screen, on its UI
     * thread and with a null second argument, if that screen implements
     * TaskNotificationDialog.Listener.
     */
    private void sendNotification(Context context, final AppNotification appNotification) {

        if (appNotification.getFlag() == 8) {
            try {
                Activity activity = AppManager.getInstance().getActivity();
                if (activity instanceof TaskNotificationDialog.Listener) {
                    activity.runOnUiThread(() -> ((TaskNotificationDialog.Listener) activity).onTaskStatusChanged(appNotification.getFlag(), null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Every flag except 1 is saved to shared preferences before the notifications setting is
        // checked, so it is stored even when display is off. For flag 16, resetNotification then
        // runs after that save.
        if (appNotification.getFlag() != 1) {
            appNotification.saveToSharedPreferences(context);
        }
        if (appNotification.getFlag() == 16) {
            AppNotification.resetNotification(context);
        }
        // When notifications are turned off, the method stops here, which also skips the home
        // refresh below.
        if (!AppManager.getInstance().getSetting(context, Keys.Setting.NOTIFICATIONS)) {
            return;
        }
        // Utils.assign receives the message together with the SDK's default notification text as
        // the alternative.
        String message = Utils.assign(appNotification.getMessage(), context.getString(R.string.obvalin_notification));

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent notificationIntent = new Intent(context, LauncherActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        if (appNotification.getFlag() == 1 || appNotification.getFlag() == 2 || appNotification.getFlag() == 6 || appNotification.getFlag() == 4) {
            // Flags 1, 2, 4 and 6 trigger a home data refresh under a job name ending in the flag,
            // for example "home_refresh_background_push_job_4" for flag 4.
            AppManager.getInstance().refreshHomeData(context, "home_refresh_background_push_job_" + appNotification.getFlag());
        }
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares and updates one
        // PendingIntent, which opens LauncherActivity as a launcher start.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // createNotificationChannel is called every time, but the channel object is built only
        // once. Android keeps an existing channel's sound and vibration, so on version 8 and above
        // the values chosen at first creation take precedence over the builder's setVibrate and
        // setSound below.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("notification_channel", context.getString(R.string.app_notifcation), NotificationManager.IMPORTANCE_DEFAULT);
                // A vibration setting of 0 gives a pattern of no delay followed by 3000 ms of
                // vibration; any other value gives 500 ms.
                notificationChannel.setVibrationPattern(new long[]{0, AppManager.getInstance().getNotificationVibration(context) == 0 ? 3000 : 500});
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setBypassDnd(true);
                notificationChannel.setShowBadge(true);
                notificationChannel.enableLights(true);
                String sound = AppManager.getInstance().getNotificationTone(context);
                if (Utils.isEmpty(sound)) {
                    sound = "android.resource://" + context.getPackageName() + "/" + R.raw.tkn_notification;
                }
                notificationChannel.setSound(Uri.parse(sound), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
            }
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "notification_channel")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon != 0 ? largeIcon : R.mipmap.ic_tkn_launcher))
                .setSmallIcon(smallIcon != 0 ? smallIcon : R.mipmap.ic_tkn_notif)
                .setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setChannelId("notification_channel");


        mBuilder.setContentIntent(contentIntent);

        // This applies below Android 8: level 0 vibrates for 3000 ms after no delay, and any other
        // level uses the system default vibration.
        int vibrationLevel = AppManager.getInstance().getNotificationVibration(context);

        if (vibrationLevel == 0) {
            mBuilder.setVibrate(new long[]{0, 3000});
        } else {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }

        // An empty stored tone falls back to the bundled raw sound, addressed by an
        // android.resource URI built from the package name.
        String sound = AppManager.getInstance().getNotificationTone(context);

        if (Utils.isEmpty(sound)) {
            sound = "android.resource://" + context.getPackageName() + "/" + R.raw.tkn_notification;
        }

        mBuilder.setSound(Uri.parse(sound));
        Notification notification = mBuilder.build();

        // Auto-cancel removes the notification when it is tapped. With repeat notifications
        // enabled, FLAG_INSISTENT keeps the sound repeating until the user responds.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (AppManager.getInstance().getSetting(context, Keys.Setting.REPEAT_NOTIFICATIONS)) {
            notification.flags |= Notification.FLAG_INSISTENT;
        }

        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notification);
    }

    /**
     * Posts the work to the main looper: it vibrates for 1000 ms and plays the chosen tone. After
     * 2000 ms it stops the player and cancels the vibration through a second Handler, which is
     * also on the main thread because it is created inside the posted task. If MediaPlayer.create
     * returns null, the start call throws and the inner catch prints the exception.
     */
    private void ringtone(final Context context) {

        try {
            final Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(() -> {
                try {
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) {
                        vibrator.vibrate(1000);
                    }
                    Log.v("Start play", "Play");
                    String sound = AppManager.getInstance().getNotificationTone(context);
                    if (Utils.isEmpty(sound)) {
                        sound = "android.resource://" + context.getPackageName() + "/" + R.raw.tkn_notification;
                    }
                    MediaPlayer mp = MediaPlayer.create(context, Uri.parse(sound));
                    mp.start();
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        mp.stop();
                        if (vibrator != null) {
                            vibrator.cancel();
                        }
                    }, 2000);
                    Log.v("Play", "Play");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Setting 0 restores the bundled icon, both for system notifications and for the small icon
     * passed to Hippo.
     */
    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * Affects only the large icon of this class's own system notifications; 0 restores the bundled
     * launcher icon.
     */
    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }
}
