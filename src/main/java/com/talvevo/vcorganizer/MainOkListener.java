/*
 * Dialog listener in which only the positive button acts, turning off the logger's file writing.
 * Other buttons leave logging unchanged.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class MainOkListener implements DialogInterface.OnClickListener {
    final VCMain main;

    MainOkListener(VCMain vcMain) {
        this.main = vcMain;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                Logger.disableFileWriting();
                return;
        }
    }

}
