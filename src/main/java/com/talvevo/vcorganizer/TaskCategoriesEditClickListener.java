/*
 * Opens the category editor on click while the task detail is editable; otherwise the click does
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskCategoriesEditClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskCategoriesEditClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable)
            taskdetail.editCategories();
    }
}
