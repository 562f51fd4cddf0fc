package uk.co.fenrera.skimeister;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

/*
    Location tracking thread for recording ski sessions.
    Receives commands and broadcasts intents to the GUI.
 */

class RecordingTracker extends Thread {
    /*
        Static values describing the current state of the recorder
     */
    private static LocationRequest locationRequest = null;
    /**
     * Static state is shared by every RecordingTracker instance; each constructor call resets most
     * of it, so only one tracker should be live at a time.
     */
    private static GoogleApiClient apiClient = null;
    private static SkiStatistics stats; // Live view statics of current values during recording
    private static boolean locationBroadcastEnabled = true; // Broadcast location (to display GUI)
    private static boolean recording = false; // Actively recording a session
    private static boolean running = false; // Have recording time to current session
    private static boolean speechEnabled = false; // Actively reporting speech
    private static long startTime = 0L; // Starting time for current session
    private static long pausedDuration = 0L; // Accumulated recording time of completed legs
    private static Location lastLocation = null;
    private static boolean valid = false; // Is last location valid
    private static Location previousLocation = null;
    private static boolean previousValid = false;
    private static double computedDistance = 0.0;
    private static double computedGradient = 0.0;
    private static double computedSlope = 0.0;
    private static int validPointCount = 0;
    private static boolean addressPending = false;
    private static double smoothedAltitude = 0.0; // Altitude after averaging
    private static boolean filterInitialized = false; // Kalman filter has initial values set
    /*
        Recorder configuration defaults - overwritten from settings later in initialisation
     */
    private static boolean useAltitude = false; // Skips the positive altitude check when set
    /**
     * When true, a zero speed reading does not invalidate a location.
     */
    private static boolean useSpeed = true; // Skips the positive speed check when set
    /**
     * Derived in loadPreferences: true exactly when accuracyThreshold is 0.0.
     */
    private static boolean noAccuracyThreshold = true; // Skips the accuracy check when set
    private static double accuracyThreshold = 0.0; // 0.0 means accept any accuracy
    private static boolean ignoreLocation = false; // Location updates are dropped while set
    /**
     * Passed to the SkiTracker on construction; changing it later has no effect on an existing
     * recorder.
     */
    private static int zeroSpeedCount = 20; // sample count to end ski section
    /*
        Static strings and constants
     */
    public static final String TAG = RecordingTracker.class.getSimpleName();
    /*
        References passed in on creation
     */
    private Context context;
    private SkimeisterDbHelper database = null;
    /**
     * Assigned only inside run() on the tracker thread, so it stays null until that thread has
     * prepared its looper.
     */
    private Looper looper;
    /*
        Configuration and GUI state of the recording service
     */
    private long sessionId = 0L; // Current session id
    private boolean addressFetchScheduled = false;
    private boolean pollingActive = false; // Polling for device health
    private Handler addressHandler;
    private Handler pollHandler; // Handler for polling device status
    private AppConfig.StatisticKind speechType = AppConfig.StatisticKind.v_speed; // Type of information read out
    private SkiTracker recorder;
    private KalmanFilter altitudeFilter; // Kalman filter for altitude smoothing

    /**
     * Initialise the location tracking and recording thread for the current and future ski sessions.
     */
    RecordingTracker(Context context, SkimeisterDbHelper database, GoogleApiClient apiClient,
                     LocationRequest locationRequest) {
        // The apiClient and locationRequest assignments write the shared static fields, so a
        // second tracker replaces them for the first.
        this.context = context;
        this.database = database;
        // Static values shared on creation of service
        this.apiClient = apiClient;
        this.locationRequest = locationRequest;
        // Recording configuration
        loadPreferences(PreferenceManager.getDefaultSharedPreferences(this.context));
        recorder = new SkiTracker(this.context, this.database);
        recorder.setMaxSamples(zeroSpeedCount);
        // Live recording stattistics
        this.stats = new SkiStatistics();
        // Kalman filter for altitude
        altitudeFilter = new KalmanFilter();
        // Handler for scheduled address requests
        this.addressHandler = new Handler();

        // Initialise all static values
        locationBroadcastEnabled = true;
        running = false;
        recording = false;
        pausedDuration = 0;
        startTime = System.currentTimeMillis();
        // Logged before sessionId is set, so this event is always stored with session id 0.
        logEvent(5, 0, startTime); // Log tracker creation
        // No valid data to begin with
        valid = false;

        // Created on the constructing thread, so poll callbacks run on that thread's looper, not
        // on this tracker thread.
        pollHandler = new Handler();
        this.pollingActive = false;

        // Start a background service thread for receiving location updates
        startPolling();
        // Starts run(), which creates the looper; requestUpdates and quitLooper need that looper
        // and fail if called before it exists.
        start();
    }

