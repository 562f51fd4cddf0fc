/*
 * Shows per-run and per-lift statistics in a scrolling panel, driven by local broadcasts that are
 * registered in onAttach and removed in onDetach. A ski-event broadcast carries a TripState, which
 * dispatchSkiEvent formats into numbered detail slots before expanding the panel for that event. A
 * restore broadcast replays a stored session's rows from the database through the same
 * dispatchSkiEvent path and then tells the host activity that loading is done. Plain event
 * broadcasts with codes 1 or 4 collapse the list. The context, listener and receivers are all set
 * in onAttach, so onCreate and onCreateView depend on onAttach having run first.
 */
package uk.co.fenrera.skimeister;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Ski info view fragment.
 */
public class SkiStatsFragment extends Fragment {

    public static final String TAG = SkiStatsFragment.class.getSimpleName();

    /**
     * Host context saved in onAttach; the receivers, the layout metrics and the database lookup
     * all use it.
     */
    private Context context;
    /**
     * Host activity, cast in onAttach; restoreSession reports to it when a replay ends.
     */
    private StatsLoadListener listener;
    private ScrollView scrollView;
    private LayoutMetrics layout;
    /**
     * Set in onCreate and read only by restoreSession, so a restore broadcast must not arrive
     * before onCreate.
     */
    SkimeisterDbHelper database = null;


    /**
     * Broadcast receiver for local broadcast events (with object payloads)
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Both extras must be present with these boxed types, because a missing extra fails
            // when unboxed to int or long.
            int event = (Integer) extras.get("uk.co.fenrera.skimeister.BROADCAST_EVENT_TYPE");
            long time = (Long) extras.get("uk.co.fenrera.skimeister.BROADCAST_EVENT_TIME");

            // Codes 1 and 4 both collapse the stats list, and any other code is ignored.
            switch (event) {

                case 1:
                    StatsPanel.collapseStatsList(SkiStatsFragment.this.context);
                    break;
                case 4:
                    StatsPanel.collapseStatsList(SkiStatsFragment.this.context);
                    break;
            }

        }
    };

    int lastEventCount = 0;
    int lastEventNumber = 0;

    /**
     * Broadcast receiver for local broadcast events (with object payloads)
     */
    private BroadcastReceiver skiEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            int event = (Integer) extras.get("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_TYPE");
            int eventCounter = (Integer) extras.get("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_NUMBER");
            TripState stats = extras.getParcelable("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_STATS");

            // The highlight is applied for every event code, but dispatchSkiEvent only acts on
            // codes 7 and 8.
            StatsListView.applyHighlight(event);

