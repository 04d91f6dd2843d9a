/*
 * Carries a plan type and three strings, map_key, client_id and signature_key, across Parcels, and
 * exposes each through a read-only getter.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Map implements Parcelable {

    private String signature_key;
    private String map_key;
    private int plan_type;
    private String client_id;

    /**
     * Reads plan_type first, then map_key, client_id and signature_key. This differs from the
     * declaration order, and writeToParcel must follow it exactly.
     */
    protected Map(Parcel in) {
        plan_type = in.readInt();
        map_key = in.readString();
        client_id = in.readString();
        signature_key = in.readString();
    }

    public static final Creator<Map> CREATOR = new Creator<Map>() {
        @Override
        public Map createFromParcel(Parcel in) {
            return new Map(in);
        }

        @Override
        public Map[] newArray(int size) {
            return new Map[size];
        }
    };

    public int getPlanType() {
        return plan_type;
    }

    /**
     * Returns the map_key field under this getter name; the class has no field by that name.
     */
    public String getGoogleKey() {
        return map_key;
    }

    public String getClientId() {
        return client_id;
    }

    public String getSignatureKey() {
        return signature_key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(plan_type);
        dest.writeString(map_key);
        dest.writeString(client_id);
        dest.writeString(signature_key);
    }
}
