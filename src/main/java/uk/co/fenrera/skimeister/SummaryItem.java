/*
 * Holds one run or lift row of the timeline, with its label, times, distance, top speed, vertical
 * and slope, in public fields. Through SummaryEntry it reports row kind 1 and its start time.
 */
package uk.co.fenrera.skimeister;

/**
 * Timeline row for a run or a lift.
 */
public class SummaryItem implements SummaryEntry {
	public int type;
	public String label;
	public long startTime;
	public long endTime;
	public double distance;
	public double maxSpeed;
	public double vertical;
	public double slope;
	public long timestamp;
	public boolean selected;

	public SummaryItem(final int type, final String label, final long startTime, final long endTime, final double distance,
					   final double maxSpeed, final double vertical, final double slope, final long timestamp, final boolean selected) {
		this.type = type;
		this.label = label;
		this.startTime = startTime;
		this.endTime = endTime;
		this.distance = distance;
		this.maxSpeed = maxSpeed;
		this.vertical = vertical;
		this.slope = slope;
		this.timestamp = timestamp;
		this.selected = selected;
	}

	@Override
	public int getType() {
		// Kind 1 covers both runs and lifts; only the stored type field can tell them apart.
		return 1;
	}

	@Override
	public long getTime() {
		return startTime;
	}
}
