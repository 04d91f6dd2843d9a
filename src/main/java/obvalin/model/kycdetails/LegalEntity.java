/*
 * Holds the know-your-customer details of a person or business, filled by Gson from snake_case
 * JSON keys and passed between Android components as a Parcelable. writeToParcel writes every
 * field in a fixed order, and the Parcel constructor, called through CREATOR, reads them back in
 * that same order. Additional owners are LegalEntity objects too, so the structure can nest. The
 * getters and setters give plain field access, except getAddress, which never returns null.
 */
package obvalin.model.kycdetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LegalEntity implements Parcelable {

    @Expose
    @SerializedName("additional_owners")
    private ArrayList<LegalEntity> additionalOwners;

    @Expose
    @SerializedName("address")
    private Address address;

    @Expose
    @SerializedName("business_name")
    private String businessName;

    @Expose
    @SerializedName("dob")
    private Dob dob;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    @Expose
    @SerializedName("personal_address")
    private Address personalAddress;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("verification")
    private Verification verification;

    @Expose
    @SerializedName("business_tax_id")
    private String taxId;

    @Expose
    @SerializedName("personal_id_number")
    private String personalIdNumber;

    @Expose
    @SerializedName("ssn_last_4")
    private String ssnLast4;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("company_phone")
    private String company_phone;

    /**
     * The reads must keep the exact order and types of writeToParcel. If one step is added,
     * removed or swapped, every later field is read from the wrong position.
     */
    LegalEntity(Parcel in) {
        // createTypedArrayList calls CREATOR again for each element, so nested owners are rebuilt
        // recursively. It returns null when writeTypedList was given a null list.
        additionalOwners = in.createTypedArrayList(CREATOR);
        // The nested Parcelables are read with the class loader of their own class. readParcelable
        // needs that loader to find the class that was written.
        address = in.readParcelable(Address.class.getClassLoader());
        businessName = in.readString();
        dob = in.readParcelable(Dob.class.getClassLoader());
        firstName = in.readString();
        lastName = in.readString();
        personalAddress = in.readParcelable(Address.class.getClassLoader());
        type = in.readString();
        verification = in.readParcelable(Verification.class.getClassLoader());
        taxId = in.readString();
        personalIdNumber = in.readString();
        ssnLast4 = in.readString();
        email = in.readString();
        phone = in.readString();
        company_phone = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel. The constructor above
     * reads this class's own nested owner list through it as well.
     */
    public static final Creator<LegalEntity> CREATOR = new Creator<LegalEntity>() {
        @Override
        public LegalEntity createFromParcel(Parcel in) {
            return new LegalEntity(in);
        }

        @Override
        public LegalEntity[] newArray(int size) {
            return new LegalEntity[size];
        }
    };

    public ArrayList<LegalEntity> getAdditionalOwners() {
        return additionalOwners;
    }

    public Address getAddress() {
        // A null address gives a fresh empty Address on each call, and that object is not stored.
        // Changes made to it are lost unless it is passed to setAddress.
        return address == null ? new Address() : address;
    }

    public String getBusinessName() {
        return businessName;
    }

    public Dob getDob() {
        return dob;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Address getPersonalAddress() {
        return personalAddress;
    }

    public String getType() {
        return type;
    }

    public Verification getVerification() {
        return verification;
    }

    public String getTaxId() {
        return taxId;
    }

    public String getPersonalIdNumber() {
        return personalIdNumber;
    }

    public String getSsnLast4() {
        return ssnLast4;
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null marker when the list is null, and the constructor turns it
        // back into a null list. Each owner then writes its own fields in this same order.
        dest.writeTypedList(additionalOwners);
        // writeParcelable records the class name ahead of the data, and it also handles a null
        // value. So a null address, dob or verification comes back as null after the round trip.
        dest.writeParcelable(address, flags);
        dest.writeString(businessName);
        dest.writeParcelable(dob, flags);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeParcelable(personalAddress, flags);
        dest.writeString(type);
        dest.writeParcelable(verification, flags);
        dest.writeString(taxId);
        dest.writeString(personalIdNumber);
        dest.writeString(ssnLast4);
        // The email, phone and company phone fields come last. The constructor reads them back in
        // this same place.
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(company_phone);
    }

    public void setAdditionalOwners(ArrayList<LegalEntity> additionalOwners) {
        this.additionalOwners = additionalOwners;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setDob(Dob dob) {
        this.dob = dob;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPersonalAddress(Address personalAddress) {
        this.personalAddress = personalAddress;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVerification(Verification verification) {
        this.verification = verification;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public void setPersonalIdNumber(String personalIdNumber) {
        this.personalIdNumber = personalIdNumber;
    }

    public void setSsnLast4(String ssnLast4) {
        this.ssnLast4 = ssnLast4;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompany_phone() {
        return company_phone;
    }

    /**
     * Its value is parcelled under company_phone and mapped to the JSON key company_phone.
     */
    public void setCompany_phone(String company_phone) {
        this.company_phone = company_phone;
    }
}
