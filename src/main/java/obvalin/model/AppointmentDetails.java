package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Status of a task for one of the fleets it is assigned to (Task.job_details_by_fleet). */
public final class AppointmentDetails implements Parcelable {

    public static final Creator<AppointmentDetails> CREATOR = new Creator<AppointmentDetails>() {
        @Override
        public AppointmentDetails createFromParcel(Parcel in) {
            return new AppointmentDetails(in);
        }

        @Override
        public AppointmentDetails[] newArray(int size) {
            return new AppointmentDetails[size];
        }
    };

    private String fleet_id;
    private String job_status;

    private AppointmentDetails(Parcel in) {
        fleet_id = in.readString();
        job_status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fleet_id);
        dest.writeString(job_status);
    }
}
