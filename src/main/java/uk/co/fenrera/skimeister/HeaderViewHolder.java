/*
 * Binds a history header row. It shows the period label, a session count with a singular or plural
 * word, and the total distance and maximum speed. Both values are converted with the shared
 * DisplaySettings factors and formats. The adapter creates this holder for separator rows, and
 * bind casts the item to HeaderItem.
 */
package uk.co.fenrera.skimeister;

import android.view.View;
import android.widget.TextView;

public class HeaderViewHolder extends HistoryViewHolder {

    private TextView periodText;
    private TextView sessionCountText;
    private TextView sessionsLabelText;
    private TextView distanceText;
    private TextView distanceUnitText;
    private TextView maxSpeedText;
    private TextView maxSpeedUnitText;

    public HeaderViewHolder(View v) {
        super(v);

        periodText = (TextView) v.findViewById(R.id.history_header_period);
        sessionCountText = (TextView) v.findViewById(R.id.history_header_number_of_sessions);
        sessionsLabelText = (TextView) v.findViewById(R.id.history_header_sessions_text);
        distanceText = (TextView) v.findViewById(R.id.history_header_distance);
        distanceUnitText = (TextView) v.findViewById(R.id.history_header_distance_unit);
        maxSpeedText = (TextView) v.findViewById(R.id.history_header_max_speed);
        maxSpeedUnitText = (TextView) v.findViewById(R.id.history_header_max_speed_unit);
    }

    @Override
    public void bind(HistoryItem item, boolean markedForDelete)  {
        periodText.setText(((HeaderItem)item).label);

        // Stored distance is multiplied by distanceFactor before formatting, so the unit text set
        // next must belong to the same setting.
        distanceText.setText(DisplaySettings.distanceFormat.format(((HeaderItem)item).totalDistance * DisplaySettings.distanceFactor));
        distanceUnitText.setText(DisplaySettings.distanceUnit);

        maxSpeedText.setText(DisplaySettings.speedFormat.format(((HeaderItem)item).maxSpeed * DisplaySettings.speedFactor));
        maxSpeedUnitText.setText(DisplaySettings.speedUnit);

        int sessionCount = ((HeaderItem)item).sessionCount;
        // A count of exactly one gives " session"; any other count, including 0, gives "
        // sessions". The leading space separates the word from the number.
        sessionsLabelText.setText(sessionCount == 1 ? " session" : " sessions");
        sessionCountText.setText(Integer.toString(sessionCount));

    }

}
