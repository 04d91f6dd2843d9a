/*
 * Static accessors for device facts and per-user settings used across the app. Most getter and
 * setter pairs read and write one key in Prefs, and the getter supplies a default for a missing
 * key. Login data, the profile image bytes and the hippo bundle are held in static fields instead,
 * so they last only for the process and are shared by every caller. Device descriptions are built
 * from Build, TelephonyManager and the advertising ID. Date and time patterns come from the fleet
 * info that AppManager returns.
 */
package obvalin.appdata;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import obvalin.agent.sdk.R;
import obvalin.listener.AdvertisingIDListener;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.LoginData;
import obvalin.model.userdata.RuleDefinationLocal;
import obvalin.retrofit2.CommonParams;
import obvalin.sdk.ObvalinConfigAttributes;
import obvalin.utility.AndroidAdvertisingIDUtil;
import obvalin.utility.Log;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

public class Dependencies {

    public static final int ANDROID = 0;
    public static final boolean isSignupAvailable = false;

    /**
     * getAppVersionCode returns this value whatever package is installed.
     */
    private static final int DEVICE_APP_CODE_VERSION = 4152;
    private static final String DEVICE_APP_CODE_NAME = "4.1.52";
    private static Bundle hippoBundle;
    private static byte[] userProfileImagePath;
    private static LoginData sdkLoginData;

    public static String getAccessToken(Context context) {
        return Prefs.with(context).getString("obvalin_access_token", "");
    }

    public static void saveAccessToken(Context context, String accessToken) {
        Prefs.with(context).save("obvalin_access_token", accessToken);
    }

    public static int getDeviceType(Context context) {
        // Falls back to ANDROID (0) when no device type was saved.
        return Prefs.with(context).getInt("device_type", ANDROID);
    }

    public static void saveDeviceType(Context context, int deviceType) {
        Prefs.with(context).save("device_type", deviceType);
    }

    public static void setSignupEnable(Context context, boolean isSignupEnable) {
        Prefs.with(context).save("signup_enable", isSignupEnable);
    }

    public static boolean isSignupEnabled(Context context) {
        return Prefs.with(context).getBoolean("signup_enable", false);
    }

    public static long getLastRefreshTime(Context context) {
        // Returns 0 when nothing was saved, so a caller comparing against the current time sees
        // the oldest possible refresh.
        return Prefs.with(context).getLong("last_time_in_millis", 0L);
    }

    public static void saveLastRefreshTime(Context context, long lastTime) {
        Prefs.with(context).save("last_time_in_millis", lastTime);
    }

    public static String getDeviceToken(Context context) {
        return Prefs.with(context).getString("obvalin_device_token", "");
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        Prefs.with(context).save("obvalin_device_token", deviceToken);
    }

    public static String getDeviceName() {
        // Appending an empty string turns a null MANUFACTURER into the text "null" rather than
        // passing null on; the model is appended as reported.
        return Utils.capitaliseWords((Build.MANUFACTURER + "")) + " " + Build.MODEL;
    }

    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns an identifier, or one of two fixed texts. It gives "Permission not granted" when
     * READ_PHONE_STATE is missing or anything below throws. It gives "Not Found" when there is no
     * telephony service or no identifier.
     */
    public static String getDeviceId(Activity activity) {
        if (AppManager.getInstance().isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
            try {
                // Repeats the permission test with ActivityCompat directly before the telephony
                // calls; a failure here yields the same fixed text.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "Permission not granted";
                }
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = "";
                if (tm == null) {
                    return "Not Found";
                }
                // getImei exists from API 26 and older devices use getDeviceId. Either call may
                // throw, and a failure leaves imei empty so the Android ID fallback below runs.
                if (Build.VERSION.SDK_INT >= 26) {
                    try {
                        imei = tm.getImei();
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        imei = tm.getDeviceId();
                    } catch (Exception ignored) {
                    }
                }
                Log.e("imei", "=" + imei);
                // Fall back to the Android ID when no IMEI is available
                if (Utils.isEmpty(imei)) {
                    imei = Settings.Secure.getString(activity.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }
                // If the Android ID is empty as well, the caller gets "Not Found", never an empty
                // identifier.
                if (!Utils.isEmpty(imei)) {
                    return imei;
                } else {
                    return "Not Found";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "Permission not granted";
            }
        } else
            return "Permission not granted";
    }

    public static long getAppVersionCode(Activity context) {
        // The activity is not used; the result is the compiled-in constant.
        long versionCode = DEVICE_APP_CODE_VERSION;
        return versionCode;
    }

    public static String getAppVersionName(Context context) {
        return "SDK 1.1.15";
    }

    /**
     * Uses the offset at the current instant, so daylight saving is included. For example, +5:30
     * is 19,800,000 ms, and dividing by 60,000 gives 330. Zones west of UTC give negative minutes.
     */
    public static long getTimeZoneInMinutes() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        long offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        return offsetInMillis / 60000;
    }

