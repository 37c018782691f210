/*
 * Cancel listener whose onCancel returns at once, so cancelling the dialog posts nothing to the
 * EventpadMessageHandler passed in.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventpadProgressCancelListener implements DialogInterface.OnCancelListener {

    final EventpadMessageHandler handler;

    EventpadProgressCancelListener(EventpadMessageHandler handler)
    {
        this.handler = handler;
    }

    public void onCancel(DialogInterface dialog) {


        return;


    }
}
