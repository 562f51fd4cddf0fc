package uk.co.fenrera.skimeister;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SummaryExploreTest {
    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println("V " + indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
    }

    @Test
    public void dump() {
        MainActivity main = TestSessions.startApp();
        long id = TestSessions.recordSession(main);
        shadowOf(main).clickMenuItem(R.id.action_last_session);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("INTENT " + intent + " " + intent.getExtras());
        Summary summary = Robolectric.buildActivity(Summary.class, intent).setup().get();
        for (int i = 0; i < 100; i++) { SystemClock.sleep(10); TestSessions.idle(); }
        GoogleMap map = ((MapView) summary.findViewById(R.id.summary_map)).getMap();
        System.out.println("MAP markers=" + map.markers.size() + " lines=" + map.polylines.size());
        for (GoogleMap.MarkerState m : map.markers) System.out.println("M " + m.title + " / " + m.snippet + " vis=" + m.visible + " a=" + m.alpha);
        for (GoogleMap.PolylineState p : map.polylines) System.out.println("P " + p.points.size() + " vis=" + p.visible + " c=" + Integer.toHexString(p.color));
        dump(summary.getWindow().getDecorView(), "");
    }
}
