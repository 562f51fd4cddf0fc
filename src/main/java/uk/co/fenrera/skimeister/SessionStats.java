/*
 * Process-wide holder for the session totals, the current ski and climb trips, and the last
 * finished trip of each.
 */
package uk.co.fenrera.skimeister;

public class SessionStats {
	public static final String TAG = SessionStats.class.getSimpleName();
	public static RunStats sessionStats;
	public static TripState skiStats;
	public static TripState climbStats;
	public static TripState lastSkiStats;
	public static TripState lastClimbStats;
}
