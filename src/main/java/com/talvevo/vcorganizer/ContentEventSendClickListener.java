/*
 * Shows the event screen's send dialog, whichever view was clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentEventSendClickListener implements View.OnClickListener {
    final ContentEvent event;

    ContentEventSendClickListener(ContentEvent event) {
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        event.showSendDialog();
    }
}
