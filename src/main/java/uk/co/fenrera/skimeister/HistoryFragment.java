/*
 * Shows the ski session history as a list with a header panel pinned above it, and handles taps,
 * long presses and swipe deletes on its rows. onCreateView starts a background rebuild in
 * HistoryManager when the shared list is empty or flagged for reload, then gives that same list to
 * a HistoryAdapter. As the list scrolls, the header shows the session count, total distance and
 * top speed of the day section at the top, and slides up as the next section's separator reaches
 * it. A tap passes the session to the host activity. A long press offers a GPX export that runs
 * once write-storage permission is held. A swipe delete changes the database and sets
 * HistoryManager's loading flag, so the next view rebuilds the list.
 */
package uk.co.fenrera.skimeister;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends android.support.v4.app.Fragment implements HistoryAdapter.HistoryActionListener {
    public static final String TAG = HistoryFragment.class.getSimpleName();
    private OnSessionSelectedListener listener;




    /**
     * Position of the separator whose totals updateHeader last wrote into the header views.
     */
    private int selectedIndex = 0;


    private ProgressBar loadingPanel;
    private long startTime = 0;
    private long syncTime = 0;

    private HistoryAdapter adapter;
    private RecyclerView recyclerView;

    private TextView periodText;
    private TextView sessionCountText;
    private TextView sessionsLabelText;
    private TextView distanceText;
    private TextView distanceUnitText;
    private TextView maxSpeedText;
    private TextView maxSpeedUnitText;

    /**
     * Header panel that setHeaderOffset moves up while the next separator pushes into it.
     */
    private View overlay;

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate and onCreateView; both of
     * those pass it on to the database helper, the manager and the adapter.
     */
    private Context context;

    /**
     * Replaced in onCreateView by HistoryManager's shared list, so adapter positions index the
     * same items that updateHeader and onItemDeleted read.
     */
    private List<HistoryItem> historyItems = new ArrayList<>();

    public HistoryFragment() {

    }




    //Creates the view holding the history list
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_history_list, container, false /* attachToRoot */);

        syncTime = 0;
        startTime = System.currentTimeMillis();

        overlay = view.findViewById(R.id.historyListParentOverlay);


        periodText = (TextView) view.findViewById(R.id.history_header_period);
        sessionCountText = (TextView) view.findViewById(R.id.history_header_number_of_sessions);
        sessionsLabelText = (TextView) view.findViewById(R.id.history_header_sessions_text);
        distanceText = (TextView) view.findViewById(R.id.history_header_distance);
        distanceUnitText = (TextView) view.findViewById(R.id.history_header_distance_unit);
        maxSpeedText = (TextView) view.findViewById(R.id.history_header_max_speed);
        maxSpeedUnitText = (TextView) view.findViewById(R.id.history_header_max_speed_unit);

        recyclerView = (RecyclerView) view.findViewById(R.id.historyListRecyclerView);
        loadingPanel = (ProgressBar) view.findViewById(R.id.loadingPanel);
        // Reloads when nothing is cached or a delete has set the loading flag. loadHistory builds
        // on a background thread and fills the shared list on the main thread when done.
        if (HistoryManager.isEmpty() || HistoryManager.isLoading()) {

            // Clears the shared list and points the manager at the database before the load reads
            // from it.
            HistoryManager.initialize(context);
            HistoryManager.loadHistory(0, System.currentTimeMillis(), new Runnable() {
                public void run() {
                    // Posted to the main thread, so it cannot run until this onCreateView has
                    // returned, and by then the adapter field further down has been assigned;
                    // position 0 holds a HeaderItem because buildHistoryList adds a header before
                    // the first session it keeps.
                    adapter.notifyDataSetChanged();
                    if (!historyItems.isEmpty()) updateHeader(0);
                }
            });

            // Cleared right away, before the background load ends, so only a later delete or a new
            // History screen sets it again.
            HistoryManager.setLoading(false);
        }

        // This is the same list object HistoryManager fills, not a copy; the adapter sees the items
        // once the load has filled it.
        historyItems = HistoryManager.getHistoryItems();
        // Unsets the selected flag on any session rows left over from an earlier visit.
        HistoryManager.clearSelection();
        loadingPanel.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);

        // Set the adapter
        adapter = new HistoryAdapter(context, historyItems, this);
        recyclerView.setAdapter(adapter);

        // A swipe on a row ends in onItemDeleted with that row's position and session id.
        adapter.attachSwipeToDelete(recyclerView);

        //Now set layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                // Skips empty lists, so getChildAt(0) and the position lookups in
                // updateHeaderOnScroll always have a row to read.
                if (HistoryFragment.this.recyclerView.getChildCount() > 0 && adapter.getItemCount() > 0) {
                    updateHeaderOnScroll(dy);
                }
            }
        });

        loadingPanel.setVisibility(View.GONE);


        return view;
    }

    /**
     * Taken in onCreate and used by onItemDeleted to remove sessions or record their deletion.
     */
    SkimeisterDbHelper database = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        database = SkimeisterDbHelper.getInstance(context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 is the one requestStoragePermission passes for write-storage permission.
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && android.support.v4.app.ActivityCompat.checkSelfPermission(context,
                        permissions[0])
                        == PackageManager.PERMISSION_GRANTED) {
                    // Uses the exporter that the dialog's OK button built before asking for
                    // permission.
                    exportSession();

                    Toast.makeText(context, "Permission granted", Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(context, "Permission denied - will be unable to save and restore data from Skimeister", Toast.LENGTH_LONG).show();


                }
                return;
            }
        }
    }


    /**
     * Puts the header back at its full position before the push check runs again.
     */
    private void resetHeaderOffset() {
        overlay.setTranslationY(0);
    }

    /**
     * top minus bottom moves the header up by the distance the next separator has pushed into it;
     * with top 30 and height 80 the header moves up 50 px, and at top 0 it moves up the whole 80.
     */
    private void setHeaderOffset(int top, int bottom) {
        overlay.setTranslationY(top - bottom);
    }

    /**
     * Keeps the pinned header in step with the rows under it after each scroll of dy pixels
     * (negative when scrolling up).
     */
    private void updateHeaderOnScroll(int dy) {
        //Set the header label for the first item
        View firstItem = recyclerView.getChildAt(0);
        int firstIndex = recyclerView.getChildAdapterPosition(firstItem);
        // The header data only changes when a separator row is first on screen; otherwise the last
        // section's totals stay shown.
        if (adapter.getItemViewType(firstIndex) == HistoryItem.TYPE_SEPARATOR) {
            updateHeader(firstIndex); //Set initial header
        }
        resetHeaderOffset(); //Show full header

        View secondItem = recyclerView.getChildAt(1); //Second view if have header
        if (secondItem == null) return;
        int secondIndex = recyclerView.getChildAdapterPosition(secondItem);
        if (adapter.getItemViewType(secondIndex) == HistoryItem.TYPE_SEPARATOR) {
            int top = secondItem.getTop();

            int height = secondItem.getHeight();
            // The second row is a separator that lies within one row height of the top, so it is
            // pushing the header up.
            if (top >= 0 & top <= height) {
                setHeaderOffset(top, height);

                //If scrolling up ensure correct label for header
                if (dy < 0)
                    updateHeader(findPreviousHeaderIndex(secondIndex));


            }
        }


    }

    /**
     * i must be the position of a HeaderItem, or the casts throw; the stored distance and speed
     * are multiplied by the DisplaySettings factors and formatted in the chosen units, and a count
     * of 1 reads "1 session".
     */
    private void updateHeader(int i) {
        if (i != -1) {
            selectedIndex = i;
            periodText.setText(((HeaderItem) historyItems.get(i)).label);
            distanceText.setText(DisplaySettings.distanceFormat.format(((HeaderItem) historyItems.get(i)).totalDistance * DisplaySettings.distanceFactor));
            distanceUnitText.setText(DisplaySettings.distanceUnit);
            maxSpeedText.setText(DisplaySettings.speedFormat.format(((HeaderItem) historyItems.get(i)).maxSpeed * DisplaySettings.speedFactor));
            maxSpeedUnitText.setText(DisplaySettings.speedUnit);

            int sessionCount = (( HeaderItem) historyItems.get(i)).sessionCount;
            sessionsLabelText.setText(sessionCount == 1 ? " session" : " sessions");
            sessionCountText.setText(Integer.toString(sessionCount));

        }

    }

    //Find and track index of previous header card
    private int findPreviousHeaderIndex(int start) {
        // Walks back from the row just above start to position 0 and returns the first separator
        // found.
        for (int current = start - 1; current >= 0; current--) {
            if (adapter.getItemViewType(current) == HistoryItem.TYPE_SEPARATOR)
                return current;
        }
        return -1;
    }


    @Override
    public void onItemClicked(View view, long startTime, long endTime, String locationName, long sessionId) {

        // Passes the session to the host activity; listener is set only between onAttach and
        // onDetach.
        listener.onSessionSelected(startTime, endTime, sessionId);
    }

    @Override
    public void onItemLongClicked(View view, long startTime, long endTime, String locationName, long sessionId) {
        // The formatted start date appears in the dialog text and is handed to the exporter.
        showExportDialog(Utils.formatDateLong(startTime), sessionId);
    }

    GpxExporter exportTask;

    private void showExportDialog(final String date, final long sessionId) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);

        builder.setTitle("Export Session");
        builder.setMessage("Do you wish to export the Session track data created on " + date + " and send to support by email?");
        builder.setCancelable(true);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The exporter is built before the permission request so that
                // onRequestPermissionsResult can still use it after the system prompt.
                exportTask = new GpxExporter(context, date, sessionId);

                requestStoragePermission();

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.create();
        builder.show();
    }

    private void requestStoragePermission() {

    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
    }

    /**
     * Exports at once when the permission is already granted; otherwise asks the system, whose
     * answer arrives in onRequestPermissionsResult under the given code.
     */
    private void requestPermission(String permission, int code) {
        if (android.support.v4.content.ContextCompat.checkSelfPermission(context,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            // Should we show an explanation?
            if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    permission)) {
                // Request the permission without showing an explanation
                requestPermissions(
                        new String[]{permission},
                        code);

            } else {

                // No explanation needed, we can request the permission.

                requestPermissions(
                        new String[]{permission},
                        code);

            }
        } else {
            exportSession();
        }
    }

    @Override
    public void onItemDeleted(int position, long sessionId) {
        // A retain time of 0 deletes the session data outright; any other records a delete entry
        // with start and end times, and buildHistoryList skips those by start time.
        if (DisplaySettings.retainDays == 0) {
            database.deleteAllSessionData(sessionId);
        } else {
            String deleteTime = Long.toString(System.currentTimeMillis());
            // position comes from the adapter, so it indexes this same list; the cast expects the
            // swiped row to be a session.
            HistorySessionItem item = (HistorySessionItem)historyItems.get(position);

            String[] deleteData = new String[]{Long.toString(sessionId), deleteTime,
                    Long.toString(item.startTime), Long.toString(item.endTime),
                    deleteTime, Integer.toString(1),""};

            database.insertDeleteData(deleteData);

        }
        // Makes the next onCreateView rebuild the list, so the deleted session disappears from it.
        HistoryManager.setLoading(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnSessionSelectedListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnSessionSelectedListener) {
            listener = (OnSessionSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }


        this.context = context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the host activity to open a tapped session by its time span and id.
     */
    public interface OnSessionSelectedListener {
        void onSessionSelected(long startTime, long endTime, long sessionId);
    }

    /**
     * Needs exportTask to have been set by the export dialog's OK button first.
     */
    private void exportSession() {
        exportTask.exportTrack();
    }
}
