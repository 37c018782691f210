package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ProgressCancelListener5 implements DialogInterface.OnCancelListener {

    final EventpadMessageHandler handler;

    ProgressCancelListener5(EventpadMessageHandler handler)
    {
        this.handler = handler;
    }

    public void onCancel(DialogInterface dialog) {


        return;


    }
}
