/*
 * Click handler that forwards each tap to showResetDialog on the settings screen, with no other
 * logic.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ResetDialogClickListener implements View.OnClickListener {
    final VCSettings settings;
    ResetDialogClickListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        settings.showResetDialog();
    }
}
