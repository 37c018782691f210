/*
 * Dialog handler that acts only on the positive button. It calls setItemCategories with an empty
 * string and the true flag.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;
    ConfirmDialogListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Other buttons, such as negative or neutral, fall through the switch with no
                // effect.
                calendar.setItemCategories("", true);
                break;
        }
    }
}
