/*
 * Names the four statistics pages in tab order; StatsPagerAdapter builds one page per constant,
 * titled by its label and inflated from its layout, which all four share.
 */
package uk.co.fenrera.skimeister;

public enum StatsPage
{
    SPEED("Speed", R.layout.stats_selection_gridview),
    Altitude("Altitude", R.layout.stats_selection_gridview),
    Distance("Distance", R.layout.stats_selection_gridview),
    Other("Other", R.layout.stats_selection_gridview)
;

    private String label;
    private int layoutResId;

    private StatsPage(String label, int layoutResId)
    {
        this.label = label;
        this.layoutResId = layoutResId;
    }

    public String getLabel()
    {
        return label;
    }

    public int getLayoutResId()
    {
        return layoutResId;
    }

}
