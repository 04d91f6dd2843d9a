/*
 * Models one pickup, delivery, appointment or workforce job and turns its raw string and int
 * fields into what the screens show: times, address, coordinates, phone, status labels and map
 * markers. Status logic starts from job_status parsed into a TaskStatus. It also uses the vertical
 * value, where 1 marks a taxi job, and app optional fields looked up by label inside fields.
 * Together these decide the next positive and negative status, and whether a custom field can be
 * edited or still needs input. Instances cross process boundaries through Parcelable, so the
 * Parcel constructor must read in exactly the order writeToParcel writes. absorb overwrites an
 * existing instance in place, and several checks also read the global fleet info from AppManager.
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import obvalin.activities.RelatedTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Constants.TaskStatus;
import obvalin.appdata.Constants.TaskType;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.subtask.Body;
import obvalin.model.subtask.Head;
import obvalin.model.subtask.TableData;
import obvalin.model.verifybarcode.Datum;
import obvalin.structure.ResponsiveList;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

public final class Task implements Parcelable {

    /**
     * Android rebuilds parcelled objects through a public static field that must be named CREATOR;
     * createFromParcel hands the parcel to the Task(Parcel) constructor, and newArray supplies
     * typed arrays for parcelled lists and arrays.
     */
    public static Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    private String customer_email;

    private String customer_phone;

    private String customer_username;

    private String job_address;

    private String job_delivery_datetime;

    private String job_description;

    /**
     * Kept as a long; getJob_id and equals turn it into its decimal text, so 0 becomes "0".
     */
    private long job_id;

    private String job_latitude;

    private String job_longitude;

    /**
     * Flag read by hasPickup, which is true only for the value 1.
     */
    private int has_pickup;

    private String job_pickup_address;

    private String job_pickup_datetime;

    private String job_pickup_latitude;

    private String job_pickup_longitude;

    private String job_pickup_name;

    private String job_pickup_phone;

    /**
     * Status code kept as text; getTaskStatus runs it through Utils.toInt before mapping it to a
     * TaskStatus, so every status check depends on this value.
     */
    private String job_status;

    private String job_time;

    /**
     * Numeric type code that getTaskType maps to a TaskType; that enum drives the switches
     * choosing pickup or delivery times, address, name, phone and coordinates.
     */
    private int job_type;

    private String session_id;

    private long delivery_job_id;

    private long pickup_job_id;

    private String pickup_delivery_relationship;

    private String has_field_input;

    private String payment_status;

    private String fare;

    private String total_distance_travelled;

    private String total_time;

    // taxi: If ‘vertical’ == ‘1’
    private String vertical;

    private int related_job_count;

    private int related_job_type;

    // Routed task
    private int is_routed;

    /**
     * Written only through setLinkedLineStatus and read back through getLinkedStatus; it is
     * parcelled and absorbed like the server fields.
     */
    private int linkedStatus;

    private ArrayList<AppointmentDetails> job_details_by_fleet;

    private ArrayList<Integer> related_job_indexes;

    private ArrayList<AcknowledgedImage> acknowledged_images;

    /**
     * Container for the app optional fields and custom fields; getAppOptionalField and every
     * has... check return null or false while this is null.
     */
    private Fields fields;

    /**
     * May be null; getTask_history substitutes an empty list instead of returning null.
     */
    private ResponsiveList<TaskHistory> task_history;
    // ANIMATED FLAG
    private boolean isAnimate;

    // mPaymentDone FLAG
    private boolean isPaymentDone;

    private String driver_job_total;

    private String customer_job_total;

    /**
     * Starts at 0f, so a task without a rating reports 0 from getCustomer_rating.
     */
    private float customer_rating = 0f;

    private int created_by;

    private String order_id;

    private String task_status_text;

    private String task_status_color;

    /**
     * Written by setOtpVerified and read by isOtpNotVerified, which is true only for the value 1.
     */
    private int is_otp_generated;

    private ArrayList<String> connectedTask;

    private String name;

    private String job_pickup_email;

    private int has_delivery;

    private String fleet_id;

    private String tags;

    private int auto_assignment;

    private int other_dates_job_count;

    private String barcode;

    //1 Verified,0 Unverified
    private int isBarcodeVerified;

    private int routeNumber;

    private int isLastRouteTask;

    private int parentRouteNumber;

    private int isFilterEnabled;

    private String route_id;

    private int job_capacity;

    /**
     * Compared with the fleet's own user id in isMerchantTask and isAdminTask.
     */
    private String user_id;

    /**
     * Reads every value in the same sequence writeToParcel writes it; a Parcel has no field names,
     * so inserting, removing or reordering a read on one side without the other shifts every later
     * value into the wrong field.
     */
    public Task(Parcel in) {
        this.customer_email = in.readString();
        this.customer_phone = in.readString();
        this.customer_username = in.readString();
        this.job_address = in.readString();
        this.job_delivery_datetime = in.readString();
        this.job_description = in.readString();
        this.job_id = in.readLong();
        this.job_latitude = in.readString();
        this.job_longitude = in.readString();
        this.has_pickup = in.readInt();
        this.job_pickup_address = in.readString();
        this.job_pickup_datetime = in.readString();
        this.job_pickup_latitude = in.readString();
        this.job_pickup_longitude = in.readString();
        this.job_pickup_name = in.readString();
        this.job_pickup_phone = in.readString();
        this.job_status = in.readString();
        this.job_time = in.readString();
        this.job_type = in.readInt();
        this.session_id = in.readString();
        this.delivery_job_id=in.readLong();
        this.pickup_job_id=in.readLong();

        this.pickup_delivery_relationship=in.readString();
        this.has_field_input=in.readString();
        this.payment_status=in.readString();
        this.fare=in.readString();
        this.total_distance_travelled=in.readString();
        this.total_time=in.readString();
        this.vertical=in.readString();

        this.related_job_count = in.readInt();
        this.related_job_type = in.readInt();
        this.is_routed = in.readInt();
        this.linkedStatus = in.readInt();
        // readTypedList fills a list it is given, so the list must exist before the read.
        this.job_details_by_fleet = new ArrayList<AppointmentDetails>();
        in.readTypedList(job_details_by_fleet, AppointmentDetails.CREATOR);
        // readArrayList builds a new list and needs a class loader to restore its elements; the
        // Integer loader is used here.
        this.related_job_indexes = in.readArrayList(Integer.class.getClassLoader());
        this.acknowledged_images = new ArrayList<AcknowledgedImage>();
        in.readTypedList(acknowledged_images, AcknowledgedImage.CREATOR);
        // readParcelable needs the Fields class loader to find the CREATOR of the stored type.
        this.fields = in.readParcelable(Fields.class.getClassLoader());
        // Built as a ResponsiveList before filling, so the field keeps that type after
        // unparcelling.
        this.task_history = new ResponsiveList<TaskHistory>();
        in.readTypedList(task_history, TaskHistory.CREATOR);
        // Booleans travel as one byte each: 1 means true, and any other byte means false.
        this.isAnimate = in.readByte() == 1;
        this.isPaymentDone = in.readByte() == 1;
        this.driver_job_total = in.readString();
        this.customer_job_total = in.readString();
        this.customer_rating = in.readFloat();
        this.created_by = in.readInt();
        this.order_id = in.readString();
        this.task_status_text = in.readString();
        this.task_status_color = in.readString();
        this.is_otp_generated = in.readInt();
        this.name = in.readString();
        this.job_pickup_email = in.readString();
        this.has_delivery = in.readInt();
        this.fleet_id = in.readString();
        this.tags = in.readString();
        this.auto_assignment = in.readInt();
        this.other_dates_job_count = in.readInt();
        this.barcode = in.readString();
        isBarcodeVerified = in.readInt();
        this.routeNumber = in.readInt();
        this.isLastRouteTask = in.readInt();
        this.parentRouteNumber = in.readInt();
        this.isFilterEnabled = in.readInt();
        this.route_id = in.readString();
        this.job_capacity = in.readInt();
        this.user_id = in.readString();
    }

    /**
     * Leaves every field at its Java default: null strings, lists and fields, 0 for numbers, false
     * for flags and 0f for customer_rating.
     */
    public Task() {
    }

    /**
     * Concatenation with "" turns the long into its decimal text, so the result is never null; an
     * unset id reads as "0".
     */
    public String getDelivery_job_id() {
        return delivery_job_id + "";
    }

    /**
     * Concatenation with "" means a null order_id comes back as the four-letter text "null", not
     * as null.
     */
    public String getOrder_id() {
        return order_id + "";
    }

    public Integer getCreated_by() {
        return created_by;
    }

    public Fields getFields() {
        return fields;
    }

    /**
     * Copies every value from the given task into this one, so existing references to this object
     * see the new data. Lists, fields and task_history are assigned by reference, not copied, so
     * afterwards both tasks share those objects and a change made through either one shows in
     * both.
     */
    public void absorb(final Task task) {
        this.customer_email = task.customer_email;
        this.customer_phone = task.customer_phone;
        this.customer_username = task.customer_username;
        this.job_address = task.job_address;
        this.job_delivery_datetime = task.job_delivery_datetime;
        this.job_description = task.job_description;
        this.job_id = task.job_id;
        this.job_latitude = task.job_latitude;
        this.job_longitude = task.job_longitude;
        this.has_pickup = task.has_pickup;
        this.job_pickup_address = task.job_pickup_address;
        this.job_pickup_datetime = task.job_pickup_datetime;
        this.job_pickup_latitude = task.job_pickup_latitude;
        this.job_pickup_longitude = task.job_pickup_longitude;
        this.job_pickup_name = task.job_pickup_name;
        this.job_pickup_phone = task.job_pickup_phone;
        this.job_status = task.job_status;
        this.job_time = task.job_time;
        this.job_type = task.job_type;
        this.session_id = task.session_id;
        this.delivery_job_id=task.delivery_job_id;
        this.pickup_job_id=task.pickup_job_id;
        this.pickup_delivery_relationship=task.pickup_delivery_relationship;
        this.has_field_input=task.has_field_input;
        this.payment_status=task.payment_status;
        this.fare=task.fare;
        this.total_distance_travelled=task.total_distance_travelled;
        this.total_time=task.total_time;
        this.vertical=task.vertical;
        this.related_job_type=task.related_job_type;
        this.related_job_count = task.related_job_count;
        this.is_routed = task.is_routed;
        this.linkedStatus = task.linkedStatus;
        this.job_details_by_fleet = task.job_details_by_fleet;
        this.related_job_indexes = task.related_job_indexes;
        this.acknowledged_images = task.acknowledged_images;
        this.fields = task.fields;
        this.task_history = task.task_history;
        this.isAnimate = task.isAnimate;
        this.isPaymentDone = task.isPaymentDone;
        this.driver_job_total = task.driver_job_total;
        this.customer_job_total = task.customer_job_total;
        this.customer_rating = task.customer_rating;
        this.order_id = task.order_id;
        this.created_by = task.created_by;
        this.task_status_text = task.task_status_text;
        this.task_status_color = task.task_status_color;
        this.is_otp_generated = is_otp_generated;
        this.is_otp_generated = task.is_otp_generated;
        this.connectedTask = task.connectedTask;
        this.name = task.name;
        this.job_pickup_email = task.job_pickup_email;
        this.has_delivery = task.has_delivery;
        this.fleet_id = task.fleet_id;
        this.tags = task.tags;
        this.auto_assignment = task.auto_assignment;
        this.other_dates_job_count = task.other_dates_job_count;
        this.barcode = task.barcode;
        isBarcodeVerified = task.isBarcodeVerified;
        this.routeNumber = task.routeNumber;
        this.isLastRouteTask = task.isLastRouteTask;
        this.parentRouteNumber = task.parentRouteNumber;
        this.isFilterEnabled = task.isFilterEnabled;
        this.route_id = task.route_id;
        this.job_capacity = task.job_capacity;
        this.user_id = task.user_id;
    }

    /**
     * Never returns null; a missing description becomes the empty string.
     */
    public String getJob_description() {
        return null != job_description ? job_description : "";
    }

    public String getJob_id() {
        return job_id + "";
    }

    public String getJobStatus() {
        return job_status;
    }

    public void setJob_status(String s) {
        job_status = s;
    }

    /**
     * Gson serialises every non-static, non-transient field under its Java field name, so the text
     * lists the whole task, including nested lists and fields; CREATOR is static and is left out.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * 0 declares that the parcelled form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The empty list is created fresh on each call and not stored, so anything a caller adds to it
     * is lost when the field is null.
     */
    public ResponsiveList<TaskHistory> getTask_history() {
        if (null != task_history) {
            return task_history;
        } else {
            return new ResponsiveList<>();
        }
    }

    public String getFleet_id() {
        return fleet_id;
    }

    public String getTags() {
        return tags;
    }

    public int getAutoAssignment() {
        return auto_assignment;
    }

    /**
     * Routed only when is_routed is exactly 1; any other value, including 0, means not routed.
     */
    public boolean isRoutedTask() {
        return is_routed == 1;
    }

    /**
     * Write order must match the Task(Parcel) constructor read for read, including the types:
     * long, int, string, byte and float occupy different space, so a mismatch corrupts every later
     * field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.customer_email);
        dest.writeString(this.customer_phone);
        dest.writeString(this.customer_username);
        dest.writeString(this.job_address);
        dest.writeString(this.job_delivery_datetime);
        dest.writeString(this.job_description);
        dest.writeLong(this.job_id);
        dest.writeString(this.job_latitude);
        dest.writeString(this.job_longitude);
        dest.writeInt(this.has_pickup);
        dest.writeString(this.job_pickup_address);
        dest.writeString(this.job_pickup_datetime);
        dest.writeString(this.job_pickup_latitude);
        dest.writeString(this.job_pickup_longitude);
        dest.writeString(this.job_pickup_name);
        dest.writeString(this.job_pickup_phone);
        dest.writeString(this.job_status);
        dest.writeString(this.job_time);
        dest.writeInt(this.job_type);
        dest.writeString(this.session_id);
        dest.writeLong(this.delivery_job_id);
        dest.writeLong(this.pickup_job_id);
        dest.writeString(this.pickup_delivery_relationship);
        dest.writeString(this.has_field_input);
        dest.writeString(this.payment_status);
        dest.writeString(this.fare);
        dest.writeString(this.total_distance_travelled);
        dest.writeString(this.total_time);
        dest.writeString(this.vertical);

        dest.writeInt(this.related_job_count);
        dest.writeInt(this.related_job_type);
        dest.writeInt(this.is_routed);
        dest.writeInt(this.linkedStatus);
        // Typed lists store only the element data through each element's own writeToParcel; the
        // reader supplies the matching CREATOR, so element order and type must agree on both
        // sides.
        dest.writeTypedList(this.job_details_by_fleet);
        dest.writeList(this.related_job_indexes);
        dest.writeTypedList(this.acknowledged_images);
        // writeParcelable records the concrete class name before the contents, which
        // readParcelable uses with the Fields class loader to rebuild it; flags are passed through
        // unchanged.
        dest.writeParcelable(this.fields, flags);
        dest.writeTypedList(this.task_history);
        // Stored as 1 or 0 so the constructor's == 1 test restores the same boolean.
        dest.writeByte((byte) (this.isAnimate ? 1 : 0));
        dest.writeByte((byte) (this.isPaymentDone ? 1 : 0));
        dest.writeString(this.driver_job_total);
        dest.writeString(this.customer_job_total);
        dest.writeFloat(this.customer_rating);
        dest.writeInt(this.created_by);
        dest.writeString(this.order_id);
        dest.writeString(this.task_status_text);
        dest.writeString(this.task_status_color);
        dest.writeInt(this.is_otp_generated);
        dest.writeString(name);
        dest.writeString(this.job_pickup_email);
        dest.writeInt(this.has_delivery);
        dest.writeString(this.fleet_id);
        dest.writeString(this.tags);
        dest.writeInt(this.auto_assignment);
        dest.writeInt(this.other_dates_job_count);
        dest.writeString(this.barcode);
        dest.writeInt(this.isBarcodeVerified);
        dest.writeInt(this.routeNumber);
        dest.writeInt(this.isLastRouteTask);
        dest.writeInt(this.parentRouteNumber);
        dest.writeInt(this.isFilterEnabled);
        dest.writeString(this.route_id);
        dest.writeInt(this.job_capacity);
        dest.writeString(this.user_id);
    }

    public void setJobDeliveryDatetime(String job_delivery_datetime) {
        this.job_delivery_datetime = job_delivery_datetime;
    }

    public void setJobPickupDatetime(String job_pickup_datetime) {
        this.job_pickup_datetime = job_pickup_datetime;
    }

    /**
     * True only for the value 1; 0 or any other number reads as unverified.
     */
    public boolean isBarcodeVerified(){
        return this.isBarcodeVerified==1;
    }

    public void setBarcodeVerified(int barcodeVerified ){
        isBarcodeVerified= barcodeVerified;
    }
    public String getJobPickupDatetime() {
        return job_pickup_datetime;
    }

    public String getJobDeliverDatetime() {
        return job_delivery_datetime;
    }

    /**
     * PICK_UP and DELIVERY format one datetime, from the pickup or delivery field.
     * MOBILE_WORKFORCE and APPOINTMENT instead return a range: the start time from the pickup
     * datetime, the localised "to" word and the end time from the delivery datetime. Any other
     * type keeps timeOfTask empty before formatting.
     */
    public String getTimeOfTask(final Context context) {
        String timeOfTask = "";
        switch (getTaskType()) {
            case PICK_UP:
                timeOfTask = job_pickup_datetime;
                break;
            case MOBILE_WORKFORCE:
                return getStartTime(context) + " " + Restring.getString(context, R.string.to_text) + " " + getEndTime(context);
            case APPOINTMENT:
                return getStartTime(context) + " " + Restring.getString(context, R.string.to_text) + " " + getEndTime(context);
            case DELIVERY:
                timeOfTask = job_delivery_datetime;
                break;
        }
        // "N/A" is passed to Utils.assign as the alternative value. Inside RelatedTaskActivity a
        // fixed pattern is used: day, short month name, then 12-hour time with an AM/PM marker.
        // Elsewhere the user's time format and locale from Dependencies decide the output.
        return DateUtils.getInstance().parseDateAs(Utils.assign(timeOfTask, "N/A"), context instanceof RelatedTaskActivity ? "dd MMM, hh:mm aa" : Dependencies.getTimeFormat(context), Dependencies.getLocale(context), context);
    }

    /**
     * Produces the text used for ordering. DELIVERY uses the delivery datetime; every other type,
     * appointments and workforce included, uses the pickup datetime. The combined date-and-time
     * format is always applied, so tasks from different days do not compare as equal.
     */
    public String getTimeOfTaskForSorting(final Context context) {
        String timeOfTask = "";
        if (getTaskType() == Constants.TaskType.DELIVERY) {
            timeOfTask = job_delivery_datetime;
        } else {
            timeOfTask = job_pickup_datetime;
        }
        return DateUtils.getInstance().parseDateAs(Utils.assign(timeOfTask, "N/A"), Dependencies.getDateAndTimeFormat(context), context);
    }

    /**
     * Keeps only the part of the datetime before the first space and hands it to DateUtils to
     * parse as a date. DELIVERY reads the delivery datetime; every other type falls to the default
     * branch and reads the pickup datetime. A value without a space is passed whole, because split
     * then returns a one-element array.
     */
    public Date getOnlyDateOfTask(final Context context) {
        switch (getTaskType()) {
            case DELIVERY:
                String[] elaboratedDate = job_delivery_datetime.split(" ");
                return DateUtils.getInstance().getDate(elaboratedDate[0], context);
            case MOBILE_WORKFORCE:
            case APPOINTMENT:
            case PICK_UP:
            default:
                String[] elaboratePickupDate = job_pickup_datetime.split(" ");
                return DateUtils.getInstance().getDate(elaboratePickupDate[0], context);
        }
    }

    /**
     * Same choice of field and same first-token rule as getOnlyDateOfTask, but the token is
     * returned as raw text without parsing.
     */
    public String getDateAsString() {
        switch (getTaskType()) {
            case DELIVERY:
                String[] elaboratedDate = job_delivery_datetime.split(" ");
                return elaboratedDate[0];
            case MOBILE_WORKFORCE:
            case APPOINTMENT:
            case PICK_UP:
            default:
                String[] elaboratePickupDate = job_pickup_datetime.split(" ");
                return elaboratePickupDate[0];
        }
    }

    /**
     * Start values always come from the pickup datetime and end values from the delivery datetime,
     * whatever the task type; the Time variants use the time-only format and the DateTime variants
     * the combined date-and-time format.
     */
    public String getStartTime(final Context context) {
        return DateUtils.getInstance().parseDateAs(Utils.assign(job_pickup_datetime, "N/A"), Dependencies.getTimeFormat(context), context);
    }

    public String getStartDateTime(final Context context) {
        return DateUtils.getInstance().parseDateAs(Utils.assign(job_pickup_datetime, "N/A"), Dependencies.getDateAndTimeFormat(context), context);
    }

    public String getEndTime(final Context context) {
        return DateUtils.getInstance().parseDateAs(Utils.assign(job_delivery_datetime, "N/A"), Dependencies.getTimeFormat(context), context);
    }

    public String getEndDateTime(final Context context) {
        return DateUtils.getInstance().parseDateAs(Utils.assign(job_delivery_datetime, "N/A"), Dependencies.getDateAndTimeFormat(context), context);
    }

    /**
     * Recomputed on every call from job_type, so a change to that field takes effect in every
     * derived getter at once.
     */
    public TaskType getTaskType() {
        return TaskType.getTaskByValue(job_type);
    }


    public int getJobType() {
        return job_type;
    }

    /**
     * PICK_UP tasks show the pickup address; every other type shows job_address.
     */
    public String getJobAddress() {
        return getTaskType() == TaskType.PICK_UP ? Utils.assign(job_pickup_address) : Utils.assign(job_address);
    }

    /**
     * For PICK_UP tasks job_pickup_name is tried first, otherwise customer_username; in both cases
     * name is passed to Utils.assign as the alternative value.
     */
    public String getCustomerName() {
        return getTaskType() == Constants.TaskType.PICK_UP ? Utils.assign(job_pickup_name,name) : Utils.assign(customer_username, name);
    }

    /**
     * Counts five statuses as finished: SUCCESSFUL, FAILED, PARTIAL, DECLINED and CANCELED. Every
     * other status, including ASSIGNED and STARTED, is treated as still open.
     */
    public boolean isCompleted() {
        TaskStatus taskStatus = getTaskStatus();
        return (taskStatus == TaskStatus.SUCCESSFUL || taskStatus == TaskStatus.FAILED || taskStatus == Constants.TaskStatus.PARTIAL || (taskStatus == TaskStatus.DECLINED || taskStatus == TaskStatus.CANCELED));
    }

    /**
     * The ternary binds looser than ||, so a taxi task is editable only while STARTED. Other tasks
     * are editable while ARRIVED, or while STARTED if the arrive option is off. For example, a
     * non-taxi task with "arrived" set to 1 and status STARTED is not editable until it reaches
     * ARRIVED.
     */
    public boolean isEditable() {
        TaskStatus taskStatus = getTaskStatus();
        return isTaxiTask() ? taskStatus == TaskStatus.STARTED : (taskStatus == TaskStatus.STARTED && !hasArriveOption()) || taskStatus == Constants.TaskStatus.ARRIVED;
    }

    /**
     * True when a mandatory, writable custom field on an unfinished task is currently editable and
     * still lacks a usable value. Edit mode, completed tasks, optional fields and read-only fields
     * all return false straight away. A before-start field is editable only while the next
     * positive status would be STARTED; any other field uses the same STARTED or ARRIVED rule as
     * isEditable().
     */
    public boolean isShowRequired(CustomField customField, boolean isEditTask) {
        if(!isEditTask && !isCompleted()&&customField.isMandatory()
            &&!customField.isReadOnly()) {
            boolean isEditable = true;
            if(customField.isBeforeStart()) {
                isEditable = isNextStatusIsStart();
            } else {
                TaskStatus taskStatus = getTaskStatus();
                isEditable =(taskStatus == TaskStatus.STARTED && !hasArriveOption()) || taskStatus == Constants.TaskStatus.ARRIVED;
            }

            if(!isEditable) return false;

            String data = null;

            // Each data type decides what counts as filled. Types without their own case pass
            // fleet_data with data as the alternative to Utils.assign. Dropdowns use fleet_data
            // alone.
            switch (customField.getData_type()) {
                default:
                    data = Utils.assign(customField.getFleet_data(), customField.getData());
                    break;
                case "Dropdown":
                case "Conditional-Dropdown":
                    data = Utils.assign(customField.getFleet_data());
                    break;
                // A checkbox counts as filled only when fleet_data is "true" in any letter case;
                // "false" or no value leaves data null, so the closing isEmpty check reports it as
                // required.
                case "Checkbox":
                case "Conditional-Checkbox":
                    if(Utils.hasData(customField.getFleet_data()) && customField.getFleet_data().equalsIgnoreCase("true")) {
                        data = customField.getFleet_data();
                    }
                    break;
                // Returns directly. An empty value, or the text "[]" for an empty JSON array,
                // means no file is attached, so the field is still required.
                case "Image":
                case "Document":
                case "DocumentWithExpiry":
                    data = Utils.assign(customField.getFleet_data(), customField.getData());
                    if(Utils.isEmpty(data) || data.equalsIgnoreCase("[]")){
                        return true;
                    }else{
                        return false;
                    }
                // Parses the checklist JSON from fleet_data, or from data when fleet_data is
                // empty. The loop stops at the first checked item, so one ticked entry is enough
                // to satisfy the field. Any parse or null-list exception is caught and leaves
                // isCheckListCompleted false, which reports the field as required.
                case "Checklist":
                    boolean isCheckListCompleted = false;
                    try{
                        ArrayList<CustomFieldCheckListItem> checkList;
                        if(Utils.isEmpty(customField.getFleet_data())){
                            checkList = new Gson().fromJson(customField.getData()!=null?customField.getData():"",new TypeToken<ArrayList<CustomFieldCheckListItem>>(){}.getType());
                        }else{
                            checkList = new Gson().fromJson(customField.getFleet_data(),new TypeToken<ArrayList<CustomFieldCheckListItem>>(){}.getType());
                        }
                        for (CustomFieldCheckListItem customFieldCheckListItem : checkList) {
                            isCheckListCompleted = customFieldCheckListItem.getCheck();
                            if(isCheckListCompleted){
                                break;
                            }
                        }
                    }catch (Exception ignore){
                        ignore.printStackTrace();
                    }
                    return !isCheckListCompleted;

                // Walks the table one header at a time, with statusPosition as that header's
                // column index into every row. A status column with app_side 1 fails when a row
                // holds "0" or nothing. A mandatory editable column fails when a row's cell is
                // empty. For example, a status column whose second row holds "0" makes the field
                // required. A parse exception keeps the starting true, so the field is not
                // reported as required.
                case "Table":
                    boolean isAllSubTaskCompleted = true;
                    try{
                        TableData table;
                        if(Utils.isEmpty(customField.getFleet_data())){
                            table = new Gson().fromJson(customField.getData(),TableData.class);
                        }else{
                            table = new Gson().fromJson(customField.getFleet_data(),TableData.class);
                        }
                        int statusPosition = 0;
                        for (Head head : table.getHead()) {
                            boolean isHeadMandatory = head.isMandatory() && head.isEditable();
                            for (List<Body> body : table.getBody()) {
                                if (head.getApp_side()==Utils.toInt("1") && head.getType().equalsIgnoreCase("status")) {
                                    if(body.get(statusPosition).getVal("").equalsIgnoreCase("0") || body.get(statusPosition).getVal("").equalsIgnoreCase("") ) {
                                        isAllSubTaskCompleted = false;
                                        break;
                                    }
                                } else if (isHeadMandatory && body.get(statusPosition).getVal("").isEmpty()) {
                                    isAllSubTaskCompleted = false;
                                }
                                // Leaves the row loop after the first failure; the header loop
                                // keeps advancing statusPosition, but the flag cannot return to
                                // true, so the result stays required.
                                if(!isAllSubTaskCompleted) break;
                            }
                            statusPosition++;
                        }
                    }catch (Exception ignore){
                        ignore.printStackTrace();
                    }
                    return !isAllSubTaskCompleted;
                // Barcode entries are parsed only when the text passes Utils.isJSONValid;
                // otherwise the list stays empty. An empty list counts as fully verified. Any
                // entry with isVerified 0 makes the field required, and the loop stops at the
                // first such entry.
                case "BarcodeVerification":
                    boolean isAllVerified = true;
                    ArrayList<obvalin.model.verifybarcode.Datum> multiBarcodeList = new ArrayList<>();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<obvalin.model.verifybarcode.Datum>>(){}.getType();
                    if(Utils.isEmpty(customField.getFleet_data())) {
                        if(!Utils.isEmpty(customField.getData()) && Utils.isJSONValid(customField.getData())){
                            multiBarcodeList = gson.fromJson(customField.getData(),type);
                        }
                    }else if(Utils.isJSONValid(customField.getFleet_data())){
                        multiBarcodeList = gson.fromJson(customField.getFleet_data(),type);
                    }
                    for (Datum data1 : multiBarcodeList) {
                        if(data1.getIsVerified()==0){
                            isAllVerified= false;
                            break;
                        }
                    }
                    return !isAllVerified;
            }
            // Reached by the types whose cases only set data: default, dropdowns and checkboxes; a
            // missing value means the field still needs input.
            return Utils.isEmpty(data);
        }
        return false;
    }

    /**
     * In task-edit mode the type alone decides: the listed file, table, barcode and conditional
     * types are locked, and every other type is editable whatever the status. Outside edit mode, a
     * field is editable only on an unfinished task, in the same state window isShowRequired uses,
     * and only when it is not read-only.
     */
    public boolean isEditable(CustomField customField, boolean isEditTask){
        // Tasks Edit case
        if(isEditTask){
            switch (customField.getData_type()){
                case "DocumentWithExpiry":
                case "Audio":
                case "Document":
                case "Image":
                case "Table":
                case "BarcodeVerification":
                case "Conditional-Dropdown":
                case "Conditional-Checkbox":
                    return false;
                default:
                    return true;
            }
        }else{   // In Progress Task Edit case
            if (!isCompleted()) {
                boolean isEditable;
                if (customField.isBeforeStart()) {
                    isEditable = isNextStatusIsStart();
                } else {
                    TaskStatus taskStatus = getTaskStatus();
                    isEditable =
                            (taskStatus == Constants.TaskStatus.STARTED
                                    && !hasArriveOption())
                                    || taskStatus == Constants.TaskStatus.ARRIVED;
                }

                if (isEditable) {
                    return !customField.isReadOnly();
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Used for before-start fields: they stay editable only while the next forward step from the
     * current status would be STARTED.
     */
    public boolean isNextStatusIsStart() {
        return getNextPositiveStatus() == TaskStatus.STARTED;
    }

    /**
     * ACCEPTED, STARTED, ARRIVED and ACKNOWLEDGED count as in progress; ASSIGNED does not, and
     * neither does any finished status.
     */
    public boolean isInProgress() {
        TaskStatus taskStatus = getTaskStatus();
        return taskStatus == Constants.TaskStatus.ACCEPTED || taskStatus == Constants.TaskStatus.STARTED || taskStatus == Constants.TaskStatus.ARRIVED || taskStatus == Constants.TaskStatus.ACKNOWLEDGED;
    }

    public boolean isSuccessful() {
        return getTaskStatus() == TaskStatus.SUCCESSFUL;
    }

    public boolean isAssigned() {
        return getTaskStatus() == TaskStatus.ASSIGNED;
    }

    public TaskStatus getTaskStatus() {
        return TaskStatus.getTaskStatusByValue(Utils.toInt(job_status));
    }

    /**
     * An ACCEPTED task shows the ACKNOWLEDGED label unless the "accept" optional field is 1.
     * Either way the resource id comes from the status's passiveResourceId.
     */
    public int getTaskStatusDescription() {
        TaskStatus taskStatus = getTaskStatus();
        if (taskStatus == TaskStatus.ACCEPTED && !isDecline()) {
            taskStatus = TaskStatus.ACKNOWLEDGED;
        }
        return taskStatus.passiveResourceId;
    }

    /**
     * A missing "accept" field counts as 0, and so both next-status methods treat a task without
     * that field as one that is only acknowledged.
     */
    public int getAcceptOptionalFieldValue() {
        AppOptionalField acceptOptionalField = getAppOptionalField("accept");
        return acceptOptionalField == null ? 0 : Utils.toInt(acceptOptionalField.getValue());
    }

    /**
     * Taxi tasks go ASSIGNED, then ACCEPTED, ARRIVED, STARTED and SUCCESSFUL. From ASSIGNED the
     * "accept" value picks the first step: 0 gives ACKNOWLEDGED, 1 gives ACCEPTED, and any other
     * value jumps to ARRIVED. Statuses not listed, taxi ACKNOWLEDGED included, fall through to
     * NONE.
     */
    public TaskStatus getNextPositiveStatus() {
        if (isTaxiTask()) {
            switch (getTaskStatus()) {
                case ASSIGNED:
                    int acceptValue = getAcceptOptionalFieldValue();
                    return acceptValue == 0 ? TaskStatus.ACKNOWLEDGED : (acceptValue == 1 ? TaskStatus.ACCEPTED : TaskStatus.ARRIVED);
                case ACCEPTED:
                    return TaskStatus.ARRIVED;
                case ARRIVED:
                    return TaskStatus.STARTED;
                case STARTED:
                    return TaskStatus.SUCCESSFUL;
            }
        } else {
            // For other tasks, an "accept" value other than 0 or 1 on an ASSIGNED task skips
            // straight to STARTED; for example, a value of 2 gives STARTED. STARTED leads to
            // ARRIVED only when the arrive option is on, otherwise straight to SUCCESSFUL.
            switch (getTaskStatus()) {
                case ASSIGNED:
                    int acceptValue1 = getAcceptOptionalFieldValue();
                    return acceptValue1 == 0 ? TaskStatus.ACKNOWLEDGED : (acceptValue1 == 1 ? TaskStatus.ACCEPTED : TaskStatus.STARTED);
                case STARTED:
                    return hasArriveOption() ? TaskStatus.ARRIVED : TaskStatus.SUCCESSFUL;
                case ACCEPTED:
                case ACKNOWLEDGED:
                    return TaskStatus.STARTED;
                case ARRIVED:
                    return TaskStatus.SUCCESSFUL;
            }
        }
        return TaskStatus.NONE;
    }

    /**
     * Picks the status behind the negative action, or NONE when there is none;
     * isNegativeButtonEnable relies on that NONE. On an ASSIGNED task, "accept" 1 offers DECLINED,
     * and 2 offers CANCELED unless the cancel button is hidden. ACCEPTED offers only CANCELED.
     * ARRIVED offers CANCELED for taxis and FAILED for others, each subject to its hide flag.
     */
    public TaskStatus getNextNegativeStatus() {
        switch (getTaskStatus()) {
            case ASSIGNED:
                int acceptValue = getAcceptOptionalFieldValue();
                if (acceptValue == 1) {
                    return TaskStatus.DECLINED;
                }else if (acceptValue == 2 && !isHideCancelOption()){
                    return TaskStatus.CANCELED;
                }else{
                    return TaskStatus.NONE;
                }

            case ACCEPTED:
                return isHideCancelOption() ? TaskStatus.NONE : TaskStatus.CANCELED;
            case ARRIVED:
                return isTaxiTask() ? (isHideCancelOption() ? TaskStatus.NONE : TaskStatus.CANCELED) : (isHideFailedOption() ? TaskStatus.NONE : TaskStatus.FAILED);
            // A STARTED taxi task offers FAILED. A STARTED non-taxi task with "arrived" set to 1
            // offers CANCELED; with the arrive option off it offers FAILED. The matching hide flag
            // can turn either result into NONE.
            case STARTED:
                if (getVertical() == 1) {
                    return isHideFailedOption() ? TaskStatus.NONE : TaskStatus.FAILED;
                }

                AppOptionalField arriveOptionalField = getAppOptionalField("arrived");
                int arriveValue = arriveOptionalField == null ? 0 : Utils.toInt(arriveOptionalField.getValue());
                if (arriveValue == 1) {
                    return isHideCancelOption() ? TaskStatus.NONE : TaskStatus.CANCELED;
                }

                return isHideFailedOption() ? TaskStatus.NONE : TaskStatus.FAILED;
        }
        return TaskStatus.NONE;
    }

    /**
     * Same test as getVertical() == 1; a missing vertical reads as 0, so tasks without it are
     * never taxis.
     */
    public boolean isTaxiTask() {
        return getVertical() == 1;
    }

    /**
     * True only when the "is_delivery_disabled" optional field exists with the value 1.
     */
    public boolean isDeliveryDisable() {
        AppOptionalField deliveryOptionalField = getAppOptionalField("is_delivery_disabled");
        if (null != deliveryOptionalField) {
            int failedValue = Utils.toInt(deliveryOptionalField.getValue());
            return (failedValue == 1);
        }
        return false;
    }

    /**
     * Returns 0 when the "successful_radius" field is absent.
     */
    public int getSuccessFulRadius() {
        AppOptionalField distanceEnabled = getAppOptionalField("successful_radius");
        return distanceEnabled != null ? Utils.toInt(distanceEnabled.getValue()) : 0;
    }

    /**
     * For PICK_UP tasks the pickup phone is tried first, with customer_phone passed as the
     * alternative; every other type uses customer_phone alone.
     */
    public String getPhoneNumber() {
        return getTaskType() == Constants.TaskType.PICK_UP ? Utils.assign(job_pickup_phone, customer_phone) : Utils.assign(customer_phone);
    }

    public LatLng getLatLng() {
        String lat;
        String lng;
        switch (getTaskType()) {
            case PICK_UP:
                lat = job_pickup_latitude;
                lng = job_pickup_longitude;
                break;
            default:
            case DELIVERY:
                lat = job_latitude;
                lng = job_longitude;
                break;
        }
        final double latitude = Utils.toDouble(lat);
        final double longitude = Utils.toDouble(lng);
        return latitude == 0 && longitude == 0 ? null : new LatLng(latitude, longitude);
    }

    /**
     * Writes into the same pair getLatLng reads for the current type, so a set followed by a get
     * returns the same point. String.valueOf turns 12.5 into "12.5". latLng is dereferenced at
     * once and must not be null.
     */
    public void setLatLng(final LatLng latLng) {
        final String lat = String.valueOf(latLng.latitude);
        final String lng = String.valueOf(latLng.longitude);
        switch (getTaskType()) {
            case PICK_UP:
                job_pickup_latitude = lat;
                job_pickup_longitude = lng;
                break;
            default:
            case DELIVERY:
                job_latitude = lat;
                job_longitude = lng;
                break;
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        // Tasks match when the customer, address, pickup, status, time and description texts are
        // equal after Utils.assign, and has_pickup and job_id are equal. Fields outside this list,
        // such as fare, history or route numbers, do not affect the result.
        if (o == null) {
            return false;
        }
        if (o instanceof Task) {
            final Task task = (Task) o;
            if (!Utils.assign(customer_email).equals(Utils.assign(task.customer_email))) return false;
            if (!Utils.assign(customer_phone).equals(Utils.assign(task.customer_phone))) return false;
            if (!Utils.assign(customer_username).equals(Utils.assign(task.customer_username))) return false;
            if (!Utils.assign(job_address).equals(Utils.assign(task.job_address))) return false;
            if (!Utils.assign(job_delivery_datetime).equals(Utils.assign(task.job_delivery_datetime)))
                return false;
            if (!Utils.assign(job_description).equals(Utils.assign(task.job_description))) return false;
            if (!Utils.assign("" + job_id).equals(Utils.assign("" + task.job_id))) return false;
            if (!Utils.assign(job_latitude).equals(Utils.assign(task.job_latitude))) return false;
            if (!Utils.assign(job_longitude).equals(Utils.assign(task.job_longitude))) return false;
            if (has_pickup != task.has_pickup) return false;
            if (!Utils.assign(job_pickup_address).equals(Utils.assign(task.job_pickup_address)))
                return false;
            if (!Utils.assign(job_pickup_datetime).equals(Utils.assign(task.job_pickup_datetime)))
                return false;
            if (!Utils.assign(job_pickup_latitude).equals(Utils.assign(task.job_pickup_latitude)))
                return false;
            if (!Utils.assign(job_pickup_longitude).equals(Utils.assign(task.job_pickup_longitude)))
                return false;
            if (!Utils.assign(job_pickup_name).equals(Utils.assign(task.job_pickup_name))) return false;
            if (!Utils.assign(job_pickup_phone).equals(Utils.assign(task.job_pickup_phone))) return false;
            if (!Utils.assign(job_status).equals(Utils.assign(task.job_status))) return false;
            if (!Utils.assign(job_time).equals(Utils.assign(task.job_time))) return false;
            return Utils.assign(String.valueOf(job_id)).equals(Utils.assign(String.valueOf(task.job_id)));
        }
        return false;
    }

    /**
     * The taxi label takes priority: a task whose vertical is 1 is labelled taxi whatever its
     * job_type.
     */
    public String getTaskTypeText(final Context context) {
        return getVertical() == 1 ? Restring.getString(context, R.string.taxi) : Restring.getString(context, getTaskType().resourceId);
    }

    /**
     * Both marker icons follow the current status, so changing job_status changes the map marker.
     */
    public int getSelectedMarkerIcon() {
        return getTaskStatus().selectedMarkerResourceId;
    }

    public int getMarkerIcon() {
        return getTaskStatus().markerResourceId;
    }

    /**
     * True when the "accept" optional field is 1, the same value for which getNextNegativeStatus
     * offers DECLINED on an ASSIGNED task.
     */
    public boolean isDecline() {
        AppOptionalField acceptOptionalField = getAppOptionalField("accept");
        if (null != acceptOptionalField) {
            int acceptValue = Utils.toInt(acceptOptionalField.getValue());
            return (acceptValue == 1);
        }
        return false;
    }

    /**
     * When this is true, getNextNegativeStatus returns NONE wherever it would otherwise offer
     * FAILED.
     */
    public boolean isHideFailedOption() {
        AppOptionalField failedOptionalField = getAppOptionalField("failed_btn");
        if (null != failedOptionalField) {
            int failedValue = Utils.toInt(failedOptionalField.getValue());
            return (failedValue == 1);
        }
        return false;
    }

    /**
     * When this is true, getNextNegativeStatus returns NONE wherever it would otherwise offer
     * CANCELED.
     */
    public boolean isHideCancelOption() {
        AppOptionalField cancelOptionalField = getAppOptionalField("cancel_btn");
        if (null != cancelOptionalField) {
            int cancelValue = Utils.toInt(cancelOptionalField.getValue());
            return (cancelValue == 1);
        }
        return false;
    }

    /**
     * Requires fields and its reference image list to both exist, and the list to hold at least
     * one entry.
     */
    public boolean hasReferenceImages() {
        return fields != null && fields.getRef_images() != null && !fields.getRef_images().isEmpty();
    }

    public boolean hasNotes() {
        return hasAppOptionalField("notes");
    }

    public boolean hasBarcode() {
        return hasAppOptionalField("barcode");
    }

    public boolean hasImages() {
        return hasAppOptionalField("images");
    }

    public boolean hasSignature() {
        return hasAppOptionalField("signature");
    }

    public boolean hasImagesCaption() {
        return hasAppOptionalField("images_caption");
    }

    /**
     * An option is on only when its field exists and its value parses to 1; an absent field or any
     * other value means off.
     */
    public boolean hasAppOptionalField(String type) {
        AppOptionalField appOptionalField = getAppOptionalField(type);
        return appOptionalField == null ? false : Utils.toInt(appOptionalField.getValue()) == 1;
    }

    /**
     * Scans the optional fields in order and returns the first whose label equals type exactly,
     * case included. It returns null when type, fields or the optional field list is null, or when
     * nothing matches.
     */
    public AppOptionalField getAppOptionalField(String type) {
        if (type == null || fields == null) {
            return null;
        }
        final ArrayList<AppOptionalField> appOptionalFields = fields.getApp_optional_fields();
        if (appOptionalFields == null) {
            return null;
        }
        for (AppOptionalField optionalField : appOptionalFields) {
            if (optionalField.getLabel().equals(type)) {
                return optionalField;
            }
        }
        return null;
    }

    /**
     * True only when fields exists and its custom field list is non-null and non-empty.
     */
    public boolean hasCustomFields() {
        if(null == fields){
            return false;
        }
        ArrayList<CustomField> customField = fields.getCustom_field();
        return customField != null && !customField.isEmpty();
    }

    public boolean hasDelivery() {
        return has_delivery == 1;
    }

    public boolean hasPickup() {
        return has_pickup == 1;
    }

    /**
     * Concatenation makes the id text, so an unset pickup_job_id reads as "0" and never as null.
     */
    public String getPickupJobId() {
        return Utils.assign("" + pickup_job_id);
    }

    /**
     * Same "arrived" test that getNextPositiveStatus, isEditable and getNextNegativeStatus depend
     * on; a missing field means no arrive step.
     */
    public boolean hasArriveOption() {
        AppOptionalField arriveOptionalField = getAppOptionalField("arrived");
        int arriveValue = arriveOptionalField == null ? 0 : Utils.toInt(arriveOptionalField.getValue());
        return arriveValue == 1;
    }

    public boolean hasSliders() {
        AppOptionalField sliderOptionalField = getAppOptionalField("slider");
        int sliderValue = sliderOptionalField == null ? 0 : Utils.toInt(sliderOptionalField.getValue());
        return sliderValue == 1;
    }

    /**
     * Masking needs both the "masking" option set to 1 and isAdminTask being true.
     */
    public boolean hasMasking() {
        AppOptionalField maskingOptionalField = getAppOptionalField("masking");
        int maskingValue = maskingOptionalField == null ? 0 : Utils.toInt(maskingOptionalField.getValue());
        return maskingValue == 1 && isAdminTask();
    }

    /**
     * A null value reads as 0; any other text goes straight to Double.parseDouble.
     */
    public double getDistance() {
        return total_distance_travelled == null ? 0d : Double.parseDouble(total_distance_travelled);
    }

    /**
     * Multiplies the parsed value by 1000 and truncates to a long, so "12.5" gives 12500. A null
     * value, or any exception while parsing, gives 0.
     */
    public long getRideTimeTillArrived() {
        try {
            return total_time == null ? 0 : (long) (Double.parseDouble(total_time) * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * The existing comment marks 1 as taxi; a null string reads as 0.
     */
    public int getVertical() {// 1 for taxi
        return vertical == null ? 0 : Utils.toInt(vertical);
    }

    public void setLinkedLineStatus(int status) {
        this.linkedStatus = status;
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    public String getPickupDeliveryRelationship(){
        return this.pickup_delivery_relationship;
    }

    public int getRelated_job_type() {
        return related_job_type;
    }

    public int getRelated_job_count() {
        return related_job_count;
    }

    /**
     * Maps related_job_type through Constants.RelatedTaskType and returns the string resource id
     * of the result.
     */
    public int getRelatedTaskText() {
        return Constants.RelatedTaskType.RelatedTaskType(related_job_type).resourceId;
    }

    /**
     * Enabled exactly when getNextNegativeStatus has somewhere to go, that is, anything but NONE.
     */
    public boolean isNegativeButtonEnable() {
        return getNextNegativeStatus() != TaskStatus.NONE;
    }

    public String getDriverJobTotal() {
        return driver_job_total;
    }

    public void setDriver_job_total(String driver_job_total) {
        this.driver_job_total = driver_job_total;
    }

    public String getCustomerJobTotal() {
        return customer_job_total;
    }

    public Float getCustomer_rating() {
        return customer_rating;
    }

    public void setCustomerRating(Float rating) {
        this.customer_rating = rating;
    }

    /**
     * Needs both the task-level flag in fields to be 1 and the fleet info from AppManager to exist
     * with rating and comment enabled.
     */
    public boolean isRatingAndCommentEnable() {
        return this.fields != null && fields.get_is_rating_comment_enabled() == 1 && AppManager.getInstance().getFleetInfo() != null && AppManager.getInstance().getFleetInfo().isRatingAndCommentEnable();
    }

    /**
     * The app-wide invoicing switch must be on, and this task's fields must carry extras that hold
     * an invoice.
     */
    public boolean hasInvoice(final Context context) {
        return AppManager.getInstance().isInVoicingModuleEnabled(context) && this.fields != null && fields.hasExtras() && fields.getExtras().hasInvoice();
    }

    /**
     * Returns -1 when the "auto_arrival_distance" field is absent, so callers can tell a missing
     * setting from a configured 0.
     */
    public int getAutoArrivalDistance() {
        AppOptionalField deliveryOptionalField = getAppOptionalField("auto_arrival_distance");
        if (null != deliveryOptionalField) {
            return Utils.toInt(deliveryOptionalField.getValue());
        }
        return -1;
    }

    /**
     * Writes the same is_otp_generated field that isOtpNotVerified reads.
     */
    public void setOtpVerified( int isVerified ) {
        this.is_otp_generated = isVerified;
    }

    public boolean isOtpNotVerified() {
        return this.is_otp_generated == 1;
    }

    /**
     * The pickup email is tried first, with customer_email passed as the alternative, for every
     * task type.
     */
    public String getCustomer_email() {
        return Utils.assign(job_pickup_email, customer_email);
    }

    public int getMoreTaskCount() {
        return other_dates_job_count;
    }

    public String getBarcode() {
        return barcode;
    }

    public ArrayList<Integer> getRelated_job_indexes() {
        return related_job_indexes;
    }

    public void setRelated_job_indexes(ArrayList<Integer> related_job_indexes) {
        this.related_job_indexes = related_job_indexes;
    }
    public int getRouteNumber() {
        return routeNumber;
    }

    public void setRouteNumber(int routeNumber) {
        this.routeNumber = routeNumber;
    }

    /**
     * The int flag is exposed as a boolean that is true only for 1; the same rule applies to
     * getIsFilterEnabled.
     */
    public boolean getIsLastRouteTask() {
        return this.isLastRouteTask ==1;
    }

    public void setIsLastRouteTask(int isLastRouteTask) {
        this.isLastRouteTask = isLastRouteTask;
    }

    public int getParentRouteNumber() {
        return parentRouteNumber;
    }
    public void setParentRouteNumber(int parentRouteNumber) {
        this.parentRouteNumber = parentRouteNumber;
    }
    public boolean getIsFilterEnabled() {
        return isFilterEnabled==1;
    }
    public void setIsFilterEnabled(int isFilterEnabled) {
        this.isFilterEnabled = isFilterEnabled;
    }

    public String getRoute_id() {
        return route_id;
    }
    /**
     * Returned as decimal text, so a capacity of 0 reads as "0".
     */
    public String getJob_capacity() {
        return job_capacity + "";
    }
    public String getUser_id() {
        return user_id;
    }

    /**
     * For a merchant fleet the task belongs to the merchant when its user_id matches the fleet's
     * user id; for any other fleet it does when the ids differ. A null user_id never matches, so
     * on a non-merchant fleet it yields true. Any exception, for example missing fleet info,
     * yields false.
     */
    public boolean isMerchantTask() {
        try{
            String fleetUserID = AppManager.getInstance().getFleetInfo().getUserIdInString();
            boolean isMerchantFleet = AppManager.getInstance().getFleetInfo().isMerchant() ;

            if(isMerchantFleet){
                return fleetUserID.equalsIgnoreCase(this.getUser_id());
            }else {
                return !fleetUserID.equalsIgnoreCase(this.getUser_id());
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Mirror of isMerchantTask: whenever no exception occurs, exactly one of the two is true. Here
     * an exception yields true, so a missing fleet info makes the task count as an admin task,
     * which in turn lets hasMasking pass.
     */
    public boolean isAdminTask() {
        try{
            String fleetUserID = AppManager.getInstance().getFleetInfo().getUserIdInString();
            boolean isMerchantFleet = AppManager.getInstance().getFleetInfo().isMerchant() ;

            if(isMerchantFleet){
                return !fleetUserID.equalsIgnoreCase(this.getUser_id());
            }else {
                return fleetUserID.equalsIgnoreCase(this.getUser_id());
            }
        }catch (Exception e){
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Every link is checked for null before use. All of these must hold: broadcast type 4,
     * shortest-time mode, and shortest-time pooling enabled.
     */
    public boolean isPoolingEnabled(){
        return getFields() != null && getFields().getAutoAssign() != null && getFields().getAutoAssign().getBroadcastType() == 4 && getFields().getAutoAssign().isShortestTime() && getFields().getAutoAssign().is_shortest_time_pool_enabled();
    }
}
