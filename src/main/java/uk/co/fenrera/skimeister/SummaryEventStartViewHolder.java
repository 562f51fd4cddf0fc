/*
 * Shows an event-start entry in the summary list: its label, duration, location, timestamp, two
 * icons chosen by type, and distance, maximum speed and maximum altitude scaled and formatted
 * through DisplaySettings. The constructor looks up the views and resolves both background colours
 * once. bind then fills those views for each entry the RecyclerView assigns to this holder. Clicks
 * and long clicks on the container go to the listener together with the holder's adapter position,
 * which is read when the click happens.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SummaryEventStartViewHolder extends SummaryViewHolder implements View.OnClickListener, View.OnLongClickListener {

	public static final String TAG = SummaryEventStartViewHolder.class.getSimpleName();

	EventStartClickListener listener;

	private ImageView image;
	private ImageView vectorImage;
	private RelativeLayout container;
	private TextView typeText;
	private TextView durationText;
	private TextView timestampText;
	private TextView locationText;
	private TextView distanceText;
	private TextView distanceUnitText;
	private TextView maxSpeedText;
	private TextView maxSpeedUnitText;
	private TextView maxAltitudeText;
	private TextView maxAltitudeUnitText;
	private Context context;
	/**
	 * Resolved once per holder so that bind only has to choose between the two colours.
	 */
	private int selectedColor;
	private int normalColor;

	public SummaryEventStartViewHolder(final View view, final Context context, final EventStartClickListener listener) {
		super(view);

		this.listener = listener;
		this.context = context;

		selectedColor = android.support.v4.content.ContextCompat.getColor(this.context, R.color.colorSummaryListBackgroundSelected);
		normalColor = android.support.v4.content.ContextCompat.getColor(this.context, R.color.colorSummaryListBackground);

		this.image = (ImageView) view.findViewById(R.id.summary_event_image);
		this.vectorImage = (ImageView) view.findViewById(R.id.summary_event_image_vector);
		this.typeText = (TextView) view.findViewById(R.id.summary_event_type);
		this.durationText = (TextView) view.findViewById(R.id.summary_item_duration);
		this.locationText = (TextView) view.findViewById(R.id.summary_item_location);
		this.timestampText = (TextView) view.findViewById(R.id.summary_event_timestamp);
		this.distanceText = (TextView) view.findViewById(R.id.summary_item_distance);
		this.distanceUnitText = (TextView) view.findViewById(R.id.summary_item_distance_unit);
		this.maxSpeedText = (TextView) view.findViewById(R.id.summary_item_max_speed);
		this.maxSpeedUnitText = (TextView) view.findViewById(R.id.summary_item_max_speed_unit);
		this.maxAltitudeText = (TextView) view.findViewById(R.id.summary_item_max_altitude);
		this.maxAltitudeUnitText = (TextView) view.findViewById(R.id.summary_item_max_altitude_unit);
		this.container = (RelativeLayout) view.findViewById(R.id.summary_event_view);

		this.container.setOnClickListener(this);
		this.container.setOnLongClickListener(this);
	}

	@Override
	public void bind(final SummaryEntry entry) {
		typeText.setText(Utils.eventLabel(((SummaryEventStart) entry).type));
		// Duration is computed on each bind from the entry's end time minus its start time; no
		// duration is stored.
		durationText.setText(Utils.formatDuration(((SummaryEventStart) entry).endTime - ((SummaryEventStart) entry).startTime));
		locationText.setText(((SummaryEventStart) entry).location);

		// Each stored value is multiplied by its DisplaySettings factor before formatting, and the
		// unit text comes from the same settings, so the number and the unit agree. For example, a
		// factor of 0.5 shows a stored 10 as 5 in distanceFormat.
		distanceText.setText(DisplaySettings.distanceFormat.format(((SummaryEventStart) entry).distance * DisplaySettings.distanceFactor));
		distanceUnitText.setText(DisplaySettings.distanceUnit);
		maxSpeedText.setText(DisplaySettings.speedFormat.format(((SummaryEventStart) entry).maxSpeed * DisplaySettings.speedFactor));
		maxSpeedUnitText.setText(DisplaySettings.speedUnit);
		maxAltitudeText.setText(DisplaySettings.elevationFormat.format(((SummaryEventStart) entry).maxAltitude * DisplaySettings.altitudeFactor));
		maxAltitudeUnitText.setText(DisplaySettings.altitudeUnit);

		timestampText.setText(Utils.formatTime(((SummaryEventStart) entry).timestamp));

		image.setImageResource(Utils.stateIconLayered(((SummaryEventStart) entry).type));
		vectorImage.setImageResource(Utils.controlIcon(((SummaryEventStart) entry).type));

		// Set on every bind because holders are reused; without this a recycled row would keep the
		// previous entry's colour.
		container.setBackgroundColor(((SummaryEventStart) entry).selected ? selectedColor : normalColor);
	}

	@Override
	public void onClick(final View v) {
		// The position is read at click time rather than saved at bind, so it follows the current
		// layout.
		listener.onEventStartClick(v, getAdapterPosition());
	}

	@Override
	public boolean onLongClick(final View v) {
		listener.onEventStartLongClick(v, getAdapterPosition());
		// Returning false leaves the long press unconsumed, so the view can still report a click
		// on release.
		return false;
	}

	public interface EventStartClickListener {
		void onEventStartClick(View view, int position);

		void onEventStartLongClick(View view, int position);
	}
}
