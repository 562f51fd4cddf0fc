/*
 * Drives recording through TestSessions, then checks the session's database rows with raw SQL,
 * along with notifications and views. column runs a query with the session id bound and joins the
 * first column of every row with commas. value parses that result as one number, and descend feeds
 * descending fixes from the shadow clock onward. The config installs TestSessions.ResortGeocoder,
 * so setResort decides the place stored in Ski_Location and shown in the location text.
 */
package uk.co.fenrera.skimeister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Recording a session from MainActivity: the rows it leaves, pause/resume, discard, recovery. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "uk.co.fenrera.skimeister", shadows = TestSessions.ResortGeocoder.class)
public class RecordingTest {

    /**
     * The id is bound as a string to the query's parameter, either one ? or a repeated ?1. No rows
     * give an empty string, and several rows give a comma list such as 4,5,6.
     */
    private static String column(String sql, long id) {
        StringBuilder out = new StringBuilder();
        Cursor c = SkimeisterDbHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery(sql, new String[] {Long.toString(id)});
        while (c.moveToNext()) {
            out.append(out.length() > 0 ? "," : "").append(c.getString(0));
        }
        c.close();
        return out.toString();
    }

    /**
     * Expects exactly one row: an empty result or a comma list makes Double.parseDouble throw
     * NumberFormatException.
     */
    private static double value(String sql, long id) {
        return Double.parseDouble(column(sql, id));
    }

    /**
     * The notifications currently posted, as recorded by the shadow NotificationManager.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Descends drop metres at 10 m per fix, one fix every 2 s. */
    private static void descend(double fromAltitude, double drop) {
        // Timestamps start at the shadow clock and move 2 s ahead per fix.
        long t = ShadowSystem.currentTimeMillis();
        // The first fix is 10 m below fromAltitude and the last is exactly fromAltitude - drop, so
        // descend(2500, 300) feeds 30 fixes from 2490 m down to 2200 m.
        for (double alt = fromAltitude - 10; alt >= fromAltitude - drop; alt -= 10) {
            // Latitude falls 0.00002° per metre dropped, so a 300 m drop moves 0.006°, about 667 m
            // of ground.
            TestSessions.feedFix(46.02 - (fromAltitude - alt) * 0.00002, 7.75, alt, 12f, t += 2000);
        }
    }

    @Test
    public void recordedSessionLeavesSamplesEventsRunsLiftsSummariesSessionAndAddress() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.setResort("Zermatt", "Switzerland");
        // recordSession returns the id used as sessionID in every table queried below.
        long id = TestSessions.recordSession(activity);

        assertEquals("120", column("SELECT count(*) FROM Location_Data WHERE sessionID=?", id));
        // Type lists are compared in insertion order, so any extra, missing or reordered row
        // fails.
        assertEquals("7,1,10,11,12,13,12,3", column("SELECT eventType FROM Event WHERE sessionID=? ORDER BY _id", id));
        // Summaries first, then run 1, lift 1 (opened with the run's end), run 2 (with the lift's end), and run 2's end at stop.
        assertEquals("4,5,6,1,2,7,1,8,7", column("SELECT type FROM Ski_Event WHERE sessionID=? ORDER BY _id", id));
        // The totals are the sums of the finished runs and lifts.
        double runs = value("SELECT sum(distance) FROM Ski_Event WHERE type=7 AND sessionID=?", id);
        double lifts = value("SELECT sum(distance) FROM Ski_Event WHERE type=8 AND sessionID=?", id);
        assertEquals(runs, value("SELECT distance FROM Ski_Event WHERE type=5 AND sessionID=?", id), 0.01);
        assertEquals(lifts, value("SELECT distance FROM Ski_Event WHERE type=6 AND sessionID=?", id), 0.01);
        assertEquals(runs + lifts, value("SELECT distance FROM Ski_Event WHERE type=4 AND sessionID=?", id), 0.01);
        // The lower bounds rule out all-zero distances, which would still pass the sum checks
        // above.
        assertTrue(runs > 900 && lifts > 400);
        assertEquals(12.0, value("SELECT maxSpeed FROM Ski_Event WHERE type=5 AND sessionID=?", id), 0.001);
        double top = value("SELECT maxAltitude FROM Ski_Event WHERE type=4 AND sessionID=?", id);
        double bottom = value("SELECT minAltitude FROM Ski_Event WHERE type=4 AND sessionID=?", id);
        assertTrue(top > 2400 && top <= 2500 && bottom >= 2200 && bottom < 2350);
        // The Session row's start equals the session id, and its end equals the end of the type 4
        // summary row.
        assertEquals(id + "," + value("SELECT end FROM Ski_Event WHERE type=4 AND sessionID=?", id),
                column("SELECT start || ',' || CAST(end AS REAL) FROM Session WHERE sessionID=?", id));
        assertEquals("Zermatt,Switzerland", column("SELECT locality || ',' || country FROM Ski_Location WHERE sessionID=?", id));
        assertEquals("Zermatt", ((TextView) activity.findViewById(R.id.location_text)).getText().toString());
        // A stopped session leaves no notification posted.
        assertTrue(notifications().isEmpty());

