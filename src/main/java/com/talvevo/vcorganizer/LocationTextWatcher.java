/*
 * Sets both of the event pad's modified flags after each change to the text is complete.
 */
package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the event as changed as soon as its location is edited.
 */
class LocationTextWatcher implements TextWatcher {
    final VCEventpad eventpad;

    LocationTextWatcher(VCEventpad eventpad) {
        this.eventpad = eventpad;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // afterTextChanged also fires for text set in code, so filling the field programmatically
        // sets these flags too.
        eventpad.isModified = true;
        eventpad.isEventModified = true;
    }
}
