/*
 * Button click handler that closes the AutoSyncManage screen first and then has it update its
 * action bar.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class AutoSyncCloseListener implements View.OnClickListener {

    final AutoSyncManage manager;

    AutoSyncCloseListener(AutoSyncManage manager){
        this.manager = manager;
    }


    @Override
    public void onClick(View v) {
        manager.finish();
        manager.updateActionBar();
    }
}
