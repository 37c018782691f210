/*
 * License clearing confirmation handler: the positive button clears the license data through the
 * settings screen, while the negative button and any other button leave it untouched.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ClearLicenseDialogListener implements DialogInterface.OnClickListener{
    final VCSettings settings;
    ClearLicenseDialogListener(VCSettings settings){
        this.settings=settings;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            settings.clearLicenseData();

            break;
        case DialogInterface.BUTTON_NEGATIVE:
            // Do nothing
            break;
        }
    }
}
