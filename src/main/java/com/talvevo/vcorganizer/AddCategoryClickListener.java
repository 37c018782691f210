package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the category screen to add a new category.
 */
class AddCategoryClickListener implements View.OnClickListener {
    final VCCategorize categorize;

    AddCategoryClickListener(VCCategorize categorize) {
        this.categorize = categorize;
    }

    public void onClick(View v) {
        categorize.openAddCategory();
    }
}
