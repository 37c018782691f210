package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the category picker for the included categories (0).
 */
class FilterIncludedCategoriesClickListener implements View.OnClickListener {
    final FilterAction filter;

    FilterIncludedCategoriesClickListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(View v) {
        filter.showCategoryPicker(0);
    }
}
