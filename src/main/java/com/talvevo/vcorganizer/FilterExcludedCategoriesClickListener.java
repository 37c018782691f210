package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the category picker for the excluded categories (1).
 */
class FilterExcludedCategoriesClickListener implements View.OnClickListener {
    final FilterAction filter;

    FilterExcludedCategoriesClickListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(View v) {
        filter.showCategoryPicker(1);
    }
}
