/*
 * Adds a task when Enter is pressed in the title field. It returns false even after adding, so the
 * key event still goes on to the view's default handling.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;

class TitleEnterKeyListener implements android.view.View.OnKeyListener {
    final TitlesFragmentTasks tasks;
    
    TitleEnterKeyListener(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyevent) {
        // Only key down counts, so one press adds one task.
        if (i == KeyEvent.KEYCODE_ENTER && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
            Logger.log("tv_task_title KEYCODE_ENTER");
            tasks.addTask();
        }
        return false;
    }
}
