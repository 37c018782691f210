package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class MainBuyDialogListener implements DialogInterface.OnClickListener {
    final VCMain main;

    MainBuyDialogListener(VCMain vcMain) {
        this.main = vcMain;
    }

    /**
     * The buy button opens the unlicensed screen, which offers buying and registering.
     */
    public void onClick(DialogInterface dialog, int whichButton) {
        main.showUnlicensed();
    }
}
