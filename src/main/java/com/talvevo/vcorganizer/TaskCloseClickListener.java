package com.talvevo.vcorganizer;

import android.view.View;

class TaskCloseClickListener implements View.OnClickListener {
    
    final TaskAction taskAction;
            
    TaskCloseClickListener(TaskAction parent) {
        taskAction = parent;
    }

    @Override
    public void onClick(View v) {
        
        // Opens the confirmation for deleting completed tasks. The view is ignored.
        taskAction.confirmDeleteCompleted();        
    }
    
}
