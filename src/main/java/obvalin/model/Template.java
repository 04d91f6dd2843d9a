package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A task template of the task filters (Filters.templateList); the SDK reads none of it. */
public final class Template implements Parcelable {

    public static final Creator<Template> CREATOR = new Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel in) {
            return new Template();
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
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
