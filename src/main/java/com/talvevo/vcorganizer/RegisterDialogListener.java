/*
 * Dialog button handler: the positive button starts registration with the argument "M", and the
 * negative button or any other button does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class RegisterDialogListener implements DialogInterface.OnClickListener {

    final Register register;

    RegisterDialogListener(Register register) {
        this.register = register;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                register.startRegister("M");
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
