/*
 * Listens to text edits and passes each finished one to the taskpad's scheduleSearch with false;
 * the edited text itself is not passed on, and the two earlier callbacks stay empty.
 */
package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Each change of the search text restarts the taskpad's delayed search.
 */
class TaskpadSearchTextWatcher implements TextWatcher {
    final VCTaskpad taskpad;

    TaskpadSearchTextWatcher(VCTaskpad taskpad) {
        this.taskpad = taskpad;
    }

    @Override
    public void afterTextChanged(Editable s) {
        taskpad.scheduleSearch(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
