/*
 * Holds the history list shared by the app in static state and rebuilds it from database events.
 * initialize sets the database helper, which loadHistory needs. loadHistory builds a fresh list on
 * a background thread, then swaps it into the shared list on the main thread. Sessions are grouped
 * under relative-date headers that gather each day's count, distance and top speed. The loading
 * flag lets HistoryFragment know a delete has made the list stale.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {

    public static final String TAG = HistoryManager.class.getSimpleName();;
    /**
     * The very list object handed to HistoryFragment and its adapter; only its contents are
     * replaced and the field is never reassigned, so those references stay valid.
     */
    private static List<HistoryItem> historyItems = new ArrayList<HistoryItem>();
    private static SkimeisterDbHelper database = null;
    private static Cursor cursor;
    private static Cursor locationCursor;
    private static HistoryItem currentSession;
    private static HistoryItem currentHeader;

    private static boolean loading = false;




    /**
     * Creating an instance empties the shared static list.
     */
    public HistoryManager() {

        historyItems.clear();
    }

    /**
     * Takes the first location row for the session and joins column 1 with column 3 as "country,
     * locality", or uses column 1 alone when column 3 is null; with no row it returns "Unknown
     * location".
     */
    private static String getLocationName(long sessionId) {
        String location = "Unknown location";
        locationCursor = database.getSkiLocationsForSession(sessionId);
        if (locationCursor != null && locationCursor.moveToFirst()) {
            String countryName = locationCursor.getString(1);
            String localityName = locationCursor.getString(3);
            if (localityName == null)
                localityName = "";
            else
                localityName = ", " + localityName;

            location = countryName + localityName;


        }
        locationCursor.close();
        return location;
    }

    public static List<HistoryItem> getHistoryItems() {
        return historyItems;
    }

    /**
     * Builds on a new thread and returns at once; the shared list is replaced on the main thread,
     * which then runs onLoaded (if given).
     */
    public static void loadHistory(final long startTime, final long endTime, final Runnable onLoaded) {
        Log2.log(TAG + "createHistoryList");



        //Create a background thread to create the list
        Thread createList = new Thread(new Runnable() {
            public void run() {
                Log2.log(TAG + "createHistoryList - CreateList start background thread");
                // Built into a separate list so the shared one is only changed on the main thread,
                // where the adapter reads it.
                final List<HistoryItem> items = new ArrayList<HistoryItem>();
                buildHistoryList(startTime, endTime, items);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        historyItems.clear();
                        historyItems.addAll(items);
                        if (onLoaded != null) onLoaded.run();
                    }
                });
                Log2.log(TAG + "createHistoryList - CreateList end background thread");
            }
        });
        createList.start();

    }


    /**
     * Must run before loadHistory, since buildHistoryList queries through this helper.
     */
    public static void initialize(Context context) {

        historyItems.clear();
        database = SkimeisterDbHelper.getInstance(context);

    }

    public static void setLoading(boolean load) {
        loading = load;
    }

    public static void clearSelection() {
        for (int i = 0; i < historyItems.size(); i++) {
            if (historyItems.get(i).getViewType() == HistoryItem.TYPE_SESSION) {
                ((HistorySessionItem) historyItems.get(i)).selected = false;
            }
        }
    }

    /**
     * The list is empty from this call until the posted swap replaces its contents.
     */
    public static void reloadHistory() {
        historyItems.clear();
        loadHistory(0,System.currentTimeMillis(), null);

    }

    /**
     * synchronized so two loads cannot interleave on the static cursor and header fields; the
     * items parameter hides the static list of the same name.
     */
    private static synchronized void buildHistoryList(final long fromTime, final long toTime, List<HistoryItem> historyItems) {
        String lastHeader = "";
        int section = 0;

        cursor = database.getSkiEventsBetween(fromTime, toTime);

        // Reads the cursor from its last row back to its first.
        if (cursor != null && cursor.moveToLast()) {
            do {

                int type = cursor.getInt(1);
                switch (type) {
                    // Only rows whose column 1 holds 5 become session entries; all other rows are
                    // skipped.
                    case 5: {

                        long startTime = cursor.getLong(2);
                        long endTime = cursor.getLong(3);
                        double maxSpeed = cursor.getDouble(4);
                        double distance = cursor.getDouble(9);
                        double maxAltitude = cursor.getDouble(8);

                        long sessionId = cursor.getLong(0);

                        // Sessions with a delete entry at their start time were removed by a
                        // swipe, as recorded in HistoryFragment.onItemDeleted.
                        if (!database.hasDeleteAt(startTime)) {

                            String header = Utils.formatRelativeDate(startTime);
                            // A new header starts whenever the date label changes, and section
                            // keeps its position; for labels Today, Today, Yesterday the headers
                            // land at 0 and 3, and header 0 counts 2 sessions.
                            if (!header.equals(lastHeader)) {
                                section = historyItems.size();
                                currentHeader = new HeaderItem(header, startTime, endTime, 0, 0, 0);
                                historyItems.add(currentHeader);

                                lastHeader = header;
                            }

                            //Build the current session item to be added to the history list.
                            currentSession = new HistorySessionItem(R.mipmap.ic_launcher, getLocationName(sessionId), distance, maxSpeed, maxAltitude, startTime, endTime, sessionId, false);
                            historyItems.add(currentSession);

                            //Update the count and distance values and max speed for the day in the header
                            HeaderItem item = (HeaderItem) historyItems.get(section);
                            //Increment total number of session for the day
                            item.sessionCount += 1;
                            //Add distance for this session to the day's total for inserting into the Header
                            item.totalDistance += distance;
                            //Calculate the Max for the day
                            item.maxSpeed = (float) Math.max(item.maxSpeed, maxSpeed);


                        }
                        break;
                    }

                    default: {


                        break;
                    }
                }
            } while (cursor.moveToPrevious());
        }

        // Closed once the rows have been read.
        cursor.close();

    }

    /**
     * Does the same as reloadHistory.
     */
    public static void refreshHistory() {
        historyItems.clear();
        loadHistory(0,System.currentTimeMillis(), null);
    }

    public static boolean isEmpty() {
        return historyItems.size() == 0;
    }

    public static boolean isLoading() {
        return loading;
    }
}
