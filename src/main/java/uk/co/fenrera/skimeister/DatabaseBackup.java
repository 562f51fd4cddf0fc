package uk.co.fenrera.skimeister;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveId;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.co.fenrera.skimeister.BackupHelper.BackupAction;

/**
 * Copies the app database to and from external storage as a zip, and sends or fetches that zip
 * through Google Drive. Results go back through the listener.
 */
public class DatabaseBackup {
    public static final String logTag = DatabaseBackup.class.getSimpleName();

    public Context context;

    public com.google.android.gms.drive.d driveFile;
    public com.google.android.gms.common.api.f apiClient;
    private String fileTitle = "";
    private String filePath = "";
    private String zipPath = "";
    private String backupFolder = "";
    BackupListener listener;

    public interface BackupListener {
        void onBackupFinished(BackupAction action, boolean result);
    }


    /**
     * The context must be an Activity, because showToast casts it to post on the UI thread.
     */
    public DatabaseBackup(Context c, BackupListener l) {
        context = c;
        listener = l;
    }

    /**
     * Unzips the downloaded file into the temp folder, copies it over the temp database, then
     * merges it into the live database. The temp database is removed whatever happens.
     */
    public void restoreBackup() {
        boolean restored = false;

        try {
            // Relies on zipPath and backupFolder set by restoreFromDrive. If they are still empty,
            // the paths point at the storage root.
            String backupFolderFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + backupFolder;
            ZipUtils.unzip(zipPath, backupFolderFullPath + "/Skimeister_backup");
            File file = new File(zipPath);
            if (file.exists())
                file.delete();
        } catch (Exception ex) {
            showToast("Error deleting Zip file on internal storage");
            ex.printStackTrace();
        }
        // Failures in the unzip step are only reported as a toast, so this step still runs and may
        // pick up a stale file left from an earlier restore.
        if (restoreDatabaseFromStorage("Skimeister/Backup/TEMP", "Skimeister_backup")) {
            DatabaseMerger merger = new DatabaseMerger();
            merger.init(context);
            if (merger.mergeIfSameCount()) {
                showToast("Database restored");
                restored = true;
            } else {
                showToast("Databases incompatible");
            }
        } else {
            showToast("Error restoring database");
        }
        deleteTempDatabase();
        // The flag passed is the inverse of success: true means the restore did not complete.
        // Listeners must read it that way.
        listener.onBackupFinished(BackupAction.Restore, !restored);
    }

    /**
     * Opens the Drive file read-only and streams it into openRestoreCallback. That callback
     * reports RestoreToSD, after which restoreBackup is expected to run.
     */
    public void restoreFromDrive(com.google.android.gms.common.api.f gac, DriveId dId, String zipFile, String backFolder) {
        this.zipPath = zipFile;
        this.backupFolder = backFolder;
        com.google.android.gms.drive.d file = dId.a();
        file.a(gac, 268435456, new com.google.android.gms.drive.d.a() {
            @Override
            public void a(long l, long l1) {

            }
        }).a(openRestoreCallback);
    }

    /**
     * Starts a three-step Drive upload chain: createFileCallback, then contentsCreatedCallback,
     * then writeContentsCallback. filePath is deleted only once the final commit returns.
     */
    public void backupToDrive(com.google.android.gms.common.api.f gac, String filename, String importName) {
        apiClient = gac;
        filePath = filename;
        fileTitle = importName;
        com.google.android.gms.drive.a.f.a(apiClient).a(createFileCallback);
    }

