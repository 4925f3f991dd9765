/*
 * Builds single-property ObjectAnimator sets for the interstitial card and starts them at once;
 * callers receive a set that is already running.
 */
package com.evlara.customize.core.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

/**
 * Enter and exit animations of the interstitial card; each starts the set it returns.
 */
public class AnimationHelper {
    private static AnimatorSet start(long duration, ObjectAnimator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.start();
        return set;
    }

    /**
     * Slides move the view by a whole screen height in pixels, so the card enters from, or leaves
     * to, a full screen below its place.
     */
    private static float height(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static AnimatorSet slideIn(Context context, View view, long duration) {
        return start(duration, ObjectAnimator.ofFloat(view, "translationY", height(context), 0f));
    }

    public static AnimatorSet slideOut(Context context, View view, long duration) {
        return start(duration, ObjectAnimator.ofFloat(view, "translationY", 0f, height(context)));
    }

    /**
     * Fades give both ends explicitly (0 and 1), so a half-faded view first jumps to the start
     * value.
     */
    public static AnimatorSet fadeIn(Context context, View view, long duration) {
        return start(duration, ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
    }

    public static AnimatorSet fadeOut(Context context, View view, long duration) {
        return start(duration, ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
    }
}
