package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AutoSyncConfirmListener implements android.content.DialogInterface.OnClickListener {
    final AutoSyncManage manage;
    
    AutoSyncConfirmListener(AutoSyncManage autosyncmanage) {
        super();
        manage = autosyncmanage;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        switch (i) {
            // Only confirming removes the chosen host's row
            // from the autosync table and reloads the hosts.
            case DialogInterface.BUTTON_POSITIVE:
               
                {                    
                    manage.syncDb.saveSetting("autosync", manage.selectedId);
                    manage.loadHosts();
                }
			default:
				break;
        }
    }
}
