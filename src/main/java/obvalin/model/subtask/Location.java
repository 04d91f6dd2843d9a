package obvalin.model.subtask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import obvalin.utility.Utils;

/** An address with its coordinates, stored as {"add", "lat", "lng"} in a table's location cell. */
public final class Location implements Parcelable {
    private String add;
    private String lat;
    private String lng;

    public Location(String add, LatLng latLng) {
        this.add = add;
        if (latLng != null) {
            this.lat = String.valueOf(latLng.latitude);
            this.lng = String.valueOf(latLng.longitude);
        }
    }

    private Location(Parcel in) {
        add = in.readString();
        lat = in.readString();
        lng = in.readString();
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public String getAdd() {
        return add;
    }

    public LatLng getLatLng() {
        return new LatLng(Utils.toDouble(lat), Utils.toDouble(lng));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(add);
        dest.writeString(lat);
        dest.writeString(lng);
    }
}