    /**
     * Log a recording event to the database.
     */
    private void logEvent(int event, int points, long now) {
        double lat = 0.0;
        double lng = 0.0;
        if (lastLocation != null) {
            lat = lastLocation.getLatitude();
            lng = lastLocation.getLongitude();
        }
        String[] data = new String[]{
                Long.toString(sessionId),
                Long.toString(now),
                Integer.toString(event),
                Integer.toString(points),
                Double.toString(lat),
                Double.toString(lng)
        };
        database.insertEvent(data);
    }

    /**
     * Read any user updatable preferences for configuring the recording service.
     */
    private void loadPreferences(SharedPreferences prefs) {
        // Load recorder configuration preferences of user
        useAltitude = prefs.getBoolean("use_altitude", false);
        useSpeed = prefs.getBoolean("use_speed", true);
        // The stored value is text; a non-numeric entry throws NumberFormatException here and
        // aborts construction.
        accuracyThreshold = Double.parseDouble(prefs.getString("accuracy_threshold", Integer.toString(30)));
        // A threshold of 0 disables the accuracy check, e.g. "0" accepts a fix with 500 m accuracy
        // while "30" rejects it.
        noAccuracyThreshold = (accuracyThreshold == 0.0);
        zeroSpeedCount = Integer.parseInt(prefs.getString("zero_speed_count", Integer.toString(20)));
    }

