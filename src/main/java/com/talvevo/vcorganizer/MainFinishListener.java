package com.talvevo.vcorganizer;

import android.view.View;

class MainFinishListener implements View.OnClickListener {
    final VCMain main;

    MainFinishListener(VCMain vcMain) {
        this.main = vcMain;
    }

    /**
     * applySlideTransition is called after finish, while the activity is finishing.
     */
    public void onClick(View arg0) {
        main.finish();
        main.applySlideTransition();
    }
}
