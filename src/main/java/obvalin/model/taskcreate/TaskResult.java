/*
 * Groups the tasks returned by a creation request into pickups, deliveries and appointments lists,
 * which Gson fills from the matching JSON keys and which pass between components as a Parcelable.
 * The three lists are written and read in the same fixed order. Each Task element goes through
 * writeList and readList by value type, so Task has to be a type that Parcel can write, such as a
 * Parcelable.
 */
package obvalin.model.taskcreate;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import obvalin.model.Task;

public class TaskResult implements Parcelable {

    @SerializedName("pickups")
    @Expose
    private List<Task> pickups = null;
    @SerializedName("deliveries")
    @Expose
    private List<Task> deliveries = null;
    @SerializedName("appointments")
    @Expose
    private List<Task> appointments = null;


    protected TaskResult(Parcel in) {
        // readList fills an existing list, so the targets must exist first
        pickups = new ArrayList<>();
        deliveries = new ArrayList<>();
        appointments = new ArrayList<>();
        in.readList(pickups, Task.class.getClassLoader());
        in.readList(deliveries, Task.class.getClassLoader());
        in.readList(appointments, Task.class.getClassLoader());
    }

    public static final Creator<TaskResult> CREATOR = new Creator<TaskResult>() {
        @Override
        public TaskResult createFromParcel(Parcel in) {
            return new TaskResult(in);
        }

        @Override
        public TaskResult[] newArray(int size) {
            return new TaskResult[size];
        }
    };

    public TaskResult() {    }

    public List<Task> getPickups() {
        return pickups;
    }

    public void setPickups(List<Task> pickups) {
        this.pickups = pickups;
    }

    public List<Task> getDeliveries() {
        return deliveries;
    }

    public void setDeliveries(List<Task> deliveries) {
        this.deliveries = deliveries;
    }

    public List<Task> getAppointments() {
        return appointments;
    }

    public void setAppointments(List<Task> appointments) {
        this.appointments = appointments;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // A null list is written as a length of -1. readList then adds nothing to the empty list
        // the constructor made, so a null list comes back as an empty one rather than null.
        dest.writeList(pickups);
        dest.writeList(deliveries);
        dest.writeList(appointments);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
