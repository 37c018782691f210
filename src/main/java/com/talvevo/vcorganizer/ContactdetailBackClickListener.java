package com.talvevo.vcorganizer;

import android.view.View;

class ContactdetailBackClickListener
implements View.OnClickListener
{
    final VCContactdetail activity;

    ContactdetailBackClickListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // Finishes only if handleBack declines; the transition is applied either way.
        if (activity.handleBack() == false)
            activity.finish();
        activity.applySlideTransition();
    }
}
