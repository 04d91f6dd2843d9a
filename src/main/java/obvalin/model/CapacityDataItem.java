/*
 * Capacity record for one fleet. Gson fills it from JSON through the SerializedName keys, and it
 * moves between components as a Parcelable. Only available capacity and total capacity have
 * getters; the ids, timestamps and capacity field are kept and carried through the parcel but not
 * read by any method here.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CapacityDataItem implements Parcelable {

    @SerializedName("creation_datetime")
    private String creationDatetime;

    @SerializedName("id")
    private int id;

    @SerializedName("fleet_id")
    private int fleetId;

    @SerializedName("updation_datetime")
    private String updationDatetime;

    @SerializedName("available_capacity")
    private int availableCapacity;

    @SerializedName("total_capacity")
    private int totalCapacity;

    @SerializedName("capacity")
    private int capacity;

    /**
     * Reads two strings and five ints in exactly the order writeToParcel writes them. A change to
     * either method needs the matching change in the other.
     */
    protected CapacityDataItem(Parcel in) {
        creationDatetime = in.readString();
        id = in.readInt();
        fleetId = in.readInt();
        updationDatetime = in.readString();
        availableCapacity = in.readInt();
        totalCapacity = in.readInt();
        capacity = in.readInt();
    }

    public static final Creator<CapacityDataItem> CREATOR = new Creator<CapacityDataItem>() {
        @Override
        public CapacityDataItem createFromParcel(Parcel in) {
            return new CapacityDataItem(in);
        }

        @Override
        public CapacityDataItem[] newArray(int size) {
            return new CapacityDataItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(creationDatetime);
        parcel.writeInt(id);
        parcel.writeInt(fleetId);
        parcel.writeString(updationDatetime);
        parcel.writeInt(availableCapacity);
        parcel.writeInt(totalCapacity);
        parcel.writeInt(capacity);
    }

    public int getAvailableCapacity() {
        return availableCapacity;
    }

    public int getTotalCapacity() {
        return totalCapacity;
    }
}
