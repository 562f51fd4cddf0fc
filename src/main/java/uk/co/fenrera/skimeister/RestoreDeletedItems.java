/*
 * Confirmation screen that, once the positive button is pressed, clears every record returned by
 * the store's deleted-data query on a background task and then closes itself. The click handler
 * locks both buttons and the back key. startRestoring shows the progress bar and hands off to
 * RestoreTask, whose background step runs restoreAllSessions and whose post-execute step calls
 * finishActivity. Toasts raised on the worker go through runOnUiThread. backEnabled is the state
 * shared by the click handler, onBackPressed and finishActivity.
 */
package uk.co.fenrera.skimeister;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

public class RestoreDeletedItems extends AppCompatActivity {


    public static final String TAG = RestoreDeletedItems.class.getSimpleName();

    private SkimeisterDbHelper store;
    private Button positiveButton;
    private Button negativeButton;
    private ProgressBar progressBar;
    private boolean backEnabled = true;

    /**
     * Sets back to enabled again before finishing. The screen closes this way from the negative
     * button or when RestoreTask completes.
     */
    private void finishActivity(){
        backEnabled = true;
        finish();
    }

    private void startRestoring(){
        progressBar.setVisibility(View.VISIBLE);
        restoreToDatabase();
    }

    /**
     * The Integer type parameters carry nothing: the single argument passed by restoreToDatabase
     * is ignored and the result is null.
     */
    private class RestoreTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            Log2.log(TAG + " restoreToDB - AsyncrestoreToDB start doInBackground");
            // Runs on the worker thread, so the cursor walk and the per-row database calls stay
            // off the UI thread.
            restoreAllSessions();
            Log2.log(TAG + " restoreToDB - AsyncrestoreToDB end doInBackground");
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log2.log(TAG + " restoreToDB - AsyncrestoreToDB start onPostExecute");
            finishActivity();
            Log2.log(TAG + " restoreToDB - AsyncrestoreToDB start onPostExecute");
        }
    }

    /**
     * Walks the deleted-data cursor and removes each row by the long in column 0. Example: a
     * cursor of three rows makes three deleteDeleteData calls and shows "3 Sessions restored". A
     * null or empty cursor shows "No sessions restored" instead.
     */
    private void restoreAllSessions(){
        Cursor deletedSessions = store.getAllDeleteData();
        if (deletedSessions != null && deletedSessions.moveToFirst()) {
            // Counted once, before the loop, and used only for the toast text.
            final int selectedItemCount = deletedSessions.getCount();
            do {
                // Remove deleted session
                store.deleteDeleteData(deletedSessions.getLong(0));
            } while (deletedSessions.moveToNext());
            showToast(selectedItemCount + " Sessions restored");
        } else {
            showToast("No sessions restored");
        }
        // Closed on both branches, because an empty but non-null cursor still holds resources.
        if (deletedSessions != null)
            deletedSessions.close();
    }

    /**
     * Posts to the UI thread because restoreAllSessions calls this from the worker, where a Toast
     * cannot be shown directly.
     */
    public void showToast(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Method initiates restoring to local database.
     */
    public void restoreToDatabase() {
        Log2.log(TAG + " restoreToDB - start");
        new RestoreTask().execute(0);
        Log2.log(TAG + " restoreToDB - end");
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

        // Sets the process-wide handler for uncaught exceptions on every thread, not just this
        // screen's.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));

        // Taps outside the dialog-styled window are ignored, so only the buttons or back can close
        // it.
        setFinishOnTouchOutside(false);

        store = SkimeisterDbHelper.getInstance(this);

        setContentView(R.layout.activity_restore_deleted_items);

        progressBar = (ProgressBar) findViewById(R.id.loadingPanel);

        positiveButton = (Button) findViewById(R.id.dialog_positive_button);
        negativeButton = (Button) findViewById(R.id.dialog_negative_button);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore, Cancel and Back are all locked before work starts, so the only exit is
                // the task's own finish.
                positiveButton.setEnabled(false);
                negativeButton.setEnabled(false);
                backEnabled = false;
                startRestoring();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }


}
