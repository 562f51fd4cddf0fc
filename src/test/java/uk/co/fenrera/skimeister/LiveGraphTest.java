/*
 * Checks the live graph drawn while recording: its altitude and speed series, the pixels it draws,
 * how it reacts to taps, how it comes back after a restart and is cached at stop, and which thread
 * adds loaded points. recordDescent selects the second tab, starts recording and feeds thirty
 * fixes, so every test starts from the same series. Native graphics mode makes drawing into a
 * Bitmap produce real pixels for the colour counts.
 */
package uk.co.fenrera.skimeister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveGraphTest {

    /** Records 30 fixes of a descent: altitude 2500 m falling 5 m and speed 10-14 m/s per second. */
    private static MainActivity recordDescent() {
        MainActivity activity = TestSessions.startApp();
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(1).select();
        TestSessions.pressRecord(activity);
        feedDescent(0, 30);
        return activity;
    }

    private static void feedDescent(int from, int to) {
        // Fixes are one second apart on the shadow clock. Fix i has latitude 46.02 − i·0.0001,
        // altitude 2500 − 5i and speed 10 + i mod 5, so fix 29 gives 2355 m and 14 m/s.
        long t = ShadowSystem.currentTimeMillis();
        for (int i = from; i < to; i++) {
            TestSessions.feedFix(46.02 - i * 0.0001, 7.75, 2500 - i * 5, 10f + i % 5, t += 1000);
        }
    }

    private static CustomGraphView graph(MainActivity activity) {
        return (CustomGraphView) activity.findViewById(R.id.graph);
    }

    private static List<Float> values(SkiGraph series) {
        List<Float> values = new ArrayList<>();
        // Reads each point's altitude field; the speed checks show that the speed series keeps its
        // value in this same field.
        for (TrackPoint point : series.points) {
            values.add(point.altitude);
        }
        return values;
    }

    private static void tap(View view, float x) {
        // DOWN then UP at the same x, at the view's middle height and both at time 0, makes a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void recordingDrawsAltitudeAndSpeedTraces() throws Exception {
        CustomGraphView view = graph(recordDescent());
        SkiGraph altitude = view.graph.values.get(0);
        SkiGraph speed = view.graph.values.get(1);
        // At least 25 of the 30 fixes must appear, and both series must hold the same count. The
        // last values match fix 29: 2355 m and 14.
        assertTrue(altitude.points.size() >= 25);
        assertEquals(altitude.points.size(), speed.points.size());
        assertEquals(2355f, altitude.points.get(altitude.points.size() - 1).altitude, 0.01f);
        assertEquals(14f, speed.points.get(speed.points.size() - 1).altitude, 0.01f);

        // Saves a screenshot under target to look at, then draws the view into a bitmap of its own
        // size.
        AppLauncher.screenshot(view.getRootView(), new File("target/live-graph.png"));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int green = 0, blue = 0;
        // A pixel counts as altitude trace when its green beats red and blue by 40, and as speed
        // trace when its blue beats red by 60 and green by 30. Each count must exceed 300.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                if (Color.green(c) > Color.red(c) + 40 && Color.green(c) > Color.blue(c) + 40) green++;
                if (Color.blue(c) > Color.red(c) + 60 && Color.blue(c) > Color.green(c) + 30) blue++;
            }
        }
        assertTrue("altitude trace drawn: " + green, green > 300);
        assertTrue("speed trace drawn: " + blue, blue > 300);
    }

    @Test
    public void touchSelectsPointAndReportsItsValues() {
        CustomGraphView view = graph(recordDescent());
        // The wrapper records each callback and then forwards it to the app's own listener, so the
        // screen still reacts as usual.
        final CustomGraphView.OnCustomGraphViewClickListener app = view.listener;
        final List<Object> reports = new ArrayList<>();
        view.listener = new CustomGraphView.OnCustomGraphViewClickListener() {
            public void onGraphClick() { reports.add("click"); app.onGraphClick(); }
            public void onMarkerSelected(LatLng latLng, String speed, String altitude) {
                reports.add(latLng); reports.add(speed); reports.add(altitude);
                app.onMarkerSelected(latLng, speed, altitude);
            }
            public void onGraphZoom() { reports.add("zoom"); app.onGraphZoom(); }
        };

        // A tap at the right edge selects the newest point, giving one click and one
        // onMarkerSelected with three values. Worked example: fix 29 is at latitude 46.0171, 14
        // m/s shows as 31.3 mph, and the altitude is 2355 m.
        tap(view, view.getWidth() - 1);
        assertEquals(4, reports.size());
        assertEquals("click", reports.get(0));
        assertEquals(46.02 - 29 * 0.0001, ((LatLng) reports.get(1)).latitude, 1e-9);
        assertEquals("Speed 31.3 mph", reports.get(2));
        assertEquals("Altitude 2355 m", reports.get(3));

        // A second tap at the same place must end with a zoom callback.
        tap(view, view.getWidth() - 1);
        assertEquals("zoom", reports.get(reports.size() - 1));
    }

    @Test
    public void graphComesBackOnRecoveryAndIsSavedAtStop() {
        MainActivity activity = recordDescent();
        // The recorded altitudes are copied before closeApp.
        List<Float> recorded = values(graph(activity).graph.values.get(0));
        TestSessions.closeApp();

        activity = TestSessions.startApp();
        SkiGraph altitude = graph(activity).graph.values.get(0);
        // Recovery refills the series in the background, so this polls up to 300 rounds until the
        // point count matches. The altitudes must then be the same, in the same order.
        for (int i = 0; i < 300 && altitude.points.size() < recorded.size(); i++) {
            TestSessions.sleep();
            TestSessions.idle();
        }
        assertEquals(recorded, values(altitude));

        TestSessions.pressStop(activity);
        // After stop, the cached graph rows for the session must equal the drawn points in number,
        // with 2355 in the last row's third column.
        Cursor cached = SkimeisterDbHelper.getInstance(activity).getGraphDataForSession(TestSessions.sessionId());
        assertEquals(altitude.points.size(), cached.getCount());
        cached.moveToLast();
        assertEquals(2355f, cached.getFloat(2), 0.01f);
        cached.close();
    }

    @Test
    public void loadedPointsJoinTheSeriesOnTheMainThread() {
        MainActivity activity = recordDescent();
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        // A separate controller on the same view; every series it builds gets a list that logs
        // which thread adds each point.
        TrackGraphController controller = new TrackGraphController(graph(activity), activity, null);
        for (SkiGraph series : controller.buildGraph(400, 300).values) {
            series.points = new ArrayList<TrackPoint>() {
                @Override
                public boolean add(TrackPoint point) {
                    threads.add(Thread.currentThread());
                    return super.add(point);
                }
            };
        }
        // The full time range loads every recorded point. The test waits for at least 50 adds,
        // roughly two series of 25 or more, and every add must come from the main looper thread.
        controller.loadRangePoints(0, Long.MAX_VALUE);
        for (int i = 0; i < 300 && threads.size() < 50; i++) {
            TestSessions.sleep();
            TestSessions.idle();
        }
        assertTrue(threads.size() >= 50);
        for (Thread thread : threads) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }
}
