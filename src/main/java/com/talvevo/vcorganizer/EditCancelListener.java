/*
 * Forwards each click to cancelEdit on the category screen it was built with; the clicked view is
 * never read.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Leaves the form without saving.
 */
class EditCancelListener implements View.OnClickListener {
    final VCCategory category;

    EditCancelListener(VCCategory category) {
        this.category = category;
    }

    public void onClick(View v) {
        category.cancelEdit();
    }
}
