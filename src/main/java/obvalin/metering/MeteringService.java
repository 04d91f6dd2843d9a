/*
 * Keeps location metering alive as a foreground service. On Android O and later, each create and
 * start command posts a low-importance notification. onStart takes a fresh partial wake lock,
 * cancels any pending self-restart alarm, starts the shared GPS calculator and schedules the
 * repeating broadcast that drives path uploads. When the task is removed or the service is
 * destroyed, it saves GPS state. If metering is recorded as "on" in the database or in
 * preferences, it schedules a one-shot restart a second later; otherwise it stops GPS, deletes the
 * current path items and cancels the upload alarm.
 */
package obvalin.metering;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import obvalin.activities.LauncherActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.utility.Log;
import obvalin.utility.Prefs;

public class MeteringService extends Service {


    /**
     * Thirty seconds in milliseconds: 30 * 1000 = 30000.
     */
    public static final long ALARM_REPEAT_INTERVAL = 30 * 1000;


    /**
     * PathUploadReceiver ignores broadcasts with any other action, and this action together with
     * request code 112 identifies the single upload PendingIntent for lookup, scheduling and
     * cancelling.
     */
    public static final String UPLOAD_PATH = "com.mapmeter.UPLOAD_PATH";
    public static final int UPLOAD_PATH_PI_REQUEST_CODE = 112;

    private static final String TAG = MeteringService.class.getSimpleName();
    /**
     * Static, so one channel object is reused by every service instance in the process.
     */
    private static NotificationChannel notificationChannel;
    /**
     * Held from onStart until onDestroy and replaced on each start.
     */
    private PowerManager.WakeLock pWakeLock;

    public MeteringService() {
        Log.e("MeteringService", " instance created");
    }


    public static GpsDistanceCalculator gpsInstance(Context context) {
        return GpsDistanceCalculator.getInstance(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startLocationNotification();
        Log.e(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind");
        // Throwing here means the service can only be started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        Log.e(TAG, "onStart");
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Releasing a still-held lock first means repeated starts never leave more than one lock
        // of this service held.
        if (pWakeLock != null && pWakeLock.isHeld()) {
            pWakeLock.release();
        }
        pWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OBVALIN_SDK");
        pWakeLock.acquire();
        // The service is running again, so a pending one-second restart from
        // restartServiceViaAlarm would only start it twice.
        cancelAlarm();
        gpsInstance(this).start();
        startUploadPathAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // The base implementation calls onStart, so the wake lock, GPS start and upload alarm all
        // happen before the notification is refreshed.
        super.onStartCommand(intent, flags, startId);
        startLocationNotification();
        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e(TAG, "onTaskRemoved");
        // Swiping the app away goes through the same restart-or-stop decision as onDestroy.
        restartServiceViaAlarm();
    }

    private void startUploadPathAlarm() {
        Log.e(TAG, "startUploadPathAlarm");
        // An existing upload alarm is cancelled before scheduling a new one
        Boolean alarmUp = (PendingIntent.getBroadcast(this, UPLOAD_PATH_PI_REQUEST_CODE, new Intent(this, PathUploadReceiver.class).setAction(UPLOAD_PATH), PendingIntent.FLAG_NO_CREATE) != null);
        if (alarmUp) {
            cancelUploadPathAlarm();
        }
        Intent intent = new Intent(this, PathUploadReceiver.class);
        intent.setAction(UPLOAD_PATH);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, UPLOAD_PATH_PI_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The first broadcast fires at once, and the interval is the location mode's update
            // frequency in seconds times 1000, e.g. 10 gives 10000 ms. The WAKEUP clock wakes the
            // device, and a failure here is printed so that starting can go on.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AppManager.getInstance().getLocationMode(this).getLocationUpdateFrequency() * 1000, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelUploadPathAlarm() {
        Log.e(TAG, "cancelUploadPathAlarm");
        Intent intent = new Intent(this, PathUploadReceiver.class);
        intent.setAction(UPLOAD_PATH);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, UPLOAD_PATH_PI_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent itself makes the FLAG_NO_CREATE lookup above return null
        // afterwards.
        pendingIntent.cancel();
    }

    private void restartServiceViaAlarm() {
        Log.e(TAG, "restartServiceViaAlarm");
        try {
            // Kept in its own try so that a failed save still lets the restart decision below run.
            gpsInstance(this).saveState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String meteringState = DatabaseMM.getInstance(this).getMetringState();
            String meteringStateSp = (String) Prefs.with(this).getString("meteringstate", "off");
            // Either source set to "on", in any case, keeps metering alive; a missing preference
            // reads as "off".
            if ("on".equalsIgnoreCase(meteringState) || "on".equalsIgnoreCase(meteringStateSp)) {
                Intent restartService = new Intent(getApplicationContext(),
                        this.getClass());
                restartService.setPackage(getPackageName());
                PendingIntent restartServicePI = PendingIntent.getService(
                        getApplicationContext(), 1, restartService,
                        PendingIntent.FLAG_ONE_SHOT);
                //Restart the service once it has been killed android
                AlarmManager alarmService = (AlarmManager) getApplicationContext()
                        .getSystemService(Context.ALARM_SERVICE);
                // A non-wakeup clock, so a sleeping device starts the service when it next wakes.
                // FLAG_ONE_SHOT lets the PendingIntent be used once.
                alarmService.set(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime() + 1000, restartServicePI);
            } else {
                // With metering off, the service winds everything down instead of coming back.
                gpsInstance(this).stop();
                DatabaseMM.getInstance(this).deleteAllCurrentPathItems();
                cancelUploadPathAlarm();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelAlarm() {
        Log.e(TAG, "cancelAlarm");
        try {
            // Must build the same intent as restartServiceViaAlarm (same class, package and
            // request code 1) or cancel would not match the scheduled alarm.
            Intent restartService = new Intent(getApplicationContext(),
                    this.getClass());
            restartService.setPackage(getPackageName());
            PendingIntent restartServicePI = PendingIntent.getService(
                    getApplicationContext(), 1, restartService,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            if (alarmService != null)
                alarmService.cancel(restartServicePI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (pWakeLock != null)
            pWakeLock.release();

        stopForeground(true);
        // Gives the service a chance to be restarted after the system or the app stops it.
        restartServiceViaAlarm();
    }


    private void startLocationNotification() {
        // Below O nothing is posted and the service is never moved to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent notificationIntent = new Intent(this, LauncherActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, 0);
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            String CHANNEL_ID = "notification_metering";
            // Built once per process and registered on every call.
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.service_notification), NotificationManager.IMPORTANCE_LOW);
            }
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationChannel.setSound(null, null);
            String message = getString(R.string.is_fetching_your_location);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_tkn_notif)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setChannelId(CHANNEL_ID).build();
            // Id 1450 is reused on each call, so repeated calls update the one notification
            // instead of adding more.
            startForeground(1450, notification);
        }
    }


}
