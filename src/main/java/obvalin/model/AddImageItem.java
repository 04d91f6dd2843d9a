/*
 * Image entry whose ActionEvent tracks its state: NONE when created empty, LOADING when built from
 * a TaskHistory, and UPLOADING once setImage assigns a picture. The TaskHistory constructor and
 * toTaskHistory map fields in opposite directions, image to description and caption to
 * extra_fields. toTaskHistory always sets the type "image_added".
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.appdata.Constants;
import obvalin.location.LocationUtils;
import obvalin.utility.Utils;

public class AddImageItem implements Parcelable {

    public static final Parcelable.Creator<AddImageItem> CREATOR = new Parcelable.Creator<AddImageItem>() {
        public AddImageItem createFromParcel(Parcel source) {
            return new AddImageItem(source);
        }

        public AddImageItem[] newArray(int size) {
            return new AddImageItem[size];
        }
    };
    private String id;
    private String image;
    private String caption;
    private double latitude;
    private double longitude;
    private Constants.ActionEvent event;


    public AddImageItem() {
        this.event = Constants.ActionEvent.NONE;
    }

    public AddImageItem(TaskHistory history) {
        this.id = history.getId();
        this.image = Utils.assign(history.getDescription());
        this.latitude = Utils.toDouble(history.getLatitude());
        this.longitude = Utils.toDouble(history.getLongitude());
        this.caption = history.getExtra_fields();
        this.event = Constants.ActionEvent.LOADING;
    }

    private AddImageItem(Parcel in) {
        this.id = in.readString();
        this.image = in.readString();
        this.caption = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.event = (Constants.ActionEvent) in.readSerializable();
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }

    public TaskHistory toTaskHistory() {
        TaskHistory h = new TaskHistory();
        h.setId(id);
        h.setType("image_added");
        h.setDescription(image);
        h.setLatitude(String.valueOf(latitude));
        h.setLongitude(String.valueOf(longitude));
        h.setExtra_fields(caption);
        return h;
    }

    public String getId() {
        // Returns an empty string instead of null when no id has been set, for example after the
        // no-argument constructor.
        return id != null ? id : "";
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    /**
     * Besides storing the image, records the current LocationUtils position and marks the item
     * UPLOADING, so the location reflects when the image was set rather than when the item was
     * created.
     */
    public void setImage(String image) {
        this.image = image;
        this.latitude = LocationUtils.LATITUDE;
        this.longitude = LocationUtils.LONGITUDE;
        this.event = Constants.ActionEvent.UPLOADING;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(image);
        dest.writeString(caption);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeSerializable(event);
    }

    public void setCaptions(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return Utils.assign(caption);
    }
}
