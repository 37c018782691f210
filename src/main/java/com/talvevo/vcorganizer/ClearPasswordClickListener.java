/*
 * Click handler that forwards each tap to clearPassword on the settings screen it was built with,
 * with no other logic.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ClearPasswordClickListener implements View.OnClickListener {
    final VCSettings settings;
    ClearPasswordClickListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        settings.clearPassword();
    }
}
