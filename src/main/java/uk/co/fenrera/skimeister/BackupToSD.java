/*
 * Shows a dialog-style screen where the user picks a file name and backs up the app database to
 * external storage. The name field starts with the last saved name from shared preferences.
 * Tapping Save locks the buttons and asks for write-storage permission. Once permission is held,
 * the backup runs on an AsyncTask whose completion saves the name and finishes the activity. The
 * idle flag is shared across these steps so Back is ignored while work is in progress.
 */
package uk.co.fenrera.skimeister;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

public class BackupToSD extends AppCompatActivity implements DatabaseBackup.BackupListener {

    public static final String LOG_TAG = BackupToSD.class.getSimpleName();

    private ProgressBar progressBar;
    private Button positiveButton;
    private Button negativeButton;
    private TextInputEditText filenameField;
    private DatabaseBackup backupManager;
    private String filename;
    /**
     * False from the moment a non-empty name is accepted until closeActivity runs; while false,
     * onBackPressed does nothing.
     */
    private boolean idle = true;
    private SharedPreferences preferences;

    /**
     * If the permission is already held, the save starts at once. Otherwise the request is sent
     * and the flow resumes in onRequestPermissionsResult under the same requestID.
     */
    private void requestPermission(final String permission, final int requestID) {
        // Check if we have write permission
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
                // No explanation is shown; the permission is requested either way.
                ActivityCompat.requestPermissions(this, new String[] { permission }, requestID);

            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this, new String[] { permission }, requestID);
            }
        }
        else {
            // We already have permission, do the thing
            showProgressAndSave();
        }
    }

    private void closeActivity() {
        // Reset before finish so the idle state agrees with the activity closing, whichever path
        // led here.
        idle = true;
        finish();
    };

    private void requestStoragePermission() {
        // Request code 1 must match the case handled in onRequestPermissionsResult, or the result
        // is dropped.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
    }

    private void showProgressAndSave() {
        // Runs on the UI thread, so the progress bar is visible before the background task starts.
        progressBar.setVisibility(View.VISIBLE);
        saveToSD();
    }

    private boolean performBackup () {
            // Writes into the "Skimeister/Backup" folder, using whatever name the Save click last
            // stored in filename.
            return this.backupManager.backupDatabaseToStorage("Skimeister/Backup", filename);
    }

    @Override
    public void onBackupFinished(AppConfig.BackupAction backupAction, boolean result) {
        // Do nothing
    }

    /**
     * doInBackground runs the backup off the UI thread; onPostExecute runs back on the UI thread,
     * where saving preferences and finishing the activity are done. The Integer parameters and
     * result carry no data.
     */
    private class SaveBackupTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... progress) {
            Log2.log(LOG_TAG + "saveToSD - AsyncsaveToSD start doInBackground");
            performBackup();
            Log2.log(LOG_TAG + "saveToSD - AsyncsaveToSD end doInBackground");
            return null;
        }

        protected void onPostExecute(final Integer result) {
            Log2.log(LOG_TAG + "saveToSD - AsyncsaveToSD start onPostExecute");
            // The stored name becomes the prefilled default the next time onCreate runs.
            preferences.edit().putString("uk.co.fenrera.skimeister.BACKUP_FILENAME_KEY", filename).apply();

            closeActivity();
            Log2.log(LOG_TAG + "saveToSD - AsyncsaveToSD start onPostExecute");
        }
    }

    public void saveToSD() {
        Log2.log(LOG_TAG + "saveToSD - start");
        // The argument 0 is passed through but never read by doInBackground.
        new SaveBackupTask().execute(0);
        Log2.log(LOG_TAG + "saveToSD - end");
    }

    @Override
    public void onBackPressed() {
        // Ignore the back press if doing something else
        if (idle) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler, so uncaught exceptions on threads without
        // their own handler go to CrashReporter.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "Skimeister_backup" is used when no name has been saved yet.
        filename = preferences.getString("uk.co.fenrera.skimeister.BACKUP_FILENAME_KEY", "Skimeister_backup");

        // Prevent window from closing when clicking outside dialog
        setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_backuptosd);
        progressBar = (ProgressBar) findViewById(R.id.loadingPanel);
        positiveButton = (Button) findViewById(R.id.dialog_positive_button);
        negativeButton = (Button) findViewById(R.id.dialog_negative_button);
        filenameField = (TextInputEditText) findViewById(R.id.filename);
        filenameField.setText(filename);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filename = filenameField.getText().toString();
                // An empty name does nothing: no permission request and no save, and Cancel and
                // Back still close the dialog.
                if (!filename.equals("")) {
                    // Disabling both buttons stops a second tap from starting a second backup or
                    // closing the dialog mid-save.
                    positiveButton.setEnabled(false);
                    negativeButton.setEnabled(false);
                    idle = false;
                    requestStoragePermission();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        // The activity serves as both the Context and the BackupListener.
        this.backupManager = new DatabaseBackup(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {

                    showProgressAndSave();

                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, "Permission denied - will be unable to save and restore data from Skimeister", Toast.LENGTH_LONG).show();
                    // On denial nothing is saved and the dialog closes with idle reset.
                    closeActivity();
                }
                return;
            }
        }
    }
}
