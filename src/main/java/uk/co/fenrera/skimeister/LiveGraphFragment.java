/*
 * Draws a live track graph while recording: each recording broadcast with a valid, non-zero
 * altitude adds one point to a TrackGraphController. The graph is redrawn only between onResume
 * and onPause. Event broadcasts clear the graph or save a range, and a restore broadcast reloads a
 * stored session's points. The host must implement OnGraphVisibilityListener, which learns when
 * loading finishes. onPointCleared and onRangeSelected go to static MainActivity methods.
 * Receivers are registered in onCreateView, after the controller exists, and unregistered in
 * onDetach.
 */
package uk.co.fenrera.skimeister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class LiveGraphFragment extends Fragment implements TrackGraphController.TrackGraphListener {
    public static final String logTag = LiveGraphFragment.class.getSimpleName();

    private Context context;
    private OnGraphVisibilityListener listener;

    private LayoutMetrics layout;
    private FrameLayout  viewContainer;
    private CustomGraphView graph;
    /**
     * True only between onResume and onPause. While false, points are still added but not redrawn;
     * onResume repaints them.
     */
    private boolean visible = false;

    private TrackGraphController controller;

    /**
     * Adds a point only when recording and valid are both true and altitude is non-zero; for
     * example, a fix with altitude 0.0 is skipped even while recording. Missing boolean or double
     * extras read as false or 0, so such a broadcast is dropped.
     */
    private BroadcastReceiver recordingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            boolean recording = extras.getBoolean("uk.co.fenrera.skimeister.RECORDING_KEY");
            boolean valid = extras.getBoolean("uk.co.fenrera.skimeister.VALIDITY_KEY");
            double altitude = extras.getDouble("uk.co.fenrera.skimeister.ALTITUDE_KEY");

            if (recording & valid && altitude != 0) {
                // Argument order is altitude as float, speed, then a LatLng built from the
                // latitude and longitude extras.
                controller.addPoint(
                        (float)extras.getDouble("uk.co.fenrera.skimeister.ALTITUDE_KEY"),
                        extras.getFloat("uk.co.fenrera.skimeister.SPEED_KEY"),
                        new LatLng(extras.getDouble("uk.co.fenrera.skimeister.LATITUDE_KEY"), extras.getDouble("uk.co.fenrera.skimeister.LONGITUDE_KEY"))
                );

                if (visible) {
                    controller.refreshGraph();
                }
            }
        }
    };

    private BroadcastReceiver backPressedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private BroadcastReceiver graphClickedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    private BroadcastReceiver skiEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            int type = (int)extras.get("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_TYPE");
            long time = (long)extras.get("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_TIME");

            switch (type) {
                default: {
                    break;
                }
            }

        }
    };

    /**
     * All three extras are unboxed from get, so each must be present as the right boxed type or
     * the cast throws.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            int type = (int) extras.get("uk.co.fenrera.skimeister.BROADCAST_EVENT_TYPE");
            long timestamp = (long) extras.get("uk.co.fenrera.skimeister.BROADCAST_EVENT_TIME");
            long id = (long)extras.get("uk.co.fenrera.skimeister.BROADCAST_EVENT_SESSIONID");

            // Types 1 and 4 clear the graph, and type 3 saves the range for the given time and
            // session. Other types are ignored.
            switch (type) {
                case 1: {
                    controller.clearGraph();
                    break;
                }

                case 3: {
                    controller.saveRange(timestamp, id);
                    break;
                }

                case 4: {
                    controller.clearGraph();
                    break;
                }
            }
        }
    };

    /**
     * Reloads the graph from the stored points of the session id in the broadcast. Both extras
     * must be present, since they are unboxed.
     */
    private BroadcastReceiver restoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            long id = (long) extras.get("uk.co.fenrera.skimeister.BROADCAST_RESTORE_SESSION");
            long time = (long) extras.get("uk.co.fenrera.skimeister.BROADCAST_RESTORE_TIME");

            controller.loadSessionPoints(id);
        }
    };

    /**
     * Action strings must match the senders' exactly. This runs from onCreateView, after the
     * controller is built, so no receiver sees a null controller.
     */
    private void registerReceivers(Context cx) {
        LocalBroadcastManager.getInstance(cx).registerReceiver(recordingReceiver, new IntentFilter("uk.co.fenrera.skimeister.GRAPH_KEY"));
        LocalBroadcastManager.getInstance(cx).registerReceiver(backPressedReceiver, new IntentFilter("uk.co.fenrera.skimeisterGRAPH_BACK_PRESSED_KEY"));
        LocalBroadcastManager.getInstance(cx).registerReceiver(graphClickedReceiver, new IntentFilter("uk.co.fenrera.skimeister.GRAPH_CLICKED_KEY"));
        LocalBroadcastManager.getInstance(cx).registerReceiver(skiEventReceiver, new IntentFilter("uk.co.fenrera.skimeisterBROADCAST_SKI_EVENT_KEY"));
        LocalBroadcastManager.getInstance(cx).registerReceiver(eventReceiver, new IntentFilter("uk.co.fenrera.skimeister.BROADCAST_EVENT_KEY"));
        LocalBroadcastManager.getInstance(cx).registerReceiver(restoreReceiver, new IntentFilter("uk.co.fenrera.skimeister.BROADCAST_RESTORE_KEY"));
    }

    private void unregisterReceivers(Context cx) {
        LocalBroadcastManager.getInstance(cx).unregisterReceiver(recordingReceiver);
        LocalBroadcastManager.getInstance(cx).unregisterReceiver(backPressedReceiver);
        LocalBroadcastManager.getInstance(cx).unregisterReceiver(graphClickedReceiver);
        LocalBroadcastManager.getInstance(cx).unregisterReceiver(skiEventReceiver);
        LocalBroadcastManager.getInstance(cx).unregisterReceiver(eventReceiver);
        LocalBroadcastManager.getInstance(cx).unregisterReceiver(restoreReceiver);
    }

    public static LiveGraphFragment newInstance(Context context) {
        return new LiveGraphFragment();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public LiveGraphFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph, container, false);

        viewContainer = (FrameLayout)view.findViewById(R.id.view_container);
        graph = (CustomGraphView)view.findViewById(R.id.graph);

        layout = new LayoutMetrics(context);
        // Moves the container down by centerY pixels; for example, centerY 640 draws its top 640
        // px below its laid-out position.
        viewContainer.setTranslationY(layout.centerY);
        // Height is the body height less the top and bottom padding dimensions; for example 1000 −
        // 40 − 60 gives 900 px.
        int layoutHeight = layout.bodyHeight - (int)context.getResources().getDimension(R.dimen.Graph_padding_top) - (int)context.getResources().getDimension(R.dimen.Graph_padding_bottom);

        graph.getLayoutParams().height = layoutHeight;

        controller = new TrackGraphController(graph, context, this);
        controller.buildGraph(layout.screenWidth, layoutHeight);
        registerReceivers(this.context);

        return view;
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        this.context = _context;
        this.listener = (OnGraphVisibilityListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPointSelected(LatLng _location, String _title, String _units) { }

    @Override
    public void onPointCleared() {
        // Graph touches are reported through static MainActivity methods rather than the listener.
        MainActivity.onGraphPointCleared();
    }

    @Override
    public void onLoadFinished() {
        // Tells the host the graph has content to show once the controller finishes loading.
        listener.onGraphVisibilityChanged(true);
    }

    @Override
    public void onRangeSelected() {
        MainActivity.onGraphRangeSelected();
    }

    @Override
    public void onDetach() {
        // Unregisters with the context saved in onAttach, matching the registration made in
        // onCreateView.
        super.onDetach();
        unregisterReceivers(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        // repaint the graph now that it is visible again
        controller.refreshGraph();
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Implemented by the host activity; receives true after each finished load.
     */
    public interface OnGraphVisibilityListener {
        void onGraphVisibilityChanged(boolean visibility);
    }
}
