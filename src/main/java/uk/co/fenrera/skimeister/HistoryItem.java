/*
 * Row contract for the history list: getViewType returns TYPE_SEPARATOR for day headers and
 * TYPE_SESSION for sessions.
 */
package uk.co.fenrera.skimeister;

public interface HistoryItem {

	public static final int TYPE_SEPARATOR = 0;
	public static final int TYPE_SESSION = 1;

	public int getViewType();


}
