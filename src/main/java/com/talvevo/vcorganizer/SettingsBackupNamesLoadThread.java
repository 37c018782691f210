/*
 * Background thread that prepares the backup folder, then fetches the backup names from it. It
 * posts them as a string list under the "name" key through the settings screen's message handler,
 * so they are delivered on that handler's thread.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;

class SettingsBackupNamesLoadThread extends Thread{
    final VCSettings settings;
    SettingsBackupNamesLoadThread(VCSettings settings){
        this.settings=settings;
    }
    public void run() {
        DriveBackupManager manager = new DriveBackupManager(settings.store.context);
        manager.initBackupFolder();
        Message msg = settings.messageHandler.obtainMessage();
        ArrayList<String>  driveListItems =manager.getBackupNames();
        Bundle b = new Bundle();
        b.putStringArrayList("name", driveListItems);
        msg.setData(b);
        settings.messageHandler.sendMessage(msg);

    }
}
