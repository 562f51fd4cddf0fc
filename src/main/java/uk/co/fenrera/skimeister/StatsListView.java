/*
 * Builds the stats list from the AppConfig tables and keeps all its state in static fields.
 * initViews inflates one item view per display kind, section by section, and binds each value cell
 * to the next index of valueViews and unitViews, so cell order follows AppConfig.statLabels.
 * setValue stores text by stat slot and refreshValues copies it to the bound cells through
 * overviewStatIndices. expandDetails adds detail rows filled from text stored by setDetailValue,
 * and collapseAll removes them again. initViews must run before refreshValues, applyHighlight or
 * expandDetails, because they use the bound views.
 */
package uk.co.fenrera.skimeister;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// stats list view layout made up of a set of categories

public class StatsListView {

    public static final String TAG = StatsListView.class.getSimpleName();

    /**
     * Index of the first item of the section being built; it advances by each category's column
     * count.
     */
    private static int sectionOffset = 0;
    /**
     * Next free cell index: every bound cell takes one and increments it, and initViews resets it
     * to 0 so a rebuild starts from the first label again.
     */
    private static int valueIndex = 0;
    /**
     * Position in the run or lift detail tables; expandDetails resets it to 0 and each inflated
     * detail value advances it by one, so details are read in item order.
     */
    private static int detailIndex = 0;

    // identities of all the layouts presented, each may have a detail hidden by default and revealed when clicked on
    private static View[] itemViews = new View[AppConfig.statDisplayKinds.length];

    /**
     * Fixed at 42 cells to match the slot arrays below; binding more than 42 value cells would run
     * past the end.
     */
    private static TextView[] valueViews = new TextView[42];
    private static TextView[] unitViews = new TextView[42];
    /**
     * Indexed by item position, like itemViews.
     */
    private static LinearLayout[] detailLayouts = new LinearLayout[AppConfig.statValueKinds.length];

    private static int runHighlightColour, liftHighlightColour;
    /**
     * Both backgrounds load the same colorBackground resource in initViews, so clearing a
     * highlight restores the plain background for either kind of item.
     */
    private static int runBackgroundColour, liftBackgroundColour;

    /**
     * Per-item flags: hasDetails marks items that currently hold a detail view, and expanded marks
     * whether that detail is showing.
     */
    private static boolean[] expanded = new boolean[AppConfig.statValueKinds.length];
    private static boolean[] hasDetails = new boolean[AppConfig.statValueKinds.length];

    /**
     * Text held by stat slot so it can be set before the views exist and pushed out later by
     * refreshValues.
     */
    private static String[] values = new String[42];
    private static String[] units = new String[42];
    /**
     * Detail text is kept by stat slot and reached through the run or lift index tables, not by
     * detail position.
     */
    private static String[] detailValues = new String[42];
    private static String[] detailUnits = new String[42];


    private static int layoutVersion = 1;

    /**
     * Maps a category's colour scheme to a resolved colour; a scheme with no case leaves 0, which
     * is a fully transparent colour.
     */
    private static int colourFor(AppConfig.ColourBarScheme mScheme, Context c) {
        int colourValue = 0;

        switch (mScheme) {
            case SpeedColour:
                colourValue = android.support.v4.content.ContextCompat.getColor(c, R.color.colorStatsSpeed);
                break;

            case AltitudeColour:
                colourValue = android.support.v4.content.ContextCompat.getColor(c, R.color.colorStatsAltitude);
                break;

            case DistanceColour:
                colourValue = android.support.v4.content.ContextCompat.getColor(c, R.color.colorStatsDistance);
                break;

            case OtherColour:
                colourValue = android.support.v4.content.ContextCompat.getColor(c, R.color.colorStatsOther);
                break;

            default:
        }
        return colourValue;
    }

    /**
     * Run uses runDetailLabels and every other filter uses liftDetailLabels; mDetailValue must be in
     * range for whichever table is picked.
     */
    private static String getDetailLabel(AppConfig.ActivityFilter mFilter, int mDetailValue) {
        return (mFilter.equals(AppConfig.ActivityFilter.Run)) ?
            AppConfig.runDetailLabels[mDetailValue] :
            AppConfig.liftDetailLabels[mDetailValue];
    }

    /**
     * Run looks up through runDetailStatIndices and every other filter through liftDetailStatIndices, so a
     * detail position is turned into a stat slot before reading detailValues.
     */
    private static String getDetailValue(AppConfig.ActivityFilter mFilter, int mDetailValue) {
        return (mFilter.equals(AppConfig.ActivityFilter.Run)) ?
                detailValues[AppConfig.runDetailStatIndices[mDetailValue]] :
                detailValues[AppConfig.liftDetailStatIndices[mDetailValue]];
    }

