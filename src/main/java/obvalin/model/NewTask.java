/*
 * Holds one task record whose field names follow its JSON keys, and passes it between Android
 * components as a Parcelable. Derived getters first turn job_type into a task type, cached in a
 * transient field, and then choose between the pickup fields and the delivery fields for address,
 * name, coordinates and display time. The status methods work out the next workflow step from
 * job_status, from the "accept" and "arrived" optional fields, and from accept_button. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order, or every value
 * after the first mismatch is read into the wrong field.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;

import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.structure.ResponsiveList;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

public final class NewTask implements Parcelable {

    /**
     * Android calls this to rebuild tasks from a Parcel; it hands off to the private Parcel
     * constructor.
     */
    public static Parcelable.Creator<NewTask> CREATOR = new Parcelable.Creator<NewTask>() {
        @Override
        public NewTask createFromParcel(Parcel source) {
            return new NewTask(source);
        }

        @Override
        public NewTask[] newArray(int size) {
            return new NewTask[size];
        }
    };
    private String customer_email;
    private String customer_phone;
    private String customer_username;
    public String job_address;
    public String job_delivery_datetime;
    // serialized under the key "m"
    private String m;
    private String job_description;
    private String job_latitude;
    private String job_longitude;
    private String has_pickup;
    private String job_pickup_address;
    public String job_pickup_datetime;
    private String job_pickup_latitude;
    private String job_pickup_longitude;
    private String job_pickup_name;
    private String job_pickup_phone;
    private String job_status;
    private String job_time;
    /**
     * Stored as a long but exposed as text by getJob_id, so an unset id reads as "0" rather than
     * null.
     */
    private long job_id;
    private String job_type;
    private String pickup_delivery_relationship;
    /**
     * Lazily filled by getTaskType from job_type. Being transient, Gson leaves it out of toString,
     * and the parcel does not carry it, so a rebuilt task recomputes it.
     */
    private transient Constants.TaskType taskType;
    private String session_id;
    private long delivery_job_id;
    private long pickup_job_id;
    private long push_time;
    private String has_field_input;
    private String payment_status;
    /**
     * Transient and not parcelled, so it survives only in this instance; setLinkedLineStatus is
     * its only writer.
     */
    private transient int linkedStatus;
    private String fare;
    private String total_distance_travelled;
    private String total_time;
    private String vertical;
    private long time_left_in_seconds; // its seconds
    private int just_now;
    /**
     * Drives the notification methods below: 2 maps to OK/CANCELED, 0 to ACKNOWLEDGED, and 1 to
     * ACCEPTED/DECLINED.
     */
    private int accept_button;
    private boolean timerExpired;
    private int related_job_count;
    private int related_job_type;
    private ArrayList<AcknowledgedImage> acknowledged_images;
    private int parentJobID;
    private long parentJobTimer;
    /**
     * Source of the app optional fields that getAppOptionalField searches; it may be null, which
     * every lookup treats as "field absent".
     */
    private Fields fields;

    private boolean isAnimate;
    private boolean isPaymentDone;
    private boolean isDummyTask;

    private ArrayList<AppointmentDetails> job_details_by_fleet;
    public String name;

    public String getM() {
        return m;
    }

    public void setM(String value) {
        this.m = value;
    }

    public String getJob_id() {
        return String.valueOf(job_id);
    }

    /**
     * Rebuilt as a ResponsiveList when a task is read back from a Parcel.
     */
    private ResponsiveList<TaskHistory> task_history;

    private int job_count;

    public NewTask() {
    }

    /**
     * Reads in writeToParcel's exact order; m is read right after job_description, and job_id
     * right after m. push_time, timerExpired, parentJobID, parentJobTimer, taskType and
     * linkedStatus are not in the parcel, so a rebuilt task has their default values.
     */
    private NewTask(Parcel in) {
        customer_email = in.readString();
        customer_phone = in.readString();
        customer_username = in.readString();
        job_address = in.readString();
        job_delivery_datetime = in.readString();
        job_description = in.readString();
        m = in.readString();
        job_id = in.readLong();
        job_latitude = in.readString();
        job_longitude = in.readString();
        has_pickup = in.readString();
        job_pickup_address = in.readString();
        job_pickup_datetime = in.readString();
        job_pickup_latitude = in.readString();
        job_pickup_longitude = in.readString();
        job_pickup_name = in.readString();
        job_pickup_phone = in.readString();
        job_status = in.readString();
        job_time = in.readString();
        job_type = in.readString();
        session_id = in.readString();
        delivery_job_id = in.readLong();
        pickup_job_id = in.readLong();

        pickup_delivery_relationship = in.readString();
        has_field_input = in.readString();
        payment_status = in.readString();
        fare = in.readString();
        total_distance_travelled = in.readString();
        total_time = in.readString();
        vertical = in.readString();
        related_job_count = in.readInt();
        related_job_type = in.readInt();
        time_left_in_seconds = in.readLong();
        just_now = in.readInt();
        accept_button = in.readInt();

        // readTypedList fills an existing list, so each list is created empty before it is read.
        job_details_by_fleet = new ArrayList<>();
        in.readTypedList(job_details_by_fleet, AppointmentDetails.CREATOR);

        acknowledged_images = new ArrayList<>();
        in.readTypedList(acknowledged_images, AcknowledgedImage.CREATOR);

        fields = in.readParcelable(Fields.class.getClassLoader());

        task_history = new ResponsiveList<>();
        in.readTypedList(task_history, TaskHistory.CREATOR);
        // Booleans travel as single bytes: 1 means true, any other byte means false.
        isAnimate = in.readByte() == 1;
        isPaymentDone = in.readByte() == 1;
        isDummyTask = in.readByte() == 1;
        name = in.readString();
        job_count = in.readInt();
    }

    @Override
    public String toString() {
        // Gson writes every non-transient field, so taskType and linkedStatus never appear in this
        // text.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customer_email);
        dest.writeString(customer_phone);
        dest.writeString(customer_username);
        dest.writeString(job_address);
        dest.writeString(job_delivery_datetime);
        dest.writeString(job_description);
        dest.writeString(m);
        dest.writeLong(job_id);
        dest.writeString(job_latitude);
        dest.writeString(job_longitude);
        dest.writeString(has_pickup);
        dest.writeString(job_pickup_address);
        dest.writeString(job_pickup_datetime);
        dest.writeString(job_pickup_latitude);
        dest.writeString(job_pickup_longitude);
        dest.writeString(job_pickup_name);
        dest.writeString(job_pickup_phone);
        dest.writeString(job_status);
        dest.writeString(job_time);
        dest.writeString(job_type);
        dest.writeString(session_id);
        dest.writeLong(delivery_job_id);
        dest.writeLong(pickup_job_id);
        dest.writeString(pickup_delivery_relationship);
        dest.writeString(has_field_input);
        dest.writeString(payment_status);
        dest.writeString(fare);
        dest.writeString(total_distance_travelled);
        dest.writeString(total_time);
        dest.writeString(vertical);
        dest.writeInt(related_job_count);
        dest.writeInt(related_job_type);

        dest.writeLong(time_left_in_seconds);

        dest.writeInt(just_now);
        dest.writeInt(accept_button);
        dest.writeTypedList(job_details_by_fleet);
        dest.writeTypedList(acknowledged_images);
        // writeParcelable records the concrete class, which the constructor reads back with the
        // Fields class loader.
        dest.writeParcelable(fields, flags);
        dest.writeTypedList(task_history);
        dest.writeByte((byte) (isAnimate ? 1 : 0));
        dest.writeByte((byte) (isPaymentDone ? 1 : 0));
        dest.writeByte((byte) (isDummyTask ? 1 : 0));
        dest.writeString(name);
        dest.writeInt(job_count);
    }

    /**
     * Maps the user's date setting to a pattern without the year, comparing case-insensitively.
     * Both month-first settings give "MM/dd", and "dd mmm yyyy" or any unrecognised setting gives
     * "dd MMM".
     */
    private String getDateFormatWithoutYearForTasks(Context context) {
        String format = Dependencies.getDateFormat(context);

        if (format.equalsIgnoreCase("dd mmm yyyy")) {
            return "dd MMM";
        } else if (format.equalsIgnoreCase("mm/dd/yyyy")) {
            return "MM/dd";
        } else if (format.equalsIgnoreCase("yyyy/mm/dd")) {
            return "MM/dd";
        } else return "dd MMM";

    }

    /**
     * Joins the year-less date pattern and the time format with ", ". For example, "dd MMM" and a
     * time format of "hh:mm a" give "dd MMM, hh:mm a". Pickup tasks show the pickup time and
     * delivery tasks show the delivery time. Workforce and appointment tasks show "start <to_text>
     * end", built from the pickup and delivery times without the explicit locale that the
     * single-time path passes. Any other type leaves timeOfTask as "" before the final parse.
     */
    public String getTimeAndDateOfTask(Context context) {
        String timeOfTask = "";
        String format = getDateFormatWithoutYearForTasks(context);
        String timeFormat = Dependencies.getTimeFormat(context);
        String formatToUse = format + ", " + timeFormat;

        switch (getTaskType()) {
            case PICK_UP:
                timeOfTask = job_pickup_datetime;
                break;
            case DELIVERY:
                timeOfTask = job_delivery_datetime;
                break;
            case MOBILE_WORKFORCE:
                return getStartTime(context, formatToUse) + " " + Restring.getString(context, R.string.to_text) + " " + getEndTime(context, formatToUse);
            case APPOINTMENT:
                return getStartTime(context, formatToUse) + " " + Restring.getString(context, R.string.to_text) + " " + getEndTime(context, formatToUse);
        }

        return DateUtils.getInstance().parseDateAs(Utils.assign(timeOfTask, "N/A"), formatToUse, Dependencies.getLocale(context), context);
    }

    public boolean isDummyTask() {
        return isDummyTask;
    }

    public void setDummyTask(boolean dummyTask) {
        isDummyTask = dummyTask;
    }

    /**
     * The start of a time range is always the pickup datetime, whatever the task type.
     */
    private String getStartTime(Context context, String format) {
        return DateUtils.getInstance().parseDateAs(Utils.assign(job_pickup_datetime, "N/A"), format, context);
    }

    /**
     * The end of a time range is always the delivery datetime.
     */
    private String getEndTime(Context context, String format) {
        return DateUtils.getInstance().parseDateAs(Utils.assign(job_delivery_datetime, "N/A"), format, context);
    }

    /**
     * Parses job_type only on the first call and returns the cached value afterwards.
     */
    public Constants.TaskType getTaskType() {
        if (taskType == null) {
            taskType = Constants.TaskType.getTaskByValue(Utils.toInt(job_type));
        }
        return taskType;
    }


    /**
     * Pickup tasks use the pickup address and every other type uses job_address; a null address
     * becomes "".
     */
    public String getJobAddress() {
        switch (getTaskType()) {
            case PICK_UP:
                return job_pickup_address != null ? job_pickup_address : "";
            case DELIVERY:
                return job_address != null ? job_address : "";
            default:
                return job_address != null ? job_address : "";
        }
    }

    /**
     * Takes the name specific to the type first, then the generic name field, then "". Pickup
     * tasks use job_pickup_name, NONE skips customer_username entirely, and every other type uses
     * customer_username.
     */
    public String getCustomerName() {
        switch (getTaskType()) {
            case PICK_UP:
                return Utils.isEmpty(job_pickup_name) ? (Utils.isEmpty(name) ? "" : name) : job_pickup_name;
            case DELIVERY:
                return Utils.isEmpty(customer_username) ? (Utils.isEmpty(name) ? "" : name) : customer_username;
            case APPOINTMENT:
                return Utils.isEmpty(customer_username) ? (Utils.isEmpty(name) ? "" : name) : customer_username;
            case MOBILE_WORKFORCE:
                return Utils.isEmpty(customer_username) ? (Utils.isEmpty(name) ? "" : name) : customer_username;
            case NONE:
                return Utils.isEmpty(name) ? "" : name;
            default:
                return Utils.isEmpty(customer_username) ? (Utils.isEmpty(name) ? "" : name) : customer_username;
        }
    }


    /**
     * Re-parses job_status on each call, so a new status string takes effect at once.
     */
    public Constants.TaskStatus getTaskStatus() {
        return Constants.TaskStatus.getTaskStatusByValue(Utils.toInt(job_status));
    }

    /**
     * Works out the status that the positive action moves to. ASSIGNED goes to ACCEPTED when the
     * accept step is offered, or straight to STARTED otherwise; STARTED goes to ARRIVED only when
     * the arrive step is enabled, or else to SUCCESSFUL. For example, a task with no "accept"
     * field still goes from ASSIGNED to ACCEPTED, because a missing field counts as 0. Statuses
     * not listed give NONE.
     */
    public Constants.TaskStatus getNextPositiveStatus() {
        Constants.TaskStatus positiveStatus = getTaskStatus();
        switch (positiveStatus) {
            case ASSIGNED:
                return hasAcceptOption() ? Constants.TaskStatus.ACCEPTED : Constants.TaskStatus.STARTED;
            case ACCEPTED:
                return Constants.TaskStatus.STARTED;
            case STARTED:
                return hasArriveOption() ? Constants.TaskStatus.ARRIVED : Constants.TaskStatus.SUCCESSFUL;
            case ARRIVED:
                return Constants.TaskStatus.SUCCESSFUL;
            default:
                return Constants.TaskStatus.NONE;
        }
    }

    /**
     * accept_button 2 gives OK and 0 gives ACKNOWLEDGED; any other value, such as 1, gives
     * ACCEPTED, as does any exception.
     */
    public int getNextPositiveStatusNotification() {
        try {
            if (Double.valueOf(this.getAccept_button()).intValue() == 2) {
                return Constants.TaskStatus.OK.value;
            } else {
                if (Double.valueOf(this.getAccept_button()).intValue() == 0) {
                    return Constants.TaskStatus.ACKNOWLEDGED.value;
                } else {
                    return Constants.TaskStatus.ACCEPTED.value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Constants.TaskStatus.ACCEPTED.value;
        }
    }

    /**
     * The negative action counterpart: 1 gives DECLINED, 2 gives CANCELED, and other values give
     * NONE; an exception gives DECLINED.
     */
    public int getNextNegativeStatusNotification() {
        try {
            switch (Double.valueOf(this.getAccept_button()).intValue()) {
                case 1:
                    return Constants.TaskStatus.DECLINED.value;
                case 2:
                    return Constants.TaskStatus.CANCELED.value;
                default:
                    return Constants.TaskStatus.NONE.value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Constants.TaskStatus.DECLINED.value;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (obj instanceof NewTask) {
            NewTask in = (NewTask) obj;
            return Utils.assign(this.customer_email).equals(Utils.assign(in.customer_email)) &&
                    Utils.assign(this.customer_phone).equals(Utils.assign(in.customer_phone)) &&
                    Utils.assign(this.customer_username).equals(Utils.assign(in.customer_username)) &&
                    Utils.assign(this.job_address).equals(Utils.assign(in.job_address)) &&
                    Utils.assign(this.job_delivery_datetime).equals(Utils.assign(in.job_delivery_datetime)) &&
                    Utils.assign(this.job_description).equals(Utils.assign(in.job_description)) &&
                    Utils.assign("" + this.job_id).equals(Utils.assign("" + in.job_id)) &&
                    Utils.assign(this.job_latitude).equals(Utils.assign(in.job_latitude)) &&
                    Utils.assign(this.job_longitude).equals(Utils.assign(in.job_longitude)) &&
                    Utils.assign(this.has_pickup).equals(Utils.assign(in.has_pickup)) &&
                    Utils.assign(this.job_pickup_address).equals(Utils.assign(in.job_pickup_address)) &&
                    Utils.assign(this.job_pickup_datetime).equals(Utils.assign(in.job_pickup_datetime)) &&
                    Utils.assign(this.job_pickup_latitude).equals(Utils.assign(in.job_pickup_latitude)) &&
                    Utils.assign(this.job_pickup_longitude).equals(Utils.assign(in.job_pickup_longitude)) &&
                    Utils.assign(this.job_pickup_name).equals(Utils.assign(in.job_pickup_name)) &&
                    Utils.assign(this.job_pickup_phone).equals(Utils.assign(in.job_pickup_phone)) &&
                    Utils.assign(this.job_status).equals(Utils.assign(in.job_status)) &&
                    Utils.assign(this.job_time).equals(Utils.assign(in.job_time)) &&
                    Utils.assign(this.job_type).equals(Utils.assign(in.job_type)) &&
                    Utils.assign(this.m).equals(Utils.assign(in.m));
        } else {
            return false;
        }
    }


    /**
     * A taxi vertical overrides the type label; otherwise the label comes from the task type's
     * string resource.
     */
    public String getTaskTypeText(Context context) {
        return getVertical() == 1 ? Restring.getString(context, R.string.taxi) : Restring.getString(context, getTaskType().resourceId);
    }

    /**
     * Scans the optional fields in order for an exact, case-sensitive label match and returns the
     * first hit. It returns null when the label, fields or the list is null, or when nothing
     * matches.
     */
    private AppOptionalField getAppOptionalField(String label) {
        if (label == null) return null;
        if (fields == null) return null;
        ArrayList<AppOptionalField> appOptionalFields = fields.getApp_optional_fields();
        if (appOptionalFields == null) return null;
        AppOptionalField field = null;
        for (AppOptionalField optionalField : appOptionalFields) {
            if (optionalField.getLabel().equals(label)) {
                field = optionalField;
                break;
            }
        }
        return field;
    }

    /**
     * The arrive step is enabled only when the "arrived" field's value parses to 1; a missing
     * field counts as 0 and disables it.
     */
    private boolean hasArriveOption() {
        AppOptionalField field = getAppOptionalField("arrived");
        int value = field == null ? 0 : Utils.toInt(field.getValue());
        return value == 1;
    }

    /**
     * The accept step is offered for values 0 and 1, which includes a missing field; any other
     * value, such as 2, skips it.
     */
    private boolean hasAcceptOption() {
        AppOptionalField field = getAppOptionalField("accept");
        int value = field == null ? 0 : Utils.toInt(field.getValue());
        return value == 0 || value == 1;
    }

    /**
     * vertical is kept as text; null reads as 0, and any other value goes through Utils.toInt.
     */
    private int getVertical() {
        return vertical == null ? 0 : Utils.toInt(vertical);
    }

    /**
     * Stores the number as decimal text, for example 1 becomes "1", which getVertical reads back.
     */
    public void setVertical(int vertical) {
        this.vertical = vertical + "";
    }

    public void setLinkedLineStatus(int linkedLineStatus) {
        this.linkedStatus = linkedLineStatus;
    }

    public int getLinkedStatus() {
        return this.linkedStatus;
    }

    public long getTime_left_in_seconds() {
        return time_left_in_seconds;
    }

    public void setTime_left_in_seconds(long countDown) {
        time_left_in_seconds = countDown;
    }

    public int getJust_now() {
        return just_now;
    }

    public int getParentJobID() {
        return parentJobID;
    }

    public void setParentJobID(int parentJobID) {
        this.parentJobID = parentJobID;
    }

    public long getParentJobTimer() {
        return parentJobTimer;
    }

    public void setParentJobTimer(long parentJobTimer) {
        this.parentJobTimer = parentJobTimer;
    }

    public int getAccept_button() {
        return accept_button;
    }

    public void setJust_now(int justNow) {
        just_now = justNow;
    }

    public void setJob_id(long job_id) {
        this.job_id = job_id;
    }

    public void setAccept_button(int accept_button) {
        this.accept_button = accept_button;
    }

    public boolean isTimerExpired() {
        return timerExpired;
    }

    public void setTimerExpired(boolean timerExpired) {
        this.timerExpired = timerExpired;
    }

    public boolean isTaxiTask() {
        return getVertical() == 1;
    }

    /**
     * Pickup tasks use the pickup coordinates and all other types use the job coordinates. It
     * returns null only when both values parse to 0, so "12.9" and "0" still give LatLng(12.9, 0).
     */
    public LatLng getLatLng() {
        String latitude;
        String longitude;

        switch (getTaskType()) {
            case PICK_UP:
                latitude = job_pickup_latitude;
                longitude = job_pickup_longitude;
                break;
            default:
                latitude = job_latitude;
                longitude = job_longitude;
                break;
        }

        double lat = Utils.toDouble(latitude);
        double lng = Utils.toDouble(longitude);

        return lat != 0D || lng != 0D ? new LatLng(lat, lng) : null;
    }

    /**
     * Only delivery tasks sort by the delivery time; every other type, including workforce and
     * appointment, sorts by the pickup time, formatted with the full date-and-time pattern.
     */
    public String getTimeOfTaskForSorting(Context context) {
        String timeOfTask = getTaskType() == Constants.TaskType.DELIVERY ? job_delivery_datetime : job_pickup_datetime;
        return DateUtils.getInstance().parseDateAs(Utils.assign(timeOfTask, "N/A"), Dependencies.getDateAndTimeFormat(context), context);
    }

    public int getJob_count() {
        return job_count;
    }

    public void setJob_count(int job_count) {
        this.job_count = job_count;
    }

    public String getPickup_delivery_relationship() {
        return pickup_delivery_relationship;
    }

    public void setPickup_delivery_relationship(String pickup_delivery_relationship) {
        this.pickup_delivery_relationship = pickup_delivery_relationship;
    }

    /**
     * Not written to the parcel, so it is 0 on a task rebuilt from one.
     */
    public long getPush_time() {
        return push_time;
    }

    public void setPush_time(long push_time) {
        this.push_time = push_time;
    }

}
