/*
 * Supplies a ViewPager with the four statistics pages, one per StatsPage constant in declaration
 * order. instantiateItem inflates the page's layout, attaches it to the container, passes it with
 * its position to StatsPanel.setupGrid, and returns the view itself as the page key;
 * isViewFromObject and destroyItem both rely on that key being the view.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StatsPagerAdapter extends PagerAdapter
{
    private Context context;

    public static final String tag = StatsPagerAdapter.class.getSimpleName();

    public StatsPagerAdapter(Context c)
    {
        context = c;
    }

    @Override
    public int getCount()
    {
        return StatsPage.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return StatsPage.values()[position].getLabel();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position)
    {
        StatsPage item = StatsPage.values()[position];

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false, so the view is attached only once, by the explicit addView below.
        ViewGroup layout = (ViewGroup)inflater.inflate(item.getLayoutResId(), collection, false);
        collection.addView(layout);

        StatsPanel.setupGrid(layout, position, context);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view)
    {
        collection.removeView((View)view);
    }
}