        // Closing the app after STOP must not close the last run a second time.
        TestSessions.closeApp();
        assertEquals("2", column("SELECT count(*) FROM Ski_Event WHERE type=7 AND sessionID=?", id));
        assertEquals(runs, value("SELECT distance FROM Ski_Event WHERE type=5 AND sessionID=?", id), 0.01);
    }

    @Test
    public void pauseStopsStoringFixesUntilResumeAndStopAfterPauseEndsTheRunOnce() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.pressRecord(activity);
        long id = TestSessions.sessionId();
        // The notification appears as soon as recording starts, before any fix arrives.
        assertEquals(1, notifications().size());
        descend(2500, 300);
        // A second press on record pauses, and the notification text switches to Paused.
        TestSessions.pressRecord(activity);
        assertEquals("Paused", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        String stored = column("SELECT count(*) FROM Location_Data WHERE sessionID=?", id);
        // descend(2200, 50) feeds five fixes while paused, and the stored count must not change.
        descend(2200, 50);
        assertEquals(stored, column("SELECT count(*) FROM Location_Data WHERE sessionID=?", id));

        // A third press resumes recording, and the text goes back to Recording.
        TestSessions.pressRecord(activity);
        assertEquals("Recording", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        descend(2150, 300);
        // Pausing just before stop checks that stop after a pause closes the open run once: two
        // type 7 rows and a summary equal to their sum.
        TestSessions.pressRecord(activity);
        TestSessions.pressStop(activity);
        assertEquals("7,1,10,11,12,2,8,16,11,12,2,3", column("SELECT eventType FROM Event WHERE sessionID=? ORDER BY _id", id));
        assertEquals("4,5,6,1,7,1,7", column("SELECT type FROM Ski_Event WHERE sessionID=? ORDER BY _id", id));
        assertEquals(value("SELECT sum(distance) FROM Ski_Event WHERE type=7 AND sessionID=?", id),
                value("SELECT distance FROM Ski_Event WHERE type=5 AND sessionID=?", id), 0.01);
    }

    @Test
    public void discardDropsTheSession() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.pressRecord(activity);
        long id = TestSessions.sessionId();
        // Ten fixes from 2490 m down to 2400 m before discarding.
        descend(2500, 100);
        // clickMenuItem returns true only when the activity handled the discard item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_discard));
        TestSessions.idle();
        // One query with ?1 repeated adds up the rows for the id across all four tables, so any
        // leftover row makes it non-zero.
        assertEquals("0", column("SELECT (SELECT count(*) FROM Location_Data WHERE sessionID=?1) + (SELECT count(*) FROM Ski_Event WHERE sessionID=?1) + (SELECT count(*) FROM Event WHERE sessionID=?1) + (SELECT count(*) FROM Session WHERE sessionID=?1)", id));
        assertTrue(notifications().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.stop_button).getVisibility());
        // Three more fixes after discard must not be stored under the old id.
        descend(2400, 30);
        assertEquals("0", column("SELECT count(*) FROM Location_Data WHERE sessionID=?", id));
    }

    @Test
    public void restartedAppRecoversTheOpenSession() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.pressRecord(activity);
        long id = TestSessions.sessionId();
        descend(2500, 300);
        TestSessions.closeApp();

        // Registered before the restart, so the restore broadcast sent during startApp is caught.
        // It keeps the session id extra, or 0 if the extra is absent.
        final List<Long> restored = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                restored.add(intent.getLongExtra("uk.co.fenrera.skimeister.BROADCAST_RESTORE_SESSION", 0L));
            }
        }, new IntentFilter("uk.co.fenrera.skimeister.BROADCAST_RESTORE_KEY"));
        activity = TestSessions.startApp();
        // Throws IndexOutOfBoundsException if no restore broadcast arrived.
        assertEquals(id, (long) restored.get(0));
        // Recording is running again, so exactly one notification is posted.
        assertEquals(1, notifications().size());
        // The second run starts at 2200 m, where the fixes before the restart stopped.
        descend(2200, 300);
        TestSessions.pressStop(activity);
        assertEquals("7,1,10,11,12,6,15,17,11,12,3", column("SELECT eventType FROM Event WHERE sessionID=? ORDER BY _id", id));
        assertEquals("4,5,6,1,7,1,7", column("SELECT type FROM Ski_Event WHERE sessionID=? ORDER BY _id", id));
        // The totals carry both runs, the one before the restart too, and so does the average.
        double runs = value("SELECT sum(distance) FROM Ski_Event WHERE type=7 AND sessionID=?", id);
        // Run seconds come from end - start in milliseconds divided by 1000.
        double seconds = value("SELECT sum((end - start) / 1000) FROM Ski_Event WHERE type=7 AND sessionID=?", id);
        assertEquals(runs, value("SELECT distance FROM Ski_Event WHERE type=5 AND sessionID=?", id), 0.01);
        // The average must be the total run distance over the total run time of both runs, so an
        // average built only from the run after the restart fails.
        assertEquals(runs / seconds, value("SELECT avgSpeed FROM Ski_Event WHERE type=5 AND sessionID=?", id), 0.1);
    }

    @Test
    public void closedAppSendsNoMoreLocationStatus() {
        TestSessions.startApp();
        TestSessions.closeApp();
        // Registered only after closeApp, so it sees just what arrives while 30 s of main-looper
        // time pass.
        final List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("uk.co.fenrera.skimeister.LOCATION_STATUS_KEY"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(sent.isEmpty());
    }

    @Test
    public void asksForLocationAndShowsWaitingForGps() {
        // With false passed, the asserts expect a fine-location request and no location listener
        // yet.
        MainActivity activity = TestSessions.startApp(false);
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION));
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting the permission in the shadow and then delivering the result with request code 1
        // makes the activity register a listener.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        TestSessions.idle();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // Ten seconds without a fix.
        TestSessions.feedFix(46.0, 7.75, 2500, 0f, ShadowSystem.currentTimeMillis() - 1);
        assertEquals(View.GONE, activity.findViewById(R.id.gps_status_text).getVisibility());
        // Advancing the clock 11 s puts the last fix more than ten seconds back, so the status
        // text shows once the looper runs.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(11));
        TestSessions.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_status_text).getVisibility());
    }
}
