/*
 * Holds an access key id and a secret access key id and passes them between Android components as
 * a Parcelable; with no setters, the shown code fills them only from a Parcel.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Rekognition implements Parcelable {

    private String access_key_id;
    private String secret_access_key_id;

    //write your object's data to the passed-in Parcel
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel values are positional, so this order must match the reads in the Parcel
        // constructor or the two keys arrive swapped.
        out.writeString(access_key_id);
        out.writeString(secret_access_key_id);
    }


    public static final Parcelable.Creator<Rekognition> CREATOR = new Parcelable.Creator<Rekognition>() {

        public Rekognition createFromParcel(Parcel in) {
            return new Rekognition(in);
        }

        public Rekognition[] newArray(int size) {
            return new Rekognition[size];
        }

    };


    //recreate the Object using the Parcel
    protected Rekognition(Parcel in) {
        access_key_id = in.readString();
        secret_access_key_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAccess_key_id() {
        return access_key_id;
    }

    public String getSecret_access_key_id() {
        return secret_access_key_id;
    }
}
