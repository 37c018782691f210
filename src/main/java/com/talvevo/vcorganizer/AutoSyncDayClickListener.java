/*
 * Forwards a click on the day control to the owner's showDayPicker, which decides what happens
 * next.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class AutoSyncDayClickListener implements View.OnClickListener {

    final AutoSyncManage owner;

    AutoSyncDayClickListener(AutoSyncManage owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        owner.showDayPicker();
    }
}
