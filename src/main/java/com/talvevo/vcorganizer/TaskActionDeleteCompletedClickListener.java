/*
 * Click handler that hands the delete-completed action to TaskAction's confirmDeleteCompleted; the
 * tapped view is not used.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskActionDeleteCompletedClickListener implements View.OnClickListener {
    
    final TaskAction taskAction;
            
    TaskActionDeleteCompletedClickListener(TaskAction parent) {
        taskAction = parent;
    }

    @Override
    public void onClick(View v) {
        
        taskAction.confirmDeleteCompleted();        
    }
    
}
