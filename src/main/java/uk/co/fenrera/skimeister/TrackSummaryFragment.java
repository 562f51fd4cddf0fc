/*
 * Shows the recorded track of a whole session, or of a time range within it, on a Google map
 * inside a sliding summary panel that also hosts a three-tab pager. Local broadcasts choose what
 * to show: a session selection or restore calls displaySessionMap, and an event selection calls
 * displayMap with that event's start and end. Each of these sets isLoading, clears markers and
 * bounds, and starts an AsyncTask that reloads events, endpoint and start/end items, then walks
 * the location rows in buildSegments to split them into styled run, lift and plain segments. The
 * task's onPostExecute clears isLoading, turns the collected items into hidden markers, reapplies
 * the overlay mode and marker filter, and fits the camera. Expanding or collapsing the panel
 * slides the map and panel with animators and switches which markers are shown.
 */
package uk.co.fenrera.skimeister;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives expand requests from CustomMapViewHolder and map setup, overlay mode and filter changes
 * from MapController; the hosting context must implement PanelListener, because onAttach casts it.
 */
public class TrackSummaryFragment extends android.support.v4.app.Fragment implements CustomMapViewHolder.MapViewHolderListener, MapController.MapCallbacks {
    public static final String TAG = TrackSummaryFragment.class.getSimpleName();
    private Context context;
    private PanelListener panelListener;

    /**
     * Style for the next segment: segmentColor, segmentWidth and segmentMode are set together by
     * applyEventStyle and read by startNewSegment when it styles the new segment.
     */
    private TrackPath.LineMode segmentMode;

    /**
     * Values read from the fragment arguments in onCreate; onCreateView copies them into the
     * session fields when hasArgs is set.
     */
    private long argStartTime;
    private long argEndTime;
    private long argSessionId;

    //Map rendering and display values
    private int segmentColor;
    private float segmentWidth;

    //Generic map display values
    private DisplayMode displayMode = DisplayMode.initial;
    /**
     * Start time of the event currently drawn. eventSelectedReceiver skips a selection with the
     * same start, and every session request resets it to 0 so that any later event selection
     * redraws.
     */
    private long lastEventStart = 0;
    /**
     * True from displayMap or displaySessionMap until the task's onPostExecute. While it is set,
     * event and restore broadcasts, overlay mode changes and marker filtering are ignored.
     */
    private boolean isLoading = false;

    //Session display map values
    private long sessionId = 0;
    /**
     * Session bounds handed to the pager's child fragments in SummaryPagerAdapter.getItem; set
     * from the arguments or from a session selection broadcast.
     */
    private long sessionStartTime = 0;
    private long sessionEndTime = 0;
    /**
     * Set in onCreate when arguments exist; onCreateView then schedules the session display
     * through pendingDisplay, and the pager pages also receive it.
     */
    private boolean hasArgs = false;
    /**
     * Defers the first displaySessionMap until onMapSetUp reports that the map is ready;
     * onMapSetUp clears it after starting the load.
     */
    private boolean pendingDisplay = false;

    //Range display map values
    private long rangeStart;
    /**
     * rangeStart and rangeEnd hold the span for RangeMapTask; displayMap stores them before
     * starting the task, which reads them in the background.
     */
    private long rangeEnd;

    //Map controller and configuration
    private MapController trackMapManager = null;
    /**
     * Static and assigned in onCreateView from the default shared preferences. loadPreferences
     * reads it and saveMapType writes it, so it must be set before either runs.
     */
    private static SharedPreferences prefs;
    /**
     * Replaced by loadPreferences with the stored start coordinates, which default to 0,0 when
     * nothing is stored.
     */
    private LatLng initialLocation = new LatLng(0, 0);
    /**
     * Map type passed to MapController; it is kept as a string under history_map_type with default
     * "1" and written back by saveMapType in onDestroy.
     */
    private int initialMapType;

    //Current rendered map Overlay
    private MapTrackRenderer trackPainter;

    //Current map segment
    private TrackPath currentSegment;
    /**
     * All segments of the current map in build order. createSegment appends to it, the load tasks
     * clear it, and updatePolylineVisibility creates one map polyline for each entry.
     */
    private ArrayList<TrackPath> segments = new ArrayList<>();

    //Marker filtering to set visibility using filter buttons
    private boolean showSkiMarkers = true;
    /**
     * Filter flags set by onFilterChanged. They decide marker visibility in applyMarkerFilter and
     * run and lift polyline visibility in updatePolylineVisibility.
     */
    private boolean showLiftMarkers = true;
    private boolean showStartEnd = true;

    //Chart display mode (speed/altitude/normal)
    private AppConfig.DisplayMode overlayType;

    //Layout management
    private LayoutMetrics layoutMetrics;
    private CustomSummaryViewPager viewPager;
    private TabLayout tabLayout;
    private CustomSlidingLinearLayout slidingPanel;
    private MapView summaryMapView;
    /**
     * Obtained through trackMapManager.findMapView with the same view id as summaryMapView; this
     * is the view that receives the forwarded lifecycle calls.
     */
    private MapView mapView;

    private CustomMapViewHolder mapViewHolder;
    /**
     * True while the panel is expanded; it decides whether overlay changes and finished loads show
     * all markers, filtered markers or none.
     */
    private boolean isExpanded = false;

    /**
     * Pixel offsets computed once in onCreateView and then used as translationY targets and map
     * padding by expandPanel, collapsePanel and onMapSetUp.
     */
    private int panelOffset;
    private int mapOffsetExpanded;
    private int mapOffsetCollapsed;
    private int topPadding;
    private int bottomPadding;
    private int mapOffsetHidden;
    private int mapCenterY;
    private int panelHalfHeight;

    //Event and track item management
    private List<TrackEvent> events = new ArrayList<>();
    /**
     * Marker descriptions collected by the background readers and by buildSegments; createMarkers
     * turns each into an entry of markers on the UI thread.
     */
    private List<TrackItem> trackItems = new ArrayList<>();
    /**
     * Markers currently on the map, each paired with its kind, so applyMarkerFilter can fade each
     * one according to the active filter.
     */
    private List<TrackMarkerEntry> markers = new ArrayList<>();

    //Background loading and database access
    private SkimeisterDbHelper database = null;
    /**
     * False after each reload until updatePolylineVisibility first adds the segments' polylines to
     * the map; it decides between building and only fading.
     */
    private boolean polylinesBuilt = false;

    /**
     * Empty public constructor needed so the framework can recreate the fragment; arguments are
     * passed through newInstance instead.
     */
    public TrackSummaryFragment() { }

