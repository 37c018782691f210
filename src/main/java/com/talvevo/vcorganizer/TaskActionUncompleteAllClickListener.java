/*
 * Click handler that hands the uncomplete-all action to TaskAction's confirmUncompleteAll; the
 * tapped view is not used.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskActionUncompleteAllClickListener implements View.OnClickListener {
    
    final TaskAction taskAction;
            
    TaskActionUncompleteAllClickListener(TaskAction parent) {
        taskAction = parent;
    }

    @Override
    public void onClick(View v) {
        
        taskAction.confirmUncompleteAll();
                
    }
    
}
