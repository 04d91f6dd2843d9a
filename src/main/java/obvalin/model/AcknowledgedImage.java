/*
 * Parcel-only record of eight strings. No public constructor, setter or getter is declared, so
 * instances come only from CREATOR.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class AcknowledgedImage implements Parcelable {

    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static Creator<AcknowledgedImage> CREATOR = new Creator<AcknowledgedImage>() {

        @Override
        public AcknowledgedImage createFromParcel(Parcel source) {
            return new AcknowledgedImage(source);
        }

        @Override
        public AcknowledgedImage[] newArray(int size) {
            return new AcknowledgedImage[size];
        }

    };

    private String datetime;

    private String image;

    private String latitude;

    private String longitude;

    private String notes;

    private String jobs_image_id;

    private String creation_datetime;

    private String acknowledge_type;

    /**
     * Reads in a sequence unlike the field declarations, with creation_datetime first and
     * longitude before latitude; writeToParcel must keep exactly this order or values land in the
     * wrong fields.
     */
    private AcknowledgedImage(Parcel source) {
        this.creation_datetime = source.readString();
        this.image = source.readString();
        this.jobs_image_id = source.readString();
        this.longitude = source.readString();
        this.latitude = source.readString();
        this.datetime = source.readString();
        this.notes = source.readString();
        this.acknowledge_type = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Mirrors the constructor's read order one for one.
        dest.writeString(this.creation_datetime);
        dest.writeString(this.image);
        dest.writeString(this.jobs_image_id);
        dest.writeString(this.longitude);
        dest.writeString(this.latitude);
        dest.writeString(this.datetime);
        dest.writeString(this.notes);
        dest.writeString(this.acknowledge_type);
    }

}
