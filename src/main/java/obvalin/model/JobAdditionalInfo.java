/*
 * Carries a single long, yelo_customer_id, across Parcels and lets callers read or replace it.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JobAdditionalInfo implements Parcelable {

    private long yelo_customer_id;

    public static final Creator<JobAdditionalInfo> CREATOR = new Creator<JobAdditionalInfo>() {
        @Override
        public JobAdditionalInfo createFromParcel(Parcel in) {
            return new JobAdditionalInfo(in);
        }

        @Override
        public JobAdditionalInfo[] newArray(int size) {
            return new JobAdditionalInfo[size];
        }
    };

    /**
     * Package-private, so outside obvalin.model instances come only from CREATOR. Reads the single
     * long that writeToParcel writes.
     */
    JobAdditionalInfo(Parcel in) {
        yelo_customer_id = in.readLong();
    }

    public long getYeloCustomerId() {
        return yelo_customer_id;
    }

    /**
     * Only changes this object; the new value reaches a Parcel only when writeToParcel runs later.
     */
    public void setYeloCustomerId(long yeloCustomerId) {
        yelo_customer_id = yeloCustomerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(yelo_customer_id);
    }
}
