package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;

class ContactDetailEmailClickListener
implements View.OnClickListener
{
    final VCContactdetail activity;

    ContactDetailEmailClickListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    /**
     * The row's tag is the address an e-mail is written to; a null tag or non-LinearLayout view ends the
     * handler quietly.
     */
    @Override
    public void onClick(View view) {
        try {
            LinearLayout mainlayout = (LinearLayout) view;
            AppUtils.sendEmail(activity, new String[] { mainlayout.getTag().toString() }, "");
        } catch (Exception e) {
        }
    }
}
