/*
 * Persists job notifications in a SQLite table, reads them back as AppNotification objects, tracks
 * which have been seen, and deletes them by job ID or all at once. The database handle is a static
 * field, so every constructor call replaces the handle used by all instances, and none of the
 * methods close it. New rows are saved as unseen, seenNotification marks every unseen row as seen,
 * and getAllNotificationsCount returns only the rows still unseen. Numeric model fields are stored
 * as integers and handed back to the setters as strings.
 */
package obvalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import obvalin.model.AppNotification;

public class NotificationOperations {

	public static final String TABLE_NAME = "sdk_app_notifications";
	private static final String COL_ID = "id";
	private static final String COL_JOB_TYPE = "job_type";
	private static final String COL_START_TIME = "col_start_time";
	private static final String COL_FLAG = "col_flag";
	private static final String COL_JOB_ID = "col_job_id";
	private static final String COL_START_ADDRESS = "col_start_address";
	private static final String COL_ACCEPT_BUTTON = "col_accept_button";
	private static final String COL_END_TIME = "col_end_time";
	private static final String COL_END_ADDRESS = "col_end_address";
	private static final String COL_MESSAGE = "col_message";
	private static final String COL_CUSTOMER_NAME = "col_cust_name";
	private static final String COL_DATE = "col_d";
	private static final String COL_ARRIVED_AT = "col_arrived_at";
	private static final String COL_IS_AVAILABLE = "col_is_available";
	private static final String COL_TIMER = "col_timer";
	private static final String COL_ADDITIONAL_FIELDS = "col_additional_fields";
	private static final String IS_NOTIFICATION_SEEN = "is_notification_seen";
	private static SQLiteDatabase database;
	/**
	 * The order fixes the cursor indices in both read methods: 0 is the id, 1 to 15 map to the
	 * model fields, and 16 is the seen flag.
	 */
	private static String[] projection = {COL_ID, COL_JOB_TYPE, COL_START_TIME, COL_FLAG, COL_JOB_ID, COL_START_ADDRESS,
			COL_ACCEPT_BUTTON, COL_END_TIME, COL_END_ADDRESS, COL_MESSAGE, COL_CUSTOMER_NAME, COL_DATE, COL_ARRIVED_AT,
			COL_IS_AVAILABLE, COL_TIMER, COL_ADDITIONAL_FIELDS, IS_NOTIFICATION_SEEN};
	/**
	 * Kept so saveNotification can pass it to getDate when filling the date column.
	 */
	private Context context;

	/**
	 * Returns the CREATE TABLE statement only. The id column is never given a value by
	 * saveNotification.
	 */
	public static String createTable() {
		final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
				COL_ID + " INT AUTO_INCREMENT PRIMARY KEY, " +
				COL_JOB_TYPE + " INT, " +
				COL_START_TIME + " TEXT, " +
				COL_FLAG + " INT, " +
				COL_JOB_ID + " INT, " +
				COL_START_ADDRESS + " TEXT, " +
				COL_ACCEPT_BUTTON + " INT, " +
				COL_END_TIME + " TEXT, " +
				COL_END_ADDRESS + " TEXT, " +
				COL_MESSAGE + " TEXT, " +
				COL_CUSTOMER_NAME + " TEXT, " +
				COL_DATE + " TEXT, " +
				COL_ARRIVED_AT + " TEXT, " +
				COL_IS_AVAILABLE + " TEXT, " +
				COL_TIMER + " INT, " +
				COL_ADDITIONAL_FIELDS + " TEXT, "+
				IS_NOTIFICATION_SEEN + " INT )";
		return CREATE_TABLE;
	}

	public NotificationOperations(Context context) {
		database = new DatabaseHelper(context).getWritableDatabase();
		this.context = context;
	}
	public long saveNotification(AppNotification appNotification) {
		ContentValues values = new ContentValues();
		values.put(COL_JOB_TYPE, Integer.valueOf(appNotification.getJob_type().value));
		values.put(COL_START_TIME, appNotification.getStart_time());
		values.put(COL_FLAG, Integer.valueOf(appNotification.getFlag()));
		values.put(COL_JOB_ID, Integer.valueOf(appNotification.getJob_id()));
		values.put(COL_START_ADDRESS, appNotification.getStart_address());
		values.put(COL_ACCEPT_BUTTON, Integer.valueOf(appNotification.getAccept_button()));
		values.put(COL_END_TIME, appNotification.getEnd_time());
		values.put(COL_END_ADDRESS, appNotification.getEnd_address());
		values.put(COL_MESSAGE, appNotification.getMessage());
		values.put(COL_CUSTOMER_NAME, appNotification.getCust_name());
		values.put(COL_DATE,appNotification.getDate(context));
		// arrived_at is written as a Long into a TEXT column and read back with getString.
		values.put(COL_ARRIVED_AT, Long.valueOf(appNotification.getArrived_at()));
		// If this conversion throws, the stack trace is printed and the column is left out, so the
		// row is still inserted with no value for it.
		try {values.put(COL_IS_AVAILABLE, Integer.valueOf(appNotification.getIs_available()));}catch (Exception e){e.printStackTrace();}
		values.put(COL_TIMER, Long.valueOf(appNotification.getTimer()));
		values.put(COL_ADDITIONAL_FIELDS, appNotification.getAdditionalFields());
        // Every new row starts unseen, so it appears in getAllNotificationsCount until
        // seenNotification runs.
        values.put(IS_NOTIFICATION_SEEN, 0);

		// Returns the new row ID, or -1 if the insert fails.
		return database.insert(TABLE_NAME, null, values);
	}

