/*
 * Describes one optional form field, with a label plus "value" and "required" flags held as text,
 * and carries it between components as a Parcelable. isShow and isMandatory each treat their flag
 * as on only when it parses to 1. Distance checking starts on (1) until setDistanceCheckEnabled
 * changes it, and getDistanceCheckEnabled is true only for 1.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.utility.Utils;

public final class AppOptionalField implements Parcelable {

    public final static Parcelable.Creator<AppOptionalField> CREATOR = new Creator<AppOptionalField>() {
        @Override
        public AppOptionalField createFromParcel(Parcel in) {
            return new AppOptionalField(in);
        }

        @Override
        public AppOptionalField[] newArray(int size) {
            return new AppOptionalField[size];
        }

    };
    private String label;
    private String value;
    private String required;
    private int distanceCheckEnabled = 1;

    /**
     * Reads in exactly the order writeToParcel writes: three strings, then the int.
     */
    private AppOptionalField(Parcel in) {
        this.label = in.readString();
        this.value = in.readString();
        this.required = in.readString();
        this.distanceCheckEnabled = in.readInt();

    }

    public boolean isShow() {
        return Utils.toInt(value) == 1;
    }

    public boolean isMandatory() {
        return Utils.toInt(required) == 1;
    }

    public String getRequired() {
        return required;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeString(required);
        dest.writeInt(distanceCheckEnabled);
    }

    public boolean getDistanceCheckEnabled() {
        return distanceCheckEnabled == 1;
    }

    public void setDistanceCheckEnabled(int distanceCheckEnabled) {
        this.distanceCheckEnabled = distanceCheckEnabled;
    }

}
