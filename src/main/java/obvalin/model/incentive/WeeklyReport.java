/*
 * Holds one report row with a creation datetime string, a count of tasks completed and an
 * incentive amount, mapped by Gson from JSON and parceled for transfer between Android components.
 * The parceling order is incentives, creationDatetime, taskCompletedToday. This differs from the
 * field declaration order but is the same in both the Parcel constructor and writeToParcel.
 */
package obvalin.model.incentive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeeklyReport implements Parcelable {

    @SerializedName("creation_datetime")
    @Expose
    private String creationDatetime;
    @SerializedName("task_completed_today")
    @Expose
    private int taskCompletedToday;
    @SerializedName("incentives")
    @Expose
    private int incentives;

    /**
     * Casts each readValue result to its type. Since the String sits between the two Integers,
     * changing the order on only one side would throw ClassCastException rather than swap numbers.
     */
    protected WeeklyReport(Parcel in) {
        incentives = (Integer) in.readValue(Integer.class.getClassLoader());
        creationDatetime = (String) in.readValue(String.class.getClassLoader());
        taskCompletedToday = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<WeeklyReport> CREATOR = new Creator<WeeklyReport>() {
        @Override
        public WeeklyReport createFromParcel(Parcel in) {
            return new WeeklyReport(in);
        }

        @Override
        public WeeklyReport[] newArray(int size) {
            return new WeeklyReport[size];
        }
    };

    public WeeklyReport() {
    }

    public int getIncentives() {
        return incentives;
    }

    public void setIncentives(int incentives) {
        this.incentives = incentives;
    }

    /**
     * The datetime stays a raw string; no parsing happens here.
     */
    public String getCreationDatetime() {
        return creationDatetime;
    }

    public void setCreationDatetime(String creationDatetime) {
        this.creationDatetime = creationDatetime;
    }

    public int getTaskCompletedToday() {
        return taskCompletedToday;
    }

    public void setTaskCompletedToday(int taskCompletedToday) {
        this.taskCompletedToday = taskCompletedToday;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(incentives);
        dest.writeValue(creationDatetime);
        dest.writeValue(taskCompletedToday);
    }
}
