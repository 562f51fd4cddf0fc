/*
 * Draws the live and replayed ski track on a Google map, driven by local broadcasts that are
 * registered in onAttach and removed in onDetach. Position broadcasts move the location marker
 * and, while recording, add points to the current TrackPath segment. Session events reset, start
 * or finish the track. Run and lift events close the active segments in updateMarkers and open a
 * new segment in a new style. Segments whose polylines must change are marked with a pending
 * state, and syncTracks later pushes them to the map. restoreSession replays a stored session
 * through the same handlers, and it waits for onMapSetUp if the map is not ready yet.
 */
package uk.co.fenrera.skimeister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.ListIterator;

public class TrackMapFragment extends android.support.v4.app.Fragment
        implements MapController.MapCallbacks {
    public static final String TAG = TrackMapFragment.class.getSimpleName();

    /**
     * Static, so every instance shares it; it is assigned in onCreateView, so loadPreferences and
     * savePreferences depend on that having run first.
     */
    private static SharedPreferences prefs;
    private TrackingListener listener;
    private Context context;

    // Map stuff
    private LayoutMetrics layoutMetrics;
    private MapView mapView;
    private LatLng currentLocation = null;
    /**
     * Set only by onMapSetUp; it gates position-marker updates, restores and the redraw in
     * onResume.
     */
    public boolean mapSetUp = false;
    /**
     * The last location passed to addTrackPoint, whether it came live or from a restore.
     */
    public  LatLng lastPosition = null;
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    /**
     * True while the map is in its interactive, padded mode; enablePadding and disablePadding only
     * act when this differs from the state they set, so repeated broadcasts are ignored.
     */
    private boolean paddingApplied = false;
    /**
     * True between onResume and onPause; while false, points are still stored but the polyline,
     * labels and pending segment changes are not drawn.
     */
    private boolean resumed = false;
    /**
     * Set by event 1 outside a restore; the next position broadcast then fires event 18 so the
     * track starts at that fix.
     */
    private boolean awaitingStart = false;
    /**
     * When true, startNewTrack begins the new segment with no point; when false it copies the
     * previous segment's last point so that consecutive segments join.
     */
    private boolean firstTrack = true;
    /**
     * Position broadcasts add points only while this is true; it is set by event 18 and at the end
     * of restoreSession, and cleared by events 1, 3 and 4.
     */
    private boolean recording = false;
    /**
     * True only while restoreSession runs; it makes event 1 start the track at once instead of
     * waiting for a fix.
     */
    private boolean restoring = false;

    /**
     * Every segment of the session, in creation order; the last entry is always currentTrack,
     * because createTrack appends and startNewTrack assigns its result.
     */
    private ArrayList<TrackPath> tracks = new ArrayList<>();
    /**
     * Colour, width and mode for the next segment created; run and lift events change them, and
     * event 1 and onCreate restore these defaults.
     */
    private int lineColour = 0xff2196f3;
    private float lineWidth = 12;
    private TrackPath currentTrack;
    private TrackPath.LineMode lineMode = TrackPath.LineMode.none;

    // Filter checks
    private boolean runsChecked = true,
            liftsChecked = true,
            labelsChecked = true;

    // Database stuff
    SkimeisterDbHelper database = null;
    Cursor cursor;

    /**
     * In Normal the polylines are drawn; in Speed and Altitude the overlay's labels and highlight
     * are shown and the polylines are hidden.
     */
    private AppConfig.DisplayMode displayMode;
    /**
     * Receives every track point with its speed and altitude, and draws the Speed and Altitude
     * displays.
     */
    private MapTrackRenderer overlay;
    MapController mapController = null;
    private double valueA = 0, valueB = 0, valueC = 0, valueD = 0, valueE = 0;
    private int count = 0;

    /**
     * Starts as the view creation time and becomes the time of events 1 and 4; it is used as the
     * start time for event 18.
     */
    private long sessionTime = 0;
    /**
     * Holds the session id at index 0 and the duration at index 1 until onMapSetUp can replay
     * them.
     */
    private long[] pendingRestore = null;

    /**
     * Implemented by the host; onAttach casts the context to it, so a host that lacks it fails
     * with a ClassCastException.
     */
    public interface TrackingListener {
        void onTrackingReset();
        void onSessionRestored(boolean valid, long duration);
    }

    /**
     * Handles each location fix: it updates the marker, starts a track that is waiting, or appends
     * a recorded point.
     */
    private BroadcastReceiver positionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle result;
            result = intent.getExtras();
            currentLocation = new LatLng(result.getDouble("uk.co.fenrera.skimeister.LATITUDE_KEY"),
                    result.getDouble("uk.co.fenrera.skimeister.LONGITUDE_KEY"));

            // The second argument is true while the map is in the following mode set by onMapSetUp
            // and disablePadding.
            if (resumed & mapSetUp) mapController.setPosition(currentLocation, !paddingApplied);
            if (awaitingStart) {
                // The first fix after a reset becomes the start point, and the start marker shows
                // sessionTime, the time of that reset.
                handleBroadcastEvent(18, sessionTime, currentLocation);
            } else {
                if (recording) {
                    boolean recordingEnabled = result.getBoolean("uk.co.fenrera.skimeister.RECORDING_KEY");
                    boolean locationValid = result.getBoolean("uk.co.fenrera.skimeister.VALIDITY_KEY");
                    // Both broadcast flags must be true; the point's time is the moment of
                    // receipt, not a value from the broadcast.
                    if (recordingEnabled && locationValid) {
                        addTrackPoint(currentTrack, currentLocation,
                                result.getFloat("uk.co.fenrera.skimeister.SPEED_KEY"),
                                result.getDouble("uk.co.fenrera.skimeister.ALTITUDE_KEY"), System.currentTimeMillis());
                    }
                }
            }
        }
    };

    private BroadcastReceiver backPressedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle result = intent.getExtras();
            // The padding extras are unboxed from Integer, so a broadcast without them throws a
            // NullPointerException.
            int topPadding = ((Integer)result.get("uk.co.fenrera.skimeisterMAP_TOP_PADDING")).intValue();
            int bottomPadding = ((Integer)result.get("uk.co.fenrera.skimeisterMAP_BOTTOM_PADDING")).intValue();
            disablePadding(topPadding, bottomPadding);
        }
    };

    private BroadcastReceiver clickedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle result = intent.getExtras();
            int topPadding = ((Integer)result.get("uk.co.fenrera.skimeisterMAP_TOP_PADDING")).intValue();
            int bottomPadding = ((Integer)result.get("uk.co.fenrera.skimeisterMAP_BOTTOM_PADDING")).intValue();
            enablePadding(topPadding, bottomPadding);
        }
    };

    /**
     * Enters the summary mode; the padding values are read here but enableSummaryPadding does not
     * change the map padding.
     */
    private BroadcastReceiver summaryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle result = intent.getExtras();
            int topPadding = ((Integer)result.get("uk.co.fenrera.skimeisterMAP_TOP_PADDING")).intValue();
            int bottomPadding = ((Integer)result.get("uk.co.fenrera.skimeisterMAP_BOTTOM_PADDING")).intValue();
            enableSummaryPadding(topPadding, bottomPadding);
        }
    };

    private BroadcastReceiver backPressedSummaryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle result = intent.getExtras();
            int topPadding = ((Integer)result.get("uk.co.fenrera.skimeisterMAP_TOP_PADDING")).intValue();
            int bottomPadding = ((Integer)result.get("uk.co.fenrera.skimeisterMAP_BOTTOM_PADDING")).intValue();
            disableSummaryPadding(topPadding, bottomPadding);
        }
    };

    private BroadcastReceiver restoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle result = intent.getExtras();
            // Both extras are unboxed from Long, so each must be present.
            long sessionId = (Long)result.get("uk.co.fenrera.skimeister.BROADCAST_RESTORE_SESSION");
            long duration = (Long)result.get("uk.co.fenrera.skimeister.BROADCAST_RESTORE_TIME");
            // The replay draws on the map, so it waits for onMapSetUp if the map is not ready yet.
            if (mapSetUp) {
                restoreSession(sessionId, duration);
            } else {
                pendingRestore = new long[] {sessionId, duration};
            }
        }
    };

    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle result = intent.getExtras();
            // The event is handled at the last known location, which is the saved initial location
            // from preferences until a fix arrives.
            int type = (Integer)result.get("uk.co.fenrera.skimeister.BROADCAST_EVENT_TYPE");
            long eventTime = (Long)result.get("uk.co.fenrera.skimeister.BROADCAST_EVENT_TIME");
            handleBroadcastEvent(type, eventTime, currentLocation);
        }
    };

    private BroadcastReceiver skiEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle result = intent.getExtras();
            int type = (Integer)result.get("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_TYPE");
            int number = (Integer)result.get("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_NUMBER");
            long eventTime = (Long)result.get("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_TIME");
            TripState stats = (TripState)result.getParcelable("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_STATS");
            // Only the end point is taken from the stats parcel; the run or lift markers are
            // placed at this point.
            handleSkiEvent(type, number, eventTime, stats.endPoint);
        }
    };

    public static TrackMapFragment newInstance(Context context) {
        return new TrackMapFragment();
    }

