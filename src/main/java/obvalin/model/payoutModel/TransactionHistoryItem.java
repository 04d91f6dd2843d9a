/*
 * Holds one transaction record parsed by Gson from JSON keys that are named field by field, and
 * passes it through Android parcels. The Parcel constructor reads back exactly the sequence that
 * writeToParcel writes: three kinds of values in one fixed order. After parsing, only itemType can
 * be changed; every other field is read-only through its getter.
 */
package obvalin.model.payoutModel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TransactionHistoryItem implements Parcelable {
    @SerializedName("date")
    private String date;
    /**
     * Money values are kept as doubles, so fractional amounts survive, while tax is an int and any
     * fraction in it is lost.
     */
    @SerializedName("amount")
    private double amount;
    @SerializedName("orderId")
    private String orderId;
    @SerializedName("total_count")
    private int totalCount;
    @SerializedName("@x:= 0")
    private int x0;
    @SerializedName("tax")
    private int tax;
    @SerializedName("merchant_id")
    private int merchantId;
    @SerializedName("entity_id")
    private int entityId;
    @SerializedName("statusMessage")
    private String statusMessage;
    @SerializedName("entity_type")
    private int entityType;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("job_id")
    private int jobId;
    @SerializedName("paytmOrderId")
    private String paytmOrderId;
    @SerializedName("creation_datetime")
    private String creationDatetime;
    @SerializedName("id")
    private int id;
    @SerializedName("updation_datetime")
    private String updationDatetime;
    @SerializedName("commissionAmount")
    private double commissionAmount;
    @SerializedName("status")
    private int status;
    @SerializedName("itemType")
    private int itemType;
    /**
     * Gson or callers can use this empty constructor; until data is set, ints and doubles stay 0
     * and Strings stay null.
     */
    public TransactionHistoryItem() {
    }

    /**
     * The reads must follow writeToParcel's order one to one. For example, swapping the writes of
     * tax and merchantId without swapping these reads would silently put each value in the other's
     * field, because both are ints.
     */
    public TransactionHistoryItem(Parcel in) {
        date = in.readString();
        amount = in.readDouble();
        orderId = in.readString();
        totalCount = in.readInt();
        x0 = in.readInt();
        tax = in.readInt();
        merchantId = in.readInt();
        entityId = in.readInt();
        statusMessage = in.readString();
        entityType = in.readInt();
        userId = in.readInt();
        jobId = in.readInt();
        paytmOrderId = in.readString();
        creationDatetime = in.readString();
        id = in.readInt();
        updationDatetime = in.readString();
        commissionAmount = in.readDouble();
        status = in.readInt();
        itemType = in.readInt();
    }

    /**
     * Parcel machinery uses this to rebuild items and to size arrays of them.
     */
    public static final Creator<TransactionHistoryItem> CREATOR = new Creator<TransactionHistoryItem>() {
        @Override
        public TransactionHistoryItem createFromParcel(Parcel in) {
            return new TransactionHistoryItem(in);
        }

        @Override
        public TransactionHistoryItem[] newArray(int size) {
            return new TransactionHistoryItem[size];
        }
    };

    public String getDate() {
        return date;
    }

    public double getAmount() {
        return amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getX0() {
        return x0;
    }

    public int getTax() {
        return tax;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public int getEntityId() {
        return entityId;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public int getEntityType() {
        return entityType;
    }

    public int getUserId() {
        return userId;
    }

    public int getJobId() {
        return jobId;
    }

    public String getPaytmOrderId() {
        return paytmOrderId;
    }

    public String getCreationDatetime() {
        return creationDatetime;
    }

    public int getId() {
        return id;
    }

    public String getUpdationDatetime() {
        return updationDatetime;
    }

    public double getCommissionAmount() {
        return commissionAmount;
    }

    public int getStatus() {
        return status;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * This is the only setter, so the item type can be changed after parsing; a caller can, for
     * example, mark an item for a different display without touching the parsed data.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes defines the parcel layout that the Parcel constructor reads.
     * Adding a field means adding it at the same place in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(date);
        parcel.writeDouble(amount);
        parcel.writeString(orderId);
        parcel.writeInt(totalCount);
        parcel.writeInt(x0);
        parcel.writeInt(tax);
        parcel.writeInt(merchantId);
        parcel.writeInt(entityId);
        parcel.writeString(statusMessage);
        parcel.writeInt(entityType);
        parcel.writeInt(userId);
        parcel.writeInt(jobId);
        parcel.writeString(paytmOrderId);
        parcel.writeString(creationDatetime);
        parcel.writeInt(id);
        parcel.writeString(updationDatetime);
        parcel.writeDouble(commissionAmount);
        parcel.writeInt(status);
        parcel.writeInt(itemType);
    }
}