    /**
     * Collapses the panel when the back-pressed broadcast arrives; registered in
     * registerReceivers.
     */
    private BroadcastReceiver backPressedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            collapsePanel();
        }
    };

    /**
     * Shows a whole session chosen in the history list. Unlike the event and restore receivers it
     * has no isLoading check, so it starts a new load even while one is running.
     */
    private BroadcastReceiver sessionSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            // Extras are cast straight to long, so each of the three keys must be present with a
            // long value.
            long lStart = (long)b.get("uk.co.fenrera.skimeister.START_TIME_KEY");
            long lEnd = (long)b.get("uk.co.fenrera.skimeister.END_TIME_KEY");
            // sessionId is assigned before displaySessionMap because SessionMapTask reads it in
            // the background.
            sessionId = (long)b.get("uk.co.fenrera.skimeister.SESSION_KEY");
            trackMapManager.setRunsLiftsVisible(true);
            displaySessionMap();
            sessionStartTime = lStart;
            sessionEndTime = lEnd;
            displayMode = DisplayMode.session;
            lastEventStart = 0;
        }
    };

    /**
     * Shows only the time span of one selected event. The selection is ignored during a load and
     * when the same event start is already shown.
     */
    private BroadcastReceiver eventSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            long lStart = (long)b.get("uk.co.fenrera.skimeister.START_TIME_KEY");
            long lEnd = (long)b.get("uk.co.fenrera.skimeister.END_TIME_KEY");
            if (!isLoading) {
                if (lastEventStart != lStart) {
                    // Run and lift controls are hidden for a single event and shown again whenever
                    // a session is displayed.
                    trackMapManager.setRunsLiftsVisible(false);
                    displayMap(lStart, lEnd);
                    displayMode = DisplayMode.event;
                    lastEventStart = lStart;
                }
            }
        }
    };

    /**
     * Returns to the session view after an event was shown, reusing the stored sessionId. Nothing
     * happens if the session view is already shown or a load is running.
     */
    private BroadcastReceiver sessionRestoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isLoading) {
                if (displayMode != DisplayMode.session) {
                    trackMapManager.setRunsLiftsVisible(true);
                    displaySessionMap();
                    displayMode = DisplayMode.session;
                    lastEventStart = 0;
                }
            }
        }
    };

    /**
     * Builds the three-line marker text from duration, maximum speed and distance, scaled by the
     * factors and formatted with the formats and units in DisplaySettings. For example, start 1000
     * and end 91000 pass 90000 to Utils.formatDuration for the first line.
     */
    private String buildSummaryText(long lStartTime, long lEndTime, double maxSpeed, double distance) {
        String strDuration = "Duration: " + Utils.formatDuration(lEndTime - lStartTime);
        String strSpeed = "Max Speed: " + DisplaySettings.speedFormat.format(DisplaySettings.speedFactor * maxSpeed)
        + DisplaySettings.speedUnit;
        String strDistance = "Distance: " + DisplaySettings.distanceFormat.format(DisplaySettings.distanceFactor * distance)
        + DisplaySettings.distanceUnit;
        return strDuration + System.getProperty("line.separator") + strSpeed +  System.getProperty("line.separator") + strDistance;
    }


    /**
     * Stores start, end and session id under param1, param2 and param3, which onCreate reads back.
     */
    public static TrackSummaryFragment newInstance(long lStartTime, long lEndTime, long sessionId) {
        TrackSummaryFragment fragment = new TrackSummaryFragment();
        Bundle args = new Bundle();
        args.putLong("param1", lStartTime);
        args.putLong("param2", lEndTime);
        args.putLong("param3", sessionId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces events with the session's ski and lift events through readEvents, then closes the
     * cursor.
     */
    private void loadEventsForSession(long sessionId) {
        Cursor c = database.getSkiEventsForSession(sessionId);
        readEvents(c);
        c.close();
    }

    /**
     * Range variant of loadEventsForSession, used by RangeMapTask.
     */
    private void loadEventsForRange(long lStart, long lEnd) {
        Cursor c = database.getSkiEventsBetween(lStart, lEnd);
        readEvents(c);
        c.close();
    }

    /**
     * Clears events, then adds one TrackEvent per row whose type column is 1 (ski) or 2 (lift). A
     * null or empty cursor leaves events empty, so getEventAt(0) returns the none sentinel and
     * buildSegments draws one plain segment.
     */
    private void readEvents(Cursor c) {
        events.clear();

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    int iEventType = c.getInt(1);
                    long lEventStartTime = c.getLong(2);
                    long lEventEndTime = c.getLong(3);
                    double dEventDistance = c.getDouble(9);
                    // The index column is read as a string and parsed, so a value that is not a
                    // number throws NumberFormatException.
                    int iEventIndex = Integer.parseInt(c.getString(15));

                    double dEventSpeed = c.getDouble(4);
                    LatLng latLngEvent = new LatLng(c.getDouble(11), c.getDouble(12));
                    LatLng latLngSegmentEnd = new LatLng(c.getDouble(13), c.getDouble(14));
                    // Only codes 1 and 2 become events; rows with other codes, such as 7 and 8,
                    // are used only by readSkiEndpoints.
                    switch (iEventType) {
                        case 1:
                            events.add(new TrackEvent(EventKind.skiEvent, lEventStartTime, lEventEndTime, iEventIndex, latLngEvent, dEventSpeed, dEventDistance));
                            break;
                        case 2:
                            events.add(new TrackEvent(EventKind.liftEvent, lEventStartTime, lEventEndTime, iEventIndex, latLngEvent, dEventSpeed, dEventDistance));
                            break;
                    }
                } while (c.moveToNext());
            }
        }
    }

    /**
     * Fades a polyline in or out over 200 ms by animating the alpha byte of its colour. It does
     * nothing when the polyline's visibility already matches the request.
     */
    private void animatePolylineAlpha(com.google.android.gms.maps.model.Polyline polyline, boolean isVisible) {
        final int colour;

        if (polyline.isVisible() != isVisible) {
            // Keeps only the RGB bits; for example 0x80123456 becomes 0x00123456, so a fade in
            // starts fully transparent.
            colour = 0x00FFFFFF & polyline.getColor();
            // Counts from 0 to 255 to fade in or from 255 to 0 to fade out.
            ValueAnimator fade = ValueAnimator.ofInt(isVisible ? 0 : 255, isVisible ? 255 : 0);
            fade.setDuration(200);
            fade.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int alpha = (Integer) animation.getAnimatedValue();
                            // Each frame puts the alpha back in the top byte; alpha 128 with
                            // colour 0x00123456 gives 0x80123456.
                            polyline.setColor((alpha << 24) | colour);
                        }
                    }
            );
            fade.addListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The polyline is made visible only when fading in starts, at zero
                            // alpha, so it never appears at full colour before the fade.
                            if (isVisible) {
                                polyline.setColor(colour);
                                polyline.setVisible(true);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The polyline is hidden only after a fade out completes, so the fade
                            // can be seen.
                            if (!isVisible) {
                                polyline.setVisible(false);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    }
            );
            fade.start();
        }
    }

    /**
     * Sets colour, width and line mode for the given kind, then always starts a new segment, so
     * each call splits the track even when the style stays the same.
     */
    private void applyEventStyle(EventKind trackEventType) {
        switch (trackEventType) {
            case skiEvent:
                segmentColor = -11751600;
                segmentWidth = 12.0F;
                segmentMode = TrackPath.LineMode.run;
                break;
            case liftEvent:
                segmentColor = -769226;
                segmentWidth = 12.0F;
                segmentMode = TrackPath.LineMode.lift;
                break;
            case none:
                segmentColor = -14575885;
                segmentWidth = 12.0F;
                segmentMode = TrackPath.LineMode.none;
                break;
        }
        startNewSegment();
    }

    /**
     * Fades each marker in or out: all shows every marker, none hides every one, and selected uses
     * the filter flags. It does nothing while loading, since the task is rebuilding markers then.
     */
    private void applyMarkerFilter(MarkerFilter mf) {
        if (isLoading) return;
        for (int iIndex = 0; iIndex < markers.size(); iIndex++) {
            TrackMarkerEntry tme = markers.get(iIndex);
            switch (mf) {
                case all:
                    trackMapManager.fadeMarker(tme.marker, true);
                    break;
                case none:
                    trackMapManager.fadeMarker(tme.marker, false);
                    break;
                case selected:
                    switch (tme.kind) {
                        case ski:
                            // Ski and lift summary markers need both their own flag and
                            // showStartEnd; start, pause and end markers need only showStartEnd;
                            // endpoint markers need only their ski or lift flag.
                            trackMapManager.fadeMarker(tme.marker, showSkiMarkers & showStartEnd);
                            break;
                        case lift:
                            trackMapManager.fadeMarker(tme.marker, showLiftMarkers & showStartEnd);
                            break;
                        case start:
                            trackMapManager.fadeMarker(tme.marker, showStartEnd);
                            break;
                        case pause:
                            trackMapManager.fadeMarker(tme.marker, showStartEnd);
                            break;
                        case end:
                            trackMapManager.fadeMarker(tme.marker, showStartEnd);
                            break;
                        case skiendStart:
                            trackMapManager.fadeMarker(tme.marker, showSkiMarkers);
                            break;
                        case skiendEnd:
                            trackMapManager.fadeMarker(tme.marker, showSkiMarkers);
                            break;
                        case liftendStart:
                            trackMapManager.fadeMarker(tme.marker, showLiftMarkers);
                            break;
                        case liftendEnd:
                            trackMapManager.fadeMarker(tme.marker, showLiftMarkers);
                            break;
                    }
                    break;
            }
        }
    }

    //Add a point to the segment, the overlay and the map bounds

    private void updateSegment(TrackPath segment, LatLng latLng, float segSpeed, double segAltitude) {
        // Each point goes to the segment's path, to the renderer's speed and altitude overlay, and
        // to the camera bounds that moveCameraToBounds later fits.
        segment.addPoint(latLng, System.currentTimeMillis());
        trackPainter.addPoint(latLng, segSpeed, segAltitude);
        trackMapManager.extendBounds(latLng);
    }

    //Initialises a segment, continuing from the given start point if any

    private void setSegmentState(TrackPath segment, LatLng startPoint, int polyLineColor,
                                 float polyLineWidth, TrackPath.LineMode trackMode) {
        // A carried start point joins the new segment to the end of the previous one, so
        // consecutive segments draw without a gap.
        if (startPoint != null) {
            segment.addPoint(startPoint, System.currentTimeMillis());
        }
        segment.setStyle(polyLineColor, polyLineWidth, trackMode);
        //All segments are initialised as active for the background task -
        //when all segments have been loaded, they are made visible (or not)
        segment.setState(AppConfig.TrackSegmentState.Active);
    }

    /**
     * On the first call with true, adds one polyline per segment and fades it in according to its
     * style. Later calls fade the existing polylines, with run and lift ones shown only when their
     * filter flag is also set. A call with false before any polyline exists does nothing.
     */
    private void updatePolylineVisibility(boolean isVisible) {
        if (!polylinesBuilt) {
            //Polylines are only added to the map the first time they are shown
            if (isVisible) {
                for (int iIndex = 0; iIndex < segments.size(); iIndex++) {
                    segments.get(iIndex).setPolyline(trackMapManager.addPolyline(segments.get(iIndex).buildPolylineOptions()));
                    // The polyline is added from the segment's options, and then the whole point
                    // list is copied onto it in one call.
                    segments.get(iIndex).getPolyline().setPoints(segments.get(iIndex).getPoints());
                    switch (segments.get(iIndex).getStyle()) {
                        case none:
                            animatePolylineAlpha(segments.get(iIndex).getPolyline(), isVisible);
                            break;
                        case run:
                            animatePolylineAlpha(segments.get(iIndex).getPolyline(), showSkiMarkers);
                            break;
                        case lift:
                            animatePolylineAlpha(segments.get(iIndex).getPolyline(), showLiftMarkers);
                            break;
                    }
                }
                // Set only after the polylines exist, so a false call made first leaves them
                // unbuilt, and a later true call still builds them.
                polylinesBuilt = true;
            }
        } else {
            for (int iIndex = 0; iIndex < segments.size(); iIndex++) {
                switch (segments.get(iIndex).getStyle()) {
                    case none:
                        animatePolylineAlpha(segments.get(iIndex).getPolyline(), isVisible);
                        break;
                    case run:
                        animatePolylineAlpha(segments.get(iIndex).getPolyline(), showSkiMarkers & isVisible);
                        break;
                    case lift:
                        animatePolylineAlpha(segments.get(iIndex).getPolyline(), showLiftMarkers & isVisible);
                        break;
                }
            }
        }
    }

    /**
     * Stores the current map type as a string, matching how loadPreferences parses it back.
     */
    private void saveMapType() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("history_map_type", Integer.toString(trackMapManager.getMapType()));
        editor.apply();
    }

    /**
     * All values are stored as strings and parsed here, so a stored value that is not a number
     * throws NumberFormatException.
     */
    private void loadPreferences() {
        initialLocation = new LatLng(
                Double.parseDouble(prefs.getString("uk.co.fenrera.skimeister.INITIAL_LATITUDE_KEY", "0.0")),
                Double.parseDouble(prefs.getString("uk.co.fenrera.skimeister.INITIAL_LONGITUDE_KEY", "0.0")));
        initialMapType = Integer.parseInt(
                prefs.getString(
                        "history_map_type",
                        "1"));
    }

    //Create a new segment, initialize it then make current

    private void startNewSegment() {
        // Takes the previous segment's last point so consecutive segments share a vertex. After
        // displayMap or displaySessionMap set currentSegment to null, the first new segment starts
        // without one.
        LatLng lastPoint = (currentSegment == null) ? null : currentSegment.getLastPoint();
        currentSegment = createSegment();
        setSegmentState(currentSegment, lastPoint, segmentColor, segmentWidth, segmentMode);
    }

    //Create a new, uninitialized segment and add to list

    private TrackPath createSegment() {
        segments.add(new TrackPath());
        return segments.get(segments.size() - 1);
    }

    //Asynchronously compile display map with list of segments

    private void displaySessionMap() {
        // isLoading stays true until onPostExecute, which blocks event and restore broadcasts,
        // colour modes and marker filters in the meantime (onPostExecute applies the last ones).
        // currentSegment is cleared so the first new segment has no carried point.
        isLoading = true;
        trackMapManager.clearMarkers();
        // Bounds are reset so moveCameraToBounds fits only the new track's points.
        trackMapManager.resetBounds();
        Log2.log(TAG + "displayMapWithID - start");
        currentSegment = null;
        // The Integer argument 0 is not read by doInBackground.
        new SessionMapTask().execute(0);
        Log2.log(TAG + "displayMapWithID - end");
    }

    /**
     * Runs in onPostExecute and adds one hidden map marker per track item, keeping its kind for
     * later filtering. Ski and lift items carry the event index and summary text; the others carry
     * a formatted time.
     */
    private void createMarkers() {
        for (int i = 0; i < trackItems.size(); i++) {
            switch(trackItems.get(i).kind) {
                case ski:
                    markers.add(new TrackMarkerEntry(trackMapManager.addRunMarker(
                            AppConfig.VisibilityState.Invisible,
                            trackItems.get(i).location,
                            trackItems.get(i).index,
                            buildSummaryText(trackItems.get(i).startTime, trackItems.get(i).endTime, trackItems.get(i).speed, trackItems.get(i).distance)),
                            TrackPointKind.ski));
                    break;
                case lift:
                    markers.add(new TrackMarkerEntry(trackMapManager.addLiftMarker(
                            AppConfig.VisibilityState.Invisible,
                            trackItems.get(i).location,
                            trackItems.get(i).index,
                            buildSummaryText(trackItems.get(i).startTime, trackItems.get(i).endTime, trackItems.get(i).speed, trackItems.get(i).distance)),
                            TrackPointKind.lift));
                    break;
                case start:
                    markers.add(new TrackMarkerEntry(trackMapManager.addStartMarker(
                            AppConfig.VisibilityState.Invisible,
                            trackItems.get(i).location,
                            "Start Time: " + Utils.formatTime(trackItems.get(i).startTime)),
                            TrackPointKind.start));
                    break;
                case pause:
                    markers.add(new TrackMarkerEntry(trackMapManager.addPauseMarker(
                            AppConfig.VisibilityState.Invisible,
                            trackItems.get(i).location,
                            "Pause Time: " + Utils.formatTime(trackItems.get(i).startTime)),
                            TrackPointKind.pause));
                    break;
                case end:
                    markers.add(new TrackMarkerEntry(trackMapManager.addFinishMarker(
                            AppConfig.VisibilityState.Invisible,
                            trackItems.get(i).location,
                            "End Time: " + Utils.formatTime(trackItems.get(i).startTime)),
                            TrackPointKind.end));
                    break;
                case skiendStart:
                    markers.add(new TrackMarkerEntry(trackMapManager.addRunEndMarker(
                            AppConfig.VisibilityState.Invisible,
                            trackItems.get(i).location,
                            "Ski Start", Utils.formatTime(trackItems.get(i).startTime)),
                            TrackPointKind.skiendStart));
                    break;
                // End markers show the item's end time, while start and single-point markers show
                // its start time.
                case skiendEnd:
                    markers.add(new TrackMarkerEntry(trackMapManager.addRunEndMarker(
                            AppConfig.VisibilityState.Invisible,
                            trackItems.get(i).location,
                            "Ski End", Utils.formatTime(trackItems.get(i).endTime)),
                            TrackPointKind.skiendEnd));
                    break;
                case liftendStart:
                    markers.add(new TrackMarkerEntry(trackMapManager.addLiftEndMarker(
                            AppConfig.VisibilityState.Invisible,
                            trackItems.get(i).location,
                            "Lift Start", Utils.formatTime(trackItems.get(i).startTime)),
                            TrackPointKind.liftendStart));
                    break;
                case liftendEnd:
                    markers.add(new TrackMarkerEntry(trackMapManager.addLiftEndMarker(
                            AppConfig.VisibilityState.Invisible,
                            trackItems.get(i).location,
                            "Lift End", Utils.formatTime(trackItems.get(i).endTime)),
                            TrackPointKind.liftendEnd));
                    break;
            }
        }
    }

    /**
     * Slides the map from mapOffsetHidden to 0 and the panel from panelOffset to the full content
     * height, and turns off map interaction. It then shows bottom navigation, pads the map, refits
     * the camera and shows markers according to the filter flags.
     */
    private void expandPanel() {
        isExpanded = true;
        panelListener.setPanelVisible(true);
        mapViewHolder.setInteractive(false);
        ObjectAnimator mapAnimator = ObjectAnimator.ofFloat(summaryMapView, "translationY", mapOffsetHidden, 0);
        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(slidingPanel, "translationY", panelOffset, layoutMetrics.contentHeight);
        mapAnimator.start();
        panelAnimator.start();
        trackMapManager.setBottomNavigationVisible(true);
        trackMapManager.setPadding(20, topPadding, 20, bottomPadding);
        trackMapManager.moveCameraToBounds();
        applyMarkerFilter(MarkerFilter.selected);
    }

    /**
     * Reverses the slides of expandPanel, makes the map interactive again, restores the padding
     * used by onMapSetUp, refits the camera and hides every marker.
     */
    private void collapsePanel() {
        isExpanded = false;
        panelListener.setPanelVisible(false);
        mapViewHolder.setInteractive(true);
        ObjectAnimator mapAnimator = ObjectAnimator.ofFloat(summaryMapView, "translationY", 0, mapOffsetHidden);
        ObjectAnimator panelAnimator = ObjectAnimator.ofFloat(slidingPanel, "translationY", layoutMetrics.contentHeight, panelOffset);
        mapAnimator.start();
        panelAnimator.start();
        trackMapManager.setPadding(20, mapOffsetExpanded, 20, mapOffsetCollapsed);
        trackMapManager.moveCameraToBounds();
        applyMarkerFilter(MarkerFilter.none);
    }

    //Retrieves data from the database and calls the segment building method

    private void loadSegmentsForSession(long lId) {
        Cursor c = database.getSessionLocationsAlt(true, lId);
        // events must already be loaded, since buildSegments splits these rows at the events'
        // start and end times.
        buildSegments(c);
        c.close();
    }

    //Retrieves data from the database and calls the segment building method

    private void loadSegmentsForRange(long lStart, long lEnd) {
        Cursor c = database.getLocationsBetweenAlt(true, lStart, lEnd);
        // Same as the session case, with rows limited to the time range.
        buildSegments(c);
        c.close();
    }

    //Add any event listeners.

    private void registerReceivers(Context context) {
        //Register an observer to listen for back key presses in the Summary Panel
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(backPressedReceiver,
                new IntentFilter("uk.co.fenrera.skimeisterSUMMARY_MAP_BACK_PRESSED_KEY"));
        //Register an observer to receive notifications of a session selection broadcast
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(sessionSelectedReceiver,
                new IntentFilter("uk.co.fenrera.skimeisterHISTORY_ITEM_SELECTED"));
        //Register an observer to receive notifications of an event selection broadcast
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(eventSelectedReceiver,
                new IntentFilter("uk.co.fenrera.skimeisterHISTORY_ITEM_EVENT_SELECTED"));
        //Register an observer to receive notifications of a session reselection broadcast
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(sessionRestoreReceiver,
                new IntentFilter("uk.co.fenrera.skimeisterHISTORY_ITEM_SESSION_SELECTED"));
    }

    /**
     * Walks the location rows against the events list as a state machine over ScanState, starting
     * a new styled segment at each boundary; both must be in ascending time order. Rows up to an
     * event's start go to a plain gap segment, and rows up to its end go to a run or lift segment.
     * Once no events remain, the rest go to one plain segment. Along the way it records one ski or
     * lift TrackItem per event for its summary marker.
     */
    private void buildSegments(Cursor c) {
        // getEventAt returns a none sentinel past the end, so an empty events list goes straight
        // to the noEvents branch on the first row.
        TrackEvent pendingEvent = getEventAt(0);
        int iPendingEventIndex = 1;
        // Leg distance summed inside the current event; it is used to place the event's marker
        // about halfway along.
        double dEventDistance=0;
        boolean bItemSet = false;
        ScanState currentState = ScanState.initial;

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    double dlineSpeed = c.getDouble(4);
                    double dlineAltitude = c.getDouble(5);
                    LatLng latLng = new LatLng(c.getDouble(1), c.getDouble(2));
                    long lLocTime = c.getLong(0);
                    double dLegDistance = c.getDouble(6);
                    switch (currentState) {
                        case initial:
                            if (pendingEvent.type == EventKind.none) {
                                //See if there are no more events
                                applyEventStyle(EventKind.none);
                                updateSegment(currentSegment, latLng, (float) dlineSpeed, dlineAltitude);
                                currentState = ScanState.noEvents;
                            } else {
                                // Example: with an event from 1000 to 5000, a first row at 800
                                // starts a plain segment, while a first row at 1200 starts a
                                // segment in the event's style.
                                if (lLocTime <= pendingEvent.startTime) {
                                    //Before the next event
                                    applyEventStyle(EventKind.none);
                                    updateSegment(currentSegment, latLng, (float) dlineSpeed, dlineAltitude);
                                    currentState = ScanState.noEvent;
                                } else {
                                    //In a track event block
                                    applyEventStyle(pendingEvent.type);
                                    updateSegment(currentSegment, latLng, (float) dlineSpeed, dlineAltitude);
                                    currentState = ScanState.event;
                                }
                            }
                            break;
                        case noEvents:
                            //No more events: doesn't refresh
                            updateSegment(currentSegment, latLng, (float) dlineSpeed, dlineAltitude);
                            break;
                        case noEvent:
                            //In a period between events: doesn't refresh
                            if (lLocTime <= pendingEvent.startTime) {
                                updateSegment(currentSegment, latLng, (float) dlineSpeed, dlineAltitude);
                            } else {
                                // Crossing the event start switches style, which starts a new
                                // segment joined at the previous segment's last point.
                                currentState = ScanState.event;
                                applyEventStyle(pendingEvent.type);
                                updateSegment(currentSegment, latLng, (float) dlineSpeed, dlineAltitude);
                            }
                            break;
                        case event:
                            // Rows up to and including endTime stay in the event.
                            if (lLocTime <= pendingEvent.endTime) {
                                //In an event block
                                updateSegment(currentSegment, latLng, (float) dlineSpeed, dlineAltitude);
                                if (!bItemSet) {
                                    // The marker goes on the first row where the summed leg
                                    // distance reaches half the event distance. With distance 1000
                                    // and legs of 300, the sum is 0 then 300 then 600, so the
                                    // marker lands on the third row after entering the event; a
                                    // zero distance places it on the first.
                                    if (dEventDistance >= (pendingEvent.distance / 2.0f)) {
                                        //Add marker
                                        bItemSet = true;
                                        switch (pendingEvent.type) {
                                            case skiEvent:
                                                trackItems.add(new TrackItem(TrackPointKind.ski, pendingEvent.startTime, pendingEvent.endTime, pendingEvent.index, latLng, pendingEvent.speed, pendingEvent.distance));
                                                break;
                                            case liftEvent:
                                                trackItems.add(new TrackItem(TrackPointKind.lift, pendingEvent.startTime, pendingEvent.endTime, pendingEvent.index, latLng, pendingEvent.speed, pendingEvent.distance));
                                                break;
                                        }
                                    } else {
                                        dEventDistance += dLegDistance;
                                    }
                                }
                            } else {
                                //Event block ends
                                if (!bItemSet) {
                                    //Add the marker at the end of the block if none was added
                                    TrackPointKind pointKind;
                                    // An event whose summed legs never reach half its distance
                                    // still gets a marker, placed at the first row past its end.
                                    if(pendingEvent.type == EventKind.skiEvent) {
                                        pointKind = TrackPointKind.ski;
                                    } else {
                                        pointKind = TrackPointKind.lift;
                                    }
                                    trackItems.add(new TrackItem(pointKind, pendingEvent.startTime, pendingEvent.endTime, pendingEvent.index, latLng, pendingEvent.speed, pendingEvent.distance));
                                }
                                // Advances to the next event; iPendingEventIndex starts at 1
                                // because event 0 was taken before the loop.
                                pendingEvent = getEventAt(iPendingEventIndex++);
                                if (pendingEvent.type == EventKind.none) {
                                    //End of events processed
                                    applyEventStyle(EventKind.none);
                                    updateSegment(currentSegment, latLng, (float) dlineSpeed, dlineAltitude);
                                    currentState = ScanState.noEvents;
                                    bItemSet = false;
                                    dEventDistance = 0; //Reset for the next event
                                } else {
                                    //An event, so set current point
                                    if (lLocTime <= pendingEvent.startTime) {
                                        //Before the next event
                                        applyEventStyle(EventKind.none);
                                        // The crossing row also starts the gap segment, so the gap
                                        // joins directly onto the finished event.
                                        updateSegment(currentSegment, latLng, (float) dlineSpeed, dlineAltitude);
                                        currentState = ScanState.noEvent;
                                        bItemSet = false;
                                        dEventDistance = 0; //Reset for the next event
                                    } else {
                                        //In a track event block
                                        applyEventStyle(pendingEvent.type);
                                        // The row is already past the next event's start, so it
                                        // goes straight into that event's segment with no gap
                                        // segment between.
                                        updateSegment(currentSegment, latLng, (float)dlineSpeed, dlineAltitude);
                                        currentState = ScanState.event;
                                        bItemSet = false;
                                        dEventDistance = 0; //Reset for the next event
                                    }
                                }
                            }
                            break;
                    }
                } while (c.moveToNext());
            }
        }
    }

    /**
     * Returns a sentinel of kind none with zero times for an index past the end, so callers test
     * the type instead of the bounds.
     */
    private TrackEvent getEventAt(int iIndex) {
        if (iIndex < events.size())
            return events.get(iIndex);
        else
            return(new TrackEvent(EventKind.none, 0, 0, 0, new LatLng(0, 0), 0, 0));
    }

    /**
     * Adds the session's start and end items to trackItems through readStartEnd.
     */
    private void loadStartEndForSession(long lId) {
        Cursor c = database.getEventsForSession(lId);
        readStartEnd(c);
        c.close();
    }

    private void loadStartEndForRange(long lStart, long lEnd) {
        Cursor c = database.getEventsBetween(lStart, lEnd);
        readStartEnd(c);
        c.close();
    }

    /**
     * Adds a start item for the first type 1 row at the beginning and after each type 3 row, and
     * an end item for every type 3 row. Repeated type 1 rows before a type 3 row are ignored, and
     * other types add nothing.
     */
    private void readStartEnd(Cursor c) {
        if (c != null) {
            if (c.moveToFirst()) {
                boolean bStartDone = false;

                do {
                    switch (c.getInt(2)) {
                        case 1:
                            if (!bStartDone) {
                                // Start and end items use the row time for both times, with zero
                                // index, speed and distance.
                                trackItems.add(new TrackItem(TrackPointKind.start, c.getLong(1), c.getLong(1), 0, new LatLng(c.getDouble(4), c.getDouble(5)), 0, 0));
                                bStartDone = true;
                            }
                            break;
                        case 3:
                            trackItems.add(new TrackItem(TrackPointKind.end, c.getLong(1), c.getLong(1), 0, new LatLng(c.getDouble(4), c.getDouble(5)), 0, 0));
                            bStartDone = false;
                            break;
                    }
                } while (c.moveToNext());
            }
        }
    }

    private void loadSkiEndpointsForSession(long lId) {
        // Uses the same query as loadEventsForSession, but collects endpoint items instead of
        // events.
        Cursor c = database.getSkiEventsForSession(lId);
        readSkiEndpoints(c);
        c.close();
    }

    private void loadSkiEndpointsForRange(long lStart, long lEnd) {
        Cursor c = database.getSkiEventsBetween(lStart, lEnd);
        readSkiEndpoints(c);
        c.close();
    }

    /**
     * Adds endpoint items to trackItems. Types 1 and 2 place a start marker at the row's first
     * coordinate pair, and types 7 and 8 place an end marker at its second pair. Nothing is
     * cleared here; the tasks clear trackItems before calling it.
     */
    private void readSkiEndpoints(Cursor c) {
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    int iEventType = c.getInt(1);
                    long lEventStartTime = c.getLong(2);
                    long lEventEndTime = c.getLong(3);
                    double dEventDistance = c.getDouble(9);
                    int iEventIndex = Integer.parseInt(c.getString(15));

                    double dEventSpeed = c.getDouble(4);
                    LatLng latLngEvent = new LatLng(c.getDouble(11), c.getDouble(12));
                    LatLng latLngEventEnd = new LatLng(c.getDouble(13), c.getDouble(14));

                    switch (iEventType) {
                        case 1:
                            trackItems.add(new TrackItem(TrackPointKind.skiendStart, lEventStartTime, lEventEndTime, iEventIndex, latLngEvent, dEventSpeed, dEventDistance));
                            break;
                        case 7:
                            trackItems.add(new TrackItem(TrackPointKind.skiendEnd, lEventStartTime, lEventEndTime, iEventIndex, latLngEventEnd, dEventSpeed, dEventDistance));
                            break;
                        case 2:
                            trackItems.add(new TrackItem(TrackPointKind.liftendStart, lEventStartTime, lEventEndTime, iEventIndex, latLngEvent, dEventSpeed, dEventDistance));
                            break;
                        case 8:
                            trackItems.add(new TrackItem(TrackPointKind.liftendEnd, lEventStartTime, lEventEndTime, iEventIndex, latLngEventEnd, dEventSpeed, dEventDistance));
                            break;
                    }
                } while (c.moveToNext());
            }
        }
    }

    //Asynchronously compile display map with list of segments

    private void displayMap(long lStart, long lEnd) {
        // Follows the same sequence as displaySessionMap, but stores the range for RangeMapTask to
        // read in the background.
        isLoading = true;
        trackMapManager.clearMarkers();
        trackMapManager.resetBounds();
        Log2.log(TAG + "displayMap - start");
        rangeStart = lStart;
        rangeEnd = lEnd;
        currentSegment = null;
        new RangeMapTask().execute(0);
        Log2.log(TAG + "displayMap - end");
    }

    /**
     * Inflates the layout, sets up the pager and tabs, and computes the panel and map offsets. It
     * then creates the map controller and renderer and starts loading the map. It relies on the
     * context saved by onAttach, and a session passed in the arguments is displayed later, in
     * onMapSetUp.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_summary_display, container, false);
        layoutMetrics = new LayoutMetrics(context);
        viewPager = (CustomSummaryViewPager) rootView.findViewById(R.id.summary_viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.summary_viewPagerTabs);
        slidingPanel = (CustomSlidingLinearLayout) rootView.findViewById(R.id.summary_viewPager_Holder);
        summaryMapView = (MapView) rootView.findViewById(R.id.summary_map);
        SummaryPagerAdapter adapter = new SummaryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so all three pages stay in memory when
        // switching tabs.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setCurrentItem(1);    //By default select timeline tab
        viewPager.setPagingEnabled(true);
        tabLayout.setupWithViewPager(viewPager);
        database = SkimeisterDbHelper.getInstance(context);

        //Determine the positions of the various elements of the panel
        int visibleFragmentHeight = layoutMetrics.bodyHeight;
        int tabLayoutHeight = (int) getResources().getDimension(R.dimen.Summary_widget_tablayout_height);
        // Example: contentHeight 1800, bodyHeight 600 and tab height 100 give panelOffset 1100,
        // which puts the 700 px panel flush with the bottom of the content.
        panelOffset = layoutMetrics.contentHeight - visibleFragmentHeight - tabLayoutHeight;
        topPadding = 0;
        bottomPadding = (int) (context.getResources().getDimension(R.dimen.bottom_navigation_height) +
                context.getResources().getDimension(R.dimen.map_colour_bar_height));
        // With bottomPadding 200 and topPadding 0, the same example gives mapCenterY (1800 - 200)
        // / 2 = 800, the middle of the unpadded map area.
        mapCenterY = (layoutMetrics.contentHeight - topPadding - bottomPadding) / 2 + topPadding;
        // Continuing the example, panelHalfHeight 550 gives mapOffsetHidden -250,
        // mapOffsetCollapsed 450 and mapOffsetExpanded 1800 - 450 - 1100 = 250.
        panelHalfHeight = panelOffset / 2;
        mapOffsetHidden = panelHalfHeight - mapCenterY;
        mapOffsetCollapsed = mapCenterY + bottomPadding - panelHalfHeight;
        mapOffsetExpanded = layoutMetrics.contentHeight - mapOffsetCollapsed - panelOffset;

        //Move fragment off screen, with map partially showing
        slidingPanel.getLayoutParams().height = visibleFragmentHeight + tabLayoutHeight;
        // Starts in the collapsed layout, which matches isExpanded being false.
        slidingPanel.setTranslationY(panelOffset);
        summaryMapView.setTranslationY(mapOffsetHidden);
        isExpanded = false;

        //Initialise the map manager and image overlay
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // prefs must be assigned before loadPreferences here, and before saveMapType later.
        loadPreferences();
        // MapController receives this fragment, which implements MapController.MapCallbacks, along
        // with the stored map type and start location.
        trackMapManager = new MapController(this, initialMapType, initialLocation, database, context);
        overlayType = AppConfig.DisplayMode.Normal;
        trackPainter = new MapTrackRenderer(context, trackMapManager, rootView);
        trackPainter.init();

        //Initialise the map
        mapView = trackMapManager.findMapView(rootView, R.id.summary_map);
        trackMapManager.bindMapButtons(rootView);
        trackMapManager.bindMapTypeButtons(rootView);
        trackMapManager.bindBottomNavigation(rootView);
        trackMapManager.setButtonsVisible(true);
        trackMapManager.setMapTypeVisible(true);
        trackMapManager.setBottomNavigationVisible(false);
        trackMapManager.setRunsLiftsVisible(true);
        // The MapView gets onCreate before the map loads; onResume, onPause, onLowMemory,
        // onSaveInstanceState and onDestroy are forwarded further down.
        mapView.onCreate(savedInstanceState);

        trackMapManager.setPositionIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.mylocation));
        trackMapManager.setStartIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.mytracker));
        trackMapManager.loadMap();

        mapViewHolder = (CustomMapViewHolder) rootView.findViewById(R.id.summary_map_holder);
        mapViewHolder.setOnMapViewHolderListener(this);
        mapViewHolder.setInteractive(true);

        if (hasArgs) {
            //History is displayed once the map is set up
            sessionId = argSessionId;
            pendingDisplay = true;
            sessionStartTime = argStartTime;
            sessionEndTime = argEndTime;
            displayMode = DisplayMode.session;
            lastEventStart = 0;
        }

        return rootView;
    }

    /**
     * Keeps the context for onCreateView and registers the broadcast receivers. The cast throws
     * ClassCastException unless the host implements PanelListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //Store reference to context to interface with
        this.context = context;
        panelListener = (PanelListener)this.context;
        registerReceivers(this.context);
    }

    /**
     * Reads the arguments written by newInstance, and records in hasArgs whether a session was
     * passed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            argStartTime = getArguments().getLong("param1");
            argEndTime = getArguments().getLong("param2");
            argSessionId = getArguments().getLong("param3");
            hasArgs = true;
        } else {
            hasArgs = false;
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Forwards to the map controller's location marker update; this fragment keeps no state for
     * it.
     */
    public void addMarker(LatLng latLng, String strTitle, String strText) {
        trackMapManager.updateLocationMarker(latLng,strTitle, strText);
    }

    /**
     * Records the mode even while loading, so onPostExecute can reapply it. Normal shows segment
     * polylines and filtered markers and removes the highlight. Speed and Altitude turn on the
     * renderer's highlight, hide the polylines and, when expanded, show every marker.
     */
    @Override
    public void onDisplayModeChanged(AppConfig.DisplayMode dMode) {
        overlayType = dMode;
        if (isLoading) return;
        switch(dMode) {
            case Normal:
                updatePolylineVisibility(true);
                applyMarkerFilter(isExpanded ? MarkerFilter.selected : MarkerFilter.none);
                trackPainter.updateHighlight(false, dMode);
                break;
            case Speed:
                trackPainter.updateHighlight(true, AppConfig.DisplayMode.Speed);
                updatePolylineVisibility(false);
                applyMarkerFilter(isExpanded ? MarkerFilter.all : MarkerFilter.none);
                break;
            case Altitude:
                trackPainter.updateHighlight(true, AppConfig.DisplayMode.Altitude);
                updatePolylineVisibility(false);
                applyMarkerFilter(isExpanded ? MarkerFilter.all : MarkerFilter.none);
                break;
        }
    }

    /**
     * Only stores the flags. They take effect on the next applyMarkerFilter or
     * updatePolylineVisibility call, such as when the panel expands or the overlay mode changes.
     */
    @Override
    public void onFilterChanged(boolean bSki, boolean bLift, boolean bStartEnd) {
        showSkiMarkers = bSki;
        showLiftMarkers = bLift;
        showStartEnd = bStartEnd;
    }

    @Override
    public void onCameraIdle() {
    }

    /**
     * Turns off swiping between the pager's pages until enablePaging is called.
     */
    public void disablePaging() {
        viewPager.setPagingEnabled(false);
    }

    public void enablePaging() {
        viewPager.setPagingEnabled(true);
    }

    /**
     * Applies the collapsed padding once the map is ready, then runs any session display that
     * onCreateView deferred through pendingDisplay.
     */
    @Override
    public void onMapSetUp() {
        trackMapManager.setPadding(20, mapOffsetExpanded, 20, mapOffsetCollapsed);
        if (pendingDisplay) {
            displaySessionMap();
            pendingDisplay = false;
        }
    }

    /**
     * Unregisters the receivers with the context saved in onAttach, so that context must still be
     * set at this point.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        //Clear reference to the listener as it is no longer valid
        panelListener = null;
        unregisterReceivers(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onExpandRequested() {
        expandPanel();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Persists the current map type so loadPreferences restores it next time; trackMapManager must
     * still exist here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        saveMapType();
    }

    /**
     * Removes the four receivers added in registerReceivers, using the same LocalBroadcastManager
     * instance.
     */
    private void unregisterReceivers(Context context) {
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(backPressedReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(sessionSelectedReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(eventSelectedReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(sessionRestoreReceiver);
    }

    //Interface from activity:

    public interface PanelListener {
        /**
         * Called with true when the panel expands and with false when it collapses.
         */
        void setPanelVisible(boolean bVisible);
    }

    //Local enums and classes:

    private class TrackMarkerEntry {
        /**
         * Pairs a map marker with its kind, so applyMarkerFilter can pick the matching flag.
         */
        com.google.android.gms.maps.model.Marker marker;
        TrackPointKind kind;

        private TrackMarkerEntry(com.google.android.gms.maps.model.Marker marker, TrackPointKind kind) {
            this.marker = marker;
            this.kind = kind;
        }
    }

    /**
     * Describes one marker to create: its kind, times, event index, position, and the speed and
     * distance shown in its text.
     */
    private class TrackItem {
        TrackPointKind kind;
        long startTime;
        long endTime;
        int index;
        LatLng location;
        double speed;
        double distance;

        private TrackItem(TrackPointKind kind, long startTime, long endTime, int index, LatLng location, double speed, double distance) {
            this.kind = kind;
            this.startTime = startTime;
            this.endTime = endTime;
            this.index = index;
            this.location = location;
            this.speed = speed;
            this.distance = distance;
        }
    }

    /**
     * all and none ignore the flags, while selected applies showSkiMarkers, showLiftMarkers and
     * showStartEnd.
     */
    private enum MarkerFilter {
        all, none, selected
    }

    private enum TrackPointKind {
        ski, lift, start, pause, end, skiendStart, skiendEnd, liftendStart, liftendEnd
    }

    /**
     * none styles plain segments and also marks the sentinel that getEventAt returns past the last
     * event.
     */
    private enum EventKind {
        skiEvent, liftEvent, none
    }

    /**
     * One ski or lift event read from the database. startTime and endTime bound which location
     * rows buildSegments assigns to it, and distance sets where its marker goes.
     */
    private class TrackEvent {
        EventKind type;
        long startTime;
        long endTime;
        int index;
        LatLng location;
        double speed;
        double distance;

        private TrackEvent(EventKind type, long startTime, long endTime, int index, LatLng location, double speed, double distance) {
            this.type = type;
            this.startTime = startTime;
            this.endTime = endTime;
            this.index = index;
            this.location = location;
            this.speed = speed;
            this.distance = distance;
        }
    }

    /**
     * initial comes before the first row, noEvents after the last event, noEvent in a gap before
     * the pending event, and event inside the pending event.
     */
    private enum ScanState {
        initial, noEvents, noEvent, event
    }

    /**
     * Which view is shown: session after a session selection or restore, and event after an event
     * selection.
     */
    private enum DisplayMode {
        initial, session, event
    }

    /**
     * Loads a whole session off the UI thread. It resets segments, renderer, items and markers,
     * loads events, then endpoint and start/end items, and finally the location rows.
     */
    private class SessionMapTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... pNumbers) {
            Log2.log(TAG + "displayMapWithID - AsyncCreateMapTrackWithID start doInBackground");
            segments.clear();
            trackPainter.init();
            polylinesBuilt = false;
            trackItems.clear();
            markers.clear();
            // Order matters: loadSegmentsForSession needs events, and it appends its ski and lift
            // items after the endpoint and start/end items.
            loadEventsForSession(sessionId);
            loadSkiEndpointsForSession(sessionId);
            loadStartEndForSession(sessionId);
            loadSegmentsForSession(sessionId);
            Log2.log(TAG + "displayMapWithID - AsyncCreateMapTrackWithID end doInBackground");
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log2.log(TAG + "displayMapWithID - AsyncCreateMapTrackWithID start onPostExecute");
            isLoading = false;
            //Add markers and make visible in one action
            createMarkers();
            onDisplayModeChanged(overlayType);
            // Overrides the filter chosen by onDisplayModeChanged: every marker is shown when
            // expanded and none when collapsed.
            applyMarkerFilter(isExpanded ? MarkerFilter.all : MarkerFilter.none);
            trackMapManager.moveCameraToBounds();
            Log2.log(TAG + "displayMapWithID - AsyncCreateMapTrackWithID start onPostExecute");
        }
    }

    /**
     * Same as SessionMapTask, but limited to the rangeStart and rangeEnd stored by displayMap.
     */
    private class RangeMapTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... pNumbers) {
            Log2.log(TAG + "displayMap - AsyncCreateMapTrack start doInBackground");
            segments.clear();
            trackPainter.init();
            polylinesBuilt = false;
            trackItems.clear();
            markers.clear();

            loadEventsForRange(rangeStart, rangeEnd);
            loadSkiEndpointsForRange(rangeStart, rangeEnd);
            loadStartEndForRange(rangeStart, rangeEnd);
            loadSegmentsForRange(rangeStart, rangeEnd);
            Log2.log(TAG + "displayMap - AsyncCreateMapTrack end doInBackground");
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log2.log(TAG + "displayMap - AsyncCreateMapTrack start onPostExecute");
            isLoading = false;
            //Add markers and make visible in one action
            createMarkers();
            onDisplayModeChanged(overlayType);
            applyMarkerFilter(isExpanded ? MarkerFilter.all : MarkerFilter.none);
            trackMapManager.moveCameraToBounds();
            Log2.log(TAG + "displayMap - AsyncCreateMapTrack start onPostExecute");
        }
    }

    /**
     * Supplies the three summary pages, each created with the session values held when the pager
     * first requests that page.
     */
    public class SummaryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        SummaryPagerAdapter(android.support.v4.app.FragmentManager mgr) {
            super(mgr);
        }

        @Override
        public int getCount() {
            // Also used as the pager's offscreen page limit in onCreateView.
            return (3);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int pos) {
            android.support.v4.app.Fragment frag;
            switch (pos) {
                case 0:
                    //Argument is passed if a history item has been loaded and displayed on the map
                    frag = StatsDisplayFragment.newInstance(hasArgs, sessionStartTime, sessionEndTime, sessionId);
                    break;
                case 1:
                    frag = SessionTimelineFragment.newInstance(hasArgs, sessionStartTime, sessionEndTime, sessionId);
                    break;
                case 2:
                    frag = HistoryGraphFragment.newInstance(hasArgs, sessionStartTime, sessionEndTime, sessionId);
                    break;
                // Positions outside 0 to 2 return null; getCount keeps the pager within that
                // range.
                default:
                    frag = null;
                    break;
            }

            return(frag);
        }

        /**
         * Titles appear in the TabLayout through setupWithViewPager, in the same order as getItem.
         */
        @Override
        public CharSequence getPageTitle(int pos) {
            CharSequence title;
            switch (pos) {
                case 0:
                    title = ("Stats");
                    break;
                case 1:
                    title = ("Timeline");
                    break;
                case 2:
                    title = ("Graph");
                    break;
                default:
                    title = null;
            }
            return (title);
        }
    }
}
