/*
 * Feeds a RecyclerView with summary entries of three view types and picks the layout and holder
 * from each entry's getType code: 0 for events, 1 for items, 2 for event starts. Each holder
 * reports clicks together with its adapter position. The adapter first marks that entry selected
 * through setSelected and then forwards the click to the outer SummaryClickListener; event-start
 * clicks go out as event clicks. Selection is kept both in the entries' own selected fields and in
 * selectedPosition, and holders read it back in bind to choose their background.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryViewHolder> {

	public static final String TAG = SummaryAdapter.class.getSimpleName();

	private final List<SummaryEntry> entries;
	private final Context context;
	private SummaryClickListener listener;

	/**
	 * -1 means nothing is selected; otherwise this is the one position whose entry the adapter
	 * last marked selected.
	 */
	private int selectedPosition = -1;

	public SummaryAdapter(final Context context, final List<SummaryEntry> entries, final SummaryClickListener listener) {

		this.context = context;
		this.listener = listener;
		this.entries = entries;
		this.selectedPosition = -1;

	}

	@Override
	public int getItemCount() {
		return entries.size();
	}

	@Override
	public SummaryViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

		SummaryViewHolder viewHolder = null;

		// A type code other than 0, 1 or 2 leaves viewHolder null, and that null is returned.
		switch (viewType) {
			case 0:
				View v0 = LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_event, parent, false);
				viewHolder = new SummaryEventViewHolder(v0, context, new SummaryEventViewHolder.EventClickListener() {
					@Override
					public void onEventClick(final View view, final int position) {
						setSelected(position);
						listener.onEventClick(view);
					}

					@Override
					public void onEventLongClick(final View view, final int position) {
						setSelected(position);
						listener.onEventLongClick(view);
					}
				});
				break;
			case 1:
				View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_item, parent, false);
				viewHolder = new SummaryItemViewHolder(v1, context, new SummaryItemViewHolder.ItemClickListener() {
					@Override
					public void onItemClick(final View view, final int position, final long startTime, final long endTime) {
						setSelected(position);
						listener.onItemClick(view, position, startTime, endTime);
					}

					@Override
					public void onItemLongClick(final View view, final int position, final long startTime, final long endTime) {
						setSelected(position);
						listener.onItemLongClick(view, position, startTime, endTime);
					}
				});
				break;
			case 2:
				View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_event_start, parent, false);
				viewHolder = new SummaryEventStartViewHolder(v2, context, new SummaryEventStartViewHolder.EventStartClickListener() {
					@Override
					public void onEventStartClick(final View view, final int position) {
						setSelected(position);
						listener.onEventClick(view);
					}

					@Override
					public void onEventStartLongClick(final View view, final int position) {
						setSelected(position);
						listener.onEventLongClick(view);
					}
				});
				break;
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final SummaryViewHolder holder, final int position) {
		// The holder and the entry share the type from getItemViewType, so the holder's bind can
		// cast the entry to its own class.
		holder.bind(entries.get(position));
	}

	@Override
	public int getItemViewType(final int position) {
		return this.entries.get(position).getType();
	}

	public void setSelected(final int position) {
		// Selecting the position that is already selected does nothing. Otherwise the new entry is
		// marked, the previous one is cleared, and the whole list is redrawn so both rows repaint.
		// Example: with 2 selected, setSelected(4) sets entry 4 selected, clears entry 2 and
		// stores 4.
		if (position != selectedPosition) {
			final int viewType = getItemViewType(position);
			final SummaryEntry item = entries.get(position);
			item.getType();

			// Each cast must match the type code, so an entry whose getType disagrees with its
			// class throws ClassCastException here.
			switch (viewType) {
				case 0:
					((SummaryEvent) item).selected = true;
					break;
				case 1:
					((SummaryItem) item).selected = true;
					break;
				case 2:
					((SummaryEventStart) item).selected = true;
					break;
				default:
					break;
			}
			if (this.selectedPosition != -1) {
				// The previous entry is looked up by its stored position in the current list.
				final int previousViewType = getItemViewType(this.selectedPosition);
				final SummaryEntry previousItem = entries.get(this.selectedPosition);
				previousItem.getType();

				switch (previousViewType) {
					case 0:
						((SummaryEvent) previousItem).selected = false;
						break;
					case 1:
						((SummaryItem) previousItem).selected = false;
						break;
					case 2:
						((SummaryEventStart) previousItem).selected = false;
						break;
					default:
						break;
				}
			}
			this.selectedPosition = position;
			// A full refresh rebinds every visible row, so each row's background follows its
			// entry's selected flag.
			notifyDataSetChanged();
		}
	}

	public interface SummaryClickListener {
		void onItemClick(View view, int position, long start, long end);

		void onItemLongClick(View view, int position, long start, long end);

		void onEventLongClick(View view);

		void onEventClick(View view);

	}
}