    /**
     * Same lookup as getDetailValue, reading detailUnits instead.
     */
    private static String getDetailUnit(AppConfig.ActivityFilter mFilter, int mDetailValue) {
        return (mFilter.equals(AppConfig.ActivityFilter.Run)) ?
                detailUnits[AppConfig.runDetailStatIndices[mDetailValue]] :
                detailUnits[AppConfig.liftDetailStatIndices[mDetailValue]];
    }

    /**
     * Copies stored text into the bound cells: cell i shows slot overviewStatIndices[i]. The table
     * may not be longer than the number of bound cells, since valueViews entries past the last
     * bound cell are null.
     */
    public static void refreshValues() {
        for (int i = 0; i < AppConfig.overviewStatIndices.length; i++) {
            valueViews[i].setText(values[AppConfig.overviewStatIndices[i]]);
            unitViews[i].setText(units[AppConfig.overviewStatIndices[i]]);
        }
    }

    /**
     * Changes colour only on items whose filter is Run or Lift: state 1 highlights run items and 7
     * resets them, while 2 highlights lift items and 8 resets them. Any other state changes
     * nothing, and items with any other filter are never touched.
     */
    public static void applyHighlight(int mState) {
        for (int i = 0; i < AppConfig.statActivityFilters.length; i++) {
            AppConfig.ActivityFilter mFilter = AppConfig.statActivityFilters[i];

            if (mFilter == AppConfig.ActivityFilter.Run) {
                switch (mState) {
                    case 1:
                        itemViews[i].findViewById(R.id.stats_item).setBackgroundColor(runHighlightColour);
                        break;
                    case 7:
                        itemViews[i].findViewById(R.id.stats_item).setBackgroundColor(runBackgroundColour);
                        break;
                }
            }
            if (mFilter == AppConfig.ActivityFilter.Lift) {
                switch (mState) {
                    case 2:
                        itemViews[i].findViewById(R.id.stats_item).setBackgroundColor(liftHighlightColour);
                        break;
                    case 8:
                        itemViews[i].findViewById(R.id.stats_item).setBackgroundColor(liftBackgroundColour);
                        break;
                }
            }
        }
    }

    /**
     * Header items take their title from statTitles and tint both the title and the divider with
     * the category's colour.
     */
    private static void bindHeader(int mCategory, int mIndex, Context c) {
        TextView mTextView = (TextView) itemViews[mIndex].findViewById(R.id.stats_header_title);
        mTextView.setText(AppConfig.statTitles[mIndex]);
        int mColourValue = colourFor(AppConfig.categoryColours[mCategory], c);
        mTextView.setTextColor(mColourValue);
        itemViews[mIndex].findViewById(R.id.stats_header_divider).setBackgroundColor(mColourValue);
    }

