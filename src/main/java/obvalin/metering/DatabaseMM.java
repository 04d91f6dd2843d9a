/*
 * Keeps one metering run's data in a local SQLite database, reached through one shared instance.
 * The database holds a one-row total distance, a one-row on/off metering state and a table of path
 * segments. Each segment has start and end coordinates, a displacement, flags and sensor readings.
 * getInstance opens the database through the nested helper, makes sure the tables exist, and
 * builds a new instance once the held database has been closed. Segments are inserted
 * unacknowledged, flagged by id, and read back through one cursor walker that stops at the first
 * incomplete section. Most methods catch exceptions, print them and return a default such as 0, -1
 * or an empty list.
 */
package obvalin.metering;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import obvalin.metering.datastructure.CurrentPathItem;
import obvalin.utility.Log;

/**
 * database for saving current run data(but the class is generic in nature)
 * 
 */
public class DatabaseMM {

	/**
	 * Each of these tables is kept to one row in a TEXT column. updateTotalDistance does this by
	 * deleting before inserting, and updateMetringState by updating every row and inserting only
	 * when there were none.
	 */
	private static final String TABLE_TOTAL_DISTANCE = "table_total_distance", TOTAL_DISTANCE = "total_distance";
	private static final String TABLE_METERING_STATE = "table_metering_state", METERING_STATE = "metering_state";

	// current path table
	private static final String /* table name */TABLE_CURRENT_PATH = "table_current_path",
			/* columns */ID = "id", PARENT_ID = "parent_id",
			SLAT = "slat", SLNG = "slng", DLAT = "dlat", DLNG = "dlng",
			DISP = "disp", SECTION_INCOMPLETE = "section_incomplete",
			GOOGLE_PATH = "google_path", ACKNOWLEDGED = "acknowledged",
			COL_TIMESTAMP = "timestamp", COL_IS_MOCK = "is_mock", COL_ACCURACY = "accuracy",
			COL_IS_HIGH_ACCURACY = "is_high_accuracy", COL_SPEED = "speed", COL_ALTITUDE = "altitude",
			COL_INTERNET_AVAILABLE = "is_internet_available", COL_BATTERY_LEVEL = "battery_level",
			COL_BEARING = "bearing";


	/**
	 * Values stored as the metering state; getMetringState returns OFF while no row has been
	 * stored.
	 */
	public final static String ON = "on", OFF = "off";

	/* database constants */
	private static final String DATABASE_NAME = "metermap_database";
	/**
	 * A higher number makes the helper call onUpgrade, which only runs the CREATE IF NOT EXISTS
	 * statements, so tables that already exist keep their old columns.
	 */
	private static final int DATABASE_VERSION = 2;
	/**
	 * Replaced by getInstance whenever its database reports that it is not open.
	 */
	private static DatabaseMM dbInstance;
	private SQLiteDatabase database;
	private DbHelper dbHelper;

	/**
	 * Every statement uses IF NOT EXISTS, so this runs both from onCreate and on every open
	 * without touching stored rows. Flags such as section_incomplete, google_path and acknowledged
	 * are stored as INTEGER 0 or 1.
	 */
	private static void createAllTables(SQLiteDatabase database) {
		database.execSQL(
				" CREATE TABLE IF NOT EXISTS " + TABLE_TOTAL_DISTANCE + " (" + TOTAL_DISTANCE + " TEXT);");
		database.execSQL(
				" CREATE TABLE IF NOT EXISTS " + TABLE_METERING_STATE + " (" + METERING_STATE + " TEXT);");
		database.execSQL(" CREATE TABLE IF NOT EXISTS " + TABLE_CURRENT_PATH + " (" + ID + " INTEGER PRIMARY KEY"
				+ " AUTOINCREMENT, " + PARENT_ID + " INTEGER, " + SLAT + " REAL, " + SLNG + " REAL, " + DLAT
				+ " REAL, " + DLNG + " REAL, " + DISP + " REAL, " + SECTION_INCOMPLETE + " INTEGER, "
				+ GOOGLE_PATH + " INTEGER, " + ACKNOWLEDGED + " INTEGER, " +
				COL_TIMESTAMP + " INT8, " + COL_IS_MOCK + " INTEGER, " + COL_ACCURACY + " REAL," +
				COL_IS_HIGH_ACCURACY + " INTEGER," + COL_SPEED + " REAL," + COL_ALTITUDE + " REAL," +
				COL_INTERNET_AVAILABLE + " INTEGER," + COL_BATTERY_LEVEL + " INTEGER," + COL_BEARING + " REAL);");
	}

