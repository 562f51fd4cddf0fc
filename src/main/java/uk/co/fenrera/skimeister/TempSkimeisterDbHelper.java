/*
 * Opens a second database file, "Temp_Skimeister.db", through one shared helper, and reads its
 * Session rows with getSessions. onCreate and onUpgrade do nothing, so no schema is built here;
 * getSessions needs a Session table already in the file. closeInstance closes the helper and
 * clears it, so the next getInstance call opens the file again and resets the static handle.
 */
package uk.co.fenrera.skimeister;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TempSkimeisterDbHelper extends SQLiteOpenHelper {
	public static final String TAG = TempSkimeisterDbHelper.class.getSimpleName();
	/**
	 * Set only in getInstance. After closeInstance, getInstance has to run again before
	 * getSessions or getDatabaseVersion.
	 */
	private static SQLiteDatabase database;
	private static TempSkimeisterDbHelper instance;
	ContentValues contentValues = null;

	private TempSkimeisterDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		contentValues = new ContentValues();
	}

	public static TempSkimeisterDbHelper getInstance(Context context) {
		synchronized(TempSkimeisterDbHelper.class) {
			if (instance == null) {
				// Use the application context, which will ensure that you 
				// don't accidentally leak an Activity's context.
				instance = new TempSkimeisterDbHelper(context.getApplicationContext(), "Temp_Skimeister.db", null, 2);
				// getReadableDatabase still calls the empty onCreate or onUpgrade when the stored
				// version differs from 2.
				database = instance.getReadableDatabase();
			}
			return instance;
		}
	}
	
	public static void closeInstance() {
		synchronized(TempSkimeisterDbHelper.class) {
			if (instance != null) {
				instance.close();
				instance = null;
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	public int getDatabaseVersion() {
		return database.getVersion();
	}
	
	/**
	 * Reads with AppConfig.sessionQueryColumns, so the columns match what
	 * SkimeisterDbHelper.getAllSessions reads from the main database.
	 */
	public Cursor getSessions() {
		return database.query("Session", AppConfig.sessionQueryColumns, null, null, null, null, null);
	}
}
