/*
 * Click listener that calls openCalendarForLink on the link pad, ignoring the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class LinkpadCListener implements View.OnClickListener {
    final VCLinkpad linkpad;

    LinkpadCListener(VCLinkpad vcLinkpad) {
        this.linkpad = vcLinkpad;
    }

    public void onClick(View arg0) {
        linkpad.openCalendarForLink();
    }
}
