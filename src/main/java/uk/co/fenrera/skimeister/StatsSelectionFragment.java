/*
 * Builds the statistics selection screen: a ViewPager backed by StatsPagerAdapter, a TabLayout
 * tied to that pager, and the tick button that StatsPanel sets up. onAttach must run before
 * onCreateView, because it stores the context that the pager adapter is built with. It also
 * rejects any host that does not implement OnFragmentInteractionListener.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StatsSelectionFragment extends android.support.v4.app.Fragment {

	public static final String TAG = StatsSelectionFragment.class.getSimpleName();

	private OnFragmentInteractionListener listener;

	private Context context;
	private ViewPager viewPager;
	private TabLayout tabLayout;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.stats_selection, container, false);

		viewPager = (ViewPager) rootView.findViewById(R.id.stats_selection_viewPager);
		tabLayout = (TabLayout) rootView.findViewById(R.id.stats_selection_tabs);

		viewPager.setAdapter(new StatsPagerAdapter(this.context));
		// An offscreen limit equal to the number of StatsPage values keeps every page's view alive
		// while switching tabs, instead of rebuilding it.
		viewPager.setOffscreenPageLimit(StatsPage.values().length);

		viewPager.setCurrentItem(0);
		// Called after the adapter is set, so the tabs are made from the pager's pages.
		tabLayout.setupWithViewPager(viewPager);

		StatsPanel.setupTickButton(rootView);

		return rootView;
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// A wrong host fails at attach time with a RuntimeException rather than later on use.
		if (context instanceof OnFragmentInteractionListener) {
			this.listener = (OnFragmentInteractionListener) context;
			this.context = context;
		} else {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The listener is dropped on detach; the stored context is not.
		this.listener = null;
	}

	public interface OnFragmentInteractionListener {
	}
}
