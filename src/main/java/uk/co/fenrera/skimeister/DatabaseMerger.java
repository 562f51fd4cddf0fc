/*
 * Merges sessions from a backup database into the local one, but only when both report the same
 * database version. Session ids from each side's cursor are loaded into two lists, each entry
 * starting as unique, and any id found in both lists is marked duplicate on each side. Each backup
 * id still unique is then passed to restoreSession while the backup file is attached to the local
 * database. The merge ends with restoreDeleteData, a detach, and a reinitialise and refresh of
 * HistoryManager.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DatabaseMerger {

    public static final String TAG = DatabaseMerger.class.getSimpleName();
    /**
     * Set by init along with both database helpers; all of them are null until init runs.
     */
    Context context;

    SkimeisterDbHelper localDatabase = null;
    TempSkimeisterDbHelper backupDatabase = null;
    Cursor localCursor = null;
    Cursor backupCursor = null;
    private List<RecordEntry> localRecords = new ArrayList<>();
    private List<RecordEntry> backupRecords = new ArrayList<>();

    private void loadLocalRecords() {
        // Clearing first stops a second merge from adding the same ids again.
        localRecords.clear();

        localCursor = localDatabase.getAllSessions();
        if (localCursor != null)
            if (localCursor.moveToFirst())
                do {
                    // Column 0 of each row is read as the session id; a null or empty cursor
                    // leaves the list empty.
                    localRecords.add(new RecordEntry(localCursor.getLong(0), RecordState.unique));
                } while (localCursor.moveToNext());

        if (localCursor != null)
            localCursor.close();
    }

    private void loadBackupRecords() {
        backupRecords.clear();

        backupCursor = backupDatabase.getSessions();
        if (backupCursor != null)
            if (backupCursor.moveToFirst())
                do {
                    // Same pattern as the local list, but reads getSessions from the backup helper
                    // instead of getAllSessions.
                    backupRecords.add(new RecordEntry(backupCursor.getLong(0), RecordState.unique));
                } while (backupCursor.moveToNext());

        if (backupCursor != null)
            backupCursor.close();
    }

    /**
     * Compares every pair, so it costs local × backup; ids in both lists are marked duplicate on
     * each side.
     */
    private void markDuplicates() {
        // For example, local ids {1, 2, 3} and backup ids {2, 4} mark both entries for 2 as
        // duplicate, so backup id 4 is the only one copied.
        for (int localCounter = 0; localCounter < localRecords.size(); localCounter++) {
            long knownId = localRecords.get(localCounter).id;

            for (int backupCounter = 0; backupCounter < backupRecords.size(); backupCounter++)
                if (knownId == backupRecords.get(backupCounter).id) {
                    localRecords.get(localCounter).state = RecordState.duplicate;
                    backupRecords.get(backupCounter).state = RecordState.duplicate;
                } // if duplicate found
        } // for each known record
    }

    private void copyUniqueSessions() {
        String backupDatabasePath = context.getDatabasePath("Temp_Skimeister.db").toString();
        // The backup file is attached before the restore loop and stays attached through
        // restoreDeleteData; detaching is the last database step.
        localDatabase.attachDatabase(backupDatabasePath);

        for (int backupCounter = 0; backupCounter < backupRecords.size(); backupCounter++)
            if (backupRecords.get(backupCounter).state == RecordState.unique)
                localDatabase.restoreSession(backupRecords.get(backupCounter).id);

        localDatabase.restoreDeleteData();
        localDatabase.detachDatabase();

        HistoryManager.initialize(context);
        HistoryManager.refreshHistory();
    }

    /**
     * Must be called before mergeIfSameVersion, which uses both databases.
     */
    public void init(Context context) {
        this.context = context;
        localDatabase = SkimeisterDbHelper.getInstance(this.context);
        backupDatabase = TempSkimeisterDbHelper.getInstance(this.context);
    }

    public boolean mergeIfSameVersion() {
        boolean result;

        // If the versions differ, neither list is loaded and nothing is copied; false tells the
        // caller that no merge happened.
        if (localDatabase.getDatabaseVersion() == backupDatabase.getDatabaseVersion()) {
            loadLocalRecords();
            loadBackupRecords();
            markDuplicates();
            copyUniqueSessions();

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
