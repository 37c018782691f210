/*
 * Dialog handler that calls openUsbExtMarket on the settings screen for whichever button is
 * pressed, without checking which.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class UsbExtMarketDialogListener implements DialogInterface.OnClickListener {
    final VCSettings settings;
    UsbExtMarketDialogListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        settings.openUsbExtMarket();
    }
}
