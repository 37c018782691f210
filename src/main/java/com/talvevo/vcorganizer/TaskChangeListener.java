/*
 * Passes the action id chosen in a popup item menu, its third argument, to the fragment's
 * handleMenuAction and ignores the other two arguments. Any exception thrown there is dropped.
 */
package com.talvevo.vcorganizer;

class TaskChangeListener implements PopupItemActionListener {
    final TitlesFragmentTasks tasks;
    
    TaskChangeListener(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void onItemAction(RecordingQuickAction recordingquickaction, int i, int j) {
        try {
            tasks.handleMenuAction(j);
        } catch (Exception exception) {
        }
    }
}
