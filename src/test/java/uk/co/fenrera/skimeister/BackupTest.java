/*
 * Drives backup, restore and undelete end to end through the main menu, and checks the outcome in
 * the Session table, in History's row count and in toasts. Each test starts the app, records
 * sessions with TestSessions and backs them up to external storage or to Drive. It then uses
 * newDevice to wipe the database before restoring. The helpers share one pattern: open turns on
 * the full version only for the menu click, click idles the main looper after the tap, and history
 * polls until its list reaches the expected count. Files that Drive stores appear under a drive
 * folder in the app's files directory.
 */
package uk.co.fenrera.skimeister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.drive.OpenFileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Shared by every helper; getNextStartedActivity on its shadow gives the intent that the last
     * menu click fired.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Background tasks run in line, so each click's work is done when idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granted up front so backups can be written under external storage without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit writes synchronously, so these values are in place before startApp reads them.
        // Deletion is allowed with a ten-day retention, so a swiped session stays restorable
        // instead of being purged at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ping_host", "127.0.0.1")
                .putBoolean("data_allow_delete", true).putString("data_retain_time", "10").commit();
    }

    /** Opens a screen from the main menu as a user of the full version. */
    private <T extends Activity> T open(MainActivity main, int itemId, Class<T> screen) {
        // The purchase flag is raised only around the click and dropped right after, so the menu
        // handler is what sees the full version; the screen that opens then runs with the flag
        // off.
        InAppBilling.setPurchased(true);
        shadowOf(main).clickMenuItem(itemId);
        InAppBilling.setPurchased(false);
        // The click must have started exactly the expected screen. That screen is then built from
        // the same intent, so its extras reach it, and setup() takes it through create, start and
        // resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper lets results and toasts posted by the click's work exist before
        // the caller asserts.
        TestSessions.idle();
    }

    /** Opens History and waits until its list holds rows entries (a day header plus one per session). */
    private RecyclerView history(MainActivity main, int rows) {
        RecyclerView list = (RecyclerView) open(main, R.id.action_history, History.class).findViewById(R.id.historyListRecyclerView);
        // Rows arrive from a worker thread, so this sleeps and idles for up to 500 rounds; the
        // assert that follows reports the final count if it never matched.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() != rows; i++) {
            TestSessions.sleep();
            TestSessions.idle();
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    /** The same app on a new device: no database and nothing on storage; Drive keeps its files. */
    private MainActivity newDevice() {
        // The helper's database is closed and its static instance cleared before the file is
        // deleted, so the next getInstance opens a fresh, empty database. External storage and the
        // drive folder are left as they are.
        TestSessions.closeApp();
        SkimeisterDbHelper.getInstance(app).close();
        ReflectionHelpers.setStaticField(SkimeisterDbHelper.class, "instance", null);
        app.deleteDatabase("Skimeister.db");
        return TestSessions.startApp();
    }

    private static int sessions(File database) {
        // Opened read-only on any path, so the count works on a backup file as well as on the live
        // database without changing either.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM Session", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    private static File backup(String name) {
        // Backups live in Skimeister/Backup under external storage; for example, backup("day1") is
        // that folder's day1 file.
        return new File(Environment.getExternalStorageDirectory(), "Skimeister/Backup/" + name);
    }

    private void backupToStorage(MainActivity main, String name) {
        // Types the name into the filename field and confirms. The screen finishing shows that the
        // backup was accepted.
        BackupToSD screen = open(main, R.id.action_backup_sd, BackupToSD.class);
        ((TextView) screen.findViewById(R.id.filename)).setText(name);
        click(screen, R.id.dialog_positive_button);
        assertTrue(screen.isFinishing());
    }

    private void restoreFromStorage(MainActivity main, String name) {
        RestoreFromSD screen = open(main, R.id.action_restore_sd, RestoreFromSD.class);
        ListView files = (ListView) screen.findViewById(R.id.filelist);
        // Clicks each entry whose name matches. The selected_filename check afterwards proves that
        // the click chose it.
        for (int i = 0; i < files.getCount(); i++) {
            if (((FileItem) files.getItemAtPosition(i)).getName().equals(name)) {
                files.performItemClick(null, i, i);
            }
        }
        assertEquals(name, ((TextView) screen.findViewById(R.id.selected_filename)).getText().toString());
        click(screen, R.id.dialog_positive_button);
        // This toast is the sign that the restore completed within click's idle.
        assertEquals("Database restored", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backupToStorageWritesACopyOfTheDatabase() {
        MainActivity main = TestSessions.startApp();
        // With one recorded session, the day1 file must hold exactly one Session row, and the
        // BACKUP_FILENAME_KEY preference must remember day1 as the last name used.
        TestSessions.recordSession(main);
        backupToStorage(main, "day1");

        assertEquals(1, sessions(backup("day1")));
        assertEquals("day1", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("uk.co.fenrera.skimeister.BACKUP_FILENAME_KEY", ""));
    }

    @Test
    public void restoringBackupsBringsBackMissingSessionsOneRestoreAfterAnother() {
        // Worked example: "first" holds session A, and "second" holds A and B. After the wipe,
        // restoring first gives 2 rows (header plus A). Restoring second then gives 3 rows, while
        // the database holds 2 sessions, so A is not added twice.
        MainActivity main = TestSessions.startApp();
        TestSessions.recordSession(main);
        backupToStorage(main, "first");
        TestSessions.recordSession(main);
        backupToStorage(main, "second");

        main = newDevice();
        restoreFromStorage(main, "first");
        history(main, 2);
        // The second restore merges the second file, not the temp database of the first.
        restoreFromStorage(main, "second");
        history(main, 3);
        assertEquals(2, sessions(app.getDatabasePath("Skimeister.db")));
    }

    @Test
    public void deletedSessionsComeBackThroughRestoreDeletedItems() {
        MainActivity main = TestSessions.startApp();
        TestSessions.recordSession(main);
        RecyclerView list = history(main, 2);
        // Row 0 is the day header, so row 1 is the session. The 3 s of looper time let the delete
        // complete, leaving History empty.
        HistoryTest.swipeLeft(list, list.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        history(main, 0);

        // Confirming brings the session back, reports the count in the toast and closes the
        // screen; History again shows the header plus the session.
        RestoreDeletedItems screen = open(main, R.id.action_restore_deleted, RestoreDeletedItems.class);
        click(screen, R.id.dialog_positive_button);
        assertEquals("1 Sessions restored", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        history(main, 2);
    }

    @Test
    public void backupToDriveStoresAZipThatRestoreFromDrivePicksAndMerges() throws Exception {
        MainActivity main = TestSessions.startApp();
        TestSessions.recordSession(main);
        // The filename field's preset text is kept, because the Drive picker must later list the
        // backup under that title.
        BackupToGD backup = open(main, R.id.action_backup_gd, BackupToGD.class);
        String title = ((TextView) backup.findViewById(R.id.filename)).getText().toString();
        click(backup, R.id.dialog_positive_button);
        assertEquals("Backup to Google Drive complete", ShadowToast.getTextOfLatestToast());
        assertTrue(backup.isFinishing());
        // Dot-files are skipped. The two files left are the zip and its .meta, and since listFiles
        // gives no fixed order, the zip is picked by name.
        File[] stored = new File(app.getFilesDir(), "drive").listFiles((dir, name) -> !name.startsWith("."));
        assertEquals(2, stored.length);
        File zip = stored[0].getName().endsWith(".meta") ? stored[1] : stored[0];
        // The zip's first entry must be the TEMP_Skimeister_backup database copy.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            assertEquals("TEMP_Skimeister_backup", in.getNextEntry().getName());
        }

        main = newDevice();
        // The Skimeister folder on external storage is removed too, so the restore can only use
        // what Drive returns.
        deleteTree(new File(Environment.getExternalStorageDirectory(), "Skimeister"));
        RestoreFromGD restore = open(main, R.id.action_restore_gd, RestoreFromGD.class);
        click(restore, R.id.dialog_positive_button);
        // Confirming starts the Drive file picker. The test builds it, checks that it lists the
        // backup title first, picks it, and passes the picker's result to onActivityResult by hand
        // with request code 1111.
        Intent pickerIntent = shadowOf(app).getNextStartedActivity();
        OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class, pickerIntent).setup().get();
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(title, files.getItemAtPosition(0));
        files.performItemClick(null, 0, 0);
        restore.onActivityResult(1111, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSessions.idle();
        assertEquals("Database restored", ShadowToast.getTextOfLatestToast());
        assertTrue(restore.isFinishing());
        history(main, 2);
    }

    @Test
    public void anEmptyFileNameOrNoChosenFileIsRefused() {
        MainActivity main = TestSessions.startApp();
        // With an empty name, confirming must leave the screen open and write nothing.
        BackupToSD backup = open(main, R.id.action_backup_sd, BackupToSD.class);
        ((TextView) backup.findViewById(R.id.filename)).setText("");
        click(backup, R.id.dialog_positive_button);
        assertFalse(backup.isFinishing());
        assertFalse(backup("").exists());

        RestoreFromGD restore = open(main, R.id.action_restore_gd, RestoreFromGD.class);
        click(restore, R.id.dialog_positive_button);
        // A cancelled picker with no result intent must be reported as no file selected and must
        // close the screen.
        restore.onActivityResult(1111, Activity.RESULT_CANCELED, null);
        assertEquals("No file selected", ShadowToast.getTextOfLatestToast());
        assertTrue(restore.isFinishing());
    }

    @Test
    public void aConfirmedBackupOrRestoreTakesNoSecondTap() {
        MainActivity main = TestSessions.startApp();
        // A backup is made first so the restore list has a file. After one confirm, each positive
        // button must be disabled, so a second tap cannot start the work again.
        backupToStorage(main, "day1");
        RestoreFromSD restore = open(main, R.id.action_restore_sd, RestoreFromSD.class);
        click(restore, R.id.dialog_positive_button);
        assertFalse(restore.findViewById(R.id.dialog_positive_button).isEnabled());
        BackupToGD backup = open(main, R.id.action_backup_gd, BackupToGD.class);
        click(backup, R.id.dialog_positive_button);
        assertFalse(backup.findViewById(R.id.dialog_positive_button).isEnabled());
    }

    @Test
    public void aDriveRestoreReportsItsOutcomeAndADownloadThatIsNoZipRestoresNothing() throws Exception {
        MainActivity main = TestSessions.startApp();
        List<Boolean> reports = new ArrayList<>();
        // The listener stores each restored flag in the order the reports arrive.
        DatabaseBackup helper = new DatabaseBackup(main, (action, restored) -> reports.add(restored));
        // Where restoreFromDrive puts the downloaded zip.
        File zip = backup("TEMP/Temp_Skimeister_backup.zip");
        // The private zipPath and backupFolder fields are set by reflection to the TEMP folder, so
        // restoreBackup can run without going through Drive.
        ReflectionHelpers.setField(helper, "zipPath", zip.getPath());
        ReflectionHelpers.setField(helper, "backupFolder", "Skimeister/Backup/TEMP");
        // A backup named day1 is written into TEMP and then moved to the zip's file name, so the
        // first restoreBackup has a real backup to merge and reports true.
        helper.backupDatabaseToStorage("Skimeister/Backup/TEMP", "day1");
        helper.moveFile("Skimeister/Backup/TEMP", "day1", zip.getName(), "Skimeister/Backup/TEMP");
        helper.restoreBackup();
        // The copy the first restore unpacked must not be merged again for a file that is no zip.
        Files.write(zip.toPath(), "not a zip".getBytes());
        // With the zip now plain text, this second restore must report false and show the error
        // toast, giving reports of [true, false].
        helper.restoreBackup();
        assertEquals(Arrays.asList(true, false), reports);
        assertEquals("Error restoring database", ShadowToast.getTextOfLatestToast());
    }

    private static void deleteTree(File file) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // Children are removed first because File.delete fails on a directory that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
