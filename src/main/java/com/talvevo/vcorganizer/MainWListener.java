/*
 * Click listener that calls showUnlicensed on the main activity whenever the view is clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class MainWListener implements View.OnClickListener {
    final VCMain main;

    MainWListener(VCMain vcMain) {
        this.main = vcMain;
    }

    public void onClick(View v) {
        main.showUnlicensed();
    }
}
