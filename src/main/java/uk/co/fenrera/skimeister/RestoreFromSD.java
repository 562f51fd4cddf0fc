/*
 * Restores the database from a backup file the user picks in the Skimeister/Backup folder on
 * external storage. onCreate shows the last-used file name from preferences and asks for storage
 * access. Once access is granted, loadBackupFiles lists the folder, wires the list and both
 * buttons, and creates the DatabaseBackup helper. The positive button locks the screen and runs
 * RestoreFromSDTask, which copies the chosen file into place and merges it only when the versions
 * match. The task then deletes the temporary database, saves the file name and closes the screen.
 */
package uk.co.fenrera.skimeister;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class RestoreFromSD extends AppCompatActivity implements DatabaseBackup.BackupListener {

	public static final String TAG = RestoreFromSD.class.getSimpleName();

	private Button positiveButton;
	private Button negativeButton;
	private ProgressBar progressBar;
    private ListView fileList;
    private TextView selectedFileName;
    private File backupDir;
    private File backupFolder;
    private File[] backupFiles;
    private DatabaseBackup backupHelper;
    private SharedPreferences prefs;
    /**
     * This is the same list the adapter shows, so a clicked position indexes straight into it.
     */
    ArrayList<FileItem> fileItems = new ArrayList<>();



    /**
     * Holds the name of the file to restore. onCreate replaces the default with the saved
     * preference, and a list click replaces it again.
     */
    private String backupName = "Skimeister_backup";
	private boolean backEnabled = true;

    /**
     * If access is already granted, the file list loads at once. Otherwise the answer arrives in
     * onRequestPermissionsResult. Both rationale branches make the same request.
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
            loadBackupFiles();
        }
    }
    private void finishActivity(){
		backEnabled = true;
		finish();
	}

	private void requestStoragePermission(){
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
	}

    /**
     * All the restore wiring is set up here, so the buttons do nothing and the helper stays null
     * until storage access is granted. Only regular files are listed, and subfolders are skipped.
     */
    private void loadBackupFiles(){

        backupDir = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/");


        backupFolder = new File(backupDir, "Skimeister/Backup");
        backupFiles = backupFolder.listFiles();

        // listFiles returns null when the folder is missing or unreadable. An existing empty
        // folder gives an empty array, which shows an empty list instead of closing.
        if(backupFiles == null){
            showToast("No files to restore");
            finishActivity();
        }
        else {
            fileItems.clear();
            for (File backupFile : backupFiles) {
                if(backupFile.isFile()){
                    String modifiedTime = "Modified: " + Utils.formatDateTime(backupFile.lastModified());
                    fileItems.add(new FileItem(backupFile.getName(), modifiedTime));
                }
            }

            FileListAdapter fileListArrayAdapter = new FileListAdapter(this,
                    R.layout.file_item, fileItems);
            fileList.setAdapter(fileListArrayAdapter);

            fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                    // Only the name is kept; copyBackupIntoPlace pairs it with the
                    // Skimeister/Backup folder.
                    backupName = fileItems.get(position).getName();
                    selectedFileName.setText(backupName);
                }
            } );


            // Restore uses whatever backupName holds, which is the saved or default name if
            // nothing was clicked.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveButton.setEnabled(false);
                    negativeButton.setEnabled(false);
                    backEnabled = false;
                    progressBar.setVisibility(View.VISIBLE);
                    startRestore();
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });

            backupHelper = new DatabaseBackup(this, this);

        }

    }


	private class RestoreFromSDTask extends AsyncTask<Integer, Integer, Integer> {

	    @Override
	    protected Integer doInBackground(Integer... params) {
			Log2.log(TAG + "restorefromSD - AsyncRestorefromSD start doInBackground");

            // Runs on the worker thread. The merge and the temp-database cleanup happen only when
            // the copy reports success.
            boolean restored = copyBackupIntoPlace();

        if(restored){
            restoreDatabase();
            backupHelper.deleteTempDatabase();
        }

			Log2.log(TAG + "restorefromSD - AsyncRestorefromSD end doInBackground");
	    	return null;
	    }

        @Override
	    protected void onPostExecute(Integer result) {
			Log2.log(TAG + "restorefromSD - AsyncRestorefromSD start onPostExecute");
            // Saves the name under the same key onCreate reads, whether or not the copy and merge
            // succeeded, so the next visit starts from it.
            prefs.edit().putString("uk.co.fenrera.skimeister.BACKUP_FILENAME_KEY", backupName).apply();
			finishActivity();
			Log2.log(TAG + "restorefromSD - AsyncRestorefromSD start onPostExecute");
	    }
	}

    /**
	 * Method begins the restore from storage back to the database process.
	 */
	private void startRestore(){
		Log2.log(TAG + "restorefromSD - start");
        new RestoreFromSDTask().execute(0);
		Log2.log(TAG + "restorefromSD - end");
	}

    /**
     * Passes the same folder that loadBackupFiles lists together with the chosen name. The boolean
     * result decides whether the merge runs.
     */
    private boolean copyBackupIntoPlace(){
        return backupHelper.restoreDatabaseFromStorage("Skimeister/Backup", backupName);
    }

    /**
     * Called from the worker thread, so both outcomes report through showToast, which posts to the
     * UI thread.
     */
    private void restoreDatabase(){
        DatabaseMerger merger = new DatabaseMerger();
        merger.init(this);

        // Only merges when the versions match; otherwise it reports the databases as incompatible.
        if(merger.mergeIfSameVersion()){
            showToast("Database restored");
        } else {
            showToast("Databases incompatible");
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
     * Left empty: this screen relies on the return values of the helper's calls it makes directly.
     */
    @Override
    public void onBackupFinished(AppConfig.BackupAction completedAction, boolean completedSuccessfully) {

    }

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

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Uses the same key that RestoreFromSDTask writes after a restore.
        backupName = prefs.getString("uk.co.fenrera.skimeister.BACKUP_FILENAME_KEY", "Skimeister_backup");

		setFinishOnTouchOutside(false);

		setContentView(R.layout.activity_restorefromsd);
		
		progressBar = (ProgressBar) findViewById(R.id.loadingPanel);
		
		positiveButton = (Button) findViewById(R.id.dialog_positive_button);
		negativeButton = (Button) findViewById(R.id.dialog_negative_button);
        fileList = (ListView) findViewById(R.id.filelist);
        selectedFileName = (TextView) findViewById(R.id.selected_filename);

        selectedFileName.setText(backupName);

        // Access is requested when the screen opens, because the file list itself needs external
        // storage.
        requestStoragePermission();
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
                // Rechecks the permission directly. An empty result array, as on a cancelled
                // request, counts as denied and closes the screen.
                boolean permissionGranted = grantResults.length > 0 && ActivityCompat.checkSelfPermission(this,
                        permissions[0]) == PackageManager.PERMISSION_GRANTED;
                // If request is cancelled, the result arrays are empty.
                if (permissionGranted) {
                    loadBackupFiles();
                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "Permission denied - will be unable to save and restore data from Skimeister", Toast.LENGTH_LONG).show();
                    finishActivity();
                }
            }
        }
    }
}
