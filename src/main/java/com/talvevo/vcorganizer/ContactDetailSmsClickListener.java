package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The row's tag holds the number and the child tagged tvPhoneTypeSMS its type label; the SMS goes
 * out to that number and is logged on the contact.
 */
class ContactDetailSmsClickListener implements View.OnClickListener {
    final VCContactdetail activity;

    ContactDetailSmsClickListener(VCContactdetail activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            LinearLayout mainlayout = (LinearLayout) view;
            TextView tvPhoneType = mainlayout.findViewWithTag("tvPhoneTypeSMS");
            String phoneType = tvPhoneType.getText().toString();
            AppUtils.sendSmsAndLog(activity, activity.rowId, mainlayout.getTag().toString(), phoneType);
        } catch (Exception e) {
        }
    }
}
