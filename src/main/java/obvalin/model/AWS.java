/*
 * Parcelable holder for three strings and a nested Rekognition object. Only getters are exposed,
 * so values come solely from a Parcel. The write and read sides must keep one order: the three
 * strings, then the Rekognition parcelable.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AWS implements Parcelable {

    private String aws_access_key_id;

    private String aws_secret_key;

    private String s3_base_url;

    private final Rekognition rekognition;

    protected AWS(Parcel in) {
        aws_access_key_id = in.readString();
        aws_secret_key = in.readString();
        s3_base_url = in.readString();
        // Loading with Rekognition's own class loader lets the nested parcelable be rebuilt by its
        // CREATOR; it must stay last, matching writeToParcel.
        rekognition = in.readParcelable(Rekognition.class.getClassLoader());
    }

    public static final Creator<AWS> CREATOR = new Creator<AWS>() {
        @Override
        public AWS createFromParcel(Parcel in) {
            return new AWS(in);
        }

        @Override
        public AWS[] newArray(int size) {
            return new AWS[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are carried, so this is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(aws_access_key_id);
        parcel.writeString(aws_secret_key);
        parcel.writeString(s3_base_url);
        parcel.writeParcelable(rekognition, i);
    }

    public String getAws_access_key_id() {
        return aws_access_key_id;
    }

    public String getAws_secret_key() {
        return aws_secret_key;
    }

    public String getS3BaseUrl() {
        return s3_base_url;
    }

    public Rekognition getRekognition() {
        return rekognition;
    }
}
