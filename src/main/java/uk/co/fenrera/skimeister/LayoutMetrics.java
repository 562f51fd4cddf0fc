/*
 * Works out pixel sizes for laying out screens once, in the constructor, from display metrics and
 * dimension resources, and keeps them in package-visible fields. The values are derived step by
 * step, so each one relies on the values read before it.
 */
package uk.co.fenrera.skimeister;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class LayoutMetrics {

    public static final String TAG = LayoutMetrics.class.getSimpleName();

    /**
     * Pixel sizes of the whole display, read from DisplayMetrics at construction time.
     */
    int screenWidth;
    int screenHeight;

    int statusBarHeight;
    int actionBarHeight;
    int contentHeight;

    int headerHeight;
    int tabHeight;
    int centerY;

    int midY;
    int bodyHeight;
    int scrollOffset;

    int fabSize;
    int fabMiniSize;
    int fabMiniSizeSecond;
    int fabTopOffset;

    int navHeaderHeight;
    int navHeaderWidth;

    public LayoutMetrics(Context context) {
        computeLayout(context);
    }

    /**
     * Gives the same value as midY, half the combined header and tab height.
     */
    private void computeCenterY() {
        centerY = (headerHeight + tabHeight) / 2;

    }

    /**
     * Order matters: content height needs screen, status and action bar; midpoints need content,
     * header and tab heights; the FAB offset needs content height.
     */
    private void computeLayout(Context context) {
        readScreenSize(context);
        readStatusBarHeight(context);
        readActionBarHeight(context);
        readHeaderHeights(context);
        readTabHeight(context);
        readNavHeaderSize(context);
        computeContentHeight();
        computeMidpoints();
        computeCenterY();
        readFabSizes(context);
    }

    private void computeContentHeight() {
        // For example, a 1920 px screen with a 72 px status bar and a 168 px action bar leaves
        // 1680 px of content.
        contentHeight = screenHeight - statusBarHeight - actionBarHeight;

    }


    private void readScreenSize(Context context) {

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    private void computeMidpoints() {
        // The space left below the header and tabs; midY is half of header plus tab height, and
        // scrollOffset copies it.
        bodyHeight = contentHeight - headerHeight - tabHeight;
        midY = (headerHeight + tabHeight) / 2;
        scrollOffset = midY;
    }

    private void readStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the system dimension is not found, so the status bar height
        // then stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        statusBarHeight = result;
    }

    @SuppressLint("PrivateResource")
    private void readActionBarHeight(Context context) {
        // Uses the library's default action bar height resource rather than measuring a real bar.
        actionBarHeight = context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);

    }

    private void readHeaderHeights(Context context) {
        // The header is the location strip plus the stats strip stacked.
        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.Location_height) +
                context.getResources().getDimensionPixelSize(R.dimen.Stats_height);
    }

    private void readTabHeight(Context context) {
        tabHeight = context.getResources().getDimensionPixelSize(R.dimen.Summary_widget_tablayout_height);
    }

    @SuppressLint("PrivateResource")
    private void readFabSizes(Context context) {
        fabSize = context.getResources().getDimensionPixelSize(R.dimen.design_fab_size_normal);
        fabMiniSize = context.getResources().getDimensionPixelSize(R.dimen.design_fab_size_mini);
        // Reads the same mini FAB size resource as fabMiniSize.
        fabMiniSizeSecond = context.getResources().getDimensionPixelSize(R.dimen.design_fab_size_mini);
        // The distance from the top of the content to the top of the FAB.
        fabTopOffset = contentHeight - (fabSize + context.getResources().getDimensionPixelSize(R.dimen.fab_margin));
    }

    private void readNavHeaderSize(Context context) {
        navHeaderHeight = context.getResources().getDimensionPixelSize(R.dimen.nav_header_height);
        navHeaderWidth = context.getResources().getDimensionPixelSize(R.dimen.nav_header_width);
    }
}
