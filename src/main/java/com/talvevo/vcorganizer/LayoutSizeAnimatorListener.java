/*
 * Applies each animation frame to a view's layout parameters, either forcing both dimensions to
 * MATCH_PARENT or copying the animated integer into the width. It then sets the params on the view
 * again so the new size takes effect.
 */
package com.talvevo.vcorganizer;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class LayoutSizeAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    private final ViewGroup.LayoutParams params;
    private final View view;
    /**
     * When true, the animated value is ignored and every frame sets MATCH_PARENT in both
     * directions.
     */
    private final boolean matchParent;

    final MainTabActivity activity;

    LayoutSizeAnimatorListener(MainTabActivity activity,
                                       boolean matchParent,
                                       ViewGroup.LayoutParams params,
                                       View view)
    {
        this.activity = activity;
        this.matchParent = matchParent;
        this.params = params;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        if(matchParent)
        {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        else
        {
            // The animator must produce Integer values, as ValueAnimator.ofInt does; any other
            // value type fails this cast.
            final int animatedValue = (Integer) valueAnimator.getAnimatedValue();
            params.width = animatedValue;
        }
        view.setLayoutParams(params);
    }
}
