/*
 * Holds three strings, api_key, signature and client_id, and passes them between Android
 * components as a Parcelable. The only constructor takes a Parcel, so instances here come from
 * CREATOR.
 */
package obvalin.model.jungleworks;

import android.os.Parcel;
import android.os.Parcelable;

public class GoogleMap implements Parcelable {

    private String api_key;
    private String signature;
    private String client_id;

    /**
     * Reads the strings in the same order writeToParcel writes them; readString and writeString
     * keep null values intact.
     */
    protected GoogleMap(Parcel in) {
        api_key = in.readString();
        signature = in.readString();
        client_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(api_key);
        dest.writeString(signature);
        dest.writeString(client_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoogleMap> CREATOR = new Creator<GoogleMap>() {
        @Override
        public GoogleMap createFromParcel(Parcel in) {
            return new GoogleMap(in);
        }

        @Override
        public GoogleMap[] newArray(int size) {
            return new GoogleMap[size];
        }
    };

    public String getClientId() {
        return client_id;
    }

    public String getSignature() {
        return signature;
    }

    public String getApiKey() {
        return api_key;
    }


}
