/*
 * Common view of a summary-list entry: getType picks the view type in SummaryAdapter, and getTime
 * is the sort key in SummaryLoader.
 */
package uk.co.fenrera.skimeister;

public interface SummaryEntry {
	int getType();

	long getTime();
}
