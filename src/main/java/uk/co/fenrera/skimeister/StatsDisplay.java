/*
 * Builds a grouped statistics panel from the arrays in AppConfig and keeps all of its state in
 * static fields, so only one panel exists at a time. inflateAll must run first: it inflates each
 * section's items into the holder view and records their value and unit TextViews in valueViews
 * and unitViews at consecutive slots. storeText fills the text buffers, which are indexed by stat
 * number. refreshValues then copies those buffers into the recorded views through
 * detailStatIndices. showDetails adds per-item detail rows for the chosen activity filter,
 * clearDetails removes them, and setupToggle lets an item with details expand or collapse,
 * rotating its arrow.
 */
package uk.co.fenrera.skimeister;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * <p>Dynamic stats display based on grouped values from AppConfig</p>
 */
public class StatsDisplay
{
    /**
     * The index of the first item of the section being inflated; inflateAll advances it by each
     * section's size.
     */
    private static int itemOffset = 0;
    /**
     * The next free slot in valueViews and unitViews, and also the next index into detailLabels.
     * Each bound value column advances it by one.
     */
    private static int valueIndex = 0;
    /**
     * The next index into the run or lift detail arrays. showDetails resets it, and each column
     * that createDetailView fills advances it.
     */
    private static int detailIndex = 0;

    /**
     * Indexed by item position across all sections. show/clearDetails index it up to
     * detailValueKinds.length, so detailValueKinds must be no longer than detailDisplayKinds.
     */
    private static View itemViews[] = new View[AppConfig.detailDisplayKinds.length];
    /**
     * Fixed capacity of 42 slots, so the total number of value columns across all items must stay
     * below 42.
     */
    public static TextView valueViews[] = new TextView[42];
    public static TextView unitViews[] = new TextView[42];
    /**
     * Per-item toggle state. setupToggle resets it when an item is inflated, and it is not reset
     * between showDetails calls.
     */
    private static boolean expanded[] = new boolean[AppConfig.detailValueKinds.length];
    private static boolean hasDetail[] = new boolean[AppConfig.detailValueKinds.length];
    private static LinearLayout detailHolders[] = new LinearLayout[AppConfig.detailValueKinds.length];

    /**
     * Indexed by stat number rather than view slot; storeText writes here and refreshValues,
     * valueFor and unitFor read from it.
     */
    private static String valueTexts[] = new String[42];
    private static String unitTexts[] = new String[42];

    public static final String TAG = StatsDisplay.class.getSimpleName();

    /**
     * Returns 0 for a scheme that matches none of the four cases.
     */
    private static int colourFor(AppConfig.MapColourScheme scheme, final Context context)
    {
        int result = 0;

        switch (scheme)
        {
            case SpeedColour:
                result = android.support.v4.content.ContextCompat.getColor(context, R.color.colorStatsSpeed);
                break;

            case AltitudeColour:
                result = android.support.v4.content.ContextCompat.getColor(context, R.color.colorStatsAltitude);
                break;

            case DistanceColour:
                result = android.support.v4.content.ContextCompat.getColor(context, R.color.colorStatsDistance);
                break;

            case OtherColour:
                result = android.support.v4.content.ContextCompat.getColor(context, R.color.colorStatsOther);
                break;
        }

        return result;
    }

    /**
     * Inflates one detail row for item index and fills its columns from the run or lift detail
     * arrays, starting at the shared detailIndex. For example, a DoubleValues item followed by a
     * TripleValues item reads detail indices 0–1 and then 2–4 within one showDetails pass. Only
     * the three cases assign layout; showDetails filters out None before calling.
     */
    private static LinearLayout createDetailView(final int index, final Context context, final AppConfig.ActivityFilter filter, int position)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = null;

