/*
 * Click handler for a phone row: the row's tag is the number, and the text of its child tagged
 * tvPhoneTypeTel is the phone type passed with the contact row id to makeCall; failures are
 * swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class TelClickListener
implements View.OnClickListener
{
    final VCContactdetail activity;

    TelClickListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            LinearLayout mainlayout = (LinearLayout) view;
            TextView tvPhoneType = mainlayout.findViewWithTag("tvPhoneTypeTel");
            String phone_type = tvPhoneType.getText().toString();
            AppUtils.makeCall(activity, activity.rowId, mainlayout.getTag().toString(), phone_type);
        } catch (Exception e) {
        }
    }
}
