/*
 * Backs up the app database to Google Drive from a dialog-style screen. Confirming a non-empty
 * name locks the buttons and Back. The storage permission is then checked or requested, a ping
 * tests connectivity off the UI thread, and a Drive client is built and connected. Once
 * onConnected fires, a background task writes a temporary backup through DatabaseBackup, moves it
 * to the fixed path in backupPath and uploads it under the chosen name. Failure paths close the
 * screen, most of them through finishActivity.
 */
package uk.co.fenrera.skimeister;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

import java.io.File;
import java.io.IOException;

public class BackupToGD extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DatabaseBackup.BackupListener {

    public static final String TAG = BackupToGD.class.getSimpleName();

    private ProgressBar loadingPanel;
    private TextInputEditText filenameInput;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Set only in onConnected and never cleared. onDestroy uses it to avoid touching apiClient,
     * which stays null until connectDrive runs.
     */
    private boolean driveConnected = false;
    /**
     * True while a resolution activity started with request code 2222 is pending. It blocks new
     * connect attempts and nested resolutions until onActivityResult clears it.
     */
    private boolean resolvingError = false;
    /**
     * Back is blocked from when the user confirms until the flow finishes; finishActivity
     * always restores it before finishing.
     */
    private boolean backAllowed = true;
    private GoogleApiClient apiClient;

    /**
     * backupName is the Drive-side name. It is prefilled with a timestamp and replaced by the
     * user's text on confirm.
     */
    private String backupName = "";
    /**
     * backupPath is the fixed local zip that performBackup uploads, set in onCreate.
     */
    private String backupPath = "";

    /**
     * Constructed with this activity for both arguments; the activity also implements
     * BackupListener, whose onBackupFinished closes the screen.
     */
    private DatabaseBackup driveHelper;

