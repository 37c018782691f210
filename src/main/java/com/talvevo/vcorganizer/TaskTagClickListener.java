/*
 * On a click, reads the due-date button's tag as a string and asks the hosting MainTabActivity to
 * open the due-date picker with it. A failed cast or a missing view is silently ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskTagClickListener implements android.view.View.OnClickListener {
    final TitlesFragmentTasks tasks;
    
    TaskTagClickListener(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void onClick(View view) {
        try {
            String s = (String)tasks.dueDateButton.getTag();
            ((MainTabActivity)tasks.getActivity()).showDueDatePicker(s);
        } catch (Exception exception) {
        }
    }
}
