package obvalin.model.verifybarcode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One barcode of a "BarcodeVerification" custom field. */
public class Datum {

    @SerializedName("data")
    @Expose
    private String data;

    @SerializedName("display_name")
    @Expose
    private String displayName;

    @SerializedName("is_verified")
    @Expose
    private int isVerified;

    @SerializedName("fleet_data")
    @Expose
    private String fleetData;

    public String getData() {
        return data;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }

    public void setFleetData(String fleetData) {
        this.fleetData = fleetData;
    }
}
