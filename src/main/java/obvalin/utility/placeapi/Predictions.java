package obvalin.utility.placeapi;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import obvalin.model.subtask.Location;

/**
 * A place found by the search; lat/lng come with it or later from the place details
 */
public class Predictions {

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("place_id")
    private String placeId;

    @SerializedName("lat")
    private Double lat;

    @SerializedName("lng")
    private Double lng;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return description;
    }

    public String getPlaceID() {
        return placeId;
    }

    public void setLatLng(LatLng latLng) {
        lat = latLng.latitude;
        lng = latLng.longitude;
    }

    public Location getLocation() {
        return new Location(description, lat == null || lng == null ? null : new LatLng(lat, lng));
    }
}
