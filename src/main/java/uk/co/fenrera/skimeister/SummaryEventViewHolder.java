/*
 * Shows a plain event entry: a label and two icons chosen by the event type, an optional
 * timestamp, and a background that marks selection. The constructor looks up the views and colours
 * once. bind fills them for each assigned entry. Clicks and long clicks on the container are
 * passed to the listener with the holder's adapter position at the time of the click.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SummaryEventViewHolder extends SummaryViewHolder implements View.OnClickListener, View.OnLongClickListener {

	public static final String TAG = SummaryEventViewHolder.class.getSimpleName();

	EventClickListener listener;

	private ImageView image;
	private ImageView vectorImage;
	private RelativeLayout container;
	private TextView typeText;
	private TextView timestampText;
	private Context context;
	private int selectedColor;
	private int normalColor;

	public SummaryEventViewHolder(final View view, final Context context, final EventClickListener listener) {
		super(view);

		this.listener = listener;
		this.context = context;

		selectedColor = android.support.v4.content.ContextCompat.getColor(this.context, R.color.colorSummaryListBackgroundSelected);
		normalColor = android.support.v4.content.ContextCompat.getColor(this.context, R.color.colorSummaryListBackground);

		this.image = (ImageView) view.findViewById(R.id.summary_event_image);
		this.vectorImage = (ImageView) view.findViewById(R.id.summary_event_image_vector);
		this.typeText = (TextView) view.findViewById(R.id.summary_event_type);
		this.timestampText = (TextView) view.findViewById(R.id.summary_event_timestamp);
		this.container = (RelativeLayout) view.findViewById(R.id.summary_event_view);

		this.container.setOnClickListener(this);
		this.container.setOnLongClickListener(this);
	}

	@Override
	public void bind(final SummaryEntry entry) {
		typeText.setText(Utils.eventLabel(((SummaryEvent) entry).type));
		// A timestamp of 0 counts as no time and hides the view. The else branch must set VISIBLE
		// again because a recycled holder may have been hidden for an earlier entry.
		if (((SummaryEvent) entry).timestamp == 0) {
			timestampText.setVisibility(View.GONE);
		} else {
			timestampText.setText(Utils.formatTime(((SummaryEvent) entry).timestamp));
			timestampText.setVisibility(View.VISIBLE);
		}
		image.setImageResource(Utils.stateIconLayered(((SummaryEvent) entry).type));
		vectorImage.setImageResource(Utils.controlIcon(((SummaryEvent) entry).type));

		// Reset on every bind so that a reused holder matches its new entry's selected flag.
		container.setBackgroundColor(((SummaryEvent) entry).selected ? selectedColor : normalColor);
	}

	@Override
	public void onClick(final View v) {
		listener.onEventClick(v, getAdapterPosition());
	}

	@Override
	public boolean onLongClick(final View v) {
		listener.onEventLongClick(v, getAdapterPosition());
		// Returning false leaves the long press unconsumed, so a click can follow on release.
		return false;
	}

	public interface EventClickListener {
		void onEventClick(View view, int position);

		void onEventLongClick(View view, int position);
	}
}
