package obvalin.model;

/** Value of a table's location cell, serialised by Gson as {"add", "lat", "lng"}. */
public final class CustomFieldTableValue {
    private String add;
    private String lat;
    private String lng;

    public CustomFieldTableValue(String address, String latitude, String longitude) {
        this.add = address;
        this.lat = latitude;
        this.lng = longitude;
    }
}
