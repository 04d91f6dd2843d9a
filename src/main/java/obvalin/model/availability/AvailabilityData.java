/*
 * Availability for a user as Gson reads it: the list of days, the username and an edit flag, all
 * marked @Expose and Serializable so it can be passed whole.
 */
package obvalin.model.availability;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class AvailabilityData implements Serializable {

    @SerializedName("days")
    @Expose
    private List<Day> days = new ArrayList<>();

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("fleet_calendar__edit_status")
    @Expose
    private int editStatus;

    public AvailabilityData() {
    }

    public List<Day> getDays() {
        return days;
    }

    /**
     * Editing is allowed only when editStatus is exactly 1; 0 or any other value means read-only.
     */
    public boolean isEdit() {
        return editStatus == 1;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }
}
