/*
 * Checks the History screen against the database: how rows are laid out and formatted, swipe
 * delete with undo, the retention rules that purge deleted sessions, GPX export by mail, and loads
 * that run at the same time. Tests record sessions with TestSessions, open History through the
 * menu with openHistory, and poll with waitForRows, because the list is filled off the main
 * thread. Time-driven behaviour is moved forward with after, which advances the main looper's
 * clock, while count reads tables directly with SQL. Locale and the purchase flag are global, so
 * restore resets both after each test; geocoding goes through TestSessions.ResortGeocoder.
 */
package uk.co.fenrera.skimeister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.InAppBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSessions.ResortGeocoder.class)
public class HistoryTest {

    /**
     * Captured when the test instance is created, so restore can put back the locale that the GPX
     * test changes.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        InAppBilling.setPurchased(false);
    }

    private static void setPrefs(boolean allowDelete, String retainDays) {
        // data_retain_time is a number of days held as a string: "0" deletes at once, "1" purges
        // after a day, "10" keeps the session restorable. commit makes the write synchronous,
        // before startApp reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("data_allow_delete", allowDelete).putString("data_retain_time", retainDays)
                .putString("altitude_resolution", "1").commit();
    }

    /** Opens History from the main menu and waits until its list holds count rows. */
    private static RecyclerView openHistory(MainActivity main, int count) throws InterruptedException {
        // The purchase flag is left on here; restore clears it after each test.
        InAppBilling.setPurchased(true);
        shadowOf(main).clickMenuItem(R.id.action_history);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        History history = Robolectric.buildActivity(History.class, intent).setup().get();
        RecyclerView list = (RecyclerView) history.findViewById(R.id.historyListRecyclerView);
        waitForRows(list, count);
        return list;
    }

