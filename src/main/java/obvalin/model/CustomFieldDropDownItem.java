/*
 * Holds one dropdown choice as a numeric id and its display text, kept in CustomField's dropdown
 * list and copied through Parcels field by field.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CustomFieldDropDownItem implements Parcelable {

    private int id;
    private String value;

    private CustomFieldDropDownItem(Parcel in) {
        id = in.readInt();
        value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id before value, the same order in which the private Parcel constructor reads
        // them back.
        dest.writeInt(id);
        dest.writeString(value);
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public static final Creator<CustomFieldDropDownItem> CREATOR = new Creator<CustomFieldDropDownItem>() {
        @Override
        public CustomFieldDropDownItem createFromParcel(Parcel in) {
            return new CustomFieldDropDownItem(in);
        }

        @Override
        public CustomFieldDropDownItem[] newArray(int size) {
            return new CustomFieldDropDownItem[size];
        }
    };
}
