/*
 * Restores a backup chosen from the user's Google Drive through a chain of asynchronous steps
 * started by one button press. The press locks the buttons and back key, then asks for write
 * access to external storage. Once access is granted, a ping check runs off the UI thread, a Drive
 * client is built and connected, and onConnected opens the Drive picker for zip files. The picked
 * file's DriveId goes to the DatabaseBackup helper along with a temp path on external storage. Its
 * onBackupFinished callbacks then move from the download to the restore and finally close the
 * screen, while failures along the way show a toast or dialog and call finishActivity.
 */
package uk.co.fenrera.skimeister;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;

import java.io.IOException;

public class RestoreFromGD extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        DatabaseBackup.BackupListener {

    public static final String TAG = RestoreFromGD.class.getSimpleName();

    /**
     * Set only in onConnected. onDestroy uses it to decide whether to disconnect, so a client that
     * was never built is never touched.
     */
    private boolean connected = false;
    /**
     * True while a Play services resolution screen (request 2222) is showing. It blocks new
     * connect attempts and a second resolution until onActivityResult clears it.
     */
    private boolean resolvingError = false;
    private DriveId driveId;
    /**
     * Filled in onCreate with the temp zip path under external storage, and passed to
     * restoreFromDrive as the download target.
     */
    private String backupPath = "";
    private GoogleApiClient driveClient;
    private DatabaseBackup backupHelper;
    private Button positiveButton;
    private Button negativeButton;
    private ProgressBar progressBar;
    private boolean backEnabled = true;

