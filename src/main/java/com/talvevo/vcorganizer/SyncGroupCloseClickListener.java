package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Finishes off the sync group activity, then re-applies the theme.
 */
class SyncGroupCloseClickListener implements View.OnClickListener {

    final SyncGroupList list;

    SyncGroupCloseClickListener(SyncGroupList parent) {
        list = parent;
    }

    @Override
    public void onClick(View arg0) {
        // applyTheme still runs after finish(), because finish does not end this method.
        list.finish();
        list.applyTheme();
    }
}
