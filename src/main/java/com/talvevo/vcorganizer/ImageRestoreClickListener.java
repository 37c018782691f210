/*
 * Reverses a zoom on an image when it is clicked. It clears the adapter's zoomed flag, cancels any
 * animator the adapter is still running, and hides the overlay layout if one was given. It then
 * animates the image's X, Y and scale back to the stored rectangle origin and scale. The new
 * AnimatorSet is stored on the adapter so that the next click can cancel it, and a FadeOutListener
 * built from this listener is registered on it.
 */
package com.talvevo.vcorganizer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

class ImageRestoreClickListener implements View.OnClickListener {
    final AttachmentAdapter owner;
    final LinearLayout layout;
    final ImageView image;
    /**
     * Bounds the image returns to; only left and top are used, as the X and Y targets.
     */
    final Rect rect;
    /**
     * Final scale for both axes, so the image keeps its proportions on the way back.
     */
    final float scale;
    final View view;

    ImageRestoreClickListener(AttachmentAdapter owner, LinearLayout layout, ImageView image, Rect rect, float scale, View view) {
        this.owner = owner;
        this.layout = layout;
        this.image = image;
        this.rect = rect;
        this.scale = scale;
        this.view = view;
    }

    @Override
    public void onClick(View finalView) {
        // If an animation is running, cancel it so that we can run ours
        owner.zoomed = false;
        if (owner.runningAnimator != null)
            owner.runningAnimator.cancel();
        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.

        //hide image overlay
        if (layout != null)
            layout.setVisibility(View.GONE);
        //animacion
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(image, View.X, rect.left))
                .with(ObjectAnimator.ofFloat(image,
                        View.Y, rect.top))
                .with(ObjectAnimator.ofFloat(image,
                        View.SCALE_X, scale))
                .with(ObjectAnimator.ofFloat(image,
                        View.SCALE_Y, scale));
        set.setDuration(owner.animDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // The listener gets this object, so it can reach the same owner, layout and image once the
        // set ends or is cancelled.
        set.addListener(new FadeOutListener(this));
        set.start();
        // Stored after start so that a later click can cancel this set through the shared field.
        owner.runningAnimator = set;
    }
}
