/*
 * Stores device location samples in a SQLite table keyed by timestamp, and reads or prunes them.
 * The constructor opens a writable database from DatabaseHelper. saveLocation, getAllLocations and
 * the timestamp-bounded deleteAllLocations each close that handle when they finish, so after any
 * of them a fresh instance is needed for the next operation. Booleans are stored as 0 or 1
 * integers and turned back into booleans on read.
 */
package obvalin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;

import obvalin.model.AppLocation;
import obvalin.utility.Log;

public class LocationOperations {

	private final String TAG = "LocationOperations";
	public static final String TABLE_NAME = "locations";

	// Table Columns
	private static final String COL_TIMESTAMP = "timestamp";
	private static final String COL_LATITUDE = "latitude";
	private static final String COL_LONGITUDE = "longitude";
	private static final String COL_IS_MOCK = "is_mock";
	private static final String COL_ACCURACY = "accuracy";
	private static final String COL_IS_HIGH_ACCURACY = "is_high_accuracy";
	private static final String COL_SPEED = "speed";
	private static final String COL_ALTITUDE = "altitude";
	private static final String COL_INTERNET_AVAILABLE = "is_internet_available";
	private static final String COL_BATTERY_LEVEL = "battery_level";

	private SQLiteDatabase database;
	/**
	 * The column order here fixes the cursor indices used in getAllLocations: index 0 is the
	 * timestamp and index 9 is the battery level.
	 */
	private static String[] projection = {COL_TIMESTAMP, COL_LATITUDE, COL_LONGITUDE, COL_IS_MOCK, COL_ACCURACY,
			COL_IS_HIGH_ACCURACY, COL_SPEED, COL_ALTITUDE, COL_INTERNET_AVAILABLE, COL_BATTERY_LEVEL};

	/**
	 * Returns the CREATE TABLE statement only. The timestamp is the primary key, so two samples
	 * with the same timestamp cannot both be stored.
	 */
	public static String createTable() {
		final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + COL_TIMESTAMP + " INT8 " +
				"PRIMARY KEY, " +
				COL_LATITUDE + " REAL, " +
				COL_LONGITUDE + " REAL, " +
				COL_IS_MOCK + " INT," +
				COL_ACCURACY + " REAL," +
				COL_IS_HIGH_ACCURACY + " INT," +
				COL_SPEED + " REAL," +
				COL_ALTITUDE + " REAL," +
				COL_INTERNET_AVAILABLE + " INT," +
				COL_BATTERY_LEVEL + " INT)";
		return CREATE_TABLE;
	}

	public LocationOperations(Context context) {
		database = new DatabaseHelper(context).getWritableDatabase();
	}

	public long saveLocation(AppLocation appLocation) {
		Log.e(TAG, "Saving Location: " + new Gson().toJson(appLocation));
		ContentValues values = new ContentValues();
		values.put(COL_TIMESTAMP, appLocation.getTimestamp());
		values.put(COL_LATITUDE, appLocation.getLatitude());
		values.put(COL_LONGITUDE, appLocation.getLongitude());
		values.put(COL_IS_MOCK, (appLocation.isMock()) ? 1 : 0);
		values.put(COL_ACCURACY, appLocation.getAccuracy());
		values.put(COL_IS_HIGH_ACCURACY, (appLocation.isHighAccuracy()) ? 1 : 0);
		values.put(COL_SPEED, appLocation.getSpeed());
		values.put(COL_ALTITUDE, appLocation.getAltitude());
		values.put(COL_INTERNET_AVAILABLE, (appLocation.isInternetAvailable()) ? 1 : 0);
		values.put(COL_BATTERY_LEVEL, appLocation.getBatteryLevel());
		// SQLiteDatabase.insert returns the new row ID, not a count. It returns -1 when the insert
		// fails, for example on a duplicate timestamp.
		long rowsInserted = database.insert(TABLE_NAME, null, values);
		Log.e(TAG, "Location Inserted: " + rowsInserted);
		database.close();
		return rowsInserted;
	}

	public ArrayList<AppLocation> getAllLocations() {
		final Cursor cursor = database.query(TABLE_NAME, projection, null, null, null, null, null);
		ArrayList<AppLocation> locationsList = new ArrayList<>();
		// On an empty table moveToFirst finds no row and isAfterLast is already true, so an empty
		// list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			AppLocation appLocation = new AppLocation();
			appLocation.setTimestamp(cursor.getLong(0));
			appLocation.setLatitude(cursor.getDouble(1));
			appLocation.setLongitude(cursor.getDouble(2));
			// Any stored value other than 1 reads back as false.
			appLocation.setIsMock(cursor.getInt(3) == 1);
			appLocation.setAccuracy(cursor.getFloat(4));
			appLocation.setIsHighAccuracy(cursor.getInt(5) == 1);
			appLocation.setSpeed(cursor.getFloat(6));
			appLocation.setAltitude(cursor.getDouble(7));
			appLocation.setIsInternetAvailable(cursor.getInt(8) == 1);
			appLocation.setBatteryLevel(cursor.getInt(9));
			locationsList.add(appLocation);
			cursor.moveToNext();
		}
		cursor.close();
		database.close();
		return locationsList;
	}

	/**
	 * Unlike the overload below, this leaves the database open and reports no count.
	 */
	public void deleteAllLocations() {
		database.execSQL("DELETE FROM " + LocationOperations.TABLE_NAME);
	}

	/**
	 * Removes every sample at or before the given time and returns the number of rows removed.
	 * With timestamp 1000, rows at 999 and 1000 are deleted and a row at 1001 stays.
	 */
	public int deleteAllLocations(long timestamp) {
		int rowsDeleted = database.delete(TABLE_NAME, COL_TIMESTAMP + "<=" + timestamp, null);
		Log.e(TAG, "Locations Deleted: " + rowsDeleted);
		database.close();
		return rowsDeleted;
	}
}
