/*
 * Holds one map track as parallel lists of points and timestamps, along with colour, width and
 * style settings for a main line and a highlight line. addPoint appends to both lists together.
 * stateAt places a time before, after or inside the track; when it returns contained it also
 * records the split position and the current point, which the history and recent point getters
 * rely on. The build methods turn the style settings into PolylineOptions, and the resulting
 * Polyline handles are stored back through setPolyline and setHighlight.
 */
package uk.co.fenrera.skimeister;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Polylines and metadata for map view</p>
 */


public class TrackPath
{
    /**
     * Kept the same length as timestamps; the shown code appends to both lists only in addPoint.
     */
    private List<LatLng> points = new ArrayList<>();
    private List<Long> timestamps = new ArrayList<>();
    private int colour;
    private float width;
    private TrackPath.LineMode style;
    private Polyline polyline;
    private Polyline highlight;
    private int highlightColour;
    private float highlightWidth;
    private LineMode highlightStyle;
    private AppConfig.TrackSegmentState state;
    private boolean visible;
    /**
     * The number of points with a timestamp at or before the time last found inside the track. It
     * stays 0 until stateAt returns contained.
     */
    private int splitIndex;
    private LatLng currentPoint;
    /**
     * Each build call changes and returns this same instance rather than a fresh one.
     */
    private PolylineOptions polylineOptions = new PolylineOptions();
    private PolylineOptions highlightOptions = new PolylineOptions();
    public static final String TAG = TrackPath.class.getSimpleName();

    public TrackPath()
    {
        points.clear();
        timestamps.clear();

        colour = 0xFF2196F3;
        width = 12.0F;
        style = LineMode.none;
        visible = true;
        splitIndex = 0;
        currentPoint = new LatLng(0.0d, 0.0d);

        // The highlight starts with the main line's look until setHighlightStyle changes it.
        highlightColour = colour;
        highlightWidth = width;
        highlightStyle = style;

        setState(AppConfig.TrackSegmentState.Active);
    }

    public LatLng getLastPoint()
    {
        return (points.isEmpty() ? null : points.get(points.size() - 1));
    }

    /**
     * Classifies by the first and last timestamps, then scans back from the end. With timestamps
     * 100, 200, 300 and a time of 250, the scan stops at index 2, so splitIndex becomes 2 and
     * currentPoint is the point stamped 200. A time equal to the last timestamp gives splitIndex
     * equal to the size.
     */
    public AppConfig.OverlapKind stateAt(long timestampMillis)
    {
        AppConfig.OverlapKind result = AppConfig.OverlapKind.nodata;
        int thisIndex = timestamps.size();

        if (thisIndex == 0)
        {
            result = AppConfig.OverlapKind.nodata;
        }
        else if (timestamps.get(timestamps.size() - 1) < timestampMillis)
        {
            // The whole of this path is in the past
            result = AppConfig.OverlapKind.after;
        }
        else if (timestamps.get(0) > timestampMillis)
        {
            // The whole of this path is after the selected time
            result = AppConfig.OverlapKind.before;
        }
        else
        {
            // The loop always stops by index 1, because the earlier branch ensured timestamps[0]
            // is not above the time.
            while (timestampMillis < timestamps.get(thisIndex - 1))
            {
                thisIndex--;
            }
            splitIndex = thisIndex;
            currentPoint = points.get(thisIndex - 1);
            result = AppConfig.OverlapKind.contained;
        }

        return result;
    }

    public void setStyle(final int colour, final float width, final LineMode style)
    {
        this.colour = colour;
        this.width = width;
        this.style = style;
    }

    public void addPoint(final LatLng point, final long timestampMillis)
    {
        points.add(point);
        timestamps.add(timestampMillis);
    }

    public void setPolyline(Polyline polyline)
    {
        this.polyline = polyline;
    }

    public void setState(AppConfig.TrackSegmentState state)
    {
        this.state = state;
    }

    public List<LatLng> getPoints()
    {
        return points;
    }

    public void setHighlightStyle(final int colour, final float width, final LineMode style)
    {
        this.highlightColour = colour;
        this.highlightWidth = width;
        this.highlightStyle = style;
    }

    public void setHighlight(Polyline highlight)
    {
        this.highlight = highlight;
    }

    /**
     * A live subList view of the first splitIndex points, empty while splitIndex is 0.
     */
    public List<LatLng> getHistoryPoints()
    {
        return points.subList(0, splitIndex);
    }

    public List<LatLng> getRecentPoints()
    {
        // Starts one point before the split, so it shares that point with the history list and the
        // two lines join. It needs splitIndex of at least 1, which only a contained result from
        // stateAt gives; subList rejects a start of -1.
        return points.subList(splitIndex - 1, points.size());
    }

    public int getColour()
    {
        return colour;
    }

    public float getWidth()
    {
        return width;
    }

    public LineMode getStyle()
    {
        return style;
    }

    public Polyline getPolyline()
    {
        return polyline;
    }

    public Polyline getHighlight()
    {
        return highlight;
    }

    public int getHighlightColour()
    {
        return highlightColour;
    }

    public float getHighlightWidth()
    {
        return highlightWidth;
    }

    public AppConfig.TrackSegmentState getState()
    {
        return state;
    }

    public LatLng getCurrentPoint()
    {
        return currentPoint;
    }

    public PolylineOptions buildPolylineOptions()
    {
        // Main style
        return polylineOptions.width(width).color(colour).visible(visible);
    }

    public PolylineOptions buildHighlightOptions()
    {
        // Highlighted style
        return highlightOptions.width(highlightWidth).color(highlightColour).visible(visible);
    }

    public enum LineMode
    {
        none,
        run,
        lift
    }
}
