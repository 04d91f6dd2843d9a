/*
 * Wraps three strings, internal_functionality, target and url, for Parcel transfer. The private
 * Parcel constructor, reached through CREATOR, is the only way to build one, and toString prints
 * all three values.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Functionalize implements Parcelable {

    private String internal_functionality;
    private String target;
    private String url;

    public static final Creator<Functionalize> CREATOR = new Creator<Functionalize>() {
        @Override
        public Functionalize createFromParcel(Parcel in) {
            return new Functionalize(in);
        }

        @Override
        public Functionalize[] newArray(int size) {
            return new Functionalize[size];
        }
    };

    /**
     * Reads internal_functionality, target and url in that order, matching writeToParcel, so both
     * methods must change together.
     */
    private Functionalize(Parcel in) {
        internal_functionality = in.readString();
        target = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(internal_functionality);
        dest.writeString(target);
        dest.writeString(url);
    }

    /**
     * Null fields print as the text null, because string concatenation converts them.
     */
    @Override
    public String toString() {
        return "ClassPojo [internal_functionality = " + internal_functionality + ", target = " + target + ", url = " + url + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
