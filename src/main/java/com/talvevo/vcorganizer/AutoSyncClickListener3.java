package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the day picker of the owning AutoSyncManage screen.
 */
class AutoSyncClickListener3 implements View.OnClickListener {

    final AutoSyncManage owner;

    AutoSyncClickListener3(AutoSyncManage owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        owner.showDayPicker();
    }
}
