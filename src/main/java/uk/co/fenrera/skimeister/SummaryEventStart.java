/*
 * Holds the session's header row for the timeline: start and end times, location, distance, top
 * speed, top altitude and session id. The constructor copies each argument into the public field
 * of the same name, and through SummaryEntry the row reports kind 2 and its start time.
 */
package uk.co.fenrera.skimeister;

/**
 * Timeline header row for the session: its times, location and totals.
 */
public class SummaryEventStart implements SummaryEntry {
	public int type;
	public long startTime;
	public long endTime;
	public long timestamp;
	public String location;
	public double distance;
	public double maxSpeed;
	public double maxAltitude;
	public long sessionId;
	public boolean selected;

	public SummaryEventStart(final int type, final long startTime, final long endTime, final long timestamp, final String location,
							 final double distance, final double maxSpeed, final double maxAltitude, final long sessionId, final boolean selected) {
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timestamp = timestamp;
		this.location = location;
		this.distance = distance;
		this.maxSpeed = maxSpeed;
		this.maxAltitude = maxAltitude;
		this.sessionId = sessionId;
		this.selected = selected;
	}

	@Override
	public int getType() {
		// Kind 2 sets the header apart from event rows (0) and run or lift rows (1); the type
		// field is not read here.
		return 2;
	}

	@Override
	public long getTime() {
		return startTime;
	}
}
