/*
 * Click handler that forwards each tap to changeGuestPassword on the settings screen it was built
 * with, adding no logic of its own.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ChangeGuestPasswordClickListener implements View.OnClickListener {
    final VCSettings settings;
    ChangeGuestPasswordClickListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        settings.changeGuestPassword();
    }
}
