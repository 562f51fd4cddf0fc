/*
 * Backs the history RecyclerView with a mixed list of header (separator) rows and session rows,
 * and adds swipe-to-delete with an undo window. A left swipe marks a session, which rebinds it as
 * an undo view and posts a deletion 2000 ms later. Undo cancels that post and unmarks the item.
 * When the delay ends, deleteItem lowers the session count of the nearest header above and reports
 * the deletion to the HistoryActionListener. It then removes the row. The list is changed in
 * place, and delayed actions look up positions with indexOf, since earlier removals shift them.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {

    public static final String TAG = HistoryAdapter.class.getSimpleName();

    /**
     * The caller's list itself, not a copy, so removals here also change it.
     */
    private final List<HistoryItem> historyItems;
    private final Context context;
    /**
     * Swiped items waiting for deletion; these rows bind as undo views and cannot be swiped again.
     */
    private final List<HistoryItem> markedForDelete = new ArrayList<>();
    /**
     * Kept together with removedPositions at the same index, and filled only when undo is enabled.
     */
    private final List<HistoryItem> removedItems = new ArrayList<>();
    private final List<Integer> removedPositions = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Pending delete runnable per item, so onUndoClicked can cancel the matching post.
     */
    private HashMap<HistoryItem, Runnable> pendingRunnables = new HashMap<>();
    private int pendingIndex = -1;

    private HistoryActionListener listener;
    
    public HistoryAdapter(Context context, List<HistoryItem> historyItems, HistoryActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.historyItems = historyItems;
        markedForDelete.clear();
        removedItems.clear();
        removedPositions.clear();
        pendingIndex = -1;
    }

    /**
     * getTextBounds is measured from the baseline, so exactCenterY is negative for normal text;
     * subtracting it lowers the baseline by half the text height, which centres the text on y.
     */
    private void drawCenteredText(Canvas c, Paint p, String s, float x, float y) {
        Rect r = new Rect();
        p.getTextBounds(s,0,s.length(),r);
        c.drawText(s,x,y - r.exactCenterY(),p);
    }

    /**
     * Swipe is blocked when this returns true, so it is allowed only when DisplaySettings.allowDelete
     * (the data_allow_delete setting) is true.
     */
    private boolean isSwipeBlocked() {
        return !DisplaySettings.allowDelete;
    }

    /**
     * Undo records are kept only when the retention setting is non-zero.
     */
    private boolean isUndoEnabled() {
        return DisplaySettings.retainDays != 0;
    }

    private boolean isMarkedForDelete(int position) {
        HistoryItem item = historyItems.get(position);
        return markedForDelete.contains(item);
    }

    /**
     * Called from the delayed runnable with the item's current index. Example: for [H, S1, S2] and
     * position 2, the header at 0 loses one from its sessionCount before S2 is removed.
     */
    private void deleteItem(int position) {
        // decrement session count in corresponding header
        int headerPosition = findHeaderPosition(position);
        HeaderItem header = (HeaderItem) historyItems.get(headerPosition);
        header.sessionCount -= 1;
        historyItems.set(headerPosition, header);
        notifyItemChanged(headerPosition);

        // delete item
        HistoryItem item = historyItems.get(position);
        long sessionId = ((HistorySessionItem)item).sessionId;

        // remove from list of items to be deleted after UNDO period
        if (markedForDelete.contains(item)) {
            markedForDelete.remove(item);
        }

        // remove from list of displayed sessions to update display
        if (historyItems.contains(item)) {

            if (isUndoEnabled()) {
                removedItems.add(item);
                removedPositions.add(position);
            }

            // now notify delete listener and do actual deletion for item at position
            listener.onItemDeleted(position, sessionId);
            // Passing an int selects List.remove(int), so this removes by index, not by object.
            historyItems.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Each swipe posts its own 2000 ms deletion. The runnable captures the item, not the position,
     * because other deletions can shift indices before it runs.
     */
    private void markForDelete(int position){
        HistoryItem item = historyItems.get(position);
        if (!markedForDelete.contains(item)) {
            markedForDelete.add(item);
            notifyItemChanged(position);
        }

        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                deleteItem(historyItems.indexOf(item));
            }
        };
        handler.postDelayed(pendingRunnable,2000);
        pendingRunnables.put(item,pendingRunnable);
    }

    /**
     * Scans upward from the row above. For types [H, S, S, H, S] and position 4 it returns 3; with
     * no separator above it returns -1.
     */
    private int findHeaderPosition(int position) {
        int ii;
        int headerPosition = -1;
        for (ii = position-1; ii >= 0; ii--) {
            if (getItemViewType(ii) == HistoryItem.TYPE_SEPARATOR) {
                headerPosition = ii;
                break;
            }
        }
        return headerPosition;
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    /**
     * Returns null for a view type other than separator or session.
     */
    public HistoryViewHolder buildViewHolder(ViewGroup parent, int viewType) {

        HistoryViewHolder viewHolder = null;
        switch (viewType){
            case HistoryItem.TYPE_SEPARATOR:
                // header row
                View v0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_header, parent, false);
                viewHolder = new HeaderViewHolder(v0);
                break;
            case HistoryItem.TYPE_SESSION: // child view
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_list, parent, false);
                // Each session holder gets a listener that forwards clicks and long clicks to the
                // adapter's listener and handles undo here.
                viewHolder = new SessionViewHolder(v1, context, new SessionViewHolder.SessionActionListener()  {

                    @Override
                    public void onSessionClicked(View view, int position, long startTime, long endTime, String location, long sessionId) {
                        listener.onItemClicked(view, startTime, endTime, location, sessionId);
                    }

                    @Override
                    public void onUndoClicked(View view, HistoryItem item) {

                        // cancel the delete event and remove from delete list
                        Runnable pendingRunnable = pendingRunnables.get(item);
                        pendingRunnables.remove(item);
                        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);

                        // remove from list of items to be deleted after UNDO period
                        markedForDelete.remove(item);

                        // now update item view
                        HistoryAdapter.this.notifyItemChanged(historyItems.indexOf(item));
                    }

                    @Override
                    public void onSessionLongClicked(View view, int position, long startTime, long endTime, String location, long sessionId) {
                        listener.onItemLongClicked(view, startTime, endTime, location, sessionId);
                    }
                });
                break;

            default:

                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder) holder,position);
    }

    public void bindItem(HistoryViewHolder holder, int position) {
        HistoryItem item = historyItems.get(position);
        // The marked flag decides whether the holder shows its undo layout.
        holder.bind(item,markedForDelete.contains(item));
    }

    @Override
    public int getItemViewType(int position) {
        HistoryItem item = historyItems.get(position);
        return item.getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return buildViewHolder(parent,viewType);
    }

    public void attachSwipeToDelete(RecyclerView recyclerView) {
        // swipe left only
        android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback callback = new android.support.v7.widget.helper.ItemTouchHelper.SimpleCallback(0, android.support.v7.widget.helper.ItemTouchHelper.LEFT) {

            // Drawing resources are built on the first draw and reused afterwards.
            Drawable deleteIcon;
            int iconWidth;
            int iconHeight;
            String deleteLabel;
            Paint labelPaint;
            boolean prepared;

            private void prepare() {
                deleteIcon = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_delete_black_48);
                iconWidth = deleteIcon.getIntrinsicWidth();
                iconHeight = deleteIcon.getIntrinsicHeight();
                deleteLabel = "Delete";
                labelPaint = new Paint();
                labelPaint.setColor(android.support.v4.content.ContextCompat.getColor(context, R.color.colorAccent));
                labelPaint.setTextSize(Utils.spToPx(context,15));
                labelPaint.setTextAlign(Paint.Align.RIGHT);
                prepared = true;
            }

            @Override
            public float getSwipeEscapeVelocity(float defaultValue) {
                // Doubling the escape velocity means a fling must be twice as fast to dismiss a
                // row that has not reached the threshold.
                return defaultValue * 2;
            }

            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                // A row must be dragged three quarters of its width before release counts as a
                // swipe.
                return 0.75f;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int ii = viewHolder.getAdapterPosition();
                // Returning 0 turns swiping off for header rows and already-marked rows, and when
                // deletion is off in settings.
                boolean disabled = isSwipeBlocked() || HistoryAdapter.this.getItemViewType(ii) == HistoryItem.TYPE_SEPARATOR
                        || isMarkedForDelete(ii);

                if (disabled) {
                    return 0;
                } else {
                    return super.getSwipeDirs(recyclerView,viewHolder);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Marking instead of removing keeps the row, which rebinds as the undo view.
                int position = viewHolder.getAdapterPosition();
                markForDelete(position);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                if (!prepared) {
                    prepare();
                }

                // Get RecyclerView item from the ViewHolder
                View itemView = viewHolder.itemView;

                // place delete icon at the right, vertically centred
                int itemHeight = itemView.getHeight();
                // The icon is pinned to the row's right edge, whatever dX is. Example: row height
                // 120 and icon height 96 put its top 12 below the row's top.
                int right = itemView.getRight();
                int left = right - iconWidth;
                int top = itemView.getTop() + (itemHeight - iconHeight) / 2;
                int bottom = top + iconHeight;
                int center = top + (iconHeight / 2);

                deleteIcon.setBounds(left,top,right,bottom);
                // draw delete icon
                deleteIcon.draw(c);

                // draw label
                drawCenteredText(c,labelPaint,deleteLabel,left,center);

                // super applies the dX translation to the row view, which is drawn over this
                // background, so the icon and label show only where the row has slid away.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        android.support.v7.widget.helper.ItemTouchHelper itemTouchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public interface HistoryActionListener {
        void onItemDeleted(int position, long sessionId);
        void onItemClicked(View view, long startTime, long endTime, String locationName, long sessionId);
        void onItemLongClicked(View view, long startTime, long endTime, String locationName, long sessionId);
    }
}