            dispatchSkiEvent(event, eventCounter, stats);

        }
    };

    /**
     * Receives a session id and replays that session's stored events into the panel.
     */
    private BroadcastReceiver restoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            long session = (Long) extras.get("uk.co.fenrera.skimeister.BROADCAST_RESTORE_SESSION");
            long time = (Long) extras.get("uk.co.fenrera.skimeister.BROADCAST_RESTORE_TIME");

            restoreSession(session);
        }
    };

    public SkiStatsFragment() {
        // Required empty public constructor
    }

    /**
     * Builds a TripState from one session row, using the same column positions that
     * StatsDisplayFragment's bind methods read.
     */
    private TripState toStats(Cursor cursor) {

        TripState result = new TripState();

        result.peakSpeed = cursor.getDouble(4);
        result.speed = cursor.getDouble(5);
        result.startAltitude = cursor.getDouble(8);
        // The end altitude comes from column 7 and the start altitude from column 8, so these
        // positions are not in field order.
        result.endAltitude = cursor.getDouble(7);
        result.vertical = cursor.getDouble(10);
        result.distance = cursor.getDouble(9);
        result.slope = cursor.getDouble(6);

        return result;
    }

    /**
     * Single route for live and replayed events: code 7 fills the run slots and code 8 the lift
     * slots, then each expands that panel with the event counter. Other codes do nothing.
     */
    private void dispatchSkiEvent(int event, int eventCounter, TripState stats) {

        switch (event) {

            case 7:
                writeStats(AppConfig.ActivityFilter.Run, stats);
                StatsPanel.expandStatsDetails(context, AppConfig.ActivityFilter.Run, eventCounter);
                break;

            case 8:
                writeStats(AppConfig.ActivityFilter.Lift, stats);
                StatsPanel.expandStatsDetails(context, AppConfig.ActivityFilter.Lift, eventCounter);
                break;

        }

    }

    /**
     * Replays every stored row of the session in cursor order, so later rows of the same code
     * overwrite the slots written by earlier ones.
     */
    private void restoreSession(long session) {

        Cursor cursor = database.getSkiEventsForSession(session);

        // A null cursor skips the loop and the close.
        if (cursor != null && cursor.moveToFirst()) {

            do {

                // Column 1 is used as the event code and column 15 as the counter. A non-numeric
                // counter throws NumberFormatException, which ends the replay before the close and
                // the listener call.
                dispatchSkiEvent(cursor.getInt(1), Integer.parseInt(cursor.getString(15)), toStats(cursor));

            }
            while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // Also reached when the cursor is null or has no rows, so the host is told loading ended
        // even when nothing was shown.
        listener.onStatsLoaded(true);
    }

    /**
     * Each case converts the stored values with the display factors and writes them with a unit.
     * Run uses slots 7, 8, 21, 22, 23, 30 and 36, and Lift uses 9, 10, 24 to 26, 31 and 37, which
     * match StatsDisplayFragment's run and lift slots.
     */
    private void writeStats(AppConfig.ActivityFilter filter, TripState stats) {

        switch (filter) {

            case Run:

                // For example, a peakSpeed of 10.0 with a speedFactor of 2.0 is formatted from
                // 20.0 and shown with speedUnit.
                StatsListView.setDetailValue(7, DisplaySettings.speedFormat.format((stats.peakSpeed * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
                StatsListView.setDetailValue(8, DisplaySettings.speedFormat.format((stats.speed * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
                StatsListView.setDetailValue(21, DisplaySettings.elevationFormat.format((stats.startAltitude * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
                StatsListView.setDetailValue(22, DisplaySettings.elevationFormat.format((stats.endAltitude * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
                StatsListView.setDetailValue(23, DisplaySettings.elevationFormat.format((stats.vertical * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
                StatsListView.setDetailValue(30, DisplaySettings.distanceFormat.format((stats.distance * DisplaySettings.distanceFactor)), DisplaySettings.distanceUnit);
                // Slope has no conversion factor and is formatted as stored.
                StatsListView.setDetailValue(36, DisplaySettings.slopeFormat.format(stats.slope), DisplaySettings.degreesSymbol);

                break;

            case Lift:

                StatsListView.setDetailValue(9, DisplaySettings.speedFormat.format((stats.peakSpeed * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
                StatsListView.setDetailValue(10, DisplaySettings.speedFormat.format((stats.speed * DisplaySettings.speedFactor)), DisplaySettings.speedUnit);
                StatsListView.setDetailValue(24, DisplaySettings.elevationFormat.format((stats.startAltitude * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
                StatsListView.setDetailValue(25, DisplaySettings.elevationFormat.format((stats.endAltitude * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
                StatsListView.setDetailValue(26, DisplaySettings.elevationFormat.format((stats.vertical * DisplaySettings.altitudeFactor)), DisplaySettings.altitudeUnit);
                StatsListView.setDetailValue(31, DisplaySettings.distanceFormat.format((stats.distance * DisplaySettings.distanceFactor)), DisplaySettings.distanceUnit);
                StatsListView.setDetailValue(37, DisplaySettings.slopeFormat.format(stats.slope), DisplaySettings.degreesSymbol);

                break;
        }

    }

    private void refreshLayout() {
    }



    /**
     * Uses a factory pattern to set up the Fragment
     *
     * @param context object context
     * @return A new instance of fragment SkiStatsFragment.
     */
    public static SkiStatsFragment newInstance(Context context) {

        SkiStatsFragment fragment = new SkiStatsFragment();

        return fragment;
    }

    private void clearLayout() {
    }

    private void registerReceivers(Context context) {
        // Each receiver listens for its own action string, and the action strings must match the
        // ones the senders use.
        LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver, new IntentFilter("uk.co.fenrera.skimeister.BROADCAST_EVENT_KEY"));
        LocalBroadcastManager.getInstance(context).registerReceiver(skiEventReceiver, new IntentFilter("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_KEY"));
        LocalBroadcastManager.getInstance(context).registerReceiver(restoreReceiver, new IntentFilter("uk.co.fenrera.skimeister.BROADCAST_RESTORE_KEY"));
    }

    private void unregisterReceivers(Context context) {
        // Removes the same three receiver instances registered in onAttach.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(skiEventReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(restoreReceiver);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        final View view = inflater.inflate(R.layout.stats_display, container, false);

        scrollView = (ScrollView) view.findViewById(R.id.stats_display);
        // LayoutMetrics is built from the context saved in onAttach. The scroll view is shifted
        // down by centerY and its height is set to bodyHeight.
        layout = new LayoutMetrics(context);
        scrollView.setTranslationY(layout.centerY);
        scrollView.getLayoutParams().height = layout.bodyHeight;

        // use this one if available to avoid the deprecation warning
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        // Defers list setup until the first layout pass. The listener removes itself first, so
        // initStatsList runs only once per created view.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            // We check which build version we are using.
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean), so older devices
                // fall back to the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    scrollView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                } else {
                    scrollView.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                }

                StatsPanel.initStatsList(view, getActivity());

            }
        });

        refreshLayout();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // Throws ClassCastException if the host activity does not implement StatsLoadListener.
        listener = (StatsLoadListener) context;
        // Receivers go live from attach onward, before any view exists.
        registerReceivers(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on onAttach running before onCreate, which the fragment lifecycle guarantees, so
        // context is already set.
        database = SkimeisterDbHelper.getInstance(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Uses the context saved in onAttach, so unregistration goes to the same
        // LocalBroadcastManager instance that registration used.
        unregisterReceivers(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        clearLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * For when there are bits to update
     */
    public interface StatsLoadListener {

        /**
         * Called once at the end of each session replay, with true.
         */
        void onStatsLoaded(boolean loaded);
    }
}
