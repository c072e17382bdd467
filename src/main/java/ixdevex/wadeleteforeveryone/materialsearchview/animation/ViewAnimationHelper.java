/*
 * Provides two static view animations: a fade-in driven by ViewCompat's property animator, and an
 * API 21 circular reveal built with ViewAnimationUtils. Both make the view visible before
 * animating. Both report lifecycle events to an AnimationCallback. In the fade case, the
 * callback's boolean results decide whether the helper switches the view's drawing cache on and
 * off itself.
 */
package ixdevex.wadeleteforeveryone.materialsearchview.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

public class ViewAnimationHelper {

    /**
     * Duration presets in milliseconds. They are mutable statics, so changing one affects every
     * later reader.
     */
    public static int shortDuration = 150;
    public static int mediumDuration = 400;
    public static int longDuration = 800;

    /**
     * Hooks called at animation lifecycle points. In fadeIn, returning false from onStart or onEnd
     * makes the helper enable and later disable the view's drawing cache. onCancel is only called
     * by circularReveal.
     */
    public static interface AnimationCallback {
        public boolean onStart(View view);

        public boolean onEnd(View view);

        public boolean onCancel(View view);
    }


    public static void fadeIn(final View view, int duration, final AnimationCallback callback) {
        view.setVisibility(View.VISIBLE);
        // Alpha is reset to 0 so the fade always starts fully transparent, even if the view was
        // partly visible.
        view.setAlpha(0);

        // With a null callback no listener is attached and the drawing cache is left untouched.
        ViewPropertyAnimatorListener listener = callback != null ?
                new ViewPropertyAnimatorListener() {

                    @Override
                    public void onAnimationStart(View view) {
                        if (!callback.onStart(view)) {
                            view.setDrawingCacheEnabled(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(View view) {

                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        if (!callback.onEnd(view)) {
                            view.setDrawingCacheEnabled(false);
                        }
                    }

                } :
                null;

        ViewCompat.animate(view).
                alpha(1F)
                .setDuration(duration).
                setListener(listener);
    }

    @TargetApi(21)
    public static void circularReveal(final View view, final AnimationCallback callback) {

        // 24dp converted to pixels; at density 3.0 this gives 72px.
        int rippleRadiusMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24f,
                view.getResources().getDisplayMetrics()
        );

        // The reveal is centred 24dp in from the right edge at mid-height and grows to the larger
        // of width and height. For example, a 1080x200 px view at density 3 gives centre (1008,
        // 100) and end radius 1080. An unmeasured view with zero size gets a zero radius.
        Animator anim = ViewAnimationUtils.createCircularReveal(
                view, view.getWidth() - rippleRadiusMargin, view.getHeight() / 2, 0,
                Math.max(view.getWidth(), view.getHeight())
        );
        view.setVisibility(View.VISIBLE);
        // callback is invoked without a null check, so circularReveal needs a non-null one. Its
        // boolean results are ignored here.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                callback.onCancel(view);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onEnd(view);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
                callback.onStart(view);
            }
        });
        anim.start();
    }
}
