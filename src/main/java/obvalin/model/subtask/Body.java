/*
 * Holds one labelled value of a subtask, with an id, head, loc, position and an untyped val, plus
 * editing state kept only in memory. It is parcelable, and getVal turns the value into text
 * according to a data type.
 */
package obvalin.model.subtask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import obvalin.utility.Utils;

public final class Body implements Parcelable{
    private Integer id;
    private String head, loc;
    private Object val;
    /**
     * Being transient, isEditable and updatedValue are skipped by Gson. writeToParcel does not
     * write them either, so after a parcel round trip they are back to false and null.
     */
    private transient boolean isEditable;
    private transient String updatedValue;
    private int position;

    public Body() {
    }

    /**
     * The first byte says whether id was present: 0 means null, anything else means an int
     * follows. The order of the later reads must match writeToParcel.
     */
    protected Body(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        head = in.readString();
        loc = in.readString();
        position = in.readInt();
        // readValue uses Body's class loader to rebuild whatever object type was stored in val.
        val = in.readValue(Body.class.getClassLoader());
    }

    public static final Creator<Body> CREATOR = new Creator<Body>() {
        @Override
        public Body createFromParcel(Parcel in) {
            return new Body(in);
        }

        @Override
        public Body[] newArray(int size) {
            return new Body[size];
        }
    };

    /**
     * The result is "" when val is null, when Utils.hasData rejects its text, or when dataType is
     * null. A "location" type, in any letter case, gives Gson JSON. For example, a String val abc
     * with dataType "Location" returns "\"abc\"", quotes included, while any other type returns
     * plain toString.
     */
    public String getVal(String dataType) {
        if (val != null && Utils.hasData(val.toString())) {
            if (dataType != null) {
                if (dataType.equalsIgnoreCase("location")) {
                    Gson gson = new Gson();
                    return gson.toJson(val);
                }
                return val.toString();
            }
            return "";
        }
        return "";
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public Object getVal() {
        return val;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Only a String can be set here, though parsing or parceling can leave val holding another
     * type.
     */
    public void setVal(String val) {
        this.val = val;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public String getUpdatedValue() {
        return updatedValue;
    }

    public void setUpdatedValue(String updatedValue) {
        this.updatedValue = updatedValue;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(head);
        dest.writeString(loc);
        dest.writeInt(position);
        dest.writeValue(val);
    }


}
