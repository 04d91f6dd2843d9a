package obvalin.model.payoutModel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One page of PayTm payout transactions. */
public class Data {
    @SerializedName("transaction_history")
    private ArrayList<TransactionHistoryItem> transactionHistory;
    @SerializedName("total_count")
    private int totalCount;

    public ArrayList<TransactionHistoryItem> getTransactionHistory() {
        return transactionHistory;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
