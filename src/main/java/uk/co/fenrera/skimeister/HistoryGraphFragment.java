/*
 * Shows a stored track as a graph in two stacked CustomGraphViews: a full view for a whole session
 * and a detail view for one event's time range, only one of them visible at a time. Local
 * broadcasts drive it: a selected history item loads the full graph, a selected event loads the
 * detail graph, and a selected session switches back to the full graph without reloading. Each
 * view has its own TrackGraphController, and touches reported by either controller are passed on
 * to the host's OnGraphTouchListener. onAttach registers the receivers before onCreateView builds
 * the controllers they call, so the receivers rely on the view already existing.
 */
package uk.co.fenrera.skimeister;

import android.animation.Animator;
import android.animation.AnimatorInflater;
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
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;

public class HistoryGraphFragment extends Fragment implements TrackGraphController.TrackGraphListener {
    public static final String logTag = HistoryGraphFragment.class.getSimpleName();

    /**
     * initial means the full graph after a session load, session means the full graph reached by a
     * session selection, and event means the detail graph is showing an event range.
     */
    private enum ViewState { initial, session, event }

    /**
     * The host activity must implement this; onAttach rejects any other context.
     */
    public interface OnGraphTouchListener {
        void onGraphSelected(LatLng position, String speed, String altitude);
        void onGraphDetail();
        void onGraphDismissed();
    }

    private OnGraphTouchListener touchListener;

    private Context context;
    private LayoutMetrics screen;

    private ProgressBar loadingPanel;
    private Animator fadeOutFull;
    private Animator fadeOutDetail;
    private Animator fadeInFull;
    private Animator fadeInDetail;

    private CustomGraphView fullGraph;
    private CustomGraphView detailGraph;
    public GraphStyle fullModel;
    public GraphStyle detailModel;

    private TrackGraphController fullController;
    private TrackGraphController detailController;

    private ViewState viewState = ViewState.initial;
    /**
     * Start time of the event now in the detail graph, with 0 meaning none, so a repeated event
     * broadcast for the same start is ignored.
     */
    private long lastEventStart = 0;

    /**
     * Filled from the arguments by onCreate.
     */
    private long startTime;
    private long endTime;
    private long sessionId;

    /**
     * True only when the fragment was created with arguments, which makes onCreateView load
     * sessionId straight away.
     */
    private boolean hasArguments = false;

    /**
     * Handles a selected history item by reloading the full graph with that session's points. The
     * extras are read with get and unboxed to long, so a missing key gives null and the cast
     * throws.
     */
    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        long startTime = (long) extras.get("uk.co.fenrera.skimeister.START_TIME_KEY");
        long endTime = (long) extras.get("uk.co.fenrera.skimeister.END_TIME_KEY");
        long session = (long) extras.get("uk.co.fenrera.skimeister.SESSION_KEY");

        // Clearing first keeps the previous session's points from mixing into the new load.
        fullController.clearGraph();
        fullController.loadSessionPoints(session);

        fullGraph.setVisibility(View.VISIBLE);
        detailGraph.setVisibility(View.GONE);

