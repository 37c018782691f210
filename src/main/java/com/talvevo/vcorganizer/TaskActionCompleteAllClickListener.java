/*
 * Click handler that hands the complete-all action to TaskAction's confirmCompleteAll; the tapped
 * view is not used.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskActionCompleteAllClickListener implements View.OnClickListener {
    
    final TaskAction taskAction;
            
    TaskActionCompleteAllClickListener(TaskAction parent) {
        taskAction = parent;
    }

    @Override
    public void onClick(View v) {
                
        taskAction.confirmCompleteAll();
    }
    
}
