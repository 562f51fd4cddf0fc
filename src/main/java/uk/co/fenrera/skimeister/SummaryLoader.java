/*
 * Builds a session's summary list from three database queries through SkimeisterDbHelper.
 * loadEvents turns event rows into SummaryEvent entries, loadSkiEvents turns ski-event rows into
 * SummaryItem and SummaryEventStart entries, and locationName supplies the place text for event
 * starts. load runs both loaders and then sort. getEntries returns the live list, which keeps
 * growing across loads until clear is called. Columns are read by index, so each query's column
 * order must stay as expected.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SummaryLoader {

	public static final String TAG = SummaryLoader.class.getSimpleName();

	private SkimeisterDbHelper dbHelper = null;

	private List<SummaryEntry> entries = new ArrayList<>();

	private Cursor eventCursor;
	private Cursor skiEventCursor;

	private static Cursor locationCursor;

	public SummaryLoader(final Context context) {
		entries.clear();
		dbHelper = SkimeisterDbHelper.getInstance(context);
	}

	private String locationName(final long sessionId) {
		String location = "Unknown location";

		// Column 1 is read as the country and column 3 as the locality. Only the first row is
		// used.
		locationCursor = dbHelper.getSkiLocationsForSession(sessionId);

		if (locationCursor != null) {
			if (locationCursor.moveToFirst()) {

				String countryName = locationCursor.getString(1);
				String localityName = locationCursor.getString(3);

				// A null locality drops the ", " suffix, giving the country alone. With no rows
				// the text stays "Unknown location".
				location = countryName + (localityName == null ? "" : ", " + localityName);
			}
		}

		// close is called outside the null check, so a null cursor would throw here.
		locationCursor.close();

		return location;
	}

	public void clear() {
		entries.clear();
	}

	public void load(final long sessionId) {
		// Events and ski events go into one list, so sort must run last to interleave them by time.
		loadEvents(sessionId);
		loadSkiEvents(sessionId);
		sort();
	}

	public List<SummaryEntry> getEntries() {
		return entries;
	}

	public void loadSkiEvents(final long sessionId) {

		skiEventCursor = dbHelper.getSkiEventsForSession(sessionId);

		if (skiEventCursor != null) {
			if (skiEventCursor.moveToFirst()) {
				do {
					// Types 1 and 2 become items and type 5 becomes an event start with type code
					// 7; any other type is skipped.
					final int type = skiEventCursor.getInt(1);
					switch (type) {
						case 1:
						case 2:
							// Several numeric columns are read as strings and parsed, so a null or
							// non-numeric value there throws.
							entries.add(new SummaryItem(
								type,
								skiEventCursor.getString(15),
								skiEventCursor.getLong(2),
								skiEventCursor.getLong(3),
								Double.parseDouble(skiEventCursor.getString(9)),
								Double.parseDouble(skiEventCursor.getString(4)),
								Double.parseDouble(skiEventCursor.getString(10)),
								Double.parseDouble(skiEventCursor.getString(6)),
								skiEventCursor.getLong(3),
								false
							));
							break;
						case 5:
							// locationName runs one more query for each event-start row.
							entries.add(new SummaryEventStart(
								7,
								skiEventCursor.getLong(2),
								skiEventCursor.getLong(3),
								skiEventCursor.getLong(2),
								locationName(sessionId),
								skiEventCursor.getDouble(9),
								skiEventCursor.getDouble(4),
								skiEventCursor.getDouble(8),
								sessionId,
								false
							));
							break;
						default:
							break;
					}

				} while (skiEventCursor.moveToNext());
			}
		}

		skiEventCursor.close();
	}

	public void sort() {
		// sort entries by their getTime value
		Collections.sort(
			entries, (arg0, arg1) -> Long.compare(arg0.getTime(), arg1.getTime())
		);
	}

	public void loadEvents(final long sessionId) {
		// Holds the time of the latest type-2 row and pairs it with the next type-8 row; a type-8
		// row with no type-2 row before it uses 0. Example: rows at times 100 (type 2), 250 (type
		// 3) and 400 (type 8) give a type-3 event built from 250 and then a type-2 event built
		// from 100 and 400.
		long startTime = 0;
		long endTime;

		eventCursor = dbHelper.getEventsForSession(sessionId);

		if (eventCursor != null) {
			if (eventCursor.moveToFirst()) {
				do {
					// Column 2 is read as the type and column 1 as the time t.
					final int type = eventCursor.getInt(2);
					final long t = eventCursor.getLong(1);

					switch (type) {
						case 2:
							startTime = t;
							break;
						case 3:
							entries.add(new SummaryEvent(type, t, 0, 0, false));
							break;
						case 8:
							endTime = t;
							entries.add(new SummaryEvent(2, startTime, endTime, endTime, false));
							break;
						default:
							break;
					}
				} while (eventCursor.moveToNext());
			}
		}
		eventCursor.close();
	}
}
