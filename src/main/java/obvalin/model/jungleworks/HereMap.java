/*
 * Keeps an app_id and app_code string pair and parcels them in that order, with the constructor's
 * reads mirroring writeToParcel.
 */
package obvalin.model.jungleworks;

import android.os.Parcel;
import android.os.Parcelable;

public class HereMap implements Parcelable {

    private String app_id;
    private String app_code;

    /**
     * Only a Parcel can build an instance here, since no other constructor is declared; null
     * strings pass through writeString and readString unchanged.
     */
    protected HereMap(Parcel in) {
        app_id = in.readString();
        app_code = in.readString();
    }

    public static final Creator<HereMap> CREATOR = new Creator<HereMap>() {
        @Override
        public HereMap createFromParcel(Parcel in) {
            return new HereMap(in);
        }

        @Override
        public HereMap[] newArray(int size) {
            return new HereMap[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app_id);
        dest.writeString(app_code);
    }

    public String getAppId() {
        return app_id;
    }

    public String getAppCode() {
        return app_code;
    }



}