    /**
     * Create a map display intent describing the location.
     */
    private void broadcastLatLng(Location location, double altitude) {
        Intent latlngIntent = new Intent("uk.co.fenrera.skimeister.LATLNG_KEY");
        latlngIntent.putExtra("uk.co.fenrera.skimeister.RECORDING_KEY", recording);
        latlngIntent.putExtra("uk.co.fenrera.skimeister.VALIDITY_KEY", valid);
        latlngIntent.putExtra("uk.co.fenrera.skimeister.LATITUDE_KEY", location.getLatitude());
        latlngIntent.putExtra("uk.co.fenrera.skimeister.LONGITUDE_KEY", location.getLongitude());
        latlngIntent.putExtra("uk.co.fenrera.skimeister.SPEED_KEY", location.getSpeed());
        latlngIntent.putExtra("uk.co.fenrera.skimeister.ALTITUDE_KEY", location.getAltitude());
        // Smoothed altitude stays 0.0 until the filter has been seeded, so the raw altitude is
        // sent until then; a smoothed value of exactly 0.0 also falls back to raw.
        if (altitude == 0.0) {
            latlngIntent.putExtra("uk.co.fenrera.skimeister.ALTITUDE_KEY", location.getAltitude());
        } else {
            latlngIntent.putExtra("uk.co.fenrera.skimeister.ALTITUDE_KEY", altitude);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(latlngIntent);
    }

    /**
     * Create a display intent describing the location.
     */
    private void broadcastLocation(Location location, boolean validity) {
        Intent valueIntent = new Intent("uk.co.fenrera.skimeister.LOCATION_KEY");
        valueIntent.putExtra("uk.co.fenrera.skimeister.CURRENT_LOCATION_KEY", location);
        valueIntent.putExtra("uk.co.fenrera.skimeister.DISPLAY_STATS_KEY", stats);
        valueIntent.putExtra("uk.co.fenrera.skimeister.DISPLAY_VALIDITY_KEY", validity);
        // recorder.getPhase() is called for every broadcast, so the recorder must exist before any
        // location arrives.
        valueIntent.putExtra("uk.co.fenrera.skimeister.SKI_STATE", Utils.stateName(recorder.getPhase()));
        LocalBroadcastManager.getInstance(context).sendBroadcast(valueIntent);
    }

    /**
     * Create a graph display intent describing the current ski segment.
     */
    private void broadcastGraph(Location location) {
        Intent graphIntent = new Intent("uk.co.fenrera.skimeister.GRAPH_KEY");
        graphIntent.putExtra("uk.co.fenrera.skimeister.SPEED_KEY", location.getSpeed());
        graphIntent.putExtra("uk.co.fenrera.skimeister.RECORDING_KEY", recording);
        graphIntent.putExtra("uk.co.fenrera.skimeister.VALIDITY_KEY", valid);
        graphIntent.putExtra("uk.co.fenrera.skimeister.LATITUDE_KEY", location.getLatitude());
        graphIntent.putExtra("uk.co.fenrera.skimeister.LONGITUDE_KEY", location.getLongitude());
        graphIntent.putExtra("uk.co.fenrera.skimeister.ALTITUDE_KEY", location.getAltitude());
        graphIntent.putExtra("uk.co.fenrera.skimeister.SKI_STATE", Utils.stateName(recorder.getPhase()));
        LocalBroadcastManager.getInstance(context).sendBroadcast(graphIntent);
    }

    /**
     * Create a display intent describing the value to be spoken.
     */
    private void speakValue(Location location) {
        Intent speechIntent = new Intent("uk.co.fenrera.skimeister.SPEECH_KEY");
        // Stays empty if speechType matches no case; the empty string is still broadcast.
        String speech = "";
        switch (speechType) {
            case v_speed:
                speech = DisplaySettings.speedFormat.format(DisplaySettings.speedFactor * location.getSpeed());
                break;
            case v_altitude:
                speech = DisplaySettings.elevationFormat.format(DisplaySettings.altitudeFactor * location.getAltitude());
                break;
            case v_distance:
                speech = DisplaySettings.distanceFormat.format(DisplaySettings.distanceFactor * stats.distance);
                break;
            case v_ski_speed:
                speech = DisplaySettings.speedFormat.format(DisplaySettings.speedFactor * SessionStats.skiStats.speed);
                break;
            case v_lift_speed:
                speech = DisplaySettings.speedFormat.format(DisplaySettings.speedFactor * SessionStats.climbStats.speed);
                break;
            case v_vertical:
                speech = DisplaySettings.elevationFormat.format(DisplaySettings.altitudeFactor * SessionStats.sessionStats.vertical);
                break;
            case v_ski_vertical:
                speech = DisplaySettings.elevationFormat.format(DisplaySettings.altitudeFactor * SessionStats.sessionStats.runVertical);
                break;
            case v_ski_distance:
                speech = DisplaySettings.distanceFormat.format(DisplaySettings.distanceFactor * SessionStats.sessionStats.runDistance);
                break;
        }
        speechIntent.putExtra("uk.co.fenrera.skimeister.SPEECH_VALUE_KEY", speech);
        speechIntent.putExtra("uk.co.fenrera.skimeister.SPEECH_ENUM_KEY", speechType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(speechIntent);
    }

    /**
     * Create a location invalid intent describing the location not changing
     */
    private void broadcastStatus(boolean validity) {
        Intent intent = new Intent("uk.co.fenrera.skimeister.LOCATION_STATUS_KEY");
        intent.putExtra("uk.co.fenrera.skimeister.DISPLAY_VALIDITY_KEY", validity);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Check whether location is valid
     */
    private boolean isValidLocation(Location location) {
        // Non-short-circuit operators, so every check is evaluated. With the default threshold of
        // 30, a fix with 45 m accuracy is invalid while a fix with 30 m is valid.
        return (useAltitude | (location.getAltitude() > 0.0)) & (useSpeed | (location.getSpeed() > 0.0)) &
                (noAccuracyThreshold | (location.getAccuracy() <= accuracyThreshold));
    }

    /**
     * Start polling thread for device location health
     */
    private void startPolling() {
        pollingActive = true;
        // First stale check fires 10 s after the last start; each new location restarts this
        // timer.
        pollHandler.postDelayed(pollRunnable, 10000L);
    }

    /**
     * Stop polling thread for device location health
     */

    private void stopPolling() {
        // Removes both the pending check and any rescheduled one, so no stale status is sent while
        // a location is being handled.
        pollHandler.removeCallbacks(pollRunnable);
        pollingActive = false;
    }

    private void fetchAddress() {
        // Create an instance of AddressResultReceiver.
        AddressReceiver ar = new AddressReceiver(new Handler());

        // Create an intent for passing to the intent service responsible for fetching the address.
        Intent addressIntent = new Intent(context, FetchAddressIntentService.class);

        // Pass the result receiver as an extra to the service.
        addressIntent.putExtra("uk.co.fenrera.skimeister.RECEIVER", ar);

        // Pass the location data as an extra to the service.
        addressIntent.putExtra("uk.co.fenrera.skimeister.LOCATION_DATA_EXTRA", lastLocation);

        // Start the service. If the service isn't already running, it is instantiated and started
        // (creating a process for it if needed); if it is running then it remains running. The
        // service kills itself automatically once all intents are processed.
        context.startService(addressIntent);
    }

    /**
     * Runnable for polling thread to test if location not updating
     */
    Runnable pollRunnable = new Runnable() {
        public void run() {
            try {
                // Runs only when no location has arrived for 10 s, and tells the display the
                // location is invalid.
                if (locationBroadcastEnabled) {
                    broadcastStatus(false);
                }
            } finally {
                // 100% guarantee that this always happens, even if your update method throws an exception
                if (pollingActive) {
                    pollHandler.postDelayed(pollRunnable, 10000L);
                }
            }
        }
    };

    private void scheduleAddressFetch() {
        // Use a separate reference for cancelling the schedule and changing its contents
        addressRunnable = new Runnable() {
            public void run() {
                fetchAddress();
            }
        };
        // Retry after 10 minutes.
        addressHandler.postDelayed(addressRunnable, 600000L);
        addressFetchScheduled = true;
    }

    private void cancelAddressFetch() {
        if (addressFetchScheduled) {
            // Skipped when nothing is scheduled, which also covers a null addressRunnable.
            addressHandler.removeCallbacks(addressRunnable);
            addressFetchScheduled = false;
        }
    }

    private Runnable addressRunnable;

    /**
     * Shutdown the location tracking thread
     */
    void quitLooper() {
        stopPolling();
        // Throws NullPointerException if run() has not yet prepared the looper.
        looper.quit();
    }

    /**
     * Set the ski detection sensitivity level
     */
    void setSensitivity(int level) {
        recorder.setSensitivity(level);
    }

    /**
     * Log the end of the session, stop the recorder and cancel any pending address lookup
     */
    void endSession(long now) {
        // Records the valid point count of the whole session before the recorder is stopped.
        logEvent(6, validPointCount, now);
        // A PAUSE or STOP has already closed the phase; closing it again would count it twice.
        if (recording) {
            recorder.finishPhase(now);
        }
        cancelAddressFetch();
    }

    /**
     * Handle a new location update and update display values
     */
    void onLocation(Location location) {
        // Stop the stale timer first; it is restarted at the end once the update has been handled.
        stopPolling();

        long now = System.currentTimeMillis();

        // The previous location and its validity are kept even when invalid, so distance is
        // computed only across two consecutive valid fixes.
        previousLocation = lastLocation; // Remember the prior location
        previousValid = valid;
        lastLocation = location;
        valid = isValidLocation(location);

        // Process movement updates if recording - even if current location invalid
        if (recording) {
            // Update last two locations and distance if both locations are validated
            if (valid & previousValid & (previousLocation != null)) {
                // Compute distance over ground between the acquired new location and the previous valid location
                if (!filterInitialized) {
                    altitudeFilter. setParameters(0.0625, 32.0, 1.0, location.getAltitude());
                    filterInitialized = true;
                    smoothedAltitude = altitudeFilter.update(location.getAltitude());
                } else {
                    double smoothedPreviousAltitude = smoothedAltitude;
                    smoothedAltitude = altitudeFilter.update(location.getAltitude()); // Smooth altitude with filter
                    // Vertical change is taken from the smoothed altitudes as an absolute value,
                    // so climbs and descents both count as positive.
                    Utils.GeoResult geo = Utils.computeDistance(
                            lastLocation.getLatitude(), lastLocation.getLongitude(),
                            previousLocation.getLatitude(), previousLocation.getLongitude(),
                            Math.abs(smoothedPreviousAltitude - smoothedAltitude));
                    // Now assign individual distance results
                    computedDistance = geo.distance;
                    computedGradient = geo.gradient;
                    computedSlope = geo.angle;

                    // Analyse the vertical change with the change in horizontal distance to guess the motion used
                    recorder.onSample(smoothedAltitude, computedDistance, location.getSpeed(), new LatLng(location.getLatitude(), location.getLongitude()));
                }

                // Counted for every consecutive valid pair, including the one that only seeds the
                // filter.
                validPointCount++;
            }


            // Update statistics for updated location if basic values correct
            if (running & valid) {
                // Statistics use the latest computed values, which carry over from the previous
                // pair when this fix did not produce new ones.
                stats.update(location, computedDistance, computedSlope, pausedDuration, startTime, now);
            }

            // Store location in database
            String[] data = new String[]{
                    Long.toString(sessionId),
                    Long.toString(location.getTime()),
                    Integer.toString(valid ? 1 : 0),
                    Double.toString(location.getLatitude()),
                    Double.toString(location.getLongitude()),
                    Double.toString(location.getAltitude()),
                    Double.toString(location.getSpeed()),
                    Double.toString(location.getBearing()),
                    Double.toString(location.getAccuracy()),
                    Double.toString(computedDistance),
                    Double.toString(smoothedAltitude),
                    Double.toString(smoothedAltitude),
                    Long.toString(System.currentTimeMillis())
            };
            // Every fix is stored while recording, including invalid ones, with the validity flag
            // saved beside it.
            database.insertLocation(data);
        }

        // Broadcast tab display update with validity status
        if (locationBroadcastEnabled) {
            broadcastLocation(location, valid);
        }

        // Broadcast map update
        if (recording || locationBroadcastEnabled) {
            // Map and graph updates are also sent while recording with display broadcast disabled.
            broadcastLatLng(location, smoothedAltitude);
            broadcastGraph(location);
        }

        // Broadcast speech update
        if (recording & speechEnabled & valid) {
            // Speech is sent only for valid fixes while recording, and once for every such fix.
            speakValue(location);
        }

        // A requested lookup waits for the next location, so fetchAddress always receives a
        // non-null lastLocation from here.
        if (addressPending) {
            fetchAddress();
            addressPending = false;
        }

        // Device online - poll after stale interval
        startPolling();
    }

    @SuppressLint("ParcelCreator")
    private class AddressReceiver extends ResultReceiver {
        AddressReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Receives data sent from FetchAddressIntentService.
         * On success the address is stored in the database and published to the display.
         * On failure another lookup is scheduled.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // The result message is read but not used.
            resultData.getString("uk.co.fenrera.skimeister.RESULT_DATA_KEY");

            // Result code 1 means failure and schedules a retry after 10 minutes; any other code
            // is treated as success.
            if (resultCode == 1) {
                // Retry the lookup later
                scheduleAddressFetch();
            } else { // SUCCESS_RESULT
                String[] data = new String[]{
                        Long.toString(sessionId),
                        resultData.getString("uk.co.fenrera.skimeister.COUNTRY_NAME_KEY"),
                        resultData.getString("uk.co.fenrera.skimeister.ADMIN_NAME_KEY"),
                        resultData.getString("uk.co.fenrera.skimeister.LOCALITY_NAME_KEY"),
                        resultData.getString("uk.co.fenrera.skimeister.FEATURE_NAME_KEY"),
                        "Description",
                        Long.toString(System.currentTimeMillis())
                };
                database.insertSkiLocation(data);

                // Publish the address to display
                Intent intent = new Intent("uk.co.fenrera.skimeister.ADDRESS_KEY");
                intent.putExtra("uk.co.fenrera.skimeister.COUNTRY_NAME_KEY", resultData.getString("uk.co.fenrera.skimeister.COUNTRY_NAME_KEY"));
                intent.putExtra("uk.co.fenrera.skimeister.ADMIN_NAME_KEY", resultData.getString("uk.co.fenrera.skimeister.ADMIN_NAME_KEY"));
                intent.putExtra("uk.co.fenrera.skimeister.LOCALITY_NAME_KEY", resultData.getString("uk.co.fenrera.skimeister.LOCALITY_NAME_KEY"));
                intent.putExtra("uk.co.fenrera.skimeister.FEATURE_NAME_KEY", resultData.getString("uk.co.fenrera.skimeister.FEATURE_NAME_KEY"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Get updates on approved frequency for this recording service
     */
    void requestUpdates(LocationRequest locationRequest) {
        // Either fine or coarse permission is enough; without both the request is silently
        // skipped.
        if ((ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED)) {

            // Callbacks are delivered on this tracker thread's looper, so onLocation runs there
            // while the handlers run on the constructing thread.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener, looper);
        }
    }

    private com.google.android.gms.location.LocationListener locationListener = new com.google.android.gms.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // ignoreLocation is never set in this class, so updates are always passed through from
            // here.
            if (!ignoreLocation) {
                onLocation(location);
            }
        }
    };


    /**
     * Handler to action start, pause, resume and stop commands issued by user from display
     */
    void onRecordingEvent(AppConfig.RecordingState event, long now) {
        switch (event) {
            case START:
                // Event codes written to the log: 1 start, 2 pause, 3 stop, 4 discard, 5 creation,
                // 6 end session, 7 session start, 8 resume, 15 recover.
                logEvent(1, 0, now);
                // Initialise statistics
                stats.reset();
                running = true; // Accumulate ride time from now
                recording = true;
                startTime = now; // time started this leg
                // START clears the accumulated time; RESUME keeps it and adds the new leg later.
                pausedDuration = 0;
                validPointCount = 0;
                filterInitialized = false;
                // Update recorder - passing in the current session id
                recorder.startSession(now, sessionId);
                break;
            case PAUSE:
                logEvent(2, validPointCount, now);
                recorder.finishPhase(now);
                running = false; // Stop accumulating ride time from now
                recording = false;
                // Adds the leg just ended, e.g. a start at 1000 ms and a pause at 61000 ms add
                // 60000 ms.
                pausedDuration = pausedDuration + now - startTime;
                break;
            case RESUME:
                logEvent(8, validPointCount, now);
                running = true; // Accumulate ride time from now
                recording = true;
                // Previous smoothed altitude is stale after a pause, so the filter is reseeded
                // from the next valid pair.
                filterInitialized = false; // Use new location to reseed the filter for smoothing
                startTime = now; // time started this leg
                recorder.resumeSession(now);
                break;
            case STOP:
                logEvent(3, validPointCount, now);
                // Completely stop the recording, update database with end of this segment
                if (recording) {
                    recorder.finishPhase(now);
                }
                running = false; // Stop accumulating ride time from now
                recording = false;
                // Adds the elapsed leg again even after a PAUSE, so STOP directly after PAUSE
                // counts the paused interval too.
                pausedDuration = pausedDuration + now - startTime;
                break;
            case RECOVER:
                // Start recording and update recorder state
                logEvent(15, 0, now);
                // Initialise statistics
                stats.reset();
                startTime = now; // time started this leg
                running = true; // Accumulate ride time from now
                recording = true;
                validPointCount = 0;
                filterInitialized = false;
                recorder.recoverSession(now, sessionId);
                break;
        }
    }

    /**
     * Handle session start, stop and discard commands
     */
    public void onSessionEvent(AppConfig.TrackCommand event, long now) {
        switch (event) {
            case START:
                logEvent(7, 0, now);
                break;
            case STOP:
                cancelAddressFetch();
                break;
            case DISCARD:
                cancelAddressFetch();
                logEvent(4, 0, now);
                recorder.resetPhase(now);
                running = false; // Stop accumulating ride time from now
                recording = false;
                // Same accumulation as STOP; the sum is discarded along with the session.
                pausedDuration = pausedDuration + now - startTime;
                break;
            default:
                break;
        }
    }

    /**
     * Select number to be spoken
     */
    void setSpeechType(AppConfig.StatisticKind type) {
        speechType = type;
    }

    /**
     * Enable location notifications to display
     */
    void setLocationBroadcast(boolean locationBroadcast) {
        // Enable broadcast of locations to display
        locationBroadcastEnabled = locationBroadcast;

        // Refresh display with stored last location if broadcast of updates enabled
        if ((lastLocation != null) & locationBroadcastEnabled) {
            // Non-short-circuit &, so the null check does not guard the evaluation order;
            // broadcastLocation is still only reached when lastLocation is non-null.
            broadcastLocation(lastLocation, valid);
        }
    }

    /**
     * Cancels updates when recording service given a request.
     */
    void removeLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationListener);
    }

    public void setSessionId(long id) {
        this.sessionId = id;
    }

    void setSpeechEnabled(boolean speechenabled) {
        // Enable speech
        this.speechEnabled = speechenabled;
    }

    /**
     * Fetch the address on the next location update
     */
    void requestAddressLookup() {
        // Cleared after a single fetch in onLocation; repeated requests before a location arrives
        // give one lookup.
        addressPending = true;
    }

    @Override
    public void run() {
        setPriority(Thread.NORM_PRIORITY);
        Looper.prepare();
        looper = Looper.myLooper();
        // Blocks until quitLooper is called, keeping this thread alive to receive location
        // callbacks.
        Looper.loop();
    }
}
