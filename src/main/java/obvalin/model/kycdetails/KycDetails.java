/*
 * Holds an account's details record (legal entity, bank details, a list of field names still
 * needed and an account id), mapped from JSON keys by Gson annotations and passed between Android
 * components as a Parcelable. Nested objects are flattened by their own Parcelable code, and the
 * constructor reads fields in the same order that writeToParcel writes them.
 */
package obvalin.model.kycdetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class KycDetails implements Parcelable {

    @Expose
    @SerializedName("legal_entity")
    private LegalEntity legalEntity;

    @Expose
    @SerializedName("bank_details")
    private BankDetails bankDetails;

    @Expose
    @SerializedName("fields_needed")
    private ArrayList<String> fieldsNeeded;

    @Expose
    @SerializedName("account_id")
    private String accountId;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side makes
     * values land in the wrong fields.
     */
    protected KycDetails(Parcel in) {
        legalEntity = in.readParcelable(LegalEntity.class.getClassLoader());
        bankDetails = in.readParcelable(BankDetails.class.getClassLoader());
        fieldsNeeded = in.createStringArrayList();
        accountId = in.readString();
    }

    public static final Creator<KycDetails> CREATOR = new Creator<KycDetails>() {
        @Override
        public KycDetails createFromParcel(Parcel in) {
            return new KycDetails(in);
        }

        @Override
        public KycDetails[] newArray(int size) {
            return new KycDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(legalEntity, flags);
        dest.writeParcelable(bankDetails, flags);
        // writeStringList accepts null and createStringArrayList then returns null, so an absent
        // list comes back as null rather than as an empty list.
        dest.writeStringList(fieldsNeeded);
        dest.writeString(accountId);
    }

    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public BankDetails getBankDetails() {
        return bankDetails;
    }

    public ArrayList<String> getFieldsNeeded() {
        return fieldsNeeded;
    }

    public String getAccountId() {
        return accountId;
    }
}
