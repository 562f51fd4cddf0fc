/*
 * Shows a ski-run item: activity icons, the activity name followed by its label, a timestamp, and
 * distance, maximum speed, vertical drop and slope formatted through DisplaySettings. bind also
 * copies the entry's start and end times into fields. Clicks and long clicks then report those
 * times along with the adapter position, so the listener gets the time span without looking the
 * entry up.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SummaryItemViewHolder extends SummaryViewHolder implements View.OnClickListener, View.OnLongClickListener {

	public static final String TAG = SummaryItemViewHolder.class.getSimpleName();

	ItemClickListener listener;

	private ImageView image;
	private ImageView vectorImage;
	private RelativeLayout container;
	private TextView typeText;
	private TextView timestampText;
	private TextView distanceText;
	private TextView distanceUnitText;
	private TextView maxSpeedText;
	private TextView maxSpeedUnitText;
	private TextView verticalText;
	private TextView verticalUnitText;
	private TextView slopeText;
	private TextView slopeUnitText;

	private Context context;
	/**
	 * Copied from the last bound entry and 0 until the first bind; clicks report whatever was
	 * bound last.
	 */
	private long startTime;
	private long endTime;
	private int selectedColor;
	private int normalColor;

	public SummaryItemViewHolder(final View view, final Context context, final ItemClickListener listener) {
		super(view);

		this.listener = listener;
		this.context = context;

		selectedColor = android.support.v4.content.ContextCompat.getColor(this.context, R.color.colorSummaryListBackgroundSelected);
		normalColor = android.support.v4.content.ContextCompat.getColor(this.context, R.color.colorSummaryListBackground);

		image = (ImageView) view.findViewById(R.id.summary_item_image);
		vectorImage = (ImageView) view.findViewById(R.id.summary_item_image_vector);
		typeText = (TextView) view.findViewById(R.id.summary_item_type);
		timestampText = (TextView) view.findViewById(R.id.summary_item_timestamp);
		distanceText = (TextView) view.findViewById(R.id.summary_item_distance);
		distanceUnitText = (TextView) view.findViewById(R.id.summary_item_distance_unit);
		maxSpeedText = (TextView) view.findViewById(R.id.summary_item_max_speed);
		maxSpeedUnitText = (TextView) view.findViewById(R.id.summary_item_max_speed_unit);
		verticalText = (TextView) view.findViewById(R.id.summary_item_vertical);
		verticalUnitText = (TextView) view.findViewById(R.id.summary_item_vertical_unit);
		slopeText = (TextView) view.findViewById(R.id.summary_item_slope);
		slopeUnitText = (TextView) view.findViewById(R.id.summary_item_slope_unit);
		container = (RelativeLayout) view.findViewById(R.id.summary_item_view);

		container.setOnClickListener(this);
		container.setOnLongClickListener(this);
	}

	@Override
	public void bind(final SummaryEntry entry) {
		image.setImageResource(Utils.activityIconLayered(((SummaryItem) entry).type));
		vectorImage.setImageResource(Utils.activityIcon(((SummaryItem) entry).type));
		// The name and the label are joined with a single space.
		typeText.setText(Utils.activityName(((SummaryItem) entry).type) + " " + ((SummaryItem) entry).label);
		timestampText.setText(Utils.formatTime(((SummaryItem) entry).timestamp));
		distanceText.setText(DisplaySettings.distanceFormat.format(((SummaryItem) entry).distance * DisplaySettings.distanceFactor));
		distanceUnitText.setText(DisplaySettings.distanceUnit);
		maxSpeedText.setText(DisplaySettings.speedFormat.format(((SummaryItem) entry).maxSpeed * DisplaySettings.speedFactor));
		maxSpeedUnitText.setText(DisplaySettings.speedUnit);
		// Vertical uses the altitude factor and the altitude unit.
		verticalText.setText(DisplaySettings.elevationFormat.format(((SummaryItem) entry).vertical * DisplaySettings.altitudeFactor));
		verticalUnitText.setText(DisplaySettings.altitudeUnit);
		// Slope is formatted without any factor and shown with the degree symbol.
		slopeText.setText(DisplaySettings.slopeFormat.format(((SummaryItem) entry).slope));
		slopeUnitText.setText(DisplaySettings.degreesSymbol);

		// Overwritten on every bind, so a recycled holder reports the span of the entry it now
		// shows.
		startTime = ((SummaryItem) entry).startTime;
		endTime = ((SummaryItem) entry).endTime;

		container.setBackgroundColor(((SummaryItem) entry).selected ? selectedColor : normalColor);
	}

	@Override
	public void onClick(final View v) {
		listener.onItemClick(v, getAdapterPosition(), startTime, endTime);
	}

	@Override
	public boolean onLongClick(final View v) {
		listener.onItemLongClick(v, getAdapterPosition(), startTime, endTime);
		// Returning false leaves the long press unconsumed, so a click can also be reported on
		// release.
		return false;
	}

	public interface ItemClickListener {
		void onItemClick(View view, int position, long start, long end);

		void onItemLongClick(View view, int position, long start, long end);
	}
}