    private void requestPermission(String permission, int requestCode) {
        // If the permission is already held, the backup starts at once. Otherwise both branches
        // request it, and onRequestPermissionsResult resumes the flow for request code 1.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            startBackup();
        }
    }

    private void finishActivity() {
        // Back is re-enabled before finishing, so the Back lock set on confirm is lifted on every
        // path that goes through here.
        backAllowed = true;
        finish();
    }

    private void requestStoragePermission() {
        // Request code 1 is the only case onRequestPermissionsResult acts on.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
    }

    private void startBackup() {
        // Connectivity is checked before building the Drive client, so offline use ends without
        // any sign-in prompt. The ping runs off the UI thread.
        new AsyncTask<Integer, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Integer... params) {
                return isInternetAvailable();
            }

            @Override
            protected void onPostExecute(Boolean available) {
                if (available) {
                    loadingPanel.setVisibility(View.VISIBLE);
                    connectDrive();
                } else {
                    showToast("Internet not available to perform backup");
                    finishActivity();
                }
            }
        }.execute(0);
    }

    // Google Drive Stuff

    private void connectDrive() {
        // Only the Drive file scope is requested, and this activity receives both the connection
        // and the failure callbacks.
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        connectIfNotResolving();
    }

    private void connectIfNotResolving() {
        // Skipped while a resolution is pending, so a second connect does not start under an open
        // sign-in or consent screen.
        if (!resolvingError) {
            apiClient.connect();
        }
    }

    private void disconnectDrive() {
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    private void saveToCloud() {
        Log2.log(TAG + " saveToCloud - start");
        // File writing and upload run in AsyncSaveToCloud, which keeps them off the thread that
        // delivered onConnected.
        new AsyncSaveToCloud().execute(0);
        Log2.log(TAG + " saveToCloud - end");
    }

    private class AsyncSaveToCloud extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            Log2.log(TAG + " saveToCloud - AsyncSaveToCloud start doInBackground");

            // A failed temporary write skips the upload and closes the screen. A failed
            // performBackup also closes it here. On success, closing is left to onBackupFinished.
            boolean backupAvailable = writeTemporaryBackup();
            if (backupAvailable) {
                boolean backedUp = performBackup();
                if (!backedUp) {
                    finishActivity();
                }
            } else {
                finishActivity();
            }
            Log2.log(TAG + " saveToCloud - AsyncSaveToCloud end doInBackground");

            // The task result is not used; onPostExecute only logs.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log2.log(TAG + " saveToCloud - AsyncSaveToCloud start onPostExecute");
            Log2.log(TAG + " saveToCloud - AsyncSaveToCloud start onPostExecute");
        }
    }

    private boolean writeTemporaryBackup() {
        // Writes to Skimeister/Backup/TEMP with the base name TEMP_Skimeister_backup, the same
        // directory and name that performBackup moves from.
        return driveHelper.backupDatabaseToStorage("Skimeister/Backup/TEMP", "TEMP_Skimeister_backup");
    }

    @Override
    public void onConnected(Bundle bundle) {
        driveConnected = true;
        saveToCloud();
    }


    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Ignored while a resolution is already running. When the error has a resolution, the user
        // is sent to it and onActivityResult handles request code 2222.
        if (!resolvingError) {
            if (result.hasResolution()) {
                resolvingError = true;
                try {
                    result.startResolutionForResult(this, 2222);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                    finishActivity();
                }
            } else {
                    // Unresolvable errors show the platform error dialog; the screen closes when it
                    // is dismissed.
                    BackupToGD.ErrorDialogFragment errorDialogFragment
                            = new BackupToGD.ErrorDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("error", result.getErrorCode());
                    errorDialogFragment.setArguments(args);
                    errorDialogFragment.show(getFragmentManager(), "errordialog");
            }
        }
    }

    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackupFinished(AppConfig.BackupAction action, boolean completed) {
        // Closes the screen for a Backup action whether or not completed is true; other actions
        // leave it open.
        if (action == AppConfig.BackupAction.Backup) {
            finishActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2222) {
            // Cleared for any result so that later connection failures can start a resolution
            // again.
            resolvingError = false;
            if (resultCode == RESULT_OK) {
                // Reconnects only when the client is idle, so no second connect overlaps one
                // already in progress.
                if (!apiClient.isConnecting() && !apiClient.isConnected()) {
                    apiClient.connect();
                }
            } else {
                showToast("Unable to connect to your Google Drive - backup failed");
                finishActivity();
            }
        }
    }

    public boolean performBackup() {
        // Connectivity is checked again because it may have changed since startBackup. This ping
        // blocks, and here it runs on the AsyncSaveToCloud thread.
        if (isInternetAvailable()) {
            // Moves the temporary output in the same directory to Temp_Skimeister_backup.zip,
            // which is the file backupPath names.
            driveHelper.moveFile("Skimeister/Backup/TEMP", "TEMP_Skimeister_backup", "Temp_Skimeister_backup.zip",
                "Skimeister/Backup/TEMP");

            File backupLocation = new File(backupPath);
            if (backupLocation.exists()) {
                // The upload reads the local file at backupPath but names it on Drive with
                // backupName, the user's text.
                driveHelper.backupToDrive(apiClient, backupPath, backupName);

                return true;
            } else {
                showToast("Backup not found on internal storage");
            }
        } else {
            showToast("Internet not available");
        }
        return false;
    }

    public boolean isInternetAvailable() {
        // An IOException while starting ping, or an interrupt while waiting, leaves result false,
        // so the device is treated as offline.
        boolean result = false;
        Runtime runtime = Runtime.getRuntime();
        try {
            // Sends one ping to the host stored under the ping_host preference, or to the default
            // shown when it is unset. Exit status 0 means a reply came back.
            Process p = runtime.exec("/system/bin/ping -c 1 "
                    + PreferenceManager.getDefaultSharedPreferences(this).getString("ping_host", "8.8.8.8"));
            // Blocks the calling thread until ping exits, so callers run it off the UI thread.
            int returnVal = p.waitFor();
            p.destroy();
            result = (returnVal == 0);
        } catch (IOException | InterruptedException e){

            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // While backAllowed is false, from confirm until finishActivity, Back does nothing.
        if (backAllowed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        // Taps outside this dialog-styled window do not close it, in line with the Back lock.
        setFinishOnTouchOutside(false);

        // The default name is the ISO timestamp of the current time followed by "
        // Skimeister_backup", shown in the input for the user to edit.
        backupName = Utils.formatIsoTimestamp(System.currentTimeMillis()) + " " +
              "Skimeister_backup" ;
        // Fixed zip path under external storage; it does not depend on the name the user enters.
        backupPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Skimeister/Backup/TEMP/" + "Temp_Skimeister_backup" + ".zip";

        setContentView(R.layout.activity_backuptogd);

        loadingPanel = (ProgressBar) findViewById(R.id.loadingPanel);
        positiveButton = (Button) findViewById(R.id.dialog_positive_button);
        negativeButton = (Button) findViewById(R.id.dialog_negative_button);

        filenameInput = (TextInputEditText) findViewById(R.id.filename);
        filenameInput.setText(backupName);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the user input for the filename of the new backup
                backupName = filenameInput.getText().toString();

                // Check whether the filename is empty, and if not lock the buttons and Back and
                // continue
                if (!backupName.equals("")) {
                    positiveButton.setEnabled(false);
                    negativeButton.setEnabled(false);
                    backAllowed = false;
                    requestStoragePermission();
                }
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        driveHelper = new DatabaseBackup(this, this);
    }

    @Override
    protected void onDestroy() {
        if (driveConnected) {
            disconnectDrive();
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // Counts as granted only if results came back and the first permission is now
                // held. An empty results array, as when the request is interrupted, counts as
                // denied.
                boolean permissionGranted = (grantResults.length > 0) &&
                        (ActivityCompat.checkSelfPermission(this, permissions[0]) ==
                                PackageManager.PERMISSION_GRANTED);

                if (permissionGranted) {
                    startBackup();
                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission denied - will be unable to " +
                            "save and restore data from Skimeister", Toast.LENGTH_LONG).show();
                    finishActivity();
                }
            }
        }
    }


    /**
     * Static so the framework can recreate it. The error code travels in its arguments, not in a
     * field.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = this.getArguments().getInt("error");

            // The error code is the one onConnectionFailed stored under "error". Request code 2222
            // matches the one onActivityResult checks.
            return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), 2222);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dismissing the dialog finishes the host activity directly, without going through
            // finishActivity.
            getActivity().finish();
        }
    }
}
