package obvalin.utility;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import obvalin.appdata.Constants;
import obvalin.model.DateItem;

/**
 * Date helpers: formatting and parsing, UTC/local conversion and calendar arithmetic.
 * Dates kept by the app (timestamps, week dates) are written in English; display methods take a Locale.
 */
public class DateUtils {
    private static final DateUtils ourInstance = new DateUtils();
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    // Format of getTodaysDate() and of the week dates (Monday, +/- 7 days) built from it
    private static final String WEEK_DATE_FORMAT = Constants.DateFormat.STANDARD_DATE_FORMAT_12;

    public static DateUtils getInstance() {
        return ourInstance;
    }

    private DateUtils() {
    }

    public String getTodaysDate() {
        return getTodaysDate(WEEK_DATE_FORMAT);
    }

    public String getTodaysDate(String format) {
        return getTodaysDate(format, Locale.ENGLISH);
    }

    public String getTodaysDate(String format, Locale locale) {
        return getFormattedDate(new Date(), format, locale);
    }

    public String getFormattedDate(Date date, String format) {
        return getFormattedDate(date, format, Locale.ENGLISH);
    }

    public String getFormattedDate(Date date, String format, Locale locale) {
        return date == null ? "" : new SimpleDateFormat(format, locale).format(date);
    }

    /**
     * Rewrites a date from one format to another; returns the input unchanged if it does not parse.
     */
    public String parseDateAs(String date, String inFormat, String outFormat) {
        return parseDateAs(date, inFormat, outFormat, Locale.ENGLISH);
    }

    public String parseDateAs(String date, String inFormat, String outFormat, Locale locale) {
        Date parsed = parse(date, TimeZone.getDefault(), inFormat);
        return parsed == null ? date : getFormattedDate(parsed, outFormat, locale);
    }

    /**
     * Rewrites a server date ("yyyy-MM-dd HH:mm:ss") to the given format.
     */
    public String parseDateAs(String date, String outFormat, Context context) {
        return parseDateAs(date, Constants.DateFormat.STANDARD_DATE_FORMAT, outFormat, Locale.ENGLISH);
    }

    public String parseDateAs(String date, String outFormat, Locale locale, Context context) {
        return parseDateAs(date, Constants.DateFormat.STANDARD_DATE_FORMAT, outFormat, locale);
    }

    /**
     * @return the local date of a server date ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"), null if it does not parse
     */
    public Date getDate(String date, Context context) {
        return parse(date, TimeZone.getDefault(), Constants.DateFormat.STANDARD_DATE_FORMAT,
                Constants.DateFormat.HISTORY_DATE_FORMAT);
    }

    /**
     * @return a Date that shows, in the device time zone, the wall-clock time of the UTC date at the given offset
     */
    public Date convertTimeIntoTimezone(String utcDate, long tzOffsetMinutes, Context context) {
        Date parsed = parse(utcDate, UTC, Constants.DateFormat.STANDARD_DATE_FORMAT_TZ, "yyyy-MM-dd'T'HH:mm:ss'Z'",
                Constants.DateFormat.STANDARD_DATE_FORMAT, Constants.DateFormat.HISTORY_DATE_FORMAT);
        if (parsed == null) return null;
        long utcMillis = parsed.getTime();
        return new Date(utcMillis + tzOffsetMinutes * 60000L - TimeZone.getDefault().getOffset(utcMillis));
    }

    /**
     * Converts a UTC date in "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" to local time in the same format.
     */
    public String convertToLocal(String utc) {
        return convertToLocal(utc, Constants.DateFormat.STANDARD_DATE_FORMAT_TZ);
    }

    /**
     * Converts a UTC date in the given format to local time in "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'".
     */
    public String convertToLocal(String date, String format) {
        return convert(date, format, UTC, TimeZone.getDefault());
    }

    /**
     * Converts a local date in "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" to UTC in the same format.
     */
    public String convertToUTC(String local) {
        return convert(local, Constants.DateFormat.STANDARD_DATE_FORMAT_TZ, TimeZone.getDefault(), UTC);
    }

    /**
     * @return the epoch millis of a UTC date in the given format, 0 if it does not parse
     */
    public long getLocalDateInMillis(String date, String format) {
        Date parsed = parse(date, UTC, format);
        return parsed == null ? 0 : parsed.getTime();
    }

    /**
     * @return the Monday of the week of the given date ("yyyy-MM-dd hh:mm aa"), in the same format
     */
    public String getMondayDate(String date) {
        Calendar calendar = toCalendar(date);
        if (calendar == null) return date;
        // Monday -> 0 ... Sunday -> 6
        int daysSinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DATE, -daysSinceMonday);
        return getFormattedDate(calendar.getTime(), WEEK_DATE_FORMAT);
    }

    public String getPreSevenDate(String date) {
        return addDays(date, -7);
    }

    public String getPostSevenDate(String date) {
        return addDays(date, 7);
    }

    /**
     * @return the short month name ("MMM") of the given date ("yyyy-MM-dd hh:mm aa")
     */
    public String getMonthByDate(String date) {
        Calendar calendar = toCalendar(date);
        return calendar == null ? "" : getFormattedDate(calendar.getTime(), "MMM", Locale.getDefault());
    }

    public String getYearByDate(String date) {
        Calendar calendar = toCalendar(date);
        return calendar == null ? "" : getFormattedDate(calendar.getTime(), "yyyy");
    }

    /**
     * @param month 0-based month
     * @return the full month name in the default locale
     */
    public String getMonthForInt(int month) {
        String[] months = DateFormatSymbols.getInstance().getMonths();
        return month >= 0 && month <= 11 ? months[month] : "";
    }

    public int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return the current month, 0-based like {@link Calendar#MONTH}
     */
    public int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * @param month 0-based month
     */
    public int getDaysCount(int month, int year) {
        return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int get(Calendar calendar, int field) {
        return calendar.get(field);
    }

    /**
     * @param month 0-based month
     */
    public ArrayList<DateItem> getAllDatesInMonth(int month, int year) {
        ArrayList<DateItem> dates = new ArrayList<>();
        int daysCount = getDaysCount(month, year);
        for (int day = 1; day <= daysCount; day++) {
            dates.add(new DateItem(day, month, year));
        }
        return dates;
    }

    public String getTimeIn12Hours(int hours, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return getFormattedDate(calendar.getTime(), Constants.DateFormat.TIME_FORMAT_12, Locale.getDefault());
    }

    public String addDays(String date, int days) {
        Calendar calendar = toCalendar(date);
        if (calendar == null) return date;
        calendar.add(Calendar.DATE, days);
        return getFormattedDate(calendar.getTime(), WEEK_DATE_FORMAT);
    }

    private Calendar toCalendar(String weekDate) {
        Date parsed = parse(weekDate, TimeZone.getDefault(), WEEK_DATE_FORMAT);
        if (parsed == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        return calendar;
    }

    private String convert(String date, String inFormat, TimeZone from, TimeZone to) {
        Date parsed = parse(date, from, inFormat);
        if (parsed == null) return date;
        SimpleDateFormat out = new SimpleDateFormat(Constants.DateFormat.STANDARD_DATE_FORMAT_TZ, Locale.ENGLISH);
        out.setTimeZone(to);
        return out.format(parsed);
    }

    /**
     * Parses an English date with the first of the formats that fits; null if none does.
     */
    private Date parse(String date, TimeZone timeZone, String... formats) {
        if (date == null) return null;
        for (String format : formats) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ENGLISH);
            parser.setTimeZone(timeZone);
            try {
                return parser.parse(date);
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        return null;
    }
}
