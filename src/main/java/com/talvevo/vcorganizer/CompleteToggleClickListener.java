/*
 * Toggles the completed state by reading the status tag. It then shows the completed date: today's
 * date key if the tag now reads olTaskComplete, otherwise the fixed tag "45001231". Clicks are
 * ignored while the task is not editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

class CompleteToggleClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    CompleteToggleClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (!taskdetail.editable) return;
        try {
            // If getTag returns null, toString throws. The exception is swallowed, so both steps
            // are skipped.
            if ("olTaskComplete".compareTo(taskdetail.statusText.getTag().toString()) == 0) {
                taskdetail.setCompleted(false);
            } else {
                taskdetail.setCompleted(true);
            }
            // The tag is read again after setCompleted, so the date shown follows the state
            // setCompleted left behind, not the state before the click.
            if ("olTaskComplete".compareTo(taskdetail.statusText.getTag().toString()) == 0) {
                taskdetail.showDate(taskdetail.completedDateText, taskdetail.completedDateIcon, AppUtils.formatDateKey(Calendar.getInstance()));
            } else {
                taskdetail.showDate(taskdetail.completedDateText, taskdetail.completedDateIcon, "45001231");
            }
        } catch (Exception e) {
        }

    }
}
