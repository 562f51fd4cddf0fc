package uk.co.fenrera.skimeister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "uk.co.fenrera.skimeister", shadows = TestSessions.ResortGeocoder.class)
public class RecordingTest {

    private static SQLiteDatabase db() {
        return SkimeisterDbHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase();
    }

    private static String rows(String sql, long id) {
        StringBuilder out = new StringBuilder();
        Cursor c = db().rawQuery(sql, new String[] {Long.toString(id)});
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "\n");
            }
        }
        c.close();
        return out.toString();
    }

    @Test
    public void recordsASession() {
        MainActivity activity = TestSessions.startApp();
        TestSessions.setResort("Zermatt", "Switzerland");
        System.out.println("clock " + System.currentTimeMillis() + " " + org.robolectric.shadows.ShadowSystem.currentTimeMillis());
        long t0 = System.nanoTime();
        long id = TestSessions.recordSession(activity);
        System.out.println("took " + (System.nanoTime() - t0) / 1000000);
        System.out.println(rows("SELECT type,start,end,maxSpeed,avgSpeed,slope,minAltitude,maxAltitude,distance,elevation FROM Ski_Event WHERE sessionID=? ORDER BY _id", id));
        System.out.println(rows("SELECT eventType, systemTime FROM Event WHERE sessionID=? ORDER BY _id", id));
        System.out.println(rows("SELECT count(*) FROM Location_Data WHERE sessionID=?", id));
        System.out.println(rows("SELECT * FROM Session WHERE sessionID=?", id));
        System.out.println(rows("SELECT * FROM Ski_Location WHERE sessionID=?", id));
        System.out.println(((android.widget.TextView) activity.findViewById(R.id.location_text)).getText());
    }
}
