/*
 * Holds one session row's display values in public fields. getViewType returns TYPE_SESSION so a
 * list can tell it apart from HeaderItem, which returns TYPE_SEPARATOR.
 */
package uk.co.fenrera.skimeister;

/**
 * One recorded session in the history list.
 */
public class HistorySessionItem implements HistoryItem {

    public int imageRes;
    public String locationName;
    public double distance;
    public double maxSpeed;
    public double maxAltitude;
    public long startTime;
    public long endTime;
    public long sessionId;
    public boolean selected;

    /**
     * Copies every argument into its field as given, with no checks or defaults.
     */
    public HistorySessionItem(int imageRes, String locationName, double distance, double maxSpeed, double maxAltitude,
                              long startTime, long endTime, long sessionId, boolean selected) {
        this.imageRes = imageRes;
        this.locationName = locationName;
        this.distance = distance;
        this.maxSpeed = maxSpeed;
        this.maxAltitude = maxAltitude;
        this.startTime = startTime;
        this.endTime = endTime;
        this.sessionId = sessionId;
        this.selected = selected;
    }

    @Override
    public int getViewType() {
        return TYPE_SESSION;
    }
}
