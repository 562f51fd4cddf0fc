/*
 * Supplies a list view with one text row per label and shows each label as active or inactive
 * through its alpha and text size. setActive and setInactive change a position's state and mark it
 * changed. The next getView for that position animates from the old look to the new one and clears
 * the mark, while any other bind sets the look directly. The adapter never notifies the list
 * itself, so callers must ask for a redraw after changing a state.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class StatsSelectionAdapter extends BaseAdapter {
	public static final String TAG = StatsSelectionAdapter.class.getSimpleName();

	private Context context;
	private String[] labels;
	/**
	 * One flag per label, all true at construction, so every label starts active.
	 */
	private boolean[] active;
	/**
	 * Set by setActive and setInactive and cleared by getView once the animation has started, so
	 * each change animates on one bind only.
	 */
	private boolean[] changed;

	/**
	 * Holds the row last returned by getView; no other method reads it.
	 */
	private View view;

	private float activeSize;
	private float inactiveSize;
	private float activeAlpha;
	private float inactiveAlpha;

	public StatsSelectionAdapter(final Context context, final String[] labels) {
		this.context = context;
		this.labels = labels;
		this.active = new boolean[labels.length];
		for (int i = 0; i < labels.length; i++) {
			this.active[i] = true;
		}
		this.changed = new boolean[labels.length];
		for (int i = 0; i < labels.length; i++) {
			this.changed[i] = false;
		}
		// getDimension returns pixels, which is why getView applies these sizes with
		// COMPLEX_UNIT_PX.
		this.activeSize = context.getResources().getDimension(R.dimen.Stats_selection_item_text_size_active);
		this.inactiveSize = context.getResources().getDimension(R.dimen.Stats_selection_item_text_size_inactive);
		this.activeAlpha = 0.87f;
		this.inactiveAlpha = 0.38f;
	}

	/**
	 * The index must lie within labels, or the array access throws. Calling this on a position
	 * that is already inactive still marks it changed, so the next bind replays the
	 * active-to-inactive animation.
	 */
	public void setInactive(final int index) {
		this.active[index] = false;
		this.changed[index] = true;
	}

	public void setActive(final int index) {
		this.active[index] = true;
		this.changed[index] = true;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with a null root means the row's layout parameters are not resolved against
		// the parent.
		if (convertView == null) {
			view = inflater.inflate(R.layout.stats_selection_item, null);
		} else {
			view = convertView;
		}

		TextView t = (TextView) view.findViewById(R.id.txtStat);

		t.setText(labels[position]);
		// A changed flag is consumed by one bind. Later binds of the same position set a fixed
		// alpha (1 active, 0.25 inactive) and the matching text size, as the view may be recycled.
		if (active[position]) {
			if (changed[position]) {

				ViewAnimations.animateTextAlpha(t, inactiveAlpha, activeAlpha);
				ViewAnimations.animateTextSizeSlowly(t, inactiveSize, activeSize);

				changed[position] = false;
			} else {
				t.setAlpha(1);
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX, activeSize);
			}
		} else {
			if (changed[position]) {

				ViewAnimations.animateTextAlpha(t, activeAlpha, inactiveAlpha);
				ViewAnimations.animateTextSizeSlowly(t, activeSize, inactiveSize);

				changed[position] = false;
			} else {
				t.setAlpha(0.25f);
				t.setTextSize(TypedValue.COMPLEX_UNIT_PX, inactiveSize);
			}
		}

		return view;
	}
}
