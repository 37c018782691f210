/*
 * Click handler for a phone row: the row's tag is the number, and the text of its child tagged
 * tvPhoneTypeSMS is the phone type passed with the contact row id to sendSmsAndLog; failures are
 * swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class SmsClickListener
implements View.OnClickListener
{
    final VCContactdetail activity;

    SmsClickListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            LinearLayout mainlayout = (LinearLayout) view;
            TextView tvPhoneType = mainlayout.findViewWithTag("tvPhoneTypeSMS");
            String phone_type = tvPhoneType.getText().toString();
            AppUtils.sendSmsAndLog(activity, activity.rowId, mainlayout.getTag().toString(), phone_type);
        } catch (Exception e) {
        }
    }
}
