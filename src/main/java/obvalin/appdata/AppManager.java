/*
 * Holds the app-wide runtime state of the agent app in one lazily created singleton: the last
 * paused or resumed activity, the foreground flag, the cached current task, fleet info and pending
 * new-task offers. Settings, login state and duty status sit in Prefs and are read and written
 * through small accessor pairs. Activities call pause and resume, which record the activity and
 * decide whether location metering and activity recognition run, based on location mode, duty
 * status and login state. Push notifications arrive through showNotification, which merges their
 * jobs into globalNewTaskData and opens or refreshes NewTaskActivity. Retrofit calls, S3 uploads
 * and Rekognition face comparison reuse lazily built clients, and most UI helpers need pause or
 * resume to have set the activity first.
 */
package obvalin.appdata;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.rekognition.AmazonRekognitionClient;
import com.amazonaws.services.rekognition.model.CompareFacesMatch;
import com.amazonaws.services.rekognition.model.CompareFacesRequest;
import com.amazonaws.services.rekognition.model.CompareFacesResult;
import com.amazonaws.services.rekognition.model.ComparedFace;
import com.amazonaws.services.rekognition.model.Image;
import com.amazonaws.services.rekognition.model.InvalidParameterException;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.util.IOUtils;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import obvalin.activities.HomeActivity;
import obvalin.activities.LauncherActivity;
import obvalin.activities.NewTaskActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaxiActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Codes;
import obvalin.database.NotificationOperations;
import obvalin.database.RealmOperations;
import obvalin.dialog.AlertDialog;
import obvalin.dialog.NotificationDialog;
import obvalin.dialog.OptionsDialog;
import obvalin.dialog.TaskNotificationDialog;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.OtpListener;
import obvalin.location.LocationAccess;
import obvalin.location.LocationUtils;
import obvalin.metering.Meter;
import obvalin.metering.MeteringAlarmReceiver;
import obvalin.metering.utils.MapUtils;
import obvalin.model.AppNotification;
import obvalin.model.ChildItem;
import obvalin.model.CustomField;
import obvalin.model.FleetInfo;
import obvalin.model.NewTask;
import obvalin.model.NewTaskData;
import obvalin.model.Task;
import obvalin.model.Translation;
import obvalin.receiver.UserActivityRecognitionReceiver;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonParams;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.sdk.ObvalinActivityLifecycleCallback;
import obvalin.services.GeanieView;
import obvalin.utility.AutoStartPermissionHelper;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.NetworkUtils;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

/**
 * Most state lives in instance fields of the one object getInstance hands out, while a few
 * clients, dialogs and the in-flight flag are static; both kinds outlive any single activity.
 */
public class AppManager {

    /**
     * Built on the first getInstance call. showNotification and
     * setNewTaskInGlobalTaskFromNotification also use it directly by name, so both expect
     * getInstance to have run before them.
     */
    private static AppManager appManager;

    private static final String TAG = "AppManager";

    /**
     * Inclusive upper index for the loop in getTaskStatus, which reads
     * Constants.TaskStatus.values()[0..13]. The enum therefore needs at least 14 constants, or
     * that loop throws ArrayIndexOutOfBoundsException.
     */
    private static int TOTAL_TASKS_COUNT = 13;
    /**
     * Set to true by changeTaskStatus before its request and reset on success or failure.
     * updateTaskStatus checks it so only one auto-arrival request is in flight at a time, and
     * being static it holds across every caller.
     */
    private static boolean isHitInProgress = false;
    /**
     * Cached task that getCurrentTask returns when the job id matches. It also decides, in the
     * isCachingRequiredForTask overloads, whether offline caching applies.
     */
    private Task currentTask;
    private boolean isFirebasePush = false;
    /**
     * Kept so that repeated resumes reuse the one showing dialog instead of stacking new ones, and
     * so the dialog can be dismissed once automatic time is switched back on.
     */
    private AlertDialog timeDialogAlert;
    /**
     * In-memory fleet info. The getFleetInfo overloads fall back to Dependencies while this is
     * null, but updateTaskStatus reads the field directly.
     */
    private FleetInfo fleetInfo;
    /**
     * keeps the current app state
     * <p><code>true</code> -> Foreground</p>
     * <p><code>false</code> -> Background</p>
     */
    private boolean isForeground;
    /**
     * Static so that isBackgroundLocationGranted builds the dialog only once and afterwards
     * reshows the same instance, whichever activity later calls it.
     */
    private static android.app.AlertDialog locationDialog;

    private FirebaseAnalytics mFirebaseAnalytics;

    private AlertDialog dialogMockLocation;

    /**
     * Last activity passed to pause or resume. It stays set after pause, and notification, dialog,
     * snackbar and navigation helpers use it as their context or return early while it is null.
     */
    private Activity activity;

    /**
     * Pending new-task offers as a list of groups. Each inner list holds the jobs of one
     * notification, and setNewTaskData puts the newest group at index 0.
     */
    private NewTaskData globalNewTaskData;

    /**
     * ClientConfiguration takes milliseconds, so the socket and connection timeouts are each 150
     * seconds for both the S3 and Rekognition clients.
     */
    private static final int socketTimeout = 150000;
    private static final int connectionTimeout = 150000;
    /**
     * Created on the first updateImage call and then reused across calls. The AWS keys are read
     * only at that moment, so later changes to fleet info do not reach an existing client.
     */
    private static TransferUtility transferUtility;
    private static AmazonS3Client s3Client;

    /**
     * Built once by compareTwoFace from the fleet's Rekognition keys and reused after that, just
     * like the S3 client.
     */
    private static AmazonRekognitionClient awsRekognitionClient;

    private boolean isNewTask;
    /**
     * Similarity threshold in percent that is sent with every CompareFacesRequest. Matches scoring
     * below it are not returned, which leaves the reported confidence at 0.
     */
    private Float similarityThreshold = 70F;

    private NotificationDialog notificationDialog;

    /**
     * Created lazily by startFleetTracker or stopFleetTracker, using whatever context the first of
     * them received.
     */
    private Meter meter;

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static AppManager getInstance() {

        if (appManager == null) {
            appManager = new AppManager();
        }
        return appManager;
    }

    /**
     * Maps a status name to its numeric value, ignoring case. "cancelled" is first rewritten to
     * the CANCELED constant name. Every index is scanned and an unknown name returns 0, so
     * "Accepted" yields TaskStatus.ACCEPTED.value and "foo" yields 0. The context is not read, and
     * a null name throws.
     */
    public static int getTaskStatus(Context context, String selectedTaskStatus) {

        if (selectedTaskStatus.equalsIgnoreCase("cancelled")) {
            selectedTaskStatus = Constants.TaskStatus.CANCELED.name();
        }

        int status = 0;

        for (int i = 0; i <= TOTAL_TASKS_COUNT; i++) {
            Constants.TaskStatus taskStatus = Constants.TaskStatus.values()[i];
            if (taskStatus.name().equalsIgnoreCase(selectedTaskStatus)) {
                status = taskStatus.value;
            }
        }
        return status;
    }

    /**
     * Uses the cached task only when its job id equals jobId ignoring case; otherwise it reads the
     * task from Realm. A cached task whose job id is null would throw here.
     */
    public Task getCurrentTask(Context context, String jobId) {
        return (currentTask != null && currentTask.getJob_id()
                                                        .equalsIgnoreCase(jobId)) ?
                currentTask :
                RealmOperations.getTaskViaId(context, jobId);
    }

    /**
     * Updates the cache and also writes the task to Realm, using the activity stored by the last
     * pause or resume as the context.
     */
    public void setCurrentTask(Task currentTask) {
        this.currentTask = currentTask;
        RealmOperations.updateTaskIfExist(activity, currentTask);
    }

    public boolean isFirebasePush() {
        return isFirebasePush;
    }

    public void setFirebasePush(boolean firebasePush) {
        isFirebasePush = firebasePush;
    }

    public ArrayList<Task> getRelatedTaskList(Context context, Task currentTask) {
        return RealmOperations.getRelatedTask(context, currentTask);
    }

