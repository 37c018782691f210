package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Finishes off the sync group activity, then applies the close transition.
 */
class SyncGroupCloseClickListener implements View.OnClickListener {

    final SyncGroupList list;

    SyncGroupCloseClickListener(SyncGroupList parent) {
        list = parent;
    }

    @Override
    public void onClick(View arg0) {
        // applySlideTransition still runs after finish(), because finish does not end this method.
        list.finish();
        list.applySlideTransition();
    }
}
