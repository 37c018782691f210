/*
 * The register button closes the screen when registered is true; otherwise it submits the form
 * through onSubmit.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RegisterButtonListener implements View.OnClickListener {

    final Register register;

    RegisterButtonListener(Register register) {
        this.register = register;
    }

    public void onClick(View v) {
        if (register.registered) {
            register.finish();
        } else {
            register.onSubmit();
        }
    }
}
