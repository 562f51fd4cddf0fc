/*
 * Robolectric tests for the live statistics screen of MainActivity: the numbered stat tiles, the
 * expandable rows under stats_display_view_holder, and the picker that swaps a tile's stat.
 * Recording tests call startRecording first, which presses record and resets the shared static
 * clock and position. ride then feeds fixes that carry on from wherever the previous ride ended.
 * Picker tests open the picker with longPress, choose a cell with pick and close it with tick.
 */
package uk.co.fenrera.skimeister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveStatsTest {

    /**
     * Timestamp of the last fed fix in milliseconds; each fix adds 1000, so fixes arrive one
     * second apart.
     */
    private static long t;
    /**
     * Latitude and altitude of the last fix, carried over from one ride call to the next.
     */
    private static double lat, alt;

    /**
     * Feeds fixes whose altitude changes by climb metres each. Climbing steps latitude by +0.00004
     * per fix, while descending or level steps it by -0.0001. speed goes into every fix unchanged,
     * and the tiles show it as metres per second converted: 15 becomes 54.0 kph.
     */
    private static void ride(int fixes, double climb, float speed) {
        for (int i = 0; i < fixes; i++) {
            // The compound assignments run before the call, so the first fix already sits one step
            // from the start, e.g. 2495 m after a -5 climb from 2500.
            TestSessions.feedFix(lat += climb > 0 ? 0.00004 : -0.0001, 7.75, alt += climb, speed, t += 1000);
        }
    }

    private static MainActivity startRecording() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.pressRecord(activity);
        // Reset after pressing record, so each test starts from 2500 m at latitude 46.02 with the
        // current time.
        t = System.currentTimeMillis();
        lat = 46.02;
        alt = 2500.0;
        return activity;
    }

    /**
     * Joins a tile's label, value and unit with single spaces, so one string comparison checks all
     * three.
     */
    private static String tile(MainActivity activity, int nameId, int valueId, int unitId) {
        return ((TextView) activity.findViewById(nameId)).getText() + " " + ((TextView) activity.findViewById(valueId)).getText()
                + " " + ((TextView) activity.findViewById(unitId)).getText();
    }

    private static List<String> row(MainActivity activity, int index) {
        return AppLauncher.texts(((ViewGroup) activity.findViewById(R.id.stats_display_view_holder)).getChildAt(index));
    }

    private static void longPress(MainActivity activity, int tileId) {
        activity.findViewById(tileId).performLongClick();
        TestSessions.idle();
    }

    /**
     * page selects the ViewPager child and item the grid cell, both by position.
     */
    private static void pick(MainActivity activity, int page, int item) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.stats_selection_viewPager);
        GridView grid = (GridView) pager.getChildAt(page);
        grid.performItemClick(grid.getChildAt(item), item, 0);
        TestSessions.idle();
    }

    private static void tick(MainActivity activity) {
        activity.findViewById(R.id.statsSelectionTickFab).performClick();
        // Lets the tile animations finish inside the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tilesShowCurrentAndSessionValuesInTheChosenUnits() {
        // Worked numbers: 21 fixes at -5 m end at 2395 m, which is 7858 ft. The highest fix is the
        // first one, at 2495 m or 8186 ft. The last fix at 10 m/s shows 36.0 kph, and the earlier
        // 15 m/s gives the 54.0 kph maximum.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("speed_units", "kph").putString("altitude_units", "ft").commit();
        MainActivity activity = startRecording();
        ride(20, -5, 15f);
        ride(1, -5, 10f);
        assertEquals("speed 36.0 kph", tile(activity, R.id.lblStat_1, R.id.txtStat_1, R.id.txtUnit_1));
        assertEquals("max speed 54.0 kph", tile(activity, R.id.lblStat_2, R.id.txtStat_2, R.id.txtUnit_2));
        assertEquals("altitude 7858 ft", tile(activity, R.id.lblStat_3, R.id.txtStat_3, R.id.txtUnit_3));
        assertEquals("max altitude 8186 ft", tile(activity, R.id.lblStat_4, R.id.txtStat_4, R.id.txtUnit_4));
    }

    @Test
    public void statsListShowsSessionCurrentRunOrLiftAndADetailRowPerRunAndLift() {
        // Resolution 0 shows speeds as whole numbers: 12 m/s is about 26.8 mph and appears as 27.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("speed_resolution", "0").commit();
        MainActivity activity = startRecording();
        // A 300 m descent, then 100 fixes climbing 2 m each, so the session ends on a lift.
        ride(60, -5, 12f);
        ride(100, 2, 4f);
        List<String> lift = row(activity, 8);
        assertEquals("Current Lift", lift.get(0));
        assertTrue(Integer.parseInt(lift.get(2)) < Integer.parseInt(lift.get(5)));
        ride(60, -5, 12f);
        ViewGroup holder = (ViewGroup) activity.findViewById(R.id.stats_display_view_holder);
        // Clicking rows 2 and 8 opens their per-run and per-lift detail lines, which the later
        // assertions read at fixed positions within those rows.
        holder.getChildAt(2).performClick();
        holder.getChildAt(8).performClick();
        TestSessions.idle();
        assertEquals(Arrays.asList("Current Run", "Maximum: ", "27", "mph"), row(activity, 2).subList(0, 4));
        assertEquals(Arrays.asList("Run ", "1", "Maximum: ", "27", "mph"), row(activity, 2).subList(7, 12));
        lift = row(activity, 8);
        assertEquals(Arrays.asList("Lift ", "1", "Start: "), lift.subList(10, 13));
        assertTrue(Integer.parseInt(lift.get(13)) < Integer.parseInt(lift.get(16)));
        // The third ride moves 60 × 0.0001° of latitude, about 667 m, shown as 0.4 mi.
        assertEquals(Arrays.asList("Current Run", "Distance: ", "0.4", "mi"), row(activity, 11));
        // The two descents count as ski runs and the single climb as one lift.
        assertEquals(Arrays.asList("Runs", "Ski Runs: ", "2", "Lifts: ", "1"), row(activity, 17));
    }

    @Test
    public void longPressOnATileOpensThePicker() {
        MainActivity activity = TestSessions.startApp();
        longPress(activity, R.id.layoutStat_1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stats_select_container).getVisibility());
        assertTrue(((ImageView) activity.findViewById(R.id.statsSelectionTickFab)).getDrawable() != null);
        tick(activity);
    }

    @Test
    public void choosingAStatInThePickerChangesTheTile() {
        MainActivity activity = TestSessions.startApp();
        longPress(activity, R.id.layoutStat_1);
        pick(activity, 0, 3);
        assertEquals("ski max speed", ((TextView) activity.findViewById(R.id.lblStat_1)).getText().toString());
        tick(activity);
    }

    @Test
    public void tickClosesThePicker() {
        MainActivity activity = TestSessions.startApp();
        longPress(activity, R.id.layoutStat_1);
        tick(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.stats_select_container).getVisibility());
    }

    @Test
    public void chosenStatIsKeptAfterARestart() {
        MainActivity activity = TestSessions.startApp();
        longPress(activity, R.id.layoutStat_6);
        // Page 3, cell 6 holds ski runs; the choice must survive closeApp and a fresh startApp.
        pick(activity, 3, 6);
        tick(activity);
        TestSessions.closeApp();
        activity = TestSessions.startApp();
        assertEquals("ski runs", ((TextView) activity.findViewById(R.id.lblStat_6)).getText().toString());
    }

    @Test
    public void aStatAlreadyOnATileCannotBePickedAgain() {
        MainActivity activity = TestSessions.startApp();
        longPress(activity, R.id.layoutStat_2);
        // Cell 0 of page 0 is speed, which is already on tile 1, so tile 2 keeps max speed and
        // tile 1 is unchanged.
        pick(activity, 0, 0);
        tick(activity);
        assertEquals("max speed", ((TextView) activity.findViewById(R.id.lblStat_2)).getText().toString());
        assertEquals("speed", ((TextView) activity.findViewById(R.id.lblStat_1)).getText().toString());
    }
}
