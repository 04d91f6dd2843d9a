/*
 * Carries one formula field (display name, key, integer type, expression, replaced expression and
 * sum) across Android Parcels. Instances are built only by the private Parcel constructor through
 * CREATOR, and the only getters are for the display name and sum.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class FormulaField implements Parcelable {
    private String replacedExp;
    private String sum;
    private String display_name;
    private String key;
    private int type;
    private String expression;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * shifts every later value into the wrong field or the wrong type.
     */
    private FormulaField(Parcel in) {
        display_name = in.readString();
        key = in.readString();
        type = in.readInt();
        expression = in.readString();
        replacedExp = in.readString();
        sum = in.readString();

    }

    public static final Creator<FormulaField> CREATOR = new Creator<FormulaField>() {
        @Override
        public FormulaField createFromParcel(Parcel in) {
            return new FormulaField(in);
        }

        @Override
        public FormulaField[] newArray(int size) {
            return new FormulaField[size];
        }
    };

    public String getDisplay_name() {
        return display_name;
    }

    public String getSum() {
        return sum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(display_name);
        dest.writeString(key);
        dest.writeInt(type);
        dest.writeString(expression);
        dest.writeString(replacedExp);
        dest.writeString(sum);

    }
}
