/*
 * Clears the activity's currentAnimator field when an animation ends, so the activity no longer
 * holds a finished animator.
 */
package com.talvevo.vcorganizer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndClearListener extends AnimatorListenerAdapter {
    private final MainTabActivity activity;

    AnimationEndClearListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.currentAnimator = null;
    }
}