    /** The list is built on a worker thread and handed to the main looper. */
    private static void waitForRows(RecyclerView list, int count) throws InterruptedException {
        // Polls every 300 ms up to a 20 s wall-clock limit, idling the main looper each round so
        // that results posted by the worker are applied.
        long end = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(300);
            TestSessions.idle();
        } while (list.getAdapter().getItemCount() != count && System.currentTimeMillis() < end);
        assertEquals(count, list.getAdapter().getItemCount());
    }

    private static void after(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags a row from its right edge most of the way to the left, as a finger would. */
    static void swipeLeft(RecyclerView list, View row) {
        // The touch starts at the row's vertical middle, 2 px inside the list's right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves 20 ms apart step x down by x/20 each time, so the last move reaches 0. For
        // example, with a width of 402, x goes 400, 380, 360 and so on to 0. UP follows at x 1 at
        // 420 ms, and one second of looper time lets the swipe settle.
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * x / 20, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 1, y, 0));
        after(1000);
    }

    private static int count(String sql, long id) {
        // id is bound as the only ? argument, so sql must take one parameter and return an integer
        // first column, such as COUNT(*).
        Cursor c = SkimeisterDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery(sql, new String[] {Long.toString(id)});
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRecordedSessionsUnderTheirHeader() throws Exception {
        MainActivity main = TestSessions.startApp();
        // Sets the resort that the geocoder returns, which History shows country first as
        // "Switzerland, Zermatt".
        TestSessions.setResort("Zermatt", "Switzerland");
        // The full version watches the battery while recording; the device has one.
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TestSessions.recordSession(main);
        ((History) openHistory(main, 2).getContext()).finish();
        // The first History is finished after showing 2 rows (header plus one session), so
        // reopening after this second recording must show 3 rows with both sessions under one
        // header.
        long id = TestSessions.recordSession(main);
        RecyclerView list = openHistory(main, 3);

        View header = list.getChildAt(0);
        // The checks below compare row 1 with the session just recorded, so the newest session
        // comes first under the header.
        View row = list.getChildAt(1);
        // Reads the stored summary of the second session; its start time decides the header's
        // relative date.
        Cursor c = SkimeisterDbHelper.getInstance(main).getReadableDatabase().rawQuery(
                "SELECT distance, maxSpeed, maxAltitude, start FROM Ski_Event WHERE type = 5 AND sessionID = ?",
                new String[] {Long.toString(id)});
        assertTrue(c.moveToFirst());
        assertEquals(Utils.formatRelativeDate(c.getLong(3)), text(header, R.id.history_header_period));
        assertEquals("2", text(header, R.id.history_header_number_of_sessions));
        assertEquals("Switzerland, Zermatt", text(row, R.id.history_item_location));
        // Guards that the recording produced real values before the formatting is compared:
        // distance over 1000, top speed over 10 and top altitude over 2000, in stored units.
        assertTrue(c.getDouble(0) > 1000 && c.getDouble(1) > 10 && c.getDouble(2) > 2000);
        // Each shown value is the stored one times the DisplaySettings factor, formatted with the
        // matching format, so the check follows whatever units are set. The unit label expected
        // here is miles.
        assertEquals(DisplaySettings.distanceFormat.format(c.getDouble(0) * DisplaySettings.distanceFactor), text(row, R.id.history_item_distance));
        assertEquals(DisplaySettings.speedFormat.format(c.getDouble(1) * DisplaySettings.speedFactor), text(row, R.id.history_item_max_speed));
        assertEquals(DisplaySettings.elevationFormat.format(c.getDouble(2) * DisplaySettings.altitudeFactor), text(row, R.id.history_item_max_altitude));
        assertEquals("mi", text(row, R.id.history_item_distance_unit));
        assertTrue(((ImageView) row.findViewById(R.id.history_item_image)).getDrawable() != null);
        c.close();
    }

    @Test
    public void swipeDeleteHidesASessionAndUndoBringsItBack() throws Exception {
        setPrefs(true, "10");
        MainActivity main = TestSessions.startApp();
        long id = TestSessions.recordSession(main);
        RecyclerView list = openHistory(main, 2);

        swipeLeft(list, list.getChildAt(1));
        // After a swipe, the row shows its undo view instead of vanishing. Tapping undo before the
        // 3 s pass keeps the row and adds no Delete_Data row.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.history_item_undo_view).getVisibility());
        list.getChildAt(1).findViewById(R.id.history_item_undo).performClick();
        after(3000);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.history_item_view).getVisibility());
        assertEquals(0, count("SELECT COUNT(*) FROM Delete_Data WHERE sessionID = ?", id));

        // A swipe left alone for 3 s removes the row, leaving only the header, and adds one
        // Delete_Data row for the session.
        swipeLeft(list, list.getChildAt(1));
        after(3000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, count("SELECT COUNT(*) FROM Delete_Data WHERE sessionID = ?", id));
        ((History) openHistory(main, 0).getContext()).finish();

        // History reopened with 0 rows proves the deleted session stays out of later loads. The
        // restore then runs off the main thread, so the test polls up to 500 times, 20 ms apart,
        // until the Delete_Data row is gone.
        shadowOf(main).clickMenuItem(R.id.action_restore_deleted);
        Robolectric.buildActivity(RestoreDeletedItems.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                .setup().get().findViewById(R.id.dialog_positive_button).performClick();
        for (int i = 0; i < 500 && count("SELECT COUNT(*) FROM Delete_Data WHERE sessionID = ?", id) > 0; i++) {
            Thread.sleep(20);
        }
        TestSessions.idle();
        openHistory(main, 2);
    }

    @Test
    public void withRetentionZeroADeleteIsAtOnce() throws Exception {
        // With a retention of "0", a swipe and 3 s must remove all of the session's Ski_Event and
        // Location_Data rows.
        setPrefs(true, "0");
        MainActivity main = TestSessions.startApp();
        long id = TestSessions.recordSession(main);
        RecyclerView list = openHistory(main, 2);

        swipeLeft(list, list.getChildAt(1));
        after(3000);
        assertEquals(0, count("SELECT COUNT(*) FROM Ski_Event WHERE sessionID = ?", id));
        assertEquals(0, count("SELECT COUNT(*) FROM Location_Data WHERE sessionID = ?", id));
    }

    @Test
    public void retentionManagerPurgesADeletedSessionOnceItsDaysHavePassed() throws Exception {
        // Worked example: a retention of one day. After one day of looper time the events still
        // exist, because the wall clock has not moved. Moving deletedTime back by 86,400,000 ms
        // (one day) makes the deletion old enough, so the next day of looper time purges both the
        // events and the Delete_Data row.
        setPrefs(true, "1");
        MainActivity main = TestSessions.startApp();
        long id = TestSessions.recordSession(main);
        RecyclerView list = openHistory(main, 2);

        swipeLeft(list, list.getChildAt(1));
        after(3000);
        assertEquals(1, count("SELECT COUNT(*) FROM Delete_Data WHERE sessionID = ?", id));
        after(Duration.ofDays(1).toMillis());
        assertTrue(count("SELECT COUNT(*) FROM Ski_Event WHERE sessionID = ?", id) > 0);
        // The wall clock does not move here: the deletion is dated one day back instead.
        SkimeisterDbHelper.getInstance(main).getWritableDatabase().execSQL(
                "UPDATE Delete_Data SET deletedTime = deletedTime - 86400000 WHERE sessionID = ?", new Object[] {id});
        after(Duration.ofDays(1).toMillis());
        assertEquals(0, count("SELECT COUNT(*) FROM Ski_Event WHERE sessionID = ?", id));
        assertEquals(0, count("SELECT COUNT(*) FROM Delete_Data WHERE sessionID = ?", id));
    }

    @Test
    public void gpxExportWritesTheSessionsFixesAndMailsThem() throws Exception {
        // The German locale writes decimals with a comma, so parsing lat and matching ele below
        // show that the GPX numbers are written with a dot regardless of locale.
        Locale.setDefault(Locale.GERMANY);
        setPrefs(false, "10");
        MainActivity main = TestSessions.startApp();
        long id = TestSessions.recordSession(main);
        RecyclerView list = openHistory(main, 2);
        // Granted before the export, which writes the GPX file that the mail intent then points
        // to.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        list.getChildAt(1).findViewById(R.id.history_item_view).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The long press opens a confirm dialog whose positive button starts the export; idling
        // lets the share intent be started.
        TestSessions.idle();

        // The export starts a chooser that wraps a mail intent, whose EXTRA_STREAM is the file's
        // Uri.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File gpx = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so that trkpt is matched under the GPX 1.1 namespace.
        // There must be one trkpt per Location_Data row of the session.
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(gpx);
        assertEquals("http://www.topografix.com/GPX/1/1", doc.getDocumentElement().getNamespaceURI());
        NodeList points = doc.getElementsByTagNameNS("http://www.topografix.com/GPX/1/1", "trkpt");
        assertEquals(count("SELECT COUNT(*) FROM Location_Data WHERE sessionID = ?", id), points.getLength());
        for (int i = 0; i < points.getLength(); i++) {
            Element point = (Element) points.item(i);
            Double.parseDouble(point.getAttribute("lat"));
            // ele must have exactly one decimal digit, such as 2455.0, and time must be ISO 8601
            // ending in Z or an offset such as +01:00.
            assertTrue(point.getElementsByTagName("ele").item(0).getTextContent().matches("-?\\d+\\.\\d"));
            assertTrue(point.getElementsByTagName("time").item(0).getTextContent()
                    .matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d(Z|[+-]\\d\\d:\\d\\d)"));
        }
    }

    @Test
    public void twoLoadsAtOnceEachListTheSessionsOnce() throws Exception {
        MainActivity main = TestSessions.startApp();
        TestSessions.recordSession(main);
        TestSessions.recordSession(main);
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Uncaught exceptions from threads without their own handler land here instead of being
        // lost, and each round checks that none occurred.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> error.set(e));
        HistoryManager.initialize(main);
        for (int i = 0; i < 5; i++) {
            // Two loads over the whole time range start back to back, so they overlap. After each
            // pair the list must hold 3 items: the header and the two sessions, each listed once.
            HistoryManager.loadHistory(0, System.currentTimeMillis(), null);
            HistoryManager.loadHistory(0, System.currentTimeMillis(), null);
            Thread.sleep(500);
            TestSessions.idle();
            assertEquals(null, error.get());
            assertEquals(3, HistoryManager.getHistoryItems().size());
        }
    }
}
