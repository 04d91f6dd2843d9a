/*
 * Holds one wallet's type, balance and name, read from the JSON keys wallet_type, wallet_balance
 * and wallet_name through Gson annotations and passed between components as a Parcelable.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import obvalin.utility.Utils;

public final class Wallet implements Parcelable {

    @SerializedName("wallet_type")
    @Expose
    private int walletType;

    @SerializedName("wallet_balance")
    @Expose
    private double walletBalance;

    @SerializedName("wallet_name")
    @Expose
    private String walletName;


    /**
     * Reads int, double, then string, the same order writeToParcel uses; changing one side alone
     * would misread every field after the change.
     */
    private Wallet(Parcel in) {
        walletType = in.readInt();
        walletBalance = in.readDouble();
        walletName = in.readString();
    }

    public static final Parcelable.Creator<Wallet> CREATOR = new Parcelable.Creator<Wallet>() {

        public Wallet createFromParcel(Parcel in) {
            return new Wallet(in);
        }

        public Wallet[] newArray(int size) {
            return new Wallet[size];
        }

    };

    public int getWalletType() {
        return walletType;
    }

    public double getWalletBalance() {
        return walletBalance;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(walletType);
        dest.writeDouble(walletBalance);
        dest.writeString(walletName);
    }

    /**
     * Returns the name through Utils.assign instead of the raw field.
     */
    public String getWalletName() {
        return Utils.assign(walletName);
    }
}
