/*
 * Click listener that starts the search pad from the main activity on each click.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class MainPListener implements View.OnClickListener {
    final VCMain main;

    MainPListener(VCMain vcMain) {
        this.main = vcMain;
    }

    public void onClick(View v) {
        main.startSearchpad();
    }
}
