package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Returns the chosen Google account to the caller under "ACCOUNT" and closes the screen.
 */
class ContinueClickListener implements View.OnClickListener {
    final SelectGoogleAccount account;

    ContinueClickListener(SelectGoogleAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("ACCOUNT", account.selectedAccount);
        account.setResult(account.selectedAccount == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, intent);
        account.finish();
    }
}
