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
 * Helpers that run short 100 ms animations on views.
 */
public class ViewAnimations {

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate() keeps the tint from spreading to other drawables that share the same constant
        // state.
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * The context argument is not read.
     */
    public static void animateImageTint(Context context, final Drawable drawable, final ImageView imageView, int startColour, int endColour) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColour, endColour);
        animator.setDuration(100L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                // Each frame tints the same wrapped drawable again and sets it on the view.
                imageView.setImageDrawable(tintDrawable(drawable, value));
            }
        });
        animator.start();
    }

    public static void animateMarginTop(final View view, int startDistance, int endDistance) {
        ValueAnimator animator = ValueAnimator.ofFloat(startDistance, endDistance);
        animator.setDuration(100L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Views whose layout params have no margins are left unchanged; the animator still
                // runs.
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) params;
                    // The float value is cut to a whole pixel; the other three margins are kept.
                    p.setMargins(p.leftMargin, (int) value, p.rightMargin, p.bottomMargin);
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
                // Sizes are in raw pixels, so callers must pass px values, not sp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
            }
        });
        animator.start();
    }

    public static void animateTextColor(final TextView textView, int startColour, int endColour) {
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
}
