/*
 * Resets an animated view when its animator finishes: the view returns to full opacity, the image
 * is hidden, and the owner's runningAnimator is cleared.
 */
package com.talvevo.vcorganizer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FadeOutListener extends AnimatorListenerAdapter {
    final ImageRestoreClickListener holder;

    FadeOutListener(ImageRestoreClickListener imageRestoreClickListener) {
        holder = imageRestoreClickListener;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        holder.view.setAlpha(1.0f);
        holder.image.setVisibility(View.GONE);
        holder.owner.runningAnimator = null;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        holder.view.setAlpha(1.0f);
        holder.image.setVisibility(View.GONE);
        holder.owner.runningAnimator = null;
    }
}
