package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Switches the login to the typed password page.
 */
class ToTextClickListener implements View.OnClickListener {
    final VCChangeGuestPass screen;

    ToTextClickListener(VCChangeGuestPass screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        screen.showViewPage(1);
    }
}
