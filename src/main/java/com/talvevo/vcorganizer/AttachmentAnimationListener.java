/*
 * Clears the adapter's runningAnimator field whenever an animation it listens to is cancelled or
 * ends, so the adapter stops holding a finished animator.
 */
package com.talvevo.vcorganizer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AttachmentAnimationListener extends AnimatorListenerAdapter {

  final AttachmentAdapter listener;

  AttachmentAnimationListener(AttachmentAdapter listener) {
    this.listener = listener;
  }

  @Override
  public void onAnimationCancel(Animator animation) {
    // Cancel and end both clear the field; clearing it twice is harmless.
    listener.runningAnimator = null;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    listener.runningAnimator = null;
  }

}
