/*
 * Holds a pause or finish row of the session timeline in public fields; through SummaryEntry it
 * reports row kind 0 and its start time.
 */
package uk.co.fenrera.skimeister;

/**
 * Timeline row for a session event (pause or finish).
 */
public class SummaryEvent implements SummaryEntry {
	public int type;
	public long startTime;
	public long endTime;
	public long timestamp;
	public boolean selected;

	public SummaryEvent(final int type, final long startTime, final long endTime, final long timestamp, final boolean selected) {
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
		this.timestamp = timestamp;
		this.selected = selected;
	}

	@Override
	public int getType() {
		// The constant 0 sets this row kind apart from 1 (SummaryItem) and 2 (SummaryEventStart);
		// the type field is not read here.
		return 0;
	}

	@Override
	public long getTime() {
		return startTime;
	}
}
