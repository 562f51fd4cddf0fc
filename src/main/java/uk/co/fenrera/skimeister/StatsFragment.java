/*
 * Turns location broadcasts into formatted text for the stats screen. locationReceiver reads the
 * location, the session data and the ski state from each broadcast, writes combined, per-state and
 * live figures into numbered stat slots through StatsPanel.setStatValue, using the formats,
 * factors and units held as static fields of DisplaySettings, then calls StatsPanel.refreshValues
 * once. preferenceReceiver and loadPreferences feed the same settings instance, one from broadcast
 * extras and the other from stored preferences. Receivers live from onAttach to onDetach,
 * preferences are loaded on view creation and on resume, and the panel's stats are saved on pause.
 */
package uk.co.fenrera.skimeister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// responsible for showing stats in real time while running

public class StatsFragment extends android.support.v4.app.Fragment {

    public static final String TAG = StatsFragment.class.getSimpleName();

    /**
     * Kept from onAttach so onDetach can unregister the receivers with the context they were
     * registered on.
     */
    private Context context;
    /**
     * Static, so it is shared by every instance of this fragment; it is set in onCreate and must
     * be set before loadPreferences or pushSettings run, since both read it directly.
     */
    private static SharedPreferences preferences;

    /**
     * Filled by both loadPreferences and preferenceReceiver; the send methods below read their
     * formats, factors and units from the static fields of DisplaySettings.
     */
    DisplaySettings settings = new DisplaySettings();
    /**
     * Becomes true once the first location broadcast has been handled; onResume uses it to know
     * whether skiState holds a real state.
     */
    private boolean hasReceivedState = false;
    /**
     * Last state string seen in a location broadcast, such as "Skiing" or "Lift"; empty until the
     * first one arrives.
     */
    private String skiState = "";

