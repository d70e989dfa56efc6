/*
 * Builds a two-phase horizontal flip for a ViewAnimator out of two scale animations on the X axis,
 * then advances the animator to its next child.
 */
package com.gallavex.view;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Animations of the coupon pages.
 */
public class AnimationFactory {

    private static final long HALF_FLIP_DURATION = 150;

    public enum FlipDirection {
        LEFT_RIGHT
    }

    /**
     * Flips the animator to its other child: the shown side folds to its vertical middle, then
     * the other side unfolds from it.
     */
    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir) {
        // Width shrinks from 1 to 0 around the view's centre (pivot 0.5, 0.5) while the height
        // stays at 1, over 150 ms.
        Animation out = new ScaleAnimation(1f, 0f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        out.setDuration(HALF_FLIP_DURATION);
        Animation in = new ScaleAnimation(0f, 1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        in.setDuration(HALF_FLIP_DURATION);
        // This starts 150 ms after the out animation, so the incoming child only begins to grow
        // once the old one is flat. The whole flip takes 300 ms.
        in.setStartOffset(HALF_FLIP_DURATION);

        viewAnimator.setOutAnimation(out);
        viewAnimator.setInAnimation(in);
        // Both animations must be set before showNext, because showNext is the call that plays
        // them.
        viewAnimator.showNext();
    }
}
