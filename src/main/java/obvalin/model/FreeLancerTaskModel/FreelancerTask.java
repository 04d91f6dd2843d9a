package obvalin.model.FreeLancerTaskModel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import obvalin.appdata.Dependencies;
import obvalin.model.NewTask;
import obvalin.utility.DateUtils;
import obvalin.utility.Utils;

/**
 * Only pickups and deliveries travel through the parcel, so timeForSorting and
 * distanceOfTaskFromUser are null in any copy rebuilt through CREATOR.
 */
public final class FreelancerTask implements android.os.Parcelable {

    @SerializedName("pickups")
    @Expose
    private List<NewTask> pickups;

    @SerializedName("deliveries")
    @Expose
    private List<NewTask> deliveries;
    private String timeForSorting;
    /**
     * Holds a LatLng position, not a numeric distance.
     */
    private LatLng distanceOfTaskFromUser;

    /**
     * Reads pickups and then deliveries, the same order writeToParcel writes them; swapping either
     * side mixes up the two lists.
     */
    protected FreelancerTask(Parcel in) {
        pickups = in.createTypedArrayList(NewTask.CREATOR);
        deliveries = in.createTypedArrayList(NewTask.CREATOR);
    }

    public static final Creator<FreelancerTask> CREATOR = new Creator<FreelancerTask>() {
        @Override
        public FreelancerTask createFromParcel(Parcel in) {
            return new FreelancerTask(in);
        }

        @Override
        public FreelancerTask[] newArray(int size) {
            return new FreelancerTask[size];
        }
    };

    public List<NewTask> getPickups() {
        return pickups;
    }

    public List<NewTask> getDeliveries() {
        return deliveries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(pickups);
        dest.writeTypedList(deliveries);
    }

    /**
     * <P>This check need for knowing whether this object contain pickup AND delivery tasks both</P>
     *
     * @return true if the agent is assigned PICKUP AND DELIVERY tasks both, false otherwise
     */
    public boolean isPickupAndDelivery() {
        // A null list and an empty one are both judged by Utils.isEmpty. When both lists are
        // empty, this check and the two below all return false.
        return !Utils.isEmpty(pickups) && !Utils.isEmpty(deliveries);
    }

    /**
     * <P>This check need for knowing whether this object contain pickup task only or not</P>
     *
     * @return true if the agent is assigned PICKUP task ONLY, false otherwise
     */
    public boolean isPickUpOnly() {
        return !Utils.isEmpty(pickups) && Utils.isEmpty(deliveries);
    }

    /**
     * <P>This check need for knowing whether this object contain delivery task only or not</P>
     *
     * @return true if the agent is assigned DELIVERY task ONLY, false otherwise
     */
    public boolean isDeliveryOnly() {
        return !Utils.isEmpty(deliveries) && Utils.isEmpty(pickups);
    }

    public String getTimeForSorting(Context context) {
        // The stored value goes through Utils.assign with "N/A" as the fallback, then is formatted
        // with the date-and-time format for this context.
        return DateUtils.getInstance().parseDateAs(Utils.assign(timeForSorting, "N/A"), Dependencies.getDateAndTimeFormat(context), context);
    }

    public void setTimeForSorting(String timeForSorting) {
        this.timeForSorting = timeForSorting;
    }

    public LatLng getDistanceOfTaskFromUser() {
        return distanceOfTaskFromUser;
    }

    public void setDistanceOfTaskFromUser(LatLng distanceOfTaskFromUser) {
        this.distanceOfTaskFromUser = distanceOfTaskFromUser;
    }
}
