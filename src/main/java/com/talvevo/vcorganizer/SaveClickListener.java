package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Stores the drawn pattern as the guest password; the caller gets it as "newpasswordguest".
 */
class SaveClickListener implements View.OnClickListener {
    final VCChangeGuestPass screen;

    SaveClickListener(VCChangeGuestPass screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        screen.settings.setSetting("app_passwordguest", "", screen.selectedCells);
        Intent result = new Intent();
        result.putExtra("newpasswordguest", screen.selectedCells);
        screen.setResult(Activity.RESULT_OK, result);
        screen.finish();
    }
}
