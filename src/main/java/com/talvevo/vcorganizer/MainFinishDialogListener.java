/*
 * Dialog listener that finishes the main activity whichever button is pressed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class MainFinishDialogListener implements DialogInterface.OnClickListener {
    final VCMain main;

    MainFinishDialogListener(VCMain vcMain) {
        this.main = vcMain;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        main.finish();
    }
}
