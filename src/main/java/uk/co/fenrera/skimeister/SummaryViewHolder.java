/*
 * Base holder for summary rows; subclasses override bind, which does nothing here.
 */
package uk.co.fenrera.skimeister;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SummaryViewHolder extends RecyclerView.ViewHolder {
	public SummaryViewHolder(final View itemView) {
		super(itemView);
	}

	public void bind(final SummaryEntry entry) {
	}
}
