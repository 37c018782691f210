/*
 * Records the account whose radio button was clicked as the screen's selected account.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.RadioButton;

class GoogleAccountRadioListener implements View.OnClickListener {
    final SelectGoogleAccount account;

    GoogleAccountRadioListener(SelectGoogleAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        RadioButton radioButton = (RadioButton) v;
        // Each radio button's tag must hold the account name as a String; nothing is persisted
        // here.
        account.selectedAccount = (String) radioButton.getTag();
    }
}
