package uk.co.fenrera.skimeister;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.view.ViewGroup;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapsDebugTmpTest {
    @Test
    public void dump() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.recordSession(activity);
        GoogleMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        for (GoogleMap.MarkerState m : map.markers) System.out.println("MARKER " + m.title + " " + m.position + " " + m.snippet);
        for (GoogleMap.PolylineState l : map.polylines) System.out.println("LINE " + Integer.toHexString(l.color) + " " + l.visible + " " + l.points.size());
        ViewGroup nav = (ViewGroup) activity.findViewById(R.id.bottom_navigation);
        System.out.println("NAV children " + nav.getChildCount() + " w=" + nav.getWidth());
        for (int i = 0; i < nav.getChildCount(); i++) System.out.println(" child " + nav.getChildAt(i) + (nav.getChildAt(i) instanceof ViewGroup ? ((ViewGroup) nav.getChildAt(i)).getChildCount() : -1));
        activity.findViewById(R.id.map_container).performClick();
        TestSessions.idle();
        ((ViewGroup) nav.getChildAt(1)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (GoogleMap.PolylineState l : map.polylines) System.out.println("LINE2 " + Integer.toHexString(l.color) + " " + l.visible + " " + l.points.size());
    }
}