        switch (AppConfig.detailValueKinds[index])
        {
            case SingleValues:
                layout = (LinearLayout) inflater.inflate(R.layout.stats_detail_single_values, null);

                ((TextView) layout.findViewById(R.id.stats_detail_label)).setText(filter.equals(AppConfig.ActivityFilter.Run) ? "Run " : "Lift ");
                ((TextView) layout.findViewById(R.id.stats_detail_label_left)).setText(labelFor(filter, detailIndex));
                ((TextView) layout.findViewById(R.id.stats_detail_value_left)).setText(valueFor(filter, detailIndex));
                ((TextView) layout.findViewById(R.id.stats_detail_unit_left)).setText(unitFor(filter, detailIndex));
                // The first label reads "Run " for the Run filter and "Lift " for any other
                // filter, Both included.
                detailIndex += 1;
                break;

            case DoubleValues:
                layout = (LinearLayout) inflater.inflate(R.layout.stats_detail_double_values, null);

                ((TextView) layout.findViewById(R.id.stats_detail_label)).setText(filter.equals(AppConfig.ActivityFilter.Run) ? "Run " : "Lift ");
                ((TextView) layout.findViewById(R.id.stats_detail_label_left)).setText(labelFor(filter, detailIndex));
                ((TextView) layout.findViewById(R.id.stats_detail_value_left)).setText(valueFor(filter, detailIndex));
                ((TextView) layout.findViewById(R.id.stats_detail_unit_left)).setText(unitFor(filter, detailIndex));
                detailIndex += 1;
                ((TextView) layout.findViewById(R.id.stats_detail_label_right)).setText(labelFor(filter, detailIndex));
                ((TextView) layout.findViewById(R.id.stats_detail_value_right)).setText(valueFor(filter, detailIndex));
                ((TextView) layout.findViewById(R.id.stats_detail_unit_right)).setText(unitFor(filter, detailIndex));
                detailIndex += 1;
                break;

            case TripleValues:
                layout = (LinearLayout) inflater.inflate(R.layout.stats_detail_triple_values, null);

                ((TextView) layout.findViewById(R.id.stats_detail_label)).setText(filter.equals(AppConfig.ActivityFilter.Run) ? "Run " : "Lift ");
                ((TextView) layout.findViewById(R.id.stats_detail_label_left)).setText(labelFor(filter, detailIndex));
                ((TextView) layout.findViewById(R.id.stats_detail_value_left)).setText(valueFor(filter, detailIndex));
                ((TextView) layout.findViewById(R.id.stats_detail_unit_left)).setText(unitFor(filter, detailIndex));
                detailIndex += 1;
                ((TextView) layout.findViewById(R.id.stats_detail_label_middle)).setText(labelFor(filter, detailIndex));
                ((TextView) layout.findViewById(R.id.stats_detail_value_middle)).setText(valueFor(filter, detailIndex));
                ((TextView) layout.findViewById(R.id.stats_detail_unit_middle)).setText(unitFor(filter, detailIndex));
                detailIndex += 1;
                ((TextView) layout.findViewById(R.id.stats_detail_label_right)).setText(labelFor(filter, detailIndex));
                ((TextView) layout.findViewById(R.id.stats_detail_value_right)).setText(valueFor(filter, detailIndex));
                ((TextView) layout.findViewById(R.id.stats_detail_unit_right)).setText(unitFor(filter, detailIndex));
                detailIndex += 1;
                break;
        }

        ((TextView) layout.findViewById(R.id.stats_detail_value)).setText(Integer.toString(position));

