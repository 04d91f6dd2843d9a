/*
 * One time slot in a day: the slot time text from the slot_timming key and an int availability
 * status that callers can change with the setter.
 */
package obvalin.model.availability;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Slot implements Serializable {

    @SerializedName("slot_timming")
    @Expose
    private String slotTimming;

    @SerializedName("available_status")
    @Expose
    private int availableStatus;

    public String getSlotTimming() {
        return slotTimming;
    }

    public int getAvailableStatus() {
        return availableStatus;
    }

    /**
     * Lets a slot's status change in place, which is seen by every Day holding this Slot,
     * including clones.
     */
    public void setAvailableStatus(final int availableStatus) {
        this.availableStatus = availableStatus;
    }
}
