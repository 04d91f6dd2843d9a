package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A wallet transaction; transaction type 1 is a debit, otherwise a credit. */
public final class Transaction implements Parcelable {

    @SerializedName("amount")
    @Expose
    private double amount;

    @SerializedName("creation_datetime")
    @Expose
    private String creationDatetime;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("reference_id")
    @Expose
    private String referenceId;

    @SerializedName("remarks")
    @Expose
    private String remarks;

    @SerializedName("transaction_type")
    @Expose
    private int transactionType;

    private Transaction(Parcel in) {
        amount = in.readDouble();
        creationDatetime = in.readString();
        description = in.readString();
        referenceId = in.readString();
        remarks = in.readString();
        transactionType = in.readInt();
    }

    public static final Parcelable.Creator<Transaction> CREATOR = new Parcelable.Creator<Transaction>() {

        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    public double getAmount() {
        return amount;
    }

    public String getCreationDatetime() {
        return creationDatetime;
    }

    public String getDescription() {
        return description;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getTransactionType() {
        return transactionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeString(creationDatetime);
        dest.writeString(description);
        dest.writeString(referenceId);
        dest.writeString(remarks);
        dest.writeInt(transactionType);
    }
}
