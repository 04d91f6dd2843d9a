package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** The custom fields a conditional field shows when its value equals {@link #getValue()}. */
public final class ChildItem implements Parcelable {

    public static final Creator<ChildItem> CREATOR = new Creator<ChildItem>() {
        @Override
        public ChildItem createFromParcel(Parcel in) {
            return new ChildItem(in);
        }

        @Override
        public ChildItem[] newArray(int size) {
            return new ChildItem[size];
        }
    };

    private String value;
    private ArrayList<CustomField> items;

    private ChildItem(Parcel in) {
        value = in.readString();
        items = in.createTypedArrayList(CustomField.CREATOR);
    }

    public String getValue() {
        return value == null ? "" : value;
    }

    public ArrayList<CustomField> getItems() {
        return items == null ? new ArrayList<>() : items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeTypedList(items);
    }
}
