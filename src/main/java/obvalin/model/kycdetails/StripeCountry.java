/*
 * Carries a country's name, code and currencies text as a Parcelable value object with read-only
 * accessors. Its only constructor is private and reads from a Parcel, so in this code instances
 * come through CREATOR. That constructor reads the three strings in the order writeToParcel writes
 * them.
 */
package obvalin.model.kycdetails;

import android.os.Parcel;
import android.os.Parcelable;

public class StripeCountry implements Parcelable {

    private String name;
    private String code;
    private String currencies;

    private StripeCountry(Parcel in) {
        name = in.readString();
        code = in.readString();
        currencies = in.readString();
    }

    public static final Creator<StripeCountry> CREATOR = new Creator<StripeCountry>() {
        @Override
        public StripeCountry createFromParcel(Parcel in) {
            return new StripeCountry(in);
        }

        @Override
        public StripeCountry[] newArray(int size) {
            return new StripeCountry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(currencies);
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getCurrencies() {
        return currencies;
    }

}
