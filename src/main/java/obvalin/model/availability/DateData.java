/*
 * Pairs a date string with whether that day is blocked, set once through the constructor.
 */
package obvalin.model.availability;

public final class DateData {

    private String date;
    private boolean isDayBlocked;

    public DateData(final String date, final boolean isDayBlocked) {
        this.date = date;
        this.isDayBlocked = isDayBlocked;
    }

    public String getDate() {
        return date;
    }
}