	public void seenNotification() {
		ContentValues values = new ContentValues();
		values.put(IS_NOTIFICATION_SEEN, 1);
		// The where clause matches every row whose flag is 0, so all pending notifications are
		// marked seen at once and rows already seen are untouched.
		database.update(TABLE_NAME, values, IS_NOTIFICATION_SEEN + "=" + 0, null);
	}

	public ArrayList<AppNotification> getAllNotifications() {
		final Cursor cursor = database.query(TABLE_NAME, projection, null, null, null, null, null);
		ArrayList<AppNotification> upcomingJobsList = new ArrayList<>();
		// An empty table leaves the cursor after the last row at once, which gives an empty list.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AppNotification notification = new AppNotification();
			// Index 0 (the id) and the seen flag are never copied into the model.
			notification.setJob_type(String.valueOf(cursor.getInt(1)));
			notification.setStart_time(cursor.getString(2));
			notification.setFlag(String.valueOf(cursor.getInt(3)));
			notification.setJob_id(cursor.getInt(4));
			notification.setStart_address(cursor.getString(5));
			notification.setAccept_button(String.valueOf(cursor.getInt(6)));
			notification.setEnd_time(cursor.getString(7));
			notification.setEnd_address(cursor.getString(8));
			notification.setMessage(cursor.getString(9));
			notification.setCust_name(cursor.getString(10));
			notification.setD(cursor.getString(11));
			notification.setArrived_at(cursor.getString(12));
			notification.setIs_available(String.valueOf(cursor.getInt(13)));
			notification.setTimer(String.valueOf(cursor.getInt(14)));
			notification.setAdditionalFields(cursor.getString(15));
			upcomingJobsList.add(notification);
			cursor.moveToNext();
		}
		cursor.close();
		return upcomingJobsList;
	}

    /**
     * Builds the same objects as getAllNotifications but keeps only rows whose seen flag is 0.
     * Callers get a list, and its size is the unseen count.
     */
    public ArrayList<AppNotification> getAllNotificationsCount() {
        final Cursor cursor = database.query(TABLE_NAME, projection, null, null, null, null, null);
        ArrayList<AppNotification> upcomingJobsList = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            AppNotification notification = new AppNotification();
            notification.setJob_type(String.valueOf(cursor.getInt(1)));
            notification.setStart_time(cursor.getString(2));
            notification.setFlag(String.valueOf(cursor.getInt(3)));
            notification.setJob_id(cursor.getInt(4));
            notification.setStart_address(cursor.getString(5));
            notification.setAccept_button(String.valueOf(cursor.getInt(6)));
            notification.setEnd_time(cursor.getString(7));
            notification.setEnd_address(cursor.getString(8));
            notification.setMessage(cursor.getString(9));
            notification.setCust_name(cursor.getString(10));
            notification.setD(cursor.getString(11));
            notification.setArrived_at(cursor.getString(12));
            notification.setIs_available(String.valueOf(cursor.getInt(13)));
            notification.setTimer(String.valueOf(cursor.getInt(14)));
            notification.setAdditionalFields(cursor.getString(15));
            // The seen flag is found by column name rather than by a fixed index.
            int index = cursor.getColumnIndex(IS_NOTIFICATION_SEEN);
            int isSeen = cursor.getInt(index);
            if (isSeen == 0)
            upcomingJobsList.add(notification);
            cursor.moveToNext();
        }
        cursor.close();
        return upcomingJobsList;
    }

	/**
	 * A null jobId deletes nothing. Otherwise the ID is bound as a selection argument, and every
	 * row with that job ID is removed.
	 */
	public void deleteNotifications(String jobId) {
		if (jobId != null)
			database.delete(TABLE_NAME, COL_JOB_ID + "=?", new String[]{jobId});
	}

    /**
     * Clears the whole table in one statement and reports no count.
     */
    public void deleteAllNotifications() {
        database.execSQL("DELETE FROM " + TABLE_NAME);
    }
}
