/*
 * Click handler that forwards each tap to changeAppPassword on the settings screen it was built
 * with, adding no logic of its own.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ChangeAppPasswordClickListener implements View.OnClickListener {
    final VCSettings settings;
    ChangeAppPasswordClickListener(VCSettings settings){
        this.settings=settings;
    }
    @Override
    public void onClick(View v){
        settings.changeAppPassword();}
}
