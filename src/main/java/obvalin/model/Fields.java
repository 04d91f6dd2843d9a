package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import obvalin.model.autoassign.AutoAssign;

/**
 * Parcelable holder for these settings. List and object members may be null after unparceling, and
 * the getters return them as stored, without copying.
 */
public class Fields implements Parcelable {
    public static final Creator<Fields> CREATOR = new Creator<Fields>() {
        @Override
        public Fields createFromParcel(Parcel in) {
            return new Fields(in);
        }

        @Override
        public Fields[] newArray(int size) {
            return new Fields[size];
        }
    };
    private ArrayList<String> ref_images;
    public ArrayList<CustomField> custom_field;
    private ArrayList<AppOptionalField> app_optional_fields;
    private Extras extras;
    private int is_rating_comment_enabled;
    private int verify_barcode_at_delivery;
    private AutoAssign auto_assign;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other misreads every later field.
     */
    Fields(Parcel in) {
        custom_field = in.createTypedArrayList(CustomField.CREATOR);
        app_optional_fields = in.createTypedArrayList(AppOptionalField.CREATOR);
        ref_images = in.createStringArrayList();
        extras = in.readParcelable(Extras.class.getClassLoader());
        is_rating_comment_enabled = in.readInt();
        verify_barcode_at_delivery = in.readInt();
        auto_assign = in.readParcelable(AutoAssign.class.getClassLoader());
    }

    public ArrayList<String> getRef_images() {
        return ref_images;
    }

    public ArrayList<AppOptionalField> getApp_optional_fields() {
        return app_optional_fields;
    }

    public ArrayList<CustomField> getCustom_field() {
        return custom_field;
    }

    /**
     * Only the exact value 1 counts as enabled, so 0, 2 or -1 all give false.
     */
    public boolean getVerify_barcode_at_delivery() {
        return verify_barcode_at_delivery == 1;
    }

    public Extras getExtras() {
        return extras;
    }

    public void setExtras(Extras extras) {
        this.extras = extras;
    }

    public boolean hasExtras() {
        return extras != null;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor. A null list or null Parcelable is written
        // as a marker and read back as null.
        dest.writeTypedList(custom_field);
        dest.writeTypedList(app_optional_fields);
        dest.writeStringList(ref_images);
        dest.writeParcelable(extras, flags);
        dest.writeInt(is_rating_comment_enabled);
        dest.writeInt(verify_barcode_at_delivery);
        dest.writeParcelable(auto_assign, flags);
    }

    /**
     * Returns the raw int, unlike getVerify_barcode_at_delivery, so callers decide which values
     * mean enabled.
     */
    public int get_is_rating_comment_enabled() {
        return is_rating_comment_enabled;
    }

    public AutoAssign getAutoAssign() {
        return auto_assign;
    }
}
