/*
 * Availability value that carries either a single status or a list of nested entries of the same
 * type, depending on which constructor builds it.
 */
package obvalin.model.availability;

import java.util.ArrayList;

public final class AvailabilityCustomData {

    private int availableStatus;
    private ArrayList<AvailabilityCustomData> availabilityCustomDatas = new ArrayList<>();

    /**
     * Sets only the status; the list stays empty.
     */
    public AvailabilityCustomData(final int availableStatus) {
        this.availableStatus = availableStatus;
    }

    /**
     * Stores the given list itself as the nested entries, and leaves the status at 0.
     */
    public AvailabilityCustomData(final ArrayList<AvailabilityCustomData> arrayListPerHourStatus) {
        this.availabilityCustomDatas = arrayListPerHourStatus;
    }

    public int getAvailableStatus() {
        return availableStatus;
    }

    public ArrayList<AvailabilityCustomData> getAvailabilityCustomDatas() {
        return availabilityCustomDatas;
    }
}
