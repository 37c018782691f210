/*
 * Click handler that forwards each tap to clearGuestPattern on the settings screen it was built
 * with, adding no logic of its own.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ClearGuestPatternClickListener implements View.OnClickListener {
    final VCSettings settings;
    ClearGuestPatternClickListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        settings.clearGuestPattern();
    }
}