        return layout;
    }

    /**
     * Run uses detailRunLabels. Every other filter, including Both, uses detailLiftLabels.
     */
    private static String labelFor(final AppConfig.ActivityFilter filter, int index)
    {
        return (filter.equals(AppConfig.ActivityFilter.Run) ? AppConfig.detailRunLabels[index] : AppConfig.detailLiftLabels[index]);
    }

    /**
     * Slot index gets the text of stat detailStatIndices[index]; for example, if
     * detailStatIndices[0] is 5, the first bound view shows valueTexts[5]. inflateAll must already
     * have bound at least detailStatIndices.length slots, otherwise an unbound slot is null.
     */
    public static void refreshValues()
    {
        for (int index = 0; index < AppConfig.detailStatIndices.length; ++index)
        {
            valueViews[index].setText(valueTexts[AppConfig.detailStatIndices[index]]);
            unitViews[index].setText(unitTexts[AppConfig.detailStatIndices[index]]);
        }
    }

    private static void bindItemHeader(int index)
    {
        ((TextView) itemViews[index].findViewById(R.id.stats_item_header)).setText(AppConfig.detailCategoryNames[index]);
    }

    /**
     * i is the section, which picks the colour; index is the item, which picks the title. The same
     * colour goes to the title text and the divider.
     */
    private static void bindHeader(int i, int index, final Context context)
    {
        TextView headerText = (TextView) itemViews[index].findViewById(R.id.stats_header_title);
        headerText.setText(AppConfig.detailCategoryNames[index]);
        final int baseColour = colourFor(AppConfig.detailSectionColours[i], context);
        headerText.setTextColor(baseColour);
        itemViews[index].findViewById(R.id.stats_header_divider).setBackgroundColor(baseColour);
    }

    /**
     * Items whose kind is None get no listener. For the others, clicks do nothing until
     * showDetails sets hasDetail.
     */
    private static void setupToggle(final int index, final Context context)
    {
        // If it's actually displayed, let's set up toggle for it
        if (!AppConfig.detailValueKinds[index].equals(AppConfig.DetailValueLayout.None))
        {
            // Start off collapsed and having no values
            expanded[index] = false;
            hasDetail[index] = false;
            itemViews[index].findViewById(R.id.stats_item_navigation).setVisibility(View.INVISIBLE);

            // Create the onClick for this list item
            itemViews[index].setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View view)
                        {
                            if (hasDetail[index])
                            {
                                // Toggle expansion
                                LinearLayout holder = (LinearLayout) view.findViewById(R.id.stats_item_detail_view_holder);
                                if (expanded[index])
                                {
                                    collapseDetail(index, holder);
                                }
                                else
                                {
                                    expandDetail(index, holder);
                                }
                                // The rotation runs before the flag flips, so an expanded item
                                // rotates from 180 to 360 and a collapsed one from 0 to 180.
                                rotateArrow((ImageView) view.findViewById(R.id.stats_item_navigation), expanded[index] ? 180 : 0);
                                expanded[index] = !expanded[index];
                            }
                        }
                    }
            );
        }
    }

    /**
     * i is a stat number, not a view slot; the text reaches the screen only on the next
     * refreshValues, or on showDetails for detail rows.
     */
    public static void storeText(int i, String value, String unit)
    {
        valueTexts[i] = value;
        unitTexts[i] = unit;
    }

    /**
     * Removes the added detail rows and hides the arrows, but leaves expanded and hasDetail as
     * they are.
     */
    public static void clearDetails(final Context context)
    {
        for (int index = 0; index < AppConfig.detailValueKinds.length; ++index)
        {
            boolean isActive = (itemViews[index] != null) & !AppConfig.detailValueKinds[index].equals(AppConfig.DetailValueLayout.None);
            if (isActive)
            {
                LinearLayout layout = (LinearLayout) itemViews[index].findViewById(R.id.stats_item_detail_view_holder);
                layout.removeAllViews();
                itemViews[index].findViewById(R.id.stats_item_navigation).setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void showDetails(final Context context, final AppConfig.ActivityFilter filter, int position)
    {
        // Detail columns are numbered from 0 on every call, in item order, so each matching item's
        // columns follow those of the items before it.
        detailIndex = 0;
        for (int index = 0; index < AppConfig.detailValueKinds.length; ++index)
        {
            boolean isActive = (itemViews[index] != null) & !AppConfig.detailValueKinds[index].equals(AppConfig.DetailValueLayout.None);
            // An item matches when its filter equals the requested one or is Both.
            boolean isMatch = (AppConfig.detailActivityFilters[index] == filter) || (AppConfig.detailActivityFilters[index] == AppConfig.ActivityFilter.Both);
            if (isActive && isMatch)
            {
                detailHolders[index] = createDetailView(index, context, filter, position);
                LinearLayout layout = (LinearLayout) itemViews[index].findViewById(R.id.stats_item_detail_view_holder);
                layout.addView(detailHolders[index]);

                // A collapsed item has its holder hidden, so new rows stay out of sight until the
                // user toggles. An expanded item keeps the holder as it is, so the rows show at
                // once.
                if (!expanded[index])
                {
                    collapseDetail(index, layout);
                }

                hasDetail[index] = true; // Values available, so the item can be toggled

                itemViews[index].findViewById(R.id.stats_item_navigation).setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Adds the items offset to offset + detailSectionSizes[i] - 1 to the holder, in order. The order
     * matters because the bind calls advance valueIndex.
     */
    private static void inflateSection(View view, int i, final Context context, int offset)
    {
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.summary_stats_display_view_holder);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Items run from offset up to offset + detailSectionSizes[i] - 1. Header items take no
        // value slot, and single, double and triple items take one, two and three. For example,
        // Header, DoubleValues, SingleValuesWithDrop use slots 0–1 and then 2.
        for (int index = offset; index < AppConfig.detailSectionSizes[i] + offset; ++index)
        {
            switch (AppConfig.detailDisplayKinds[index])
            {
                case Header:
                    itemViews[index] = inflater.inflate(R.layout.stats_display_header, null);
                    bindHeader(i, index, context);
                    clearHeader(index);
                    break;

                case SingleValues:
                    itemViews[index] = inflater.inflate(R.layout.stats_display_single_values, null);
                    bindItemHeader(index);
                    bindLeftValues(index);
                    break;

                case DoubleValues:
                    itemViews[index] = inflater.inflate(R.layout.stats_display_double_values, null);
                    bindItemHeader(index);
                    bindDoubleValues(index);
                    break;

                case TripleValues:
                    itemViews[index] = inflater.inflate(R.layout.stats_display_triple_values, null);
                    bindItemHeader(index);
                    bindTripleValues(index);
                    break;

                case SingleValuesWithDrop:
                    itemViews[index] = inflater.inflate(R.layout.stats_display_single_values_with_drop, null);
                    bindItemHeader(index);
                    bindLeftValues(index);
                    setupToggle(index, context);
                    break;

                case DoubleValuesWithDrop:
                    itemViews[index] = inflater.inflate(R.layout.stats_display_double_values_with_drop, null);
                    bindItemHeader(index);
                    bindDoubleValues(index);
                    setupToggle(index, context);
                    break;

                case TripleValuesWithDrop:
                    itemViews[index] = inflater.inflate(R.layout.stats_display_triple_values_with_drop, null);
                    bindItemHeader(index);
                    bindTripleValues(index);
                    setupToggle(index, context);
                    break;
            }

            // Every item is appended in index order, so display order follows
            // AppConfig.detailDisplayKinds.
            layout.addView(itemViews[index]);
        }
    }

    /**
     * Resets both counters so that a repeated inflation rebinds slots from 0 instead of running
     * past the earlier ones.
     */
    public static void inflateAll(View view, final Context context)
    {
        itemOffset = 0;
        valueIndex = 0;
        for (int i = 0; i < AppConfig.detailSectionCount; ++i)
        {
            inflateSection(view, i, context, itemOffset);
            itemOffset += AppConfig.detailSectionSizes[i];
        }
    }

    /**
     * Run reads through detailRunStatIndices. Any other filter reads through detailLiftStatIndices.
     */
    private static String valueFor(final AppConfig.ActivityFilter filter, int index)
    {
        return (filter.equals(AppConfig.ActivityFilter.Run) ? valueTexts[AppConfig.detailRunStatIndices[index]] : valueTexts[AppConfig.detailLiftStatIndices[index]]);
    }

    /**
     * A header starts with blank label, value and unit fields.
     */
    private static void clearHeader(int index)
    {
        ((TextView) itemViews[index].findViewById(R.id.stats_header_label)).setText("");
        ((TextView) itemViews[index].findViewById(R.id.stats_header_value)).setText("");
        ((TextView) itemViews[index].findViewById(R.id.stats_header_unit)).setText("");
    }

    private static void rotateArrow(final ImageView view, int start)
    {
        // Turns the view's rotation property by 180 degrees from start, over 200 ms, with an
        // accelerate-decelerate curve.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", new float[]{ start, start + 180 });
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
    }

    /**
     * Goes through the same index arrays as valueFor, so a unit always comes from the same stat
     * number as its value.
     */
    private static String unitFor(final AppConfig.ActivityFilter filter, int index)
    {
        return (filter.equals(AppConfig.ActivityFilter.Run) ? unitTexts[AppConfig.detailRunStatIndices[index]] : unitTexts[AppConfig.detailLiftStatIndices[index]]);
    }

    private static void bindLeftValues(int index)
    {
        ((TextView) itemViews[index].findViewById(R.id.stats_item_label_left)).setText(AppConfig.detailLabels[valueIndex]);
        // The label comes from detailLabels at the slot number, so labels and slots advance
        // together.
        valueViews[valueIndex] = (TextView) itemViews[index].findViewById(R.id.stats_item_value_left);
        unitViews[valueIndex] = (TextView) itemViews[index].findViewById(R.id.stats_item_unit_left);
        valueIndex += 1;
    }

    private static void expandDetail(int index, LinearLayout holder)
    {
        holder.setVisibility(View.VISIBLE);
    }

    private static void bindDoubleValues(int index)
    {
        ((TextView) itemViews[index].findViewById(R.id.stats_item_label_left)).setText(AppConfig.detailLabels[valueIndex]);
        valueViews[valueIndex] = (TextView) itemViews[index].findViewById(R.id.stats_item_value_left);
        unitViews[valueIndex] = (TextView) itemViews[index].findViewById(R.id.stats_item_unit_left);
        valueIndex += 1;
        ((TextView) itemViews[index].findViewById(R.id.stats_item_label_right)).setText(AppConfig.detailLabels[valueIndex]);
        valueViews[valueIndex] = (TextView) itemViews[index].findViewById(R.id.stats_item_value_right);
        unitViews[valueIndex] = (TextView) itemViews[index].findViewById(R.id.stats_item_unit_right);
        valueIndex += 1;
    }

    private static void collapseDetail(int index, LinearLayout holder)
    {
        // GONE also removes the holder from layout, so a collapsed item takes no space for its
        // rows.
        holder.setVisibility(View.GONE);
    }

    private static void bindTripleValues(int index)
    {
        ((TextView) itemViews[index].findViewById(R.id.stats_item_label_left)).setText(AppConfig.detailLabels[valueIndex]);
        valueViews[valueIndex] = (TextView) itemViews[index].findViewById(R.id.stats_item_value_left);
        unitViews[valueIndex] = (TextView) itemViews[index].findViewById(R.id.stats_item_unit_left);
        valueIndex += 1;
        ((TextView) itemViews[index].findViewById(R.id.stats_item_label_middle)).setText(AppConfig.detailLabels[valueIndex]);
        valueViews[valueIndex] = (TextView) itemViews[index].findViewById(R.id.stats_item_value_middle);
        unitViews[valueIndex] = (TextView) itemViews[index].findViewById(R.id.stats_item_unit_middle);
        valueIndex += 1;
        ((TextView) itemViews[index].findViewById(R.id.stats_item_label_right)).setText(AppConfig.detailLabels[valueIndex]);
        valueViews[valueIndex] = (TextView) itemViews[index].findViewById(R.id.stats_item_value_right);
        unitViews[valueIndex] = (TextView) itemViews[index].findViewById(R.id.stats_item_unit_right);
        valueIndex += 1;
    }
}
