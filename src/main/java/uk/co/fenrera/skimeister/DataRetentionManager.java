package uk.co.fenrera.skimeister;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.preference.PreferenceManager;

/*
    Housekeep the database for recorded data no longer required.
    Checks for stale records for deletion periodically.
 */


public class DataRetentionManager {
    private SkimeisterDbHelper database;
    public static final String TAG = DataRetentionManager.class.getSimpleName();
    private Handler handler;
    private boolean polling = false;
    private static SharedPreferences prefs;

    public DataRetentionManager(SkimeisterDbHelper database, Context context) {
        // The database argument is ignored; the shared instance from getInstance is used instead.
        this.database = SkimeisterDbHelper.getInstance(context);
        handler = new Handler();
        polling = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Scan database for items that have been deleted by the user and retention period has expired.
     */
    private void purgeExpiredRecords() {
        long now = System.currentTimeMillis();
        // Retention is stored in days as text, e.g. "10" gives 864000000 ms; non-numeric text
        // throws.
        long retentionPeriod = Long.parseLong(prefs.getString("data_retain_time", "10")) * 86400000L;
        Cursor cursor = database.getAllDeleteData();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Column 4 holds the deletion time and column 0 the session id; a record is purged
                // once deletion time plus retention is at or before now.
                if (cursor.getLong(4) + retentionPeriod <= now) database.deleteAllSessionData(cursor.getLong(0));
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
    }


    /**
     * Start periodic deletion of expired data.
     */
    private void beginRetention() {
        polling = true;
        // Purges right away on the caller's thread, then repeats every 24 hours through the
        // handler.
        retentionRunnable.run();
    }

    private void cancelRetention() {
        // Cancel the purge run time
        handler.removeCallbacks(retentionRunnable);
        polling = false;
    }

    Runnable retentionRunnable = new Runnable() {
        public void run() {
            try {
                purgeExpiredRecords();
            } finally {
                // 100% guarantee that this always happens, even if your update method throws an exception
                if (polling) {
                    // Rescheduled even after a failed purge, as long as cancelRetention has not
                    // cleared polling.
                    handler.postDelayed(retentionRunnable, 86400000L);
                }
            }
        }
    };

    public void start() {
        beginRetention();
    }

    public void stop() {
        cancelRetention();
    }
}
