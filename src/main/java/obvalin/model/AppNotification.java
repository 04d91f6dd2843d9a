/*
 * Holds one task notification (task type, start and end times and addresses, customer and pickup
 * names, button mode and timer) and moves it between an Android Parcel, a single SharedPreferences
 * slot and the notification database. Several numeric values (job_type, flag, accept_button,
 * arrived_at, is_available, timer, battery_usage) are kept as text and parsed on read through
 * Utils.toInt or Utils.toLong, so saving to preferences stores numbers and loading turns them back
 * into text. The task type decides which start or end field the display getters use: PICK_UP reads
 * the start fields and most other types read the end fields. The accept_button value chooses the
 * status codes and labels for the positive and negative actions. Only one notification fits in
 * preferences: saveToSharedPreferences overwrites it, resetNotification clears it, and
 * isAvailableInPrefs reports whether one is stored.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import obvalin.activities.HomeActivity;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.database.NotificationOperations;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Prefs;
import obvalin.utility.Utils;

/**
 * Specialized notification class for app use.
 */
public final class AppNotification implements Parcelable {

    /**
     * Android finds this static field by the name CREATOR when unparcelling; it rebuilds each
     * instance through the Parcel constructor.
     */
    public final static Creator<AppNotification> CREATOR = new Creator<AppNotification>() {
        @Override
        public AppNotification createFromParcel(Parcel in) {
            return new AppNotification(in);
        }

        @Override
        public AppNotification[] newArray(int size) {
            return new AppNotification[size];
        }
    };

    /**
     * Tag used by the Log.e calls in the time and date helpers.
     */
    private static final String TAG = AppNotification.class.getSimpleName();

    /**
     * Not written to the parcel, but this initializer runs before the body of either constructor,
     * so instances rebuilt from a parcel still get a DateUtils reference.
     */
    private DateUtils dateUtils = DateUtils.getInstance();

    /**
     * Numeric task-type code kept as text. getJob_type maps it to a Constants.TaskType, and
     * saveToSharedPreferences stores that type's int value instead of the text.
     */
    private String job_type;

    /**
     * Start time for {@link Constants.TaskType#PICK_UP}.
     */
    private String start_time;

    /**
     * Kept as text, read as an int through getFlag, and held as an int in preferences.
     */
    private String flag;

    /**
     * removeFromDatabase deletes by this id, sent as its decimal text; it is 0 until set.
     */
    private int job_id = 0;

    /**
     * Start Address {@link Constants.TaskType#PICK_UP}
     */
    private String start_address = "";

    /**
     * Button mode as text. The values 1 and 2 each pick their own statuses and labels in the
     * positive and negative methods; any other value falls to the defaults there.
     */
    private String accept_button;

    /**
     * End time if {@link Constants.TaskType#DELIVERY} or {@link Constants.TaskType#APPOINTMENT}.
     */
    private String end_time;

    /**
     * End address if{@link Constants.TaskType#DELIVERY} or {@link
     * Constants.TaskType#APPOINTMENT}.
     */
    private String end_address = "";

    /**
     * Notification content.
     */
    private String message;

    /**
     * Customer name if{@link Constants.TaskType#DELIVERY} or
     * {@link Constants.TaskType#APPOINTMENT}.
     */
    private String cust_name;

    /**
     * Pickup name if{@link Constants.TaskType#PICK_UP}
     */
    private String pick_name;

    /**
     * Let you know when was the notification created.
     */
    private String d;

    /**
     * Preferences hold this as a long, so fromSharedPreferences turns it back into decimal text,
     * which is "0" when the key is absent.
     */
    private String arrived_at;

    /**
     * On load this defaults to 1 only if the key is missing. resetNotification writes 0, so after
     * a reset it loads as "0".
     */
    private String is_available;

    /**
     * Parsed by getTimer and stored in preferences as a long.
     */
    private String timer;

    /**
     * Additional fields of the notification.
     */
    private String m;

    private String battery_usage;

    /**
     * isTaxiTask tests this against "1". The preference key "vertical" defaults to "0" both on
     * load and on reset.
     */
    private String vertical;

