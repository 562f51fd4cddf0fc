/*
 * Plots each series of a GraphStyle in its own horizontal band as a line, an optional fill and
 * labelled grid lines, all on one time axis. That axis runs from the earliest first point to the
 * latest last point. setGraph supplies the style and desired size. onDraw converts timestamps with
 * timeToX and values with valueToY, which recompute the axis limits and each series' range on
 * every call. Touches turn an x position into a time, snap it to the nearest point of the first
 * series, store it in selectedTime and report position and formatted values to the listener;
 * drawTimeLine reads the same selection to draw its cursor.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

/**
 * Draws the series of a GraphStyle against time and lets the user pick a point on them.
 */
public class CustomGraphView extends View {

    /**
     * Null until setGraph is called; until then onDraw draws nothing and touches go to View's
     * default handling.
     */
    GraphStyle graph;
    private float graphHeight;
    private float graphWidth;
    /**
     * Must be set before the first touch on a graph with data, because the touch path calls it
     * directly.
     */
    OnCustomGraphViewClickListener listener;

    /**
     * selectedTime only means something while selected is true. dragged lasts for one gesture,
     * from ACTION_DOWN to ACTION_UP.
     */
    private boolean selected = false;
    private long selectedTime;
    private boolean dragged;

    public CustomGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCustomGraphViewClick(OnCustomGraphViewClickListener _listener) {
        listener = _listener;
    }

    public void setGraph(GraphStyle _graph, float height, float width) {
        graph = _graph;
        graphHeight = height;
        graphWidth = width;
        requestLayout();
        invalidate();
    }

    public void clear() {
        // Only drops the flag; callers must invalidate or call refresh before the cursor
        // disappears.
        selected = false;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets the parent's measure spec cap or override the size given to setGraph.
        setMeasuredDimension(resolveSize((int) graphWidth, widthMeasureSpec), resolveSize((int) graphHeight, heightMeasureSpec));
    }

    /**
     * Margins inset the plot from the view; offsets shift the whole plot without changing its
     * size.
     */
    private float left() { return graph.marginLeft + graph.offsetX; }
    private float top() { return graph.marginTop + graph.offsetY; }
    private float right() { return getWidth() - graph.marginRight + graph.offsetX; }
    private float bottom() { return getHeight() - graph.marginBottom + graph.offsetY; }

    private boolean hasData() {
        for (SkiGraph series : graph.values) {
            if (!series.points.isEmpty()) return true;
        }
        return false;
    }

    private long startTime() {
        // Long.MAX_VALUE survives only when every series is empty, so callers check hasData first.
        long time = Long.MAX_VALUE;
        for (SkiGraph series : graph.values) {
            if (!series.points.isEmpty()) time = Math.min(time, series.points.get(0).timestamp);
        }
        return time;
    }

    private long endTime() {
        long time = Long.MIN_VALUE;
        for (SkiGraph series : graph.values) {
            if (!series.points.isEmpty()) time = Math.max(time, series.points.get(series.points.size() - 1).timestamp);
        }
        return time;
    }

    private float timeToX(long time) {
        // Linear map from time to the plot width; Math.max(1, ...) keeps the divisor non-zero when
        // all points share a timestamp. Example: left 40, right 440, start 0, end 3600000 and time
        // 900000 give 40 + 400 * 0.25 = 140.
        return left() + (right() - left()) * (time - startTime()) / Math.max(1, endTime() - startTime());
    }

    // Range of a series: sizes are (minimum span, padding, rounding step); range mode 0 starts at zero.
    private float[] range(SkiGraph series) {
        // Example with a nonzero range mode, min 1203, max 1487, padding 20, step 50 and minimum
        // span 200. Low 1183 floors to 1150 and high 1507 ceils to 1550. Since 1550 exceeds 1150 +
        // 200, the range is 1150 to 1550.
        float low = series.rangeMode == 0 ? 0 : series.getMin() - series.rangePadding;
        float high = series.getMax() + series.rangePadding;
        low = (float) Math.floor(low / series.roundingStep) * series.roundingStep;
        high = (float) Math.ceil(high / series.roundingStep) * series.roundingStep;
        // Keeps the range at least minimumSpan tall, so a flat series still gets a band-high
        // scale.
        return new float[] { low, Math.max(high, low + series.minimumSpan) };
    }

    private float valueToY(SkiGraph series, float value) {
        float[] range = range(series);
        float height = (bottom() - top()) * series.heightFraction;
        // range[0] lands on the band's bottom edge and range[1] on its top; the band starts
        // topFraction of the plot height down and is heightFraction tall. Example: plot 0 to 400,
        // fractions 0.5 and 0.5, range 1150 to 1550, value 1350: 200 + 200 - 200 * 0.5 = 300.
        return top() + (bottom() - top()) * series.topFraction + height - height * (value - range[0]) / (range[1] - range[0]);
    }

