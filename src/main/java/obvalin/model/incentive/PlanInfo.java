package obvalin.model.incentive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlanInfo implements Parcelable {

    @SerializedName("bulk_task_target")
    @Expose
    private List<BulkTaskTarget> bulkTaskTarget = new ArrayList<>();
    @SerializedName("pertask_target")
    @Expose
    private PertaskTarget pertaskTarget;

    protected PlanInfo(Parcel in) {
        bulkTaskTarget = in.createTypedArrayList(BulkTaskTarget.CREATOR);
        pertaskTarget = in.readParcelable(PertaskTarget.class.getClassLoader());
    }

    public static final Creator<PlanInfo> CREATOR = new Creator<PlanInfo>() {
        @Override
        public PlanInfo createFromParcel(Parcel in) {
            return new PlanInfo(in);
        }

        @Override
        public PlanInfo[] newArray(int size) {
            return new PlanInfo[size];
        }
    };

    public PlanInfo() {
    }

    public List<BulkTaskTarget> getBulkTaskTarget() {
        return bulkTaskTarget == null ? new ArrayList<>() : bulkTaskTarget;
    }

    public PertaskTarget getPertaskTarget() {
        return pertaskTarget;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(bulkTaskTarget);
        dest.writeParcelable(pertaskTarget, flags);
    }
}
