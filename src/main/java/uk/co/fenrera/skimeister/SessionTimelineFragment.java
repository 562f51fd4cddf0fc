/*
 * Shows the entries of one stored session in a vertical RecyclerView, loading them off the UI
 * thread and reloading whenever a local broadcast names a session. onAttach stores the host, which
 * must implement OnFragmentInteractionListener, and registers the receiver. onCreate reads any
 * arguments and creates the SummaryLoader. onCreateView builds the list with a placeholder row and
 * starts a load only if arguments were given. A load runs through LoadSessionTask, which replaces
 * the shared items list and then calls refreshList to rebuild the adapter. Every click and long
 * click is passed on to the host, and onDetach unregisters the receiver.
 */
package uk.co.fenrera.skimeister;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Recycler view</p>
 */
public class SessionTimelineFragment extends android.support.v4.app.Fragment implements SummaryAdapter.SummaryClickListener
{
    private RecyclerView recyclerView;
    private SummaryAdapter adapter;

    public static final String TAG = SessionTimelineFragment.class.getSimpleName();

    /**
     * Shared by the UI and the load task. onCreate empties it, onCreateView adds one placeholder,
     * and LoadSessionTask replaces the whole reference with the loader's entries.
     */
    private List<SummaryEntry> items = new ArrayList<>();
    private SummaryLoader sessionStore;

    private long startTime;
    private long endTime;
    private long sessionId;
    /**
     * Set only in onCreate when arguments exist; it decides whether onCreateView starts a load or
     * waits for a broadcast.
     */
    private boolean hasArguments = false;
    /**
     * Written by loadSession on the calling thread before the task starts, and read by
     * doInBackground on the worker thread.
     */
    private long selectedSessionId = 0L;

    private OnFragmentInteractionListener listener;
    private Context context;

    private ProgressBar loadingPanel;

    public interface OnFragmentInteractionListener
    {
        void onItemClick(View view, int position, long start, long end);

        void sessionClick(View view);
    }

    /**
     * With hasArguments false no Bundle is attached, so onCreate keeps the default fields and no
     * load starts when the view is created.
     */
    public static SessionTimelineFragment newInstance(final boolean hasArguments, final long startTime, final long endTime, final long sessionId)
    {
        SessionTimelineFragment fragment = new SessionTimelineFragment();
        if (hasArguments)
        {
            Bundle args = new Bundle();
            args.putLong("param1", startTime);
            args.putLong("param2", endTime);
            args.putLong("param3", sessionId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * onPreExecute shows the spinner and onPostExecute rebuilds the list and hides it, both on the
     * UI thread; doInBackground does the loading on a worker thread. The Integer result is always
     * null and unused.
     */
    private class LoadSessionTask extends AsyncTask<Integer, Void, Integer>
    {
        protected Integer doInBackground(Integer... params)
        {
            Log2.log(TAG + " createDataSetWithID - AsyncCreateDataSetWithID start doInBackground");

            sessionStore.clear();
            sessionStore.load(selectedSessionId);
            // Only the field is reassigned here, so the current adapter keeps the old list until
            // onPostExecute calls refreshList.
            items = sessionStore.getEntries();

            Log2.log(TAG + " createDataSetWithID - AsyncCreateDataSetWithID end doInBackground");
            return null;
        }

        protected void onPostExecute(Integer result)
        {
            Log2.log(TAG + " createDataSetWithID - AsyncCreateDataSetWithID start onPostExecute");
            refreshList();
            loadingPanel.setVisibility(View.GONE);
            Log2.log(TAG + " createDataSetWithID - AsyncCreateDataSetWithID end onPostExecute");
        }

        @Override
        protected void onPreExecute()
        {
            loadingPanel.setVisibility(View.VISIBLE);
        }
    }

    private void loadSession(final long selectedId)
    {
        Log2.log(TAG + " createDataSetWithID - start");
        selectedSessionId = selectedId;
        new LoadSessionTask().execute(0);
        Log2.log(TAG + " createDataSetWithID - end");
    }

    /**
     * Reads three long extras but reloads by the session id alone. If an extra is missing, the
     * (long) cast unboxes a null and throws NullPointerException.
     */
    private BroadcastReceiver sessionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            final Bundle bundle = intent.getExtras();
            long startTime = (long) bundle.get("uk.co.fenrera.skimeister.START_TIME_KEY");
            long endTime = (long) bundle.get("uk.co.fenrera.skimeister.END_TIME_KEY");
            long sessionId = (long) bundle.get("uk.co.fenrera.skimeister.SESSION_KEY");
            loadSession(sessionId);
        }
    };

    /**
     * Registered in onAttach and unregistered in onDetach with the same stored context, so
     * broadcasts arrive only while the fragment is attached.
     */
    private void registerReceiver(final Context context)
    {
        android.support.v4.content.LocalBroadcastManager.getInstance(context).registerReceiver(sessionReceiver, new IntentFilter("uk.co.fenrera.skimeisterHISTORY_ITEM_SELECTED"));
    }

    private void unregisterReceiver(final Context context)
    {
        android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(sessionReceiver);
    }

    public SessionTimelineFragment()
    {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_timeline_display, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.timeline_RecyclerView);
        // The list holds one all-zero SummaryEvent until a load replaces items.
        items.add(new SummaryEvent(0, 0, 0, 0, false));
        adapter = new SummaryAdapter(context, items, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        loadingPanel = (ProgressBar) view.findViewById(R.id.timeline_loadingPanel);

        if (hasArguments)
        {
            loadSession(sessionId);
        }

        return view;
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
        {
            listener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        // Kept because onCreate, which runs after onAttach, passes it to SummaryLoader, and the
        // adapters are built with it.
        this.context = context;

        registerReceiver(this.context);

    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Arguments are read before super.onCreate, so hasArguments is set by the time
        // onCreateView checks it.
        if (getArguments() != null)
        {
            startTime = getArguments().getLong("param1");
            endTime = getArguments().getLong("param2");
            sessionId = getArguments().getLong("param3");
            hasArguments = true;
        }

        super.onCreate(savedInstanceState);
        items.clear();
        sessionStore = new SummaryLoader(context);
    }

    @Override
    public void onEventClick(final View v)
    {
        listener.sessionClick(v);
    }

    @Override
    public void onItemClick(final View v, final int position, final long start, final long end)
    {
        listener.onItemClick(v, position, start, end);
    }

    /**
     * A new adapter is built rather than notifying the old one, because the load task swapped in a
     * different list object. Row 0 is selected only when there is at least one item.
     */
    public void refreshList()
    {
        adapter = new SummaryAdapter(context, items, this);
        recyclerView.setAdapter(adapter);
        if (adapter.getItemCount() != 0)
        {
            adapter.setSelected(0);
        }
    }

    @Override
    public void onEventLongClick(final View v)
    {
        // Long clicks go to the same listener methods as normal clicks.
        listener.sessionClick(v);
    }

    @Override
    public void onItemLongClick(final View v, final int position, final long start, final long end)
    {
        listener.onItemClick(v, position, start, end);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
        // Uses the context kept from onAttach, so unregistering goes to the same
        // LocalBroadcastManager instance that registration used.
        unregisterReceiver(this.context);
    }
}
