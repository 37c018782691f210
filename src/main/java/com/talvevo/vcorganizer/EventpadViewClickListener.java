/*
 * Click handler that opens the attachment menu for the clicked view through AttachmentUtils, with
 * the event pad as context.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventpadViewClickListener implements View.OnClickListener {

    final VCEventpad eventpad;

    EventpadViewClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(View v) {

        AttachmentUtils.showAttachmentMenu(eventpad, v);
    }
}
