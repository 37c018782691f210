package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the form for a new category.
 */
class AddActionListener implements View.OnClickListener {
    final VCCategory category;

    AddActionListener(VCCategory category) {
        this.category = category;
    }

    public void onClick(View v) {
        category.showAddView();
    }
}
