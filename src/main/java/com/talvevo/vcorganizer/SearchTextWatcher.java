/*
 * One watcher class serves three screens. Each constructor sets exactly one target and leaves the
 * other two null, and afterTextChanged calls scheduleSearch(false) on whichever target is set.
 */
package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Each change of a search field restarts that screen's delayed search.
 */
class SearchTextWatcher implements TextWatcher {
    final VCCalendar calendar;
    final TitlesFragmentTasks tasks;
    final VCContactpad contactpad;

    SearchTextWatcher(VCCalendar calendar) {
        this.calendar = calendar;
        this.tasks = null;
        this.contactpad = null;
    }

    SearchTextWatcher(TitlesFragmentTasks tasks) {
        this.calendar = null;
        this.tasks = tasks;
        this.contactpad = null;
    }

    SearchTextWatcher(VCContactpad contactpad) {
        this.calendar = null;
        this.tasks = null;
        this.contactpad = contactpad;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // The targets are checked in a fixed order. Because the constructors set only one,
            // exactly one screen reschedules.
            if (calendar != null) {
                calendar.scheduleSearch(false);
            } else if (tasks != null) {
                tasks.scheduleSearch(false);
            } else if (contactpad != null) {
                contactpad.scheduleSearch(false);
            }
        } catch (Exception e) {
            // A failing scheduleSearch is only logged and does not propagate into the text field's
            // change handling.
            Logger.log("SearchTextWatcher Error:" + e.getMessage());
        }
    }
}
