/*
 * Draws a bottom navigation bar of labelled icons and animates the change when the user picks a
 * different one. addItem appends to items, and both addItem and onSizeChanged rebuild every child
 * view from that list through buildLayout and addItemViews. No item views exist until the bar has
 * a non-zero width, so items only appear after a size change. currentIndex is shared between
 * building and selecting: building styles that index as active, and selectItem animates the old
 * and new indices, then records the new one and notifies the listener.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BottomNavigation extends FrameLayout {

    public static final String TAG = BottomNavigation.class.getSimpleName();

    /**
     * inactiveColor, activeColor, accentColor and textColor are filled in init, with active mapped
     * to the accent colour and inactive to the text colour.
     */
    int inactiveColor;
    int itemHeight;
    int accentColor;
    int textColor;
    int activeColor;
    private Context context;
    private OnItemSelectedListener listener;
    private Resources resources;
    private View indicatorView;
    private ArrayList<View> itemViews = new ArrayList<>();
    /**
     * Index of the highlighted item; it starts at 0, so the first item is built active.
     */
    int currentIndex = 0;

    private ArrayList<LabelledIcon> items = new ArrayList<>();

    public BottomNavigation(Context context) {
        super(context);
        init(context, null);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Clears all children and itemViews and recreates them from items. Any view references held
     * elsewhere become detached after each call.
     */
    private void buildLayout() {
        int fixedHeightPx = (int) resources.getDimension(R.dimen.bottom_navigation_height);
        removeAllViews();
        itemViews.clear();
        indicatorView = new View(context);
        // Below Lollipop the indicator view is created but never added to the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, fixedHeightPx);
            addView(indicatorView, indicatorParams);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, fixedHeightPx);
        addView(layout, layoutParams);
        addItemViews(layout);

        // Queues a further layout request on the UI thread, to run after the views just added are
        // in place.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    private void selectItem(int position) {
        // Tapping the item that is already current does nothing, and no listener call is made.
        if (currentIndex != position) {
            if (listener != null) {
                // The listener is called before the animations start, always with animated set to
                // true.
                listener.onItemSelected(position, true);
            }

            int marginTopActive = (int) resources.getDimension(R.dimen.bottom_navigation_margin_top_active);
            int marginTopInactive = (int) resources.getDimension(R.dimen.bottom_navigation_margin_top_inactive);
            float textSizeActive = resources.getDimension(R.dimen.bottom_navigation_text_size_active);
            float textSizeInactive = resources.getDimension(R.dimen.bottom_navigation_text_size_inactive);

            // Only two views change: the new position gets active values and the previous
            // currentIndex gets the reverse. Every other item is left as is.
            for (int i = 0; i < itemViews.size(); i++) {
                View view = itemViews.get(i);
                if (i == position) {
                    TextView label = (TextView) view.findViewById(R.id.bottom_navigation_item_title);
                    ImageView icon = (ImageView) view.findViewById(R.id.bottom_navigation_item_icon);
                    icon.setSelected(true);

                    ViewAnimations.animateMarginTop(icon, marginTopInactive, marginTopActive);
                    ViewAnimations.animateTextColor(label, inactiveColor, activeColor);
                    ViewAnimations.animateTextSize(label, textSizeInactive, textSizeActive);
                    ViewAnimations.animateImageTint(context, items.get(position).getIcon(), icon, inactiveColor, activeColor);
                } else if (i == currentIndex) {
                    TextView label = (TextView) view.findViewById(R.id.bottom_navigation_item_title);
                    ImageView icon = (ImageView) view.findViewById(R.id.bottom_navigation_item_icon);
                    icon.setSelected(false);

                    ViewAnimations.animateMarginTop(icon, marginTopActive, marginTopInactive);
                    ViewAnimations.animateTextColor(label, activeColor, inactiveColor);
                    ViewAnimations.animateTextSize(label, textSizeActive, textSizeInactive);
                    ViewAnimations.animateImageTint(context, items.get(currentIndex).getIcon(), icon, activeColor, inactiveColor);
                }
            }

            // Updated only after the loop, because the loop needs the old value to find the item
            // being deactivated.
            currentIndex = position;
        }
    }

    /**
     * Called by both constructors; items is cleared, so no items exist until addItem is called.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        items.clear();
        resources = this.context.getResources();
        itemHeight = (int) resources.getDimension(R.dimen.bottom_navigation_height);
        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        textColor = ContextCompat.getColor(context, R.color.colorText);
        activeColor = accentColor;
        inactiveColor = textColor;
        ViewCompat.setElevation(this, resources.getDimension(R.dimen.bottom_navigation_elevation));
        setClipToPadding(false);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
    }

    private void addItemViews(LinearLayout layout) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        float fixedHeightPx = resources.getDimension(R.dimen.bottom_navigation_height);
        float minWidthPx = resources.getDimension(R.dimen.bottom_navigation_min_width);
        float maxWidthPx = resources.getDimension(R.dimen.bottom_navigation_max_width);
        int containerWidthPx = getWidth();
        // getWidth() is 0 before the first layout pass, so this call builds no items. The rebuild
        // from onSizeChanged fills them in once the width is known.
        if (containerWidthPx == 0) {
            return;
        }
        // Each item takes a third of the width, clamped to the min/max item width
        float itemWidth = containerWidthPx / 3;
        if (itemWidth < minWidthPx) itemWidth = minWidthPx;
        else if (itemWidth > maxWidthPx) itemWidth = maxWidthPx;
        float textSizeActive = resources.getDimension(R.dimen.bottom_navigation_text_size_active);
        float textSizeInactive = resources.getDimension(R.dimen.bottom_navigation_text_size_inactive);
        int marginTopActivePx = (int) resources.getDimension(R.dimen.bottom_navigation_margin_top_active);

        for (int i = 0; i < items.size(); i++) {
            final boolean isActive = currentIndex == i;
            final int position = i;
            LabelledIcon model = items.get(i);
            View view;
            // Every item inflates the same inactive layout; the active look comes only from the
            // colour, text size and icon tint set below.
            view = inflater.inflate(R.layout.bottom_navigation_item_inactive, this, false);
            FrameLayout container = (FrameLayout) view.findViewById(R.id.bottom_navigation_container);
            ImageView icon = (ImageView) view.findViewById(R.id.bottom_navigation_item_icon);
            TextView label = (TextView) view.findViewById(R.id.bottom_navigation_item_title);
            icon.setImageDrawable(model.getIcon());
            // Replaces the drawable set on the line above with a tinted copy matching the item's
            // active or inactive state.
            icon.setImageDrawable(ViewAnimations.tintDrawable(items.get(i).getIcon(), isActive ? activeColor : inactiveColor));
            label.setText(model.getLabel());
            label.setTextColor(isActive ? activeColor : inactiveColor);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, isActive ? textSizeActive : textSizeInactive);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectItem(position);
                }
            });

            // Long press acts the same as a tap, and returns true so no further long-click
            // handling happens.
            view.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    selectItem(position);
                    return true;
                }
            });

            // Each item gets the clamped width and the fixed bar height; with three items at
            // maximum width, the row may be narrower than the bar.
            layout.addView(view, new LayoutParams((int) itemWidth, (int) fixedHeightPx));
            itemViews.add(view);
        }
    }

    public void addItem(Drawable icon, String label) {
        // Each call rebuilds the whole bar, so adding n items runs buildLayout n times.
        items.add(new LabelledIcon(icon, label));
        buildLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildLayout();
    }

    public void setCurrent(int position) {
        // Changes only the index: there is no animation, no listener call and no restyle until the
        // next buildLayout. The next selectItem then treats this index as the item to deactivate.
        this.currentIndex = position;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, boolean animated);
    }
}
