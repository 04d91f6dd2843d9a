/*
 * Holds the task counts for one date (incomplete, total and completed) and carries them between
 * Android components as a Parcelable.
 */
package obvalin.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class DateTasks implements Parcelable {
    private String date;
    private int incomplete_tasks;
    private int total_tasks;
    private int completed_tasks;

    DateTasks(Parcel in) {
        date = in.readString();
        incomplete_tasks = in.readInt();
        total_tasks = in.readInt();
        completed_tasks = in.readInt();
    }

    public String getDate() {
        return date;
    }

    /**
     * Counts are returned as text by string concatenation, so 3 becomes "3".
     */
    public String getIncomplete_tasks() {
        return incomplete_tasks + "";
    }

    public String getTotal_tasks() {
        return total_tasks + "";
    }

    public DateTasks() {
    }

    public static final Creator<DateTasks> CREATOR = new Creator<DateTasks>() {
        @Override
        public DateTasks createFromParcel(Parcel in) {
            return new DateTasks(in);
        }

        @Override
        public DateTasks[] newArray(int size) {
            return new DateTasks[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the package-private Parcel constructor: date, then the three
        // counts.
        dest.writeString(date);
        dest.writeInt(incomplete_tasks);
        dest.writeInt(total_tasks);
        dest.writeInt(completed_tasks);
    }

    @Override
    public String toString() {
        // Prints the date, then the incomplete count with the total in brackets, so 2 open tasks
        // out of 5 give ": 2(5)" after the date; completed_tasks is not shown.
        return date + ": " + incomplete_tasks + "(" + total_tasks + ")";
    }
}
