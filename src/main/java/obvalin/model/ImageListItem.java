/*
 * Tracks one image list entry: its image URL, server URL, action event, caption and position. All
 * five travel through Parcels in one fixed order.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.appdata.Constants;
import obvalin.utility.Utils;

public final class ImageListItem implements Parcelable {

    private String imageUrl;
    private String serverUrl;
    private Constants.ActionEvent event;
    private String caption;
    private int position;

    /**
     * Starts with both URLs equal and the event already SUCCESSFULLY_UPLOADED. Caption stays null
     * and position stays 0 until they are set.
     */
    public ImageListItem(String imageUrl) {
        this.imageUrl = imageUrl;
        this.serverUrl = imageUrl;
        this.event = Constants.ActionEvent.SUCCESSFULLY_UPLOADED;
    }

    private ImageListItem(Parcel in) {
        position = in.readInt();
        imageUrl = in.readString();
        // The enum event travels as a Serializable, so the cast restores its type. A null event
        // reads back as null.
        event = (Constants.ActionEvent) in.readSerializable();
        caption = in.readString();
        serverUrl = in.readString();
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes position first, then imageUrl, event, caption and serverUrl, the same order the
     * Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(imageUrl);
        dest.writeSerializable(event);
        dest.writeString(caption);
        dest.writeString(serverUrl);
    }

    public static final Parcelable.Creator<ImageListItem> CREATOR = new Parcelable.Creator<ImageListItem>() {
        public ImageListItem createFromParcel(Parcel in) {
            return new ImageListItem(in);
        }

        public ImageListItem[] newArray(int size) {
            return new ImageListItem[size];
        }
    };

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * Unlike getCaptionText, passes the caption through Utils.assign instead of returning the raw,
     * possibly null field.
     */
    public String getCaption() {
        return Utils.assign(caption);
    }

    public String getCaptionText(){
        return caption;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