	private DatabaseMM(Context c) {
		dbHelper = new DbHelper(c);
		database = dbHelper.getWritableDatabase();
		// Runs after getWritableDatabase, so the tables exist even when the helper's onCreate or
		// onUpgrade did not run because the file was already at the current version.
		createAllTables(database);
	}

	/**
	 * Builds the instance on the first call. After close() the held database is no longer open, so
	 * a new instance with a new helper is built on the next call.
	 */
	public static DatabaseMM getInstance(Context c) {
		if (dbInstance == null) {
			dbInstance = new DatabaseMM(c);
		} else if (!dbInstance.database.isOpen()) {
			dbInstance = null;
			dbInstance = new DatabaseMM(c);
		}
		return dbInstance;
	}

	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			createAllTables(database);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			onCreate(database);
		}

	}

	/**
	 * After this the next getInstance call sees a closed database and builds a new instance.
	 */
	public void close() {
		database.close();
		dbHelper.close();
		System.gc();
	}

	/**
	 * Returns 0 when the table is empty, or when the stored text fails to parse, because the
	 * exception is caught.
	 */
	public double getTotalDistance() {
		double totaldistance = 0;
		try {
			String[] columns = new String[] {
					TOTAL_DISTANCE
			};
			Cursor c = database.query(
					TABLE_TOTAL_DISTANCE,
					columns,
					null,
					null,
					null,
					null,
					null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				int TOTAL_DISTANCE_indx = c.getColumnIndex(TOTAL_DISTANCE);
				// The column is TEXT, so a double stored as 1234.5 comes back as the string
				// "1234.5" and is parsed again here.
				totaldistance = Double.parseDouble(
						c.getString(TOTAL_DISTANCE_indx));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totaldistance;

	}

	public void updateTotalDistance(double totalDistance) {
		try {
			// Deleting first keeps a single row. If the insert then fails, the table stays empty
			// and getTotalDistance returns 0.
			deleteTotalDistance();
			ContentValues values = new ContentValues();
			values.put(TOTAL_DISTANCE, totalDistance);
			database.insert(TABLE_TOTAL_DISTANCE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int deleteTotalDistance() {
		try {
			// Returns the number of rows removed, or 0 after an exception.
			return database.delete(TABLE_TOTAL_DISTANCE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Unlike the other readers, this method catches nothing, so a failing query reaches the
	 * caller.
	 */
	public String getMetringState() {
		String choice;
		String[] columns = new String[] {
				METERING_STATE
		};
		Cursor c = database.query(
				TABLE_METERING_STATE,
				columns,
				null,
				null,
				null,
				null,
				null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			int METERING_STATE_indx = c.getColumnIndex(METERING_STATE);
			choice = c.getString(METERING_STATE_indx);
		} else {
			choice = OFF;
		}
		c.close();
		return choice;
	}

	/**
	 * Returns the number of rows updated, or 1 after the first row is inserted. It returns 0 only
	 * after an exception.
	 */
	public int updateMetringState(String choice) {
		try {
			ContentValues values = new ContentValues();
			values.put(METERING_STATE, choice);
			int n = database.update(TABLE_METERING_STATE, values, null, null);
			// Zero updated rows means no state row exists yet, so the value is inserted instead.
			if (n == 0) {
				database.insert(TABLE_METERING_STATE, null, values);
				return 1;
			} else {
				return n;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * updates the database with the corresponding data
	 * 
	 * @return the rowId of the inserted data
	 */
	public long insertCurrentPathItem(long parentId, double slat, double slng, double dlat, double dlng,
									  double disp, int sectionIncomplete, int googlePath, long timeStamp, int isMock,
									  double accuracy, int isHighAccuracy, double speed, double altitude,
									  int isInternet, int batteryLevel, float bearing) {
		try {
			ContentValues values = new ContentValues();
			values.put(PARENT_ID, parentId);
			values.put(SLAT, slat);
			values.put(SLNG, slng);
			values.put(DLAT, dlat);
			values.put(DLNG, dlng);
			values.put(DISP, disp);
			values.put(SECTION_INCOMPLETE, sectionIncomplete);
			values.put(GOOGLE_PATH, googlePath);
			// Every new segment starts unacknowledged, so getCurrentPathItemsToUpload returns it
			// until updateCurrentPathItemAcknowledged sets it.
			values.put(ACKNOWLEDGED, 0);
			values.put(COL_TIMESTAMP, timeStamp);
			values.put(COL_IS_MOCK, isMock);
			values.put(COL_ACCURACY, accuracy);
			values.put(COL_IS_HIGH_ACCURACY, isHighAccuracy);
			values.put(COL_SPEED, speed);
			values.put(COL_ALTITUDE, altitude);
			values.put(COL_INTERNET_AVAILABLE, isInternet);
			values.put(COL_BATTERY_LEVEL, batteryLevel);
			values.put(COL_BEARING, bearing);
			// Returns the new row id. SQLiteDatabase.insert itself also returns -1 when the row
			// cannot be written.
			return database.insert(TABLE_CURRENT_PATH, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * updates only the {@link #SECTION_INCOMPLETE} column on the basis of the provided
	 * id
	 * 
	 * @return the number of rows affected
	 */
	public int updateCurrentPathItemSectionIncomplete(long rowId, int sectionIncomplete) {
		try {
			ContentValues values = new ContentValues();
			values.put(SECTION_INCOMPLETE, sectionIncomplete);
			// The where clause is built from a long, so no quoting is needed. An id with no row
			// gives 0 rows affected.
			int rowsAffected = database.update(TABLE_CURRENT_PATH, values, ID + "=" + rowId, null);
			return rowsAffected;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * updates the {@link #SECTION_INCOMPLETE} and {@link #GOOGLE_PATH} of the
	 * provided id
	 * 
	 * @return the number of rows affected
	 */
	public int updateCurrentPathItemSectionIncompleteAndGooglePath(long rowId, int sectionIncomplete,
			int googlePath) {
		try {
			ContentValues values = new ContentValues();
			values.put(SECTION_INCOMPLETE, sectionIncomplete);
			values.put(GOOGLE_PATH, googlePath);
			int rowsAffected = database.update(TABLE_CURRENT_PATH, values, ID + "=" + rowId,
					null);
			return rowsAffected;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * updates only the {@link #ACKNOWLEDGED} column of the specified id
	 * 
	 * @return the number of the rows affected
	 */
	public int updateCurrentPathItemAcknowledged(long rowId, int acknowledged) {
		try {
			ContentValues values = new ContentValues();
			values.put(ACKNOWLEDGED, acknowledged);
			int rowsAffected = database.update(TABLE_CURRENT_PATH, values, ID + "=" + rowId, null);
			return rowsAffected;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int updateCurrentPathItemAcknowledgedForArray(ArrayList<Long> rowId, int acknowledged) {
		try {
			ContentValues values = new ContentValues();
			values.put(ACKNOWLEDGED, acknowledged);
			// ArrayList.toString gives "[3, 7, 9]". Cutting off the first and last characters
			// leaves "3, 7, 9", so the clause becomes "id in(3, 7, 9)".
			int rowsAffected = database.update(TABLE_CURRENT_PATH, values,
					ID + " in(" + rowId.toString().substring(1, rowId.toString().length() - 1)
							+ ")",
					null);
			Log.e("rowsAffected", "=" + rowsAffected);
			return rowsAffected;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * returns the {@link CurrentPathItem}s saved in the database, see
	 * {@link #getCurrentPathItemsFromCursor(Cursor)}
	 * 
	 * @return the list of <b>CurrentPathItems</b>
	 */
	public ArrayList<CurrentPathItem> getCurrentPathItemsSaved() {
		ArrayList<CurrentPathItem> c2 = new ArrayList<>();
		try {
			String[] columns = new String[] {
					ID, PARENT_ID, SLAT, SLNG, DLAT, DLNG, DISP, SECTION_INCOMPLETE,
					GOOGLE_PATH, ACKNOWLEDGED, COL_TIMESTAMP, COL_IS_MOCK, COL_ACCURACY,
					COL_IS_HIGH_ACCURACY, COL_SPEED, COL_ALTITUDE, COL_INTERNET_AVAILABLE,
					COL_BATTERY_LEVEL, COL_BEARING
			};
			// Reads every column of every row; the walker then drops rows as described on
			// getCurrentPathItemsFromCursor.
			Cursor c = database.query(TABLE_CURRENT_PATH, columns, null, null, null, null, null);
			c2.addAll(getCurrentPathItemsFromCursor(c));
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c2;
	}

	public ArrayList<CurrentPathItem> getCurrentPathItemsToUpload() {
		ArrayList<CurrentPathItem> c2 = new ArrayList<>();
		try {
			String[] columns = new String[] {
					ID, PARENT_ID, SLAT, SLNG, DLAT, DLNG, DISP, SECTION_INCOMPLETE,
					GOOGLE_PATH, ACKNOWLEDGED, COL_TIMESTAMP, COL_IS_MOCK, COL_ACCURACY,
					COL_IS_HIGH_ACCURACY, COL_SPEED, COL_ALTITUDE, COL_INTERNET_AVAILABLE,
					COL_BATTERY_LEVEL, COL_BEARING
			};
			// Only rows whose acknowledged column is 0 are read, then passed through the same
			// walker as the saved items.
			Cursor c = database.query(TABLE_CURRENT_PATH, columns, ACKNOWLEDGED + "=0",
					null, null, null, null);

			c2.addAll(getCurrentPathItemsFromCursor(c));
			// Caps the result at 900 items by walking the same cursor again; the walker rewinds
			// with moveToFirst, so it yields the same list. For example, 1200 items become the
			// first 900 in walk order.
			if (c2.size() > 900) {
				c2.clear();
				c2.addAll(getCurrentPathItemsFromCursor(c).subList(0, 900));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c2;
	}

	/**
	 * converts the rows from the cursor into {@link CurrentPathItem}s, stopping at the
	 * first incomplete section; keeps items without a parent and the children of items
	 * on a google path
	 */
	private ArrayList<CurrentPathItem> getCurrentPathItemsFromCursor(Cursor c) {
		// Items are added in cursor order. A row whose parent is -1 is added when the outer loop
		// reaches it. When a row has googlePath 1, a second scan runs from that row to the end of
		// the cursor or to the next incomplete section. That scan adds every row whose parent
		// equals the row's id, and then the cursor is put back. For example, rows 1 (parent -1,
		// googlePath 1), 2 (parent 1) and 3 (parent -1) give 1, 2, 3. A child that comes before
		// its parent in the cursor is never found.
		ArrayList<CurrentPathItem> cpi = new ArrayList<>();
		try {
			if (c.getCount() > 0) {
				int idIndx = c.getColumnIndex(ID);
				int parentIndx = c.getColumnIndex(PARENT_ID);
				int slatIndx = c.getColumnIndex(SLAT);
				int slngIndx = c.getColumnIndex(SLNG);
				int dlatIndx = c.getColumnIndex(DLAT);
				int dlngIndx = c.getColumnIndex(DLNG);
				int secIncompleteIndx = c.getColumnIndex(SECTION_INCOMPLETE);
				int onGPIndx = c.getColumnIndex(GOOGLE_PATH);
				int ackdIndx = c.getColumnIndex(ACKNOWLEDGED);
				int distanceIndx = c.getColumnIndex(DISP);
				int timestampIndex = c.getColumnIndex(COL_TIMESTAMP);
				int isMockIndex = c.getColumnIndex(COL_IS_MOCK);
				int accuracyIndex = c.getColumnIndex(COL_ACCURACY);
				int highAccuracyIndex = c.getColumnIndex(COL_IS_HIGH_ACCURACY);
				int speedIndex = c.getColumnIndex(COL_SPEED);
				int altitudeIndex = c.getColumnIndex(COL_ALTITUDE);
				int isInternetAvailableIndex = c.getColumnIndex(COL_INTERNET_AVAILABLE);
				int batteryLevelIndex = c.getColumnIndex(COL_BATTERY_LEVEL);
				int bearingIndx = c.getColumnIndex(COL_BEARING);

				// Column indexes are looked up once, above, so each row is read by position only.
				c.moveToFirst();
				while (!c.isAfterLast()) {
					try {
						// stop at the first incomplete section
						if (0 != c.getInt(secIncompleteIndx))
							break;

						CurrentPathItem cpi1 = new CurrentPathItem(c.getLong(idIndx),
								c.getLong(parentIndx), c.getDouble(slatIndx),
								c.getDouble(slngIndx), c.getDouble(dlatIndx),
								c.getDouble(dlngIndx), c.getDouble(distanceIndx),
								c.getInt(secIncompleteIndx), c.getInt(onGPIndx),
								c.getInt(ackdIndx), c.getLong(timestampIndex),
								c.getInt(isMockIndex), c.getDouble(accuracyIndex),
								c.getInt(highAccuracyIndex), c.getDouble(speedIndex),
								c.getDouble(altitudeIndex), c.getInt(isInternetAvailableIndex),
								c.getInt(batteryLevelIndex), c.getFloat(bearingIndx));

						if (-1L == cpi1.parentId)
							cpi.add(cpi1);
						if (1 == cpi1.googlePath) {
							long id = cpi1.id;
							int position = c.getPosition();
							// Moving to the current position means the inner scan starts on the
							// parent row itself. That row is added only if its parent id equals
							// its own id.
							c.moveToPosition(position);
							while (!c.isAfterLast()) {
								try {
									if (0 != c.getInt(secIncompleteIndx))
										break;
									CurrentPathItem cpi2 = new CurrentPathItem(c.getLong(idIndx),
											c.getLong(parentIndx), c.getDouble(slatIndx),
											c.getDouble(slngIndx), c.getDouble(dlatIndx),
											c.getDouble(dlngIndx), c.getDouble(distanceIndx),
											c.getInt(secIncompleteIndx), c.getInt(onGPIndx),
											c.getInt(ackdIndx), c.getLong(timestampIndex),
											c.getInt(isMockIndex), c.getDouble(accuracyIndex),
											c.getInt(highAccuracyIndex), c.getDouble(speedIndex),
											c.getDouble(altitudeIndex), c.getInt(isInternetAvailableIndex),
											c.getInt(batteryLevelIndex), c.getFloat(bearingIndx));
									if (id == cpi2.parentId) {
										cpi.add(cpi2);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								c.moveToNext();
							}
							// Putting the cursor back lets the outer moveToNext continue with the
							// row after the google-path row.
							c.moveToPosition(position);
						}
					} catch (Exception e) {
						// A failure while reading the outer row skips only that row.
						e.printStackTrace();
					}
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cpi;
	}

	public void deleteAllCurrentPathItems() {
		try {
			// Returns without deleting while between 1 and 799 unacknowledged items are pending.
			// With none pending, or with 800 or more, every row is removed, acknowledged or not.
			// For example, 0 pending clears the table, 500 keeps it, and 1000 (capped to 900)
			// clears it. The upload list is built up to twice here.
			if (getCurrentPathItemsToUpload().size() < 800
					&& !getCurrentPathItemsToUpload().isEmpty()) {
				return;
			}
			database.delete(TABLE_CURRENT_PATH, null, null);
			// Dropping the table and running createAllTables again rebuilds it with the current
			// column set.
			database.execSQL("DROP TABLE " + TABLE_CURRENT_PATH);
			createAllTables(database);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
