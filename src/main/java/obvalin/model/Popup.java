/*
 * Parcelable holder for a popup's title, text, version string, URL and force flag. It can only be
 * built from a Parcel, and its constructor reads the five strings in the order writeToParcel
 * writes them.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Popup implements Parcelable {

    public static Parcelable.Creator<Popup> CREATOR = new Parcelable.Creator<Popup>() {
        @Override
        public Popup createFromParcel(Parcel source) {
            return new Popup(source);
        }

        @Override
        public Popup[] newArray(int size) {
            return new Popup[size];
        }
    };

    private String title;
    private String text;
    /**
     * Has no getter, so it only travels through the parcel.
     */
    private String cur_version;
    private String app_url;
    /**
     * Kept as raw text; callers of getIs_force decide how to read it.
     */
    private String is_force;

    /**
     * Must read the strings in the same order as writeToParcel, or the values land in the wrong
     * fields.
     */
    public Popup(Parcel in) {
        title = in.readString();
        text = in.readString();
        cur_version = in.readString();
        app_url = in.readString();
        is_force = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getApp_url() {
        return app_url;
    }

    public String getIs_force() {
        return is_force;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(cur_version);
        dest.writeString(app_url);
        dest.writeString(is_force);
    }
}
