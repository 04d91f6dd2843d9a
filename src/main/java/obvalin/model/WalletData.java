/*
 * Groups the transaction history, the wallets with their balances, and a total count, read from
 * JSON through Gson annotations and passed between components as a Parcelable.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class WalletData implements Parcelable {
    @SerializedName("transaction_history")
    @Expose
    private ArrayList<Transaction> transactionHistory;

    /**
     * Despite the key name, this holds a list of Wallet objects, each with its own type, name and
     * balance.
     */
    @SerializedName("wallet_balance")
    @Expose
    private ArrayList<Wallet> walletBalance;

    @SerializedName("total_count")
    @Expose
    private int totalCount;


    /**
     * Reads the two lists and the count in the order writeToParcel writes them; a list written as
     * null comes back as null rather than empty.
     */
    protected WalletData(Parcel in) {
        transactionHistory = in.createTypedArrayList(Transaction.CREATOR);
        walletBalance = in.createTypedArrayList(Wallet.CREATOR);
        totalCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(transactionHistory);
        dest.writeTypedList(walletBalance);
        dest.writeInt(totalCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WalletData> CREATOR = new Creator<WalletData>() {
        @Override
        public WalletData createFromParcel(Parcel in) {
            return new WalletData(in);
        }

        @Override
        public WalletData[] newArray(int size) {
            return new WalletData[size];
        }
    };

    public ArrayList<Transaction> getTransactionHistory() {
        return transactionHistory;
    }

    public ArrayList<Wallet> getWalletBalance() {
        return walletBalance;
    }

    public int getTotalCount() {
        return totalCount;
    }

}
