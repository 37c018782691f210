/*
 * Flags an event pad or a task detail screen as edited whenever the watched text changes; the
 * constructor used picks which one, and the other reference stays null.
 */
package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the item as changed as soon as its title is edited.
 */
class TitleTextWatcher implements TextWatcher {
    final VCEventpad eventpad;
    final VCTaskdetail taskdetail;

    TitleTextWatcher(VCEventpad eventpad) {
        this.eventpad = eventpad;
        this.taskdetail = null;
    }

    TitleTextWatcher(VCTaskdetail taskdetail) {
        this.eventpad = null;
        this.taskdetail = taskdetail;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both flags are set together for the chosen screen; if the constructor was given null,
        // neither branch runs and the edit leaves no mark.
        if (eventpad != null) {
            eventpad.isModified = true;
            eventpad.isEventModified = true;
        } else if (taskdetail != null) {
            taskdetail.isModified = true;
            taskdetail.isTaskModified = true;
        }
    }
}
