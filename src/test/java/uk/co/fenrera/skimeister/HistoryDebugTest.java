package uk.co.fenrera.skimeister;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HistoryDebugTest {
    @Test
    public void debug() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("data_allow_delete", true).putString("data_retain_time", "1").commit();
        MainActivity main = TestSessions.startApp();
        SkimeisterDbHelper db = SkimeisterDbHelper.getInstance(main);
        String now = Long.toString(System.currentTimeMillis());
        System.out.println("DBG now " + now + " sys " + System.currentTimeMillis());
        db.insertDeleteData(new String[]{"42", now, "1", "2", now, "1", ""});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        System.out.println("DBG after1 " + System.currentTimeMillis());
        Cursor c = db.getAllDeleteData();
        while (c.moveToNext()) System.out.println("DBG row " + c.getLong(0) + " " + c.getLong(4));
        c.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        System.out.println("DBG after2 " + System.currentTimeMillis());
        c = db.getAllDeleteData();
        while (c.moveToNext()) System.out.println("DBG row " + c.getLong(0) + " " + c.getLong(4));
        c.close();
    }
}