    /**
     * Determine if the device is set to download time from the network.
     *
     * @param c the context to use to get to time from it
     * @return true, if the device is set to download time from the network, false otherwise
     */
    public boolean isTimeAutomatic(Context c) {
        // On API 17 and above the flag is read from Settings.Global. Older devices read
        // Settings.System with the same key constant. A missing value counts as 0, meaning manual
        // time.
        if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            return Settings.System.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        }
    }

    /**
     * returns the login status of the user
     * <p><code>true</code></p> -> User is logged in.
     * <p><code>false</code> -> User is not logged in.</p>
     *
     * @return true if logged in, false otherwise
     */
    public boolean isLoggedIn(Context context) {
        return Prefs.with(context)
                    .getBoolean("login_status", false);
    }

    /**
     * Saves the login status of the user to the preferences
     *
     * @param context context to get the preferences
     * @param input   login status value <code>true</code> for logged in, <code>false</code> otherwise
     */
    public void setLoggedIn(Context context, boolean input) {
        Prefs.with(context)
             .save("login_status", input);
    }

    /**
     * A generic function to return the value of the provided parameter
     *
     * @param context  context to get the preferences
     * @param settings the setting enum
     * @return a boolean representing the status of the setting i.e on/off.
     */
    public boolean getSetting(Context context, Keys.Setting settings) {
        // The default comes from the setting's declared default value cast to boolean, so only
        // settings with a Boolean default can be passed here without a ClassCastException.
        return Prefs.with(context)
                    .getBoolean(settings.getKey(), (boolean) settings.getDefaultValue());
    }

    /**
     * A generic function to save the value of the provided parameter
     *
     * @param context   context to get the preferences
     * @param setting   the setting enum
     * @param isEnabled a boolean representing the status of the setting i.e on/off.
     */
    public void saveSetting(Context context, Keys.Setting setting, boolean isEnabled) {
        Prefs.with(context)
             .save(setting.getKey(), isEnabled);
    }

    /**
     * Marks the app as backgrounded. Tracking is stopped only in foreground-only location mode or
     * when logged out, so other modes keep the meter running after the screen leaves.
     */
    public void pause(Activity activity) {
        this.activity = activity;
        isForeground = false;
        if (getLocationMode(activity) == Constants.LocationMode.FOREGROUND_MODE || !isLoggedIn(activity)) {
            stopFleetTracker(activity);
        }
        Log.e(TAG, activity.getClass()
                           .getSimpleName() + ": PAUSED");
    }

    /**
     * Each resume stops the GeanieView service, reapplies the saved language and records the
     * activity as foreground. Every screen except the launcher checks pending notifications, and
     * in release builds it also checks the automatic-time setting. Only the home, task-details and
     * taxi screens check location prerequisites.
     */
    public void resume(Activity activity) {
        this.activity = activity;
        activity.stopService(new Intent(activity, GeanieView.class));
        isForeground = true;
        Log.e(TAG, activity.getClass()
                           .getSimpleName() + ": RESUMED");
        setLanguage(activity, Dependencies.getStringLocale(activity));

        boolean checkForNotifications = !(activity instanceof LauncherActivity);
        if (checkForNotifications) {
            checkForNotifications(activity);
            if (Config.isRelease()) {
                buildTimeSettingsAlertDialog(activity);
            }
        }

        boolean isValidate = activity instanceof HomeActivity ||
                activity instanceof TaskDetailsActivity ||
                activity instanceof TaxiActivity;
        if (isValidate) {
            validatePreRequisites(activity);
        }
    }

    /**
     * Returns false and shows the improve-accuracy dialog when GPS is off while the location mode
     * needs it, or when both GPS and network location are off. GPS on always passes, and GPS off
     * with network on passes only when the mode does not require GPS.
     */
    public boolean validatePreRequisites(Activity activity) {
        boolean gpsEnabled = LocationUtils.isGPSEnabled(activity);
        boolean networkEnabled = LocationUtils.isNetworkEnabled(activity);
        boolean gpsRequired = getLocationMode(activity).requireGps();
        if (!gpsEnabled && gpsRequired
                || !networkEnabled && !gpsEnabled) {
            LocationAccess.showImproveAccuracyDialog(activity);
            return false;
        }
        return true;
    }

    /**
     * Shows nothing without a stored activity, on the launcher screen, or while the dialog is
     * already showing. The settings-path text differs for API 23 and above.
     */
    public void showMockLocationDialog() {
        if (activity == null || activity instanceof LauncherActivity) {
            return;
        }

        if (dialogMockLocation != null && dialogMockLocation.isShowing()) {
            return;
        }

        String message = Restring.getString(activity, R.string.fake_locations_text) + " " +
                Restring.getString(activity, R.string.app_name) + ". " +
                Restring.getString(activity,
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
                                R.string.mock_locations_setting_path :
                                R.string.mock_locations_setting_path_below_m);
        dialogMockLocation = new AlertDialog.Builder(activity)
                .message(message)
                .button(R.string.go_to_settings_text)
                .listener(new AlertDialog.Listener() {
                    @Override
                    public void performPostAlertAction(int purpose, Bundle backpack) {
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        } catch (Exception e) {
                            Utils.snackBar(activity, e.getMessage() + " " +
                                    Restring.getString(activity, R.string.mock_locations_setting_path), 0);
                        }
                    }
                })
                .build();
        dialogMockLocation.show();
    }

    /**
     * builds the alert dialog for the purpose of turning on device time settings on the fly
     *
     * @param activity the activity from which is launched
     */
    private void buildTimeSettingsAlertDialog(final Activity activity) {
        try {
            if (!isTimeAutomatic(activity)) {
                if (timeDialogAlert == null || !timeDialogAlert.isShowing()) {
                    timeDialogAlert = new AlertDialog.Builder(activity).message(Restring.getString(activity, R.string.app_needs_network_time))
                                                                             .button(Restring.getString(activity, R.string.go_to_settings_text))
                                                                             .listener(new AlertDialog.Listener() {
                                                                                 @Override
                                                                                 public void performPostAlertAction(int purpose, Bundle backpack) {
                                                                                     activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                                                                                 }
                                                                             })
                                                                             .build();
                    timeDialogAlert.show();
                }
            } else if (timeDialogAlert != null && timeDialogAlert.isShowing()) {
                timeDialogAlert.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A notification stored in prefs is shown once and then reset, even when it could not be
     * parsed, so the next resume does not show it again.
     */
    private void checkForNotifications(Activity activity) {
        boolean isNotificationAvailable = AppNotification.isAvailableInPrefs(activity);
        if (!isNotificationAvailable) {
            return;
        }
        AppNotification appNotification =
                AppNotification.fromSharedPreferences(activity);

        if (appNotification != null) {
            showNotification(appNotification);
        }

        AppNotification.resetNotification(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * This function is used to perform the
     * tasks to be done when the session is invalidated
     *
     * @param activity         The activity to be passed through which this function is called
     * @param isSessionExpired A boolean specifying whether
     *                         the session has expired or not
     */
    public synchronized void invalidateSession(Activity activity, boolean isSessionExpired) {

        if (!isLoggedIn(activity))
            return;

        Dependencies.saveLoginData(activity, null);

        // Blanks the token on the stored SDK agent data and saves that data back, so the agent
        // record survives with an empty token.
        if (Dependencies.getSDKAgentData(activity) != null) {
            Dependencies.getSDKAgentData(activity)
                        .saveAccessToken("");
            Dependencies.saveSDKAgentData(activity, Dependencies.getSDKAgentData(activity));
        }

        if (isSessionExpired)
            showLogoutMessageToUser(activity);
        else {
            performPreLogoutAction(activity, isSessionExpired);
            performLogoutAction(activity);
        }
    }

    /**
     * The login flag is cleared only inside performPreLogoutAction, so isLoggedIn stays true until
     * the user taps OK.
     */
    private void showLogoutMessageToUser(Activity activity) {

        new AlertDialog.Builder(activity).message(R.string.please_re_login_session_expired)
                                                         .button(R.string.ok_text)
                                                         .listener((purpose, backpack) -> {
                                                             performPreLogoutAction(activity, true);
                                                             performLogoutAction(activity);
                                                         })
                                                         .build()
                                                         .show();
    }

    /**
     * Only finishes the given activity with a slide-out animation; where the user lands next
     * depends on what lies below it in the task.
     */
    private void performLogoutAction(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.tkn_left_in, R.anim.tkn_right_out);
    }

    /**
     * Clears the user's local state: prefs flags, stored tokens and ids, filters, saved
     * notifications and Realm offline data. Whether logout came from session expiry is saved under
     * is_session_expired. The login flag is cleared before stopFleetTracker, so that call also
     * takes its logged-out branch and removes activity-recognition updates.
     */
    private void performPreLogoutAction(Activity activity, boolean isSessionExpired) {
        setLoggedIn(activity, false);

        Prefs.with(activity)
             .save("is_session_expired", isSessionExpired);

        Prefs.with(activity)
             .save("is_floating_tutorial_showed", false);
        Dependencies.saveAccessToken(activity, "");
        Dependencies.saveLoginData(activity, null);
        Dependencies.saveAccessTokenEnabled(activity, false);
        Dependencies.saveFleetId(activity, null);
        Dependencies.setStripeConnectSkipped(activity, false);
        Dependencies.savePoolingEnabledForAnyTask(activity, false);
        NotificationOperations oprNotification = new NotificationOperations(activity);
        oprNotification.deleteAllNotifications();
        AppNotification.resetNotification(activity);
        stopFleetTracker(activity);
        Dependencies.saveFilters(activity, null);
        Prefs.with(activity)
             .save("hit_in_progress", false);
        Prefs.with(activity)
             .save("path_summary_counts", 0);
        RealmOperations.clearOfflineData(activity);
    }

    /**
     * In foreground-only mode or when logged out it stops instead. Otherwise it starts the meter
     * and stamps the start time. When the MeteringService class is not found among running
     * services, it also registers activity-recognition transitions.
     */
    private void startFleetTracker(Context context) {
        Log.e(TAG, "startFleetTracker");
        if (getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE ||
                !isLoggedIn(context)) {
            stopFleetTracker(context);
            return;
        }
        if (meter == null) {
            meter = new Meter(context);
        }
        meter.start();
        Prefs.with(context)
             .save("timestamp_battery_meter_started", System.currentTimeMillis());
        if (!isServiceRunning(context) && isLoggedIn(context)) {
            if (meter == null) {
                meter = new Meter(context);
            }
            meter.start();
            AppManager.getInstance()
                      .initActivityRecognition(context);
            Prefs.with(context)
                 .save("timestamp_battery_meter_started", System.currentTimeMillis());
        }
    }

    /**
     * Always stops the meter and cancels the metering notification. Activity-recognition updates
     * are removed only in foreground-only mode, off duty or logged out. The PendingIntent matches
     * the one registered in initActivityRecognition (same receiver, request code 0, flags 0),
     * which is what lets removal find it.
     */
    public void stopFleetTracker(Context context) {
        Log.e(TAG, "stopFleetTracker");
        if (meter == null) {
            meter = new Meter(context);
        }
        meter.stop();
        MeteringAlarmReceiver.cancelNotification(context);
        if (getLocationMode(context) == Constants.LocationMode.FOREGROUND_MODE ||
                !getFleetStatus(context) ||
                !isLoggedIn(context)) {
            try {
                ActivityRecognition.getClient(ObvalinActivityLifecycleCallback.get())
                                          .removeActivityUpdates(
                                                  PendingIntent.getBroadcast
                                                          (ObvalinActivityLifecycleCallback.get(),
                                                                  0, new Intent(ObvalinActivityLifecycleCallback.get(), UserActivityRecognitionReceiver.class),
                                                                  0));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * @return current state of the app either {@link Constants.AppStatus#IN_FOREGROUND} or {@link Constants.AppStatus#IN_BACKGROUND}
     */
    public Constants.AppStatus getAppStatus() {
        return isForeground ?
                Constants.AppStatus.IN_FOREGROUND :
                Constants.AppStatus.IN_BACKGROUND;
    }

    /**
     * to show notification on the fly
     *
     * @param notification to show
     */
    public void showNotification(AppNotification notification) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.e("AppManager", "GLOBAL TASK DATA :: " + new Gson().toJson(globalNewTaskData));

                switch (notification.getFlag()) {

                    case 1:

                        // With accept_button 2, both a notification dialog and a task notification
                        // dialog are shown and home is refreshed. The method then returns without
                        // merging anything into globalNewTaskData.
                        if (notification.getAccept_button() == 2) {
                            showNotificationDialog(notification);
                            TaskNotificationDialog taskNotificationDialog = new TaskNotificationDialog.Builder(activity).purpose(notification.getFlag()).notification(notification).build();
                            if (taskNotificationDialog != null) taskNotificationDialog.show();
                            if (activity instanceof HomeActivity) {
                                refreshHomeData(activity, "home_refresh_push_job_assign_accept_button_2");
                            }
                            return;
                        }

                        try {
                            // A notification without jobs clears all pending offers, and the code
                            // then still goes on to the screen handling below.
                            if (notification.getJobs() == null || notification.getJobs()
                                                                              .isEmpty()) {
                                appManager.setGlobalNewTaskData(null);
                            } else if (globalNewTaskData != null && Utils.hasData(globalNewTaskData.getNewTasks())) {

                                // Each job is stamped from its notification. just_now becomes 1,
                                // and the countdown and parent timer both get the notification
                                // timer. vertical is 1 for taxi tasks, and the job id is copied
                                // when it is empty or "0". push_time is parsed from the timestamp,
                                // and m is inherited only when the job lacks it.
                                for (NewTask task : notification.getJobs()) {
                                    task.setJust_now(1);
                                    task.setTime_left_in_seconds(notification.getTimer());
                                    task.setAccept_button(notification.getAccept_button());
                                    task.setVertical(notification.isTaxiTask() ?
                                            1 :
                                            0);
                                    task.setParentJobTimer(notification.getTimer());
                                    Log.e("AppManager", "Task Timer : 1 :: " + notification.getTimer());
                                    if (Utils.isEmpty(task.getJob_id()) || task.getJob_id()
                                                                               .equals("0")) {
                                        task.setJob_id(notification.getJob_id());
                                    }
                                    task.setPush_time(DateUtils.getInstance()
                                                               .getLocalDateInMillis(notification.getTimeStamp(), "yyyy-MM-dd HH:mm:ss"));
                                    task.setM(task.getM() == null ?
                                            notification.getM() :
                                            task.getM());

                                    // Appointment and mobile-workforce jobs take their pickup and
                                    // delivery times from the notification's start and end times.
                                    // Their address comes from the end address, falling back to a
                                    // no-address string, and the name from the notification's
                                    // customer name when the job has none.
                                    if (notification.getJob_type() == Constants.TaskType.APPOINTMENT || notification.getJob_type() == Constants.TaskType.MOBILE_WORKFORCE) {
                                        task.job_pickup_datetime = notification.getStart_time();
                                        task.job_delivery_datetime = notification.getEnd_time();
                                        task.job_address = Utils.assign(notification.getEnd_address(), Restring.getString(activity, R.string.no_address_specified));
                                        task.name = Utils.isEmpty(task.getCustomerName()) ?
                                                Utils.assign(notification.getCust_name()) : task.getCustomerName();
                                    }
                                }
                                setNewTaskData(globalNewTaskData, notification);
                            } else {
                                // With no pending offers, a fresh NewTaskData is built that holds
                                // this notification's jobs as its only group.
                                List<List<NewTask>> newTasks = new ArrayList<>();

                                for (NewTask task : notification.getJobs()) {
                                    task.setJust_now(1);
                                    task.setTime_left_in_seconds(notification.getTimer());
                                    task.setParentJobTimer(notification.getTimer());
                                    task.setAccept_button(notification.getAccept_button());
                                    task.setVertical(notification.isTaxiTask() ?
                                            1 :
                                            0);
                                    Log.e("AppManager", "Task Timer : 2 :: " + notification.getTimer());
                                    task.setM(task.getM() == null ?
                                            notification.getM() :
                                            task.getM());
                                    task.setPush_time(DateUtils.getInstance()
                                                               .getLocalDateInMillis(notification.getTimeStamp(), "yyyy-MM-dd HH:mm:ss"));
                                    if (Utils.isEmpty(task.getJob_id()) || task.getJob_id()
                                                                               .equals("0")) {
                                        task.setJob_id(notification.getJob_id());
                                    }
                                    if (notification.getJob_type() == Constants.TaskType.APPOINTMENT || notification.getJob_type() == Constants.TaskType.MOBILE_WORKFORCE) {
                                        task.job_pickup_datetime = notification.getStart_time();
                                        task.job_delivery_datetime = notification.getEnd_time();
                                        task.job_address = Utils.assign(notification.getEnd_address(), Restring.getString(activity, R.string.no_address_specified));
                                        task.name = Utils.isEmpty(task.getCustomerName()) ?
                                                Utils.assign(notification.getCust_name()) : task.getCustomerName();
                                    }
                                }

                                newTasks.add(notification.getJobs());
                                globalNewTaskData = new NewTaskData();
                                globalNewTaskData.setNewTasks(newTasks);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // An open NewTaskActivity is told through its listener instead of being
                        // opened again, and that cast requires it to implement
                        // TaskNotificationDialog.Listener. The taxi screen gets neither, and every
                        // other screen opens NewTaskActivity.
                        if (activity instanceof NewTaskActivity) {
                            ((TaskNotificationDialog.Listener) activity)
                                    .onTaskStatusChanged(notification.getFlag(), null);
                        } else if (!(activity instanceof TaxiActivity)) {
                            showNewTaskActivity();
                        }

                        break;

                    case 7:

                        // is_available 1 means on duty and anything else means off duty.
                        // setFleetStatus persists the value and starts or stops tracking, then the
                        // home screen and a snackbar show the new state.
                        boolean isOnline = notification.getIs_available() == 1;

                        setFleetStatus(activity, isOnline);

                        if (activity != null && activity instanceof HomeActivity && !activity.isFinishing()) {
                            try {
                                ((HomeActivity) activity).setFleetStatus(isOnline);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        String status;

                        if (isOnline) {
                            status = Restring.getString(activity, R.string.on_duty);
                        } else {
                            status = Restring.getString(activity, R.string.off_duty);
                        }

                        Utils.snackBar(activity, Utils.assign(Utils.assign(notification.getMessage(), Restring.getString(activity, R.string.obvalin_notification)),
                                Restring.getString(activity, R.string.your_status_was_changed_to_text) + status), 2);

                        break;

                    case 8:
                        if (activity instanceof TaskNotificationDialog.Listener) {
                            ((TaskNotificationDialog.Listener) activity)
                                    .onTaskStatusChanged(notification.getFlag(), null);
                        }
                        break;

                    // The notification is passed to the listener as a Parcelable stored under
                    // AppNotification's class name. Home is refreshed by broadcast unless the
                    // current screen's simple class name is HomeActivity.
                    default:
                        showNotificationDialog(notification);

                        try {
                            Bundle backpack = new Bundle();
                            backpack.putParcelable(AppNotification.class.getName(), notification);

                            if (activity instanceof TaskNotificationDialog.Listener) {
                                ((TaskNotificationDialog.Listener) activity)
                                        .onTaskStatusChanged(notification.getFlag(), backpack);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!activity.getClass()
                                     .getSimpleName()
                                     .equals("HomeActivity")) {
                            refreshHomeData(activity, "home_refresh_default_flag");
                        }

                        break;
                }
            }
        });
    }

    /**
     * Looks for the first group holding any job whose id equals, ignoring case, the id of any
     * incoming job, and replaces that whole group with the incoming list. If none matches, the
     * list is inserted at index 0. With groups [[A,B],[C]], incoming [C,D] gives [[A,B],[C,D]] and
     * incoming [E] gives [[E],[A,B],[C]].
     */
    private void setNewTaskData(NewTaskData
                                        existingTask, AppNotification newNotification) {
        boolean isTaskFound = false;
        for (int i = 0; i < existingTask.getNewTasks()
                                        .size(); i++) {
            List<NewTask> currentJobList = existingTask.getNewTasks()
                                                       .get(i);

            for (NewTask currentTask : currentJobList) {
                List<NewTask> notificationJobs = newNotification.getJobs();
                for (NewTask notificationJob : notificationJobs) {
                    if (currentTask.getJob_id()
                                    .equalsIgnoreCase(notificationJob.getJob_id())) {
                        globalNewTaskData.getNewTasks()
                                         .set(i, notificationJobs);
                        isTaskFound = true;
                        break;
                    }
                }
                if (isTaskFound) break;
            }
            if (isTaskFound) break;
        }
        if (!isTaskFound) {
            globalNewTaskData.getNewTasks()
                             .add(0, newNotification.getJobs());
        }
        Log.e("AppManager", "IS TASK FOUND :: " + isTaskFound);
    }

    /**
     * Going on duty needs both coarse and fine location. When either is missing the status is
     * forced to off duty and a snackbar appears, which casts the context to Activity. The final
     * value is saved and tracking is started or stopped to match.
     */
    public void setFleetStatus(Context context, boolean isOnDuty) {

        if (isOnDuty) {
            boolean permissionGranted = true;
            final String[] permission = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            for (String aPermission : permission) {
                permissionGranted =
                        ContextCompat.checkSelfPermission(context, aPermission) ==
                                PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) {
                    break;
                }
            }

            if (!permissionGranted) {
                isOnDuty = false;
                Utils.snackBar((Activity) context, Restring.getString(context, R.string.please_grant_permission_location_text), 0);
            }
        }

        Prefs.with(context)
             .save("obvalin_fleet_online_status", isOnDuty);
        if (isOnDuty) {
            startFleetTracker(context);
        } else {
            stopFleetTracker(context);
        }
    }

    public boolean getFleetStatus(Context context) {

        // A value that was never saved counts as on duty.
        return Prefs.with(context)
                    .getBoolean("obvalin_fleet_online_status", true);
    }

    public Constants.LocationMode getLocationMode(Context context) {
        // The stored integer defaults to 1 and is turned into an enum by
        // Constants.LocationMode.getLocationMode.
        int locationModeType = Prefs.with(context)
                                    .getInt("obvalin_location_mode", 1);
        return Constants.LocationMode.getLocationMode(locationModeType);
    }

    public void setLocationMode(Context context, int modeType) {
        Prefs.with(context)
             .save("obvalin_location_mode", modeType);
    }

    /**
     * Messages are fixed English text. Losing GPS while in the foreground also posts the metering
     * notification. The snackbar appears only in the foreground, and any state other than the two
     * handled leaves the message null.
     */
    public void notifyStateChange(Constants.StateChange stateChange, boolean enabled) {

        String message = null;
        switch (stateChange) {
            case GPS_STATE_CHANGED:
                message = "Location settings changed: GPS " + (enabled ?
                        "Enabled" :
                        "Disabled");
                if (!enabled && activity != null && getAppStatus() == Constants.AppStatus.IN_FOREGROUND) {
                    MeteringAlarmReceiver.sendNotification(activity);
                }
                break;
            case NETWORK_STATE_CHANGED:
                message = "Internet status: " + (enabled ?
                        "Connected" :
                        "Disconnected");
                break;
        }
        if (activity != null && getAppStatus() == Constants.AppStatus.IN_FOREGROUND) {
            Utils.snackBar(activity, message, 2);
        }
    }


    /**
     * @param email    Email of the user currently logged in to be saved.
     */
    public void saveCredentials(Activity activity, String email) {
        Prefs.with(activity)
             .save("obvalin_user_email", email);
    }

    /**
     * This loads the previously logged in user's credentials.
     *
     * @param activity The calling activity
     * @param etEmail    The EditText view for adjusting the cursor
     */
    public void loadCredentials(Activity activity, EditText etEmail) {
        // Fills the field with the saved email, or an empty string when none is saved.
        etEmail.setText(Prefs.with(activity)
                             .getString("obvalin_user_email", ""));
        Utils.adjustCursor(etEmail);
    }

    /**
     * Set notification tone
     *
     * @param context         Context of the activity calling the method
     * @param mTone Ringtone Uri to be saved
     */
    public void setNotificationTone(Context context, String mTone) {
        Prefs.with(context)
             .save(Keys.Setting.NOTIFICATIONS_TONE.getKey(), mTone);
    }

    /**
     * Set notification Tone name
     *
     * @param context       Context of the activity calling the method
     * @param toneName Ringtone Name to be saved
     */
    public void setNotificationToneName(Context context, String toneName) {
        Prefs.with(context)
             .save(Keys.Setting.NOTIFICATIONS_TONE_NAME.getKey(), toneName);
    }


    /**
     * @param context Context of the activity calling the method
     * @return the saved notification tone name, or the default tone name if none is saved.
     */
    public String getNotificationToneName(Context context) {
        Keys.Setting toneSetting = Keys.Setting.NOTIFICATIONS_TONE_NAME;
        // The fallback is a string resource id stored as the setting's default and resolved
        // through Restring.
        return Prefs.with(context)
                    .getString(toneSetting.getKey(), Restring.getString(context, (int) toneSetting.getDefaultValue()));
    }

    /**
     * @param context Context of the activity calling the method
     * @return the saved notification tone, or <code>null</code> if none is saved.
     */
    public String getNotificationTone(Context context) {
        Keys.Setting toneSetting = Keys.Setting.NOTIFICATIONS_TONE;
        return Prefs.with(context)
                    .getString(toneSetting.getKey(), null);
    }

    /**
     * saves the provided notification vibration level
     *
     * @param context       Context of the activity calling the method
     * @param vibrateLevel level of the notification vibration to be saved
     */
    public void setNotificationVibration(Context context, int vibrateLevel) {
        Prefs.with(context)
             .save(Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL.getKey(), vibrateLevel);
    }

    /**
     * @param context Context of the activity calling the method
     * @return the saved notification vibration level
     */
    public int getNotificationVibration(Context context) {
        Keys.Setting vibrationLevel = Keys.Setting.NOTIFICATIONS_VIBRATION_LEVEL;
        return Prefs.with(context)
                    .getInt(vibrationLevel.getKey(), (int) vibrationLevel.getDefaultValue());
    }

    /**
     * Verifies if required permission is granted or not
     *
     * @param permission Permission to be checked
     * @param activity   Activity instance reference
     * @return <code>true</code> if permission is granted else <code>false</code>
     */
    public boolean isPermissionGranted(Activity activity, String permission) {

        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean askUserToGrantPermission(Activity activity, String permission, String explanation, int code) {
        // WRITE_EXTERNAL_STORAGE is always asked for along with the given permission.
        String[] permissionsRequired = {Manifest.permission.WRITE_EXTERNAL_STORAGE, permission};
        return askUserToGrantPermission(activity, permissionsRequired, explanation, code);
    }

    public boolean askUserToGrantPermission(Activity activity, String[] permissions, String explanation, int requestCode) {
        return getInstance().askUserToGrantPermission(activity, permissions, explanation, requestCode, false);
    }

    /**
     * Finds the first permission not yet granted and returns true when there is none. Otherwise it
     * asks for the whole array, granted entries included, and returns false, with the answer
     * arriving through the activity's request-permission callback under requestCode. The
     * explanation text is only given a default here.
     */
    public boolean askUserToGrantPermission(Activity activity, String[] permissions, String explanation, int requestCode, boolean isThroughEnableFragment) {

        String permissionRequired = null;

        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) {
                permissionRequired = permission;
                break;
            }
        }

        if (permissionRequired == null) {
            return true;
        }

        if (!isThroughEnableFragment) {
            if (explanation == null) {
                explanation = Restring.getString(activity, R.string.please_grant_permission);
            }

            // On Android 10 and above, if the first missing permission is a location one but
            // coarse location is already granted, it returns true without asking. Otherwise
            // background location is appended to the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (permissionRequired.equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ||
                        permissionRequired.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                        permissionRequired.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {

                    boolean foregroundLocationPermissionApproved = (
                            PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(activity,
                                    Manifest.permission.ACCESS_COARSE_LOCATION));

                    if (foregroundLocationPermissionApproved) {
                        return true;
                    }
                    permissions = addBackgroundPermissionSDK10ToAbove(permissions);
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                } else {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            } else {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        } else {
            Log.e(TAG, "Request permissions");
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }

        return false;
    }

    /**
     * The check uses the stored activity rather than a parameter. Any background-location entries
     * are removed and one is appended at the end, so [FINE, BG, COARSE] becomes [FINE, COARSE,
     * BG]. Below Android 10, or with coarse location granted, the array comes back unchanged.
     */
    private String[] addBackgroundPermissionSDK10ToAbove(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                boolean foregroundLocationPermissionApproved = (
                        PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(activity,
                                Manifest.permission.ACCESS_COARSE_LOCATION));

                if (foregroundLocationPermissionApproved) {
                    return permissions;
                }

                ArrayList<String> stringArrayList = new ArrayList<>(Arrays.asList(permissions));
                ArrayList<String> filterArray = new ArrayList<>(Arrays.asList(permissions));

                for (int i = 0; i < filterArray.size(); i++) {
                    if (filterArray.get(i)
                                   .equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        stringArrayList.remove(filterArray.get(i));
                    }
                }

                stringArrayList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

                return stringArrayList.toArray(new String[stringArrayList.size()]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return permissions;
    }

    /**
     * Without coarse location it asks for background, coarse and fine location together with
     * request code 12. On Android 10 and above, granted background location closes the dialog.
     * Otherwise the dialog is shown only the first time, tracked by the background_permission
     * flag, and later calls show a snackbar.
     */
    public void isBackgroundLocationGranted(Activity activity) {

        boolean foregroundLocationPermissionApproved = (
                PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION));

        if (!foregroundLocationPermissionApproved) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, 12);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                boolean backgroundLocationPermissionApproved = (
                        PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(activity,
                                Manifest.permission.ACCESS_BACKGROUND_LOCATION));

                if (backgroundLocationPermissionApproved) {
                    if (locationDialog != null && locationDialog.isShowing()) {
                        locationDialog.dismiss();
                    }
                    return;
                } else {
                    if (!Prefs.with(activity).getBoolean("background_permission", false)) {
                        if (locationDialog == null) {
                            locationDialog = new android.app.AlertDialog.Builder(activity)
                                    .setTitle(Restring.getString(activity, R.string.location_permission))
                                    .setMessage(Restring.getString(activity, R.string.background_location_error))
                                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 12);
                                    })
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setCancelable(false)
                                    .show();
                        } else if (!locationDialog.isShowing()) {
                            locationDialog.show();
                        }
                        Prefs.with(activity)
                             .save("background_permission", true);
                    } else {
                        Utils.snackBar(activity, Restring.getString(activity, R.string.background_location_error));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The auto-start prompt is offered once per install. The flag is saved even when the helper is
     * unavailable or throws, so it is never retried.
     */
    public void autoStartBackgroundEnableForDevice(Context context) {
        if (Prefs.with(context)
                 .getBoolean("background_auto_enable", false)) {
            return;
        }
        try {
            if (AutoStartPermissionHelper.getInstance()
                                         .isAutoStartPermissionAvailable(context)) {
                AutoStartPermissionHelper.getInstance()
                                         .showAlert(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Prefs.with(context)
             .save("background_auto_enable", true);
    }

    /**
     * Saves the code, replaces the process-wide default Locale, and updates the given context's
     * resources to that locale. resume calls it each time so the change holds across screens.
     */
    public void setLanguage(Context context, String value) {
        Keys.Setting language = Keys.Setting.LANGUAGE;
        Prefs.with(context)
             .save(language.getKey(), value);
        Locale locale = new Locale(value);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public void setLanguageStrings(Context context, Translation translations, String languageCode){
        setLanguage(context, languageCode);
        Restring.saveStrings(context, translations);
    }

    public String getLanguage(Context context) {
        Keys.Setting language = Keys.Setting.LANGUAGE;
        return Prefs.with(context)
                    .getString(language.getKey(), (String) language.getDefaultValue());
    }

    /**
     * Compares the saved code exactly, case included, with the LANGUAGE setting's default.
     */
    public boolean isEnglishLanguage(Context context) {
        Keys.Setting language = Keys.Setting.LANGUAGE;
        String defaultLanguage = (String) language.getDefaultValue();
        String currentLanguage = getLanguage(context);
        return currentLanguage.equals(defaultLanguage);
    }

    /**
     * Stored under the NAVIGATION_APP key, despite the local variable's name.
     */
    public void setNavigationApp(Context context, int value) {
        Keys.Setting language = Keys.Setting.NAVIGATION_APP;
        Prefs.with(context)
             .save(language.getKey(), value);
    }

    public int getNavigationApp(Context context) {
        Keys.Setting language = Keys.Setting.NAVIGATION_APP;
        return Prefs.with(context)
                    .getInt(language.getKey(), (int) language.getDefaultValue());
    }

    public int getMapStyleApp(Context context) {
        Keys.Setting mapStyle = Keys.Setting.MAP_STYLE;
        return Prefs.with(context)
                    .getInt(mapStyle.getKey(), (int) mapStyle.getDefaultValue());
    }

    public void setMapStyleApp(Context context, int value) {
        Keys.Setting mapStyle = Keys.Setting.MAP_STYLE;
        Prefs.with(context)
             .save(mapStyle.getKey(), value);
    }

    public boolean isRoutingEnabled(Context context) {
        return Prefs.with(context)
                    .getBoolean("is_routing_enabled", false);
    }

    public void setRouting(Context context, boolean input) {
        Prefs.with(context)
             .save("is_routing_enabled", input);
    }

    public boolean isInVoicingModuleEnabled(Context context) {
        return Prefs.with(context)
                    .getBoolean("is_inVoice_enabled", false);
    }

    public void setInvoicingModule(Context context, boolean input) {
        Prefs.with(context)
             .save("is_inVoice_enabled", input);
    }

    /**
     * In a background location mode while logged in and on duty, it restarts tracking when both
     * location permissions are granted, or otherwise shows a snackbar. It sends the online status
     * either way. In foreground-only mode or when logged out it stops tracking.
     */
    public void restartLocationUpdateService(Context context) {
        if (getLocationMode(context) != Constants.LocationMode.FOREGROUND_MODE && isLoggedIn(context)) {
            if (getFleetStatus(context)) {
                boolean permissionGranted = true;
                final String[] permission = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                for (String aPermission : permission) {
                    permissionGranted = ContextCompat.checkSelfPermission(context, aPermission) == PackageManager.PERMISSION_GRANTED;
                    if (!permissionGranted) {
                        break;
                    }
                }

                if (permissionGranted) {
                    startFleetTracker(context);
                    Log.i(TAG, "Service restart");
                } else if (activity != null) {
                    Utils.snackBar(activity, Restring.getString(activity, R.string.please_grant_permission_location_text), 0);
                }

                sendOnlineStatus(context);
            }
        } else {
            stopFleetTracker(context);
        }

    }

    /**
     * Posts one location sample through the fleet-location API. No sample is sent while either
     * coordinate is exactly 0, or when access-token login is on. An INVALID_ACCESS_TOKEN reply
     * stops tracking and expires the session on the stored activity, and network failures are
     * ignored.
     */
    private void sendOnlineStatus(Context context) {
        JSONObject locationData;
        JSONArray locationDataArr = null;
        try {
            if (LocationUtils.LATITUDE == 0. || LocationUtils.LONGITUDE == 0.) {
                return;
            }

            locationDataArr = new JSONArray();
            locationData = new JSONObject();
            // The coordinates are sent as strings, gps as 1 or 0 and d_acc as the constant 1,
            // inside a one-element array.
            locationData.put("lat", Double.toString(LocationUtils.LATITUDE));
            locationData.put("lng", Double.toString(LocationUtils.LONGITUDE));
            locationData.put("bat_lvl", Utils.getBatteryLevel(context));
            locationData.put("gps", LocationUtils.isGPSEnabled(context) ?
                    1 : 0);
            locationData.put("d_acc", 1);
            locationDataArr.put(locationData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "locationDataArr" + locationDataArr.toString());
        if (Dependencies.isAccessTokenEnabled(context)) {
            return;
        }
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(context))
                .add("location", locationDataArr)
                .add("fleet_id", Dependencies.getFleetId(context))
                .build();

        RestClient.getApiInterface(context)
                .updateFleetLocation(commonParams.getMap())
                .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        try {
                            CommonResponse commonResponse = response.body();
                            if (commonResponse.getStatus() == Codes.StatusCode.INVALID_ACCESS_TOKEN.getStatusCode()) {
                                AppManager appManager = AppManager.getInstance();
                                if (appManager != null) {
                                    appManager.stopFleetTracker(context);
                                    Activity activity = appManager.getActivity();
                                    if (activity != null) {
                                        appManager.invalidateSession(activity, true);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {

                    }
                });
    }

    public void setCaching(Context context, boolean input) {
        Prefs.with(context)
             .save("is_caching_enabled", input);
    }

    public boolean isCachingEnable(Context context) {
        return Prefs.with(context)
                    .getBoolean("is_caching_enabled", false);
    }

    /**
     * Caching applies only while offline with caching enabled, and then only when no task is
     * cached or the cached task is an admin task.
     */
    public boolean isCachingRequiredForTask(Context context) {
        if (isCachingEnable(context) && !NetworkUtils.isDeviceOnline(context)) {
            return currentTask == null || currentTask.isAdminTask();
        }

        return false;
    }

    /**
     * The same rule, but a NETWORK_ERROR status code stands in for the device-offline check.
     */
    public boolean isCachingRequiredForTask(Context context, int code) {
        if (isCachingEnable(context) && Codes.StatusCode.get(code) == Codes.StatusCode.NETWORK_ERROR) {
            return currentTask == null || currentTask.isAdminTask();
        }

        return false;
    }

    /**
     * Checks if the device is offline or caching is off
     *
     * @param context of the activity from which it is being called for snackbar alerts.
     * @return true if there are no network problems, false otherwise.
     */
    public boolean isNetworkOrCacheEnableForTask(Activity context) {
        // Passes when online or when offline caching applies. Otherwise it shows a no-internet
        // snackbar.
        boolean isAvailable = isCachingRequiredForTask(context) ||
                NetworkUtils.isDeviceOnline(context);
        if (!isAvailable) {
            Utils.snackBar(context, Restring.getString(context, R.string.not_connected_to_internet_text), 0);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The instance is cached from whichever context asks first; this overload uses the stored
     * activity, so it needs pause or resume to have run.
     */
    private FirebaseAnalytics getFirebaseInstance() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }
        return mFirebaseAnalytics;
    }

    private FirebaseAnalytics getFirebaseInstance(Context context) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return mFirebaseAnalytics;
    }

    public void logFirebaseEvent(String event) {
        // Events are logged only in release builds, and failures are only printed.
        if (Config.isRelease()) {
            Bundle params = new Bundle();
            try {
                getFirebaseInstance().logEvent(event, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logFirebaseEvent(Context context, String event) {
        if (Config.isRelease()) {
            Bundle params = new Bundle();
            try {
                getFirebaseInstance(context).logEvent(event, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logFirebaseEvent(String event, Bundle params) {
        if (Config.isRelease()) {
            try {
                getFirebaseInstance().logEvent(event, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public FleetInfo getFleetInfo() {
        // Falls back to Dependencies using the stored activity as context, which needs pause or
        // resume to have run.
        return (fleetInfo != null ?
                fleetInfo :
                Dependencies.getFleetInfo(getActivity()));
    }

    public void setFleetInfo(FleetInfo fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public FleetInfo getFleetInfo(Context context) {
        return (fleetInfo != null ?
                fleetInfo :
                Dependencies.getFleetInfo(context));
    }

    /**
     * Returns the fleet's own name for a task, or the default "task" string when there is no fleet
     * info or the lookup throws.
     */
    public String callTaskas(Context context) {
        try {
            return (getFleetInfo() != null ?
                    getFleetInfo().getTaskName(context) :
                    Restring.getString(context, R.string.task));
        } catch (Exception e) {
            return Restring.getString(context, R.string.task);
        }
    }

    public void dismissMockLocationDialog() {
        try {
            if (dialogMockLocation != null && dialogMockLocation.isShowing()) {
                dialogMockLocation.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUdpMode(Context context, boolean udpEnable) {
        Prefs.with(context)
             .save("is_udp_enabled", udpEnable);
    }

    public boolean isUdpEnable(Context context) {
        return Prefs.with(context)
                    .getBoolean("is_udp_enabled", false);
    }

    /**
     * Before showing offers, it ages countdowns by the whole seconds since the last refresh. Only
     * jobs with a positive countdown and push_time 0 are aged. With 30 s left and 12 s elapsed the
     * countdown becomes 18, while 40 s elapsed drops that job's whole group. An open
     * NewTaskActivity is refreshed, and otherwise it is started for a result.
     */
    public void showNewTaskActivity() {

        if (activity != null) {
            // Integer division gives whole seconds, so a gap under one second makes this 0 and
            // skips the aging.
            long lastHitTime = (System.currentTimeMillis() - Dependencies.getLastRefreshTime(activity)) / 1000;
            if (lastHitTime > 0) {
                List<List<NewTask>> deletedTaskList = new ArrayList<>();
                if (globalNewTaskData != null && !Utils.isEmpty(globalNewTaskData.getNewTasks())) {
                    for (List<NewTask> newTasks : globalNewTaskData.getNewTasks()) {
                        for (NewTask newTask : newTasks) {
                            if (newTask.getTime_left_in_seconds() > 0 && newTask.getPush_time() == 0) {
                                long difference = newTask.getTime_left_in_seconds() - lastHitTime;
                                if (difference > 0) {
                                    newTask.setTime_left_in_seconds(difference);
                                    newTask.setParentJobTimer(difference);
                                } else {
                                    // A whole group can be queued more than once; removeAll still
                                    // removes it from globalNewTaskData.
                                    deletedTaskList.add(newTasks);
                                }
                            }
                        }
                    }
                    globalNewTaskData.getNewTasks()
                                     .removeAll(deletedTaskList);
                }
            }
            if (activity instanceof NewTaskActivity) {
                try {
                    ((NewTaskActivity) activity).refreshData(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("AppManager", "Open New Task Activity");
                Intent intent = new Intent(activity, NewTaskActivity.class);
                intent.putExtra("is_from_home", activity instanceof HomeActivity);
                activity.startActivityForResult(intent, Codes.Request.OPEN_NEW_TASK_ACTIVITY);
                activity.overridePendingTransition(R.anim.tkn_slide_in_up, R.anim.tkn_stay);
            }
        }
    }

    public NewTaskData getGlobalNewTaskData() {
        return globalNewTaskData;
    }

    public void setGlobalNewTaskData(NewTaskData globalNewTaskData) {
        this.globalNewTaskData = globalNewTaskData;
    }

    /**
     * Reuses one dialog object and dismisses the previous notification first, so only one
     * notification dialog shows at a time.
     */
    private void showNotificationDialog(AppNotification appNotification) {
        if (notificationDialog != null) {
            notificationDialog.dismissDialog();
            notificationDialog.showDialog(activity, appNotification);
        } else {
            notificationDialog = new NotificationDialog();
            notificationDialog.showDialog(activity, appNotification);
        }
    }

    public void dismissNotificationDialog() {
        if (notificationDialog != null) {
            notificationDialog.dismissDialog();
        }
    }

    /**
     * Auto-arrival: candidates are accepted taxi tasks, or started non-taxi tasks that have an
     * arrive option. A task qualifies when its auto-arrival distance is positive, the current
     * distance is below it and no request is in flight. With 100 m set, 80 m away triggers and 120
     * m does not. Any exception is only printed.
     */
    public void updateTaskStatus(LatLng currentLatLng) {
        try {
            if (activity instanceof HomeActivity) {
                ArrayList<Task> timeSortedTaskList = ((HomeActivity) activity).getTimeSortedTaskList();
                if (timeSortedTaskList == null || timeSortedTaskList.size() == 0) {
                    return;
                }
                for (Task task : timeSortedTaskList) {
                    if ((task.getTaskStatus() == Constants.TaskStatus.ACCEPTED && task.isTaxiTask()) || (task.hasArriveOption() && task.getTaskStatus() == Constants.TaskStatus.STARTED && !task.isTaxiTask())) {

                        Log.e("AppManager", "Auto Arrival Distance ::" + task.getAutoArrivalDistance());
                        Log.e("AppManager", "Current Distance ::" + MapUtils.distanceInMeters(currentLatLng, task.getLatLng()));

                        // On the home list, a task is also skipped when the fleet demands OTP
                        // verification before ARRIVED.
                        if (task.getAutoArrivalDistance() > 0 && MapUtils.distanceInMeters(currentLatLng, task.getLatLng()) < task.getAutoArrivalDistance() && !isHitInProgress && fleetInfo.getVerify_otp_before_job_status() != Constants.TaskStatus.ARRIVED.value) {
                            changeTaskStatus(task, timeSortedTaskList);
                        }
                    }
                }
            } else if (activity instanceof TaskDetailsActivity) {

                Task task = ((TaskDetailsActivity) activity).getCurrentTask();
                if (task != null && ((task.getTaskStatus() == Constants.TaskStatus.ACCEPTED && task.isTaxiTask()) || (task.hasArriveOption() && task.getTaskStatus() == Constants.TaskStatus.STARTED && !task.isTaxiTask()))) {

                    Log.e("AppManager", "Auto Arrival Distance ::" + task.getAutoArrivalDistance());
                    Log.e("AppManager", "Current Distance ::" + MapUtils.distanceInMeters(currentLatLng, task.getLatLng()));

                    if (task.getAutoArrivalDistance() > 0 && MapUtils.distanceInMeters(currentLatLng, task.getLatLng()) < task.getAutoArrivalDistance() && !isHitInProgress) {
                        if (((TaskDetailsActivity) activity).otpDialog != null && ((TaskDetailsActivity) activity).otpDialog.isShowing()) {
                            if (fleetInfo.getVerify_otp_before_job_status() != Constants.TaskStatus.ARRIVED.value && !((TaskDetailsActivity) activity).otpDialog.isShowing()) {
                                changeTaskStatus(task, null);
                            }
                        } else {
                            ((TaskDetailsActivity) activity).performChangeTaskStatus(true, "", false, new OtpListener() {
                                @Override
                                public void onOtpSuccess(Task task) {
                                    changeTaskStatus(task, null);
                                }

                                @Override
                                public void onOtpFailure() {
                                    if (((TaskDetailsActivity) activity).otpDialog != null) {
                                        ((TaskDetailsActivity) activity).otpDialog.clearOtp();
                                        ((TaskDetailsActivity) activity).otpDialog.hide();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets ARRIVED locally and in Realm before the request, and restores the previous status if
     * the request fails. Custom fields are sent as null because getUpdatableCustomFields returns
     * null for any status other than SUCCESSFUL. is_auto_arrival_status 1 marks the change as
     * automatic.
     */
    private void changeTaskStatus(Task currentTask, ArrayList<Task> timeSortedTaskList) {

        int previousStatus = currentTask.getTaskStatus().value;
        int intendedStatus = Constants.TaskStatus.ARRIVED.value;

        currentTask.setJob_status(intendedStatus + "");
        RealmOperations.updateTaskIfExist(activity, currentTask);

        isHitInProgress = true;

        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity))
                                                                    .add("job_status", intendedStatus)
                                                                    .add("job_id", currentTask.getJob_id())
                                                                    .add("reason", "")
                                                                    .add("custom_fields", getUpdatableCustomFields(intendedStatus, currentTask))
                                                                    .add("lat", LocationUtils.getLATITUDE(activity))
                                                                    .add("is_auto_arrival_status", 1)
                                                                    .add("version", "v2")
                                                                    .add("lng", LocationUtils.getLONGITUDE(activity))
                                                                    .build();
        RestClient.getApiInterface(activity)
                  .changeJobStatus(commonParams.getMap())
                  .enqueue(new ResponseResolver<CommonResponse>(activity) {
                      @Override
                      public void success(final CommonResponse commonResponse) {

                          isHitInProgress = false;

                          // On success the change reaches whichever screen is current when the
                          // reply comes. The home branch replaces the matching job in the list it
                          // was given.
                          if (AppManager.this.activity instanceof TaskDetailsActivity) {
                              ((TaskDetailsActivity) AppManager.this.activity).setCurrentTask(currentTask);
                          } else if (AppManager.this.activity instanceof HomeActivity) {
                              for (int i = 0; i < timeSortedTaskList.size(); i++) {
                                  if (currentTask.getJob_id()
                                                      .equalsIgnoreCase(timeSortedTaskList.get(i)
                                                                                            .getJob_id())) {
                                      timeSortedTaskList.set(i, currentTask);
                                      ((HomeActivity) AppManager.this.activity).setTimeSortedTasksList(timeSortedTaskList);
                                      break;
                                  }
                              }
                          }
                      }

                      @Override
                      public void failure(APIError error) {
                          currentTask.setJob_status(previousStatus + "");
                          RealmOperations.updateTaskIfExist(AppManager.this.activity, currentTask);

                          if (AppManager.this.activity instanceof TaskDetailsActivity) {
                              ((TaskDetailsActivity) AppManager.this.activity).setCurrentTask(currentTask);
                          }
                          isHitInProgress = false;
                      }
                  });
    }

    /**
     * Returns null unless the target status is SUCCESSFUL, and also null when no field needs
     * sending. Each field needing an update is written into a JSON object by its level and its
     * value is stored back as fleet_data. Conditional dropdowns and checkboxes then add their
     * nested fields through addFieldsToArray.
     */
    public JSONArray getUpdatableCustomFields(int intendedStatus, Task currentTask) {

        Log.e(TAG, "getUpdatableCustomFields");

        if (intendedStatus != Constants.TaskStatus.SUCCESSFUL.value)
            return null;

        JSONArray customFieldArray = new JSONArray();

        if (currentTask.hasCustomFields()) {
            for (CustomField cf : currentTask.getFields()
                                             .getCustom_field()) {

                if (cf.needsUpdate()) {
                    cf.getLabel();
                    // prefer the updated value, then the fleet data, then the original data
                    String data = Utils.assign(cf.getUpdatedValue(), "",
                            Utils.assign(
                                    cf.getFleet_data(),
                                    cf.getData()));

                    JSONObject customFieldObject = new JSONObject();
                    cf.getParamsAccordingToLevel(customFieldObject, data);

                    cf.setFleet_data(data);
                    customFieldArray.put(customFieldObject);
                }
                if (cf.getData_type()
                          .equals("Conditional-Dropdown") || cf.getData_type()
                                                                 .equals("Conditional-Checkbox")) {
                    addFieldsToArray(intendedStatus, customFieldArray, cf);
                }
            }
        }
        Log.e(TAG, "getUpdatableCustomFields: Pending Custom Fields: " + customFieldArray);
        return customFieldArray.length() == 0 ?
                null :
                customFieldArray;
    }

    /**
     * Only runs when the parent has fleet data. It visits the child items whose value equals that
     * data ignoring case, so a dropdown set to "Yes" sends fields nested under "Yes" and ignores
     * those under "No". It recurses for nested conditional fields, and each child sent has
     * needsUpdate cleared.
     */
    private void addFieldsToArray(int intendedStatus, JSONArray customFieldArray, CustomField cf) {
        if (Utils.hasData(cf.getFleet_data())) {
            for (int i = 0; i < cf.getChildItemList()
                                  .size(); i++) {
                ChildItem childItem = cf.getChildItemList()
                                        .get(i);

                if (childItem.getValue()
                             .equalsIgnoreCase(cf.getFleet_data())) {
                    for (CustomField ccf : childItem.getItems()) {

                        if (ccf.needsUpdate()) {
                            // For SUCCESSFUL only child fields not marked before-start are sent;
                            // for any other status only before-start fields are sent.
                            if (intendedStatus == Constants.TaskStatus.SUCCESSFUL.value) {
                                if (!ccf.isBeforeStart()) {
                                    Utils.assign(ccf.getParentLabel(), ccf.getLabel());
                                    String data = Utils.assign(ccf.getUpdatedValue(),
                                            Utils.assign(
                                                    ccf.getFleet_data(),
                                                    ccf.getData()));

                                    JSONObject customFieldObject = new JSONObject();
                                    ccf.getParamsAccordingToLevel(customFieldObject, data);

                                    ccf.setFleet_data(data);
                                    ccf.setNeedsUpdate(false);
                                    customFieldArray.put(customFieldObject);
                                }
                            } else {
                                if (ccf.isBeforeStart()) {
                                    Utils.assign(ccf.getParentLabel(), ccf.getLabel());
                                    String data = Utils.assign(ccf.getUpdatedValue(),
                                            Utils.assign(
                                                    ccf.getFleet_data(),
                                                    ccf.getData()));

                                    JSONObject customFieldObject = new JSONObject();
                                    ccf.getParamsAccordingToLevel(customFieldObject, data);

                                    ccf.setFleet_data(data);
                                    ccf.setNeedsUpdate(false);
                                    customFieldArray.put(customFieldObject);
                                }
                            }
                        }
                        if (ccf.getData_type()
                               .equals("Conditional-Dropdown") || ccf.getData_type()
                                                                     .equals("Conditional-Checkbox")) {
                            addFieldsToArray(intendedStatus, customFieldArray, ccf);
                        }
                    }
                }
            }
        }
    }

    /**
     * This function shows the dialog
     * to the user asking for his/her
     * logout request verification
     */
    public void askUserToLogout(Activity activity) {

        getInstance().logFirebaseEvent("task_list_action_icon_logout");

        if (isCachingRequiredForTask(activity)) {

            Utils.snackBar(activity, Restring.getString(activity, R.string.not_connected_to_internet_text));

            return;
        }

        new OptionsDialog.Builder(activity).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle backpack) {

                if (NetworkUtils.isDeviceOnline(activity) && RealmOperations.isPending(activity)) {
                    RealmOperations.syncPendingTask(activity, false, "logout");
                    return;
                }

                getInstance().logFirebaseEvent("task_list_action_icon_logout_yes");

                if (Dependencies.isAccessTokenEnabled(activity)) {
                    //If agent is using access token, logout from that agent without calling API
                    getInstance().invalidateSession(activity, false);
                    return;
                }

                CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity))
                                                                            .build();

                RestClient.getApiInterface(activity)
                          .fleetLogout(commonParams.getMap())
                          .enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
                              @Override
                              public void success(CommonResponse commonResponse) {
                                  getInstance().invalidateSession(activity, false);
                              }

                              @Override
                              public void failure(APIError error) {

                              }
                          });
            }


            @Override
            public void performNegativeAction(int purpose, Bundle backpack) {
                getInstance().logFirebaseEvent("task_list_action_icon_logout_no");
            }
        }).build().show();
    }

    /**
     * Skips a missing activity, or a destroyed one on API 17 and above. It then posts the last
     * known position, and the reply is ignored.
     */
    public void updateCurrentLocation(Activity activity) {

        if (activity == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }

        LatLng latLng = LocationUtils.getLastLatLng(activity);

        CommonParams commonParams = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(activity))
                                                                    .add("latitude", latLng.latitude)
                                                                    .add("longitude", latLng.longitude)
                                                                    .build();

        RestClient.getApiInterface(activity)
                .updateOnDutyLocation(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity) {
                    @Override
                    protected void success(CommonResponse commonResponse) {

                    }

                    @Override
                    protected void failure(APIError error) {

                    }
                });
    }

    /**
     * Maps the fleet's transport type to a Directions travel mode: bicycle gives bicycling, foot
     * gives walking, and any other or unparsable code gives driving. Fleet info must be present.
     */
    public String getDirectionApiTravelMode() {

        int transportTypeValue = Utils.toInt(getFleetInfo().getTransport_type(), 0);

        Constants.TransportType transportType = Constants.TransportType.getTransportTypeByCode(transportTypeValue);

        if (transportType == Constants.TransportType.BICYCLE) {
            return "bicycling";
        } else if (transportType == Constants.TransportType.FOOT) {
            return "walking";
        } else {
            return "driving";
        }
    }

    /**
     * Splits off the extension at the last dot and replaces spaces with underscores. It strips
     * other characters with a character-class regex, then appends "-", four random letters or
     * digits and the current millis. "my photo.jpg" becomes "my_photo-" plus four random
     * characters, the millis and ".jpg". A name without a dot gets no extension.
     */
    private String getUniqueFileName(String fileName) {
        String extension = "";
        if (fileName.contains(".")) {
            extension = fileName.substring(fileName.lastIndexOf('.'));
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }

        fileName = fileName.replace(" ", "_")
                           .replaceAll("[^a-zA-Z0-9_.[-]]", "");
        long timeStamp = System.currentTimeMillis();

        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int size = chars.length();
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < 4; i++) {
            // Math.random() * 62 floored gives an index from 0 to 61, always inside chars.
            builder.append(chars.charAt((int) Math.floor(Math.random() * size)));
        }

        fileName = fileName + "-" + builder.toString() + timeStamp + extension;

        return fileName;
    }

    /**
     * Uploads a file to S3 and reports the result to the listener. Being offline reports an error
     * at once. The key is the folder, "/" and a unique file name, and the object is public-read in
     * the "obvalin" bucket. Completion reports the fleet's S3 base URL plus the key, or the
     * client's resource URL when no base URL is set.
     */
    public void updateImage(final Activity context, String path, String folder, final AWSUploadListener awsUploadListener) {

        try {
            if (!NetworkUtils.isDeviceOnline(context)) {
                awsUploadListener.onError(context.getString(R.string.not_connected_to_internet_text));
                return;
            }

            if (Dependencies.getSDKAgentData(context)
                            .isShowLog()) {
                context.runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.uploading), Toast.LENGTH_SHORT)
                                                                         .show());
            }

            // Both static clients are built together from the fleet's AWS keys with 4 retries, so
            // a missing fleet info or AWS block lands in the outer catch.
            if (transferUtility == null || s3Client == null) {

                final WeakReference<Activity> weakReference = new WeakReference<>(context);
                ClientConfiguration config = new ClientConfiguration();
                config.setSocketTimeout(socketTimeout);
                config.setConnectionTimeout(connectionTimeout);
                config.setMaxErrorRetry(4);

                s3Client = new AmazonS3Client(new BasicAWSCredentials(getFleetInfo().getAws()
                                                                                            .getAws_access_key_id(),
                        getFleetInfo().getAws()
                                               .getAws_secret_key()), config);
                // "obvalin_s3_endpoint": where uploads go instead of AWS (e.g. a server on this machine)
                String s3Endpoint = Prefs.with(context).getString("obvalin_s3_endpoint", "");
                if (!s3Endpoint.isEmpty()) s3Client.setEndpoint(s3Endpoint);
                transferUtility = TransferUtility.builder()
                                                       .context(weakReference.get())
                                                       .s3Client(s3Client)
                                                       .build();
            }

            final File uploadFile = new File(path);

            //TO stop name collisions
            final String key = folder + "/" + getUniqueFileName(uploadFile.getName());

            TransferObserver observer;
            try {
                // If upload rejects its arguments, the listener gets the file path, not a message.
                observer = transferUtility.upload("obvalin", key, uploadFile, CannedAccessControlList.PublicRead);
            } catch (IllegalArgumentException e) {
                awsUploadListener.onError(path);
                return;
            }

            observer.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    Log.e(TAG, "Transfer State :: " + state.name());
                    if (TransferState.COMPLETED == state) {

                        // Handle a completed upload.
                        String url = !Utils.isEmpty(getFleetInfo().getAws()
                                                                      .getS3BaseUrl()) ?
                                getFleetInfo().getAws()
                                                       .getS3BaseUrl() + "/" + key :
                                s3Client.getResourceUrl("obvalin", key);

                        try {
                            awsUploadListener.onUploaded(url);
                        } catch (Exception e) {
                            awsUploadListener.onError(context.getString(R.string.some_error_occurred_please_retry));
                        }
                        Log.e(TAG, "URL :: " + url);

                        if (Dependencies.getSDKAgentData(context)
                                        .isShowLog()) {
                            context.runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.uploaded), Toast.LENGTH_SHORT)
                                                                     .show());
                        }
                    } else if (TransferState.FAILED == state || TransferState.CANCELED == state) {
                        // Handle a failed upload.
                        awsUploadListener.onError(context.getString(R.string.slow_internet));

                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                    // Progress is only logged. With bytesTotal 0 the float division gives NaN or
                    // infinity, and the int cast turns those into 0 or Integer.MAX_VALUE.
                    float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                    int percentDone = (int) percentDonef;

                    Log.d("YourActivity", "ID:" + id + " bytesCurrent: " + bytesCurrent + " bytesTotal: " + bytesTotal + " " + percentDone + "%");
                }

                @Override
                public void onError(int id, Exception ex) {
                    Log.e(TAG, "AWS ERROR :: ");
                    ex.printStackTrace();

                    if (Dependencies.getSDKAgentData(context)
                                    .isShowLog()) {
                        context.runOnUiThread(() -> Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT)
                                                                 .show());
                    }
                    awsUploadListener.onError(ex.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            awsUploadListener.onError(context.getString(R.string.some_error_occurred));
        }
    }

    /**
     * Compare Two Images and match the similarity
     *
     * @param sourceImage         bytes of the source image
     * @param targetImage         path of the target image file
     * @param onFaceCompareResult receives the highest match confidence
     */
    public void compareTwoFace(final byte[] sourceImage, final String targetImage, final OnFaceCompareResult onFaceCompareResult) {

        float confidence = 0;
        ByteBuffer sourceImageBytes = null;
        ByteBuffer targetImageBytes = null;

        try {
            if (awsRekognitionClient == null) {
                ClientConfiguration config = new ClientConfiguration();
                config.setSocketTimeout(socketTimeout);
                config.setConnectionTimeout(connectionTimeout);
                config.setMaxErrorRetry(4);
                awsRekognitionClient = new AmazonRekognitionClient(
                        new BasicAWSCredentials(getFleetInfo().getAws()
                                                                    .getRekognition()
                                                                    .getAccess_key_id(),
                                getFleetInfo().getAws()
                                                       .getRekognition()
                                                       .getSecret_access_key_id()), config);
            }

            try {
                sourceImageBytes = ByteBuffer.wrap(sourceImage);
            } catch (Exception e) {
            }

            try {
                InputStream inputStream = new FileInputStream(new File(targetImage));
                targetImageBytes = ByteBuffer.wrap(IOUtils.toByteArray(inputStream));
            } catch (Exception e) {
            }

            Image source = new Image().withBytes(sourceImageBytes);
            Image target = new Image().withBytes(targetImageBytes);

            CompareFacesRequest request = new CompareFacesRequest()
                    .withSourceImage(source)
                    .withTargetImage(target)
                    .withSimilarityThreshold(similarityThreshold);

            try {
                CompareFacesResult compareFacesResult = awsRekognitionClient.compareFaces(request);
                List<CompareFacesMatch> faceDetails = compareFacesResult.getFaceMatches();
                for (CompareFacesMatch match : faceDetails) {
                    ComparedFace face = match.getFace();
                    if (confidence < face.getConfidence()) {
                        confidence = face.getConfidence();
                    }
                }
                if (onFaceCompareResult != null) {
                    onFaceCompareResult.onResult(confidence);
                }
            } catch (InvalidParameterException e) {
                e.printStackTrace();
                if (onFaceCompareResult != null) {
                    onFaceCompareResult.onResult(confidence);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (onFaceCompareResult != null) {
                    onFaceCompareResult.onResult(confidence);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onFaceCompareResult != null) {
                onFaceCompareResult.onResult(confidence);
            }
            if (AppManager.getInstance()
                              .getActivity() != null) {
                Utils.snackBar(AppManager.getInstance()
                                               .getActivity(),
                        Restring.getString(AppManager.getInstance()
                                                     .getActivity(), R.string.some_error_occurred),
                        0);
            }
        }
    }

    /**
     * The callback receives a boxed Float; compareTwoFace passes 0 whenever it found no match or
     * hit an error.
     */
    public interface OnFaceCompareResult {
        void onResult(Float confidence);
    }

    /**
     * Sends a local, in-process broadcast with action home_refresh_data. The home_refresh extra is
     * added only when a channel is given.
     */
    public void refreshHomeData(Context context, String channel) {
        Intent refreshIntent = new Intent("home_refresh_data");
        if (Utils.hasData(channel)) {
            refreshIntent.putExtra("home_refresh", channel);
        }
        LocalBroadcastManager.getInstance(context)
                             .sendBroadcast(refreshIntent);
    }


    /**
     * Registers activity transitions only when an accelerometer, a gyroscope and a magnetic-field
     * sensor all exist; otherwise it returns without registering. STILL gets enter and exit
     * events, and running, bicycle, foot, vehicle and walking get enter events. Only success is
     * logged, and failure is not handled.
     */
    public void initActivityRecognition(Context context) {
        SensorManager sensorManager =
                (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager == null) return;
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        Sensor magneticFieldSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        if (accelerometerSensor == null || gyroscopeSensor == null || magneticFieldSensor == null) return;

        List<ActivityTransition> transitions = new ArrayList<>();

        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.STILL)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());

        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.STILL)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                        .build());

        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.RUNNING)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());

        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.ON_BICYCLE)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());

        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.ON_FOOT)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());

        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.IN_VEHICLE)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());

        transitions.add(
                new ActivityTransition.Builder()
                        .setActivityType(DetectedActivity.WALKING)
                        .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                        .build());

        ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);

        ActivityRecognitionClient activityRecognitionClient =
                ActivityRecognition.getClient(context);

        com.google.android.gms.tasks.Task<Void> task = activityRecognitionClient
                .requestActivityTransitionUpdates(request,
                        PendingIntent.getBroadcast(context, 0, new Intent(context, UserActivityRecognitionReceiver.class), 0));
        task.addOnSuccessListener(aVoid -> Log.d("alex", "success"));
        Log.e(TAG, "Activity Recognition Called");
    }


    /**
     * Finds the metering service by its fully qualified class-name string, so renaming or moving
     * that class changes the result to false.
     */
    private boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            Log.e(TAG, "Running Services:: ");
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                Log.e(TAG, service.service.getClassName());
                if ("obvalin.metering.MeteringService".equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setNewTaskAvailable(boolean newTask) {
        isNewTask = newTask;
    }

    public boolean isNewTaskAvailable() {
        return isNewTask;
    }

    /**
     * When push time and parent timer are both positive, the remaining time is the timer minus the
     * whole seconds since the push. A 60 s timer pushed 25 s ago returns 35. Pushed 70 s ago, it
     * sets the expired flag and still returns 60, so callers must check that flag. In any other
     * case it returns the parent timer.
     */
    public long getTimeLeftInSeconds(NewTask newTask) {

        Log.e("AppManager", "Job ID :: "+newTask.getJob_id()+" Parent Job Timer :: "+newTask.getParentJobTimer());
        Log.e("AppManager", "Time Left In Seconds :: " + newTask.getTime_left_in_seconds());
        Log.e("AppManager", "Push Time :: " + newTask.getPush_time());
        if (newTask.getPush_time() > 0 && newTask.getParentJobTimer() > 0) {
            long currentTime = System.currentTimeMillis();
            long pushTime = newTask.getPush_time();
            long completedTime = (currentTime - pushTime) / 1000;
            Log.e("AppManager", "Current Time :: " + currentTime);
            Log.e("AppManager", "Difference :: " + completedTime);

            if (newTask.getParentJobTimer() == 0){
                newTask.setTimerExpired(true);
                Log.e("AppManager", "Timer Expired");
            } else if (completedTime > 0) {
                if (completedTime < newTask.getParentJobTimer()) {
                    Log.e("AppManager", "Timer Less");
                    return (newTask.getParentJobTimer() - completedTime);
                } else if (completedTime >= newTask.getParentJobTimer()) {
                    Log.e("AppManager", "Timer Greater");
                    newTask.setTimerExpired(true);
                }
            }
        }
        return newTask.getParentJobTimer();
    }

    /**
     * Merges a notification's jobs into globalNewTaskData without any UI and reports whether they
     * were added. No jobs returns true and leaves pending offers untouched. Jobs are stamped as in
     * showNotification. A single job is added only when UNASSIGNED, and several jobs are always
     * added. Added jobs set the new-task flag, and any exception returns false.
     */
    public boolean setNewTaskInGlobalTaskFromNotification(AppNotification notification) {
        try {
            if (notification.getJobs() == null || notification.getJobs()
                    .isEmpty()) {
                return true;
            } else if (globalNewTaskData != null && Utils.hasData(globalNewTaskData.getNewTasks())) {

                for (NewTask task : notification.getJobs()) {
                    task.setJust_now(1);
                    task.setTime_left_in_seconds(notification.getTimer());
                    task.setAccept_button(notification.getAccept_button());
                    task.setVertical(notification.isTaxiTask() ?
                            1 :
                            0);
                    task.setParentJobTimer(notification.getTimer());
                    Log.e("AppManager", "Task Timer : 1 :: " + notification.getTimer());
                    if (Utils.isEmpty(task.getJob_id()) || task.getJob_id()
                            .equals("0")) {
                        task.setJob_id(notification.getJob_id());
                    }
                    task.setPush_time(DateUtils.getInstance()
                            .getLocalDateInMillis(notification.getTimeStamp(), "yyyy-MM-dd HH:mm:ss"));
                    task.setM(task.getM() == null ?
                            notification.getM() :
                            task.getM());

                    if (notification.getJob_type() == Constants.TaskType.APPOINTMENT || notification.getJob_type() == Constants.TaskType.MOBILE_WORKFORCE) {
                        task.job_pickup_datetime = notification.getStart_time();
                        task.job_delivery_datetime = notification.getEnd_time();
                        task.job_address = Utils.assign(notification.getEnd_address(), Restring.getString(activity, R.string.no_address_specified));
                        task.name = Utils.isEmpty(task.getCustomerName()) ?
                                Utils.assign(notification.getCust_name()) : task.getCustomerName();
                    }
                }
                // A lone job that is not UNASSIGNED returns false, yet its stamping above is
                // already applied to the notification's job object.
                if (notification.getJobs().size() == 1) {
                    if (notification.getJobs().get(0).getTaskStatus().value == Constants.TaskStatus.UNASSIGNED.value) {
                        setNewTaskAvailable(true);
                        setNewTaskData(globalNewTaskData, notification);
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    appManager.setNewTaskAvailable(true);
                    setNewTaskData(globalNewTaskData, notification);
                    return true;
                }

            } else {
                List<List<NewTask>> newTasks = new ArrayList<>();

                for (NewTask task : notification.getJobs()) {
                    task.setJust_now(1);
                    task.setTime_left_in_seconds(notification.getTimer());
                    task.setParentJobTimer(notification.getTimer());
                    task.setAccept_button(notification.getAccept_button());
                    task.setVertical(notification.isTaxiTask() ?
                            1 :
                            0);
                    Log.e("AppManager", "Task Timer : 2 :: " + notification.getTimer());
                    task.setM(task.getM() == null ?
                            notification.getM() :
                            task.getM());
                    task.setPush_time(DateUtils.getInstance()
                            .getLocalDateInMillis(notification.getTimeStamp(), "yyyy-MM-dd HH:mm:ss"));
                    if (Utils.isEmpty(task.getJob_id()) || task.getJob_id()
                            .equals("0")) {
                        task.setJob_id(notification.getJob_id());
                    }
                    if (notification.getJob_type() == Constants.TaskType.APPOINTMENT || notification.getJob_type() == Constants.TaskType.MOBILE_WORKFORCE) {
                        task.job_pickup_datetime = notification.getStart_time();
                        task.job_delivery_datetime = notification.getEnd_time();
                        task.job_address = Utils.assign(notification.getEnd_address(), Restring.getString(activity, R.string.no_address_specified));
                        task.name = Utils.isEmpty(task.getCustomerName()) ?
                                Utils.assign(notification.getCust_name()) : task.getCustomerName();
                    }

                }

                if (notification.getJobs().size() == 1) {
                    if (notification.getJobs().get(0).getTaskStatus().value == Constants.TaskStatus.UNASSIGNED.value) {
                        setNewTaskAvailable(true);
                        newTasks.add(notification.getJobs());
                        globalNewTaskData = new NewTaskData();
                        globalNewTaskData.setNewTasks(newTasks);
                        return true;
                    } else {
                        return false;
                    }

                } else {
                    setNewTaskAvailable(true);
                    newTasks.add(notification.getJobs());
                    globalNewTaskData = new NewTaskData();
                    globalNewTaskData.setNewTasks(newTasks);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Flags 2, 4 and 6 return true. For flag 1 with jobs, each iteration overwrites the result, so
     * only the last job's status decides. [UNASSIGNED, ACCEPTED] returns true and [ACCEPTED,
     * UNASSIGNED] returns false. Flag 1 without jobs, or any other flag, returns false, while an
     * exception returns true.
     */
    public boolean checkHomeApiRequiredForNotification(AppNotification notification) {
        boolean isAssignedTask = false;
        try {
            if (notification.getFlag() == 1) {
                if (notification.getJobs() != null && !notification.getJobs()
                        .isEmpty()) {
                    for (NewTask newTask : notification.getJobs()) {
                        isAssignedTask = newTask.getTaskStatus().value != Constants.TaskStatus.UNASSIGNED.value;
                    }
                    if (isAssignedTask) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else if (notification.getFlag() == 2 || notification.getFlag() == 6 || notification.getFlag() == 4) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return false;
    }
}