        // Resetting lastEventStart to 0 lets the next event broadcast reload the detail graph even
        // if its start equals the last one.
        viewState = ViewState.initial;
        lastEventStart = 0;
        }
    };

    /**
     * Loads the detail graph for an event's start and end time and swaps it in for the full graph.
     */
    private BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            long startTime = (long) extras.get("uk.co.fenrera.skimeister.START_TIME_KEY");
            long endTime = (long) extras.get("uk.co.fenrera.skimeister.END_TIME_KEY");

            // For example, two broadcasts with start 5000 load once; the second finds
            // lastEventStart already 5000 and does nothing.
            if (lastEventStart != startTime) {
                detailController.clearGraph();
                detailController.loadRangePoints(startTime, endTime);

                fullGraph.setVisibility(View.GONE);
                detailGraph.setVisibility(View.VISIBLE);

                viewState = ViewState.event;
                lastEventStart = startTime;
            }
        }
    };

    /**
     * Switches back to the full graph without reloading it, so the detail graph keeps its points.
     * It does nothing when the state is already session.
     */
    private BroadcastReceiver selectedSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        if (viewState != ViewState.session) {
            fullGraph.setVisibility(View.VISIBLE);
            detailGraph.setVisibility(View.GONE);

            viewState = ViewState.session;
            lastEventStart = 0;
        }
            }
        };

    /**
     * Stores start, end and session under param1 to param3 only when _hasParameters is true;
     * otherwise the fragment stays empty until a history item broadcast arrives.
     */
    public static HistoryGraphFragment newInstance(boolean _hasParameters, long start, long end, long session) {
        HistoryGraphFragment fragment = new HistoryGraphFragment();

        if (_hasParameters) {
            Bundle args = new Bundle();

            args.putLong("param1", start);
            args.putLong("param2", end);
            args.putLong("param3", session);
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * The action strings must match the senders' exactly. Registration happens in onAttach and
     * unregistration in onDetach with the same saved context.
     */
    private void registerReceivers(Context _context) {
        LocalBroadcastManager.getInstance(_context).registerReceiver(sessionReceiver, new IntentFilter("uk.co.fenrera.skimeisterHISTORY_ITEM_SELECTED"));
        LocalBroadcastManager.getInstance(_context).registerReceiver(eventReceiver, new IntentFilter("uk.co.fenrera.skimeisterHISTORY_ITEM_EVENT_SELECTED"));
        LocalBroadcastManager.getInstance(_context).registerReceiver(selectedSessionReceiver, new IntentFilter("uk.co.fenrera.skimeisterHISTORY_ITEM_SESSION_SELECTED"));
    }

    private void unregisterReceivers(Context _context) {
        LocalBroadcastManager.getInstance(_context).unregisterReceiver(sessionReceiver);
        LocalBroadcastManager.getInstance(_context).unregisterReceiver(eventReceiver);
        LocalBroadcastManager.getInstance(_context).unregisterReceiver(selectedSessionReceiver);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public HistoryGraphFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph_display, container, false);
        screen = new LayoutMetrics(context);

        fullGraph = (CustomGraphView) view.findViewById(R.id.summary_graph_full);

        detailGraph = (CustomGraphView) view.findViewById(R.id.summary_graph_detail);

        loadingPanel = (ProgressBar) view.findViewById(R.id.summary_graph_loadingPanel);

        fadeOutFull = AnimatorInflater.loadAnimator(context, R.animator.fade_out);
        fadeOutFull.setTarget(fullGraph);

        fadeInFull = AnimatorInflater.loadAnimator(context, R.animator.fade_in);
        fadeInFull.setTarget(fullGraph);

        fadeOutDetail = AnimatorInflater.loadAnimator(context, R.animator.fade_out);
        fadeOutDetail.setTarget(detailGraph);

        fadeInDetail = AnimatorInflater.loadAnimator(context, R.animator.fade_in);
        fadeInDetail.setTarget(detailGraph);

        // Graph height is the body height less the top and bottom padding dimensions, each
        // truncated to int; for example 1000 − 40 − 60 gives 900 px.
        int layoutHeight = screen.bodyHeight - (int)context.getResources().getDimension(R.dimen.Graph_padding_top) - (int)context.getResources().getDimension(R.dimen.Graph_padding_bottom);

        fullModel = new GraphStyle(context);
        detailModel = new GraphStyle(context);

        // Both views get the height before buildGraph, so each controller builds for the same size
        // the view is laid out at.
        fullGraph.getLayoutParams().height = layoutHeight;
        detailGraph.getLayoutParams().height = layoutHeight;

        fullController = new TrackGraphController(fullGraph, context, this);
        detailController = new TrackGraphController(detailGraph, context, this);

        fullController.buildGraph(screen.screenWidth, layoutHeight);
        detailController.buildGraph(screen.screenWidth, layoutHeight);
        // Only the full-graph controller is given the progress bar.
        fullController.setProgressBar(loadingPanel);

        // Loads the session passed through newInstance and puts the fragment into the same state
        // sessionReceiver would.
        if (hasArguments) {
            fullController.loadSessionPoints(sessionId);

            fullGraph.setVisibility(View.VISIBLE);
            detailGraph.setVisibility(View.GONE);

            viewState = ViewState.initial;
            lastEventStart = 0;
        }

        return view;
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        if (_context instanceof OnGraphTouchListener) {
            touchListener = (OnGraphTouchListener)_context;
        } else {
            throw new RuntimeException(_context.toString() + " must implement OnGraphTouchListener");
        }

        this.context = _context;
        registerReceivers(this.context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (this.getArguments() != null) {
            startTime = this.getArguments().getLong("param1");
            endTime = this.getArguments().getLong("param2");
            sessionId = this.getArguments().getLong("param3");
            hasArguments = true;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPointSelected(LatLng latLng, String speed, String altitude) {
        touchListener.onGraphSelected(latLng, speed, altitude);
    }

    @Override
    public void onPointCleared() { touchListener.onGraphDismissed(); }

    @Override
    public void onRangeSelected() { touchListener.onGraphDetail(); }

    @Override
    public void onLoadFinished() {}

    @Override
    public void onDetach() {
        super.onDetach();
        touchListener = null;

        unregisterReceivers(context);
    }
}
