package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Subscription plan of a freelancer fleet (shown on the profile screen). */
public final class SubscriptionPlan implements Parcelable {

    @SerializedName("start_date")
    @Expose
    private String startDate;

    @SerializedName("end_date")
    @Expose
    private String endDate;

    @SerializedName("plan_name")
    @Expose
    private String planName;

    @SerializedName(value = "plan_description", alternate = {"plan_descrption"})
    @Expose
    private String planDescription;

    // null when not sent, -1 for unlimited tasks
    @SerializedName("tasks_count")
    @Expose
    private Integer tasksCount;

    private SubscriptionPlan(Parcel in) {
        startDate = in.readString();
        endDate = in.readString();
        planName = in.readString();
        planDescription = in.readString();
        tasksCount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<SubscriptionPlan> CREATOR = new Creator<SubscriptionPlan>() {
        @Override
        public SubscriptionPlan createFromParcel(Parcel in) {
            return new SubscriptionPlan(in);
        }

        @Override
        public SubscriptionPlan[] newArray(int size) {
            return new SubscriptionPlan[size];
        }
    };

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPlanName() {
        return planName;
    }

    public String getPlanDescrption() {
        return planDescription;
    }

    public Integer getTasksCount() {
        return tasksCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(planName);
        dest.writeString(planDescription);
        dest.writeValue(tasksCount);
    }
}
