/*
 * Shows the stored statistics of one past session. The session comes either from factory arguments
 * read in onCreate and loaded in onCreateView, or from a history-selection broadcast received
 * while the fragment is attached. Both paths clear the details and then run loadSessionStats. That
 * method walks the session's rows and routes each by its type to a bind method, which formats
 * seven values into numbered StatsDisplay slots. Run and lift rows then open their detail section,
 * and session, ski and climb rows refresh the shown values. The host must implement
 * OnFragmentInteractionListener or onAttach throws.
 */
package uk.co.fenrera.skimeister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StatsDisplayFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StatsDisplayFragment extends Fragment {

    public static final String TAG = StatsDisplayFragment.class.getSimpleName();

    /**
     * Looked up in onCreateView; loadSessionStats reads it, so a load needs a created view first.
     */
    private SkimeisterDbHelper database = null;
    /**
     * Kept as a field but opened and closed within each loadSessionStats call.
     */
    private Cursor cursor = null;
    /**
     * True only when the factory supplied arguments; onCreateView then loads sessionId
     * immediately.
     */
    private boolean hasSessionArgs = false;
    private long startTime;
    private long endTime;
    private long sessionId;
    private Context context;

    private OnFragmentInteractionListener listener;
    /**
     * Broadcast receiver for local broadcast events (with object payloads)
     */
    private BroadcastReceiver historyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // All three extras must be present as Longs, because a missing one fails when unboxed.
            long startTime = (Long) extras.get("uk.co.fenrera.skimeister.START_TIME_KEY");
            long endTime = (Long) extras.get("uk.co.fenrera.skimeister.END_TIME_KEY");
            long session = (Long) extras.get("uk.co.fenrera.skimeister.SESSION_KEY");

            // The details are cleared before the selected session is loaded into them.
            StatsDisplay.clearDetails(StatsDisplayFragment.this.context);

            loadSession(session);
        }
    };

    public StatsDisplayFragment() {
        // Required empty public constructor
    }

    /**
     * Single entry point used by both the arguments path and the broadcast path.
     */
    private void loadSession(long session) {
        loadSessionStats(session);
    }

    private void registerReceiver(Context context) {
        // Note the action string has no dot before HISTORY_ITEM_SELECTED, so senders must use
        // exactly this form.
        LocalBroadcastManager.getInstance(context).registerReceiver(historyReceiver, new IntentFilter("uk.co.fenrera.skimeisterHISTORY_ITEM_SELECTED"));
    }

    private void unregisterReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(historyReceiver);
    }

    /**
     * Uses a factory pattern to set up the Fragment
     *
     * @param hasSession
     * @param start      timestamp
     * @param end        timestamp
     * @param session    identifier
     * @return A new instance of fragment StatsDisplayFragment.
     */
    public static StatsDisplayFragment newInstance(boolean hasSession, long start, long end, long session) {

        StatsDisplayFragment fragment = new StatsDisplayFragment();
        // When hasSession is false no bundle is set, so getArguments() stays null and the fragment
        // starts with an empty display.
        if (hasSession) {
            Bundle args = new Bundle();

            // These keys must match the ones onCreate reads back.
            args.putLong("param1", start);
            args.putLong("param2", end);
            args.putLong("param3", session);

            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Arguments also come back after re-creation, so a restored fragment reloads the same
        // session.
        if (getArguments() != null) {
            startTime = getArguments().getLong("param1");
            endTime = getArguments().getLong("param2");
            sessionId = getArguments().getLong("param3");
            hasSessionArgs = true;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats_display, container, false);

        // Uses the context set in onAttach.
        database = SkimeisterDbHelper.getInstance(context);
        // StatsDisplay is set up with this view before any session values are written into it.
        StatsDisplay.inflateAll(view, context);

        // The session load runs every time the view is created, for example after returning from
        // the back stack.
        if (hasSessionArgs) {
            StatsDisplay.clearDetails(context);
            loadSession(sessionId);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The instanceof check gives a readable error naming the host, instead of a bare
        // ClassCastException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
        this.context = context;
        // Registered on attach and removed in onDetach(), so every registration is paired with exactly
        // one unregistration.
        registerReceiver(this.context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference avoids holding the old activity after the fragment is detached.
        listener = null;
        unregisterReceiver(context);
    }

    /**
     * Walks the session's rows in cursor order. Each row is routed by its column 1 type: 1 run, 2
     * lift, 4 session, 5 ski, 6 climb. Other types are skipped. When rows of the same type repeat,
     * later ones overwrite the same slots.
     */
    public void loadSessionStats(long session) {

        cursor = database.getSkiEventsForSession(session);

        if (cursor != null && cursor.moveToFirst()) {

            do {

                switch (cursor.getInt(1)) {  // ski event type --------------------------------------------------

                    case 1:

                        bindRunStats(cursor);
                        // Column 15 holds the event number as text, and a non-numeric value throws
                        // NumberFormatException and stops the loop before close.
                        StatsDisplay.showDetails(context, AppConfig.ActivityFilter.Run, Integer.parseInt(cursor.getString(15)));

                        break;

                    case 2:

                        bindLiftStats(cursor);
                        StatsDisplay.showDetails(context, AppConfig.ActivityFilter.Lift, Integer.parseInt(cursor.getString(15)));

                        break;

                    case 4:

                        bindSessionStats(cursor);
                        // Types 4, 5 and 6 only store text, so the values are refreshed after each
                        // such row.
                        StatsDisplay.refreshValues();

                        break;

                    case 5:

                        bindSkiStats(cursor);
                        StatsDisplay.refreshValues();

                        break;

                    case 6:

                        bindClimbStats(cursor);
                        StatsDisplay.refreshValues();


                        break;
                }

            }
            while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Each bind method reads the same columns that SkiStatsFragment.toStats maps: 4 peak speed, 5
     * speed, 8 start and 7 end altitude, 10 vertical, 9 distance, 6 slope. Only the slot numbers
     * differ. Run writes 7, 8, 21 to 23, 30 and 36, the same slots SkiStatsFragment.writeStats
     * uses for runs.
     */
    private void bindRunStats(Cursor cursor) {

        // For example, 10.0 in column 4 with a speedFactor of 2.0 is formatted from 20.0 and
        // stored with speedUnit.
        StatsDisplay.storeText(7, DisplaySettings.speedFormat.format((cursor.getDouble(4) * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
        StatsDisplay.storeText(8, DisplaySettings.speedFormat.format((cursor.getDouble(5) * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
        StatsDisplay.storeText(21, DisplaySettings.elevationFormat.format((cursor.getDouble(8) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(22, DisplaySettings.elevationFormat.format((cursor.getDouble(7) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(23, DisplaySettings.elevationFormat.format((cursor.getDouble(10) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(30, DisplaySettings.distanceFormat.format((cursor.getDouble(9) * DisplaySettings.distanceFactor)), DisplaySettings.distanceUnit);
        StatsDisplay.storeText(36, DisplaySettings.slopeFormat.format(cursor.getDouble(6)), DisplaySettings.degreesSymbol);

    }

    /**
     * Lift slots 9, 10, 24 to 26, 31 and 37 match SkiStatsFragment.writeStats for lifts.
     */
    private void bindLiftStats(Cursor cursor) {

        StatsDisplay.storeText(9, DisplaySettings.speedFormat.format((cursor.getDouble(4) * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
        StatsDisplay.storeText(10, DisplaySettings.speedFormat.format((cursor.getDouble(5) * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
        StatsDisplay.storeText(24, DisplaySettings.elevationFormat.format((cursor.getDouble(8) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(25, DisplaySettings.elevationFormat.format((cursor.getDouble(7) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(26, DisplaySettings.elevationFormat.format((cursor.getDouble(10) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(31, DisplaySettings.distanceFormat.format((cursor.getDouble(9) * DisplaySettings.distanceFactor)), DisplaySettings.distanceUnit);
        StatsDisplay.storeText(37, DisplaySettings.slopeFormat.format(cursor.getDouble(6)), DisplaySettings.degreesSymbol);

    }

    /**
     * Slot layout across the categories: speeds in pairs (1–2 session, 3–4 ski, 5–6 climb, 7–8
     * run, 9–10 lift), elevations in triples from 12 to 26, distance from 27 to 31 and slope from
     * 33 to 37 in the same category order. Session takes 1, 2, 12 to 14, 27 and 33.
     */
    private void bindSessionStats(Cursor cursor) {

        StatsDisplay.storeText(1, DisplaySettings.speedFormat.format((cursor.getDouble(4) * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
        StatsDisplay.storeText(2, DisplaySettings.speedFormat.format((cursor.getDouble(5) * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
        StatsDisplay.storeText(12, DisplaySettings.elevationFormat.format((cursor.getDouble(8) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(13, DisplaySettings.elevationFormat.format((cursor.getDouble(7) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(14, DisplaySettings.elevationFormat.format((cursor.getDouble(10) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(27, DisplaySettings.distanceFormat.format((cursor.getDouble(9) * DisplaySettings.distanceFactor)), DisplaySettings.distanceUnit);
        StatsDisplay.storeText(33, DisplaySettings.slopeFormat.format(cursor.getDouble(6)), DisplaySettings.degreesSymbol);

    }

    /**
     * Ski takes slots 3, 4, 15 to 17, 28 and 34.
     */
    private void bindSkiStats(Cursor cursor) {

        StatsDisplay.storeText(3, DisplaySettings.speedFormat.format((cursor.getDouble(4) * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
        StatsDisplay.storeText(4, DisplaySettings.speedFormat.format((cursor.getDouble(5) * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
        StatsDisplay.storeText(15, DisplaySettings.elevationFormat.format((cursor.getDouble(8) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(16, DisplaySettings.elevationFormat.format((cursor.getDouble(7) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(17, DisplaySettings.elevationFormat.format((cursor.getDouble(10) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(28, DisplaySettings.distanceFormat.format((cursor.getDouble(9) * DisplaySettings.distanceFactor)), DisplaySettings.distanceUnit);
        StatsDisplay.storeText(34, DisplaySettings.slopeFormat.format(cursor.getDouble(6)), DisplaySettings.degreesSymbol);

    }

    /**
     * Climb takes slots 5, 6, 18 to 20, 29 and 35.
     */
    private void bindClimbStats(Cursor cursor) {

        StatsDisplay.storeText(5, DisplaySettings.speedFormat.format((cursor.getDouble(4) * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
        StatsDisplay.storeText(6, DisplaySettings.speedFormat.format((cursor.getDouble(5) * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
        StatsDisplay.storeText(18, DisplaySettings.elevationFormat.format((cursor.getDouble(8) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(19, DisplaySettings.elevationFormat.format((cursor.getDouble(7) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(20, DisplaySettings.elevationFormat.format((cursor.getDouble(10) * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
        StatsDisplay.storeText(29, DisplaySettings.distanceFormat.format((cursor.getDouble(9) * DisplaySettings.distanceFactor)), DisplaySettings.distanceUnit);
        StatsDisplay.storeText(35, DisplaySettings.slopeFormat.format(cursor.getDouble(6)), DisplaySettings.degreesSymbol);

    }

    /**
     * Declares no methods; onAttach only checks that the host implements it.
     */
    public interface OnFragmentInteractionListener {
    }
}
