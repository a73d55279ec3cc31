/*
 * Plays short view animations through one shared instance, created on the first getInstance call.
 * Each method builds one animation, and start gives it the common 300 ms duration before playing
 * it on the view.
 */
package com.welvivan.ladooo.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Entrance and exit animations of whole views.
 */
public class AnimationUtils {

    private static final long DURATION = 300L;

    private static AnimationUtils animationUtils;

    public static AnimationUtils getInstance() {
        if (animationUtils == null) {
            animationUtils = new AnimationUtils();
        }
        return animationUtils;
    }

    public void slideOutLeft(Context context, View view) {
        // Moves the view from its place to one parent width to the left. A view animation moves
        // only the drawing, so unless the view is hidden it shows in place again when the
        // animation ends.
        start(view, new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
    }

    public void slideInRight(Context context, View view) {
        start(view, new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
    }

    public void slideDown(Context context, View view) {
        // Starts one own height above its place and drops into it.
        start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f));
    }

    public void fadeIn(Context context, View view) {
        start(view, new AlphaAnimation(0f, 1f));
    }

    private void start(View view, Animation animation) {
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }
}
