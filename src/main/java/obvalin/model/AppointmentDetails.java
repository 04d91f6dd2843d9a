package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Status of a task for one of the fleets it is assigned to (Task.job_details_by_fleet); the SDK reads none of it. */
public final class AppointmentDetails implements Parcelable {

    public static final Creator<AppointmentDetails> CREATOR = new Creator<AppointmentDetails>() {
        @Override
        public AppointmentDetails createFromParcel(Parcel in) {
            return new AppointmentDetails();
        }

        @Override
        public AppointmentDetails[] newArray(int size) {
            return new AppointmentDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
