/*
 * Closes the Google account selection screen without saving.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class GoogleAccountCancelListener implements View.OnClickListener {
    final SelectGoogleAccount account;

    GoogleAccountCancelListener(SelectGoogleAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        account.finish();
    }
}
