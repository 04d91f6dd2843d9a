package obvalin.model.kycdetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BankDetails implements Parcelable {

    @Expose
    @SerializedName("account_number")
    private String accountNumber;

    @Expose
    @SerializedName("routing_number")
    private String routingNumber;

    @Expose
    @SerializedName("currency")
    private String currency;

    @Expose
    @SerializedName("country")
    private String country;

    protected BankDetails(Parcel in) {
        accountNumber = in.readString();
        routingNumber = in.readString();
        currency = in.readString();
        country = in.readString();
    }

    public static final Creator<BankDetails> CREATOR = new Creator<BankDetails>() {
        @Override
        public BankDetails createFromParcel(Parcel in) {
            return new BankDetails(in);
        }

        @Override
        public BankDetails[] newArray(int size) {
            return new BankDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountNumber);
        dest.writeString(routingNumber);
        dest.writeString(currency);
        dest.writeString(country);
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
