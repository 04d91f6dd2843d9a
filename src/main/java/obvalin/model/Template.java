package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A task template, used as a task filter. */
public final class Template implements Parcelable {

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template(in);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    private String template_name;

    private Template(Parcel in) {
        template_name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(template_name);
    }
}