    /**
     * Plain item titles keep their layout colour, unlike headers.
     */
    private static void bindItemHeader(int mIndex) {
        TextView mTextView = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_header);
        mTextView.setText(AppConfig.statTitles[mIndex]);
    }

    /**
     * Items start collapsed with the arrow hidden; the click handler does nothing until
     * expandDetails sets hasDetails for the item.
     */
    private static void setupExpandToggle(final int index, Context c) {
        if (!(AppConfig.statValueKinds.equals(AppConfig.StatValueLayout.None))) {

            // SET UP THE INITIAL TRANSITION STATE
            expanded[index] = false;
            hasDetails[index] = false;
            itemViews[index].findViewById(R.id.stats_item_navigation).setVisibility(View.INVISIBLE);

            // SET UP EXPAND ACTION ANIMATION
            // set the view action
            itemViews[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasDetails[index]) {
                        LinearLayout mStatsItem = (LinearLayout) view.findViewById(R.id.stats_item_detail_view_holder);
                        if (expanded[index]) {
                            // do shrink action / remove detail view
                            hideDetail(index, mStatsItem);
                        } else {
                            // do expand action / add detail view
                            showDetail(index, mStatsItem);
                        }
                        // The arrow starts from 180 if the item was expanded and from 0 otherwise
                        // and always turns through 180; expanded is flipped only after the
                        // rotation has read its old value.
                        rotateArrow((ImageView) view.findViewById(R.id.stats_item_navigation),
                                (expanded[index]) ? 180 : 0);
                        expanded[index] = !expanded[index];
                    }
                }
            });
        }
    }

    /**
     * Only stores the text; nothing shows until refreshValues runs.
     */
    public static void setValue(int index, String value, String unit) {
        values[index] = value;
        units[index] = unit;
    }

    /**
     * Undoes expandDetails for every built item that has a value layout: removes its detail views,
     * resets the arrow drawable and angle, clears both flags and hides the arrow, so clicks do
     * nothing again.
     */
    public static void collapseAll(Context context) {

        // Remove any detail views and restore items to their initial states
        for (int i = 0; i < AppConfig.statValueKinds.length; i++) {
            if ((itemViews[i] != null) & !(AppConfig.statValueKinds[i].equals(AppConfig.StatValueLayout.None))) {
                LinearLayout mStatsItem = (LinearLayout) itemViews[i].findViewById(R.id.stats_item_detail_view_holder);
                // Removing the old detail children lets a later expandDetails add fresh ones
                // instead of adding them beside the old ones.
                mStatsItem.removeAllViews();
                ImageView mItemNav = (ImageView) itemViews[i].findViewById(R.id.stats_item_navigation);
                mItemNav.setImageDrawable(context.getDrawable(R.drawable.ic_expand_more_black_24dp));
                mItemNav.setRotation(0);
                hasDetails[i] = false;
                expanded[i] = false;
                itemViews[i].findViewById(R.id.stats_item_navigation).setVisibility(View.INVISIBLE);
            }
        }
        layoutVersion = 1;
    }

    /**
     * Adds a detail view to each built item that has a value layout and whose filter matches
     * mFilter or is Both, then shows its arrow. Items not already expanded get their detail hidden
     * at once, so only items the user had opened stay open. v is written into each detail's own
     * value field.
     */
    public static void expandDetails(Context context, AppConfig.ActivityFilter mFilter, int v) {

        // Reset so the run or lift detail tables are read from their start; each inflated detail
        // then advances it by one, two or three.
        detailIndex = 0;
        for (int i = 0; i < AppConfig.statValueKinds.length; i++) {
            if ((itemViews[i] != null) & !(AppConfig.statValueKinds[i].equals(AppConfig.StatValueLayout.None))) {
                if ((AppConfig.statActivityFilters[i] == mFilter) ||
                        (AppConfig.statActivityFilters[i] == AppConfig.ActivityFilter.Both))
                {
                    LinearLayout mDetailView = (LinearLayout) itemViews[i].findViewById(R.id.stats_item_detail_view_holder);
                    // Example: with a single-value item followed by a double-value item, the first
                    // reads detail position 0 and the second reads positions 1 and 2.
                    detailLayouts[i] = inflateDetail(i, context, mFilter, v);
                    mDetailView.addView(detailLayouts[i]);
                    if (!expanded[i]) {
                        hideDetail(i, mDetailView);
                    }
                    hasDetails[i] = true;
                    itemViews[i].findViewById(R.id.stats_item_navigation).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Picks the detail layout from statValueKinds: the single, double and triple layouts use one,
     * two or three detail positions starting at detailIndex, each with a label, value and unit.
     * The heading reads "Run " for the Run filter and "Lift " for any other filter.
     */
    private static LinearLayout inflateDetail(int idx, Context c, AppConfig.ActivityFilter mFilter, int v) {
        // inflate the detail view and set the label and values
        final LayoutInflater mInflater = (LayoutInflater) c
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout mDetailLayout = null;

        switch (AppConfig.statValueKinds[idx]) {

            case SingleValues:
                mDetailLayout = (LinearLayout) mInflater.inflate(R.layout.stats_detail_single_values, null);
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_label)).setText((mFilter.equals(AppConfig.ActivityFilter.Run)) ? "Run " : "Lift ");
                // Left side stat
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_label_left)).setText(getDetailLabel(mFilter, detailIndex));
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_value_left)).setText(getDetailValue(mFilter, detailIndex));
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_unit_left)).setText(getDetailUnit(mFilter, detailIndex));
                detailIndex++;
                break;

            case DoubleValues:
                mDetailLayout = (LinearLayout) mInflater.inflate(R.layout.stats_detail_double_values, null);
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_label)).setText((mFilter.equals(AppConfig.ActivityFilter.Run)) ? "Run " : "Lift ");
                // Left side stat
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_label_left)).setText(getDetailLabel(mFilter, detailIndex));
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_value_left)).setText(getDetailValue(mFilter, detailIndex));
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_unit_left)).setText(getDetailUnit(mFilter, detailIndex));
                detailIndex++;
                // Right side stat
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_label_right)).setText(getDetailLabel(mFilter, detailIndex));
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_value_right)).setText(getDetailValue(mFilter, detailIndex));
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_unit_right)).setText(getDetailUnit(mFilter, detailIndex));
                detailIndex++;
                break;

            case TripleValues:
                mDetailLayout = (LinearLayout) mInflater.inflate(R.layout.stats_detail_triple_values, null);
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_label)).setText((mFilter.equals(AppConfig.ActivityFilter.Run)) ? "Run " : "Lift ");
                // Left side stat
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_label_left)).setText(getDetailLabel(mFilter, detailIndex));
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_value_left)).setText(getDetailValue(mFilter, detailIndex));
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_unit_left)).setText(getDetailUnit(mFilter, detailIndex));
                detailIndex++;
                // Middle stat
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_label_middle)).setText(getDetailLabel(mFilter, detailIndex));
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_value_middle)).setText(getDetailValue(mFilter, detailIndex));
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_unit_middle)).setText(getDetailUnit(mFilter, detailIndex));
                detailIndex++;
                // Right side stat
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_label_right)).setText(getDetailLabel(mFilter, detailIndex));
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_value_right)).setText(getDetailValue(mFilter, detailIndex));
                ((TextView) mDetailLayout.findViewById(R.id.stats_detail_unit_right)).setText(getDetailUnit(mFilter, detailIndex));
                detailIndex++;
                break;
        }
        ((TextView) mDetailLayout.findViewById(R.id.stats_detail_value)).setText(Integer.toString(v));
        return mDetailLayout;
    }

    /**
     * Animates the rotation from d to d+180 over 200 ms, easing in and out.
     */
    private static void rotateArrow(ImageView i, int d) {

        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(i, "rotation", d, d+180);
        mAnimator.setDuration(200);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.start();
   }

    /**
     * Showing and hiding only change visibility, so a detail keeps its content between clicks.
     */
    private static void showDetail(int index, LinearLayout v) {
        // show detail view
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Each bind method labels its cells with the next entries of statLabels, records their value
     * and unit views under the same index, and advances valueIndex once per cell.
     */
    private static void bindSingleCells(int mIndex) {
        // LEFT HAND STATISTIC VALUE CELL
        TextView mTextViewLabel = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_label_left);
        mTextViewLabel.setText(AppConfig.statLabels[valueIndex]);
        valueViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_value_left);
        unitViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_unit_left);
        valueIndex++;
    }

    /**
     * Two cells, left then right, take two consecutive indices.
     */
    private static void bindDoubleCells(int mIndex) {
        // LEFT HAND STATISTIC VALUE CELL
        TextView mTextViewLabel = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_label_left);
        mTextViewLabel.setText(AppConfig.statLabels[valueIndex]);
        valueViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_value_left);
        unitViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_unit_left);
        valueIndex++;
        //RIGHT HAND STATISTIC VALUE CELL
        mTextViewLabel = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_label_right);
        mTextViewLabel.setText(AppConfig.statLabels[valueIndex]);
        valueViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_value_right);
        unitViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_unit_right);
        valueIndex++;
    }

    /**
     * Three cells, left, middle and right, take three consecutive indices.
     */
    private static void bindTripleCells(int mIndex) {
        // LEFT HAND STATISTIC VALUE CELL
        TextView mTextViewLabel = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_label_left);
        mTextViewLabel.setText(AppConfig.statLabels[valueIndex]);
        valueViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_value_left);
        unitViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_unit_left);
        valueIndex++;
        //MIDDLE STATISTIC VALUE CELL
        mTextViewLabel = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_label_middle);
        mTextViewLabel.setText(AppConfig.statLabels[valueIndex]);
        valueViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_value_middle);
        unitViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_unit_middle);
        valueIndex++;
        //RIGHT HAND STATISTIC VALUE CELL
        mTextViewLabel = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_label_right);
        mTextViewLabel.setText(AppConfig.statLabels[valueIndex]);
        valueViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_value_right);
        unitViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_item_unit_right);
        valueIndex++;
    }

    /**
     * A header's cell also takes an index, so headers count toward the cell order used by
     * refreshValues.
     */
    private static void bindHeaderCells(int mIndex) {
        // HEADER STATISTIC VALUE CELL
        TextView mTextViewLabel = (TextView) itemViews[mIndex].findViewById(R.id.stats_header_label);
        mTextViewLabel.setText(AppConfig.statLabels[valueIndex]);
        valueViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_header_value);
        unitViews[valueIndex] = (TextView) itemViews[mIndex].findViewById(R.id.stats_header_unit);
        valueIndex++;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden detail takes no space and the item shrinks, animated
     * by the CHANGING transition set in buildSection.
     */
    private static void hideDetail(int index, LinearLayout v) {
        // hide detail view
        v.setVisibility(View.GONE);
    }

    /**
     * Inflates the items of one category, from mIndex for categoryColumnCounts[mCategory] items,
     * and appends each to the shared holder. Kinds ending in WithDrop also get the expand toggle.
     * Example: if earlier categories held 4 items, this call builds items from index 4 onward.
     */
    private static void buildSection(View mView, int mCategory, Context c, int mIndex) {

        LinearLayout mLayout = (LinearLayout) mView.findViewById(R.id.stats_display_view_holder);
        LayoutInflater mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = mIndex; i < mIndex + AppConfig.categoryColumnCounts[mCategory]; i++) {
            switch (AppConfig.statDisplayKinds[i]) {
                case Header:
                    itemViews[i] = mInflater.inflate(R.layout.stats_display_header, null);
                    bindHeader(mCategory, i, c);
                    bindHeaderCells(i);
                    break;
                case SingleValues:
                    itemViews[i] = mInflater.inflate(R.layout.stats_display_single_values, null);
                    bindItemHeader(i);
                    bindSingleCells(i);
                    break;
                case DoubleValues:
                    itemViews[i] = mInflater.inflate(R.layout.stats_display_double_values, null);
                    bindItemHeader(i);
                    bindDoubleCells(i);
                    break;
                case TripleValues:
                    itemViews[i] = mInflater.inflate(R.layout.stats_display_triple_values, null);
                    bindItemHeader(i);
                    bindTripleCells(i);
                    break;
                case SingleValuesWithDrop:
                    itemViews[i] = mInflater.inflate(R.layout.stats_display_single_values_with_drop, null);
                    bindItemHeader(i);
                    bindSingleCells(i);
                    setupExpandToggle(i, c);
                    break;
                case DoubleValuesWithDrop:
                    itemViews[i] = mInflater.inflate(R.layout.stats_display_double_values_with_drop, null);
                    bindItemHeader(i);
                    bindDoubleCells(i);
                    setupExpandToggle(i, c);
                    break;
                case TripleValuesWithDrop:
                    itemViews[i] = mInflater.inflate(R.layout.stats_display_triple_values_with_drop, null);
                    bindItemHeader(i);
                    bindTripleCells(i);
                    setupExpandToggle(i, c);
                    break;
                default:
            }
            // Items are appended in index order, so the on-screen order follows the AppConfig
            // tables.
            mLayout.addView(itemViews[i]);
        }
        // define the transition from plain to expanded views
        LayoutTransition mDetailTransition = mLayout.getLayoutTransition();
        // Relies on the holder already having a LayoutTransition; CHANGING makes an item resize
        // smoothly when its detail is shown or hidden.
        mDetailTransition.enableTransitionType(LayoutTransition.CHANGING);
        mDetailTransition.setDuration(100);
        // No start delay for items that move because others appear.
        mDetailTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
    }

    /**
     * Resets both counters before building, so a repeated call rebinds cells from index 0;
     * sections are built in category order, each starting where the previous one ended.
     */
    public static void initViews(View mView, Context c) {
        runHighlightColour = android.support.v4.content.ContextCompat.getColor(c, R.color.colorStatsRunHighLight);
        liftHighlightColour = android.support.v4.content.ContextCompat.getColor(c, R.color.colorStatsLiftHighLight);
        runBackgroundColour = android.support.v4.content.ContextCompat.getColor(c, R.color.colorBackground);
        liftBackgroundColour = android.support.v4.content.ContextCompat.getColor(c, R.color.colorBackground);

        sectionOffset = 0;
        valueIndex = 0;

        for (int mCategory = 0; mCategory < AppConfig.categoryCount; mCategory++) {
            buildSection(mView, mCategory, c, sectionOffset);
            sectionOffset += AppConfig.categoryColumnCounts[mCategory];
        }
    }

    /**
     * Stores detail text by stat slot; expandDetails reads it only when it inflates details, so
     * text set afterwards does not show until the details are inflated again.
     */
    public static void setDetailValue(int index, String value, String unit) {
        detailValues[index] = value;
        detailUnits[index] = unit;
    }

}
