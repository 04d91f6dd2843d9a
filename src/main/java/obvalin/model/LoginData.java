/*
 * Holds a list of FleetInfo and a Popup, annotated for Gson under the JSON keys fleet_info and
 * popup, and carries both across Parcels.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class LoginData implements Parcelable {


    @SerializedName("fleet_info")
    @Expose
    private List<FleetInfo> fleetInfo = null;
    @SerializedName("popup")
    @Expose
    private Popup popup;

    protected LoginData(Parcel in) {
        fleetInfo = in.createTypedArrayList(FleetInfo.CREATOR);
        // Uses Popup's class loader because writeParcelable stores the class name first and
        // reading must resolve it. A null popup is written and read back as null.
        popup = in.readParcelable(Popup.class.getClassLoader());
    }

    public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
        @Override
        public LoginData createFromParcel(Parcel in) {
            return new LoginData(in);
        }

        @Override
        public LoginData[] newArray(int size) {
            return new LoginData[size];
        }
    };

    public List<FleetInfo> getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(List<FleetInfo> fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public Popup getPopup() {
        return popup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order, list then popup, must stay aligned with the constructor.
        parcel.writeTypedList(fleetInfo);
        parcel.writeParcelable(popup, i);
    }
}
