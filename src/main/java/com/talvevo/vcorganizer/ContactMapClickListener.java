/*
 * Opens a map at the location held in the clicked layout's tag; any failure, such as a missing
 * tag, is silently ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;

class ContactMapClickListener
implements View.OnClickListener
{
    final VCContactdetail activity;

    ContactMapClickListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            LinearLayout mainlayout = (LinearLayout)view;
            AppUtils.openMapLocation(activity, mainlayout.getTag().toString());
        } catch (Exception e) {
        }
    }
}
