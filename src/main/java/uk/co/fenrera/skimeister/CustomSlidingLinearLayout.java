package uk.co.fenrera.skimeister;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The summary panel that slides over the map.
 */
public class CustomSlidingLinearLayout extends LinearLayout {
    /**
     * Adds no behaviour to LinearLayout; only the constructor used for XML inflation exists.
     */
    public CustomSlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
