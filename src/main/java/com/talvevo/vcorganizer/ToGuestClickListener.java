package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Switches the login to the pattern page.
 */
class ToGuestClickListener implements View.OnClickListener {
    final VCChangeGuestPass screen;

    ToGuestClickListener(VCChangeGuestPass screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        screen.showViewPage(0);
    }
}
