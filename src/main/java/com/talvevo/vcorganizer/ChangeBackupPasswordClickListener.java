/*
 * Click handler that forwards each tap to changeBackupPassword on the settings screen it was built
 * with, adding no logic of its own.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ChangeBackupPasswordClickListener implements View.OnClickListener {
    final VCSettings settings;
    ChangeBackupPasswordClickListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        settings.changeBackupPassword();
    }
}
