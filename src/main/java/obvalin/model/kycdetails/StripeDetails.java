/*
 * Holds a currency, a country and an integer status as a Parcelable. Currency and country are
 * fixed once read, and status is the only field that can be changed afterwards. The constructor
 * reads the two strings and then the int, matching the order in writeToParcel.
 */
package obvalin.model.kycdetails;

import android.os.Parcel;
import android.os.Parcelable;

public class StripeDetails implements Parcelable {

    private String currency;

    private String country;

    private int status;

    protected StripeDetails(Parcel in) {
        currency = in.readString();
        country = in.readString();
        status = in.readInt();
    }

    public static final Creator<StripeDetails> CREATOR = new Creator<StripeDetails>() {
        @Override
        public StripeDetails createFromParcel(Parcel in) {
            return new StripeDetails(in);
        }

        @Override
        public StripeDetails[] newArray(int size) {
            return new StripeDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currency);
        dest.writeString(country);
        dest.writeInt(status);
    }

    public String getCurrency() {
        return currency;
    }

    public String getCountry() {
        return country;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes only this instance; a parcel written earlier keeps the old status.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