    /**
     * Both flags travel through the parcel as single bytes but are never written to preferences,
     * so they are false after fromSharedPreferences.
     */
    private boolean isAnimate;
    private boolean isTimerRunning;
    /**
     * Starts null. getJobs returns this list itself, so changes a caller makes to it show up here.
     */
    private List<NewTask> jobs = null;
    private int registration_status;

    private String admin_action_message;

    /**
     * job name
     */
    private String name;
    /**
     * getJob_ids returns this array itself, not a copy.
     */
    private int[] job_ids;
    /**
     * isFromObvalin treats only the value 1 as true.
     */
    private int from_obvalin;

    /**
     * A new instance starts with job_id 0, both addresses set to "", the booleans false and the
     * other fields null.
     */
    public AppNotification() {

    }

    /**
     * Reads must follow the exact order and types of writeToParcel. Adding a field means adding it
     * at the same place in both methods, or every later field is read from the wrong bytes.
     */
    protected AppNotification(Parcel in) {
        job_type = in.readString();
        start_time = in.readString();
        flag = in.readString();
        job_id = in.readInt();
        start_address = in.readString();
        accept_button = in.readString();
        end_time = in.readString();
        end_address = in.readString();
        message = in.readString();
        cust_name = in.readString();
        pick_name = in.readString();
        d = in.readString();
        arrived_at = in.readString();
        is_available = in.readString();
        timer = in.readString();
        isAnimate = in.readByte() != 0;
        isTimerRunning = in.readByte() != 0;
        m = in.readString();
        battery_usage = in.readString();
        vertical = in.readString();
        jobs = in.createTypedArrayList(NewTask.CREATOR);
        registration_status = in.readInt();
        admin_action_message = in.readString();
        name = in.readString();
        job_ids = in.createIntArray();
        from_obvalin = in.readInt();
    }

    /**
     * Retrieves the last notification details from shared preferences.
     */
    public static AppNotification fromSharedPreferences(Context context) {
        // Returns null rather than a blank instance when no context is given.
        if (context == null) return null;
        AppNotification appNotification = new AppNotification();
        // The job type is stored as an int and turned back into text with + "", so a missing key
        // yields the decimal text of TaskType.NONE's value.
        appNotification.job_type = Prefs.with(context).getInt("obvalin_notification_job_type", Constants.TaskType.NONE.value) + "";
        appNotification.start_time = Prefs.with(context).getString("obvalin_notification_start_time", "");
        appNotification.flag = Prefs.with(context).getInt("obvalin_notification_flag", 0) + "";
        appNotification.job_id = Prefs.with(context).getInt("obvalin_notification_job_id", 0);
        appNotification.start_address = Prefs.with(context).getString("obvalin_notification_" +
                "start_address", "");
        appNotification.accept_button = Prefs.with(context).getInt("obvalin_notification_accept_button", 0) + "";
        appNotification.end_time = Prefs.with(context).getString("obvalin_notification_end_time", "");
        appNotification.end_address = Prefs.with(context).getString("obvalin_notification_end_address", "");
        appNotification.message = Prefs.with(context).getString("obvalin_notification_message", "");
        appNotification.cust_name = Prefs.with(context).getString("obvalin_customer_name", "");
        appNotification.pick_name = Prefs.with(context).getString("obvalin_pick_name", "");
        appNotification.d = Prefs.with(context).getString
                ("obvalin_notification_created_time_stamp", "");
        // The arrival and timer values are stored as longs, so they come back as decimal text,
        // with "0" as the default.
        appNotification.arrived_at = Prefs.with(context).getLong("obvalin_notification_arrived_time_stamp", 0L) + "";
        // The default of 1 applies only when the key has never been written.
        appNotification.is_available = Prefs.with(context).getInt
                ("obvalin_notification_is_available", 1) + "";
        appNotification.timer = Prefs.with(context).getLong
                ("obvalin_notification_validity_timer", 0L) + "";
        appNotification.vertical = Prefs.with(context).getString("vertical", "0");
        appNotification.m = Prefs.with(context).getString("obvalin_notification_additional_fields", "") + "";
        return appNotification;
    }

