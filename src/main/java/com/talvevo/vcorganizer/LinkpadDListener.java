/*
 * Click listener that calls openTaskpadForLink on the link pad, ignoring the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class LinkpadDListener implements View.OnClickListener {
    final VCLinkpad linkpad;

    LinkpadDListener(VCLinkpad vcLinkpad) {
        this.linkpad = vcLinkpad;
    }

    public void onClick(View arg0) {
        linkpad.openTaskpadForLink();
    }
}
