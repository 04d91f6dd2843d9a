/*
 * A list of Body items that is itself Parcelable, so a whole list can be passed as one parcel
 * value and rebuilt with its entries in the same order.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import obvalin.model.subtask.Body;

/** Class representing list of {@link obvalin.model.subtask.Body} objects. */
public final class BodyList extends ArrayList<Body> implements Parcelable {

    public BodyList() {
    }

    protected BodyList(Parcel in) {
        // Fills this list in place using Body.CREATOR. It pairs with writeTypedList in
        // writeToParcel, so the two must keep the same element type.
        in.readTypedList(this, Body.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this);
    }

    public static final Parcelable.Creator<BodyList> CREATOR = new Creator<BodyList>() {
        @Override
        public BodyList createFromParcel(Parcel source) {
            return new BodyList(source);
        }

        @Override
        public BodyList[] newArray(int size) {
            return new BodyList[size];
        }
    };
}
