/*
 * Text note that exists either as a fresh local entry or as an uploaded TaskHistory record. The
 * String constructor captures the current LocationUtils position and local time with an
 * "Uploading..." status. The TaskHistory constructor converts the record's UTC creation time to
 * local date and time and marks the item uploaded. toTaskHistory goes back the other way and
 * always tags the result "text_added".
 */
package obvalin.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import obvalin.location.LocationUtils;
import obvalin.utility.DateUtils;
import obvalin.utility.Log;
import obvalin.utility.Utils;

public final class AddNoteItem implements Parcelable {

    public static final Parcelable.Creator<AddNoteItem> CREATOR = new Parcelable.Creator<AddNoteItem>() {
        public AddNoteItem createFromParcel(Parcel in) {
            return new AddNoteItem(in);
        }

        public AddNoteItem[] newArray(int size) {
            return new AddNoteItem[size];
        }
    };
    /**
     * Initialized before any constructor body runs, which both public constructors rely on for
     * time handling.
     */
    private DateUtils dateUtils = DateUtils.getInstance();

    private String id;
    private String note;
    private String date;
    private String time;
    private double latitude;
    private double longitude;
    private boolean isAnimate;
    private boolean isInEditMode;
    private boolean isUploaded;
    private String information;

    public AddNoteItem(String note) {
        this.note = note;
        latitude = LocationUtils.LATITUDE;
        longitude = LocationUtils.LONGITUDE;
        isAnimate = true;
        // getTodaysDate must yield three space-separated tokens or the indexing throws. With a
        // date token, "07:30" and "AM", time becomes "07:30 am", which is the form toTaskHistory
        // parses with "hh:mm aa".
        String[] dateTimes = dateUtils.getTodaysDate().split(" ");
        date = dateTimes[0];
        time = dateTimes[1] + " " + dateTimes[2].toLowerCase();
        isInEditMode = false;
        isUploaded = false;
        information = "Uploading...";
    }

    /**
     * information stays null on this path, unlike in the String constructor.
     */
    public AddNoteItem(TaskHistory taskHistory, Context context) {
        this.id = taskHistory.getId();
        this.latitude = Utils.toDouble(taskHistory.getLatitude());
        this.longitude = Utils.toDouble(taskHistory.getLongitude());
        this.note = Utils.assign(taskHistory.getDescription());
        String dateTime = dateUtils.convertToLocal(taskHistory.getCreation_datetime());
        // Splitting on T yields the date part and an hh:mm time with its aa marker; a local 19:40
        // becomes "07:40" followed by the marker.
        String[] dts = dateUtils.parseDateAs(dateTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'hh:mm aa").split("T");
        this.date = dts[0];
        this.time = dts[1];
        isInEditMode = false;
        isUploaded = true;
    }

    /**
     * Reads fields in writeToParcel's order; isAnimate is not carried and so comes back false.
     */
    private AddNoteItem(Parcel in) {
        this.id = in.readString();
        this.note = in.readString();
        this.date = in.readString();
        this.time = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.information = in.readString();
        this.isInEditMode = in.readByte() == 1;
        this.isUploaded = in.readByte() == 1;
    }

    public TaskHistory toTaskHistory() {
        TaskHistory h = new TaskHistory();
        h.setId(id);
        h.setLatitude(String.valueOf(latitude));
        h.setLongitude(String.valueOf(longitude));
        h.setDescription(note);
        // Joins date and time with a space to match "yyyy-MM-dd hh:mm aa". The trailing 'Z' in the
        // output pattern is literal text, so the result is still local until convertToUTC handles
        // it.
        String localDate = dateUtils.parseDateAs(date + " " + time, "yyyy-MM-dd hh:mm aa", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        String dateUtc = dateUtils.convertToUTC(localDate);
        h.setCreation_datetime(dateUtc);
        h.setType("text_added");
        Log.e("history created", "" + h.getCreation_datetime());
        return h;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(note);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(information);
        // Each flag is written as byte 1 or 0; the reader treats only 1 as true.
        byte tmpIsInEditMode = (byte) (isInEditMode ? 1 : 0);
        dest.writeByte(tmpIsInEditMode);
        byte tmpIsUploaded = (byte) (isUploaded ? 1 : 0);
        dest.writeByte(tmpIsUploaded);
    }
}
