/*
 * Holds a verification result (details text and code, front, back and additional document fields,
 * and an integer status), mapped from JSON keys and made Parcelable so that LegalEntity can nest
 * it inside its own parcel. The Parcel constructor reads four strings, then the int, then the last
 * string, in the same order that writeToParcel writes them.
 */
package obvalin.model.kycdetails;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Verification implements Parcelable {

    @Expose
    @SerializedName("details")
    private String details;

    /**
     * Has no setter, so it is filled only from JSON or a Parcel and carried unchanged through
     * both.
     */
    @Expose
    @SerializedName("details_code")
    private String detailsCode;

    @Expose
    @SerializedName("document")
    private String document;

    @Expose
    @SerializedName("document_back")
    private String documentBack;

    @Expose
    @SerializedName("status")
    private int status;

    @Expose
    @SerializedName("additional_document")
    private String additionalDocument;


    /**
     * Lets callers build an empty record and fill it through setters; status starts at 0 and the
     * strings start as null.
     */
    public Verification() {
    }

    /**
     * status is read fifth, between the documentBack and additionalDocument strings, matching
     * writeToParcel; moving it on one side only shifts every later value.
     */
    Verification(Parcel in) {
        details = in.readString();
        detailsCode = in.readString();
        document = in.readString();
        documentBack = in.readString();
        status = in.readInt();
        additionalDocument = in.readString();
    }

    public static final Creator<Verification> CREATOR = new Creator<Verification>() {
        @Override
        public Verification createFromParcel(Parcel in) {
            return new Verification(in);
        }

        @Override
        public Verification[] newArray(int size) {
            return new Verification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(details);
        dest.writeString(detailsCode);
        dest.writeString(document);
        dest.writeString(documentBack);
        dest.writeInt(status);
        dest.writeString(additionalDocument);
    }

    public String getDetails() {
        return details;
    }

    public String getDetailsCode() {
        return detailsCode;
    }

    public String getDocument() {
        return document;
    }

    public String getDocumentBack() {
        return documentBack;
    }

    public int getStatus() {
        return status;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setDocumentBack(String documentBack) {
        this.documentBack = documentBack;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAdditionalDocument() {
        return additionalDocument;
    }

    public void setAdditionalDocument(String additionalDocument) {
        this.additionalDocument = additionalDocument;
    }
}
