/*
 * Holds one FleetDetail in the fleet_details field, returned by its getter.
 */
package obvalin.sdk.models;

public class Data {
    private FleetDetail fleet_details;

    public FleetDetail getFleetDetails() {
        return fleet_details;
    }
}
