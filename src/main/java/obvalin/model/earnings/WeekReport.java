/*
 * One day's row in the weekly earnings report, holding the day, its date and a double total. It is
 * built only from a Parcel through CREATOR, and its write order matches the private constructor.
 */
package obvalin.model.earnings;

import android.os.Parcel;
import android.os.Parcelable;

public final class WeekReport implements Parcelable {

    private String day;
    private String date;
    private double total;

    /**
     * Private, so instances come only from CREATOR, mostly when Earnings reads its typed list.
     */
    private WeekReport(Parcel in) {
        day = in.readString();
        date = in.readString();
        total = in.readDouble();
    }

    public static final Creator<WeekReport> CREATOR = new Creator<WeekReport>() {
        @Override
        public WeekReport createFromParcel(Parcel in) {
            return new WeekReport(in);
        }

        @Override
        public WeekReport[] newArray(int size) {
            return new WeekReport[size];
        }
    };

    public String getDay() {
        return day;
    }

    public double getTotal() {
        return total;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes day, date, then total, the same order the constructor reads them in.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(day);
        parcel.writeString(date);
        parcel.writeDouble(total);
    }

}
