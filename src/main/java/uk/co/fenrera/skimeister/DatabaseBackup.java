/*
 * Moves the app's SQLite database between the app's database folder, external storage and Google
 * Drive, and reports each finished action to a BackupListener. A local backup copies Skimeister.db
 * into a folder on external storage. A restore unzips a downloaded archive, copies the extracted
 * file over Temp_Skimeister.db, merges it through DatabaseMerger and then deletes the temp file.
 * Drive work is asynchronous: backupToDrive and restoreFromDrive store their arguments in fields,
 * and a chain of ResultCallback fields reads them later, so one instance should run only one Drive
 * action at a time. A Drive restore stops after saving the zip and reports RestoreToSD;
 * restoreBackup then finishes the job using the zipPath and backupFolder that restoreFromDrive
 * stored.
 */
package uk.co.fenrera.skimeister;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.co.fenrera.skimeister.AppConfig.BackupAction;

public class DatabaseBackup {
    public static final String logTag = DatabaseBackup.class.getSimpleName();

    public Context context;

    /**
     * driveFile is set by fileCreatedCallback; apiClient is set by backupToDrive and read by every
     * later step of the upload chain.
     */
    public DriveFile driveFile;
    public GoogleApiClient apiClient;
    /**
     * fileTitle and filePath keep the backupToDrive arguments until createFileCallback and
     * writeContentsCallback run.
     */
    private String fileTitle = "";
    private String filePath = "";
    /**
     * zipPath and backupFolder are written only by restoreFromDrive and read by restoreBackup, so
     * restoreFromDrive must run first.
     */
    private String zipPath = "";
    private String backupFolder = "";
    /**
     * Receives one onBackupFinished call when an action ends, on success or failure, with the kind
     * of action that ended.
     */
    BackupListener listener;

    /**
     * The actions reported in this class are Backup, Restore and RestoreToSD.
     */
    public interface BackupListener {
        void onBackupFinished(BackupAction action, boolean result);
    }


    public DatabaseBackup(Context c, BackupListener l) {
        context = c;
        listener = l;
    }

    /**
     * Unzips the archive at zipPath into external/backupFolder/Skimeister_backup, deletes the zip,
     * copies Skimeister/Backup/TEMP/Skimeister_backup over the temp database and merges it.
     * Because the copy step reads from Skimeister/Backup/TEMP, the extracted file is found only
     * when backupFolder names that folder. The listener gets Restore with true only when the merge
     * itself succeeds.
     */
    public void restoreBackup() {
        boolean restored = false;
        boolean unzipped = false;

        try {
            String backupFolderFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + backupFolder;
            unzipped = ZipUtils.unzip(zipPath, backupFolderFullPath + "/Skimeister_backup");
            // The zip is removed once unzip returns, whatever it returned; if unzip throws, this
            // line is skipped and the zip stays.
            File file = new File(zipPath);
            if (file.exists())
                file.delete();
        } catch (Exception ex) {
            showToast("Error unzipping Zip file on internal storage");
            ex.printStackTrace();
        }
        // A failed unzip stops here, so a stale file left from an earlier restore is not merged.
        if (unzipped && restoreDatabaseFromStorage("Skimeister/Backup/TEMP", "Skimeister_backup")) {
            // The merger is initialised with this class's context before mergeIfSameVersion, which
            // decides between "restored" and "incompatible".
            DatabaseMerger merger = new DatabaseMerger();
            merger.init(context);
            if (merger.mergeIfSameVersion()) {
                showToast("Database restored");
                restored = true;
            } else {
                showToast("Databases incompatible");
            }
        } else {
            showToast("Error restoring database");
        }
        // The temp database is closed and deleted on every path through this method, including
        // failed copies and refused merges.
        deleteTempDatabase();
        listener.onBackupFinished(BackupAction.Restore, restored);
    }