    public static void saveAdvertisingID(Context context, String advertisingID) {
        Prefs.with(context).save("advertising_id", advertisingID);
    }

    public static String getAdvertisingID(Context context) {
        // Returns null, not an empty string, when no ID was ever saved.
        return Prefs.with(context).getString("advertising_id", null);
    }


    /**
     * Looks up the advertising ID through AndroidAdvertisingIDUtil callbacks and calls the
     * listener's onSuccess on both outcomes, so the caller always gets its builder back. Only a
     * successful lookup saves the ID. On failure, any earlier saved value stays in preferences.
     */
    public static void getAdvertisingIDWithParam(final Context context, final CommonParams.Builder commonParams, final AdvertisingIDListener advertisingIDListener) {
        AndroidAdvertisingIDUtil util = new AndroidAdvertisingIDUtil() {
            @Override
            public void onRetrievedID(String androidAdvertisingID, boolean isLimitAdTrackingEnabled) {
                saveAdvertisingID(context, androidAdvertisingID);
                if (commonParams != null) {
                    // Adds a device_desc entry shaped like "<device name>, AdvertisingID: <id>". A
                    // null builder skips this step, and null is passed on to the listener.
                    commonParams.add("device_desc", getDeviceName() + ", AdvertisingID: " + androidAdvertisingID);
                }
                if (advertisingIDListener != null) {
                    advertisingIDListener.onSuccess(commonParams);
                }
            }

            @Override
            public void onFailedToRetrieveID() {
                if (commonParams != null) {
                    commonParams.add("device_desc", getDeviceName() + ", AdvertisingID: Not Found");
                }
                if (advertisingIDListener != null) {
                    advertisingIDListener.onSuccess(commonParams);
                }
            }
        };
        util.getID(context);
    }

    public static FleetInfo getFleetInfo(Context context) {
        // Returns the first element of the in-memory login data's fleet list. It returns null when
        // the context is null or no login data is held.
        if (context != null && getLoginData(context) != null) {
            return getLoginData(context).getFleetInfo().get(0);
        } else {
            return null;
        }
    }

    public static void saveFleetInfo(Context context, FleetInfo fleetInfo) {
        // Replaces the whole fleet list with a one-element list holding the given entry, so
        // getFleetInfo returns that entry next. Does nothing when no login data is held.
        LoginData loginData = getLoginData(context);
        if (loginData == null) {
            return;
        }
        ArrayList<FleetInfo> fleetInfoList = new ArrayList<FleetInfo>();
        fleetInfoList.add(fleetInfo);
        loginData.setFleetInfo(fleetInfoList);
        saveLoginData(context, loginData);
    }

    public static void saveFleetId(Context context, String fleetId) {
        Prefs.with(context).save("fleet_id", fleetId);
    }

    public static String getFleetId(Context context) {
        return Prefs.with(context).getString("fleet_id", null);
    }

    // Login data is kept in memory only
    public static void saveLoginData(Context context, LoginData data) {
        // The context is not used, and saving null clears the data so that getFleetInfo returns
        // null.
        sdkLoginData = data;
    }

    public static LoginData getLoginData(@Nullable Context context) {
        return sdkLoginData;
    }

    public static Bundle getHippoBundle() {
        return hippoBundle;
    }

    public static void setHippoBundle(Bundle fuguBundle) {
        Dependencies.hippoBundle = fuguBundle;
    }

    public static Filters getFilters(@Nullable Context context) {
        // Reads back the object that saveFilters stored under the same key. Home and freelance
        // filters use separate keys, so saving one never overwrites the other.
        return Prefs.with(context).getObject("filters_home", Filters.class);
    }

    public static void saveFilters(Context context, Filters filtersObject) {
        Prefs.with(context).save("filters_home", filtersObject);
    }

    public static void saveFreelanceFilters(Context context, Filters filtersObject) {
        Prefs.with(context).save("filters_freelance", filtersObject);

    }

    public static Filters getFreeLanceFilters(@Nullable Context context) {
        return Prefs.with(context).getObject("filters_freelance", Filters.class);
    }

    public static Locale getLocale(@Nullable Context context) {
        // Builds a Locale from the language string AppManager reports; getStringLocale returns
        // that Locale's toString, so language "fr" gives "fr".
        return new Locale(AppManager.getInstance().getLanguage(context));
    }

    public static String getStringLocale(@Nullable Context context) {
        return String.valueOf(new Locale(AppManager.getInstance().getLanguage(context)));
    }

    public static boolean isStripeConnectSkipped(@Nullable Context context) {
        return Prefs.with(context).getBoolean("skip_stripe_connect", false);
    }

