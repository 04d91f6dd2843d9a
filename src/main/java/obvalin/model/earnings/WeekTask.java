/*
 * One task in the weekly earnings, holding its type, time, date, total, duration, order id,
 * distance and three int fields, passed as a Parcelable. The status int is turned into a
 * Constants.TaskStatus through getTaskStatusByValue, and getTaskStatusDescription takes that
 * status's passiveResourceId. The Parcel constructor and writeToParcel handle the seven strings
 * and then the three ints in the same order.
 */
package obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.appdata.Constants;

public final class WeekTask implements Parcelable {

    private String job_type;
    private String time;
    private String date;
    private String total;
    private String duration;
    private String order_id;
    private String distance;
    /**
     * Linked-line status set with setLinkedLineStatus and parcelled with the other ints.
     */
    private int linkedStatus;
    private int job_id;
    private int job_status;

    /**
     * Reads seven strings and then linkedStatus, job_id and job_status, in writeToParcel's order.
     */
    protected WeekTask(Parcel in) {
        job_type = in.readString();
        time = in.readString();
        date = in.readString();
        total = in.readString();
        duration = in.readString();
        order_id = in.readString();
        distance = in.readString();
        linkedStatus = in.readInt();
        job_id = in.readInt();
        job_status = in.readInt();
    }

    public static final Creator<WeekTask> CREATOR = new Creator<WeekTask>() {
        @Override
        public WeekTask createFromParcel(Parcel in) {
            return new WeekTask(in);
        }

        @Override
        public WeekTask[] newArray(int size) {
            return new WeekTask[size];
        }
    };

    /**
     * The int is boxed into an Integer on return, so it is never null here.
     */
    public Integer getJob_id() {
        return job_id;
    }

    public String getJob_type() {
        return job_type;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getTotal() {
        return total;
    }

    public String getDuration() {
        return duration;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * The setter name differs from the field it writes, which is linkedStatus, the value
     * getLinkedStatus returns.
     */
    public void setLinkedLineStatus(int linkedStatus) {
        this.linkedStatus = linkedStatus;
    }

    public int getLinkedStatus() {
        return linkedStatus;
    }

    /**
     * Looks up the status from job_status and returns its passiveResourceId, an int that callers
     * use as the description.
     */
    public int getTaskStatusDescription() {
        Constants.TaskStatus taskStatus = getTaskStatus();
        return taskStatus.passiveResourceId;
    }

    /**
     * Converts the job_status int into a Constants.TaskStatus on every call, with nothing cached.
     */
    public Constants.TaskStatus getTaskStatus() {
        return Constants.TaskStatus.getTaskStatusByValue(job_status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the seven strings and then the three ints, matching the constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(job_type);
        parcel.writeString(time);
        parcel.writeString(date);
        parcel.writeString(total);
        parcel.writeString(duration);
        parcel.writeString(order_id);
        parcel.writeString(distance);
        parcel.writeInt(linkedStatus);
        parcel.writeInt(job_id);
        parcel.writeInt(job_status);
    }

}
