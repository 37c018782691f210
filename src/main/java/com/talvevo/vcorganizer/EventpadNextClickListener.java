package com.talvevo.vcorganizer;

import android.view.View;

class EventpadNextClickListener implements View.OnClickListener {

    final VCEventpad eventpad;

    EventpadNextClickListener(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    public void onClick(View v) {

        eventpad.openEvent();
    }
}