    /**
     * Applies developer preference broadcasts. Each extra is optional and only a key that is
     * present changes its setting. Values arrive as strings: numeric ones go through
     * Integer.parseInt, so non-numeric text throws NumberFormatException here, and
     * "data_allow_delete" goes through Boolean.parseBoolean, so any text other than "true" in any
     * case gives false.
     */
    private BroadcastReceiver preferenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no extras changes nothing.
            Bundle mExtras = intent.getExtras();
            if (mExtras != null) {
                // update locally held preference values
                String temp;
                // The cast expects a String extra; an extra of another type throws
                // ClassCastException.
                temp = (String) mExtras.get("speed_resolution");
                if (temp != null) settings.setSpeedDecimals(Integer.parseInt(temp));

                temp = (String) mExtras.get("altitude_resolution");
                if (temp != null) settings.setElevationDecimals(Integer.parseInt(temp));

                temp = (String) mExtras.get("distance_resolution");
                if (temp != null) settings.setDistanceDecimals(Integer.parseInt(temp));

                temp = (String) mExtras.get("slope_resolution");
                if (temp != null) settings.setSlopeDecimals(Integer.parseInt(temp));

                temp = (String) mExtras.get("speed_units");
                if (temp != null) settings.setSpeedUnit(temp);

                temp = (String) mExtras.get("distance_units");
                if (temp != null) settings.setDistanceUnit(temp);

                temp = (String) mExtras.get("altitude_units");
                if (temp != null) settings.setAltitudeUnit(temp);

                temp = (String) mExtras.get("data_allow_delete");
                if (temp != null) settings.setAllowDelete(Boolean.parseBoolean(temp));

                temp = (String) mExtras.get("data_retain_time");
                if (temp != null) settings.setRetainDays(Integer.parseInt(temp));
            }
        }
    };

    /**
     * Handles each location broadcast. Order matters: combined totals and per-state figures are
     * written first, then trip counts, state text and overall slope, then the live location
     * figures, and only after all slots hold this broadcast's values is refreshValues called.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Extract Stats Location Event from broadcast and extract required data

            LocationRecord mLocationData = new LocationRecord();
            // The state extra must be present, because it is compared with equals directly below.
            Bundle mExtras = intent.getExtras();
            // Both parcelables are read by key, and sendLocationUpdate reads fields of both, so
            // each broadcast must carry them.
            mLocationData.location = intent.getParcelableExtra("uk.co.fenrera.skimeister.CURRENT_LOCATION_KEY");
            mLocationData.sessionData = intent.getParcelableExtra("uk.co.fenrera.skimeister.DISPLAY_STATS_KEY");

            // Pass on waiting for GPS status to MainActivity
            MainActivity.setGpsWaitingStatus(intent.getBooleanExtra("uk.co.fenrera.skimeister.DISPLAY_VALIDITY_KEY", false));

            // Process combined runs stats
            sendCombinedSkiStats();
            // Process combined lifts stats
            sendCombinedLiftStats();

            // Process skiing stats
            if (mExtras.getString("uk.co.fenrera.skimeister.SKI_STATE").equals("Skiing")) {
                // Only one state fills its slots per broadcast and the other is zeroed; in
                // "Skiing", for example, lift slots 9, 10, 24 to 26, 31 and 37 read 0.
                sendSkiingStats();
            } else {
                clearSkiingStats();
            }

            // A state that is neither "Skiing" nor "Lift" zeroes both groups.
            if (mExtras.getString("uk.co.fenrera.skimeister.SKI_STATE").equals("Lift")) {
                sendLiftStats();
            } else {
                clearLiftStats();
            }

            // Update summary timings
            StatsPanel.setStatValue(38, Integer.toString(SessionStats.skiStats.getTripCount()), DisplaySettings.countUnit);
            // Slot 38 holds the ski trip count and slot 39 the climb trip count, both as plain
            // integers with the count unit.
            StatsPanel.setStatValue(39, Integer.toString(SessionStats.climbStats.getTripCount()), DisplaySettings.countUnit);

            // Display State Change Status
            StatsPanel.setStatValue(41, mExtras.getString("uk.co.fenrera.skimeister.SKI_STATE"), DisplaySettings.stateUnit);

            // Calculate and display slope
            StatsPanel.setStatValue(33,
                    DisplaySettings.slopeFormat.format(
                            Math.max(
                                    Math.max(SessionStats.sessionStats.runMaxSlope, SessionStats.skiStats.slope),
                                    Math.max(SessionStats.sessionStats.liftMaxSlope, SessionStats.climbStats.slope)))
                    , DisplaySettings.degreesSymbol);

            // Update stats displayed with current location
            sendLocationUpdate(mLocationData);
            // Called once, after every slot above has been written, so the screen is refreshed a
            // single time per broadcast.
            StatsPanel.refreshValues();
            // Recorded last, so onResume can redraw the figures for the state seen in the latest
            // broadcast.
            hasReceivedState = true;
            skiState = mExtras.getString("uk.co.fenrera.skimeister.SKI_STATE");
        }
    };

    /**
     * Accuracy uses the elevation format and altitude unit but, unlike the altitudes, is not
     * multiplied by altitudeFactor.
     */
    private void sendAccuracy(double mData) {
        StatsPanel.setStatValue(40,
                DisplaySettings.elevationFormat.format(mData),
                DisplaySettings.altitudeUnit);
    }

    /**
     * Fills slot 11 with the current altitude, 12 with the max, 13 with the min and 14 with the
     * range, each scaled by altitudeFactor before formatting.
     */
    private void sendAltitudes(double current, double min, double max) {
        StatsPanel.setStatValue(11,
                DisplaySettings.elevationFormat.format(DisplaySettings.altitudeFactor * current),
                DisplaySettings.altitudeUnit);

        // Handle situation where minimum altitude not yet set (set to initial value)
        if(min == 10000.0) {
            // Example: min 10000.0 with max 1500 shows a minimum of 0 and a range of 1500 before
            // scaling, because the range below uses the reset min.
            min = 0.0;
        }

        StatsPanel.setStatValue(13,
                DisplaySettings.elevationFormat.format(DisplaySettings.altitudeFactor * min),
                DisplaySettings.altitudeUnit);

        StatsPanel.setStatValue(12,
                DisplaySettings.elevationFormat.format(DisplaySettings.altitudeFactor * max),
                DisplaySettings.altitudeUnit);

        // The range is computed from the possibly reset min, so it equals max until a real minimum
        // has been recorded.
        StatsPanel.setStatValue(14,
                DisplaySettings.elevationFormat.format((max-min) * DisplaySettings.altitudeFactor),
                DisplaySettings.altitudeUnit);
    }

    /**
     * Writes the live figures taken from the broadcast itself rather than from SessionStats:
     * altitude, accuracy, speeds, distance and slope.
     */
    private void sendLocationUpdate(LocationRecord mDisplayData) {

        // Current altitude comes from the location fix, while min and max come from the session
        // data.
        sendAltitudes(mDisplayData.location.getAltitude(),
                mDisplayData.sessionData.minAltitude,
                mDisplayData.sessionData.maxAltitude);

        // Display accuracy
        sendAccuracy(mDisplayData.location.getAccuracy());

        // Current speed is the fix's own speed; max and average come from the session data.
        sendSpeeds(mDisplayData.location.getSpeed(),
                mDisplayData.sessionData.maxSpeed,
                mDisplayData.sessionData.avgSpeed);

        // Distance goes to slot 27, apart from the run and lift totals in slots 28 and 29.
        sendDistance(mDisplayData.sessionData.distance);

        // Display degrees of slope
        sendSlope(mDisplayData.sessionData.slope);
    }

    /**
     * Reads each display setting from stored preferences, using the given default when a key is
     * absent: 1 decimal for speed and distance, 0 for altitude and slope, mph, m and mi units, and
     * 10 retain days. Numeric settings are stored as strings and parsed, so a non-numeric stored
     * value throws NumberFormatException.
     */
    private void loadPreferences() {
        settings.setSpeedDecimals(Integer.parseInt(
                preferences.getString("speed_resolution", "1")));

        settings.setElevationDecimals(Integer.parseInt(
                preferences.getString("altitude_resolution", "0")));

        settings.setDistanceDecimals(Integer.parseInt(
                preferences.getString("distance_resolution", "1")));

        settings.setSlopeDecimals(Integer.parseInt(
                preferences.getString("slope_resolution", "0")));

        settings.setSpeedUnit(
                preferences.getString("speed_units", "mph"));

        settings.setAltitudeUnit(
                preferences.getString("altitude_units", "m"));

        settings.setDistanceUnit(
                preferences.getString("distance_units", "mi"));

        // Allow-delete is read as a stored boolean here, while preferenceReceiver receives it as
        // text.
        settings.setAllowDelete(
                preferences.getBoolean("data_allow_delete", false));

        settings.setRetainDays(Integer.parseInt(
                preferences.getString("data_retain_time", "10")));

        // Runs last, after the display settings are in place; onCreateView binds the views before
        // it calls this method.
        StatsPanel.loadStats(preferences);
    }

    /**
     * Writes session run totals by merging finished runs held in sessionStats with the run in
     * progress in skiStats. Peak speed and max slope take the larger of the two, vertical and
     * distance add them, and average speed comes from sessionStats alone. Max altitude pairs with
     * the current run's start altitude and min altitude with its end altitude.
     */
    private void sendCombinedSkiStats() {
        // Value of maximum speed achieved
        StatsPanel.setStatValue(3,
                DisplaySettings.speedFormat.format(
                        Math.max(SessionStats.sessionStats.runPeakSpeed, SessionStats.skiStats.peakSpeed)
                                * DisplaySettings.speedFactor), DisplaySettings.speedUnit);
        // Slot 16 below treats a stored run minimum of 0.0 as none recorded and shows the current
        // run's end altitude; otherwise the lower of the two wins. Example: stored 0.0 and end
        // 1200 show 1200, while stored 1100 and end 1200 show 1100.
        StatsPanel.setStatValue(4,
                DisplaySettings.speedFormat.format(
                        SessionStats.sessionStats.runAvgSpeed
                                * DisplaySettings.speedFactor), DisplaySettings.speedUnit);
        // Maximum altitude recorded
        StatsPanel.setStatValue(15,
                DisplaySettings.elevationFormat.format(
                        Math.max(SessionStats.sessionStats.getRunMaxAltitude(), SessionStats.skiStats.startAltitude)
                                * DisplaySettings.altitudeFactor), DisplaySettings.altitudeUnit);
        // Minimum altitude recorded
        StatsPanel.setStatValue(16,
                DisplaySettings.elevationFormat.format(
                        (SessionStats.sessionStats.getRunMinAltitude() == 0.0 ? SessionStats.skiStats.endAltitude
                                : Math.min(SessionStats.sessionStats.getRunMinAltitude(), SessionStats.skiStats.endAltitude))
                                * DisplaySettings.altitudeFactor), DisplaySettings.altitudeUnit);
        // Total Altitude Gain
        StatsPanel.setStatValue(17,
                DisplaySettings.elevationFormat.format(
                        (SessionStats.sessionStats.runVertical + SessionStats.skiStats.vertical)
                                * DisplaySettings.altitudeFactor), DisplaySettings.altitudeUnit);
        // Slot 28 is total run distance, with the two distances added before scaling by
        // distanceFactor.
        StatsPanel.setStatValue(28,
                DisplaySettings.distanceFormat.format(
                        (SessionStats.sessionStats.runDistance + SessionStats.skiStats.distance)
                                * DisplaySettings.distanceFactor), DisplaySettings.distanceUnit);
        // Max Slope
        StatsPanel.setStatValue(34,
                DisplaySettings.slopeFormat.format(
                        Math.max(SessionStats.sessionStats.runMaxSlope, SessionStats.skiStats.slope)), DisplaySettings.degreesSymbol);
    }

    /**
     * Lift counterpart of sendCombinedSkiStats, merging sessionStats lift totals with climbStats
     * for the lift in progress. Here max altitude pairs with the lift's end altitude and min with
     * its start altitude, the reverse of the run case.
     */
    private void sendCombinedLiftStats() {
        // Value of maximum speed achieved
        StatsPanel.setStatValue(5,
                DisplaySettings.speedFormat.format(
                        Math.max(SessionStats.sessionStats.liftPeakSpeed, SessionStats.climbStats.peakSpeed)
                                * DisplaySettings.speedFactor), DisplaySettings.speedUnit);
        // Slot 19 below treats a stored lift minimum of 0.0 as none recorded and falls back to the
        // current lift's start altitude; otherwise it takes the lower value.
        StatsPanel.setStatValue(6,
                DisplaySettings.speedFormat.format(
                        SessionStats.sessionStats.liftAvgSpeed
                                * DisplaySettings.speedFactor), DisplaySettings.speedUnit);
        // Maximum altitude recorded
        StatsPanel.setStatValue(18,
                DisplaySettings.elevationFormat.format(
                        Math.max(SessionStats.sessionStats.getLiftMaxAltitude(), SessionStats.climbStats.endAltitude)
                                * DisplaySettings.altitudeFactor), DisplaySettings.altitudeUnit);
        // Minimum altitude recorded
        StatsPanel.setStatValue(19,
                DisplaySettings.elevationFormat.format(
                        (SessionStats.sessionStats.getLiftMinAltitude() == 0.0 ? SessionStats.climbStats.startAltitude
                                : Math.min(SessionStats.sessionStats.getLiftMinAltitude(), SessionStats.climbStats.startAltitude))
                                * DisplaySettings.altitudeFactor), DisplaySettings.altitudeUnit);
        // Total Altitude Gain
        StatsPanel.setStatValue(20,
                DisplaySettings.elevationFormat.format(
                        (SessionStats.sessionStats.liftVertical + SessionStats.climbStats.vertical)
                                * DisplaySettings.altitudeFactor), DisplaySettings.altitudeUnit);
        // Slot 29 is total lift distance, summed before scaling.
        StatsPanel.setStatValue(29,
                DisplaySettings.distanceFormat.format(
                        (SessionStats.sessionStats.liftDistance + SessionStats.climbStats.distance)
                                * DisplaySettings.distanceFactor), DisplaySettings.distanceUnit);
        // Max Slope
        StatsPanel.setStatValue(35,
                DisplaySettings.slopeFormat.format(
                        Math.max(SessionStats.sessionStats.liftMaxSlope, SessionStats.climbStats.slope)), DisplaySettings.degreesSymbol);
    }

    /**
     * Fills the current-run slots 7, 8, 21 to 23, 30 and 36 straight from skiStats.
     * clearSkiingStats zeroes exactly the same slots, so a slot added here also needs adding
     * there.
     */
    private void sendSkiingStats() {
        // Value of maximum speed achieved
        StatsPanel.setStatValue(7,
                DisplaySettings.speedFormat.format(
                        SessionStats.skiStats.peakSpeed
                                * DisplaySettings.speedFactor), DisplaySettings.speedUnit);
        // Slot 8 shows the run's current speed next to its peak speed in slot 7.
        StatsPanel.setStatValue(8,
                DisplaySettings.speedFormat.format(
                        SessionStats.skiStats.speed
                                * DisplaySettings.speedFactor), DisplaySettings.speedUnit);
        // Maximum altitude recorded
        StatsPanel.setStatValue(21,
                DisplaySettings.elevationFormat.format(
                        SessionStats.skiStats.startAltitude
                                * DisplaySettings.altitudeFactor), DisplaySettings.altitudeUnit);
        // Minimum altitude recorded
        StatsPanel.setStatValue(22,
                DisplaySettings.elevationFormat.format(
                        SessionStats.skiStats.endAltitude
                                * DisplaySettings.altitudeFactor), DisplaySettings.altitudeUnit);
        // Total Altitude Gain
        StatsPanel.setStatValue(23,
                DisplaySettings.elevationFormat.format(
                        SessionStats.skiStats.vertical
                                * DisplaySettings.altitudeFactor), DisplaySettings.altitudeUnit);

        // Distance of the current run alone, whereas slot 28 adds the session's earlier runs.
        StatsPanel.setStatValue(30,
                DisplaySettings.distanceFormat.format(
                        SessionStats.skiStats.distance
                                * DisplaySettings.distanceFactor),
                DisplaySettings.distanceUnit);
        // Max Slope
        StatsPanel.setStatValue(36,
                DisplaySettings.slopeFormat.format(SessionStats.skiStats.slope), DisplaySettings.degreesSymbol);
    }

    /**
     * Formats 0 with each slot's own format and unit, so a cleared slot looks like a real reading,
     * for example "0.0" with one speed decimal.
     */
    private void clearSkiingStats() {
        StatsPanel.setStatValue(7, DisplaySettings.speedFormat.format(0), DisplaySettings.speedUnit);
        StatsPanel.setStatValue(8, DisplaySettings.speedFormat.format(0), DisplaySettings.speedUnit);
        StatsPanel.setStatValue(21, DisplaySettings.elevationFormat.format(0), DisplaySettings.altitudeUnit);
        StatsPanel.setStatValue(22, DisplaySettings.elevationFormat.format(0), DisplaySettings.altitudeUnit);
        StatsPanel.setStatValue(23, DisplaySettings.elevationFormat.format(0), DisplaySettings.altitudeUnit);
        StatsPanel.setStatValue(30, DisplaySettings.distanceFormat.format(0), DisplaySettings.distanceUnit);
        StatsPanel.setStatValue(36, DisplaySettings.slopeFormat.format(0), DisplaySettings.degreesSymbol);
    }

    /**
     * Lift counterpart of sendSkiingStats for slots 9, 10, 24 to 26, 31 and 37, read from
     * climbStats; clearLiftStats zeroes exactly these slots.
     */
    private void sendLiftStats() {
        // Value of maximum speed achieved
        StatsPanel.setStatValue(9,
                DisplaySettings.speedFormat.format(
                        SessionStats.climbStats.peakSpeed
                                * DisplaySettings.speedFactor), DisplaySettings.speedUnit);
        StatsPanel.setStatValue(10,
                DisplaySettings.speedFormat.format(
                        SessionStats.climbStats.speed
                                * DisplaySettings.speedFactor), DisplaySettings.speedUnit);
        // Start altitude of the lift
        StatsPanel.setStatValue(24,
                DisplaySettings.elevationFormat.format(
                        SessionStats.climbStats.startAltitude
                                * DisplaySettings.altitudeFactor), DisplaySettings.altitudeUnit);
        // Stop altitude of the lift
        StatsPanel.setStatValue(25,
                DisplaySettings.elevationFormat.format(
                        SessionStats.climbStats.endAltitude
                                * DisplaySettings.altitudeFactor), DisplaySettings.altitudeUnit);
        // Total Altitude Gain
        StatsPanel.setStatValue(26,
                DisplaySettings.elevationFormat.format(
                        SessionStats.climbStats.vertical
                                * DisplaySettings.altitudeFactor), DisplaySettings.altitudeUnit);

        StatsPanel.setStatValue(31,
                DisplaySettings.distanceFormat.format(
                        SessionStats.climbStats.distance
                                * DisplaySettings.distanceFactor),
                DisplaySettings.distanceUnit);
        // Max Slope
        StatsPanel.setStatValue(37,
                DisplaySettings.slopeFormat.format(SessionStats.climbStats.slope), DisplaySettings.degreesSymbol);
    }

    /**
     * Called for every broadcast whose state is not "Lift".
     */
    private void clearLiftStats() {
        StatsPanel.setStatValue(9, DisplaySettings.speedFormat.format(0), DisplaySettings.speedUnit);
        StatsPanel.setStatValue(10, DisplaySettings.speedFormat.format(0), DisplaySettings.speedUnit);
        StatsPanel.setStatValue(24, DisplaySettings.elevationFormat.format(0), DisplaySettings.altitudeUnit);
        StatsPanel.setStatValue(25, DisplaySettings.elevationFormat.format(0), DisplaySettings.altitudeUnit);
        StatsPanel.setStatValue(26, DisplaySettings.elevationFormat.format(0), DisplaySettings.altitudeUnit);
        StatsPanel.setStatValue(31, DisplaySettings.distanceFormat.format(0), DisplaySettings.distanceUnit);
        StatsPanel.setStatValue(37, DisplaySettings.slopeFormat.format(0), DisplaySettings.degreesSymbol);
    }

    /**
     * Called from onPause, so the panel's stats are written to the shared preferences each time
     * the fragment leaves the foreground.
     */
    private void pushSettings() {
        // ask stats class to save changes to preferences
        StatsPanel.saveStats(preferences);
    }

    private void sendDistance(double distance) {
        StatsPanel.setStatValue(27, DisplaySettings.distanceFormat.format(DisplaySettings.distanceFactor * distance),
                DisplaySettings.distanceUnit);
    }

    /**
     * Slots 0, 1 and 2 hold current, max and average speed, each multiplied by speedFactor before
     * formatting.
     */
    private void sendSpeeds(double current, double max, double average) {
        StatsPanel.setStatValue(0,
                DisplaySettings.speedFormat.format(DisplaySettings.speedFactor * current),
                DisplaySettings.speedUnit);

        StatsPanel.setStatValue(1,
                DisplaySettings.speedFormat.format(DisplaySettings.speedFactor * max),
                DisplaySettings.speedUnit);

        StatsPanel.setStatValue(2,
                DisplaySettings.speedFormat.format(DisplaySettings.speedFactor * average),
                DisplaySettings.speedUnit);
    }

    /**
     * Both receivers use the local broadcast manager, so only in-process broadcasts with these two
     * actions reach them.
     */
    private void registerReceivers(Context c) {
        android.support.v4.content.LocalBroadcastManager.getInstance(c)
                .registerReceiver(locationReceiver, new IntentFilter("uk.co.fenrera.skimeister.LOCATION_KEY"));
        android.support.v4.content.LocalBroadcastManager.getInstance(c)
                .registerReceiver(preferenceReceiver, new IntentFilter("uk.co.fenrera.skimeister.DEVELOPER_PREFERENCE"));
    }

    /**
     * Slot 32 is the slope from the session data, shown in degrees with no factor applied.
     */
    private void sendSlope(double slope) {
        StatsPanel.setStatValue(32, DisplaySettings.slopeFormat.format(slope), DisplaySettings.degreesSymbol);
    }

    /**
     * Called from onDetach with the context saved in onAttach, so slot updates stop once the
     * fragment leaves its activity.
     */
    private void unregisterReceivers(Context c) {
        android.support.v4.content.LocalBroadcastManager.getInstance(c)
                .unregisterReceiver(locationReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(c)
                .unregisterReceiver(preferenceReceiver);
    }

    /**
     * Views are bound before loadPreferences so loadStats and refreshNames have views to fill.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate the layout for this fragment
        View mRootView = inflater.inflate(R.layout.fragment_stats_main, container, false);

        // Setup action listeners
        StatsPanel.bindViews(mRootView);
        // Load initial settings
        loadPreferences();
        // Populate stat values
        StatsPanel.refreshNames();
        return mRootView;
    }

    /**
     * Receivers are registered on attach rather than on resume, so broadcasts keep updating the
     * slots while the fragment is paused.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        registerReceivers(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Because preferences is static, creating another instance of this fragment replaces it
        // for every instance.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Mirrors onAttach: receivers are removed when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceivers(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reloads preferences so settings changed elsewhere apply, then redraws the current state's
     * slots from SessionStats without waiting for the next broadcast.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Load preferences
        loadPreferences();

        // Update stats if a location broadcast has been received; the slots of the other state
        // stay zeroed as the receiver left them
        if (hasReceivedState) {
            if (skiState.equals("Skiing")) sendSkiingStats();
            if (skiState.equals("Lift")) sendLiftStats();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save settings
        pushSettings();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
