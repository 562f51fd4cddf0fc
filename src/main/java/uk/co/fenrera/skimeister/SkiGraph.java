/*
 * Holds one graph trace's points together with the Paint and sizing settings used to draw it, and
 * limits how many points it keeps. addSample routes each sample by mode. Streaming keeps a sliding
 * window of the latest maxHistory samples. Compressing stores samples directly until maxPoints/2
 * have arrived, then stores only the highest of each group of compressionFactor samples; when the
 * list reaches maxPoints, compress roughly halves it and doubles the factor. getMax and getMin
 * scan the stored points when streaming and otherwise return running extremes kept over every
 * sample.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Points and paint settings for one graph trace
 */

public class SkiGraph {
    public static final String logTag = SkiGraph.class.getSimpleName();

    public enum GraphMode {
        Line,
        Binary
    }

    Context context;

    public Paint textPaint;
    public Paint linePaint;
    public Paint fillPaint;
    public Paint markerPaint;
    public Paint gridPaint;

    /**
     * Stored samples in arrival order. In compressing mode, an entry may stand for the peak of a
     * group of samples.
     */
    public ArrayList<TrackPoint> points = new ArrayList<>();

    public float heightFraction;
    public float topFraction;

    public GraphMode mode;
    public AppConfig.UnitKind valueFormat;

    private boolean compressing = false;
    private boolean streaming = false;
    /**
     * The initial values here are replaced by the constructor arguments. maxPoints is the size
     * that triggers compress, and half of it is where grouping starts.
     */
    private int maxPoints = 800;
    private int maxHistory = 60 * 30;
    /**
     * Counts samples accepted, not stored entries, so after compressing or window trimming it can
     * exceed points.size().
     */
    private int pointCount = 0;
    /**
     * Running extremes over every inserted sample, including ones later merged away.
     */
    private float maxSeen;
    private float minSeen;
    /**
     * Highest sample of the group being built by mergeInto.
     */
    private TrackPoint peakPoint;
    /**
     * Number of samples per stored point once past the half-way mark; it doubles with each
     * compress.
     */
    private int compressionFactor = 1;
    /**
     * Position within the current group, counting from 1 up to compressionFactor.
     */
    private int skipCounter = 1;

    public String title;
    public int minimumSpan;
    public int rangePadding;
    public int roundingStep;
    public int rangeMode;
    public boolean showLine;
    public boolean showFill;
    public boolean showMarkers;
    public boolean highlighted;

    public int fillColor;
    public int fillColorAlt;

    public MarkerSet markers = new MarkerSet();

    public SkiGraph(Context context, String _title, AppConfig.UnitKind _units, GraphMode _mode, boolean _compressing, boolean _streaming, int _maxPoints, int _maxHistory, boolean _showLine, boolean _showFill, boolean _showMarkers) {
        this.context = context;

        points.clear();
        rangeMode = 0;
        mode = _mode;
        compressing = _compressing;
        streaming = _streaming;
        maxPoints = _maxPoints;
        maxHistory = _maxHistory;
        showLine = _showLine;
        showFill = _showFill;
        showMarkers = _showMarkers;
        valueFormat = _units;

        pointCount = 0;
        // The extremes start at opposite ends of the float range, so the first sample sets both;
        // for example, a first altitude of 1200 makes max and min 1200.
        maxSeen = -Float.MAX_VALUE;
        minSeen = Float.MAX_VALUE;
        compressionFactor = 1;
        skipCounter = 1;
        // Placeholder peak with altitude 0, which a sample replaces whenever its altitude is at
        // least 0.
        peakPoint = new TrackPoint(0f, 0, new LatLng(0, 0));

        this.title = _title;

        heightFraction = 1f;
        // The top offset starts at zero and stays there until setScale sets it.
        topFraction = 0f;

        textPaint = new Paint();
        linePaint = new Paint();
        fillPaint = new Paint();
        markerPaint = new Paint();
        gridPaint = new Paint();

        linePaint.setColor(ContextCompat.getColor(this.context, R.color.colorGraphLine));
        // The 3 dp width is converted to pixels for the current screen density.
        linePaint.setStrokeWidth(Utils.dpToPx(this.context, 3f));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);

