/*
 * Wraps a single access_token string and carries it between Android components as a Parcelable
 * built only from a Parcel.
 */
package obvalin.model.jungleworks;

import android.os.Parcel;
import android.os.Parcelable;

public class MapBox implements Parcelable {

    private String access_token;

    /**
     * Reads the one string written by writeToParcel; a null token stays null after the round trip.
     */
    protected MapBox(Parcel in) {
        access_token = in.readString();
    }

    public static final Creator<MapBox> CREATOR = new Creator<MapBox>() {
        @Override
        public MapBox createFromParcel(Parcel in) {
            return new MapBox(in);
        }

        @Override
        public MapBox[] newArray(int size) {
            return new MapBox[size];
        }
    };

    public String getAccessToken() {
        return access_token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(access_token);
    }


}
