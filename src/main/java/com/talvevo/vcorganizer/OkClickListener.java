package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Confirms the screen: the categorize screen returns its ticks, the login checks the typed
 * password.
 */
class OkClickListener implements View.OnClickListener {
    final VCCategorize categorize;
    final VCChangeGuestPass guestPass;

    OkClickListener(VCCategorize categorize) {
        this.categorize = categorize;
        this.guestPass = null;
    }

    OkClickListener(VCChangeGuestPass guestPass) {
        this.categorize = null;
        this.guestPass = guestPass;
    }

    public void onClick(View v) {
        if (categorize != null)
            categorize.finishWithResult(true);
        else
            guestPass.checkGuestPassword();
    }
}
