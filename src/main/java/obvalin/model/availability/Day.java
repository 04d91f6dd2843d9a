/*
 * One calendar day of availability. Its slots, blocked flag and date come from JSON through Gson,
 * while the status-changed, edit and view flags have no @SerializedName and are set by the app at
 * runtime. clone() gives a copy for editing.
 */
package obvalin.model.availability;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public final class Day implements Serializable, Cloneable {

    @SerializedName("slots")
    @Expose
    private ArrayList<Slot> slots = new ArrayList<>();
    @SerializedName("is_day_blocked")
    @Expose
    private int isDayBlocked;
    @SerializedName("date_time")
    @Expose
    private String dateTime;
    /**
     * Runtime-only flag, set by the app when a slot's status changes.
     */
    private boolean isAvailableStatusChanged;
    private boolean isEdit;
    private boolean isView;

    /**
     * Prints only the slots, so two days with equal slots print the same.
     */
    @Override
    public String toString() {
        return "Day{" +
                "slots=" + slots +
                '}';
    }

    /**
     * Shallow copy from Object.clone: the copy shares the same slots list and Slot objects, so
     * changing a slot through either day shows in both.
     */
    @Override
    public Day clone() throws CloneNotSupportedException {
        return (Day) super.clone();
    }

    /**
     * A day is blocked only when is_day_blocked is exactly 1.
     */
    public boolean getIsDayBlocked() {
        return isDayBlocked == 1;
    }

    public void setIsDayBlocked(int isDayBlocked) {
        this.isDayBlocked = isDayBlocked;
    }

    public String getDateTime() {
        return dateTime;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }

    public void setSlots(ArrayList<Slot> slots) {
        this.slots = slots;
    }

    public void setAvailableStatusChanged(boolean availableStatusChanged) {
        isAvailableStatusChanged = availableStatusChanged;
    }

    public boolean isAvailableStatusChanged() {
        return isAvailableStatusChanged;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public boolean isView() {
        return isView;
    }

    public void setView(boolean view) {
        isView = view;
    }
}
