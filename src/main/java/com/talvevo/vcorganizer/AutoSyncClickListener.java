/*
 * Opens dialog 4 on the AutoSyncManage screen it was built with whenever the view is clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class AutoSyncClickListener implements View.OnClickListener {
    final AutoSyncManage manage;

    AutoSyncClickListener(AutoSyncManage manage) {
        this.manage = manage;
    }

    @Override
    public void onClick(View v) {
        manage.showDialog(4);
    }
}
