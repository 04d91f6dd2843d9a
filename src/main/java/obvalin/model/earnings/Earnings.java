/*
 * Weekly earnings data: a total, an optional offset, daily report rows and per-day task lists,
 * passed between Android components as a Parcelable. The constructor and writeToParcel must match
 * field for field, including the presence byte for the nullable offset.
 */
package obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class Earnings implements Parcelable {

    private String week_total;
    private Integer offset;
    private List<WeekReport> week_report;
    /**
     * A list of lists, one inner list of tasks per group; it is written with writeList because
     * typed-list helpers handle only one level.
     */
    private List<List<WeekTask>> week_tasks = null;

    protected Earnings(Parcel in) {
        week_total = in.readString();
        // A byte of 0 means offset was null when written, so no int follows; a byte of 1 means the
        // next int is the offset.
        if (in.readByte() == 0) {
            offset = null;
        } else {
            offset = in.readInt();
        }
        // Pairs with writeTypedList, using WeekReport.CREATOR to rebuild each entry.
        week_report = in.createTypedArrayList(WeekReport.CREATOR);
        // The WeekTask class loader lets readArrayList find WeekTask's CREATOR when it rebuilds
        // the inner lists.
        week_tasks = in.readArrayList(WeekTask.class.getClassLoader());
    }

    public static final Creator<Earnings> CREATOR = new Creator<Earnings>() {
        @Override
        public Earnings createFromParcel(Parcel in) {
            return new Earnings(in);
        }

        @Override
        public Earnings[] newArray(int size) {
            return new Earnings[size];
        }
    };

    public String getWeek_total() {
        return week_total;
    }

    public Integer getOffset() {
        return offset;
    }

    public List<WeekReport> getWeek_report() {
        return week_report;
    }

    public List<List<WeekTask>> getWeek_tasks() {
        return week_tasks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(week_total);
        // Writes the presence byte first, so a null offset round-trips as null and not as 0.
        if (offset == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(offset);
        }
        parcel.writeTypedList(week_report);
        parcel.writeList(week_tasks);
    }

}
