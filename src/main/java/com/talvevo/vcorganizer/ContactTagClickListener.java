package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;

class ContactTagClickListener
implements View.OnClickListener
{
    final VCContactdetail activity;

    ContactTagClickListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    /**
     * Passes the row's tag to requestPermission; a missing tag or wrong view type does nothing.
     */
    @Override
    public void onClick(View view) {
        try {
            LinearLayout mainlayout = (LinearLayout)view;
            AppUtils.requestPermission(activity, mainlayout.getTag().toString());
        } catch (Exception e) {
        }
    }
}
