/*
 * Represents one transfer record (amount, currency, description, creation time, ids, a response
 * string and a transferred flag), mapped from JSON keys by Gson and passed between Android
 * components as a Parcelable. The public no-argument constructor builds an empty record to fill
 * with setters. The private Parcel constructor restores all twelve fields in the order that
 * writeToParcel uses.
 */
package obvalin.model.kycdetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class Transfer implements Parcelable{

    /**
     * Has no setter; it gets a value only through JSON mapping or the Parcel constructor.
     */
    @SerializedName("amount")
    private double amount;

    @SerializedName("job_id")
    private int jobId;

    @SerializedName("total_count")
    private int totalCount;

    @SerializedName("description")
    private String description;

    @SerializedName("creation_datetime")
    private String creationDatetime;

    @SerializedName("stripe_response")
    private String stripeResponse;

    @SerializedName("id")
    private int id;

    @SerializedName("fleet_id")
    private int fleetId;

    /**
     * Stored as the int that appears in the JSON; getIsTransfered turns it into a boolean.
     */
    @SerializedName("is_transfered")
    private int isTransfered;

    @SerializedName("username")
    private String username;

    /**
     * Unlike the other keys this one is camelCase, so only a payload key spelled exactly
     * "itemType" maps to this field.
     */
    @SerializedName("itemType")
    private int itemType;

    @SerializedName("currency")
    private String currency;

    public Transfer(){

    }

    /**
     * Reads in the same order as writeToParcel; the double, int and string reads must line up
     * exactly, or later fields pick up the wrong values.
     */
    private Transfer(Parcel in) {
        amount = in.readDouble();
        jobId = in.readInt();
        totalCount = in.readInt();
        description = in.readString();
        creationDatetime = in.readString();
        stripeResponse = in.readString();
        id = in.readInt();
        fleetId = in.readInt();
        isTransfered = in.readInt();
        username = in.readString();
        itemType = in.readInt();
        currency = in.readString();
    }

    public static final Creator<Transfer> CREATOR = new Creator<Transfer>() {
        @Override
        public Transfer createFromParcel(Parcel in) {
            return new Transfer(in);
        }

        @Override
        public Transfer[] newArray(int size) {
            return new Transfer[size];
        }
    };

    public double getAmount(){
        return this.amount;
    }

    public void setJobId( int jobId ) {
        this.jobId = jobId;
    }
    public int getJobId() {
        return this.jobId;
    }

    public void setTotalCount( int totalCount ) {
        this.totalCount = totalCount;
    }
    public int getTotalCount() {
        return this.totalCount;
    }

    public void setDescription( String description ) {
        this.description = description;
    }
    public String getDescription() {
        return this.description;
    }

    public void setCreationDatetime( String creationDatetime ) {
        this.creationDatetime = creationDatetime;
    }
    public String getCreationDatetime() {
        return this.creationDatetime;
    }

    public void setStripeResponse( String stripeResponse ) {
        this.stripeResponse = stripeResponse;
    }
    public String getStripeResponse() {
        return this.stripeResponse;
    }

    public void setId( int id ) {
        this.id = id;
    }
    public int getId() {
        return this.id;
    }

    public void setFleetId( int fleetId ) {
        this.fleetId = fleetId;
    }
    public int getFleetId() {
        return this.fleetId;
    }

    public void setIsTransfered( int isTransfered ) {
        this.isTransfered = isTransfered;
    }
    /**
     * True only when the stored value is exactly 1; for example 0, 2 or -1 all give false.
     */
    public boolean getIsTransfered() {
        return isTransfered == 1;
    }

    public void setUsername( String username ) {
        this.username = username;
    }
    public String getUsername() {
        return this.username;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor, with amount first and currency last.
        dest.writeDouble(amount);
        dest.writeInt(jobId);
        dest.writeInt(totalCount);
        dest.writeString(description);
        dest.writeString(creationDatetime);
        dest.writeString(stripeResponse);
        dest.writeInt(id);
        dest.writeInt(fleetId);
        dest.writeInt(isTransfered);
        dest.writeString(username);
        dest.writeInt(itemType);
        dest.writeString(currency);
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
