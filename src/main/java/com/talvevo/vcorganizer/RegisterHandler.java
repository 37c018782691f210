/*
 * Receives registration progress messages on the handler's thread. Action 31 shows an
 * indeterminate progress dialog that cannot be cancelled and stores it in register.progressDialog.
 * Action 33 passes the result string to handleResponse and then dismisses that dialog. Other
 * actions are ignored, and any exception is swallowed.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class RegisterHandler extends Handler {

    final Register register;

    RegisterHandler(Register register) {
        this.register = register;
    }

    public void handleMessage(Message msg) {
        try {
            int action = msg.getData().getInt("action");
            String response;
            switch (action) {
                case 31: // busy
                    register.progressDialog = ProgressDialog.show(
                            register,
                            register.getString(R.string.contacting_server),
                            register.getString(R.string.please_wait) + " ...",
                            true,
                            false);
                    break;
                case 33: // success
                    response = msg.getData().getString("result");
                    register.handleResponse(response);
                    // This relies on the dialog stored by an earlier action 31; if none was
                    // stored, the exception is caught silently.
                    register.progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        } catch (Exception ignore) {
        }
    }
}
