/*
 * Runs short property animations on views: each helper builds a ValueAnimator from a start to an
 * end value over 100 or 150 ms, and its update listener writes every frame's value into one view
 * property. The animators start at once and are not returned, so callers cannot cancel or await
 * them. ValueAnimator needs a Looper on the calling thread, so these calls belong on the UI
 * thread.
 */
package uk.co.fenrera.skimeister;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Helpers that run short 100 ms and 150 ms animations on views.
 */
public class ViewAnimations {

    public static final String TAG = ViewAnimations.class.getSimpleName();

    /**
     * mutate gives the wrapped drawable its own state, so tinting it leaves other drawables from
     * the same resource unchanged; callers must use the returned drawable, not the argument.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static void animateImageTint(Context context, final Drawable drawable, final ImageView imageView, int startColour, int endColour) {
        // ArgbEvaluator blends alpha, red, green and blue separately, so frames in between show
        // mixed colours rather than a jump.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColour, endColour);
        animator.setDuration(100L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                // Each frame wraps and tints the same source drawable again and sets the result on
                // the image.
                imageView.setImageDrawable(tintDrawable(drawable, value));
            }
        });
        animator.start();
    }

    public static void animateMarginTop(final View view, int startDistance, int endDistance) {
        // The int margins become floats here and are truncated back by the int cast on each frame.
        ValueAnimator animator = ValueAnimator.ofFloat(startDistance, endDistance);
        animator.setDuration(100L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Views whose layout params carry no margins are left unchanged on every frame.
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
                    p.setMargins(p.leftMargin, (int) value, p.rightMargin, p.bottomMargin);
                    // requestLayout is needed because changing the params object does not by
                    // itself lay the view out again.
                    view.requestLayout();
                }
            }
        });
        animator.start();
    }

    public static void animateTextSize(final TextView textView, float startValue, float endValue) {
        ValueAnimator animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(100L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                // Values are raw pixels, unlike the one-argument setTextSize, which takes sp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
            }
        });
        animator.start();
    }

    public static void animateTextColor(final TextView textView, int startColour, int endColour) {
        // Same colour blending as animateImageTint, applied to the text colour.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColour, endColour);
        animator.setDuration(100L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                textView.setTextColor(value);
            }
        });
        animator.start();
    }

    /*
     * Each 150 ms helper below starts its own ValueAnimator and keeps no handle to it, so a second
     * call on the same view runs alongside the first and the two fight over the property until
     * both end.
     */

    public static void animateAlpha(final View view, float start, float end) {
        ValueAnimator animation = ValueAnimator.ofFloat(start, end);
        animation.setDuration(150);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // StatsPanel uses this to fade a marked tile to half opacity and back.
                view.setAlpha((float) animation.getAnimatedValue());
            }
        });
        animation.start();
    }

    /**
     * Start and end are pixel sizes: the listener sets the size with COMPLEX_UNIT_PX, so passing
     * sp values makes text shrink or grow by the screen density factor. Runs 150 ms, slower than
     * animateTextSize.
     */
    public static void animateTextSizeSlowly(final TextView view, float start, float end) {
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

    public static void animateScale(final View view, float start, float end) {
        ValueAnimator animation = ValueAnimator.ofFloat(start, end);
        animation.setDuration(150);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Both axes take the same value so the view keeps its proportions, scaling around
                // its pivot, the centre unless set otherwise.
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
                // Alpha on the TextView fades its background and drawables too, not only the text.
                view.setAlpha((float) valueAnimator.getAnimatedValue());
            }
        });
        animation.start();
    }
}
