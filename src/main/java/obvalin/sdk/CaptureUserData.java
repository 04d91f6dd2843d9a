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

    public CaptureUserData() {
    }

    public CaptureUserData(String fullName, String email, String countryCode, String phoneNumber,
                           double latitude, double longitude, HashMap<String, Object> custom_attributes) {
        this.fullName = fullName;
        this.email = email;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.latitude = latitude;
        this.longitude = longitude;
        this.custom_attributes = custom_attributes;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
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

    public void setCustom_attributes(HashMap<String, Object> custom_attributes) {
        this.custom_attributes = custom_attributes;
    }
}
