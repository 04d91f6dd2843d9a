package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/** Caption of an image (or document) of a custom field, matched by the image's url. */
public final class Caption implements Parcelable {

    public static final Creator<Caption> CREATOR = new Creator<Caption>() {
        @Override
        public Caption createFromParcel(Parcel in) {
            return new Caption(in);
        }

        @Override
        public Caption[] newArray(int size) {
            return new Caption[size];
        }
    };

    private String image_url;
    private String caption_data;

    private Caption(Parcel in) {
        image_url = in.readString();
        caption_data = in.readString();
    }

    public String getImage_url() {
        return image_url;
    }

    public String getCaption_data() {
        return caption_data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image_url);
        dest.writeString(caption_data);
    }
}
