/*
 * Hides a fragment with a committed transaction once its animation finishes, and clears the
 * activity's currentAnimator at that point. Android also calls onAnimationEnd after
 * onAnimationCancel, so a cancel flag makes a cancelled animation skip both steps.
 */
package com.talvevo.vcorganizer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Fragment;
import android.app.FragmentManager;

class FragmentHideAnimatorListener extends AnimatorListenerAdapter {
    private final MainTabActivity activity;
    private final FragmentManager manager;
    private final Fragment fragment;
    /**
     * Set only in onAnimationCancel and never reset, so once this listener sees a cancel it never
     * hides the fragment.
     */
    private boolean cancelled;

    FragmentHideAnimatorListener(MainTabActivity activity,
                                 FragmentManager manager,
                                 Fragment fragment)
    {
        this.activity = activity;
        this.manager = manager;
        this.fragment = fragment;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
        super.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if(cancelled) {
            return;
        }

        activity.currentAnimator = null;

        manager.beginTransaction()
                .hide(fragment)
                .commit();
    }
}