/**
 * Needs the context saved in onAttach. Preferences supply the initial location and map type for
 * the controller, every control starts hidden until enablePadding, and loadMap leads to the
 * onMapSetUp callback.
 */
@Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_map, container, false);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadPreferences();
        layoutMetrics = new LayoutMetrics(context);
        sessionTime = System.currentTimeMillis();

        mapController = new MapController(this, mapType, currentLocation, database, context);
        overlay = new MapTrackRenderer(context, mapController, returnView);
        overlay.init();

        mapView = mapController.findMapView(returnView, R.id.map);
        mapController.bindMapButtons(returnView);
        mapController.bindMapTypeButtons(returnView);
        mapController.bindBottomNavigation(returnView);
        mapController.setButtonsVisible(false);
        mapController.setMapTypeVisible(false);
        mapController.setBottomNavigationVisible(false);
        mapController.setRunsLiftsVisible(false);

        // Gets the MapView from the XML layout and creates it
        mapView.onCreate(savedInstanceState);

        mapController.setPositionIcon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation));
        mapController.setStartIcon(BitmapDescriptorFactory.fromResource(R.drawable.mytracker));

        mapController.loadMap();

        return returnView;
    }

    /**
     * Types 1 and 2 place a numbered run or lift marker, set the style for the next segment, and
     * call updateMarkers, which reads that style, so the fields must be set first. Types 7 and 8
     * only place an end icon at the location, and other types are ignored. For example, a run
     * event numbered 3 adds marker 3, sets lineMode to run, closes the active segments at
     * eventTime and opens a segment drawn in the run style.
     */
    public void handleSkiEvent(int eventType, int number, long eventTime, LatLng location) {
        switch (eventType) {
            case 1:
                // Numbered marker at the event location
                mapController.addRunMarker(AppConfig.VisibilityState.Visible,
                        location, number, "");
                // Set the colour and width
                lineColour = 0xff4caf50;
                lineWidth = 12.0f;
                lineMode = TrackPath.LineMode.run;
                updateMarkers(eventTime, BitmapDescriptorFactory.fromResource(R.drawable.mapicon_runend));
                break;

            case 7:
                mapController.addMarker(AppConfig.VisibilityState.Visible,
                        "", "",
                        BitmapDescriptorFactory.fromResource(R.drawable.mapicon_runend), location, 0.5f, 0.5f);
            break;
            case 2:
                // Numbered marker at the event location
                mapController.addLiftMarker(AppConfig.VisibilityState.Visible,
                        location, number, "");
                // Set the colour and width
                lineColour = 0xfff44336;
                lineWidth = 12.0f;
                lineMode = TrackPath.LineMode.lift;
                updateMarkers(eventTime, BitmapDescriptorFactory.fromResource(R.drawable.mapicon_liftend));
                break;

            case 8:
                mapController.addMarker(AppConfig.VisibilityState.Visible,
                        "", "",
                        BitmapDescriptorFactory.fromResource(R.drawable.mapicon_liftend), location, 0.5f, 0.5f);
                break;
        }
    }

    /**
     * Types 1 and 4 clear the markers, bounds, segments and overlay and stop recording. Only type
     * 1 resets the line style, and outside a restore it leaves the start to the next fix. Type 18
     * opens the first segment and starts recording, and type 3 ends the session. Other types do
     * nothing.
     */
    public void handleBroadcastEvent(int eventType, long eventTime, LatLng location) {
        switch (eventType) {
            case 1:
                mapController.clearMarkers();
                mapController.resetBounds();
                sessionTime = eventTime;
                recording = false;
                tracks.clear();
                overlay.init();
                lineColour = 0xff2196f3;
                lineWidth = 12.0f;
                lineMode = TrackPath.LineMode.none;
                // A replay has no live fix to wait for, so the start marker goes at the stored
                // event position.
                if (restoring) {
                    firstTrack = true;
                    startNewTrack();
                    mapController.addStartMarker(AppConfig.VisibilityState.Visible,
                            location,
                            "Start Time: " + Utils.formatTime(eventTime));
                    awaitingStart = false;
                } else {
                    awaitingStart = true;
                }
                break;
            // Unlike type 1, this keeps the current line style and does not wait for a fix; no
            // points are recorded until event 18 or a restore sets recording.
            case 4:
                mapController.clearMarkers();
                mapController.resetBounds();
                sessionTime = eventTime;
                recording = false;
                tracks.clear();
                overlay.init();
                firstTrack = true;
                awaitingStart = false;
                break;

            case 18:
                firstTrack = true;
                startNewTrack();
                mapController.addStartMarker(AppConfig.VisibilityState.Visible,
                        location,
                        "Start Time: " + Utils.formatTime(eventTime));
                awaitingStart = false;
                recording = true;
                break;

            // The finish marker is skipped if the start never arrived. Clearing firstTrack means
            // the next startNewTrack joins onto the last segment's final point.
            case 3:
                if (!awaitingStart) {
                    mapController.addFinishMarker(AppConfig.VisibilityState.Visible,
                            location,
                            "End Time: " + Utils.formatTime(eventTime));
                }
                awaitingStart = false;
                firstTrack = false;
                recording = false;
                break;

            default:
                break;
        }
    }

    /**
     * Reads the session's ski events and events into lists, then walks the stored locations.
     * Before each point is added, every pending event whose time is at or before that point's time
     * is fired and removed, ski events first. For example, with points at 1000 and 2000 and an
     * event at 1500, the event fires just before the point at 2000. Events later than the last
     * point never fire. Within one step, due events fire in reverse cursor order because the lists
     * are scanned from the end.
     */
    private void restoreSession(final long sessionId, long duration) {
        class EventPoint {
            int type;
            long time;
            LatLng position;

            public EventPoint(int type, long time, LatLng position) {
                this.type = type;
                this.time = time;
                this.position = position;
            }
        }

        class SkiEventPoint {
            int type;
            int number;
            long time;
            LatLng position;

            public SkiEventPoint(int type, int number, long time, LatLng position) {
                this.type = type;
                this.number = number;
                this.time = time;
                this.position = position;
            }
        }
        restoring = true;

        ArrayList<SkiEventPoint> skiEvents = new ArrayList<SkiEventPoint>();
        skiEvents.clear();
        Cursor cursor = database.getSkiEventsForSession(sessionId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Column 15 holds the run or lift number as text, so it must parse as an
                    // integer or the restore fails. A run or lift start (types 1 and 2) sits at
                    // the trip's start point, columns 11 and 12; its end at columns 13 and 14.
                    int column = cursor.getInt(1) <= 2 ? 11 : 13;
                    // Column 1 gives the event type and column 2 its time.
                    SkiEventPoint point = new SkiEventPoint(cursor.getInt(1),
                            Integer.parseInt(cursor.getString(15)),
                            cursor.getLong(2),
                            new LatLng(cursor.getDouble(column),
                                    cursor.getDouble(column + 1)
                            )
                    );
                    skiEvents.add(point);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        ArrayList<EventPoint> events = new ArrayList<EventPoint>();
        events.clear();
        cursor = database.getEventsForSession(sessionId);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // In this cursor, column 2 holds the type, column 1 the time, and columns 4
                    // and 5 the position.
                    EventPoint point = new EventPoint(cursor.getInt(2),
                            cursor.getLong(1),
                            new LatLng(cursor.getDouble(4),
                                    cursor.getDouble(5)
                            )
                    );
                    events.add(point);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        cursor = database.getSessionLocationsAlt(true, sessionId);

        if (cursor != null) {

            // Move to first row
            if (cursor.moveToFirst()) {
                // The first segment starts empty, so the first replayed point becomes its first
                // vertex.
                tracks.clear();
                firstTrack = true;
                startNewTrack();
                awaitingStart = false;
                do {
                    long locationTime = cursor.getLong(0);
                    ListIterator<SkiEventPoint> iterator = skiEvents.listIterator(skiEvents.size());
                    while (iterator.hasPrevious()) {
                        SkiEventPoint point = iterator.previous();
                        if (point.time <= locationTime) {
                            handleSkiEvent(point.type, point.number, point.time, point.position);
                            iterator.remove();
                        }
                    }

                    ListIterator<EventPoint> eventIterator = events.listIterator(events.size());
                    while (eventIterator.hasPrevious()) {
                        EventPoint point = eventIterator.previous();
                        if (point.time <= locationTime) {
                            handleBroadcastEvent(point.type, point.time, point.position);
                            eventIterator.remove();
                        }
                    }

                    // Columns 1 and 2 give the position, 4 the speed and 5 the altitude; the point
                    // keeps its stored time, column 0.
                    addTrackPoint(currentTrack, new LatLng(cursor.getDouble(1), cursor.getDouble(2)),
                            cursor.getFloat(4), cursor.getDouble(5), locationTime);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        // The listener receives true for every replay that reaches this line. Recording then stays
        // on, so live fixes continue the restored track.
        listener.onSessionRestored(true, duration);

        recording = true;
        restoring = false;
    }

    @Override
    public void onDisplayModeChanged(AppConfig.DisplayMode newMode) {
        setDisplayMode(newMode);
    }

    @Override
    public void onFilterChanged(boolean runs, boolean lifts, boolean labels) {
        runsChecked = runs;
        liftsChecked = lifts;
        labelsChecked = labels;
    }

    @Override
    public void onCameraIdle() {
    }

    /**
     * The context is stored before onCreate and onCreateView use it. Receivers are registered
     * here, so broadcasts can arrive before the view and map exist.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        listener = (TrackingListener)context;
        registerReceivers(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default line style and the Normal display for a fresh fragment.
        database = SkimeisterDbHelper.getInstance(context);
        paddingApplied = false;
        lineColour = 0xff2196f3;
        lineWidth = 12;
        lineMode = TrackPath.LineMode.none;
        displayMode = AppConfig.DisplayMode.Normal;
    }

    /**
     * The map starts in follow mode, with gestures off and equal top and bottom padding of
     * layoutMetrics.midY. A restore that arrived before the map was ready is replayed only after
     * this setup.
     */
    @Override
    public void onMapSetUp() {
        mapSetUp = true;
        mapController.setGesturesEnabled(false);
        int padding = layoutMetrics.midY;
        mapController.setPadding(20, padding, 20, padding);

        mapController.setFollowLocation(true);
        paddingApplied = false;
        listener.onTrackingReset();
        if (pendingRestore != null) {
            restoreSession(pendingRestore[0], pendingRestore[1]);
            pendingRestore = null;
        }
    }

    /**
     * Appends a new segment and returns it, so it is always the list's last entry.
     */
    private TrackPath createTrack() {
        tracks.add(new TrackPath());
        return tracks.get(tracks.size()-1);
    }

    public void addTrackPoint(TrackPath track, LatLng loc, float speed, double altitude, long time) {
        onTrackPoint(track, loc, speed, altitude, time);
        lastPosition = loc;
    }

    /**
     * A null loc leaves the segment empty. A copied joining point is stamped with the current
     * clock time, not the event time. The polyline is created from the segment's own options and
     * stored on it for later updates.
     */
    private void startTrack(TrackPath track, LatLng loc, int colour, float width,
                       TrackPath.LineMode trackType) {
        if (loc != null) {
            track.addPoint(loc, System.currentTimeMillis());
        }
        track.setStyle(colour, width, trackType);
        track.setState(AppConfig.TrackSegmentState.Active);
        track.setPolyline(mapController.addPolyline(track.buildPolylineOptions()));
    }

    // synchronise the tracks' pending changes with the map
    private void syncTracks() {
        for (int i = 0; i < tracks.size(); ++ i) {
            TrackPath track = tracks.get(i);
            switch (track.getState()) {
                // The older points stay on the main polyline; the recent points get a new
                // highlight polyline in the highlight style set by updateMarkers.
                case SplitPendingToMap:
                    track.getPolyline().setPoints(track.getHistoryPoints());
                    track.getPolyline().setColor(track.getColour());
                    track.getPolyline().setWidth(track.getWidth());
                    track.setHighlight(mapController.addPolyline(track.buildHighlightOptions()));
                    track.getHighlight().setPoints(track.getRecentPoints());
                    track.getHighlight().setColor(track.getHighlightColour());
                    track.getHighlight().setWidth(track.getHighlightWidth());
                    // Each handled segment leaves its pending state, so later syncs skip it;
                    // Active and already inactive segments are left untouched.
                    track.setState(AppConfig.TrackSegmentState.InactiveSplit);
                    break;

                // The whole segment is redrawn in the style that updateMarkers gave it.
                case ColourChangePendingToMap:
                    track.getPolyline().setPoints(track.getPoints());
                    track.getPolyline().setColor(track.getColour());
                    track.getPolyline().setWidth(track.getWidth());
                    track.setState(AppConfig.TrackSegmentState.Inactive);
                    break;

                case NoChangePendingToMap:
                    // A closed track with no style change keeps its line; only its points are set.
                    track.getPolyline().setPoints(track.getPoints());
                    track.setState(AppConfig.TrackSegmentState.Inactive);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Speed and Altitude turn the overlay highlight on and hide the track polylines; Normal does
     * the reverse.
     */
    private void setDisplayMode(AppConfig.DisplayMode mode) {
        displayMode = mode;
        switch (mode) {
            case Speed:
                overlay.updateHighlight(true, AppConfig.DisplayMode.Speed);
                setHighlightVisible(false);
                break;
            case Altitude:
                overlay.updateHighlight(true, AppConfig.DisplayMode.Altitude);
                setHighlightVisible(false);
                break;
            case Normal:
                overlay.updateHighlight(false, mode);
                setHighlightVisible(true);
                break;
            default:
                break;
        }
    }

    /**
     * syncTracks runs before the highlight check so that a segment still pending a split has its
     * highlight polyline created before its visibility is set.
     */
    private void setHighlightVisible(boolean visible) {
        for (int i = 0; i < tracks.size(); ++i) {
            tracks.get(i).getPolyline().setVisible(visible);
            syncTracks();
            if (tracks.get(i).getState() == AppConfig.TrackSegmentState.InactiveSplit) {
                tracks.get(i).getHighlight().setVisible(visible);
            }
        }
    }

    /**
     * Each Active segment is resolved by stateAt(eventTime). A result of after leaves the
     * segment's line style unchanged. Contained splits the segment, marks the current point with
     * the icon and gives the recent part the new style. Before restyles the whole segment. Nodata
     * marks it inactive without a map change. A new segment in the new style then starts. The map
     * is synced now only when resumed in Normal mode; otherwise the pending states wait for
     * onResume or setHighlightVisible.
     */
    private void updateMarkers(long eventTime, BitmapDescriptor icon) {
        for (int i = 0; i < tracks.size(); ++i) {
            if (tracks.get(i).getState() == AppConfig.TrackSegmentState.Active) {
                switch (tracks.get(i).stateAt(eventTime)) {
                    case after:
                        tracks.get(i).setState(AppConfig.TrackSegmentState.NoChangePendingToMap);
                        break;
                    case contained:
                        tracks.get(i).setHighlightStyle(lineColour, lineWidth, lineMode);
                        mapController.addMarker(AppConfig.VisibilityState.Visible, "", "", icon,
                                tracks.get(i).getCurrentPoint(), 0.5f, 0.5f);
                        tracks.get(i).setState(AppConfig.TrackSegmentState.SplitPendingToMap);
                        break;

                    case before:
                        tracks.get(i).setStyle(lineColour, lineWidth, lineMode);
                        tracks.get(i).setState(AppConfig.TrackSegmentState.ColourChangePendingToMap);
                        break;
                    case nodata:
                        tracks.get(i).setState(AppConfig.TrackSegmentState.Inactive);
                        break;
                }
            }
        }
        startNewTrack();
        if (resumed & (displayMode == AppConfig.DisplayMode.Normal)) syncTracks();
    }

    /**
     * Values are stored as strings; the defaults give the position 0,0 and map type 1, and a
     * stored value that is not numeric throws a NumberFormatException.
     */
    private void loadPreferences() {
        currentLocation = (new LatLng(
                Double.parseDouble(prefs.getString("uk.co.fenrera.skimeister.INITIAL_LATITUDE_KEY", "0.0")),
                Double.parseDouble(prefs.getString("uk.co.fenrera.skimeister.INITIAL_LONGITUDE_KEY", "0.0"))
        ));
        mapType = Integer.parseInt(prefs.getString("map_type", "1"));
    }

    /**
     * Saves the last known location, so the next loadPreferences starts the map there. Each value
     * is written by its own edit and applied asynchronously.
     */
    private void savePreferences() {
        prefs.edit().putString("uk.co.fenrera.skimeister.INITIAL_LATITUDE_KEY", Double.toString(currentLocation.latitude)).apply();
        prefs.edit().putString("uk.co.fenrera.skimeister.INITIAL_LONGITUDE_KEY", Double.toString(currentLocation.longitude)).apply();
        prefs.edit().putString("map_type", Integer.toString(mapController.getMapType())).apply();
    }

    private void startNewTrack() {
        LatLng loc;
        // If this is not the first track, move the end of the old track to the start of the new one
        if (!firstTrack) {
            loc = currentTrack.getLastPoint();
        } else {
            loc = null;
            // Only the first segment after a reset starts empty; later ones join the previous
            // segment.
            firstTrack = false;
        }
        currentTrack = createTrack();
        startTrack(currentTrack, loc, lineColour, lineWidth, lineMode);
    }

    private void refreshPolyline(TrackPath track) {
        track.getPolyline().setPoints(track.getPoints());
    }

    /**
     * The point is always stored, given to the overlay, and followed by the camera. Drawing waits
     * for resumed; in Normal mode only this segment's polyline is refreshed, and pending changes
     * to other segments wait for syncTracks.
     */
    private void onTrackPoint(TrackPath track, LatLng loc, float speed, double altitude, long time) {
        track.addPoint(loc, time);
        overlay.addPoint(loc, speed, altitude);

        // Update the camera
        mapController.moveCamera(loc);
        if (resumed) {
            switch (displayMode) {
                case Speed:
                    overlay.updateLabels(AppConfig.DisplayMode.Speed);
                    break;
                case Altitude:
                    overlay.updateLabels(AppConfig.DisplayMode.Altitude);
                    break;
                case Normal:
                    refreshPolyline(track);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receivers are removed with the same context they were registered with in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        unregisterReceivers(context);
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Reloading preferences resets currentLocation to the saved one until the next fix. In Normal
     * mode the current polyline catches up on points recorded while paused, pending changes are
     * flushed, and a new segment starts, joined at the last point unless firstTrack is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPreferences();
        mapView.onResume();

        if ((currentTrack != null) & mapSetUp) {
            switch (displayMode) {
                case Speed:
                    overlay.refreshDisplay(displayMode);
                    break;
                case Altitude:
                    overlay.refreshDisplay(displayMode);
                    break;
                case Normal:
                    refreshPolyline(currentTrack);
                    syncTracks();
                    startNewTrack();
                    break;
                default:
                    break;
            }
        }
        resumed = true;
    }

    /**
     * Saves the location and map type before drawing is suspended.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        savePreferences();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * LocalBroadcastManager delivers these on the main thread, so the receivers share the
     * fragment's state without locking.
     */
    private void registerReceivers(Context context) {
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(positionReceiver, new IntentFilter("uk.co.fenrera.skimeister.LATLNG_KEY"));
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(backPressedReceiver, new IntentFilter("uk.co.fenrera.skimeisterMAP_BACK_PRESSED_KEY"));
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(clickedReceiver, new IntentFilter("uk.co.fenrera.skimeisterMAP_CLICKED_KEY"));
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(summaryReceiver, new IntentFilter("uk.co.fenrera.skimeisterMAP_SUMMARY_KEY"));
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(backPressedSummaryReceiver, new IntentFilter("uk.co.fenrera.skimeisterMAP_BACK_PRESSED_SUMMARY_KEY"));
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(eventReceiver, new IntentFilter("uk.co.fenrera.skimeister.BROADCAST_EVENT_KEY"));
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(skiEventReceiver, new IntentFilter("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_KEY"));
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(restoreReceiver, new IntentFilter("uk.co.fenrera.skimeister.BROADCAST_RESTORE_KEY"));
    }

    private void unregisterReceivers(Context context) {
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(positionReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(backPressedReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(clickedReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(summaryReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(backPressedSummaryReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(eventReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(skiEventReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(restoreReceiver);
    }

    /**
     * Returns to following mode: controls hidden, gestures off, and the camera tracking the
     * location.
     */
    private void disablePadding(int top, int bottom) {
        if (paddingApplied) {
            mapController.setButtonsVisible(false);
            mapController.setMapTypeVisible(false);
            mapController.setPadding(20,  top, 20,  bottom);
            mapController.setFollowLocation(true);
            mapController.setGesturesEnabled(false);
            paddingApplied = false;
        }
    }

    /**
     * Lets the user pan the map and shows the map, map-type and navigation controls.
     */
    private void enablePadding(int top, int bottom) {
        if (!paddingApplied) {
            mapController.setPadding(20, top,  20,  bottom);
            mapController.setGesturesEnabled(true);
            paddingApplied = true;
            mapController.setButtonsVisible(true);
            mapController.setBottomNavigationVisible(true);
            mapController.setMapTypeVisible(true);
        }
    }

    /**
     * Sets paddingApplied without changing the padding, so a later clicked broadcast is ignored
     * until one of the disable methods clears the flag.
     */
    private void enableSummaryPadding(int top, int bottom) {
        mapController.setGesturesEnabled(false);
        paddingApplied = true;
        mapController.setSuppressInfoWindows(true);
        mapController.setButtonsVisible(false);
        mapController.setMapTypeVisible(false);
    }

    /**
     * Clears the flag but leaves the padding and the follow setting as they were, unlike
     * disablePadding.
     */
    private void disableSummaryPadding(int top, int bottom) {
        mapController.setButtonsVisible(false);
        mapController.setMapTypeVisible(false);
        mapController.setGesturesEnabled(false);
        mapController.setSuppressInfoWindows(false);
        paddingApplied = false;
    }

}
