/*
 * Holds one app-wide SQLite database, "Skimeister.db", with a Session table and per-session tables
 * keyed by sessionID. getInstance builds the single helper and stores the writable handle in the
 * static database field, which every other method uses, so getInstance has to run first. Writes go
 * through insertRow and updateRow, which pair an AppConfig column array with string values in a
 * shared ContentValues. Queries return open Cursors for the caller to read and close. To restore,
 * call attachDatabase, then restoreSession or restoreDeleteData to copy rows from the attached
 * 'restoredb', then detachDatabase.
 */
package uk.co.fenrera.skimeister;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class SkimeisterDbHelper extends SQLiteOpenHelper {
	public static final String TAG = SkimeisterDbHelper.class.getSimpleName();
	/**
	 * Set once inside getInstance and null before that; every query, insert and delete goes
	 * through this handle.
	 */
	private static SQLiteDatabase database;
	private static SkimeisterDbHelper instance;
	/**
	 * Scratch buffer shared by insertRow and updateRow, which each clear it before filling it so
	 * no column leaks from an earlier row.
	 */
	ContentValues contentValues = null;
	/**
	 * Used only by hasDeleteAt, which closes it before returning.
	 */
	Cursor cursor;

	private SkimeisterDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		contentValues = new ContentValues();
	}

	/**
	 * Pairs columns[i] with values[i], so values must hold at least as many entries as columns.
	 * Returns the number of rows changed, which is 0 when no row has that _id.
	 */
	private long updateRow(long rowId, String table, String[] columns, String[] values) {
		contentValues.clear();
		for(int i = 0; i < columns.length; i++) {
			contentValues.put(columns[i], values[i]);
		}
		return database.update(table, contentValues, "_id=" + rowId, null);
	}

	private long insertRow(String table, String[] columns, String[] values) {
		contentValues.clear();
		for(int i = 0; i < columns.length; i++) {
			contentValues.put(columns[i], values[i]);
		}
		// SQLiteDatabase.insert returns the new _id, or -1 if the insert fails; insertSession and
		// insertSkiEvent pass this back to the caller.
		return database.insert(table, "", contentValues);
	}

	/**
	 * The synchronized block ensures only one helper is ever built. Version 2 makes
	 * SQLiteOpenHelper call onCreate for a new file and onUpgrade for a version 1 file.
	 */
	public static SkimeisterDbHelper getInstance(Context context) {
		synchronized(SkimeisterDbHelper.class) {
			if (instance == null) {
				// Use the application context, which will ensure that you 
				// don't accidentally leak an Activity's context.
				instance = new SkimeisterDbHelper(context.getApplicationContext(), "Skimeister.db", null, 2);
				// Opening the writable database is what triggers onCreate or onUpgrade, so the
				// schema exists before getInstance returns.
				database = instance.getWritableDatabase();
			}
			return instance;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Every statement uses IF NOT EXISTS, so running it against a file that already has the
		// tables changes nothing.
		database.execSQL("CREATE TABLE IF NOT EXISTS Session(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"sessionID INTEGER, start INTEGER, end INTEGER);");

		database.execSQL("CREATE TABLE IF NOT EXISTS Event (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"sessionID INTEGER, systemTime INTEGER, eventType INTEGER, sampleCount INTEGER, latitude REAL, longitude REAL);");

		database.execSQL("CREATE TABLE IF NOT EXISTS Ski_Location (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"sessionID INTEGER, country TEXT, admin TEXT, locality TEXT, feature TEXT, description TEXT, date INTEGER);");

		database.execSQL("CREATE TABLE IF NOT EXISTS Ski_Event (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"sessionID INTEGER, type INTEGER, start INTEGER, end INTEGER, maxSpeed REAL, avgSpeed REAL, " +
			"slope REAL, minAltitude REAL, maxAltitude REAL, distance REAL, elevation REAL, startLatitude REAL, " +
			"startLongitude REAL, endLatitude REAL, endLongitude REAL, description TEXT);");

		database.execSQL("CREATE TABLE IF NOT EXISTS Location_Data (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"sessionID INTEGER, time INTEGER, valid INTEGER, latitude REAL, longitude REAL, altitude REAL, " +
			"speed REAL, bearing REAL, accuracy REAL, distance REAL, filterAltitude REAL, kalmanAltitude REAL, " +
			"systemTime INTEGER);");

		database.execSQL("CREATE TABLE IF NOT EXISTS Map_Image (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"sessionID INTEGER, systemTime INTEGER, image BLOB, description TEXT);");

		database.execSQL("CREATE TABLE IF NOT EXISTS Graph_Data (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"sessionID INTEGER, systemTime INTEGER, altitude REAL, speed REAL, latitude REAL, longitude REAL, " +
			"skiing BOOLEAN, time INTEGER, description TEXT);");
		
		database.execSQL("CREATE TABLE IF NOT EXISTS Delete_Data (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"sessionID INTEGER, systemTime INTEGER, start INTEGER, end INTEGER, deletedTime INTEGER, " +
			"deleted INTEGER, description TEXT);");
		
		// These sessionID indexes back the per-session queries and deletes below.
		database.execSQL("CREATE INDEX IF NOT EXISTS event_idx ON Event (sessionID);");
		database.execSQL("CREATE INDEX IF NOT EXISTS ski_location_idx ON Ski_Location (sessionID);");
		database.execSQL("CREATE INDEX IF NOT EXISTS ski_event_idx ON Ski_Event (sessionID);");
		database.execSQL("CREATE INDEX IF NOT EXISTS location_data_idx ON Location_Data (sessionID);");
		database.execSQL("CREATE INDEX IF NOT EXISTS map_image_idx ON Map_Image (sessionID);");
		database.execSQL("CREATE INDEX IF NOT EXISTS graph_idx ON Graph_Data (sessionID);");
		// This composite index serves the validsOnly lookups, whose filter is "sessionID = x AND
		// valid = 1".
		database.execSQL("CREATE INDEX IF NOT EXISTS location_data_valid_idx ON Location_Data (sessionID, valid);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// The upgrade only adds the composite index, which version 1 files may lack; it leaves the
		// tables and their data unchanged.
		database.execSQL("CREATE INDEX IF NOT EXISTS location_data_valid_idx ON Location_Data (sessionID, valid);");
	}

	public int getDatabaseVersion() {
		return database.getVersion();
	}

	public long insertSession(String[] values) {
		return insertRow("Session", AppConfig.sessionColumns, values);
	}

	public Cursor getSkiEventsByType(long sessionID, int type) {
		// The type filter is an exact match, so a type with no rows gives an empty cursor, not
		// null.
		return database.query("Ski_Event", AppConfig.segmentTypeQueryColumns,
				String.format("sessionID = %s AND type = %s", sessionID, type), null, null, null, null);
	}

	/**
	 * Requires attachDatabase first. The column lists leave out _id, so copied rows get new ids.
	 * Existing rows are not removed, so restoring the same session twice copies its rows twice.
	 * Delete_Data is not copied here; restoreDeleteData handles it.
	 */
	public void restoreSession(long sessionID) {
		restoreSessionRows(sessionID, "Session", "sessionID, start, end");
		restoreSessionRows(sessionID, "Ski_Location", "sessionID, country, admin, locality, feature, description, date");
		restoreSessionRows(sessionID, "Ski_Event",
				"sessionID, type, start, end, maxSpeed, avgSpeed, slope, minAltitude, maxAltitude, distance, elevation, startLatitude, startLongitude, endLatitude, endLongitude, description");
		restoreSessionRows(sessionID, "Location_Data",
				"sessionID, time, valid, latitude, longitude, altitude, speed, bearing, accuracy, distance, filterAltitude, kalmanAltitude, systemTime");
		restoreSessionRows(sessionID, "Event", "sessionID, systemTime, eventType, sampleCount, latitude, longitude");
		restoreSessionRows(sessionID, "Map_Image", "sessionID, systemTime, image, description");
		restoreSessionRows(sessionID, "Graph_Data", "sessionID, systemTime, altitude, speed, latitude, longitude, skiing, time, description");
	}

	public Cursor getEventsByType(int eventType) {
		return database.query("Event", AppConfig.lastEventTimeQuery, String.format("eventType = %s", eventType), null, null, null, null);
	}

	/**
	 * The alias 'restoredb' must match the table prefix used by restoreSessionRows and
	 * restoreTable and the name used by detachDatabase.
	 */
	public void attachDatabase(String path) {
		// Quotes in the path are doubled so they stay inside the SQL string literal
		database.execSQL("ATTACH '" + path.replace("'", "''") + "' AS 'restoredb'");
	}

	public void detachDatabase() {
		database.execSQL("detach database restoredb");
	}

	// Copies the rows of one session from the attached restore database
	private void restoreSessionRows(long sessionID, String table, String columnList) {
		// For example, (7, "Session", "sessionID, start, end") builds "insert into Session
		// (sessionID, start, end) select sessionID, start, end from restoredb.Session where
		// sessionID=7".
		final String restoreSession = "insert into " + table + 
				" (" + columnList + ") select " + 
				columnList + " from restoredb." + table + " where sessionID=" + sessionID;
		final SQLiteStatement restoreSessionStatement = database.compileStatement(restoreSession);
		// A single execution runs the whole INSERT ... SELECT, copying every matching row; the
		// returned row id is not used.
		restoreSessionStatement.executeInsert();
		restoreSessionStatement.close();
	}

	public void insertSkiLocation(String[] values) {
		insertRow("Ski_Location", AppConfig.locationColumns, values);
	}

	/**
	 * Writes one row per index up to the shorter list. Row i takes its altitude, position and time
	 * from altitudePoints, and its speed column from speedPoints' altitude. Every row shares
	 * systemTime, with skiing set to 0.
	 */
	public void insertGraphData(ArrayList<TrackPoint> altitudePoints, ArrayList<TrackPoint> speedPoints, long systemTime, long sessionID) {
		int length = Math.min(altitudePoints.size(), speedPoints.size());
		// The rows are written in one transaction. If an SQLException skips
		// setTransactionSuccessful, endTransaction in finally rolls them all back, so none are
		// kept.
		database.beginTransaction();
		try {
			// The statement is compiled once and rebound for each row, and bindings are replaced
			// on every pass.
			final SQLiteStatement insertStatement = database.compileStatement("insert into Graph_Data (sessionID, systemTime, altitude, speed, latitude, longitude, skiing, time, description) values (?, ?, ?, ?, ?, ?, ?, ?, ?)");
			for(int i = 0; i < length; i++) {
				insertStatement.bindLong(1, sessionID);
				insertStatement.bindLong(2, systemTime);
				insertStatement.bindDouble(3, altitudePoints.get(i).altitude);
				insertStatement.bindDouble(4, speedPoints.get(i).altitude);
				insertStatement.bindDouble(5, altitudePoints.get(i).location.latitude);
				insertStatement.bindDouble(6, altitudePoints.get(i).location.longitude);
				insertStatement.bindDouble(7, 0.0);
				insertStatement.bindLong(8, altitudePoints.get(i).timestamp);
				insertStatement.bindString(9, "");
				insertStatement.executeInsert();
			}
			insertStatement.close();
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	public Cursor getGraphDataBetween(long from, long to) {
		// Both bounds are inclusive and the range covers every session. For example, from=100 and
		// to=200 match systemTime 100 and 200.
		return database.query("Graph_Data", AppConfig.markerQueryColumns, String.format(
				"systemTime >= %s AND systemTime <= %s", from, to), null, null, null, null);
	}

	public Cursor getGraphDataForSession(long sessionID) {
		return database.query("Graph_Data", AppConfig.markerQueryColumns,
				String.format("sessionID = %s", sessionID), null, null, null, null);
	}

	public void insertDeleteData(String[] values) {
		insertRow("Delete_Data", AppConfig.deletedRangeColumns, values);
	}

	public boolean hasDeleteAt(long start) {
		// True only when a Delete_Data row has a start exactly equal to the argument.
		cursor = database.query("Delete_Data", AppConfig.startQueryColumns, 
				String.format("start = %s", start), null, null, null, null);
		boolean has = cursor.getCount() != 0;
		cursor.close();

		return has;
	}

	public void updateSkiEvent(long rowId, String[] values) {
		updateRow(rowId, "Ski_Event", AppConfig.segmentColumns, values);
	}

	/**
	 * Clears six of the session tables but leaves Map_Image and Graph_Data; deleteAllSessionData
	 * also clears those two.
	 */
	public void deleteSessionData(long sessionID) {
		deleteSession(sessionID);
		deleteLocations(sessionID);
		deleteSkiEvents(sessionID);
		deleteLocationData(sessionID);
		deleteEvents(sessionID);
		deleteDeleteData(sessionID);
	}

	/**
	 * Empties Delete_Data for every session, then copies in every row from the attached database,
	 * so the result mirrors restoredb.Delete_Data. It needs attachDatabase to have run first.
	 */
	public void restoreDeleteData() {
		clearDeleteData();
		restoreTable("Delete_Data", "sessionID, systemTime, start, end, deletedTime, deleted, description");
	}

	public Cursor getSkiEventsBetween(long from, long to) {
		// Both start and end must fall at or before "to". For example, with from=100 and to=200,
		// an event running from 150 to 250 is left out. Results are sorted by start.
		return database.query("Ski_Event", AppConfig.segmentQueryColumns, 
				String.format("start >= %s AND start <= %s AND end <= %s", from, to, to), null, null, null, "start ASC");
	}

	public void insertLocation(String[] values) {
		insertRow("Location_Data", AppConfig.sampleColumns, values);
	}

	public Cursor getValidSessionLocations(boolean validsOnly, long sessionID) {
		// With validsOnly true, only rows flagged valid = 1 are returned; this method differs from
		// getSessionLocationsAlt and getSessionLocations only in the column array it reads.
		String sessionLocationCriteria = validsOnly ? "sessionID = %s AND valid = 1" : "sessionID = %s";
		return database.query("Location_Data", AppConfig.altitudeQueryColumns,
				String.format(sessionLocationCriteria, sessionID), null, null, null, null);
	}

	public Cursor getSessionLocationsAlt(boolean validsOnly, long sessionID) {
		String sessionLocationCriteria = validsOnly ? "sessionID = %s AND valid = 1" : "sessionID = %s";
		return database.query("Location_Data", AppConfig.fullQueryColumns,
				String.format(sessionLocationCriteria, sessionID), null, null, null, null);
	}

	public void deleteSession(long sessionID) {
		database.delete("Session", String.format("sessionID = %s", sessionID), null);
	}

	public Cursor getLatestLocation(long sessionID) {
		// "LIMIT 1" travels in the orderBy argument, so the cursor holds at most one row: the one
		// with the newest systemTime for that session.
		return database.query("Location_Data", AppConfig.sampleQueryColumns, 
				String.format("sessionID = %s", sessionID), null, null, null, 
				"systemTime DESC LIMIT 1");
	}

	public Cursor getAllSkiLocations() {
		return database.query("Ski_Location", AppConfig.locationQueryColumns, null, null, null, null, null);
	}
	
	public Cursor getAllEvents() {
		return database.query("Event", AppConfig.eventQueryColumns, null, null, null, null, null);
	}
	
	public Cursor getAllSkiEvents() {
		return database.query("Ski_Event", AppConfig.segmentQueryColumns, null, null, null, null, null);
	}
	
	public Cursor getAllDeleteData() {
		return database.query("Delete_Data", AppConfig.deletedRangeQueryColumns, null, null, null, null, null);
	}
	public Cursor getSkiLocationsForSession(long sessionID) {
		return database.query("Ski_Location", AppConfig.locationQueryColumns,
				String.format("sessionID = %s", sessionID), null, null, null, null);
	}

	public Cursor getEventsForSession(long sessionID) {
		return database.query("Event", AppConfig.eventQueryColumns, String.format("sessionID = %s", sessionID), null, null, null, null);
	}
	
	public Cursor getSkiEventsForSession(long sessionID) {
		return database.query("Ski_Event", AppConfig.segmentQueryColumns, String.format("sessionID = %s", sessionID), null, null, null, null);
	}

	public void insertEvent(String[] values) {
		insertRow("Event", AppConfig.eventColumns, values);
	}

	public void deleteLocationData(long sessionID) {
		database.delete("Location_Data", String.format("sessionID = %s", sessionID), null);
	}

	public void clearDeleteData() {
		// A null where clause deletes every row in the table.
		database.delete("Delete_Data", null, null);
	}

	public Cursor getSessionLocations(boolean validsOnly, long sessionID) {
		String sessionLocationCriteria;
		if(validsOnly) {
			sessionLocationCriteria = "sessionID = %s AND valid = 1";
		} else {
			sessionLocationCriteria = "sessionID = %s";
		}
		String sessionLocationWhere = String.format(sessionLocationCriteria, sessionID);
		return database.query("Location_Data", AppConfig.sampleQueryColumns, sessionLocationWhere, null, null, null, null);
	}

	public Cursor getLocationsBetween(boolean validsOnly, long from, long to) {
		// Filters on systemTime across all sessions, with inclusive bounds; getLocationsBetweenAlt
		// is the same except that it uses fullQueryColumns.
		final String sessionLocationCriteria = validsOnly ? "systemTime >= %s AND systemTime <= %s AND valid = 1" : "systemTime >= %s AND systemTime <= %s";
		final String sessionLocationWhere = String.format(sessionLocationCriteria, from, to);
		return database.query("Location_Data", AppConfig.sampleQueryColumns, sessionLocationWhere, null, null, null, null);
	}

	public void deleteLocations(long sessionID) {
		database.delete("Ski_Location", String.format("sessionID = %s", sessionID), null);
	}

	public Cursor getAllLocations() {
		return database.query("Location_Data", AppConfig.sampleQueryColumns, null, null, null, null, null);
	}

	/**
	 * Deletes the session from all eight tables created in onCreate.
	 */
	public void deleteAllSessionData(long sessionID) {
		deleteSession(sessionID);
		deleteLocations(sessionID);
		deleteSkiEvents(sessionID);
		deleteLocationData(sessionID);
		deleteEvents(sessionID);
		deleteDeleteData(sessionID);
		deleteMapImages(sessionID);
		deleteGraphData(sessionID);
	}

	public void deleteDeleteData(long sessionID) {
		database.delete("Delete_Data", String.format("sessionID = %s", sessionID), null);
	}

	public void deleteSkiEvents(long sessionID) {
		database.delete("Ski_Event", String.format("sessionID = %s", sessionID), null);
	}

	public Cursor getAllSessions() {
		return database.query("Session", AppConfig.sessionQueryColumns, null, null, null, null, null);
	}

	/**
	 * True when at least one Session row carries this sessionID; the cursor is closed before
	 * returning.
	 */
	public boolean hasSession(long sessionID) {
		Cursor sessionCursor = database.query("Session", AppConfig.sessionIdQueryColumns,
				String.format("sessionID = %s", sessionID), null, null, null, null);
		boolean has = sessionCursor.getCount() != 0;
		sessionCursor.close();
		return has;
	}

	public void deleteEvents(long sessionID) {
		database.delete("Event", String.format("sessionID = %s", sessionID), null);
	}
	
	public void deleteGraphData(long sessionID) {
		database.delete("Graph_Data", String.format("sessionID = %s", sessionID), null);
	}

	public long insertSkiEvent(String[] values) {
		return insertRow("Ski_Event", AppConfig.segmentColumns, values);
	}

	public void deleteMapImages(long sessionID) {
		database.delete("Map_Image", String.format("sessionID = %s", sessionID), null);
	}

	public Cursor getLocationsBetweenAlt(boolean validsOnly, long from, long to) {
		final String sessionLocationCriteria = validsOnly ? "systemTime >= %s AND systemTime <= %s AND valid = 1" : "systemTime >= %s AND systemTime <= %s";
		final String sessionLocationWhere = String.format(sessionLocationCriteria, from, to);
		return database.query("Location_Data", AppConfig.fullQueryColumns, sessionLocationWhere, null, null, null, null);
	}

	// Copies a whole table from the attached restore database
	private void restoreTable(String table, String columnList) {
		// Without a where clause every row of the attached table is appended; for Delete_Data,
		// restoreDeleteData empties the local table first.
		final String restoreTable = "insert into " + table + 
				" (" + columnList + ") select " + columnList + 
				" from restoredb." + table;
		final SQLiteStatement restoreTableStatement = database.compileStatement(restoreTable);
		restoreTableStatement.executeInsert();
		restoreTableStatement.close();
	}

	public Cursor getEventsBetween(long from, long to) {
		// Both bounds are inclusive, and every session's events in the range are returned.
		return database.query("Event", AppConfig.eventQueryColumns,
				String.format("systemTime >= %s AND systemTime <= %s", from, to), null, null, null, null);
	}
}
