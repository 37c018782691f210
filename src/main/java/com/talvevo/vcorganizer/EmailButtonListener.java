/*
 * On a click, pulls email addresses out of the event's status text. When any are found, it hands
 * them, with the pad, to AppUtils.fetchDeviceIp.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EmailButtonListener implements View.OnClickListener {

    final VCEventpad pad;

    EmailButtonListener(VCEventpad pad) {
        this.pad = pad;
    }

    public void onClick(View v) {
        try {
            String emails = AppUtils.extractEmails(pad.eventData2.status);
            Logger.log("emails:" + emails);
            if (!AppUtils.isNullOrEmpty(emails))
                AppUtils.fetchDeviceIp(pad, emails);
        } catch (Exception e) {
        }
    }
}