    /**
     * Stores the zip path and folder for the later restoreBackup call, then opens the Drive file
     * read-only; openRestoreCallback receives the contents. Download progress is ignored.
     */
    public void restoreFromDrive(GoogleApiClient gac, DriveId driveId, String zipFile, String backupFolder) {
        this.zipPath = zipFile;
        this.backupFolder = backupFolder;
        DriveFile file = driveId.asDriveFile();
        file.open(gac, DriveFile.MODE_READ_ONLY, new DriveFile.DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected) {

            }
        }).setResultCallback(openRestoreCallback);
    }

    /**
     * Starts a three-step Drive upload chain: createFileCallback, then fileCreatedCallback,
     * then writeContentsCallback. filePath is deleted only once the final commit returns.
     */
    public void backupToDrive(GoogleApiClient gac, String zipFile, String title) {
        apiClient = gac;
        filePath = zipFile;
        fileTitle = title;
        // Requesting new empty Drive contents starts the upload chain. The fields above must be
        // set before this call, because the callbacks read them when they run.
        Drive.DriveApi.newDriveContents(apiClient).setResultCallback(createFileCallback);
    }

    /**
     * Casts context to Activity, so the constructor must receive an Activity or this throws
     * ClassCastException. Posting to the UI thread lets the Drive callbacks and copy loops call it
     * from any thread.
     */
    public void showToast(final String message) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Zips external/inputPath/inputFile into external/toPath/outFile, then deletes the input file.
     * For example, moveFile("A", "db", "db.zip", "B") writes B/db.zip and removes A/db. The result
     * of the zip call is not checked before the delete.
     */
    public void moveFile(String inputPath, String inputFile, String outFile, String toPath) {

        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + inputPath);
        String inputZip = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + inputPath + "/" + inputFile;
        String outputZip = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + toPath + "/" + outFile;
        ZipUtils.zip(inputZip, outputZip);

        File file = new File(dir + "/" + inputFile);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies external/backupfilePath/backupfileName over Temp_Skimeister.db in the app's database
     * folder, leaving the live database untouched for DatabaseMerger to read. Returns true only
     * after the whole file is copied. A missing source shows a toast and returns false without
     * touching the temp file.
     */
    public boolean restoreDatabaseFromStorage(String backupfilePath, String backupfileName) {
        boolean result = false;
        String dbPath = context.getDatabasePath("Temp_Skimeister.db").getPath();

        String backupFolderFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + backupfilePath;
        File backupfile = new File(backupFolderFullPath + "/" + backupfileName);
        if (backupfile.exists()) {
            try {
                OutputStream myOutput = new FileOutputStream(dbPath);
                InputStream myInput = new FileInputStream(backupfile.getPath());
                byte[] buffer = new byte[100000];
                int length;
                // read returns -1 at end of file, which ends the loop; each pass copies up to
                // 100000 bytes.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                myOutput.close();
                myInput.close();
                showToast("Restored from internal storage - restoring database");
                result = true;
            } catch (FileNotFoundException e) {
                showToast("Error during restore from internal storage:" + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                showToast("Error during restore from internal storage:" + e.getMessage());
                e.printStackTrace();
            }
        } else {
            showToast("No file on SDCard - Export or recover from Google Drive");
        }
        return result;

    }


    /**
     * The helper's shared instance is closed first so no open connection still holds the file when
     * it is deleted.
     */
    public void deleteTempDatabase() {
        TempSkimeisterDbHelper.closeInstance();
        String tempDB = context.getDatabasePath("Temp_Skimeister.db").getPath();
        File file = new File(tempDB);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies the live Skimeister.db to external/backupfilePath/backupfileName, creating the folder
     * if needed. An existing backup file is overwritten, because FileOutputStream truncates it.
     * Returns true only after the full copy.
     */
    public boolean backupDatabaseToStorage(String backupfilePath, String backupfileName) {
        boolean result = false;
        String dbPath = context.getDatabasePath("Skimeister.db").getPath();

        String backupFolderFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + backupfilePath;
        File backupFolder = new File(backupFolderFullPath);
        if (!backupFolder.exists()) {
            backupFolder.mkdirs();
        }
        try {
            InputStream myInput = new FileInputStream(dbPath);
            File backupFile = new File(backupFolder + "/" + backupfileName);
            if (!backupFile.exists()) {
                backupFile.createNewFile();
            }
            OutputStream myOutput = new FileOutputStream(backupFile.getPath());
            byte[] buffer = new byte[100000];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
            showToast("Backup to internal storage Complete");
            result = true;
        } catch (FileNotFoundException e) {
            showToast("Error during backup to internal storage:" + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            showToast("Error during backup to internal storage:" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Step one of the upload chain: on success it builds metadata titled fileTitle, typed as a zip
     * and starred, and creates the file in the Drive root from the new contents. On failure it
     * reports Backup false and the chain stops.
     */
    public final ResultCallback<DriveApi.DriveContentsResult> createFileCallback = new
            ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    if (!result.getStatus().isSuccess()) {
                        showToast("Error creating Google Drive file");
                        listener.onBackupFinished(BackupAction.Backup, false);
                        return;
                    }
                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                            .setTitle(fileTitle)
                            .setMimeType("application/zip")
                            .setStarred(true).build();

                    // create the file on Google Drive
                    Drive.DriveApi.getRootFolder(apiClient)
                            .createFile(apiClient, changeSet, result.getDriveContents())
                            .setResultCallback(fileCreatedCallback);
                }
            };
    /**
     * Step two: keeps the created DriveFile and opens it write-only, so that step three gets
     * contents it can write the zip into.
     */
    public final ResultCallback<DriveFolder.DriveFileResult> fileCreatedCallback = new
            ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    if (!result.getStatus().isSuccess()) {
                        showToast("Error creating Google Drive file");
                        listener.onBackupFinished(BackupAction.Backup, false);
                        return;
                    }
                    driveFile = result.getDriveFile();

                    driveFile.open(apiClient, DriveFile.MODE_WRITE_ONLY, new DriveFile.DownloadProgressListener() {
                        @Override
                        public void onProgress(long bytesDownloaded, long bytesExpected) {
                        }
                    }).setResultCallback(writeContentsCallback);
                }
            };
    /**
     * Step three: streams the local zip at filePath into the Drive contents 1024 bytes at a time,
     * then commits them.
     */
    public final ResultCallback<DriveApi.DriveContentsResult> writeContentsCallback = new
            ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {

                    if (!result.getStatus().isSuccess()) {
                        showToast("Error creating Google Drive file");
                        listener.onBackupFinished(BackupAction.Backup, false);
                        return;
                    }

                    DriveContents contents = result.getDriveContents();
                    BufferedOutputStream bos = new BufferedOutputStream(contents.getOutputStream());
                    byte[] buffer = new byte[1024];
                    int n;
                    // A copy error ends the attempt with a failed Backup result.
                    try {
                        FileInputStream fis = new FileInputStream(filePath);
                        BufferedInputStream bis = new BufferedInputStream(fis);
                        while ((n = bis.read(buffer)) > 0) {
                            bos.write(buffer, 0, n);
                        }
                        // Closing the buffered stream flushes its last bytes into the Drive
                        // contents before commit; without it the end of the zip could be lost.
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("Error creating Google Drive file");
                        listener.onBackupFinished(BackupAction.Backup, false);
                        return;
                    }


                    ResultCallback<Status> backupCompletedCallback = new ResultCallback<Status>() {
                        public void onResult(Status status) {
                            if (!status.isSuccess()) {
                                showToast("Error creating Google Drive file");
                                listener.onBackupFinished(BackupAction.Backup, false);
                                return;
                            }
                            showToast("Backup to Google Drive complete");
                            File file = new File(filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            listener.onBackupFinished(BackupAction.Backup, true);
                        }
                    };
                    // The local zip is deleted and success reported only once the commit succeeds.
                    contents.commit(apiClient, null).setResultCallback(backupCompletedCallback);
                }
            };

    /**
     * Saves the downloaded Drive contents to Skimeister/Backup/TEMP/Temp_Skimeister_backup.zip on
     * external storage, creating the folders and file if needed. A failure reports Restore false.
     */
    public final ResultCallback<DriveApi.DriveContentsResult> openRestoreCallback = new
            ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    if (!result.getStatus().isSuccess()) {
                        showToast("Error opening Google Drive file");
                        listener.onBackupFinished(BackupAction.Restore, false);
                        return;
                    }
                    File extDir = Environment.getExternalStorageDirectory();
                    // The child path is resolved under extDir even though it begins with a slash.
                    File internalZipFile = new File(extDir, "/Skimeister/Backup/TEMP/Temp_Skimeister_backup.zip");
                    if (!internalZipFile.exists()) {
                        try {
                            internalZipFile.getParentFile().mkdirs();
                            internalZipFile.createNewFile();
                        } catch (IOException e) {
                            showToast("Error creating file on internal storage");
                            e.printStackTrace();
                            listener.onBackupFinished(BackupAction.Restore, false);
                            return;
                        }
                    }

                    DriveContents contents = result.getDriveContents();

                    try {
                        FileOutputStream fos = new FileOutputStream(internalZipFile.getAbsolutePath());
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        BufferedInputStream bis = new BufferedInputStream(contents.getInputStream());
                        byte[] buffer = new byte[1024]; //use a buffer to write to file
                        int n;
                        while ((n = bis.read(buffer)) > 0) {
                            bos.write(buffer, 0, n);
                            // Flushing after every chunk pushes each 1024-byte piece to the file
                            // as it arrives.
                            bos.flush();
                        }
                        bos.close();
                        showToast("Restore from Google Drive Complete");
                    } catch (IOException e) {
                        showToast("Error copying Google Drive file to internal storage");
                        e.printStackTrace();
                        listener.onBackupFinished(BackupAction.Restore, false);
                        return;
                    }
                    // Success is reported as RestoreToSD, not Restore, because only the download
                    // is done here; the database has not been changed yet.
                    listener.onBackupFinished(BackupAction.RestoreToSD, true);
                }
            };

}
