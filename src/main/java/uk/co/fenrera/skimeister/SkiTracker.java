/*
 * Turns a stream of altitude and position samples into alternating ski runs and climbs, and
 * records them in the session database. onSample drives a phase machine. Initial, resuming and
 * recovering set an altitude baseline and hand over to deciding. Deciding waits for the altitude
 * to leave that baseline by more than a threshold, and skiing and climbing then switch into each
 * other when the altitude moves back past the current trip's end or start altitude. The live
 * figures sit in the static SessionStats fields, so other code reads the same objects, and each
 * phase change logs an event row. Every trip save or update also rewrites three session summary
 * rows and broadcasts the trip inside the process; startSession or recoverSession must run before
 * samples arrive, as they set the session id and summary row ids that every write uses.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import uk.co.fenrera.skimeister.AppConfig.SkiDetectionState;

class SkiTracker {
	public static final String TAG = SkiTracker.class.getSimpleName();
	/**
	 * Reference altitude for the deciding phase's delta; at level 1 (70.0) a sample 80.0 below it
	 * starts a run and one 80.0 above it starts a climb.
	 */
	private double baselineAltitude = 0.0;
	/**
	 * Running distance handed to the trip objects; each sample adds its delta and only the initial
	 * branch zeroes it, so resume and recovery carry on from this object's previous value.
	 */
	private double distance = 0.0;
	/**
	 * Samples since the last phase change or periodic row rewrite; with maxSamples at 20 the open
	 * ski or climb row is rewritten on every 22nd sample.
	 */
	private int sampleCount = 0;
	private int maxSamples = 20;

	private Context context = null;
	private SkimeisterDbHelper database = null;
	/**
	 * Row ids returned when the current ski and climb trip rows were inserted; updateSkiEvent and
	 * updateClimbEvent rewrite those rows in place rather than adding new ones.
	 */
	private long skiEventId = 0;
	private long climbEventId = 0;
	/**
	 * Row ids of the session's summary rows. sessionTotalsId holds the type 4 row, runTotalsId
	 * type 5 and liftTotalsId type 6. They are set by startSession or recoverSession, and every
	 * trip save or update rewrites all three.
	 */
	private long sessionTotalsId = 0;
	private long runTotalsId = 0;
	private long liftTotalsId = 0;
	/**
	 * Session id written as the first value of every row; startSession and recoverSession set it
	 * from their track id.
	 */
	private long sessionId = 0;
	/**
	 * Descent and climb margins in the same units as the altitudes given to onSample;
	 * loadSensitivity replaces these starting values when the stored level is 0, 1 or 2.
	 */
	private double skiThreshold = AppConfig.defaultThreshold;
	private double climbThreshold = AppConfig.threshold;

	/**
	 * Current detection phase; setPhase changes it and logs an event, resetPhase changes it
	 * silently.
	 */
	private SkiDetectionState phase;
	
	/**
	 * Replaces all five shared SessionStats objects, so figures an earlier tracker left there are
	 * discarded, then reads the stored sensitivity.
	 */
	SkiTracker(Context context, SkimeisterDbHelper db) {
		this.context = context;
		this.database = db;
        this.phase = SkiDetectionState.initial;
		SessionStats.sessionStats = new RunStats();
		SessionStats.skiStats = new TripState();
		SessionStats.climbStats = new TripState();
		SessionStats.lastSkiStats = new TripState();
		SessionStats.lastClimbStats = new TripState();

		loadSensitivity();
	}

	//----------------------------------------------------------------------------------------------
	private long queryEventId(long sessionId, int eventType) {
		// Returns column 0 of the first row of that type for the session, or -1 when the query
		// gives no cursor; recoverSession uses it to find the summary rows that startSession
		// inserted.
		long eventId = -1;

		Cursor cursor = database.getSkiEventsByType(sessionId, eventType);
		if (cursor != null) {
			cursor.moveToFirst();
			eventId = cursor.getLong(0);
		}
		cursor.close();

		return eventId;
	}

	//----------------------------------------------------------------------------------------------
	private TripState copyStats(TripState stats) {
        // Broadcasts and the last-trip fields get what TripState.copy returns instead of the
        // shared object that later samples keep changing.
        return stats.copy();
    }

	//----------------------------------------------------------------------------------------------
	private void broadcastEvent(int type, long tripStartTime, int tripCount, TripState trip) {
		// Delivered only inside this process. Receivers must match these action and extra strings
		// exactly. The TIME extra carries the trip's start time.
		Intent intent = new Intent("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_KEY");
		intent.putExtra("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_TYPE", type);
		intent.putExtra("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_TIME", tripStartTime);
		// This is the caller's trip count, the number of the run or lift.
		intent.putExtra("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_NUMBER", tripCount);
		intent.putExtra("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_STATS", copyStats(trip));
		LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
	}

	//----------------------------------------------------------------------------------------------
	private void logEvent(int eventType, LatLng latLng, long timeMillis) {
		// Event rows hold session, time, type, a points count that this method always sets to 0,
		// then latitude and longitude, all as strings for insertEvent.
		int points = 0;

		String[] fieldList = {
				Long.toString(sessionId),
				Long.toString(timeMillis),
				Integer.toString(eventType),
				Integer.toString(points),
				Double.toString(latLng.latitude),
				Double.toString(latLng.longitude)
		};

		database.insertEvent(fieldList);
	}

	//----------------------------------------------------------------------------------------------
	private void setPhase(SkiDetectionState newPhase, LatLng latLng, long timeMillis) {
		// Every phase change becomes an event row, so the session's sequence of transitions can be
		// read back from the database.
		phase = newPhase;

		int eventType = 0;
		// Event codes are initial 10, deciding 11, skiing 12, climbing 13, resuming 16 and
		// recovering 17; a phase not listed keeps 0.
		switch (newPhase) {
			case initial:
                eventType = 10;
                break;
            case deciding:
                eventType = 11;
                break;
            case climbing:
                eventType = 13;
                break;
            case resuming:
                eventType = 16;
                break;
            case skiing:
                eventType = 12;
                break;
            case recovering:
                eventType = 17;
                break;
        }

		logEvent(eventType, latLng, timeMillis);
		// Clearing the counter makes periodic row rewrites count from the moment the phase was
		// entered.
		sampleCount = 0;
	}

	//----------------------------------------------------------------------------------------------
	private void loadSensitivity() {
		// Reads the level stored as text under ski_detection_sensitivity, defaulting to 1 (70.0
		// both ways). A stored value that is not a whole number makes parseInt throw out of the
		// constructor; a number other than 0, 1 or 2 leaves the starting thresholds in place.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String thresholdStr = settings.getString("ski_detection_sensitivity",
				Integer.toString(1));
		setSensitivity(Integer.parseInt(thresholdStr));
	}

	//----------------------------------------------------------------------------------------------
	private long saveSkiEvent() {
		// Before saving the ski event we need to update our session records.

		updateSessionTotals(sessionTotalsId);

        // All three summary rows are rewritten before the trip row is inserted; in the
        // climbing-to-skiing switch accumulateLift runs just before this call, so the rows already
        // include the climb that ended.
        updateRunTotals(runTotalsId);

        updateLiftTotals(liftTotalsId);

		// Type 1 announces the newly counted ski trip.
		broadcastEvent(1, SessionStats.skiStats.startTime,
				SessionStats.skiStats.getTripCount(), SessionStats.climbStats);

        // Trip row layout: session, type, start, end, peak speed, speed, slope, end altitude,
        // start altitude, distance, vertical, start lat/lon, end lat/lon, trip count.
        // End altitude comes before start altitude. Summary rows use the same slots, with a fixed
        // "1" last.
        String[] fieldList = {
				Long.toString(sessionId),
                Integer.toString(1),
				Long.toString(SessionStats.skiStats.startTime),
				Long.toString(SessionStats.skiStats.endTime),
				Double.toString(SessionStats.skiStats.peakSpeed),
				Double.toString(SessionStats.skiStats.speed),
				Double.toString(SessionStats.skiStats.slope),
				Double.toString(SessionStats.skiStats.endAltitude),
				Double.toString(SessionStats.skiStats.startAltitude),
				Double.toString(SessionStats.skiStats.distance),
				Double.toString(SessionStats.skiStats.vertical),
				Double.toString(SessionStats.skiStats.startPoint.latitude),
				Double.toString(SessionStats.skiStats.startPoint.longitude),
				Double.toString(SessionStats.skiStats.endPoint.latitude),
				Double.toString(SessionStats.skiStats.endPoint.longitude),
				Integer.toString(SessionStats.skiStats.getTripCount())
		};

		// The new row id goes into skiEventId, so the periodic updates in skiing rewrite this row.
		return database.insertSkiEvent(fieldList);
	}

	//----------------------------------------------------------------------------------------------
	private void saveSkiEndEvent() {
		// Type 7 marks the end of a ski trip: a second row, inserted rather than updated, holding
		// the trip's final figures and the same trip count as its type 1 row. Unlike saveSkiEvent
		// it does not rewrite the summary rows.
		broadcastEvent(7, SessionStats.skiStats.startTime,
				SessionStats.skiStats.getTripCount(), SessionStats.skiStats);

        String[] fieldList = {
				Long.toString(sessionId),
                Integer.toString(7),
				Long.toString(SessionStats.skiStats.startTime),
				Long.toString(SessionStats.skiStats.endTime),
				Double.toString(SessionStats.skiStats.peakSpeed),
				Double.toString(SessionStats.skiStats.speed),
				Double.toString(SessionStats.skiStats.slope),
				Double.toString(SessionStats.skiStats.endAltitude),
				Double.toString(SessionStats.skiStats.startAltitude),
				Double.toString(SessionStats.skiStats.distance),
				Double.toString(SessionStats.skiStats.vertical),
				Double.toString(SessionStats.skiStats.startPoint.latitude),
				Double.toString(SessionStats.skiStats.startPoint.longitude),
				Double.toString(SessionStats.skiStats.endPoint.latitude),
				Double.toString(SessionStats.skiStats.endPoint.longitude),
				Integer.toString(SessionStats.skiStats.getTripCount())
		};

		// The id of this row is not kept, so nothing in this class updates it afterwards.
		database.insertSkiEvent(fieldList);
	}

	//----------------------------------------------------------------------------------------------
	private long saveClimbEvent() {
		// Before saving the climb event we need to update our session records.

		updateSessionTotals(sessionTotalsId);

        updateRunTotals(runTotalsId);

        updateLiftTotals(liftTotalsId);

		// Type 2 announces the newly counted climb.
		broadcastEvent(2, SessionStats.climbStats.startTime,
				SessionStats.climbStats.getTripCount(), SessionStats.skiStats);
		// When starting a climb we record the ski trip

        String[] fieldList = {
				Long.toString(sessionId),
                Integer.toString(2),
				Long.toString(SessionStats.climbStats.startTime),
				Long.toString(SessionStats.climbStats.endTime),
				Double.toString(SessionStats.climbStats.peakSpeed),
				Double.toString(SessionStats.climbStats.speed),
				Double.toString(SessionStats.climbStats.slope),
				Double.toString(SessionStats.climbStats.endAltitude),
				Double.toString(SessionStats.climbStats.startAltitude),
				Double.toString(SessionStats.climbStats.distance),
				Double.toString(SessionStats.climbStats.vertical),
				Double.toString(SessionStats.climbStats.startPoint.latitude),
				Double.toString(SessionStats.climbStats.startPoint.longitude),
				Double.toString(SessionStats.climbStats.endPoint.latitude),
				Double.toString(SessionStats.climbStats.endPoint.longitude),
				Integer.toString(SessionStats.climbStats.getTripCount())
		};

		// The returned id goes into climbEventId for the periodic updateClimbEvent calls.
		return database.insertSkiEvent(fieldList);
	}

	//----------------------------------------------------------------------------------------------
	private void saveClimbEndEvent() {
		// Type 8 is the climb counterpart of type 7, inserted once when a climb ends.
		broadcastEvent(8, SessionStats.climbStats.startTime,
				SessionStats.climbStats.getTripCount(), SessionStats.climbStats);

        String[] fieldList = {
				Long.toString(sessionId),
                Integer.toString(8),
				Long.toString(SessionStats.climbStats.startTime),
				Long.toString(SessionStats.climbStats.endTime),
				Double.toString(SessionStats.climbStats.peakSpeed),
				Double.toString(SessionStats.climbStats.speed),
				Double.toString(SessionStats.climbStats.slope),
				Double.toString(SessionStats.climbStats.endAltitude),
				Double.toString(SessionStats.climbStats.startAltitude),
				Double.toString(SessionStats.climbStats.distance),
				Double.toString(SessionStats.climbStats.vertical),
				Double.toString(SessionStats.climbStats.startPoint.latitude),
				Double.toString(SessionStats.climbStats.startPoint.longitude),
				Double.toString(SessionStats.climbStats.endPoint.latitude),
				Double.toString(SessionStats.climbStats.endPoint.longitude),
				Integer.toString(SessionStats.climbStats.getTripCount())
		};

		database.insertSkiEvent(fieldList);
	}

	//----------------------------------------------------------------------------------------------
	private void updateSkiEvent(long recordId) {

		// Refreshes the three summary rows, then rewrites the current ski row under type 1 with
		// its existing trip count, so stored figures follow the live ones between phase changes.
		updateSessionTotals(sessionTotalsId);
        updateRunTotals(runTotalsId);
        updateLiftTotals(liftTotalsId);

		String[] fieldList = {
				Long.toString(sessionId),
                Integer.toString(1),
				Long.toString(SessionStats.skiStats.startTime),
				Long.toString(SessionStats.skiStats.endTime),
				Double.toString(SessionStats.skiStats.peakSpeed),
				Double.toString(SessionStats.skiStats.speed),
				Double.toString(SessionStats.skiStats.slope),
                Double.toString(SessionStats.skiStats.endAltitude),
				Double.toString(SessionStats.skiStats.startAltitude),
                Double.toString(SessionStats.skiStats.distance),
				Double.toString(SessionStats.skiStats.vertical),
				Double.toString(SessionStats.skiStats.startPoint.latitude),
				Double.toString(SessionStats.skiStats.startPoint.longitude),
				Double.toString(SessionStats.skiStats.endPoint.latitude),
				Double.toString(SessionStats.skiStats.endPoint.longitude),
				Integer.toString(SessionStats.skiStats.getTripCount())
		};

		database.updateSkiEvent(recordId, fieldList);
	}

	//----------------------------------------------------------------------------------------------
    private long saveSessionTotals() {
        // Type 4 summary row built from the primary sessionStats fields. Only startSession inserts
        // it; later changes go through updateSessionTotals.
        String[] fieldList = {
				Long.toString(sessionId),
		        Integer.toString(4),
				Long.toString(SessionStats.sessionStats.startTime),
				Long.toString(SessionStats.sessionStats.endTime),
				Double.toString(SessionStats.sessionStats.peakSpeed),
				Double.toString(SessionStats.sessionStats.avgSpeed),
				Double.toString(SessionStats.sessionStats.maxSlope),
				Double.toString(SessionStats.sessionStats.getMinAltitude()),
				Double.toString(SessionStats.sessionStats.getMaxAltitude()),
				Double.toString(SessionStats.sessionStats.distance),
				Double.toString(SessionStats.sessionStats.vertical),
				Double.toString(SessionStats.sessionStats.startPoint.latitude),
				Double.toString(SessionStats.sessionStats.startPoint.longitude),
				Double.toString(SessionStats.sessionStats.endPoint.latitude),
				Double.toString(SessionStats.sessionStats.endPoint.longitude),
                "1"
		};

        // The session minimum and maximum altitude fill the slots that trip rows use for end and
        // start altitude, and replayEvents hands them back to restoreState in the same positions.
        return database.insertSkiEvent(fieldList);
    }

	//----------------------------------------------------------------------------------------------
	private void updateClimbEvent(long recordId) {

        // Same as updateSkiEvent, for the climb row held in climbEventId under type 2.
        updateSessionTotals(sessionTotalsId);
        updateRunTotals(runTotalsId);
        updateLiftTotals(liftTotalsId);

        String[] fieldList = {
				Long.toString(sessionId),
		        Integer.toString(2),
				Long.toString(SessionStats.climbStats.startTime),
				Long.toString(SessionStats.climbStats.endTime),
				Double.toString(SessionStats.climbStats.peakSpeed),
				Double.toString(SessionStats.climbStats.speed),
				Double.toString(SessionStats.climbStats.slope),
                Double.toString(SessionStats.climbStats.endAltitude),
				Double.toString(SessionStats.climbStats.startAltitude),
                Double.toString(SessionStats.climbStats.distance),
				Double.toString(SessionStats.climbStats.vertical),
				Double.toString(SessionStats.climbStats.startPoint.latitude),
				Double.toString(SessionStats.climbStats.startPoint.longitude),
				Double.toString(SessionStats.climbStats.endPoint.latitude),
				Double.toString(SessionStats.climbStats.endPoint.longitude),
				Integer.toString(SessionStats.climbStats.getTripCount())
		};

		database.updateSkiEvent(recordId, fieldList);
	}

	//----------------------------------------------------------------------------------------------
	private long saveRunTotals() {

        // Type 5 summary row built from the run fields.
        String[] fieldList = {
				Long.toString(sessionId),
                Integer.toString(5),
                Long.toString(SessionStats.sessionStats.startTime),
                Long.toString(SessionStats.sessionStats.endTime),
                Double.toString(SessionStats.sessionStats.runPeakSpeed),
                Double.toString(SessionStats.sessionStats.runAvgSpeed),
                Double.toString(SessionStats.sessionStats.runMaxSlope),
                Double.toString(SessionStats.sessionStats.getRunMinAltitude()),
                Double.toString(SessionStats.sessionStats.getRunMaxAltitude()),
                Double.toString(SessionStats.sessionStats.runDistance),
                Double.toString(SessionStats.sessionStats.runVertical),
                Double.toString(SessionStats.sessionStats.startPoint.latitude),
                Double.toString(SessionStats.sessionStats.startPoint.longitude),
                Double.toString(SessionStats.sessionStats.endPoint.latitude),
                Double.toString(SessionStats.sessionStats.endPoint.longitude),
                "1"
        };

        // startSession stores the returned id in runTotalsId; the run minimum and maximum altitude
        // sit in the end and start altitude slots.
        return database.insertSkiEvent(fieldList);
    }

	//----------------------------------------------------------------------------------------------
	private void updateSessionTotals(long recordId) {

        // Must write the same fields in the same order as saveSessionTotals, since replayEvents reads
        // both back by position.
        String[] fieldList = {
				Long.toString(sessionId),
		        Integer.toString(4),
                Long.toString(SessionStats.sessionStats.startTime),
                Long.toString(SessionStats.sessionStats.endTime),
                Double.toString(SessionStats.sessionStats.peakSpeed),
                Double.toString(SessionStats.sessionStats.avgSpeed),
                Double.toString(SessionStats.sessionStats.maxSlope),
                Double.toString(SessionStats.sessionStats.getMinAltitude()),
                Double.toString(SessionStats.sessionStats.getMaxAltitude()),
                Double.toString(SessionStats.sessionStats.distance),
                Double.toString(SessionStats.sessionStats.vertical),
                Double.toString(SessionStats.sessionStats.startPoint.latitude),
                Double.toString(SessionStats.sessionStats.startPoint.longitude),
                Double.toString(SessionStats.sessionStats.endPoint.latitude),
                Double.toString(SessionStats.sessionStats.endPoint.longitude),
                "1"
        };

        // Every call in this class passes sessionTotalsId, so this always rewrites the one type 4
        // row.
        database.updateSkiEvent(recordId, fieldList);
    }

	//----------------------------------------------------------------------------------------------
	private long saveLiftTotals() {

		// Type 6 summary row built from the lift fields.
		String[] fieldList = {
				Long.toString(sessionId),
		        Integer.toString(6),
                Long.toString(SessionStats.sessionStats.startTime),
                Long.toString(SessionStats.sessionStats.endTime),
                Double.toString(SessionStats.sessionStats.liftPeakSpeed),
                Double.toString(SessionStats.sessionStats.liftAvgSpeed),
                Double.toString(SessionStats.sessionStats.liftMaxSlope),
                Double.toString(SessionStats.sessionStats.getLiftMinAltitude()),
                Double.toString(SessionStats.sessionStats.getLiftMaxAltitude()),
                Double.toString(SessionStats.sessionStats.liftDistance),
                Double.toString(SessionStats.sessionStats.liftVertical),
                Double.toString(SessionStats.sessionStats.startPoint.latitude),
                Double.toString(SessionStats.sessionStats.startPoint.longitude),
                Double.toString(SessionStats.sessionStats.endPoint.latitude),
                Double.toString(SessionStats.sessionStats.endPoint.longitude),
                "1"

        };

		// Stored in liftTotalsId; all three summary rows share the session's start and end times
		// and points, and differ only in the speed, slope, altitude, distance and vertical fields.
		return database.insertSkiEvent(fieldList);
	}

	//----------------------------------------------------------------------------------------------
	private void updateRunTotals(long recordId) {

        // Must stay in step with saveRunTotals.
        String[] fieldList = {
				Long.toString(sessionId),
		        Integer.toString(5),
                Long.toString(SessionStats.sessionStats.startTime),
                Long.toString(SessionStats.sessionStats.endTime),
                Double.toString(SessionStats.sessionStats.runPeakSpeed),
                Double.toString(SessionStats.sessionStats.runAvgSpeed),
                Double.toString(SessionStats.sessionStats.runMaxSlope),
                Double.toString(SessionStats.sessionStats.getRunMinAltitude()),
                Double.toString(SessionStats.sessionStats.getRunMaxAltitude()),
                Double.toString(SessionStats.sessionStats.runDistance),
                Double.toString(SessionStats.sessionStats.runVertical),
                Double.toString(SessionStats.sessionStats.startPoint.latitude),
                Double.toString(SessionStats.sessionStats.startPoint.longitude),
                Double.toString(SessionStats.sessionStats.endPoint.latitude),
                Double.toString(SessionStats.sessionStats.endPoint.longitude),
                "1"
        };

        // Runs before every trip save or update, so the type 5 row holds every run accumulated up
        // to that point.
        database.updateSkiEvent(recordId, fieldList);
    }

	//----------------------------------------------------------------------------------------------
	private void updateLiftTotals(long recordId) {

		// Must stay in step with saveLiftTotals.
		String[] fieldList = {
				Long.toString(sessionId),
		        Integer.toString(6),
                Long.toString(SessionStats.sessionStats.startTime),
                Long.toString(SessionStats.sessionStats.endTime),
                Double.toString(SessionStats.sessionStats.liftPeakSpeed),
                Double.toString(SessionStats.sessionStats.liftAvgSpeed),
                Double.toString(SessionStats.sessionStats.liftMaxSlope),
                Double.toString(SessionStats.sessionStats.getLiftMinAltitude()),
                Double.toString(SessionStats.sessionStats.getLiftMaxAltitude()),
                Double.toString(SessionStats.sessionStats.liftDistance),
                Double.toString(SessionStats.sessionStats.liftVertical),
                Double.toString(SessionStats.sessionStats.startPoint.latitude),
                Double.toString(SessionStats.sessionStats.startPoint.longitude),
                Double.toString(SessionStats.sessionStats.endPoint.latitude),
                Double.toString(SessionStats.sessionStats.endPoint.longitude),
                "1"

        };

		database.updateSkiEvent(recordId, fieldList);
	}

    //----------------------------------------------------------------------------------------------
    private void replayEvents(long sessionId) {
        // Walks every stored row of the session and restores totals from the summary rows only;
        // trip and end rows (types 1, 2, 7 and 8) match no case and are skipped.
        Cursor cursor = database.getSkiEventsForSession(sessionId);

        if (cursor != null) {
            // An empty result leaves sessionStats as it was, since recoverSession does not reset
            // it first.
            if (cursor.moveToFirst()) {

                do {
                    // Column 1 holds the row type; columns 2 and 3 are read as long times and 4 to
                    // 14 as doubles, and the trip count slot is never read.
                    int eventType = cursor.getInt(1);

                    switch (eventType) {
                        case 4:
                            SessionStats.sessionStats.restoreState(
                                    cursor.getLong(2),
                                    cursor.getLong(3),
                                    cursor.getDouble(4),
                                    cursor.getDouble(5),
                                    cursor.getDouble(6),
                                    cursor.getDouble(7),
                                    cursor.getDouble(8),
                                    cursor.getDouble(9),
                                    cursor.getDouble(10),
                                    cursor.getDouble(11),
                                    cursor.getDouble(12),
                                    cursor.getDouble(13),
                                    cursor.getDouble(14)
                            );
                            break;

                        case 5:
                            // Run totals come from the type 5 row and lift totals from type 6,
                            // each through its own restore method.
                            SessionStats.sessionStats.restoreRunState(
                                    cursor.getLong(2),
                                    cursor.getLong(3),
                                    cursor.getDouble(4),
                                    cursor.getDouble(5),
                                    cursor.getDouble(6),
                                    cursor.getDouble(7),
                                    cursor.getDouble(8),
                                    cursor.getDouble(9),
                                    cursor.getDouble(10),
                                    cursor.getDouble(11),
                                    cursor.getDouble(12),
                                    cursor.getDouble(13),
                                    cursor.getDouble(14)
                            );
                            break;

                        case 6:
                            SessionStats.sessionStats.restoreLiftState(
                                    cursor.getLong(2),
                                    cursor.getLong(3),
                                    cursor.getDouble(4),
                                    cursor.getDouble(5),
                                    cursor.getDouble(6),
                                    cursor.getDouble(7),
                                    cursor.getDouble(8),
                                    cursor.getDouble(9),
                                    cursor.getDouble(10),
                                    cursor.getDouble(11),
                                    cursor.getDouble(12),
                                    cursor.getDouble(13),
                                    cursor.getDouble(14)
                            );
                            break;
                    }

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
    }

    //----------------------------------------------------------------------------------------------
    SkiDetectionState getPhase() {
        return phase;
    }

	//----------------------------------------------------------------------------------------------
	void onSample(double altitude, double distanceDelta, double gpsSpeed, LatLng location) {
		// Time comes from the device clock when the sample is processed, not from the sample
		// itself, and every row and stat written for this sample uses it.
		long now = System.currentTimeMillis();
		// The delta is added before the phase is examined, so the sample that ends a phase still
		// counts; the initial branch then zeroes the total, discarding the session's first delta.
		distance += distanceDelta;

		switch (this.phase) {

			// Only this branch starts sessionStats; resuming and recovering restart the two trips
			// but keep the session totals running.
			case initial:
				distance = 0.0;
				baselineAltitude = altitude;
				// One time we start everything
				SessionStats.sessionStats.setStart(altitude, location, distance, now);
                // Both trips start at the session's start point, so deciding can extend either one
                // until the altitude settles the direction.
                SessionStats.skiStats.setStart(altitude, location, distance, now);
                SessionStats.climbStats.setStart(altitude, location, distance, now);

                // Now we can simply start deciding
				setPhase(SkiDetectionState.deciding, location, now);
				break;

			case resuming:
                // baselineAltitude is set only in initial, resuming and recovering. This is the
                // baseline that deciding compares every later sample against.
                baselineAltitude = altitude;
                // One time we start everything
                SessionStats.skiStats.setStart(altitude, location, distance, now);
                SessionStats.climbStats.setStart(altitude, location, distance, now);

                // Now we can simply start deciding
                setPhase(SkiDetectionState.deciding, location, now);
				break;

			case recovering:
                // Recovery continues like a resume, with the totals already rebuilt by
                // recoverSession from the stored summary rows.
                baselineAltitude = altitude;
                // One time we start everything
                SessionStats.skiStats.setStart(altitude, location, distance, now);
                SessionStats.climbStats.setStart(altitude, location, distance, now);

                // Now we can simply start deciding
                setPhase(SkiDetectionState.deciding, location, now);
                break;

			case skiing:
				// While altitude stays below skiStats' end altitude, the ski trip grows.
				// Otherwise the sample goes to climbStats and to the ski backup and snapshot.
				if (SessionStats.skiStats.getEndAltitude() > altitude) {
					// While we fall down it updates the complete ski trip data
					SessionStats.skiStats.setEndState(altitude, location, distance, now);
					SessionStats.skiStats.update(distance, gpsSpeed, now);
					// We only record climbs if they persist for a snapshot
					SessionStats.climbStats.setSnapshotStart(altitude, location, distance, now);
				}
				else {
					// Collect a snapshot instead
					SessionStats.climbStats.update(distance, gpsSpeed, now);
					SessionStats.skiStats.saveBackup(altitude, location, distance, now);
					SessionStats.skiStats.updateSnapshot(distance, gpsSpeed, now);
				}
				// Periodically update the ski record
				if (sampleCount <= maxSamples) {
					// The counter climbs to maxSamples + 1, and the next sample resets it and
					// rewrites the ski row; with 20 that is every 22nd sample in this phase.
					sampleCount++;
				}
				else {
					sampleCount = 0;
					updateSkiEvent(skiEventId);
				}

				// Example at level 1 (70.0): with an end altitude of 1200.0, an altitude of
				// 1275.0 switches to climbing, but 1265.0 does not.
				if (altitude - SessionStats.skiStats.getEndAltitude() > climbThreshold) {
					// We must start a climb
					updateSkiEvent(skiEventId);
                    // The ski row has just been rewritten; the run joins the session totals before
                    // saveClimbEvent so the summary rows that call writes include it. In both
                    // accumulate calls the lower altitude comes first: a run's end and a lift's
                    // start.
                    SessionStats.sessionStats.accumulateRun(
                            SessionStats.skiStats.vertical, SessionStats.skiStats.distance,
                            SessionStats.skiStats.peakSpeed, SessionStats.skiStats.endAltitude,
                            SessionStats.skiStats.startAltitude, SessionStats.skiStats.slope,
                            SessionStats.skiStats.elapsedSeconds, now
                    );
                    SessionStats.climbStats.setEndState(altitude, location, distance, now);
					// The climb count rises before saveClimbEvent, so the new row and the
					// broadcast carry the incremented count.
					SessionStats.climbStats.incrementCount();
					climbEventId = saveClimbEvent();
                    // Record the end of the ski run
                    saveSkiEndEvent();
                    // lastSkiStats keeps a copy of the finished run, because the climbing phase
                    // goes on updating skiStats.
                    SessionStats.lastSkiStats = copyStats(SessionStats.skiStats);
					// Logs event 13 and clears the counter, so the climb row's periodic rewrites
					// count from this sample.
					setPhase(SkiDetectionState.climbing, location, now);
				}
				break;

			case climbing:
				// Mirror of skiing: while altitude exceeds climbStats' end altitude, the climb
				// grows.
				if (SessionStats.climbStats.getEndAltitude() < altitude) {
					// While we climb it updates the complete climb trip data
					SessionStats.climbStats.setEndState(altitude, location, distance, now);
					SessionStats.climbStats.update(distance, gpsSpeed, now);
                    // We only record skiing if they persist for a snapshot
					SessionStats.skiStats.setSnapshotStart(altitude, location, distance, now);
				}
				else {
					// Collect a snapshot instead
					SessionStats.skiStats.update(distance, gpsSpeed, now);
					SessionStats.climbStats.saveBackup(altitude, location, distance, now);
					SessionStats.climbStats.updateSnapshot(distance, gpsSpeed, now);
				}
				// Same periodic rewrite as in skiing, here for the climb row.
				if (sampleCount <= maxSamples) {
					sampleCount++;
				}
				else {
					sampleCount = 0;
					updateClimbEvent(climbEventId);
				}

				// Compares against skiStats' start altitude. Example at 70.0: with 1500.0, an
				// altitude of 1420.0 (−80) switches and 1440.0 (−60) does not.
				if (altitude - SessionStats.skiStats.getStartAltitude() < -skiThreshold) {
					// We must start to fall down....
					updateClimbEvent(climbEventId);
                    // The climb row was just rewritten for the last time; the lift joins the
                    // session totals before saveSkiEvent rewrites the summary rows.
                    SessionStats.sessionStats.accumulateLift(
                            SessionStats.climbStats.vertical, SessionStats.climbStats.distance,
                            SessionStats.climbStats.peakSpeed, SessionStats.climbStats.startAltitude,
                            SessionStats.climbStats.endAltitude, SessionStats.climbStats.slope,
                            SessionStats.climbStats.elapsedSeconds, now
                    );
                    SessionStats.skiStats.setEndState(altitude, location, distance, now);
					// Incremented before saveSkiEvent so the new ski row and its broadcast carry
					// the new run number.
					SessionStats.skiStats.incrementCount();
					skiEventId = saveSkiEvent();
                    // Record the end of the climb
                    saveClimbEndEvent();
                    // lastClimbStats keeps a copy of the finished climb, because the skiing phase
                    // goes on updating climbStats.
                    SessionStats.lastClimbStats = copyStats(SessionStats.climbStats);
					setPhase(SkiDetectionState.skiing, location, now);
				}
				break;

			case deciding:
				// Deciding widens both trips: the ski trip's end altitude only moves down and the
				// climb's only moves up, so if both were 1500.0, samples of 1480.0 then 1510.0
				// leave them at 1480.0 and 1510.0.
				SessionStats.skiStats.setEndState(Math.min(altitude, SessionStats.skiStats.getEndAltitude()), location,
						distance, now);
				SessionStats.climbStats.setEndState(Math.max(altitude, SessionStats.climbStats.getEndAltitude()), location,
						distance, now);
				SessionStats.skiStats.update(distance, gpsSpeed, now);
				SessionStats.climbStats.update(distance, gpsSpeed, now);
				// The delta is measured from the baseline, not from the lowest or highest point;
				// at level 1 with a baseline of 1500.0, 1420.0 (delta -80.0) starts skiing, 1580.0
				// (+80.0) starts climbing, and anything from 1430.0 to 1570.0 keeps deciding.
				double delta = altitude - baselineAltitude;
				// The two checks are separate ifs, but with the 50, 70 or 90 settings both cannot
				// hold at once, so at most one phase change happens per sample.
				if (delta < -skiThreshold) {
					// We must be skiing...
					// Reset the climb snapshot and save it
					SessionStats.climbStats.setSnapshotStart(altitude, location, distance, now);
					SessionStats.climbStats.setEndState(altitude, location, distance, now);
					// Update the ski record with the first snapshot
					SessionStats.skiStats.incrementCount();
					// Inserts the first ski row of this trip and keeps its id for the periodic
					// rewrites in skiing.
					skiEventId = saveSkiEvent();
					setPhase(SkiDetectionState.skiing, location, now);
				}
				if (delta > climbThreshold) {
					// We must be climbing...
					// Reset the ski snapshot and save it
					SessionStats.skiStats.setSnapshotStart(altitude, location, distance, now);
					SessionStats.skiStats.setEndState(altitude, location, distance, now);
					// Update the climb record with the first snapshot
					SessionStats.climbStats.incrementCount();
					climbEventId = saveClimbEvent();
					setPhase(SkiDetectionState.climbing, location, now);
				}
				// Keeps the counter at zero while deciding, so after a switch the first periodic
				// rewrite comes 22 samples later with maxSamples at 20.
				sampleCount = 0;
				break;
		}
	}

	//----------------------------------------------------------------------------------------------
	void setSensitivity(int level) {
		// Levels 0, 1 and 2 give equal thresholds of 50.0, 70.0 and 90.0 in both directions, so a
		// higher level needs a larger altitude change before a switch; any other level changes
		// nothing.
		switch (level) {
			case 0:
				skiThreshold = 50.0;
				climbThreshold = 50.0;
				break;
			case 1:
				skiThreshold = 70.0;
				climbThreshold = 70.0;
				break;
			case 2:
				skiThreshold = 90.0;
				climbThreshold = 90.0;
				break;
		}
	}

	//----------------------------------------------------------------------------------------------
	// Closes the current phase and stores its final statistics
	private void endPhase(long timestamp) {
		// The phase itself is left as it is, so a later sample continues in that phase unless
		// resumeSession, recoverSession, beginSession or resetPhase runs first.
		switch (phase) {
			case initial:
			case resuming:
			case recovering:
			case deciding:
				// No trip is open in these phases, so only the session end time is stored and
				// written to the type 4 row.
				SessionStats.sessionStats.setEndTime(timestamp);
				updateSessionTotals(sessionTotalsId);
				break;
			case skiing:
				// The open run is restored from its snapshot, added to the totals, rewritten and
				// closed with a type 7 row, the same steps as a switch to climbing.
				SessionStats.skiStats.restoreSnapshot();
				SessionStats.sessionStats.accumulateRun(
						SessionStats.skiStats.vertical, SessionStats.skiStats.distance,
						SessionStats.skiStats.peakSpeed, SessionStats.skiStats.endAltitude,
						SessionStats.skiStats.startAltitude, SessionStats.skiStats.slope,
						SessionStats.skiStats.elapsedSeconds, timestamp
				);
				updateSkiEvent(skiEventId);
				saveSkiEndEvent();
				break;
			case climbing:
				// Mirror of the skiing case: restore, add the lift to the totals, rewrite the
				// climb row, then add a type 8 end row.
				SessionStats.climbStats.restoreSnapshot();
				SessionStats.sessionStats.accumulateLift(
						SessionStats.climbStats.vertical, SessionStats.climbStats.distance,
						SessionStats.climbStats.peakSpeed, SessionStats.climbStats.startAltitude,
						SessionStats.climbStats.endAltitude, SessionStats.climbStats.slope,
						SessionStats.climbStats.elapsedSeconds, timestamp
				);
				updateClimbEvent(climbEventId);
				saveClimbEndEvent();
				break;
		}
	}

	//----------------------------------------------------------------------------------------------
	void finishPhase(long timestamp) {
        // Package-level entry for closing the current phase; it adds nothing to endPhase.
        endPhase(timestamp);
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Start ski tracking phase for one recording period.
	 * @param timeStamp The timestamp to use when starting the session
	 */
	void startSession(long timeStamp, long trackId) {
        // sessionId must be set before the summary rows are inserted, because every row carries it
        // first.
        this.sessionId = trackId;
		// Clears the session totals at the given start time and both trip objects; lastSkiStats
		// and lastClimbStats keep their values.
		SessionStats.sessionStats.reset(timeStamp);
		SessionStats.skiStats.reset();
		SessionStats.climbStats.reset();

        // Create the database entries for the session
        sessionTotalsId = saveSessionTotals();
        // The three summary rows are inserted only here; every later change rewrites them through
        // these ids.
        runTotalsId = saveRunTotals();
        liftTotalsId = saveLiftTotals();

        // Logs event 10 at 0,0 as no position is known yet; the next onSample then runs the
        // initial branch.
        setPhase(SkiDetectionState.initial, new LatLng(0.0,0.0), timeStamp);
    }

    //----------------------------------------------------------------------------------------------
	void setMaxSamples(int count) {
        // Sets how often the open trip row is rewritten: the rewrite lands on every (count + 2)th
        // sample, e.g. every 12th for 10.
        this.maxSamples = count;
    }

    //----------------------------------------------------------------------------------------------
    /**
     * Start ski tracking phase after a session has been paused
     * @param timeStamp The timestamp to use when starting the session
     */
    void resumeSession(long timeStamp) {
        // Keeps the session totals, distance and trip row ids; the next sample re-baselines and
        // restarts both trips before deciding again.
        setPhase(SkiDetectionState.resuming, new LatLng(0.0,0.0), timeStamp);
    }

	//----------------------------------------------------------------------------------------------
	/**
	 * Restore ski tracking phase for recovery.
	 * @param timeStamp The time when recording resumes after recovery
	 */
	void recoverSession(long timeStamp, long trackId) {
        // Unlike startSession this leaves sessionStats to be rebuilt from the stored summary rows,
        // while both trips are cleared so the next trips start fresh.
        this.sessionId = trackId;
		SessionStats.skiStats.reset();
		SessionStats.climbStats.reset();

        // Now find the existing rows in the DB, rebuild the statistics from the rows and resume
        // updating

        // First restore the statistics from the history
        replayEvents(sessionId);

        // Then get the existing database entries for the session
        sessionTotalsId = queryEventId(sessionId, 4);
        // The looked-up ids take the place of the ones startSession would insert, so later
        // rewrites go to the existing summary rows.
        runTotalsId = queryEventId(sessionId, 5);
        liftTotalsId = queryEventId(sessionId, 6);

        // Logs event 17 at 0,0; the next sample re-baselines the same way as after a resume.
        setPhase(SkiDetectionState.recovering, new LatLng(0.0,0.0), timeStamp);
    }

	//----------------------------------------------------------------------------------------------
	/**
	 * Start a new overall session of ski tracking.
	 * @param timeStamp The timestamp to use when starting the session
	 */
	void beginSession(long timeStamp)
	{

		// Only sets the initial phase and logs event 10; unlike startSession it neither resets
		// statistics nor inserts summary rows, so the current session id and row ids stay in use.
		setPhase(SkiDetectionState.initial, new LatLng(0.0,0.0), timeStamp);
    }

	//----------------------------------------------------------------------------------------------
	/**
	 * Set the ski detection session back to initial.
	 * @param timeStamp Not used
	 */
	void resetPhase(long timeStamp) {
		// Sets the phase without logging an event or clearing sampleCount; the timestamp is
		// ignored.
		this.phase = SkiDetectionState.initial;
	}

}
