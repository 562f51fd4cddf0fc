/*
 * Builds a two-series graph of altitude and speed for a CustomGraphView. It fills the graph live
 * through addPoint or from stored session data. buildGraph must run first, since it creates both
 * series that the loading and clearing methods write to. Loading first asks the database for
 * cached graph rows. If there are none, an AsyncTask reads raw locations off the UI thread into
 * lists and adds them to the series on the UI thread. Graph clicks, marker selection and zoom are
 * forwarded to the TrackGraphListener, and saveRange stores the current points through
 * insertGraphData.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class TrackGraphController implements CustomGraphView.OnCustomGraphViewClickListener {

    public static final String TAG = TrackGraphController.class.getSimpleName();

    // track graph data points
    private SkiGraph speedSeries;
    private SkiGraph altitudeSeries;
    public GraphStyle graph;
    private CustomGraphView graphView;

    SkimeisterDbHelper database = null;

    /**
     * sessionStartTime, rangeStart and rangeEnd carry query bounds to the load tasks; each is set
     * just before execute and read in doInBackground.
     */
    private long sessionStartTime = 0;
    private long rangeStart = 0;
    private long rangeEnd = 0;
    /**
     * Written by the load tasks on their background thread; the loading methods use a local cursor
     * of the same name instead.
     */
    private Cursor cursor;
    /**
     * Stays false until setProgressBar is called, so loads without a bar skip visibility changes.
     */
    private boolean showProgress = false;

    // asynchronous loads have a progress bar
    private ProgressBar progressBar;
    private Context context;

    // listener for graph events
    private TrackGraphListener listener;

    public TrackGraphController(CustomGraphView graphView, Context context, TrackGraphListener graphListener) {
        this.context = context;
        this.listener = graphListener;
        this.graphView = graphView;
        // Registers this controller for graph-view callbacks, which it forwards to graphListener.
        graphView.setOnCustomGraphViewClick(this);
        database = SkimeisterDbHelper.getInstance(context);
    }

    public GraphStyle buildGraph(float width, float height) {

        graph = new GraphStyle(context);

        graph.setMargins(24, 24, 16, 16);
        graph.setOffset(0, 0);
        graph.setTimeLineStyle(
                ContextCompat.getColor(context,R.color.colorGraphTimeLineHorizontal), 1,
                context.getResources().getDimension(R.dimen.Graph_time_line_horizontal_text_size), Paint.Align.CENTER,
                ContextCompat.getColor(context,R.color.colorGraphTimeLineVertical), 3,
                context.getResources().getDimension(R.dimen.Graph_time_line_vertical_text_size), Paint.Align.CENTER,
                ContextCompat.getColor(context,R.color.colorGraphTimeLineSpeed),
                ContextCompat.getColor(context,R.color.colorGraphTimeLineAltitude)
        , context.getResources().getDimension(R.dimen.Graph_time_line_circle_size));
        graph.setBorder(ContextCompat.getColor(context,R.color.colorGraphGridLine),1);

        // The view width minus 16 dp on each side; with a width of 1080 and dpToPx(16) giving 48,
        // the graph width is 984.
        int graphWidth = (int) (width - (Utils.dpToPx(context, 16) + Utils.dpToPx(context, 16)));

        // add altitude series
        altitudeSeries = new SkiGraph(context, "Altitude", AppConfig.UnitKind.Altitude, SkiGraph.GraphMode.Line, true, false, graphWidth, 1800, true, true, true);
        altitudeSeries.addMarker(4, AppConfig.EdgeSelection.topAndBottom, AppConfig.Alignment.centreHorizontal, ContextCompat.getColor(context,R.color.colorGraphGridLineAltitude), 1f);
        altitudeSeries.setLineStyle(ContextCompat.getColor(context,R.color.colorGraphAltitudeLine), 3, 192);
        altitudeSeries.setFillStyle(ContextCompat.getColor(context,R.color.colorGraphAltitudeFill), ContextCompat.getColor(context,R.color.colorGraphAltitudeFillStart), ContextCompat.getColor(context,R.color.colorGraphAltitudeFillEnd), 192);
        altitudeSeries.setSizes(100, 10, 100);
        altitudeSeries.setLabelStyle(ContextCompat.getColor(context,R.color.colorGraphGridLineLabelAltitude), context.getResources().getDimension(R.dimen.Graph_label_text_size), Paint.Align.CENTER);
        // The scale pairs use fractions of 14: altitude's 8/14 and speed's 6/14 add up to 1, and
        // speed's second value equals altitude's first.
        altitudeSeries.setScale(8.0f / 14.0f, 0);
        altitudeSeries.setRangeMode(1);
        altitudeSeries.setHighlighted(true);

        // Order matters: saveRange reads values.get(0) as altitude and values.get(1) as speed.
        graph.values.add(altitudeSeries);

        // add speed series
        speedSeries = new SkiGraph(context, "Speed", AppConfig.UnitKind.Speed, SkiGraph.GraphMode.Line, true, false, graphWidth, 1800, true, true, true);
        speedSeries.addMarker(4, AppConfig.EdgeSelection.topAndBottom, AppConfig.Alignment.centreHorizontal, ContextCompat.getColor(context,R.color.colorGraphGridLineSpeed), 1f);
        speedSeries.setLineStyle(ContextCompat.getColor(context,R.color.colorGraphSpeedLine), 3, 255);
        speedSeries.setFillStyle(ContextCompat.getColor(context,R.color.colorGraphSpeedFill), ContextCompat.getColor(context,R.color.colorGraphSpeedFillStart), ContextCompat.getColor(context,R.color.colorGraphSpeedFillEnd), 255);
        speedSeries.setSizes(2, 1, 5);
        speedSeries.setLabelStyle(ContextCompat.getColor(context,R.color.colorGraphGridLineLabelSpeed), context.getResources().getDimension(R.dimen.Graph_label_text_size), Paint.Align.CENTER);
        speedSeries.setScale(6f / 14f, 8.0f / 14.0f);
        speedSeries.setRangeMode(0);
        speedSeries.setHighlighted(true);

        graph.values.add(speedSeries);

        // pass graph and its size to the graph view
        graphView.setGraph(graph,height,width);

        return graph;
    }

    // custom graph view listener
    @Override
    public void onGraphClick() {
        // A graph click is reported as a range selection, and a zoom clears any selected point.
        listener.onRangeSelected();
    }

    @Override
    public void onMarkerSelected(LatLng latLng, String speed, String altitude) {
        listener.onPointSelected(latLng, speed, altitude);
    }

    @Override
    public void onGraphZoom() {
        listener.onPointCleared();
    }

    public void addPoint(float altitude, float speed, LatLng location) {
        // Both samples share one wall-clock timestamp, so the two series stay aligned point for
        // point.
        long time = System.currentTimeMillis();
        altitudeSeries.addSample(altitude,time,location);
        speedSeries.addSample(speed,time,location);
    }

    public void loadSessionPoints(long startTime) {
        // asynchronously populate graph from session points.
        // - if points are already in the graph database, load them quickly.
        // - if the are not in the graph database, load them from the main database asynchronously.
        Cursor cursor = database.getGraphDataForSession(startTime);
        // An empty cache starts a background load from raw locations; sessionStartTime is set
        // before execute so the task can read it.
        if (cursor.getCount() == 0) {
            SessionLoadTask loadTask = new SessionLoadTask();
            sessionStartTime = startTime;
            loadTask.execute(new SkimeisterDbHelper[]{database});
        } else {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long time = cursor.getLong(7);
                        altitudeSeries.addSample(cursor.getFloat(2),time,new LatLng(cursor.getDouble(4),cursor.getDouble(5)));
                        speedSeries.addSample(cursor.getFloat(3),time,new LatLng(cursor.getDouble(4),cursor.getDouble(5)));
                    } while (cursor.moveToNext());
                    refreshGraph();
                    // On the cached path onLoadFinished fires here, synchronously; on the
                    // background path it fires from onSessionLoaded.
                    listener.onLoadFinished();
                }
            }
        }
        // Closes this method's own cursor on both paths; the background task opens and closes
        // another one.
        cursor.close();
    }

    public void saveRange(long startTime, long endTime) {
        // Writes the full point lists of both series with the given time bounds.
        database.insertGraphData(graph.values.get(0).points,graph.values.get(1).points,startTime,endTime);
    }

    public void setProgressBar(ProgressBar progress) {
        progressBar = progress;
        showProgress = true;
    }

    /**
     * Same flow as loadSessionPoints, but bounded by start and end time, and it never calls
     * onLoadFinished.
     */
    public void loadRangePoints(long startTime, long endTime) {
        // asynchronously populate graph with a range of points.
        // - if points are already in the graph database, load them quickly.
        // - if they are not in the graph database, load them from the main database asynchronously.
        Cursor cursor = database.getGraphDataBetween(startTime, endTime);
        if (cursor.getCount() == 0) {
            RangeLoadTask loadTask = new RangeLoadTask();
            rangeStart = startTime;
            rangeEnd = endTime;
            loadTask.execute(new SkimeisterDbHelper[]{database});
        } else {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long time = cursor.getLong(7);
                        altitudeSeries.addSample(cursor.getFloat(2),time,new LatLng(cursor.getDouble(4),cursor.getDouble(5)));
                        speedSeries.addSample(cursor.getFloat(3),time,new LatLng(cursor.getDouble(4),cursor.getDouble(5)));
                    } while (cursor.moveToNext());
                    refreshGraph();
                }
            }
        }
        cursor.close();
    }

    /**
     * Empties the points and resets the range on both series, clears the view, then redraws it
     * empty.
     */
    public void clearGraph() {
        altitudeSeries.points.clear();
        speedSeries.points.clear();
        altitudeSeries.resetRange();
        speedSeries.resetRange();
        graphView.clear();
        refreshGraph();
    }

    public void refreshGraph() {
        graphView.refresh();
    }

    /**
     * Adds the points a load task read off the UI thread. Runs on the UI thread, which alone
     * changes the series.
     */
    private void addSamples(ArrayList<TrackPoint> altitudes, ArrayList<TrackPoint> speeds) {
        // Loops over the altitude list size; each task adds to both lists in the same step, so
        // they are the same length. Speed values travel in the TrackPoint altitude field.
        for (int i = 0; i < altitudes.size(); i++) {
            altitudeSeries.addSample(altitudes.get(i).altitude, altitudes.get(i).timestamp, altitudes.get(i).location);
            speedSeries.addSample(speeds.get(i).altitude, speeds.get(i).timestamp, speeds.get(i).location);
        }
    }

    /**
     * Reads session locations off the UI thread. On completion adds them to both series, redraws
     * and notifies the listener.
     */
    private class SessionLoadTask extends AsyncTask {
        /**
         * Filled on the background thread and read in onPostExecute, which AsyncTask runs on the
         * UI thread after doInBackground returns.
         */
        private ArrayList<TrackPoint> altitudes = new ArrayList<>();
        private ArrayList<TrackPoint> speeds = new ArrayList<>();

        @Override
        protected Object doInBackground(Object[] params) {
            return loadSessionInBackground((SkimeisterDbHelper[]) params);
        }

        protected Integer loadSessionInBackground(SkimeisterDbHelper ... params) {
            SkimeisterDbHelper db = params[0];
            // iterate over points and add to graph
            cursor = db.getSessionLocations(true, sessionStartTime);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long time = cursor.getLong(12);
                        altitudes.add(new TrackPoint(cursor.getFloat(5),time,new LatLng(cursor.getDouble(3),cursor.getDouble(4))));
                        speeds.add(new TrackPoint(cursor.getFloat(6),time,new LatLng(cursor.getDouble(3),cursor.getDouble(4))));
                    } while (cursor.moveToNext());
                }
            }

            cursor.close();

            // The result carries nothing; onSessionLoaded ignores its argument.
            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute, so the series are changed only there.
         */
        protected void onSessionLoaded(Integer count) {
            addSamples(altitudes, speeds);
            if (showProgress) {
                progressBar.setVisibility(View.GONE);
            }
            refreshGraph();
            listener.onLoadFinished();
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before the background read, so the bar can be
            // shown here.
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            onSessionLoaded((Integer) result);
        }
    }

    /**
     * Does the same background read as SessionLoadTask, over rangeStart to rangeEnd through
     * getLocationsBetween; when done it redraws but does not call onLoadFinished.
     */
    private class RangeLoadTask extends AsyncTask {
        private ArrayList<TrackPoint> altitudes = new ArrayList<>();
        private ArrayList<TrackPoint> speeds = new ArrayList<>();

        @Override
        protected Object doInBackground(Object[] params) {
            return loadRangeInBackground((SkimeisterDbHelper[]) params);
        }

        protected Integer loadRangeInBackground(SkimeisterDbHelper ... params) {
            SkimeisterDbHelper db = params[0];
            cursor = db.getLocationsBetween(true, rangeStart, rangeEnd);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        long time = cursor.getLong(12);
                        altitudes.add(new TrackPoint(cursor.getFloat(5),time,new LatLng(cursor.getDouble(3),cursor.getDouble(4))));
                        speeds.add(new TrackPoint(cursor.getFloat(6),time,new LatLng(cursor.getDouble(3),cursor.getDouble(4))));
                    } while (cursor.moveToNext());
                }
            }

            cursor.close();

            return null;
        }

        protected void onRangeLoaded(Integer count) {
            addSamples(altitudes, speeds);
            if (showProgress) {
                progressBar.setVisibility(View.GONE);
            }
            refreshGraph();
        }

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            onRangeLoaded((Integer) result);
        }
    }

    // listener for graph events
    public interface TrackGraphListener {
        /**
         * onRangeSelected follows a graph click, onPointCleared follows a zoom, and onLoadFinished
         * follows a full session load.
         */
        void onRangeSelected();
        void onPointSelected(LatLng latLng, String speed, String altitude);
        void onPointCleared();
        void onLoadFinished();
    }
}
