package com.talvevo.vcorganizer;

import android.view.View;

class SettingsBackListener implements View.OnClickListener {
    final SettingsCategory category;

    SettingsBackListener(SettingsCategory category) {
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        // We are done with category settings
        category.finish();
        // finish() only requests closing, so applySlideTransition still runs right after it.
        category.applySlideTransition();
    }
}
