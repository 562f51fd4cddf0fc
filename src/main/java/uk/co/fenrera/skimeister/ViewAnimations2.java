package uk.co.fenrera.skimeister;

import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Each helper starts its own 150 ms ValueAnimator and keeps no handle to it, so a second call on
 * the same view runs alongside the first and the two fight over the property until both end.
 */
public class ViewAnimations2 {

    public static final String TAG = ViewAnimations2.class.getSimpleName();

    public static void animateAlpha(final View view, float start, float end) {
        ValueAnimator animation = ValueAnimator.ofFloat(start, end);
        animation.setDuration(150);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((float) animation.getAnimatedValue());
            }
        });
        animation.start();
    }

    /**
     * Start and end are pixel sizes: the listener sets the size with COMPLEX_UNIT_PX, so passing
     * sp values makes text shrink or grow by the screen density factor.
     */
    public static void animateTextSize(final TextView view, float start, float end) {
        ValueAnimator animation = ValueAnimator.ofFloat(start, end);
        animation.setDuration(150);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, animatedValue);
            }
        });
        animation.start();
    }

    /**
     * Both axes get the same animated value, so the view keeps its aspect ratio; 1.0 is full size.
     */
    public static void animateScale(final View view, float start, float end) {
        ValueAnimator animation = ValueAnimator.ofFloat(start, end);
        animation.setDuration(150);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.setScaleX((float) valueAnimator.getAnimatedValue());
                view.setScaleY((float) valueAnimator.getAnimatedValue());
            }
        });
        animation.start();
    }

    public static void animateTextAlpha(final TextView view, float start, float end) {
        ValueAnimator animation = ValueAnimator.ofFloat(start, end);
        animation.setDuration(150);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });
        animation.start();
    }
}
