/*
 * Shows one session row and turns its clicks into SessionActionListener calls. bind fills the
 * texts from a HistorySessionItem, converted with DisplaySettings, and keeps the session's times,
 * location and id for later clicks. It also switches between the normal layout and an undo layout
 * when the row is marked for deletion. Click and long click are wired once, in the constructor.
 * The undo button's handler is set again on every bind, because a recycled holder shows a
 * different item.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SessionViewHolder extends HistoryViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public static final String TAG = SessionViewHolder.class.getSimpleName();
    private RelativeLayout itemLayout;
    private LinearLayout undoLayout;
    private ImageView itemImage;
    private TextView dateText;
    private TextView durationText;
    private TextView locationText;
    private TextView distanceText;
    private TextView distanceUnitText;
    private TextView maxSpeedText;
    private TextView maxSpeedUnitText;
    private TextView maxAltitudeText;
    private TextView maxAltitudeUnitText;
    private TextView undoButton;
    private TextView deletedText;
    /**
     * These four fields are copied from the last bound item, so clicks report that item's values
     * without asking the adapter.
     */
    private long startTime;
    private long endTime;
    private long sessionId;
    private String locationName;
    /**
     * Both colours are resolved once per holder rather than on every bind.
     */
    private int selectedBackgroundColor;
    private int backgroundColor;

    private Context context;

    SessionActionListener listener;

    public SessionViewHolder(View v, Context ctx, SessionActionListener l) {
        super(v);

        listener = l;
        context = ctx;

        selectedBackgroundColor = android.support.v4.content.ContextCompat.getColor(context, R.color.colorHistoryListChildBackgroundSelected);
        backgroundColor = android.support.v4.content.ContextCompat.getColor(context, R.color.colorHistoryListChildBackground);

        undoLayout = (LinearLayout) v.findViewById(R.id.history_item_undo_view);
        itemLayout = (RelativeLayout) v.findViewById(R.id.history_item_view);

        itemImage = (ImageView) v.findViewById(R.id.history_item_image);
        dateText = (TextView) v.findViewById(R.id.history_item_date);
        durationText = (TextView) v.findViewById(R.id.history_item_duration);
        locationText = (TextView) v.findViewById(R.id.history_item_location);
        distanceText = (TextView) v.findViewById(R.id.history_item_distance);
        distanceUnitText = (TextView) v.findViewById(R.id.history_item_distance_unit);
        maxSpeedText = (TextView) v.findViewById(R.id.history_item_max_speed);
        maxSpeedUnitText = (TextView) v.findViewById(R.id.history_item_max_speed_unit);
        maxAltitudeText = (TextView) v.findViewById(R.id.history_item_max_altitude);
        maxAltitudeUnitText = (TextView) v.findViewById(R.id.history_item_max_altitude_unit);
        undoButton = (TextView) v.findViewById(R.id.history_item_undo);
        deletedText = (TextView) v.findViewById(R.id.history_item_deleted);

        // Only the normal layout takes clicks; while it is INVISIBLE in undo mode it receives no
        // touches.
        itemLayout.setOnClickListener(this);
        itemLayout.setOnLongClickListener(this);
    }

    @Override
    public void bind(final HistoryItem item, boolean markedForDelete) {

        dateText.setText(Utils.formatDateLong(((HistorySessionItem) item).startTime));
        // Duration is not stored; it is endTime minus startTime.
        durationText.setText(Utils.formatDuration(((HistorySessionItem) item).endTime - ((HistorySessionItem) item).startTime));

        locationText.setText(((HistorySessionItem) item).locationName);

        // HeaderViewHolder uses the same format, factor and unit pairings, so the two stay in step.
        distanceText.setText(DisplaySettings.distanceFormat.format(((HistorySessionItem) item).distance * DisplaySettings.distanceFactor));
        distanceUnitText.setText(DisplaySettings.distanceUnit);

        maxSpeedText.setText(DisplaySettings.speedFormat.format(((HistorySessionItem) item).maxSpeed * DisplaySettings.speedFactor));
        maxSpeedUnitText.setText(DisplaySettings.speedUnit);

        maxAltitudeText.setText(DisplaySettings.elevationFormat.format(((HistorySessionItem) item).maxAltitude * DisplaySettings.altitudeFactor));
        maxAltitudeUnitText.setText(DisplaySettings.altitudeUnit);

        startTime = ((HistorySessionItem) item).startTime;
        endTime = ((HistorySessionItem) item).endTime;
        locationName = ((HistorySessionItem) item).locationName;
        sessionId = ((HistorySessionItem) item).sessionId;
        // The background is set on every bind so that a recycled holder does not keep the previous
        // item's highlight.
        itemLayout.setBackgroundColor(((HistorySessionItem) item).selected ? selectedBackgroundColor : backgroundColor);

        if (markedForDelete) {
            // undo button
            itemLayout.setVisibility(View.INVISIBLE);
            undoLayout.setVisibility(View.VISIBLE);
            // A new listener per bind captures this item, and undo passes the item itself rather
            // than a position.
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onUndoClicked(view, item);
                }
            });
        } else {
            itemLayout.setVisibility(View.VISIBLE);
            undoLayout.setVisibility(View.INVISIBLE);
            // Clearing the listener stops a recycled, unmarked row from firing undo for an earlier
            // item.
            undoButton.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View view) {
        // The adapter's forwarding listener ignores the position argument and passes on only the
        // cached session values.
        listener.onSessionClicked(view, this.getAdapterPosition(), startTime, endTime, locationName, sessionId);
    }

    @Override
    public boolean onLongClick(View view) {
        // enable haptic feedback
        view.setHapticFeedbackEnabled(true);
        listener.onSessionLongClicked(view, this.getAdapterPosition(), startTime, endTime, locationName, sessionId);
        // Consumed, so the long press does not also open the session.
        return true;
    }

    public interface SessionActionListener {
        void onSessionClicked(View view, int position, long startTime, long endTime, String locationName, long sessionId);
        void onUndoClicked(View view, HistoryItem item);
        void onSessionLongClicked(View view, int position, long startTime, long endTime, String locationName, long sessionId);
    }
}
