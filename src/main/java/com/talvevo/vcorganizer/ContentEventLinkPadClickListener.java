/*
 * Calls the event screen's openLinkPad, whichever view was clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentEventLinkPadClickListener implements View.OnClickListener {
    final ContentEvent event;

    ContentEventLinkPadClickListener(ContentEvent event) {
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        event.openLinkPad();
    }
}
