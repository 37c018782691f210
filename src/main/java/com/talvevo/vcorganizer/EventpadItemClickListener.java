/*
 * Click handler that passes the clicked view to the event pad's showAttachMenu.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventpadItemClickListener implements View.OnClickListener {

    final VCEventpad eventpad;

    EventpadItemClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(View v) {

        eventpad.showAttachMenu(v);
    }
}
