package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Back in the form returns to the list (saving changes); back in the list closes the screen.
 */
class BackButtonListener implements View.OnClickListener {
    final VCCategory category;

    BackButtonListener(VCCategory category) {
        this.category = category;
    }

    public void onClick(View v) {
        if (!category.handleBack())
            category.finish();
    }
}
