/*
 * Scales a view's width and height together without end; the one-argument form passes 0.85 and 1.1
 * to the three-argument form, which builds a single animator and starts it at once.
 */
package com.ralverex.sparklers.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Endless "bubble" pulse: the view scales between two sizes and back, forever.
 */
public class SparkleAnimation {

    public static void applyBubbleAnimation(View view) {
        applyBubbleAnimation(view, 0.85f, 1.1f);
    }

    public static void applyBubbleAnimation(View view, float min, float max) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, min, max),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, min, max));
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE makes every other repeat run from max back to min, so with 800 ms legs one
        // grow-and-shrink cycle lasts 1.6 s.
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }
}
