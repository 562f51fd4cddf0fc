/*
 * Hosts a session list and a session detail pane in two stacked frames, swapping which one is
 * visible instead of replacing fragments. Selections from the child fragments arrive through the
 * listener interfaces. They are relayed as local broadcasts carrying start and end times, or
 * forwarded straight to the TrackSummaryFragment. summaryMode and sessionSelected decide how back
 * and the action bar unwind: summary panel first, then the detail pane, then the activity itself.
 */
package uk.co.fenrera.skimeister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class History extends AppCompatActivity implements HistoryFragment.OnSessionSelectedListener,
           StatsDisplayFragment.OnFragmentInteractionListener,
           TrackSummaryFragment.PanelListener,
    SessionTimelineFragment.OnFragmentInteractionListener,
    HistoryGraphFragment.OnGraphTouchListener
{
    public static final String TAG = History.class.getSimpleName();

    FrameLayout listHolder;
    FrameLayout displayHolder;

    /**
     * Both fragments are created with the activity but are only added on a fresh start; after
     * recreation the fragment manager restores its own attached copies.
     */
    Fragment listFragment = new HistoryFragment();
    Fragment displayFragment = new TrackSummaryFragment();

    /**
     * Set by the summary fragment through setPanelVisible; while true, back is passed on as a
     * broadcast instead of changing panes.
     */
    boolean summaryMode = false;
    boolean sessionSelected = false;

    @Override
    public void onSessionSelected(long startTime, long endTime, long sessionId)
    {
        // Ignored while a session is already shown, so repeated selections do not rebroadcast
        // until back returns to the list.
        if(!sessionSelected)
        {
            // Receivers match on this exact action string and read the three extras by these keys.
            Intent intent = new Intent("uk.co.fenrera.skimeisterHISTORY_ITEM_SELECTED");
            intent.putExtra("uk.co.fenrera.skimeister.START_TIME_KEY", startTime);
            intent.putExtra("uk.co.fenrera.skimeister.END_TIME_KEY", endTime);
            intent.putExtra("uk.co.fenrera.skimeister.SESSION_KEY", sessionId);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            listHolder.setVisibility(View.INVISIBLE);
            displayHolder.setVisibility(View.VISIBLE);

            sessionSelected = true;
            getSupportActionBar().setTitle(Utils.formatDateLong(startTime));
        }
    }

    @Override
    public void onItemClick(View view, int position, long startTime, long endTime)
    {
        // Carries only a time range and changes no pane visibility or selection state.
        Intent intent = new Intent("uk.co.fenrera.skimeisterHISTORY_ITEM_EVENT_SELECTED");
        intent.putExtra("uk.co.fenrera.skimeister.START_TIME_KEY", startTime);
        intent.putExtra("uk.co.fenrera.skimeister.END_TIME_KEY", endTime);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The casts here and below expect the display frame to hold a TrackSummaryFragment, as added
     * in onCreate or found after recreation.
     */
    @Override
    public void onGraphSelected(LatLng position, String speed, String altitude)
    {
        ((TrackSummaryFragment)displayFragment).addMarker(position, speed, altitude);
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Closes this screen when the upgrade broadcast registered in onCreate arrives.
            finish();
        }
    };

    @Override
    public void setPanelVisible(boolean isVisible)
    {
        summaryMode = isVisible;
    }

    @Override
    public void onGraphDetail()
    {
        ((TrackSummaryFragment)displayFragment).disablePaging();
    }

    @Override
    public void onGraphDismissed()
    {
        ((TrackSummaryFragment)displayFragment).enablePaging();
    }

    @Override
    public void onBackPressed()
    {
        // Back unwinds one level per press: with the summary panel open it only sends a broadcast,
        // with a session shown it returns to the list, and otherwise the activity closes.
        if(summaryMode)
        {
            Intent intent = new Intent("uk.co.fenrera.skimeisterSUMMARY_MAP_BACK_PRESSED_KEY");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else if(sessionSelected)
        {
            listHolder.setVisibility(View.VISIBLE);
            displayHolder.setVisibility(View.INVISIBLE);
            sessionSelected = false;
            getSupportActionBar().setTitle(this.getResources().getString(R.string.app_name_history));
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        setContentView(R.layout.activity_history);
        listHolder = (FrameLayout)findViewById(R.id.history_list_fragment);
        displayHolder = (FrameLayout)findViewById(R.id.history_display_fragment);
        // Adding only when there is no saved state avoids duplicate fragments, because the
        // fragment manager re-adds the attached ones itself.
        if (savedInstanceState == null)
        {
            // Sessions may have been recorded or restored since the list was cached.
            HistoryManager.setLoading(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.history_list_fragment, listFragment)
                    .commit();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.history_display_fragment, displayFragment)
                    .commit();
        }
        else
        {
            // The new field instance is not attached after recreation, so it is replaced by the
            // restored fragment that the casts act on.
            displayFragment = getSupportFragmentManager().findFragmentById(R.id.history_display_fragment);
        }

        // Registered for the activity's whole life and removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter("uk.co.fenrera.skimeister.UPGRADE_TO_FULL_KEY"));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // While a session is shown, any menu item acts as back and is reported as handled.
        boolean retVal = true;

        if(sessionSelected)
        {
            onBackPressed();
        }
        else
        {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @Override
    public void sessionClick(View view)
    {
        // Carries no extras; receivers get only the action.
        Intent intent = new Intent("uk.co.fenrera.skimeisterHISTORY_ITEM_SESSION_SELECTED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
