/*
 * Saves whether the category colour fills the full row, then refreshes the colour sample.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SettingsToggleListener implements View.OnClickListener {
    final SettingsCategory category;

    SettingsToggleListener(SettingsCategory category) {
        this.category = category;
    }

    @Override
    public void onClick(View checkBoxView) {
        // The value comes from category.fullRowCheck, not from the clicked view.
        boolean setFullRow = (category.fullRowCheck.isChecked());
        AppSettings.setCateColorFullRow(category, setFullRow);
        category.updateSampleColor();
    }
}
