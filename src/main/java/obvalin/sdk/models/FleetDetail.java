package obvalin.sdk.models;

/**
 * Fleet returned by checkFleetDetails (field fleet_details of {@link Data})
 */
public class FleetDetail {
    private String access_token;

    public String getaccess_token() {
        return access_token;
    }
}
