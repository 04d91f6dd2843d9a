package obvalin.sdk;

import java.util.HashMap;

/**
 * Agent details the host app hands over in {@link ObvalinConfigAttributes}; saved with it through Gson
 */
public class CaptureUserData {
    private String fullName;
    private String email;
    private String phoneNumber;
    private String countryCode;
    private double latitude;
    private double longitude;
    private HashMap<String, Object> custom_attributes;

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * @return host attributes; "app_name" is used to build the agent's user name
     */
    public HashMap<String, Object> getCustom_attributes() {
        return custom_attributes;
    }
}
