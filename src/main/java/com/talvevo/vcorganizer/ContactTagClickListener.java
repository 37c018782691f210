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
     * Writes an e-mail to the address in the row's tag; a missing tag or wrong view type does nothing.
     */
    @Override
    public void onClick(View view) {
        try {
            LinearLayout mainlayout = (LinearLayout)view;
            AppUtils.sendEmail(activity, new String[] { mainlayout.getTag().toString() }, "");
        } catch (Exception e) {
        }
    }
}
