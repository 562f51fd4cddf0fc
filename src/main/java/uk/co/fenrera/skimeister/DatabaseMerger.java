package uk.co.fenrera.skimeister;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies sessions from the temporary database into the track database, skipping ids already in
 * both.
 */
public class DatabaseMerger {

    public static final String TAG = DatabaseMerger.class.getSimpleName();
    Context context;

    SkimeisterDbHelper runsDatabase = null;
    TempSkimeisterDbHelper liftsDatabase = null;
    Cursor runsCursor = null;
    Cursor liftsCursor = null;
    private List<RecordEntry> runRecords = new ArrayList<>();
    private List<RecordEntry> liftRecords = new ArrayList<>();

    private void loadRunRecords() {
        runRecords.clear();

        runsCursor = runsDatabase.getAllSessions();
        if (runsCursor != null)
            if (runsCursor.moveToFirst())
                do {
                    runRecords.add(new RecordEntry(runsCursor.getLong(0), RecordState.unique));
                } while (runsCursor.moveToNext());

        if (runsCursor != null)
            runsCursor.close();
    }

    private void loadLiftRecords() {
        liftRecords.clear();

        liftsCursor = liftsDatabase.getSessions();
        if (liftsCursor != null)
            if (liftsCursor.moveToFirst())
                do {
                    liftRecords.add(new RecordEntry(liftsCursor.getLong(0), RecordState.unique));
                } while (liftsCursor.moveToNext());

        if (liftsCursor != null)
            liftsCursor.close();
    }

    /**
     * Compares every pair, so it costs runs × lifts; ids in both lists are marked duplicate on
     * each side.
     */
    private void markDuplicates() {
        for (int runCounter = 0; runCounter < runRecords.size(); runCounter++) {
            long knownId = runRecords.get(runCounter).id;

            for (int liftCounter = 0; liftCounter < liftRecords.size(); liftCounter++)
                if (knownId == liftRecords.get(liftCounter).id) {
                    runRecords.get(runCounter).state = RecordState.duplicate;
                    liftRecords.get(liftCounter).state = RecordState.duplicate;
                } // if duplicate found
        } // for each known record
    }

    private void replaceDatabase() {
        String liftsDatabasePath = context.getDatabasePath("Temp_Skimeister.db").toString();
        // The temporary file is attached so sessions can be copied across within one database
        // connection; it must be detached afterwards.
        runsDatabase.attachDatabase(liftsDatabasePath);

        for (int liftCounter = 0; liftCounter < liftRecords.size(); liftCounter++)
            if (liftRecords.get(liftCounter).state == RecordState.unique)
                runsDatabase.restoreSession(liftRecords.get(liftCounter).id);

        runsDatabase.restoreDeleteData();
        runsDatabase.detachDatabase();

        // Refreshed last, after detaching, so the history shows the merged sessions.
        HistoryManager.initialize(context);
        HistoryManager.refreshHistory();
    }

    /**
     * Must be called before mergeIfSameCount, which uses both databases.
     */
    public void init(Context context) {
        this.context = context;
        runsDatabase = SkimeisterDbHelper.getInstance(this.context);
        liftsDatabase = TempSkimeisterDbHelper.getInstance(this.context);
    }

    public boolean mergeIfSameCount() {
        boolean result;

        // Merges only when both databases report the same version, and returns false with nothing
        // changed otherwise.
        if (runsDatabase.getDatabaseVersion() == liftsDatabase.getDatabaseVersion()) {
            loadRunRecords();
            loadLiftRecords();
            markDuplicates();
            replaceDatabase();

            result = true;
        } else
            result = false;

        return (result);
    }

    private enum RecordState {retain, delete, duplicate, unique}

    private class RecordEntry {

        long id;
        RecordState state;

        public RecordEntry(long id, RecordState state) {
            this.id = id;
            this.state = state;
        }

    }

}
