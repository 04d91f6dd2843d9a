/*
 * Describes one per-task incentive band with three int values, start_from_task, end_on_task and
 * incentive, which Gson reads from JSON. The band is copied across Android components as a
 * Parcelable. All three fields are settable, and the Parcel constructor and writeToParcel must
 * keep the same field order.
 */
package obvalin.model.incentive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PertaskTarget implements Parcelable {

    @SerializedName("start_from_task")
    @Expose
    private int startFromTask;
    @SerializedName("end_on_task")
    @Expose
    private int endOnTask;
    @SerializedName("incentive")
    @Expose
    private int incentive;

    /**
     * Each int is read back from the Integer that writeValue boxed. Because all three share one
     * type, a changed order here or in writeToParcel would not fail; it would silently mix up the
     * values.
     */
    protected PertaskTarget(Parcel in) {
        startFromTask = (Integer) in.readValue(Integer.class.getClassLoader());
        endOnTask = (Integer) in.readValue(Integer.class.getClassLoader());
        incentive = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<PertaskTarget> CREATOR = new Creator<PertaskTarget>() {
        @Override
        public PertaskTarget createFromParcel(Parcel in) {
            return new PertaskTarget(in);
        }

        @Override
        public PertaskTarget[] newArray(int size) {
            return new PertaskTarget[size];
        }
    };

    public PertaskTarget() {
    }

    public int getStartFromTask() {
        return startFromTask;
    }

    public void setStartFromTask(int startFromTask) {
        this.startFromTask = startFromTask;
    }

    public int getEndOnTask() {
        return endOnTask;
    }

    public void setEndOnTask(int endOnTask) {
        this.endOnTask = endOnTask;
    }

    public int getIncentive() {
        return incentive;
    }

    public void setIncentive(int incentive) {
        this.incentive = incentive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(startFromTask);
        dest.writeValue(endOnTask);
        dest.writeValue(incentive);
    }
}
