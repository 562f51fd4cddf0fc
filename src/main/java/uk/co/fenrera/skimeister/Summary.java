package uk.co.fenrera.skimeister;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

/**
 * Shows the track summary for a time range and relays events from its fragments.
 */

public class Summary extends AppCompatActivity	implements StatsDisplayFragment.OnFragmentInteractionListener,
													TrackSummaryFragment.PanelListener,
													SessionTimelineFragment.OnFragmentInteractionListener,
													HistoryGraphFragment.OnGraphTouchListener
{
	public static final String TAG = Summary.class.getSimpleName();
	/**
	 * Starts as a plain instance so the casts in the listener methods always have a
	 * TrackSummaryFragment; onCreate replaces it with the one it adds or the restored one.
	 */
	Fragment summaryFragment = new TrackSummaryFragment();
	FrameLayout historyContainer;
	boolean mapVisible = false;
	boolean launchedFromIntent = false;		// Set when the activity was started with an intent

	@Override
	public void onItemClick(View view, int position, long startTime, long endTime) {		// Process the item clicked event from StatsDisplayFragment

		// The action string has no dot before HISTORY_ITEM, so receivers must register this exact
		// spelling.
		Intent intent = new Intent("uk.co.fenrera.skimeisterHISTORY_ITEM_EVENT_SELECTED");	// Broadcast a statistics update
		intent.putExtra("uk.co.fenrera.skimeister.START_TIME_KEY", startTime);
		intent.putExtra("uk.co.fenrera.skimeister.END_TIME_KEY", endTime);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	@Override
	public void onGraphSelected(LatLng position, String speed, String altitude) {
		((TrackSummaryFragment) summaryFragment ).addMarker(position, speed, altitude);
	}

	@Override
	public void setPanelVisible(boolean visible) {			// Records whether the map panel is showing
		mapVisible = visible;
	}

	@Override
	public void onGraphDetail() {							// Disables paging in the track summary
		((TrackSummaryFragment) summaryFragment ).disablePaging();
	}

	@Override
	public void onGraphDismissed() {						// Enables paging in the track summary again
		((TrackSummaryFragment) summaryFragment ).enablePaging();
	}

	@Override
	public void onBackPressed() {
		// While the map panel is showing, back is forwarded to the map by broadcast instead of
		// closing the activity.
		if (mapVisible) {
			Intent intent = new Intent("uk.co.fenrera.skimeisterSUMMARY_MAP_BACK_PRESSED_KEY");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);			// Let the map handle the back press
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Installed before the layout is built, so crashes during the rest of setup are also
		// reported.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));			// Allow processing of unexpected crashes

		final String START_TIME = "StartTime";
		final String END_TIME = "EndTime";
		final String SESSION_ID = "SessionID";

		setContentView(R.layout.activity_summary);

		historyContainer = (FrameLayout) findViewById( R.id.history_display_fragment );

		Intent intent = getIntent();
		if (intent != null) {
			// A missing start time defaults to 0 and a missing end time to now, so an intent with
			// no extras covers all data up to the present.
			long startTime = intent.getLongExtra(START_TIME, 0);					// Get the time slot to display
			long endTime = intent.getLongExtra(END_TIME, System.currentTimeMillis());
			long sessionID = intent.getLongExtra(SESSION_ID, 0);

			// On recreation the fragment manager restores the fragment itself; adding it again
			// would stack a second copy in the container.
			if (savedInstanceState == null) {
				summaryFragment = TrackSummaryFragment.newInstance(startTime, endTime, sessionID);
				getSupportFragmentManager().beginTransaction().add(R.id.history_display_fragment, summaryFragment).commit();
			} else {
				summaryFragment = getSupportFragmentManager().findFragmentById(R.id.history_display_fragment);
			}

			historyContainer.setVisibility( View.VISIBLE );
			launchedFromIntent = true;
		}

	}

	// When started from an intent, any menu item acts as the back button
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean response = false;
		if (launchedFromIntent) {
			onBackPressed();
			response = true;
		} else {
			response = super.onOptionsItemSelected( item );
		}
		return response;
	}

	@Override
	public void sessionClick(View view) {		// This is the broadcaster for session click
		Intent intent = new Intent("uk.co.fenrera.skimeisterHISTORY_ITEM_SESSION_SELECTED");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