    /**
     * If access is already granted, the restore starts at once. Otherwise the answer arrives in
     * onRequestPermissionsResult. Both rationale branches make the same request, so no rationale
     * is shown.
     */
    private void requestPermission(String permission, int requestCode) {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                permission);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {

                ActivityCompat.requestPermissions(this, new String[]{permission},
                        requestCode);
            } else {

                ActivityCompat.requestPermissions(this, new String[]{permission},
                        requestCode);
            }
        } else {
            startRestore();
        }
    }

    private void finishActivity(){
        backEnabled = true;
        finish();
    }

    private void requestStoragePermission() {
        // Request code 1 is the only one onRequestPermissionsResult handles.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
    }

    /**
     * Pings off the UI thread, since isInternetAvailable blocks until the ping finishes; the
     * caller goes on in onPostExecute.
     */
    private abstract class PingTask extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            return isInternetAvailable();
        }
    }

    /**
     * The ping result decides between showing the progress bar and building the Drive client, or
     * ending the screen.
     */
    private void startRestore(){
        new PingTask() {
            @Override
            protected void onPostExecute(Boolean available) {
                if(available) {
                    progressBar.setVisibility(View.VISIBLE);
                    buildDriveClient();
                } else {
                    showToast("Internet not available to perform backup");
                    finishActivity();
                }
            }
        }.execute(0);
    }

    /**
     * Runs launchDrivePicker on the worker thread, so the blocking ping inside it does not freeze
     * the screen. The post-execute step only logs.
     */
    private class RestoreFromCloudTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            Log2.log(TAG + "restoreFromCloud - AsyncRestoreFromCloud start doInBackground");
            launchDrivePicker();
            Log2.log(TAG + "restoreFromCloud - AsyncRestoreFromCloud end doInBackground");
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log2.log(TAG + "restoreFromCloud - AsyncRestoreFromCloud start onPostExecute");
            Log2.log(TAG + "restoreFromCloud - AsyncRestoreFromCloud start onPostExecute");
        }
    }

    /**
     * Requests the Drive API with the file scope and registers this activity for both connection
     * callbacks, then attempts to connect at once.
     */
    private void buildDriveClient() {
        driveClient = new GoogleApiClient.Builder(this).addApi(Drive.API).addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        connectDriveClient();
    }

    /**
     * Skipped while a resolution is in progress, because onActivityResult reconnects after the
     * user answers.
     */
    private void connectDriveClient(){
        if(!resolvingError){
            driveClient.connect();
        }
    }

    private void disconnectDriveClient(){
        if (driveClient.isConnected()) {
            driveClient.disconnect();
        }
    }

    private void restoreFromCloud() {
        Log2.log(TAG + "restoreFromCloud - start");
        new RestoreFromCloudTask().execute(0);
        Log2.log(TAG + "restoreFromCloud - end");
    }


    /**
     * Builds an intent for the Drive open-file picker limited to the zip MIME type, and the user's
     * choice returns to onActivityResult with request code 1111. The extra ping here means no
     * picker opens if the network has gone since connecting.
     */
    private void launchDrivePicker() {
        if(isInternetAvailable()) {

            IntentSender intentSender = Drive.DriveApi
                    .newOpenFileActivityBuilder().setMimeType(new String[]{"application/zip"}).build(driveClient);
            try {
                startIntentSenderForResult(
                        intentSender, 1111, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                finishActivity();
            }
        } else {
            showToast("No internet");
            finishActivity();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Reached after any successful connect, including the reconnect that follows a resolution.
     */
    @Override
    public void onConnected(Bundle bundle) {
        connected = true;
        restoreFromCloud();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Further failures are ignored while a resolution screen is already showing.
        if (!resolvingError) {
            // A resolvable failure starts a Play services screen whose answer comes back to
            // onActivityResult with code 2222.
            if (result.hasResolution()) {
                resolvingError = true;
                try {
                    result.startResolutionForResult(this,
                            2222);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent.
                    e.printStackTrace();
                    finishActivity();
                }
            } else {
                // Show an error dialog for the connection error code
                BackupToGD.ErrorDialogFragment dialogFragment = new BackupToGD.ErrorDialogFragment();
                Bundle args = new Bundle();
                args.putInt("error",
                        result.getErrorCode());
                dialogFragment.setArguments(args);
                // The screen closes when the dialog is dismissed.
                dialogFragment.show(getFragmentManager(),
                        "errordialog");
            }
        }
    }

    public void showToast(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Two-stage callback from DatabaseBackup. RestoreToSD ends the Drive download: on success the
     * helper's restoreBackup runs, and a failure closes the screen. Restore closes the screen
     * whatever its success flag says.
     */
    @Override
    public void onBackupFinished(AppConfig.BackupAction completedAction, boolean completedSuccessfully) {

        if(completedAction == AppConfig.BackupAction.Restore) {
            finishActivity();
        }

        if (completedAction == AppConfig.BackupAction.RestoreToSD) {
            if (completedSuccessfully) {
                backupHelper.restoreBackup();
            } else {
                finishActivity();
            }
        }
    }

    public boolean isInternetAvailable() {
        boolean netAvailable = false;
        Runtime runtime = Runtime.getRuntime();
        try
        {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 "
                    + PreferenceManager.getDefaultSharedPreferences(this).getString("ping_host", "8.8.8.8"));

            int     exitValue = ipProcess.waitFor();
            ipProcess.destroy();
            netAvailable = (exitValue == 0);
        }
        catch (IOException e)          { e.printStackTrace(); }
        catch (InterruptedException e) { e.printStackTrace(); }
        return netAvailable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Answer from the resolution started in onConnectionFailed. The flag is cleared first so
        // later failures can be handled again.
        if (requestCode == 2222) {
            resolvingError = false;
            if (resultCode == RESULT_OK) {
                // Connects only when the client is neither connecting nor connected, so no second
                // connect is issued.
                if (!driveClient.isConnecting() && !driveClient.isConnected()) {
                    driveClient.connect();
                }
            } else {
                showToast("Unable to connect to your Google Drive - restore failed");
                finishActivity();
            }
        }

        // Answer from the Drive picker, which returns the chosen file's DriveId in the
        // "response_drive_id" extra.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                driveId = data.getParcelableExtra("response_drive_id");
                // The network is checked again off the UI thread before the download begins.
                new PingTask() {
                    @Override
                    protected void onPostExecute(Boolean available) {
                        if(available) {
                            // The last argument names the same TEMP folder under external storage
                            // that backupPath points into.
                            backupHelper.restoreFromDrive(driveClient, driveId, backupPath, "Skimeister/Backup/TEMP");
                        } else {
                            showToast("No internet");
                            finishActivity();
                        }
                    }
                }.execute(0);

            } else {
                showToast("No file selected");
                finishActivity();
            }
        }
    }

    /**
     * Back is ignored while a restore is running, from the positive press until finishActivity
     * sets the flag again.
     */
    @Override
    public void onBackPressed() {
        if(backEnabled){
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        setFinishOnTouchOutside(false);

        // Sits inside the Skimeister/Backup/TEMP folder that is also passed to restoreFromDrive.
        backupPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Skimeister/Backup/TEMP/Temp_Skimeister_backup.zip";

        setContentView(R.layout.activity_restorefromgd);

        progressBar = (ProgressBar) findViewById(R.id.loadingPanel);

        positiveButton = (Button) findViewById(R.id.dialog_positive_button);
        negativeButton = (Button) findViewById(R.id.dialog_negative_button);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveButton.setEnabled(false);
                negativeButton.setEnabled(false);
                backEnabled = false;
                requestStoragePermission();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // Created before any button press so every later callback can use it. This activity serves
        // as both the context and the listener.
        backupHelper = new DatabaseBackup(this, this);
    }

    @Override
    protected void onDestroy() {
        // A client that was never built leaves connected false, so the null field is not reached.
        if(connected){
            disconnectDriveClient();
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; other codes fall through with no action.
        switch (requestCode) {
            case 1: {
                // Rechecks the permission directly rather than reading grantResults. An empty
                // result array, as on a cancelled request, counts as denied.
                boolean permissionGranted = grantResults.length > 0 && ActivityCompat.checkSelfPermission(this,
                        permissions[0]) == PackageManager.PERMISSION_GRANTED;
                // If request is cancelled, the result arrays are empty.
                if (permissionGranted) {
                    startRestore();
                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission denied - will be unable to save and restore data from Skimeister", Toast.LENGTH_LONG).show();
                    finishActivity();
                }
            }
        }
    }

}