    public static void setStripeConnectSkipped(@Nullable Context context, boolean isSkipped) {
        Prefs.with(context).save("skip_stripe_connect", isSkipped);
    }

    public static String getChannel(@Nullable Context context) {
        String channel;
        // Appends " UserID:<id>" only when fleet info is held, then swaps every space for an
        // underscore. For example, an app name "Field App" with user 42 gives
        // "Field_App_UserID:42".
        String userID = (getFleetInfo(context) != null ? (" UserID:" + getFleetInfo(context).getUser_id()) : "");
        channel = context.getString(R.string.app_name) + userID;
        channel = channel.replace(' ', '_');
        return channel;
    }

    public static String getDateFormat(Context context) {
        String dateFormat = Utils.assign(AppManager.getInstance().getFleetInfo(context).getDate_format(), "dd-MMM-yy");
        // In SimpleDateFormat, upper-case D means day in year and Y means week year, so both are
        // lowered to day of month and year. For example, "DD-MM-YYYY" becomes "dd-MM-yyyy".
        return (dateFormat.replace('D', 'd').replace('Y', 'y'));
    }

    public static String getTimeFormat(Context context) {
        return Utils.assign(AppManager.getInstance().getFleetInfo(context).getTime_format(), "hh:mm aa");
    }

    public static String getDateAndTimeFormat(Context context) {
        // Joins the date and time patterns with one space, for example "dd-MMM-yy hh:mm aa".
        return Utils.assign(getDateFormat(context) + " " + getTimeFormat(context), "dd MMM, yyyy'T'hh:mm aa");
    }

    public static boolean is24HourFormat(Context context) {
        // Any capital H (hour 0-23 in SimpleDateFormat) counts as 24-hour, so "HH:mm" gives true
        // and "hh:mm aa" gives false.
        return getTimeFormat(context).contains("H");
    }

    public static void saveActionType(Context context, RuleDefinationLocal ruleDefinationLocal) {
        Prefs.with(context).save("action_type", ruleDefinationLocal);
    }

    static RuleDefinationLocal getActionType(@Nullable Context context) {
        return Prefs.with(context).getObject("action_type", RuleDefinationLocal.class);
    }

    public static void setLastLanguageUpdateTime(Context context, long time) {
        Prefs.with(context).save("last_restart_time", time);
    }

    public static long getLastLanguageUpdateTime(@Nullable Context context) {
        return Prefs.with(context).getLong("last_restart_time", 0L);
    }

    public static void setFirstLogin(@Nullable Context context, boolean input) {
        Prefs.with(context).save("first_login_v2", input);
    }

    public static boolean isFirstLogin(@Nullable Context context) {
        return Prefs.with(context).getBoolean("first_login_v2");
    }

    public static void saveActivityStillStatus(Context context, boolean isStill) {
        Prefs.with(context).save("user_activity_status", isStill);
    }

    public static boolean getActivityStillStatus(@Nullable Context context) {
        return Prefs.with(context).getBoolean("user_activity_status", false);
    }

    public static long getLastLocationFilterTime(@Nullable Context context) {
        // Defaulting to the current time makes an unsaved value look as if filtering just ran, so
        // elapsed time starts at zero rather than counting from the epoch.
        return Prefs.with(context).getLong("location_filter_last_time", System.currentTimeMillis());
    }

    public static void saveLastLocationFilterTime(Context context, long time) {
        Prefs.with(context).save("location_filter_last_time", time);
    }

    public static void saveAccessTokenEnabled(Context context, boolean isEnable) {
        Prefs.with(context).save("access_token_enable", isEnable);
    }

    public static boolean isAccessTokenEnabled(Context context) {
        return Prefs.with(context).getBoolean("access_token_enable", false);
    }

    public static byte[] getUserProfileImagePath() {
        // Returns the same array reference that was saved, so a change made by one caller is seen
        // by every later caller.
        return userProfileImagePath;
    }


    public static void saveUserProfileImage(byte[] userProfileImagePath) {
        Dependencies.userProfileImagePath = userProfileImagePath;
    }

    public static void savePoolingEnabledForAnyTask(Context context, boolean isEnable) {
        Prefs.with(context).save("pool_enable", isEnable);
    }

    public static boolean isPoolingEnabledForAnyTask(Context context) {
        return Prefs.with(context).getBoolean("pool_enable", false);
    }

    public static void saveSDKAgentData(Context context, ObvalinConfigAttributes userData) {
        // Stores the whole configuration object under one key; getSDKAgentData reads it back as
        // ObvalinConfigAttributes from that key.
        Prefs.with(context).save("sdk_agent_data", userData);
    }

    public static ObvalinConfigAttributes getSDKAgentData(Context context) {
        return Prefs.with(context).getObject("sdk_agent_data", ObvalinConfigAttributes.class);
    }

}
