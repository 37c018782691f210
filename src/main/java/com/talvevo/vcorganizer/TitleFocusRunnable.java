/*
 * Focuses the quick-add field, resets its title hint with a null argument, and opens the soft
 * keyboard on it, in that order. An exception at any step is logged and skips the remaining steps.
 */
package com.talvevo.vcorganizer;

class TitleFocusRunnable implements Runnable {
    final TitlesFragmentTasks tasks;
    
    TitleFocusRunnable(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void run() {
        try {
            tasks.quickAddField.requestFocus();

            tasks.updateTitleHint(null);
            
            AppUtils.showKeyboard(tasks.getActivity(),tasks.quickAddField);
              
        } catch (Exception e) {
            Logger.log((new StringBuilder()).append("tv_task_title Get Foucs Error:").append(e.getMessage()).toString());
        }
    }
}
