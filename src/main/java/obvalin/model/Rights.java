package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A data-protection right the fleet can exercise; {@link #getValue()} is sent as "right_type". */
public final class Rights implements Parcelable {

    public static final Creator<Rights> CREATOR = new Creator<Rights>() {
        @Override
        public Rights createFromParcel(Parcel in) {
            return new Rights(in);
        }

        @Override
        public Rights[] newArray(int size) {
            return new Rights[size];
        }
    };

    private String label;
    private int value;

    private Rights(Parcel in) {
        label = in.readString();
        value = in.readInt();
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(value);
    }
}
