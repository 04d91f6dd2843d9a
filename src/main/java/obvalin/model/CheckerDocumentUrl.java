package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Links to the Checkr background-check documents the fleet has to accept. */
public final class CheckerDocumentUrl implements Parcelable {

    public static final Creator<CheckerDocumentUrl> CREATOR = new Creator<CheckerDocumentUrl>() {
        @Override
        public CheckerDocumentUrl createFromParcel(Parcel in) {
            return new CheckerDocumentUrl(in);
        }

        @Override
        public CheckerDocumentUrl[] newArray(int size) {
            return new CheckerDocumentUrl[size];
        }
    };

    private String disclosure;
    private String authorization;

    private CheckerDocumentUrl(Parcel in) {
        disclosure = in.readString();
        authorization = in.readString();
    }

    public String getDisclosure() {
        return disclosure;
    }

    public String getAuthorization() {
        return authorization;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(disclosure);
        dest.writeString(authorization);
    }
}
