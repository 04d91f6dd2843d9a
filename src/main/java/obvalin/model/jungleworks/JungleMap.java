/*
 * Holds the android_fm_key string and the skip_cache int, and parcels the string first, then the
 * int, in both directions.
 */
package obvalin.model.jungleworks;

import android.os.Parcel;
import android.os.Parcelable;

public class JungleMap implements Parcelable {

    private String android_fm_key;
    private int skip_cache;


    protected JungleMap(Parcel in) {
        android_fm_key = in.readString();
        // skip_cache goes through readInt and writeInt as a plain int, so it has no null state,
        // unlike the boxed values used in the incentive models.
        skip_cache = in.readInt();
    }

    public static final Creator<JungleMap> CREATOR = new Creator<JungleMap>() {
        @Override
        public JungleMap createFromParcel(Parcel in) {
            return new JungleMap(in);
        }

        @Override
        public JungleMap[] newArray(int size) {
            return new JungleMap[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(android_fm_key);
        parcel.writeInt(skip_cache);
    }

    public String getAndroid_fm_key() {
        return android_fm_key;
    }

    public int getSkip_cache() {
        return skip_cache;
    }


}
