/*
 * Keeps XmppFileManager tied to the live connection: on each connect it stores the connection,
 * builds a FileTransferManager on it and registers the manager to hear incoming file requests.
 */
package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;

class FileTransferConnectionListener extends ConnectionCallback {
    final XmppFileManager manager;

    FileTransferConnectionListener(XmppFileManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnected(final org.jivesoftware.smack.XMPPConnection newConnection) {
        Logger.log("XmppFileManager newConnection");
        manager.connection = newConnection;
        manager.transferManager = new org.jivesoftware.smackx.filetransfer.FileTransferManager(manager.connection);
        manager.transferManager.addFileTransferListener(manager);
    }

}