    /**
     * Resets the saved notification (replace with default).
     */
    public static void resetNotification(Context context) {
        // Does nothing without a context.
        if (context == null) return;
        // The availability flag is cleared first, so isAvailableInPrefs reports false right after
        // this call starts.
        Prefs.with(context).save("obvalin_notification_available", false);
        Prefs.with(context).save("obvalin_notification_additional_fields", "");
        Prefs.with(context).save("obvalin_notification_job_type", Constants.TaskType.NONE.value);
        Prefs.with(context).save("obvalin_notification_start_time", "");
        Prefs.with(context).save("obvalin_notification_flag", 0);
        Prefs.with(context).save("obvalin_notification_job_id", 0);
        Prefs.with(context).save("obvalin_notification_start_address", "");
        Prefs.with(context).save("obvalin_notification_accept_button", 0);
        Prefs.with(context).save("obvalin_notification_end_time", "");
        Prefs.with(context).save("obvalin_notification_end_address", "");
        Prefs.with(context).save("obvalin_notification_message", "");
        Prefs.with(context).save("obvalin_customer_name", "");
        Prefs.with(context).save("obvalin_pick_name", "");
        Prefs.with(context).save("obvalin_notification_created_time_stamp", "");
        Prefs.with(context).save("obvalin_notification_arrived_time_stamp", 0L);
        // Writes 0 here, not the load default of 1, so a reset notification reads back as
        // unavailable.
        Prefs.with(context).save("obvalin_notification_is_available", 0);
        Prefs.with(context).save("obvalin_notification_validity_timer", 0L);
        Prefs.with(context).save("vertical", "0");
        Prefs.with(context).save("obvalin_notification_additional_fields", "");
    }

    /**
     * Checks if notification is available in shared preferences
     *
     * @return true if notification is available in shared preferences.
     */
    public static boolean isAvailableInPrefs(Context context) {
        // Returns false both when nothing has been saved and after resetNotification.
        return Prefs.with(context).getBoolean("obvalin_notification_available", false);
    }

    /**
     * Saves the notification, allows only one notification existence (overwrites if any).
     */
    public void saveToSharedPreferences(Context context) {
        if (context == null) return;
        // Numeric fields are saved through their getters, so preferences hold the parsed int or
        // long and not the original text. fromSharedPreferences relies on these key types.
        Prefs.with(context).save("obvalin_notification_job_type", getJob_type().value);
        Prefs.with(context).save("obvalin_notification_start_time", start_time);
        Prefs.with(context).save("obvalin_notification_flag", getFlag());
        Prefs.with(context).save("obvalin_notification_job_id", getJob_id());
        Prefs.with(context).save("obvalin_notification_start_address", start_address);
        Prefs.with(context).save("obvalin_notification_accept_button", getAccept_button());
        Prefs.with(context).save("obvalin_notification_end_time", end_time);
        Prefs.with(context).save("obvalin_notification_end_address", end_address);
        Prefs.with(context).save("obvalin_notification_message", message);
        Prefs.with(context).save("obvalin_customer_name", cust_name);
        Prefs.with(context).save("obvalin_pick_name", pick_name);
        Prefs.with(context).save("obvalin_notification_created_time_stamp", d);
        Prefs.with(context).save("obvalin_notification_arrived_time_stamp", getArrived_at());
        Prefs.with(context).save("obvalin_notification_is_available", getIs_available());
        Prefs.with(context).save("obvalin_notification_validity_timer", getTimer());
        Prefs.with(context).save("vertical", vertical);
        Prefs.with(context).save("obvalin_notification_additional_fields", getAdditionalFields());
        // The availability flag is set last, after every field has been written.
        Prefs.with(context).save("obvalin_notification_available", true);
    }


    /**
     * Returns "" instead of null when no additional fields are set. getM gives the same result.
     */
    public String getAdditionalFields() {
        return m != null ? m : "";
    }

