/*
 * Click handler that hands every click to the category screen it was built with.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Leaves the form without saving.
 */
class CancelActionListener implements View.OnClickListener {
    final VCCategory category;

    CancelActionListener(VCCategory category) {
        this.category = category;
    }

    public void onClick(View v) {
        category.cancelEdit();
    }
}
