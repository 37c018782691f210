package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Event handler for button click on the autosync screen.
 */
class ManageClickListener implements View.OnClickListener {

    final AutoSyncManage manage;

    ManageClickListener(AutoSyncManage parent) {
        manage = parent;
    }

    /**
     * Opens note sync from any button this is attached to. The view is ignored.
     */
    @Override
    public void onClick(View arg0) {
        manage.openNoteSync();
    }

}