    private String format(SkiGraph series, float value) {
        // The series' valueFormat picks the unit conversion, the decimal pattern and the unit
        // label; number and label are joined with a space.
        return new DecimalFormat(Utils.decimalPattern(series.valueFormat)).format(Utils.convertValue(series.valueFormat, value)) + " " + Utils.unitLabel(series.valueFormat);
    }

    private TrackPoint nearest(SkiGraph series, long time) {
        // Linear scan in which a tie keeps the earlier point, because the test is strict. The
        // series must not be empty, since the scan starts from get(0).
        TrackPoint best = series.points.get(0);
        for (TrackPoint point : series.points) {
            if (Math.abs(point.timestamp - time) < Math.abs(best.timestamp - time)) best = point;
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (graph == null) return;
        // The background goes first so everything paints over it, and the border goes last so it
        // sits on top.
        canvas.drawRect(0, 0, getWidth(), getHeight(), graph.backgroundPaint);
        if (!hasData()) {
            canvas.drawText(graph.noDataText, getWidth() / 2f, getHeight() / 2f, graph.noDataPaint);
        } else {
            for (SkiGraph series : graph.values) {
                if (!series.points.isEmpty()) drawSeries(canvas, series);
            }
            if (graph.timeLineEnabled) drawTimeLine(canvas);
        }
        if (graph.borderEnabled) {
            // drawLines takes four floats per segment, so these sixteen values are the four sides
            // of the plot rectangle.
            canvas.drawLines(new float[] { left(), top(), right(), top(), right(), top(), right(), bottom(),
                    right(), bottom(), left(), bottom(), left(), bottom(), left(), top() }, graph.borderPaint);
        }
    }

    private void drawSeries(Canvas canvas, SkiGraph series) {
        float bandTop = top() + (bottom() - top()) * series.topFraction;
        float bandBottom = bandTop + (bottom() - top()) * series.heightFraction;
        Path line = new Path();
        float x = 0, y = 0;
        for (int i = 0; i < series.points.size(); i++) {
            TrackPoint point = series.points.get(i);
            x = timeToX(point.timestamp);
            if (i == 0) {
                // The first point only starts the path; the lineTo to the same spot below is zero
                // length.
                line.moveTo(x, valueToY(series, point.altitude));
            } else if (series.mode == SkiGraph.GraphMode.Binary) {
                // In Binary mode the path first runs level at the previous value to the new x.
                // Each change is therefore drawn as a step, not a slope.
                line.lineTo(x, y);
            }
            y = valueToY(series, point.altitude);
            line.lineTo(x, y);
        }
        if (series.showFill) {
            // Copies the line, then closes it down to the band's bottom edge, from the last x back
            // to the first point's x.
            Path fill = new Path(line);
            fill.lineTo(x, bandBottom);
            fill.lineTo(timeToX(series.points.get(0).timestamp), bandBottom);
            fill.close();
            // The paint is reused across draws, so the shader is set back to null when not
            // highlighted; otherwise an earlier gradient would remain.
            series.fillPaint.setShader(series.highlighted ? new LinearGradient(0, bandTop, 0, bandBottom, series.fillColor, series.fillColorAlt, Shader.TileMode.CLAMP) : null);
            canvas.drawPath(fill, series.fillPaint);
        }
        if (series.showMarkers && series.markers.hasSegments) drawMarkers(canvas, series, bandTop, bandBottom);
        // Drawn last so the line sits above both the fill and the grid lines.
        if (series.showLine) canvas.drawPath(line, series.linePaint);
    }

    // Segment 0 is the bottom grid line and the last one the top; a segment's style places its value label inside the band.
    private void drawMarkers(Canvas canvas, SkiGraph series, float bandTop, float bandBottom) {
        float[] range = range(series);
        // With one segment, steps stays 1 and the division below never sees zero. Example with
        // five segments: steps is 4, so segment 2 sits halfway up the band and is labelled
        // range[0] plus half the range.
        int steps = Math.max(1, series.markers.segments.size() - 1);
        Paint text = series.textPaint;
        for (int i = 0; i < series.markers.segments.size(); i++) {
            LineSegment segment = series.markers.segments.get(i);
            float y = bandBottom - (bandBottom - bandTop) * i / steps;
            series.markerPaint.setColor(segment.color);
            series.markerPaint.setStrokeWidth(Utils.dpToPx(getContext(), segment.width));
            canvas.drawLine(left(), y, right(), y, series.markerPaint);
            if (segment.alignment == AppConfig.Alignment.none) continue;
            String label = format(series, range[0] + (range[1] - range[0]) * i / steps);
            float width = text.measureText(label);
            float centreX = (left() + right()) / 2;
            // By default only the top segment puts its label under its line, keeping the label
            // inside the band. top and bottom alignment override this choice; left and right move
            // the label to the plot edge instead.
            boolean below = i == steps && i > 0;
            switch (segment.alignment) {
                case left: centreX = left() + graph.gapSize + width / 2; break;
                case right: centreX = right() - graph.gapSize - width / 2; break;
                case top: below = false; break;
                case bottom: below = true; break;
            }
            // centreX is the label's centre, and this shift turns it into the anchor the paint's
            // alignment expects. With LEFT alignment the text starts width/2 left of centre.
            float shift = text.getTextAlign() == Paint.Align.LEFT ? -width / 2 : text.getTextAlign() == Paint.Align.RIGHT ? width / 2 : 0;
            canvas.drawText(label, centreX + shift, below ? y + graph.gapSize + text.getTextSize() : y - graph.gapSize, text);
        }
    }

    // Time axis with start and end times, and for a selected point a time cursor with a ringed circle and value on each series.
    private void drawTimeLine(Canvas canvas) {
        canvas.drawLine(left() - graph.axisExtend, bottom(), right() + graph.axisExtend, bottom(), graph.timeLinePaint);
        // The time labels sit below the axis by the gap plus one text height, because drawText
        // positions the baseline.
        float textY = bottom() + graph.axisTextGap + graph.timeLinePaint.getTextSize();
        canvas.drawText(Utils.formatTime(startTime()), left(), textY, graph.timeLinePaint);
        canvas.drawText(Utils.formatTime(endTime()), right(), textY, graph.timeLinePaint);
        if (!selected) return;
        float x = timeToX(selectedTime);
        canvas.drawLine(x, top() - graph.axisExtend, x, bottom() + graph.axisExtend, graph.timeLineLabelPaint);
        canvas.drawText(Utils.formatTime(selectedTime), x, top() - graph.axisExtend - graph.axisTextGap, graph.timeLineLabelPaint);
        for (SkiGraph series : graph.values) {
            if (series.points.isEmpty()) continue;
            TrackPoint point = nearest(series, selectedTime);
            float pointX = timeToX(point.timestamp);
            float y = valueToY(series, point.altitude);
            // Three concentric circles are drawn, the innermost in the background paint, which
            // leaves a coloured ring.
            canvas.drawCircle(pointX, y, graph.circleSize, graph.circleOuterPaint);
            canvas.drawCircle(pointX, y, graph.circleInnerSize, graph.circleInnerPaint);
            canvas.drawCircle(pointX, y, graph.circleCentreSize, graph.backgroundPaint);
            canvas.drawText(format(series, point.altitude), pointX, y - graph.circleSize - graph.circleGap, series.textPaint);
        }
    }

    // Selects the point under x and reports its position and the titled values of the speed and altitude series.
    private boolean select(float x) {
        if (!hasData()) return false;
        // x is clamped to the plot and then mapped linearly onto the time span. Example: left 40,
        // right 440 and x 140 give 0.25, so for a span of 0 to 3600000 the time is 900000.
        long time = startTime() + (long) ((endTime() - startTime()) * Math.min(1, Math.max(0, (x - left()) / (right() - left()))));
        // The selection snaps to the first series' nearest point, and that point's time is then
        // used for every series.
        TrackPoint point = nearest(graph.values.get(0), time);
        // Returns false when the snapped point is unchanged, so a move event can tell whether it
        // altered the selection.
        if (selected && point.timestamp == selectedTime) return false;
        selected = true;
        selectedTime = point.timestamp;
        String[] texts = new String[graph.values.size()];
        for (int i = 0; i < texts.length; i++) {
            SkiGraph series = graph.values.get(i);
            texts[i] = series.points.isEmpty() ? series.title : series.title + " " + format(series, nearest(series, selectedTime).altitude);
        }
        invalidate();
        // The last series' text is passed as the speed argument and the first series' text as
        // altitude.
        listener.onMarkerSelected(point.location, texts[texts.length - 1], texts[0]);
        return true;
    }

    // A tap selects a point (a graph click), a drag moves the selection, and a tap on a selected graph dismisses it.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (graph == null || !hasData()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN that creates a selection counts as dragged, so its UP keeps the
                // selection. A DOWN on an existing selection starts the gesture undragged.
                dragged = !selected;
                if (!selected) {
                    listener.onGraphClick();
                    select(event.getX());
                }
                // Consuming DOWN is what makes Android deliver the rest of the gesture to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Any move that changes the selected point marks the gesture as a drag.
                dragged |= select(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                // An UP with no drag on an existing selection clears it, redraws and reports
                // onGraphZoom.
                if (!dragged) {
                    clear();
                    invalidate();
                    listener.onGraphZoom();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnCustomGraphViewClickListener {
        void onGraphClick();
        void onMarkerSelected(LatLng latLng, String speed, String altitude);
        void onGraphZoom();
    }
}
