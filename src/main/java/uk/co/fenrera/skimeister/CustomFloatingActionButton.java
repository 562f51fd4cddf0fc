/*
 * Floating action button whose position on each axis is set as a fraction of a stored distance, so
 * a single 0-to-1 value can move it along a path. The distance setters only store the value; the
 * button moves when the matching fraction setter is called. setBackgroundTint applies one solid
 * colour.
 */
package uk.co.fenrera.skimeister;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

public class CustomFloatingActionButton extends FloatingActionButton {

    public static final String LOG_TAG = CustomFloatingActionButton.class.getSimpleName();

    /**
     * Distances are in pixels, because they feed setTranslationX/Y directly. All four values start
     * at 0, so a fraction has no effect until its distance is set.
     */
    private float xDistance = 0, yDistance = 0,
            xFraction = 0, yFraction = 0;

    public CustomFloatingActionButton(Context context) {
        super(context);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getYFraction () {
        return this.yFraction;
    }
    public float getYDistance () {
        return this.yDistance;
    }

    public float getXFraction () {
        return this.xFraction;
    }
    public float getXDistance () {
        return this.xDistance;
    }

    public void setBackgroundTint(int colour) {
        // One colour is used for every button state.
        setBackgroundTintList(ColorStateList.valueOf(colour));
    }

    public void setYFraction(float yFraction) {
        this.yFraction = yFraction;
        // With a yDistance of 200 and a fraction of 0.5, the button is moved 100 px down from its
        // laid-out position.
        float yTranslation = this.yDistance * yFraction;
        setTranslationY(yTranslation);
    }
    public void setYDistance(float yDistance) {
        // Storing a new distance does not move the button; call setYFraction again to apply it.
        this.yDistance = yDistance;
    }

    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;
        float xTranslation = this.xDistance * xFraction;
        setTranslationX(xTranslation);
    }
    public void setXDistance(float xDistance) {
        this.xDistance = xDistance;
    }
}
