package obvalin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * the SDK database: saved notifications and legacy locations
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "obvalin_sdk_database";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(NotificationOperations.createTable());
		db.execSQL(LocationOperations.createTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + NotificationOperations.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + LocationOperations.TABLE_NAME);
		onCreate(db);
	}
}
