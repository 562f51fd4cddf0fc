/*
 * Checks the session summary and history screens against sessions recorded through TestSessions.
 * It reads what they drew from the map stub's polyline and marker lists and from their views and
 * lists. The track is drawn on background threads, so most tests wait through waitFor, which mixes
 * short real sleeps with looper idling so both threads move on. Run and lift segments are told
 * apart by line colour. One test sets the billing flag, and it is cleared after every test so the
 * paid state does not carry over.
 */
package uk.co.fenrera.skimeister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    /**
     * visibleLineColours results are compared against these two colours to tell which kinds of
     * segment are on the map.
     */
    private static final int RUN_COLOUR = 0xFF4CAF50;
    private static final int LIFT_COLOUR = 0xFFF44336;

    /**
     * InAppBilling keeps the purchase flag in a static field that outlives a test, so it is reset
     * after each one.
     */
    @After
    public void unpaid() {
        InAppBilling.setPurchased(false);
    }

    /**
     * Polls up to 300 times, each round a 10 ms real sleep then idle, so about 3 s plus idling. A
     * last idle and check follow, which fail the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            TestSessions.sleep();
            TestSessions.idle();
        }
        TestSessions.idle();
        assertTrue(done.getAsBoolean());
    }

    /** Opens the summary of the session just recorded from the main menu and waits for its map. */
    private static Summary openLastSession(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_last_session);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Summary summary = Robolectric.buildActivity(Summary.class, intent).setup().get();
        GoogleMap map = map(summary);
        // Every session opened through this helper contains a lift, so a lift-coloured line shows
        // the track has been drawn.
        waitFor(() -> visibleLineColours(map).contains(LIFT_COLOUR));
        return summary;
    }

    private static GoogleMap map(Summary summary) {
        return ((MapView) summary.findViewById(R.id.summary_map)).getMap();
    }

    /**
     * Lines that are hidden or have no points are skipped, so a cleared or not yet filled line
     * does not count as drawn.
     */
    private static List<Integer> visibleLineColours(GoogleMap map) {
        List<Integer> colours = new ArrayList<>();
        for (GoogleMap.PolylineState line : map.polylines) {
            if (line.visible && !line.points.isEmpty()) colours.add(line.color);
        }
        return colours;
    }

    /**
     * Returns the first marker with exactly this title, or null. Callers read fields of the result
     * directly, so a missing marker fails with a NullPointerException.
     */
    private static GoogleMap.MarkerState marker(GoogleMap map, String title) {
        for (GoogleMap.MarkerState marker : map.markers) {
            if (title.equals(marker.title)) return marker;
        }
        return null;
    }

    /**
     * A down and an up at the same point 50 ms apart, which the view treats as a tap, then idle so
     * its handlers run.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSessions.idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mapPanelShowsTheSessionTrackAndExpandsOnTap() {
        MainActivity main = TestSessions.startApp();
        TestSessions.recordSession(main);
        Summary summary = openLastSession(main);
        GoogleMap map = map(summary);

        assertTrue(visibleLineColours(map).contains(RUN_COLOUR));
        // Before expansion there are two Ski End markers, one per descent in recordSession. Start
        // is hidden and the bottom navigation is invisible.
        assertEquals(2, map.markers.stream().filter(m -> "Ski End".equals(m.title)).count());
        assertFalse(marker(map, "Start").visible);
        assertEquals(View.INVISIBLE, summary.findViewById(R.id.bottom_navigation).getVisibility());

        // A tap on the map holder expands it. Start and Finish then show, and the bottom
        // navigation becomes visible.
        tap(summary.findViewById(R.id.summary_map_holder), 100, 50);
        waitFor(() -> marker(map, "Start").visible && marker(map, "Finish").visible);
        assertEquals(View.VISIBLE, summary.findViewById(R.id.bottom_navigation).getVisibility());
        // Opening the map-type control must show all five map buttons, each with an icon.
        summary.findViewById(R.id.btnMapType).performClick();
        for (int id : new int[] {R.id.btnBounds, R.id.btnCentre, R.id.btnMapNormal, R.id.btnMapSatellite, R.id.btnMapTerrain}) {
            ImageButton button = (ImageButton) summary.findViewById(id);
            assertTrue(button.isShown() && button.getDrawable() != null);
        }

        // Back with the map expanded is taken by the screen rather than finishing it.
        summary.onBackPressed();
        assertFalse(summary.isFinishing());
    }

    @Test
    public void statsPageShowsSessionAndRunFiguresFromTheFixes() {
        MainActivity main = TestSessions.startApp();
        TestSessions.recordSession(main);
        Summary summary = openLastSession(main);
        ViewGroup stats = (ViewGroup) summary.findViewById(R.id.summary_stats_display_view_holder);
        // The fixes report speeds of 12 and 4, so 12 is the maximum. It is converted and formatted
        // the way the screen does it.
        String maxSpeed = DisplaySettings.speedFormat.format(12 * DisplaySettings.speedFactor);

        // The stats holder's children are read by index: 1 is the session item and 2 is the ski
        // item.
        View session = stats.getChildAt(1);
        assertEquals("Session", text(session, R.id.stats_item_header));
        assertEquals(maxSpeed, text(session, R.id.stats_item_value_left));

        View ski = stats.getChildAt(2);
        // Clicking the ski item shows its detail list. The list's second row must show "2" and the
        // same maximum speed.
        ski.performClick();
        ViewGroup runs = (ViewGroup) ski.findViewById(R.id.stats_item_detail_view_holder);
        assertEquals(View.VISIBLE, runs.getVisibility());
        assertEquals(2, runs.getChildCount());
        assertEquals("2", text(runs.getChildAt(1), R.id.stats_detail_value));
        assertEquals(maxSpeed, text(runs.getChildAt(1), R.id.stats_detail_value_left));
    }

    @Test
    public void timelineListsTheSessionAndSelectsARunOnTheMap() {
        MainActivity main = TestSessions.startApp();
        TestSessions.pressRecord(main);
        // Records a session with a pause. There are 60 fixes 1 s apart descending at 12, then
        // record is pressed twice, then 150 fixes climbing at 4, 60 more descending, and stop.
        // This gives the six rows expected below.
        long t = System.currentTimeMillis();
        double lat = 46.02;
        double alt = 2500;
        for (int i = 0; i < 60; i++) TestSessions.feedFix(lat -= 0.0001, 7.75, alt -= 5, 12f, t += 1000);
        TestSessions.pressRecord(main);
        TestSessions.pressRecord(main);
        for (int i = 0; i < 150; i++) TestSessions.feedFix(lat += 0.00004, 7.751, alt += 2, 4f, t += 1000);
        for (int i = 0; i < 60; i++) TestSessions.feedFix(lat -= 0.0001, 7.752, alt -= 5, 12f, t += 1000);
        TestSessions.pressStop(main);
        Summary summary = openLastSession(main);

        RecyclerView list = (RecyclerView) summary.findViewById(R.id.timeline_RecyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound by hand through the adapter rather than read from laid-out
            // children, so every row is checked. Item rows have a type view plus timestamp and
            // distance, while event rows have only the event type.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            if (row.findViewById(R.id.summary_item_type) != null) {
                assertFalse(text(row, R.id.summary_item_timestamp).isEmpty());
                assertFalse(text(row, R.id.summary_item_distance).isEmpty());
                rows.add(text(row, R.id.summary_item_type));
            } else {
                rows.add(text(row, R.id.summary_event_type));
            }
        }
        assertEquals("[START, Run 1, PAUSE, Lift 1, Run 2, FINISH]", rows.toString());

        // Position 1 is Run 1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        GoogleMap map = map(summary);
        // The map is cleared before the run is drawn again, so both are waited for.
        waitFor(() -> !visibleLineColours(map).contains(LIFT_COLOUR) && visibleLineColours(map).contains(RUN_COLOUR));
        // Only one Ski End marker is left after the selection.
        assertEquals(1, map.markers.stream().filter(m -> "Ski End".equals(m.title)).count());
    }

    @Test
    public void graphPointBecomesAMarkerOnTheMap() {
        MainActivity main = TestSessions.startApp();
        TestSessions.recordSession(main);
        Summary summary = openLastSession(main);
        ((TabLayout) summary.findViewById(R.id.summary_viewPagerTabs)).getTabAt(2).select();
        TestSessions.idle();
        View graph = summary.findViewById(R.id.summary_graph_full);
        GoogleMap map = map(summary);

        // A tap in the middle of the graph must add a marker last in the list. The fixes span
        // latitudes 46.014 to 46.020, so any point on the track passes the bounds below except
        // fixes at exactly 46.02.
        tap(graph, graph.getWidth() / 2f, graph.getHeight() / 2f);
        GoogleMap.MarkerState point = map.markers.get(map.markers.size() - 1);
        assertTrue(point.title.startsWith("Speed"));
        assertTrue(point.position.latitude > 46.0 && point.position.latitude < 46.02);
    }

    @Test
    public void historySelectionShowsTheSessionInTheDetailView() {
        MainActivity main = TestSessions.startApp();
        TestSessions.recordSession(main);
        // History is opened with the purchase flag set.
        InAppBilling.setPurchased(true);
        shadowOf(main).clickMenuItem(R.id.action_history);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        History history = Robolectric.buildActivity(History.class, intent).setup().get();
        RecyclerView sessions = (RecyclerView) history.findViewById(R.id.historyListRecyclerView);
        waitFor(() -> sessions.getAdapter().getItemCount() == 2);

        sessions.getChildAt(1).findViewById(R.id.history_item_view).performClick();
        GoogleMap map = ((MapView) history.findViewById(R.id.summary_map)).getMap();
        waitFor(() -> visibleLineColours(map).contains(LIFT_COLOUR));
        RecyclerView timeline = (RecyclerView) history.findViewById(R.id.timeline_RecyclerView);
        waitFor(() -> timeline.getAdapter().getItemCount() == 5);
        assertEquals(View.VISIBLE, history.findViewById(R.id.history_display_fragment).getVisibility());
    }

    @Test
    public void graphDetailStopsPagingOfTheRestoredSummaryAfterRecreation() {
        // Each screen is built with no session and recreated, then onGraphDetail is called on the
        // new instance. The private pagingEnabled field of that instance's pager must then be
        // false.
        TestSessions.startApp();
        for (Class<? extends Activity> screen : Arrays.asList(History.class, Summary.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
                    new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
            controller.recreate();
            ((HistoryGraphFragment.OnGraphTouchListener) controller.get()).onGraphDetail();
            assertFalse((boolean) ReflectionHelpers.getField(controller.get().findViewById(R.id.summary_viewPager), "pagingEnabled"));
        }
    }

    @Test
    public void colourModeChangesDuringALoadLeaveTheWholeTrackDrawn() {
        MainActivity main = TestSessions.startApp();
        long id = TestSessions.recordSession(main);
        Summary summary = openLastSession(main);
        GoogleMap map = map(summary);
        // Baseline of the lines from the first full draw, compared at the end.
        List<Integer> lines = visibleLineColours(map);
        // Start and end of this session's Ski_Event row of type 1, sent as the time range of an
        // event selection.
        Cursor run = SkimeisterDbHelper.getInstance(main).getReadableDatabase().rawQuery(
                "SELECT start, end FROM Ski_Event WHERE type = 1 AND sessionID = ?", new String[] {Long.toString(id)});
        assertTrue(run.moveToFirst());
        // An event selection is sent first, then a whole-session selection. After each, the colour
        // mode is set again and again for 300 ms of real time, parking 50 µs between calls.
        Intent[] selections = {new Intent("uk.co.fenrera.skimeisterHISTORY_ITEM_EVENT_SELECTED")
                .putExtra("uk.co.fenrera.skimeister.START_TIME_KEY", run.getLong(0)).putExtra("uk.co.fenrera.skimeister.END_TIME_KEY", run.getLong(1)),
                new Intent("uk.co.fenrera.skimeisterHISTORY_ITEM_SESSION_SELECTED")};
        run.close();
        for (Intent selection : selections) {
            LocalBroadcastManager.getInstance(summary).sendBroadcastSync(selection);
            // The track loads on its own thread while the user changes the colour mode.
            for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; LockSupport.parkNanos(50000)) {
                ((TrackSummaryFragment) summary.summaryFragment).onDisplayModeChanged(AppConfig.DisplayMode.Normal);
            }
            waitFor(() -> !visibleLineColours(map).isEmpty());
        }
        // After the session selection the visible lines must match the baseline in count, order
        // and colour.
        assertEquals(lines, visibleLineColours(map));
    }
}
