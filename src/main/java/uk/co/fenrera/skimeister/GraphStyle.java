/*
 * Bundles the sizes and Paint objects that graph drawing code reads from public fields, with
 * defaults taken from colour and dimension resources. Margins, offsets and stroke widths are given
 * in dp and stored in pixels through Utils.dpToPx. The border and the time line stay off until
 * setBorder or setTimeLineStyle turns them on. values holds the SkiGraph series to draw and starts
 * empty.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class GraphStyle {
    public static final String logTag = GraphStyle.class.getSimpleName();

    Context context;
    /**
     * The series list; each GraphStyle starts with its own empty list.
     */
    public ArrayList<SkiGraph> values = new ArrayList<SkiGraph>();

    public float marginLeft;
    public float marginTop;
    public float marginRight;
    public float marginBottom;
    public float offsetX;
    public float offsetY;

    public boolean borderEnabled;
    public Paint borderPaint;

    public boolean timeLineEnabled;
    public Paint timeLinePaint;
    public Paint timeLineLabelPaint;
    public Paint circleOuterPaint;
    public Paint circleInnerPaint;
    public float gapSize;
    public float circleSize;
    public float circleInnerSize;
    public float circleCentreSize;
    public float circleGap;
    public float axisExtend;
    public float axisTextGap;

    public Paint backgroundPaint;
    public Paint noDataPaint;
    public String noDataText;

    public GraphStyle(Context context)
    {
        values.clear();
        this.context = context;
        // All margins and the X offset start at zero; only the Y offset has a default of 2.5 dp.
        marginLeft = Utils.dpToPx(this.context, 0.0f);
        marginTop = Utils.dpToPx(this.context, 0.0f);
        marginRight = Utils.dpToPx(this.context, 0.0f);
        marginBottom = Utils.dpToPx(this.context, 0.0f);
        offsetX = Utils.dpToPx(this.context, 0.0f);
        offsetY = Utils.dpToPx(this.context, 2.5f);

        borderEnabled = false;
        borderPaint = new Paint();
        borderPaint.setColor(ContextCompat.getColor(this.context, R.color.colorGraphBorderLine));
        borderPaint.setStrokeWidth(Utils.dpToPx(this.context, 1.0f));

        timeLineEnabled = false;
        timeLinePaint = new Paint();
        timeLinePaint.setColor(ContextCompat.getColor(this.context, R.color.colorGraphTimeLineHorizontal));
        timeLinePaint.setStrokeWidth(Utils.dpToPx(this.context, 1.0f));
        // getDimension already returns pixels, so resource sizes skip dpToPx.
        timeLinePaint.setTextSize(this.context.getResources().getDimension(R.dimen.Graph_time_line_horizontal_text_size));
        timeLinePaint.setTextAlign(Paint.Align.CENTER);
        // The label and circle paints stay plain Paint objects until setTimeLineStyle sets their
        // colour, stroke and text.
        timeLineLabelPaint = new Paint();
        circleOuterPaint = new Paint();
        circleInnerPaint = new Paint();
        gapSize = this.context.getResources().getDimension(R.dimen.Graph_gap);
        circleSize = this.context.getResources().getDimension(R.dimen.Graph_time_line_circle_size);
        circleInnerSize = this.context.getResources().getDimension(R.dimen.Graph_time_line_circle_inner_size);
        circleCentreSize = this.context.getResources().getDimension(R.dimen.Graph_time_line_circle_centre_size);
        circleGap = this.context.getResources().getDimension(R.dimen.Graph_time_line_circle_gap);
        axisExtend = this.context.getResources().getDimension(R.dimen.Graph_time_line_axis_extend);
        axisTextGap = this.context.getResources().getDimension(R.dimen.Graph_time_line_axis_text_gap);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.colorBackground));
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        noDataPaint = new Paint();
        noDataPaint.setColor(ContextCompat.getColor(this.context, R.color.colorGraphNoDataText));
        noDataPaint.setTextSize(this.context.getResources().getDimension(R.dimen.Graph_nodata_text_size));
        noDataPaint.setTextAlign(Paint.Align.CENTER);
        // Text and paint used when a graph has no data.
        noDataText = "No Data";
    }

    /**
     * Both offsets are taken in dp and stored in pixels.
     */
    public void setOffset(float left, float top) {
        offsetX = Utils.dpToPx(context, left);
        offsetY = Utils.dpToPx(context, top);
    }


    /**
     * The arguments run left, top, bottom, right, not the usual left, top, right, bottom order.
     */
    public void setMargins(float left, float top, float bottom, float right) {
        marginLeft = Utils.dpToPx(context, left);
        marginTop = Utils.dpToPx(context, top);
        marginBottom = Utils.dpToPx(context, bottom);
        marginRight = Utils.dpToPx(context, right);
    }

    /**
     * Turns the border on; color is an ARGB int and width is in dp.
     */
    public void setBorder(int color, float width) {
        borderEnabled = true;
        borderPaint.setColor(color);
        borderPaint.setStrokeWidth(Utils.dpToPx(context, width));
    }

    /**
     * Turns the time line on. Stroke widths are converted from dp, but text sizes and circleSize
     * are stored exactly as given. The label stroke width, text size and alignment are shared by
     * the label, inner-circle and outer-circle paints; circleTextColor goes to the inner paint and
     * circleColor to the outer one.
     */
    public void setTimeLineStyle(int lineColor, float lineWidth, float lineTextSize, Paint.Align lineTextAlign,
                                 int labelColor, float labelStrokeWidth, float labelTextSize, Paint.Align labelTextAlign,
                                 int circleColor, int circleTextColor, float circleSize) {
        timeLineEnabled = true;

        timeLinePaint.setColor(lineColor);
        timeLinePaint.setStrokeWidth(Utils.dpToPx(context, lineWidth));
        timeLinePaint.setTextSize(lineTextSize);
        timeLinePaint.setTextAlign(lineTextAlign);

        timeLineLabelPaint.setColor(labelColor);
        timeLineLabelPaint.setStrokeWidth(Utils.dpToPx(context, labelStrokeWidth));
        timeLineLabelPaint.setTextSize(labelTextSize);
        timeLineLabelPaint.setTextAlign(labelTextAlign);

        circleInnerPaint.setColor(circleTextColor);
        circleInnerPaint.setStrokeWidth(Utils.dpToPx(context, labelStrokeWidth));
        circleInnerPaint.setTextSize(labelTextSize);
        circleInnerPaint.setTextAlign(labelTextAlign);

        circleOuterPaint.setColor(circleColor);
        circleOuterPaint.setStrokeWidth(Utils.dpToPx(context, labelStrokeWidth));
        circleOuterPaint.setTextSize(labelTextSize);
        circleOuterPaint.setTextAlign(labelTextAlign);

        // Only the outer circle size is replaced; the inner, centre and gap sizes keep their
        // resource values.
        this.circleSize = circleSize;
    }
}
