/*
 * Base holder for history rows; bind does nothing here and is overridden by the header and session
 * holders.
 */
package uk.co.fenrera.skimeister;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HistoryViewHolder extends RecyclerView.ViewHolder {

    public HistoryViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(HistoryItem item, boolean markedForDelete) {}
}
