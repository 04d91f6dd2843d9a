package obvalin.model;

/** A day of the calendar grid; month is 0-based like {@link java.util.Calendar#MONTH}. */
public final class DateItem {

    private final int day;
    private final int month;
    private final int year;

    public DateItem(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    /** A filler cell from the previous or next month: only the day is known. */
    public static DateItem create(int dayOfMonth) {
        return new DateItem(dayOfMonth, -1, -1);
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }
}
