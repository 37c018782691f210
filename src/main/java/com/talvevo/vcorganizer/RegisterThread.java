/*
 * Background worker for registration. It first posts a busy message with action 31, then calls
 * AppUtils.registerLicense with the stored username, password and email. It then posts the
 * response with action 33. Both messages go through the given handler, so their handling runs on
 * that handler's thread, not on this one. Any exception, including one from registerLicense, is
 * logged, and no success message is sent.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class RegisterThread extends Thread {

    final Register register;

    Handler handler;
    String username;
    String password;
    String email;

    RegisterThread(Register register, Handler handler, String username, String password, String email) {
        this.register = register;
        this.handler = handler;
        try {
            this.username = username;
            this.password = password;
        } catch (Exception ignored) {
        }
        this.email = email;
    }

    public void run() {
        try {
            // Set 'busy' action
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putInt("action", 31);
            msg.setData(data);
            // The busy message is queued before the registration call, so the dialog can appear
            // while this thread waits for the response.
            handler.sendMessage(msg);

            // Do the transaction
            String response = AppUtils.registerLicense(register, username, password, email);

            // Set 'success' action
            msg = handler.obtainMessage();
            data = new Bundle();
            data.putString("result", response);
            // The action key is read by the handler to choose between the busy path and the result
            // path.
            data.putInt("action", 33);
            msg.setData(data);
            handler.sendMessage(msg);
            register.progressDialog.dismiss();
        } catch (Exception e) {
            Logger.log("Thread Error:" + e.getMessage());
        }
    }
}
