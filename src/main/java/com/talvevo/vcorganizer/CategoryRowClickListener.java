package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;

class CategoryRowClickListener implements View.OnClickListener {
    final SettingsCategory category;

    CategoryRowClickListener(SettingsCategory category) {
        this.category = category;
    }

    @Override
    public void onClick(View row) {
        // The clicked view must be the category row LinearLayout, or the cast throws.
        category.showColorPicker((LinearLayout) row);
    }
}
