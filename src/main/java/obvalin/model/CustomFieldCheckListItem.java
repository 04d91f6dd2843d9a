/*
 * Holds one checklist entry as an id, a display value and a check flag kept as text;
 * CustomField.isInComplete reads these entries from JSON with Gson, and they also travel through
 * Parcels.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CustomFieldCheckListItem implements Parcelable {
    private String id;
    private String value;
    private String check;

    private CustomFieldCheckListItem(Parcel in) {
        id = in.readString();
        value = in.readString();
        check = in.readString();
    }

    public String getValue() {
        return value;
    }

    public boolean getCheck() {
        // Only "true" in any letter case counts as checked; null, "1" or "yes" all read as false.
        return "true".equalsIgnoreCase(check);
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public static final Creator<CustomFieldCheckListItem> CREATOR = new Creator<CustomFieldCheckListItem>() {
        @Override
        public CustomFieldCheckListItem createFromParcel(Parcel in) {
            return new CustomFieldCheckListItem(in);
        }

        @Override
        public CustomFieldCheckListItem[] newArray(int size) {
            return new CustomFieldCheckListItem[size];
        }
    };

    @Override
    public String toString() {
        return "id: " + id + ", value: " + value + ", check: " + check;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor: id, value, check.
        dest.writeString(id);
        dest.writeString(value);
        dest.writeString(check);
    }
}
