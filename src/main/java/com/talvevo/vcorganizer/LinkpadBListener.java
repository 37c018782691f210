/*
 * Click listener that calls openNotepadForLink on the link pad, ignoring the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class LinkpadBListener implements View.OnClickListener {
    final VCLinkpad linkpad;

    LinkpadBListener(VCLinkpad vcLinkpad) {
        this.linkpad = vcLinkpad;
    }

    public void onClick(View arg0) {
        linkpad.openNotepadForLink();
    }
}
