/*
 * Holds a payout beneficiary's contact details, account details and transfer settings, mapped from
 * JSON keys through @SerializedName, and passes them between Android components as a Parcelable.
 * The Parcel constructor reads the twelve fields, a mix of strings and ints, in exactly the order
 * writeToParcel writes them, so a change to one method must be mirrored in the other. entityType,
 * id, entityId and both datetimes have getters but no setters, so they are filled only by Gson or
 * by the parcel.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PayoutDetails implements Parcelable {

    @SerializedName("beneficiaryIFSC")
    private String beneficiaryIFSC;

    @SerializedName("beneficiaryEmail")
    private String beneficiaryEmail;

    /**
     * Kept as a bare int; its values are not given any meaning here.
     */
    @SerializedName("entity_type")
    private int entityType;

    @SerializedName("beneficiaryName")
    private String beneficiaryName;

    @SerializedName("beneficiaryVPA")
    private String beneficiaryVPA;

    @SerializedName("beneficiaryPhoneNo")
    private String beneficiaryPhoneNo;

    @SerializedName("beneficiaryAccount")
    private String beneficiaryAccount;

    /**
     * Kept as a bare int like entityType; setTransferMode can change it after loading.
     */
    @SerializedName("transferMode")
    private int transferMode;

    @SerializedName("creation_datetime")
    private String creationDatetime;

    @SerializedName("id")
    private int id;

    @SerializedName("updation_datetime")
    private String updationDatetime;

    @SerializedName("entity_id")
    private int entityId;

    /**
     * Protected and used by CREATOR; it reads back writeToParcel's sequence: string, string, int,
     * four strings, int, string, int, string, int.
     */
    protected PayoutDetails(Parcel in) {
        beneficiaryIFSC = in.readString();
        beneficiaryEmail = in.readString();
        entityType = in.readInt();
        beneficiaryName = in.readString();
        beneficiaryVPA = in.readString();
        beneficiaryPhoneNo = in.readString();
        beneficiaryAccount = in.readString();
        transferMode = in.readInt();
        creationDatetime = in.readString();
        id = in.readInt();
        updationDatetime = in.readString();
        entityId = in.readInt();
    }

    /**
     * Final, unlike the creators of the other models; it rebuilds instances through the protected
     * Parcel constructor.
     */
    public static final Creator<PayoutDetails> CREATOR = new Creator<PayoutDetails>() {
        @Override
        public PayoutDetails createFromParcel(Parcel in) {
            return new PayoutDetails(in);
        }

        @Override
        public PayoutDetails[] newArray(int size) {
            return new PayoutDetails[size];
        }
    };

    public String getBeneficiaryIFSC() {
        return beneficiaryIFSC;
    }

    public String getBeneficiaryEmail() {
        return beneficiaryEmail;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setBeneficiaryIFSC(String beneficiaryIFSC) {
        this.beneficiaryIFSC = beneficiaryIFSC;
    }

    public void setBeneficiaryEmail(String beneficiaryEmail) {
        this.beneficiaryEmail = beneficiaryEmail;
    }

    public void setBeneficiaryName(String beneficiaryName) {
        this.beneficiaryName = beneficiaryName;
    }

    public void setBeneficiaryVPA(String beneficiaryVPA) {
        this.beneficiaryVPA = beneficiaryVPA;
    }

    public void setBeneficiaryPhoneNo(String beneficiaryPhoneNo) {
        this.beneficiaryPhoneNo = beneficiaryPhoneNo;
    }

    public void setBeneficiaryAccount(String beneficiaryAccount) {
        this.beneficiaryAccount = beneficiaryAccount;
    }

    public void setTransferMode(int transferMode) {
        this.transferMode = transferMode;
    }

    public String getBeneficiaryName() { return beneficiaryName; }

    public String getBeneficiaryVPA() {
        return beneficiaryVPA;
    }

    public String getBeneficiaryPhoneNo() {
        return beneficiaryPhoneNo;
    }

    public String getBeneficiaryAccount() {
        return beneficiaryAccount;
    }

    public int getTransferMode() {
        return transferMode;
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

    public int getEntityId() {
        return entityId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(beneficiaryIFSC);
        parcel.writeString(beneficiaryEmail);
        parcel.writeInt(entityType);
        parcel.writeString(beneficiaryName);
        parcel.writeString(beneficiaryVPA);
        parcel.writeString(beneficiaryPhoneNo);
        parcel.writeString(beneficiaryAccount);
        parcel.writeInt(transferMode);
        parcel.writeString(creationDatetime);
        parcel.writeInt(id);
        parcel.writeString(updationDatetime);
        parcel.writeInt(entityId);
    }

    /**
     * Lets an instance start empty, with null strings and zero ints, to be filled by Gson or the
     * setters.
     */
    public PayoutDetails() {
    }
}
