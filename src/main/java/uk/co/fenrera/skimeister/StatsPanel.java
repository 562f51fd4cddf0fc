/*
 * Drives a six-tile stats panel and its pick-a-stat grid pages through static state shared by
 * every call. bindViews must run before any method that touches tile views, loadStats fills
 * tileStats, and setupGrid then builds each page's adapter and marks which of its stats already
 * sit in tiles. A long press enters selection mode and marks a tile. Tapping a second tile swaps
 * the two, while tapping a free grid cell puts that stat in the marked tile and frees the old stat
 * in its own grid. Stat values arrive through setStatValue and reach the tiles when refreshValues
 * runs.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class StatsPanel {

	public static final String TAG = StatsPanel.class.getSimpleName();

	/**
	 * tileStats[k] is the stat index shown in tile k, an index into AppConfig.statNames, valueTexts and
	 * units.
	 */
	private static int[] tileStats = new int[6];
	private static TextView[] nameViews = new TextView[6];
	private static TextView[] valueViews = new TextView[6];
	private static TextView[] unitViews = new TextView[6];
	private static LinearLayout[] statLayouts = new LinearLayout[6];
	/**
	 * valueTexts and units cache the latest text for every stat index, so a tile can show a stat's
	 * value as soon as the stat is moved there, without waiting for the next update.
	 */
	private static String[] valueTexts = new String[42];
	private static String[] units = new String[42];
	/**
	 * unused[k] is true while stat k is in no tile; grid taps on a stat whose flag is false are
	 * ignored.
	 */
	private static boolean[] unused = new boolean[42];
	/**
	 * grids and adapters are indexed by grid page, which is also the category index used with
	 * AppConfig.statGroupStarts and statGroupEnds.
	 */
	private static GridView[] grids = new GridView[4];

	private static StatsSelectionAdapter[] adapters = new StatsSelectionAdapter[4];
	/**
	 * pendingSelection is true while a tile is marked (faded and shrunk) and waits for a partner
	 * tile or a grid stat; selectionMode stays true from the long press until the tick button.
	 */
	private static boolean pendingSelection = false;
	private static boolean selectionMode = false;

	/**
	 * selectedView is the marked tile; its view id tells swapStat which tile slot to change.
	 */
	private static View selectedView;

	/**
	 * selectedIndex is the position of the last accepted grid tap within its page, not a global
	 * stat index.
	 */
	private static int selectedIndex;

	/**
	 * Only the cache and the list view are updated here; the tiles show the new text once
	 * refreshValues runs.
	 */
	public static void setStatValue(int i, String value, String unit) {
		valueTexts[i] = value;
		units[i] = unit;
		StatsListView.setValue(i, value, unit);
		StatsListView.refreshValues();
	}

	public static void refreshNames() {
		for (int i = 0; i < 6; i++) {
			nameViews[i].setText(AppConfig.statNames[tileStats[i]]);
		}
	}

	/**
	 * Outside selection mode tile taps do nothing; with no tile marked, a tap marks this tile,
	 * otherwise it is swapped with the marked one.
	 */
	private static class StatClickListener implements View.OnClickListener {

		final int statIndex;

		private StatClickListener() {
			// statIndex stays 0. Tile taps reach swapStat with a view from statLayouts, so the
			// swap branch runs and this page index is not read there.
			statIndex = 0;
		}

		@Override
		public void onClick(View view) {
			if (selectionMode) {
				if (pendingSelection) {
					applySelection(view, statIndex);
				} else {
					selectedView = view;
					animateSelection(true);
					pendingSelection = true;
				}
			}
		}
	}

	/**
	 * The mark animation is undone only while a tile is still marked, because a swap has already
	 * restored the tile it unmarked.
	 */
	public static void exitSelectionMode() {
		selectionMode = false;
		if (pendingSelection) {
			animateSelection(false);
		}
		pendingSelection = false;
	}

	private static void applySelection(View view, int i) {
		// The tapped view's id is passed as itemId and the marked tile's id as resId; clearing
		// pendingSelection afterwards makes the next tap mark a fresh tile.
		swapStat(view, view.getId(), selectedView.getId(), i);
		pendingSelection = false;
	}

	/**
	 * Fades the marked tile to half opacity and scales it to 90 percent over 150 ms, or plays both
	 * back.
	 */
	private static void animateSelection(boolean animateOn) {
		if (animateOn) {
			ViewAnimations.animateAlpha(selectedView, 1.0f, 0.5f);
			ViewAnimations.animateScale(selectedView, 1.0f, 0.9f);
		} else {
			ViewAnimations.animateAlpha(selectedView, 0.5f, 1.0f);
			ViewAnimations.animateScale(selectedView, 0.9f, 1.0f);
		}
	}

	/**
	 * from is the stat leaving the tile, statId the tile slot and to the page the new stat came
	 * from. For example, if stat 13 replaced stat 2, stat 2 is set active in its own page's
	 * adapter and flagged unused, while stat 13 is set inactive in page to and flagged used.
	 */
	private static void moveStatItem(int from, int statId, int to) {
		// statCategoryIndex finds the freed stat's page; subtracting that page's start turns the
		// global index into a grid position.
		adapters[AppConfig.statCategoryIndex[from]]
				.setActive(from - AppConfig.statGroupStarts[AppConfig.statCategoryIndex[from]]);
		adapters[AppConfig.statCategoryIndex[from]].notifyDataSetChanged();
		unused[from] = true;
		adapters[to].setInactive(tileStats[statId] - AppConfig.statGroupStarts[to]);
		adapters[to].notifyDataSetChanged();
		unused[tileStats[statId]] = false;
	}

	/**
	 * resId picks the tile slot being changed; itemId is the tapped view, either another tile or a
	 * grid cell.
	 */
	private static void swapStat(View view, int itemId, int resId, int i) {
		boolean swapped = false;
		int statId = 0;

		// An id that matches none of the six tiles leaves statId at 0.
		switch (resId) {
			case R.id.layoutStat_1 : {
				statId = 0;
				break;
			}
			case R.id.layoutStat_2 : {
				statId = 1;
				break;
			}
			case R.id.layoutStat_3 : {
				statId = 2;
				break;
			}
			case R.id.layoutStat_4 : {
				statId = 3;
				break;
			}
			case R.id.layoutStat_5 : {
				statId = 4;
				break;
			}
			case R.id.layoutStat_6 : {
				statId = 5;
				break;
			}
		}

		// prevStat is saved before the loop because tileStats[statId] is overwritten first.
		int prevStat = tileStats[statId];
		// A tap on another tile swaps the two tiles; otherwise the grid item replaces the selected tile
		for (int j = 0; j < 6; j++) {
			// A matching layout id means a tile was tapped. Tapping the marked tile itself gives j
			// equal to statId, so both writes put back the same stat and the tile is only
			// unmarked.
			if (statLayouts[j].getId() == itemId) {
				swapped = true;
				tileStats[statId] = tileStats[j];
				nameViews[statId].setText(AppConfig.statNames[tileStats[statId]]);
				valueViews[statId].setText(valueTexts[tileStats[statId]]);
				unitViews[statId].setText(units[tileStats[statId]]);

				animateSelection(false);
				tileStats[j] = prevStat;

				nameViews[j].setText(AppConfig.statNames[tileStats[j]]);
				valueViews[j].setText(valueTexts[tileStats[j]]);
				unitViews[j].setText(units[tileStats[j]]);

				break;
			}
		}

		// Grid path: the stat's global index is the page start plus the grid position, so with a
		// page start of 11 and selectedIndex 2 the tile gets stat 13.
		if (!swapped) {
			tileStats[statId] = selectedIndex + AppConfig.statGroupStarts[i];
			nameViews[statId].setText(AppConfig.statNames[tileStats[statId]]);
			valueViews[statId].setText(valueTexts[tileStats[statId]]);
			unitViews[statId].setText(units[tileStats[statId]]);

			animateSelection(false);
			// prevStat leaves the tile, so its grid cell is freed while the new stat's cell is
			// taken.
			moveStatItem(prevStat, statId, i);
		}
	}

	/**
	 * Sets inactive each grid cell whose stat is shown in a tile; the group range is half-open,
	 * start included and end excluded.
	 */
	private static void fillGrid(final int groupIndex) {
		for (int i = 0; i < 6; i++) {
			boolean active = AppConfig.statGroupStarts[groupIndex] <= tileStats[i]
					&& tileStats[i] < AppConfig.statGroupEnds[groupIndex];
			if (active) {
				adapters[groupIndex].setInactive(tileStats[i] - AppConfig.statGroupStarts[groupIndex]);
				unused[tileStats[i]] = false;
			}
		}
		adapters[groupIndex].notifyDataSetChanged();
	}

	/**
	 * Reads the cache through tileStats, so it also repaints a tile whose stat was swapped.
	 */
	public static void refreshValues() {
		for (int i = 0; i < 6; i++) {
			valueViews[i].setText(valueTexts[tileStats[i]]);
			unitViews[i].setText(units[tileStats[i]]);
		}
	}

	/**
	 * Resets all 42 valueTexts and marks every stat unused; fillGrid must run after this to mark shown
	 * stats again.
	 */
	public static void clearStats() {
		for (int i = 0; i < 6; i++) {
			valueViews[i].setText("-");
		}
		for (int i = 0; i < valueTexts.length; i++) {
			valueTexts[i] = "-";
			units[i] = "";
			unused[i] = true;
		}
	}

	/**
	 * Indices are stored as strings; a stored value that is not an integer makes parseInt throw
	 * NumberFormatException, and each index must be below 42 to fit valueTexts. Missing keys fall
	 * back to stats 0, 1, 11, 12, 27 and 2.
	 */
	public static void loadStats(SharedPreferences prefs) {
		tileStats[0] = Integer.parseInt(prefs.getString("uk.co.fenrera.skimeister.STAT1_KEY", Integer.toString(0)));
		tileStats[1] = Integer.parseInt(prefs.getString("uk.co.fenrera.skimeister.STAT2_KEY", Integer.toString(1)));
		tileStats[2] = Integer.parseInt(prefs.getString("uk.co.fenrera.skimeister.STAT3_KEY", Integer.toString(11)));
		tileStats[3] = Integer.parseInt(prefs.getString("uk.co.fenrera.skimeister.STAT4_KEY", Integer.toString(12)));
		tileStats[4] = Integer.parseInt(prefs.getString("uk.co.fenrera.skimeister.STAT5_KEY", Integer.toString(27)));
		tileStats[5] = Integer.parseInt(prefs.getString("uk.co.fenrera.skimeister.STAT6_KEY", Integer.toString(2)));
	}

	public static void saveStats(SharedPreferences prefs) {
		// Each key is written through its own editor and applied separately.
		prefs.edit().putString("uk.co.fenrera.skimeister.STAT1_KEY", Integer.toString(tileStats[0])).apply();
		prefs.edit().putString("uk.co.fenrera.skimeister.STAT2_KEY", Integer.toString(tileStats[1])).apply();
		prefs.edit().putString("uk.co.fenrera.skimeister.STAT3_KEY", Integer.toString(tileStats[2])).apply();
		prefs.edit().putString("uk.co.fenrera.skimeister.STAT4_KEY", Integer.toString(tileStats[3])).apply();
		prefs.edit().putString("uk.co.fenrera.skimeister.STAT5_KEY", Integer.toString(tileStats[4])).apply();
		prefs.edit().putString("uk.co.fenrera.skimeister.STAT6_KEY", Integer.toString(tileStats[5])).apply();
	}

	/**
	 * Must run before refreshNames, refreshValues, clearStats or swapStat, which all dereference
	 * these arrays.
	 */
	public static void bindViews(View v) {
		nameViews[0] = (TextView) v.findViewById(R.id.lblStat_1);
		nameViews[1] = (TextView) v.findViewById(R.id.lblStat_2);
		nameViews[2] = (TextView) v.findViewById(R.id.lblStat_3);
		nameViews[3] = (TextView) v.findViewById(R.id.lblStat_4);
		nameViews[4] = (TextView) v.findViewById(R.id.lblStat_5);
		nameViews[5] = (TextView) v.findViewById(R.id.lblStat_6);
		valueViews[0] = (TextView) v.findViewById(R.id.txtStat_1);
		valueViews[1] = (TextView) v.findViewById(R.id.txtStat_2);
		valueViews[2] = (TextView) v.findViewById(R.id.txtStat_3);
		valueViews[3] = (TextView) v.findViewById(R.id.txtStat_4);
		valueViews[4] = (TextView) v.findViewById(R.id.txtStat_5);
		valueViews[5] = (TextView) v.findViewById(R.id.txtStat_6);
		unitViews[0] = (TextView) v.findViewById(R.id.txtUnit_1);
		unitViews[1] = (TextView) v.findViewById(R.id.txtUnit_2);
		unitViews[2] = (TextView) v.findViewById(R.id.txtUnit_3);
		unitViews[3] = (TextView) v.findViewById(R.id.txtUnit_4);
		unitViews[4] = (TextView) v.findViewById(R.id.txtUnit_5);
		unitViews[5] = (TextView) v.findViewById(R.id.txtUnit_6);
		statLayouts[0] = (LinearLayout) v.findViewById(R.id.layoutStat_1);
		statLayouts[1] = (LinearLayout) v.findViewById(R.id.layoutStat_2);
		statLayouts[2] = (LinearLayout) v.findViewById(R.id.layoutStat_3);
		statLayouts[3] = (LinearLayout) v.findViewById(R.id.layoutStat_4);
		statLayouts[4] = (LinearLayout) v.findViewById(R.id.layoutStat_5);
		statLayouts[5] = (LinearLayout) v.findViewById(R.id.layoutStat_6);

		for (LinearLayout statLayout : statLayouts) {
			statLayout.setOnLongClickListener(new StatLongClickListener());
			statLayout.setOnClickListener(new StatClickListener());
		}
	}

	/**
	 * A long press enters selection mode and marks the pressed tile; returning true consumes the
	 * press, so the tap listener does not also handle it.
	 */
	private static class StatLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View view) {
			// Turns off haptic feedback on this tile for this and later presses.
			view.setHapticFeedbackEnabled(false);
			if (!selectionMode) {
				selectionMode = true;
				MainActivity.showStatsSelect();
				selectedView = view;
				animateSelection(true);
				pendingSelection = true;
			}
			return true;
		}
	}

	public static void setupTickButton(View v) {
		// The tick button hides the grid pages and leaves selection mode.
		FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.statsSelectionTickFab);
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MainActivity.hideStatsSelect();
				exitSelectionMode();
			}
		});
	}

	/**
	 * Sets the picked grid cell inactive before the tile change runs; pageIndex goes on as the
	 * category for swapStat's grid path.
	 */
	private static void confirmGridSelection(View view, int pageIndex) {
		adapters[pageIndex].setInactive(selectedIndex);
		adapters[pageIndex].notifyDataSetChanged();
		applySelection(view, pageIndex);
	}

	public static void setupGrid(View v, final int pageIndex, Context c) {

		grids[pageIndex] = (GridView) v.findViewById(R.id.statsGrid);
		// The adapter holds only this page's slice of statNames, so grid position 0 is the stat at
		// the page start.
		adapters[pageIndex] = new StatsSelectionAdapter(c,
				Arrays.copyOfRange(AppConfig.statNames, AppConfig.statGroupStarts[pageIndex], AppConfig.statGroupEnds[pageIndex]));

		grids[pageIndex].setAdapter(adapters[pageIndex]);

		// Only this page's stats are marked free here; fillGrid then marks the ones shown in tiles.
		Arrays.fill(unused, AppConfig.statGroupStarts[pageIndex], AppConfig.statGroupEnds[pageIndex], true);
		attachItemClick(pageIndex);
		fillGrid(pageIndex);
	}

	public static void initStatsList(View v, Context context) {
		StatsListView.initViews(v, context);
	}

	public static void collapseStatsList(Context c) {
		StatsListView.collapseAll(c);
	}

	public static void expandStatsDetails(Context c, AppConfig.ActivityFilter filter, int index) {
		StatsListView.expandDetails(c, filter, index);
	}

	/**
	 * i is the position within this page; taps made with no tile marked, or on a stat already in a
	 * tile, are ignored.
	 */
	private static void attachItemClick(final int pageIndex) {
		grids[pageIndex].setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
				boolean itemInactive = unused[AppConfig.statGroupStarts[pageIndex] + i];
				// The non-short-circuit & evaluates both sides, but neither has side effects, so
				// the result matches &&.
				if (pendingSelection & itemInactive) {
					selectedIndex = i;
					confirmGridSelection(itemView, pageIndex);
				}
			}
		});
	}

}
