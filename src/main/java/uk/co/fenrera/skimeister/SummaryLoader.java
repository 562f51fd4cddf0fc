package uk.co.fenrera.skimeister;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds a time-sorted list of summary entries for one session from the database. Entries
 * accumulate until clear is called.
 */
public class SummaryLoader {

	public static final String TAG = SummaryLoader.class.getSimpleName();

	private SkimeisterDbHelper dbHelper = null;

	private List<SummaryEntry> entries = new ArrayList<>();

	private Cursor eventCursor;
	private Cursor sampleCursor;

	private static Cursor locationCursor;

	public SummaryLoader(final Context context) {
		entries.clear();
		dbHelper = SkimeisterDbHelper.getInstance(context);
	}

	private String locationName(final long sessionId) {
		String resortName = "Unknown location";

		// Column 1 is read as the town and column 3 as the location name. Only the first row is
		// used.
		locationCursor = dbHelper.getSkiLocationsForSession(sessionId);

		if (locationCursor != null) {
			if (locationCursor.moveToFirst()) {

				String townName = locationCursor.getString(1);
				String locationName = locationCursor.getString(3);

				// A null location name drops the ", " suffix, giving the town alone. With no rows
				// the text stays "Unknown location".
				resortName = townName + (locationName == null ? "" : ", " + locationName);
			}
		}

		locationCursor.close();

		return resortName;
	}

	public void clear() {
		entries.clear();
	}

	public void load(final long sessionId) {
		// Events and samples go into one list, so sort must run last to interleave them by time.
		loadEvents(sessionId);
		loadSamples(sessionId);
		sort();
	}

	public List<SummaryEntry> getEntries() {
		return entries;
	}

	public void loadSamples(final long sessionId) {

		sampleCursor = dbHelper.getSkiEventsForSession(sessionId);

		if (sampleCursor != null) {
			if (sampleCursor.moveToFirst()) {
				do {
					final int type = sampleCursor.getInt(1);
					switch (type) {
						// Types 1 and 2 become item rows. Types 5 and other unlisted values are
						// handled below or skipped.
						case 1:
						case 2:
							entries.add(new SummaryItem(
								type,
								sampleCursor.getString(15),
								sampleCursor.getLong(2),
								sampleCursor.getLong(3),
								Double.parseDouble(sampleCursor.getString(9)),
								Double.parseDouble(sampleCursor.getString(4)),
								Double.parseDouble(sampleCursor.getString(10)),
								Double.parseDouble(sampleCursor.getString(6)),
								sampleCursor.getLong(3),
								false
							));
							break;
						case 5:
							// The session location is looked up again for every type 5 row.
							entries.add(new SummaryEventStart(
								7,
								sampleCursor.getLong(2),
								sampleCursor.getLong(3),
								sampleCursor.getLong(2),
								locationName(sessionId),
								sampleCursor.getDouble(9),
								sampleCursor.getDouble(4),
								sampleCursor.getDouble(8),
								sessionId,
								false
							));
							break;
						default:
							break;
					}

				} while (sampleCursor.moveToNext());
			}
		}

		sampleCursor.close();
	}

	public void sort() {
		// sort entries by their getTime value
		Collections.sort(
			entries, (arg0, arg1) -> Long.compare(arg0.getTime(), arg1.getTime())
		);
	}

	public void loadEvents(final long sessionId) {
		long startTime = 0;
		long endTime;

		eventCursor = dbHelper.getEventsForSession(sessionId);

		if (eventCursor != null) {
			if (eventCursor.moveToFirst()) {
				do {
					final int type = eventCursor.getInt(2);
					final long t = eventCursor.getLong(1);

					switch (type) {
						// Type 2 only records a start time. The next type 8 emits an event
						// spanning from it, and if no type 2 came first the start is 0.
						case 2:
							startTime = t;
							break;
						case 3:
							// A type 3 event has zero start and end times.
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
