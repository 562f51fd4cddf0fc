/*
 * Puts ViewPager's touch handling behind one flag, which starts enabled.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping between pages can be switched off, so drags reach the page content.
 */
public class CustomSummaryViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomSummaryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, false is returned without calling super, so the pager never intercepts
        // and child views receive the whole gesture.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Likewise, the pager neither consumes nor scrolls on its own touches.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