    public void setAdditionalFields(String additionalFields) {
        this.m = additionalFields;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    /**
     * Every minus sign becomes a zero before parsing, so "-30" becomes "030" and returns 30. Text
     * that is not an int, including values beyond int range, throws into the catch, where any
     * non-null text returns 0 and null is passed to Utils.toLong.
     */
    public long getTimer() {
        try {
            return Integer.valueOf(timer.replace("-", "0"));
        } catch (Exception e) {
            e.printStackTrace();
            return timer instanceof String ? 0 : Utils.toLong(timer);
        }
    }

    public String getTimeStamp() {
        return d;
    }

    public int getIs_available() {
        return Utils.toInt(is_available);
    }

    public void setIs_available(String is_available) {
        this.is_available = is_available;
    }

    /**
     * Every switch on task type in this class goes through this lookup: text to int with
     * Utils.toInt, then int to TaskType with getTaskByValue.
     */
    public Constants.TaskType getJob_type() {
        return Constants.TaskType.getTaskByValue(Utils.toInt(job_type));
    }

    public void setJob_type(String job_type) {
        this.job_type = job_type;
    }

    /**
     * This returns the start time of  {@link Constants.TaskType#PICK_UP}
     */
    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public int getFlag() {
        return Utils.toInt(flag);
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getJob_id() {
        return job_id;
    }

    public void setJob_id(int job_id) {
        this.job_id = job_id;
    }

    /**
     * This returns the start Address of  {@link Constants.TaskType#PICK_UP}
     */
    public String getStart_address() {
        return Utils.assign(start_address);
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public int getAccept_button() {
        return Utils.toInt(accept_button);
    }

    public void setAccept_button(String accept_button) {
        this.accept_button = accept_button;
    }

    public String getEnd_time() {
        return Utils.assign(end_time);
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Returns the raw field; getStart_address passes its field through Utils.assign instead.
     */
    public String getEnd_address() {
        return end_address;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getArrived_at() {
        return Utils.toLong(arrived_at);
    }

    public void setArrived_at(String arrived_at) {
        this.arrived_at = arrived_at;
    }

    public String getM() {
        return m != null ? m : "";
    }

    /**
     * Returns epoch milliseconds. PICK_UP takes start_time and every other type takes end_time.
     */
    public long getValidityTimeStamp() {
        switch (getJob_type()) {
            case PICK_UP:
                return getValidityTimeStamp(start_time);
            default:
                return getValidityTimeStamp(end_time);
        }
    }

    /**
     * SimpleDateFormat.parse(String) reads from the start of the text and ignores any trailing
     * part, so a value with seconds parses with the seconds dropped. The format uses the device's
     * default time zone. Text that cannot be parsed falls back to the current time.
     */
    private long getValidityTimeStamp(String dateTime) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime);
        } catch (ParseException e) {
            date = new Date();
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Returns the valid address on the basis of task type.
     */
    public String getTaskAddress() {
        // Returns the raw address fields, with no Utils.assign, and gives null for NONE;
        // getAddress instead returns end_address for NONE.
        switch (getJob_type()) {
            case PICK_UP:
                return start_address;
            case NONE:
                return null;
            default:
                return end_address;
        }
    }

    /**
     * @return returns the time string on the basis of task type;
     * if both start and end time are used, they are joined with " - ".
     */
    public String getTime(Context context) {
        // PICK_UP shows only the start time and DELIVERY only the end time. MOBILE_WORKFORCE and
        // APPOINTMENT join both, and any other type gives null.
        switch (getJob_type()) {
            case PICK_UP:
                return getStartTime(context);
            case MOBILE_WORKFORCE:
                return getStartTime(context) + " - " + getEndTime(context);
            case DELIVERY:
                return getEndTime(context);
            case APPOINTMENT:
                return getStartTime(context) + " - " + getEndTime(context);
            default:
                return null;
        }
    }

    private String getStartTime(Context context) {
        return getTime(start_time, context);
    }

    public String getEndTime(Context context) {
        return getTime(end_time, context);
    }

    /**
     * Logs the raw value, reads it with the server pattern that includes seconds, and rewrites it
     * in the time format from Dependencies for this context.
     */
    private String getTime(String time, Context context) {
        Log.e(TAG, "getTime: " + time);
        return dateUtils.parseDateAs(Utils.assign(time), "yyyy-MM-dd HH:mm:ss",
                Dependencies.getTimeFormat(context));
    }

    /**
     * Returns the date on the basis of task type.
     */

    public String getDate(Context context) {
        // Uses the same field choice as getValidityTimeStamp: start_time for PICK_UP, end_time for
        // everything else.
        switch (getJob_type()) {
            case PICK_UP:
                return getDate(start_time, context);
            default:
                return getDate(end_time, context);
        }
    }

    public String getDate() {
        switch (getJob_type()) {
            case PICK_UP:
                return getDate(start_time);
            default:
                return getDate(end_time);
        }
    }

    private String getDate(String date, Context context) {
        Log.e(TAG, "getDate: " + date);
        final String value = Utils.assign(date);
        String dateFormat = Dependencies.getDateFormat(context);

        switch (dateFormat){
            case "dd mmm yyyy" : dateFormat = "dd MMM";
            case "mm/dd/yyyy" : dateFormat = "MM/dd";
            case "yyyy/mm/dd" : dateFormat = "yyyy/MM";
        }
        dateFormat = "dd MMM";
        // Reads the value with the same seconds-included pattern as the time helper and rewrites
        // it in whatever pattern dateFormat holds at this point.
        return dateUtils.parseDateAs(value, "yyyy-MM-dd HH:mm:ss",
                dateFormat);
    }

    private String getDate(String date) {
        Log.e(TAG, "getDate: " + date);
        final String value = Utils.assign(date);
        // This variant, used without a context, always writes the fixed pattern "dd MMM, yyyy" and
        // ignores any user date setting.
        return dateUtils.parseDateAs(value, "yyyy-MM-dd HH:mm:ss", "dd MMM, yyyy");
    }

    /**
     * @return name of the customer.
     */
    public String getCust_name() {
        // Passes "No-Recipient" as Utils.assign's second argument, then runs the result through
        // Utils.capitaliseWords. getPick_name does the same with pick_name.
        return Utils.capitaliseWords(Utils.assign(cust_name, "No-Recipient"));
    }

    public void setCust_name(String cust_name) {
        this.cust_name = cust_name;
    }

    public String getPick_name() {
        return Utils.capitaliseWords(Utils.assign(pick_name, "No-Recipient"));
    }

    public void setPick_name(String pick_name) {
        this.pick_name = pick_name;
    }

    /**
     * Passes the chosen address through Utils.assign and has no null case for NONE, unlike
     * getTaskAddress.
     */
    public String getAddress() {
        switch (getJob_type()) {
            case PICK_UP:
                return Utils.assign(start_address);
            default:
                return Utils.assign(end_address);
        }
    }

    public boolean isAnimate() {
        return isAnimate;
    }

    public void setAnimate(boolean animate) {
        isAnimate = animate;
    }

    public void setD(String d) {
        this.d = d;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field by field. dateUtils is not written;
     * each instance gets it again from its field initializer.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(job_type);
        dest.writeString(start_time);
        dest.writeString(flag);
        dest.writeInt(job_id);
        dest.writeString(start_address);
        dest.writeString(accept_button);
        dest.writeString(end_time);
        dest.writeString(end_address);
        dest.writeString(message);
        dest.writeString(cust_name);
        dest.writeString(pick_name);
        dest.writeString(d);
        dest.writeString(arrived_at);
        dest.writeString(is_available);
        dest.writeString(timer);
        // The booleans go in as bytes 1 or 0, and the constructor reads any non-zero byte as true.
        dest.writeByte((byte) (isAnimate ? 1 : 0));
        dest.writeByte((byte) (isTimerRunning ? 1 : 0));
        dest.writeString(m);
        dest.writeString(battery_usage);
        dest.writeString(vertical);
        dest.writeTypedList(jobs);
        dest.writeInt(registration_status);
        dest.writeString(admin_action_message);
        dest.writeString(name);
        dest.writeIntArray(job_ids);
        dest.writeInt(from_obvalin);
    }

    public boolean isFromObvalin() {
        return from_obvalin == 1;
    }

    /**
     * Hands this whole object to NotificationOperations, which decides how it is stored.
     */
    public void saveToDatabase(Context context) {
        new NotificationOperations(context).saveNotification(this);
    }

    /**
     * Deletes by job_id as text, then refreshes the badge, but only when the given context is a
     * HomeActivity.
     */
    public void removeFromDatabase(Context context) {
        new NotificationOperations(context).deleteNotifications(job_id + "");
        if (context instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) context;
            homeActivity.manageNotificationBadge();
        }
    }

    public boolean isTimerRunning() {
        return isTimerRunning;
    }

    public void setTimerRunning(boolean timerRunning) {
        isTimerRunning = timerRunning;
    }

    /**
     * Checks if notification has delivery or not.
     *
     * @return {@code true} if this is a pickup task with a valid end_address.
     */
    public boolean hasDelivery() {
        // Because of the trim, an end address made only of spaces does not count as a delivery.
        // Only PICK_UP tasks can return true.
        return getJob_type() == Constants.TaskType.PICK_UP && !Utils.assign(end_address).trim().isEmpty();
    }

    /**
     * @return resolves to  {@link Constants.TaskStatus#ACCEPTED}/
     * {@link Constants.TaskStatus#STARTED}
     */
    public int getNextPositiveStatus() {
        // An accept_button of 2 gives STARTED. Anything else, including 1 or text that does not
        // parse, gives ACCEPTED.
        if (Utils.toInt(accept_button) == 2)
            return Constants.TaskStatus.STARTED.value;
        return Constants.TaskStatus.ACCEPTED.value;
    }

    /**
     * @param context application context
     * @return response based on accept_button value in notification.
     */
    public String getPositiveButtonText(Context context) {
        // 1 gives the ACCEPTED label, 2 the STARTED label, and any other value the ACKNOWLEDGED
        // label.
        switch (Utils.toInt(accept_button)) {
            case 1:
                return Constants.TaskStatus.ACCEPTED.getActive(context);
            case 2:
                return Constants.TaskStatus.STARTED.getActive(context);
            default:
                return Constants.TaskStatus.ACKNOWLEDGED.getActive(context);
        }
    }

    /**
     * @return resolves to {@link Constants.TaskStatus#DECLINED} / {@link Constants.TaskStatus#CANCELED}
     */
    public int getNextNegativeStatus() {
        // 1 gives DECLINED and 2 gives CANCELED. Other values fall through to NONE.
        switch (Utils.toInt(accept_button)) {
            case 1:
                return Constants.TaskStatus.DECLINED.value;
            case 2:
                return Constants.TaskStatus.CANCELED.value;
        }
        return Constants.TaskStatus.NONE.value;
    }

    /**
     * @param context application context
     * @return a literal to be used as the negative button text, based on the accept_button value
     * in notification.
     */
    public String getNegativeButtonText(Context context) {
        // Only 2 gives the CANCELED label; every other value gives DECLINED.
        if (Utils.toInt(accept_button) == 2)
            return Constants.TaskStatus.CANCELED.getActive(context);
        return Constants.TaskStatus.DECLINED.getActive(context);
    }

    public boolean isMultiTask() {
        // Needs both addresses to be non-empty. Unlike hasDelivery, it does not trim and does not
        // check the task type.
        return !Utils.assign(start_address).isEmpty() && !Utils.assign(end_address).isEmpty();
    }

    public boolean isTaxiTask() {
        // Returns false when vertical is null, and true for "1" compared without regard to case.
        return vertical != null && vertical.equalsIgnoreCase("1");
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public int getBattery_usage() {
        return Utils.toInt(battery_usage);
    }

    public List<NewTask> getJobs() {
        return jobs;
    }

    public int getRegistration_status() {
        return registration_status;
    }

    public void setRegistration_status(int registration_status) {
        this.registration_status = registration_status;
    }

    public String getAdmin_action_message() {
        return admin_action_message;
    }

    public void setAdmin_action_message(String admin_action_message) {
        this.admin_action_message = admin_action_message;
    }

    public int[] getJob_ids() {
        return job_ids;
    }

    public void setJob_ids(int[] job_ids) {
        this.job_ids = job_ids;
    }
}
