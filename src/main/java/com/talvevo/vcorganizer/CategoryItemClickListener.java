package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;

/**
 * A callback to be invoked when a category item in this
 * category view has been clicked.
 */
class CategoryItemClickListener implements View.OnClickListener {
    final SettingsCategory category;

    CategoryItemClickListener(SettingsCategory category) {
        this.category = category;
    }

    @Override
    public void onClick(View row) {
        // As in CategoryRowClickListener, the clicked view must be a LinearLayout row for this
        // cast to succeed.
        category.showColorPicker((LinearLayout) row);
    }
}
