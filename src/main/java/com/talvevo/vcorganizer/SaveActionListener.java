/*
 * Sets the category's modified flag before calling startSave, so the save always starts with the
 * category marked as changed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Saves the category in the form.
 */
class SaveActionListener implements View.OnClickListener {
    final VCCategory category;

    SaveActionListener(VCCategory category) {
        this.category = category;
    }

    public void onClick(View v) {
        category.modified = true;
        category.startSave();
    }
}
