package uk.co.fenrera.skimeister;

/**
 * Period separator in the history list with the period's session count, total distance and top
 * speed.
 */
public class HeaderItem implements HistoryItem {

    public String label;
    public long startTime;
    public long endTime;
    public int sessionCount;
    public double totalDistance;
    public float maxSpeed;

    public HeaderItem(String label, long startTime, long endTime, int sessionCount, double totalDistance, float maxSpeed) {
        this.label = label;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sessionCount = sessionCount;
        this.totalDistance = totalDistance;
        this.maxSpeed = maxSpeed;
    }

    @Override
    public int getViewType() {
        // Tells the list code this row is a separator, not a session.
        return TYPE_SEPARATOR;
    }
}