        fillPaint.setColor(ContextCompat.getColor(this.context, R.color.colorGraphFill));
        fillPaint.setStyle(Paint.Style.FILL);

        // Both fill colors start the same until setFillStyle gives a start and end pair.
        fillColor = ContextCompat.getColor(this.context, R.color.colorGraphFill);
        fillColorAlt = ContextCompat.getColor(this.context, R.color.colorGraphFill);

        textPaint.setColor(ContextCompat.getColor(this.context, R.color.colorGraphText));
        textPaint.setTextSize(this.context.getResources().getDimension(R.dimen.Graph_label_text_size));
        textPaint.setTextAlign(Paint.Align.CENTER);

        minimumSpan = 100;
        rangePadding = 10;
        roundingStep = 100;
        highlighted = false;
    }

    // Picks which of the two middle points of list[length..length+3] to drop, from the changes in slope
    private int pickMergeIndex(ArrayList<TrackPoint> list, int length) {
        float[] slope = new float[] { 0, 0, 0 };
        float[] diff = new float[] { 0, 0 };

        // Needs indices length to length+3, so the list must hold at least length+4 points.
        slope[0] = list.get(length + 1).altitude - list.get(length).altitude;
        slope[1] = list.get(length + 2).altitude - list.get(length + 1).altitude;
        slope[2] = list.get(length + 3).altitude - list.get(length + 2).altitude;

        diff[0] = Math.abs(slope[0] - slope[1]);
        diff[1] = Math.abs(slope[1] - slope[2]);

        // The point with the smaller change of slope is dropped. For example, altitudes 0, 10, 10,
        // 10 give diffs 10 and 0, so length+2 is removed and the corner at length+1 stays.
        if (diff[0] >= diff[1]) {
            return length + 2;
        } else {
            return length + 1;
        }
    }

    /**
     * On equal altitudes the first argument wins.
     */
    private TrackPoint higherPoint(TrackPoint first, TrackPoint second) {
        if (first.altitude >= second.altitude) {
            return first;
        } else {
            return second;
        }
    }

    /**
     * Sliding window for streaming mode. With maxHistory 1800, the 1801st sample removes index 0,
     * and because pointCount only resets in resetRange, every later sample evicts one too.
     */
    private void addPoint(TrackPoint _newPoint) {
        if (pointCount >= maxHistory) {
            points.remove(0);
        }

        points.add(_newPoint);
        pointCount++;
    }

    /**
     * With _increment 4, the first three samples only update peakPoint and raise skipCounter to 4.
     * The fourth stores a copy of the group's peak and restarts the count. The copy is what gets
     * stored, so zeroing peakPoint's altitude leaves the stored entry unchanged.
     */
    private void mergeInto(TrackPoint _point, int _increment) {
        peakPoint = higherPoint(_point, peakPoint);

        if (skipCounter < _increment) {
            skipCounter++;
        } else {
            points.add(new TrackPoint(peakPoint.altitude, peakPoint.timestamp, peakPoint.location));
            skipCounter = 1;
            peakPoint.altitude = 0;
        }
    }

    private void insertPoint(TrackPoint _newpoint) {
        maxSeen = Math.max(maxSeen, _newpoint.altitude);
        minSeen = Math.min(minSeen, _newpoint.altitude);

        if (compressing) {
            if (pointCount < maxPoints / 2) {
                // not at high water mark yet
                points.add(_newpoint);
            } else {
                // past the half-way mark: keep only the highest point of each group
                mergeInto(_newpoint, compressionFactor);
            }

            pointCount++;

            // The list grows by at most one entry per call and compress shrinks it well below
            // maxPoints, so an equality test is enough to catch each time it fills.
            if (points.size() == maxPoints) {
                // need to start collapsing
                compress();
            }
        } else {
            points.add(_newpoint);
            pointCount++;
        }
    }

    /**
     * Slides a four-point window from the front, removing one interior point per step; for 800
     * points the loop runs 399 times and leaves 401. Each removal shifts later points, so later
     * windows see the already thinned prefix.
     */
    private void compress() {
        int length = points.size();

        for (int i = 0; i < (length / 2) - 1; i++) {
            int merge = pickMergeIndex(points, i);
            points.remove(merge);
        }

        // Each pass halves the stored points, so each now stands for twice as many samples: 2
        // after the first pass, 4 after the second.
        compressionFactor = compressionFactor * 2;
    }

    /**
     * On an empty list this returns Integer.MIN_VALUE as a float.
     */
    private float maxValue() {
        float max = Integer.MIN_VALUE;
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).altitude > max) {
                max = points.get(i).altitude;
            }
        }

        return max;
    }

    /**
     * On an empty list this returns Integer.MAX_VALUE as a float.
     */
    private float minValue() {
        float min = Integer.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).altitude < min) {
                min = points.get(i).altitude;
            }
        }

        return min;
    }

    public void resetRange() {
        // The seen extremes only affect getMax and getMin when not streaming, since streaming mode
        // recomputes them from the points.
        maxSeen = -Float.MAX_VALUE;
        minSeen = Float.MAX_VALUE;
        // The points list is not cleared; only the counters restart, so compressing mode stores
        // samples directly again until it reaches the half-way mark.
        pointCount = 0;
        compressionFactor = 1;
        skipCounter = 1;
        peakPoint = new TrackPoint(0f, 0, new LatLng(0, 0));
    }

    /**
     * Fractions of the drawing height given to this trace and its top offset.
     */
    public void setScale(float _height, float _top) {
        heightFraction = _height;
        topFraction = _top;
    }

    public void addSample(float _altitude, long _unixtime, LatLng _location) {
        TrackPoint newPoint = new TrackPoint(_altitude, _unixtime, _location);

        if (streaming) {
            addPoint(newPoint);
        } else {
            insertPoint(newPoint);
        }
    }

    public void setRangeMode(int _mode) {
        rangeMode = _mode;
    }

    /**
     * setAlpha must follow setColor, because setColor also replaces the alpha channel. Width is
     * given in dp and converted to pixels.
     */
    public void setLineStyle(int _color, float _width, int _alpha) {
        linePaint.setColor(_color);
        linePaint.setStrokeWidth(Utils.dpToPx(context, _width));
        linePaint.setAlpha(_alpha);
    }

    /**
     * Size is used as pixels directly, unlike the line width, which is converted from dp.
     */
    public void setLabelStyle(int _color, float _size, Paint.Align _align) {
        textPaint.setColor(_color);
        textPaint.setTextSize(_size);
        textPaint.setTextAlign(_align);
    }

    public void setSizes(int _minimumSpan, int _padding, int _step) {
        minimumSpan = _minimumSpan;
        rangePadding = _padding;
        roundingStep = _step;
    }

    /**
     * fillPaint takes _color with _alpha applied after it. The start and end colors are stored
     * separately in fillColor and fillColorAlt.
     */
    public void setFillStyle(int _color, int _startColor, int _endColor, int _alpha) {
        fillPaint.setColor(_color);
        fillPaint.setAlpha(_alpha);
        fillColor = _startColor;
        fillColorAlt = _endColor;
    }

    /**
     * Segments accumulate across calls, while markerPaint keeps only the color and width of the
     * latest call.
     */
    public void addMarker(int _sections, AppConfig.EdgeSelection _style, AppConfig.Alignment _gravity, int _color, float _width) {
        markers.addSegments(_sections, _style, _gravity, _color, _width);
        markerPaint.setColor(_color);
        markerPaint.setStrokeWidth(Utils.dpToPx(context, _width));
    }

    public void setHighlighted(boolean _state) {
        highlighted = _state;
    }

    /**
     * When streaming this reflects only the points still in the window; otherwise it is the
     * highest altitude ever inserted, or -Float.MAX_VALUE before any sample.
     */
    public float getMax() {
        if (streaming) {
            return maxValue();
        } else {
            return maxSeen;
        }
    }

    /**
     * When streaming this reflects only the points still in the window; otherwise it is the lowest
     * altitude ever inserted, or Float.MAX_VALUE before any sample.
     */
    public float getMin() {
        if (streaming) {
            return minValue();
        } else {
            return minSeen;
        }
    }
}
