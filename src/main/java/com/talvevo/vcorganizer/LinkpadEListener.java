/*
 * Click listener that calls openContactpadForLink on the link pad, ignoring the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class LinkpadEListener implements View.OnClickListener {
    final VCLinkpad linkpad;

    LinkpadEListener(VCLinkpad vcLinkpad) {
        this.linkpad = vcLinkpad;
    }

    public void onClick(View arg0) {
        linkpad.openContactpadForLink();
    }
}
