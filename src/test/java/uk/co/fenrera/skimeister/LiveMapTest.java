/*
 * Checks the live map through the state that the GoogleMap object exposes as fields: markers by
 * title, polylines with their points, colour and visibility, the camera target and bounds, the map
 * type and the info window. Tests start the app, feed fixes through TestSessions on the shadow
 * clock, and read that state directly. Some also press the map's buttons or restart the app to
 * check that a recovered session is drawn again.
 */
package uk.co.fenrera.skimeister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.internal.MarkerDelegateStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LiveMapTest {

    private static GoogleMap map(MainActivity activity) {
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    /**
     * Returns the first marker with the title, or null. lastPosition returns the last match
     * instead, for titles that repeat, such as Skiing.
     */
    private static GoogleMap.MarkerState marker(GoogleMap map, String title) {
        for (GoogleMap.MarkerState marker : map.markers)
            if (title.equals(marker.title))
                return marker;
        return null;
    }

    private static int trackPoints(GoogleMap map) {
        // Adds up the points of visible polylines only, so hidden lines do not count toward the
        // track.
        int points = 0;
        for (GoogleMap.PolylineState line : map.polylines)
            points += line.visible ? line.points.size() : 0;
        return points;
    }

    private static void openMapAndClick(MainActivity activity, int... ids) {
        // The map container is clicked first; each button then gets one second of looper time to
        // take effect.
        activity.findViewById(R.id.map_container).performClick();
        TestSessions.idle();
        for (int id : ids) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void positionMarkerFollowsTheFix() {
        MainActivity activity = TestSessions.startApp();
        // One fix, one second ahead of the shadow clock, must move both the position marker and
        // the camera to it.
        TestSessions.feedFix(46.02, 7.75, 2500, 3f, ShadowSystem.currentTimeMillis() + 1000);
        GoogleMap map = map(activity);
        assertEquals(new LatLng(46.02, 7.75), marker(map, "").position);
        assertEquals(new LatLng(46.02, 7.75), map.cameraTarget);
    }

    @Test
    public void trackGrowsWithTheFixes() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.pressRecord(activity);
        long t = ShadowSystem.currentTimeMillis();
        // Ten fixes one second apart, each 0.0001° further south and 5 m lower, at 12 m/s.
        for (int i = 0; i < 10; i++)
            TestSessions.feedFix(46.02 - i * 0.0001, 7.75, 2500 - i * 5, 12f, t += 1000);
        int points = trackPoints(map(activity));
        // A further fix continuing the line must add exactly one visible point. At least 8 of the
        // 10 earlier fixes must already be on the track, and a Start marker must exist.
        TestSessions.feedFix(46.0189, 7.75, 2445, 12f, t + 1000);
        assertTrue(points >= 8);
        assertEquals(points + 1, trackPoints(map(activity)));
        assertNotNull(marker(map(activity), "Start"));
    }

    @Test
    public void runAndLiftMarkersAtTheChanges() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.recordSession(activity);
        GoogleMap map = map(activity);
        GoogleMap.MarkerState start = marker(map, "Start");
        GoogleMap.MarkerState lift = marker(map, "Lift");
        assertNotNull(marker(map, "Finish"));
        // The descents and the lift run along 7.750, 7.751 and 7.752; the second run's marker is the last.
        assertEquals(7.75, start.position.longitude, 1e-9);
        assertEquals(7.751, lift.position.longitude, 1e-9);
        GoogleMap.MarkerState secondRun = null;
        for (GoogleMap.MarkerState marker : map.markers)
            if ("Skiing".equals(marker.title))
                secondRun = marker;
        assertEquals(7.752, secondRun.position.longitude, 1e-9);
        Set<Integer> colours = new HashSet<>();
        for (GoogleMap.PolylineState line : map.polylines)
            colours.add(line.color);
        // Both line colours must appear: in the recovery test below, lines along 7.751 are
        // expected in 0xfff44336 and the others in 0xff4caf50.
        assertTrue(colours.contains(0xff4caf50) && colours.contains(0xfff44336));
    }

    @Test
    public void speedColouringFromTheBottomNavigation() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.pressRecord(activity);
        long t = ShadowSystem.currentTimeMillis();
        // Speeds of 0, 2 and so on up to 18 m/s give ten different values to colour by.
        for (int i = 0; i < 10; i++)
            TestSessions.feedFix(46.02 - i * 0.0001, 7.75, 2500 - i * 5, 2f * i, t += 1000);
        // The bottom navigation's second child holds its items; the first item is clicked after
        // the map is opened.
        ViewGroup items = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottom_navigation)).getChildAt(1);
        activity.findViewById(R.id.map_container).performClick();
        TestSessions.idle();
        items.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Set<Integer> colours = new HashSet<>();
        for (GoogleMap.PolylineState line : map(activity).polylines)
            if (line.visible)
                colours.add(line.color);
        // Speed colouring must give at least 5 colours across visible lines and use neither the
        // run colour nor the lift colour.
        assertTrue(colours.size() >= 5);
        assertTrue(!colours.contains(0xff4caf50) && !colours.contains(0xfff44336));
    }

    @Test
    public void mapTypeAndCameraButtons() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.pressRecord(activity);
        long t = ShadowSystem.currentTimeMillis();
        // Fixes are 0.001° apart, so latitudes run from 46.020 down to 46.011.
        for (int i = 0; i < 10; i++)
            TestSessions.feedFix(46.02 - i * 0.001, 7.75, 2500 - i * 50, 12f, t += 1000);
        // Opens the map type menu, picks satellite, then fits the camera to the track.
        openMapAndClick(activity, R.id.btnMapType, R.id.btnMapSatellite, R.id.btnBounds);
        GoogleMap map = map(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMapType).getVisibility());
        // After satellite is chosen, the type must be 4. The bounds must span 46.011 to 46.019.
        assertEquals(4, map.mapType);
        assertEquals(46.011, map.cameraBounds.southwest.latitude, 1e-9);
        assertEquals(46.019, map.cameraBounds.northeast.latitude, 1e-9);
        openMapAndClick(activity, R.id.btnCentre);
        // Centre must move the camera to the last fix at 46.011.
        assertEquals(new LatLng(46.011, 7.75), map.cameraTarget);
    }

    @Test
    public void markerInfoWindowShowsItsTexts() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.pressRecord(activity);
        TestSessions.feedFix(46.02, 7.75, 2500, 3f, ShadowSystem.currentTimeMillis() + 1000);
        GoogleMap map = map(activity);
        // Clicks the Start marker through a Marker built on its binder. The info window must show
        // the title and a snippet beginning with the start time.
        map.performMarkerClick(new Marker(MarkerDelegateStub.asInterface(marker(map, "Start").asBinder())));
        assertEquals("Start", ((TextView) map.infoWindow.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) map.infoWindow.findViewById(R.id.snippet)).getText().toString().startsWith("Start Time: "));
    }

    private static LatLng lastPosition(GoogleMap map, String title) {
        LatLng position = null;
        for (GoogleMap.MarkerState marker : map.markers)
            if (title.equals(marker.title))
                position = marker.position;
        return position;
    }

    @Test
    public void recoveredSessionKeepsItsRunAndLiftMarkersAndColours() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.pressRecord(activity);
        long t = ShadowSystem.currentTimeMillis();
        double lat = 46.02, alt = 2500;
        // recordSession's descent along 7.750, lift along 7.751 and descent along 7.752, left open.
        for (int i = 0; i < 120; i++) {
            // Fixes come 2 s apart. Fixes 0–29 go 0.0002° south and 10 m down at 12 m/s, fixes
            // 30–89 go 0.0001° north and 5 m up at 4 m/s, and the rest descend again. Altitude
            // runs from 2500 to 2200, back to 2500, then down to 2200.
            boolean lift = i >= 30 && i < 90;
            TestSessions.feedFix(lat += lift ? 0.0001 : -0.0002, i < 30 ? 7.75 : lift ? 7.751 : 7.752,
                    alt += lift ? 5 : -10, lift ? 4f : 12f, t += 2000);
        }
        // The last Lift and Skiing markers before the restart must reappear at the same positions
        // after it.
        LatLng lift = lastPosition(map(activity), "Lift");
        LatLng secondRun = lastPosition(map(activity), "Skiing");
        TestSessions.closeApp();
        GoogleMap map = map(TestSessions.startApp());
        assertEquals(lift, lastPosition(map, "Lift"));
        assertEquals(secondRun, lastPosition(map, "Skiing"));
        // Each visible line with more than two points is judged by its middle point: a line along
        // 7.751 must be 0xfff44336, and any other must be 0xff4caf50.
        for (GoogleMap.PolylineState line : map.polylines)
            if (line.visible && line.points.size() > 2)
                assertEquals(line.points.get(line.points.size() / 2).longitude == 7.751 ? 0xfff44336 : 0xff4caf50, line.color);
    }

    @Test
    public void recoveredSessionRedrawsItsTrack() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.pressRecord(activity);
        long t = ShadowSystem.currentTimeMillis();
        // With twenty fixes, at least 18 must be drawn before closing; the recovered map must show
        // at least as many, plus the Start marker.
        for (int i = 0; i < 20; i++)
            TestSessions.feedFix(46.02 - i * 0.0001, 7.75, 2500 - i * 5, 12f, t += 1000);
        int points = trackPoints(map(activity));
        TestSessions.closeApp();
        activity = TestSessions.startApp();
        assertTrue(points >= 18);
        assertTrue(trackPoints(map(activity)) >= points);
        assertNotNull(marker(map(activity), "Start"));
    }
}
