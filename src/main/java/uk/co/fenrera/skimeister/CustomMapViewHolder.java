package uk.co.fenrera.skimeister;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the summary map. While interactive (panel collapsed) it keeps touches from the map and
 * turns a tap into a request to expand; otherwise touches pass through to the map.
 */
public class CustomMapViewHolder extends FrameLayout {
    private MapViewHolderListener listener;
    private boolean interactive = false;

    public CustomMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMapViewHolderListener(MapViewHolderListener listener) {
        this.listener = listener;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While interactive, every touch from ACTION_DOWN on is taken from the child map, so the
        // map never sees the gesture.
        return interactive || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!interactive) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Routed through performClick so accessibility clicks take the same path as taps.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // A click when not interactive, or with no listener, does nothing more.
        if (interactive && listener != null) {
            listener.onExpandRequested();
        }
        return true;
    }

    public interface MapViewHolderListener {
        void onExpandRequested();
    }
}
