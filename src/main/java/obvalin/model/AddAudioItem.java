/*
 * Audio entry with an id, an audio string and an ActionEvent status that starts at NONE. Assigning
 * audio moves the status to UPLOADING. The parceled form carries all three values, with the enum
 * written as a Serializable.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import obvalin.appdata.Constants;

public class AddAudioItem implements Parcelable {

    private String id;

    private String audio;

    private Constants.ActionEvent event;

    public AddAudioItem() {
        this.event = Constants.ActionEvent.NONE;
    }

    private AddAudioItem(Parcel source) {
        this.id = source.readString();
        this.audio = source.readString();
        // The cast holds only while writeToParcel writes the event in this third slot.
        this.event = (Constants.ActionEvent) source.readSerializable();
    }

    public Constants.ActionEvent getEvent() {
        return event;
    }

    public void setEvent(Constants.ActionEvent event) {
        this.event = event;
    }

    public String getaudio() {
        return audio;
    }

    /**
     * Always resets the event to UPLOADING, so a status set earlier with setEvent is overwritten;
     * call setEvent afterwards to change it.
     */
    public void setaudio(String audio) {
        this.audio = audio;
        this.event = Constants.ActionEvent.UPLOADING;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(audio);
        dest.writeSerializable(event);
    }

    public static final Parcelable.Creator<AddAudioItem> CREATOR = new Parcelable.Creator<AddAudioItem>() {
        @Override
        public AddAudioItem createFromParcel(Parcel source) {
            return new AddAudioItem(source);
        }

        @Override
        public AddAudioItem[] newArray(int size) {
            return new AddAudioItem[size];
        }
    };
}
