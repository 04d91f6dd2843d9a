/*
 * Describes one side menu entry by icon, name and type plus a Functionalize value, and moves it
 * between components as a Parcelable; the constructor is private, so the shown code builds
 * instances only through CREATOR.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class SideMenuItem implements Parcelable {
    private Functionalize functionalize;

    private String icon;

    private String name;

    private String type;


    private SideMenuItem(Parcel in) {
        icon = in.readString();
        name = in.readString();
        type = in.readString();
    }

    public static final Parcelable.Creator<SideMenuItem> CREATOR = new Parcelable.Creator<SideMenuItem>() {

        public SideMenuItem createFromParcel(Parcel in) {
            return new SideMenuItem(in);
        }

        public SideMenuItem[] newArray(int size) {
            return new SideMenuItem[size];
        }

    };

    @Override
    public String toString() {
        return "ClassPojo [icon = " + icon + ", name = " + name + ", type = " + type + ", functionalize = " + functionalize + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only icon, name and type are written, so an item rebuilt from a Parcel has a null
     * functionalize.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(name);
        dest.writeString(type);
    }
}
