/*
 * Watches a category's name field, and only afterTextChanged acts. The category's modified flag is
 * set to true there, and nothing in this class sets it back.
 */
package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in the name field marks the form modified.
 */
class NameTextWatcher implements TextWatcher {
    final VCCategory category;

    NameTextWatcher(VCCategory category) {
        this.category = category;
    }

    /**
     * Any edit sets the flag, even one that restores the earlier text.
     */
    public void afterTextChanged(Editable s) {
        category.modified = true;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