    /**
     * Safe to call from background callbacks. The toast is always posted to the UI thread.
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
     * Zips inputFile from inputPath into toPath/outFile, then deletes the unzipped source. Both
     * paths are relative to external storage.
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
     * Overwrites the temp database, not the live one. The merger reads from the temp copy
     * afterwards.
     */
    public boolean restoreDatabaseFromStorage(String backupfilePath, String backupfileName) {
        boolean result = false;
        // The doubled slashes are tolerated by the file system. Combined with the data directory,
        // this gives the app's databases folder.
        String dbPath = "//data//" + context.getPackageName() + "//databases//Temp_Skimeister.db";

        String backupFolderFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + backupfilePath;
        File backupfile = new File(backupFolderFullPath + "/" + backupfileName);
        if (backupfile.exists()) {
            try {
                // The output is opened before the input is checked. If the input then fails to
                // open, an empty temp database is left behind until deleteTempDatabase runs.
                OutputStream myOutput = new FileOutputStream(Environment.getDataDirectory() + dbPath);
                InputStream myInput = new FileInputStream(backupfile.getPath());
                byte[] buffer = new byte[100000];
                int length;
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


    public void deleteTempDatabase() {
        String tempDB = Environment.getDataDirectory() + "//data//" + context.getPackageName() + "//databases//Temp_Skimeister.db";
        File file = new File(tempDB);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies the live Skimeister.db byte for byte to external storage, creating the folder and the
     * file if needed. Returns false on any I/O error.
     */
    public boolean backupDatabaseToStorage(String backupfilePath, String backupfileName) {
        boolean result = false;
        String dbPath = "//data//" + context.getPackageName() + "//databases//Skimeister.db";

        String backupFolderFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + backupfilePath;
        File backupFolder = new File(backupFolderFullPath);
        if (!backupFolder.exists()) {
            backupFolder.mkdirs();
        }
        try {
            InputStream myInput = new FileInputStream(Environment.getDataDirectory() + dbPath);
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

    public final com.google.android.gms.common.api.l<com.google.android.gms.drive.b.a> createFileCallback = new
            com.google.android.gms.common.api.l<com.google.android.gms.drive.b.a>() {
                @Override
                public void a(com.google.android.gms.drive.b.a result) {
                    // Each step of the chain returns early with a failed Backup result, so the
                    // listener hears exactly once per attempt.
                    if (!result.b().c()) {
                        showToast("Error creating Google Drive file");
                        listener.onBackupFinished(BackupAction.Backup, false);
                        return;
                    }
                    // Metadata gives the title, the zip MIME type and the starred flag.
                    com.google.android.gms.drive.h changeSet = new com.google.android.gms.drive.h.a()
                            .b(fileTitle)
                            .a("application/zip")
                            .a(true).a();

                    // create the file on Google Drive
                    com.google.android.gms.drive.a.f.b(apiClient)
                            .a(apiClient, changeSet, result.c())
                            .a(contentsCreatedCallback);
                }
            };
    public final com.google.android.gms.common.api.l<com.google.android.gms.drive.e.a> contentsCreatedCallback = new
            com.google.android.gms.common.api.l<com.google.android.gms.drive.e.a>() {
                @Override
                public void a(com.google.android.gms.drive.e.a result) {
                    if (!result.b().c()) {
                        showToast("Error creating Google Drive file");
                        listener.onBackupFinished(BackupAction.Backup, false);
                        return;
                    }
                    driveFile = result.a();

                    // Opens the new file write-only so the local zip can be streamed into it.
                    driveFile.a(apiClient, 536870912, new com.google.android.gms.drive.d.a() {
                        @Override
                        public void a(long bytesDownloaded, long bytesExpected) {
                        }
                    }).a(writeContentsCallback);
                }
            };
    public final com.google.android.gms.common.api.l<com.google.android.gms.drive.b.a> writeContentsCallback = new
            com.google.android.gms.common.api.l<com.google.android.gms.drive.b.a>() {
                @Override
                public void a(com.google.android.gms.drive.b.a result) {

                    if (!result.b().c()) {
                        showToast("Error creating Google Drive file");
                        listener.onBackupFinished(BackupAction.Backup, false);
                        return;
                    }

                    com.google.android.gms.drive.c contents = result.c();
                    BufferedOutputStream bos = new BufferedOutputStream(contents.c());
                    byte[] buffer = new byte[1024];
                    int n;
                    // Copy errors are only logged, and the commit below still runs. A partial or
                    // empty file can therefore be reported as complete.
                    try {
                        FileInputStream fis = new FileInputStream(filePath);
                        BufferedInputStream bis = new BufferedInputStream(fis);
                        while ((n = bis.read(buffer)) > 0) {
                            bos.write(buffer, 0, n);
                        }
                        bos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    com.google.android.gms.common.api.l<Status> backCompletedCallback = new com.google.android.gms.common.api.l<Status>() {
                        public void a(Status status) {
                            showToast("Backup to Google Drive complete");
                            File file = new File(filePath);
                            if (file.exists()) {
                                file.delete();
                            }
                            listener.onBackupFinished(BackupAction.Backup, true);
                        }
                    };
                    // The completion callback does not check status: it always deletes the local
                    // zip and reports success.
                    contents.a(apiClient, null).a(backCompletedCallback);
                }
            };

    public final com.google.android.gms.common.api.l<com.google.android.gms.drive.b.a> openRestoreCallback = new
            com.google.android.gms.common.api.l<com.google.android.gms.drive.b.a>() {
                @Override
                public void a(com.google.android.gms.drive.b.a result) {
                    if (!result.b().c()) {
                        showToast("Error opening Google Drive file");
                        listener.onBackupFinished(BackupAction.Restore, false);
                        return;
                    }
                    File extDir = Environment.getExternalStorageDirectory();
                    // This fixed path must match where restoreBackup expects the zip, via zipPath.
                    File internalZipFile = new File(extDir, "/Skimeister/Backup/TEMP/Temp_Skimeister_backup.zip");
                    if (!internalZipFile.exists()) {
                        try {
                            internalZipFile.createNewFile();
                        } catch (IOException e) {
                            showToast("Error creating file on internal storage");
                            e.printStackTrace();
                            listener.onBackupFinished(BackupAction.Restore, false);
                            return;
                        }
                    }

                    // Refers to the same path as internalZipFile.
                    File externalZipFile = new File(internalZipFile.getAbsolutePath());

                    com.google.android.gms.drive.c contents = result.c();

                    try {
                        FileOutputStream fos = new FileOutputStream(externalZipFile.getAbsolutePath());
                        BufferedOutputStream bos = new BufferedOutputStream(fos);
                        BufferedInputStream bis = new BufferedInputStream(contents.b());
                        byte[] buffer = new byte[1024]; //use a buffer to write to file
                        int n;
                        while ((n = bis.read(buffer)) > 0) {
                            bos.write(buffer, 0, n);
                            bos.flush();
                        }
                        bos.close();
                        showToast("Restore from Google Drive Complete");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        showToast("Error copying Google Drive file to internal storage");
                        e.printStackTrace();
                        listener.onBackupFinished(BackupAction.Restore, false);
                        return;
                    }
                    listener.onBackupFinished(BackupAction.RestoreToSD, true);
                }
            };

}
