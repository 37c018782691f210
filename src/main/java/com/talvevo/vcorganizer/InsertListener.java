package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the form for a new category.
 */
class InsertListener implements View.OnClickListener {
    final VCCategory category;

    InsertListener(VCCategory category) {
        this.category = category;
    }

    public void onClick(View v) {
        category.showAddView();
    }
}
