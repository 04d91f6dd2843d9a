package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A custom side-menu entry that opens {@link #getUrl()} in a web view. */
public final class DynamicMenuOptions implements Parcelable {

    public static final Creator<DynamicMenuOptions> CREATOR = new Creator<DynamicMenuOptions>() {
        @Override
        public DynamicMenuOptions createFromParcel(Parcel in) {
            return new DynamicMenuOptions(in);
        }

        @Override
        public DynamicMenuOptions[] newArray(int size) {
            return new DynamicMenuOptions[size];
        }
    };

    private String name;
    private String url;

    private DynamicMenuOptions(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }
}
