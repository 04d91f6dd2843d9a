/*
 * Holds one target entry with an Integer id and two String values, which Gson fills from the JSON
 * keys id, target_task and incentive. The entry can also pass between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must handle the three fields in the same
 * order: id, then targetTask, then incentive.
 */
package obvalin.model.incentive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BulkTaskTarget implements Parcelable {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("target_task")
    @Expose
    private String targetTask;

    @SerializedName("incentive")
    @Expose
    private String incentive;

    /**
     * Rebuilds the entry from a Parcel through CREATOR; readValue restores nulls, so a missing id
     * or string is still null after a round trip.
     */
    protected BulkTaskTarget(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        targetTask = (String) in.readValue(String.class.getClassLoader());
        incentive = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Creator<BulkTaskTarget> CREATOR = new Creator<BulkTaskTarget>() {
        @Override
        public BulkTaskTarget createFromParcel(Parcel in) {
            return new BulkTaskTarget(in);
        }

        @Override
        public BulkTaskTarget[] newArray(int size) {
            return new BulkTaskTarget[size];
        }
    };

    public BulkTaskTarget() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTargetTask() {
        return targetTask;
    }

    public String getIncentive() {
        return incentive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(targetTask);
        dest.writeValue(incentive);
    }
}
