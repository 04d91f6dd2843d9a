/*
 * Holds the geofence job type that Gson reads from the geofence_job_type key; the no-argument
 * constructor sets -1, which stays when the key is absent.
 */
package obvalin.model.autoassign;

import com.google.gson.annotations.SerializedName;

public class Geofence {

    @SerializedName("geofence_job_type")
    private int geofenceJobType;

    /**
     * Gson uses this constructor, so -1 remains whenever the JSON lacks the key.
     */
    public Geofence() {
        this.geofenceJobType = -1;
    }

    public void setGeofenceJobType(int geofenceJobType) {
        this.geofenceJobType = geofenceJobType;
    }

    public int getGeofenceJobType() {
        return geofenceJobType;
    }
}
