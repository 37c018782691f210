/*
 * Serves incoming sync connections one at a time. Each loop iteration closes the previous
 * connection, blocks in acceptConnection, takes the Wi-Fi and wake locks, reads one command and
 * dispatches on it. VCO-VERIFY and V2V-VERIFY answer identity checks, V2V-SYNC-ALL runs the
 * receiving side of the two-way sync that InitSyncThread drives, and V2V-SYNC-FILE streams
 * requested files. The locks are released after every connection. The loop ends when the started
 * flag is cleared, after 30000 connections without a file sync, or on any exception.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.talvevo.vcorganizer.messaging.ChatSettings;
import com.talvevo.vcorganizer.messaging.AesCrypto;

class V2VServerThread extends Thread{

    final V2VServerService service;
    SyncConnection session;


    public V2VServerThread(V2VServerService activity,Context context) {
        super("V2VServer");
        this.service = activity;
        session = null;
        V2vSyncHelper.getSyncKey(context);
    }

    public synchronized void startThread() {
        V2VServerService.started = true;
        super.start();
    }

    /**
     * Clears the started flag and closes the current connection; before the first accept the
     * session is null, and the exception is only logged.
     */
    public synchronized void stopThread() {
        V2VServerService.started = false;
        Logger.log("V2VServerThread stopThread");
        try {
            session.closeConnection();
        } catch (Exception e) {
            Logger.log("V2VServerThread stopThread, close socket Error:" + e.getMessage());
        }
    }


    @Override
    public void run() {
        super.run();

        ContactDatabase database = new ContactDatabase(service.context);
        database.open();
        AppUtils.initCommon(service.context, database);

        WifiManager.WifiLock wifimanager_wl;
        PowerManager.WakeLock       wl;
        WifiManager                 wm;
        PowerManager                pm;

        // The locks are created once here but acquired only for each accepted connection.
        wm = (WifiManager)service.context.getSystemService(Context.WIFI_SERVICE);
        wifimanager_wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,"V2VServerWifiLock");

        pm = (PowerManager)service.context.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"V2VServerWakeLock");

        try {
            Logger.log("SyncServerThread run");
            V2VServerService.serverAddress = null;
            int count = 0;
            String ClientKey;
            String strRead = "";

            // The account login read here is sent to every file-sync requester in a vv_dcid field.
            ChatSettings myAccount = ChatSettings.getInstance(service.context);
            ClientKey = myAccount.getLogin();

            while (count < 30000 && V2VServerService.started) {
                Logger.log("V2VServerThread SyncServerThread before AcceptConnection");

                // The previous iteration's connection is closed only here, at the start of the
                // next one.
                if (session!=null) session.closeConnection();

                session = new SyncConnection(database);
                session.syncType = 1;
                // Blocks until a peer connects; the locks are taken only afterwards, so they are
                // not held while waiting.
                session.acceptConnection();

                wifimanager_wl.acquire();
                wl.acquire();

                Logger.log("SyncServerThread after AcceptConnection");

                // Exactly one command line is read per connection, and each check below compares
                // it null-safely with one fixed command.
                strRead = session.readFromSocket();
                Logger.log("strRead:" + strRead);

                if (AppUtils.isEqualNullSafe(strRead, "VCO-VERIFY")) {
                    session.sendRaw(V2vSyncHelper.getSyncKey(service.context));
                }

                if (AppUtils.isEqualNullSafe(strRead, "V2V-VERIFY")) {
                    // The answer is this device's id and the current UTC time as XML fields,
                    // encrypted; if encryption throws, the literal Error is sent instead.
                    String strEncrypted;
                    try {
                        AesCrypto myComm = new AesCrypto("V2V_VERIFY_KEY_PLACEHOLDER");
                        strEncrypted = myComm.encrypt(
                                AppUtils.wrapXMLField("vv_duid", NetworkUtils.getDeviceUniqueId(database))
                                +
                                        AppUtils.wrapXMLField("msg_sent_at", AppUtils.getUtcTimestamp())
                        );
                    } catch (Exception e) {
                        Logger.log("Handle V2V-VERIFY Error:" + e.getMessage());
                        strEncrypted = "Error";
                    }
                    session.sendRaw(strEncrypted);
                }

                if (AppUtils.isEqualNullSafe(strRead, "V2V-SYNC-ALL")) {
                    // serverRunning stays true for the rest of this connection and is reset at the
                    // end of each iteration; initV2VReceiver leaves deviceSession null when the
                    // request is rejected.
                    V2VServerService.serverRunning = true;
                    session.sendRaw("Received");

                    session.deviceSession = null;
                    session.initV2VReceiver();

                    if (session.deviceSession == null) {
                        Logger.log("SyncServerThread V2V-SYNC-ALL is rejected.");
                    } else {
                        AppUtils.stopObserverService(service.context);
                        try {
                            Logger.log("SyncServerThread V2V-SYNC-ALL is accepted.");

                            session.initSyncSession();
                            session.initLastSyncFromReceiver();

                            // The server receives first, then reads the client's switch-over line
                            // before sending, mirroring the client's order of send, marker and
                            // receive.
                            session.receiveItemFromDevice();
                            Logger.log( "########### Switch to Sender Mode");
                            session.readFromSocket();
                            session.sendItemsToRemote(false);
                            session.updateLastSyncTime();

                            AppUtils.delayStartClientSyncV2(database,session.deviceSession,session.syncSession.syncStats.hasChanges());

                            Logger.log( "SyncServerThread V2V-SYNC-ALL is recevied and processed.");
                            session.reportSyncResult();


                        } catch (Exception e) {
                            Logger.log("SyncServerThread V2V-SYNC-ALL Error:" + e.getMessage());
                        }

                        // The notification and the settings update run even when a sync step
                        // threw.
                        if (session.syncSession.syncStats.hasChanges()) {
                            AppUtils.startAddNotificationService(service.context, -1);
                        }
                        AppUtils.updateSyncSettings(service.context, database);
                    }
                }

                if (AppUtils.isEqualNullSafe(strRead, "V2V-SYNC-FILE")) {
                    try {
                        // After the handshake succeeds, the peer names one file per message in
                        // x_afile. Each file is sent and answered with READY until the name is
                        // empty or 1000 files have gone.
                        session.sendRaw(AppUtils.wrapXMLField("vv_dcid", ClientKey));

                        if (session.handleV2VInitCommunication()) {
                            String strXML;
                            String x_afile;
                            int i = 0;

                            session.sendRaw("READY 2");

                            strXML = session.readMessage();

                            Logger.log("0) SyncServerThread strXML: " + strXML);
                            x_afile = AppUtils.extractVcTagValue(strXML, "x_afile");
                            while (!AppUtils.isNullOrEmpty(x_afile) && i < 1000) {
                                i = i + 1;
                                session.syncV2VFileToPeer(session.clientStoreKey, x_afile);
                                session.sendRaw("READY");
                                strXML = session.readMessage();
                                x_afile = AppUtils.extractVcTagValue(strXML, "x_afile");
                                Logger.log(i + ") SyncServerThread strXML: " + strXML);
                            }
                        }
                    } catch (Exception e) {
                        Logger.log("V2VSyncServer VCO-SYNC-FILE error: " + e.getMessage());
                    }

                    // a file sync request restarts the connection count
                    count=0;
                }

                // Counts connections; with the reset above, a file sync leaves count at 1, and
                // 30000 connections with no file sync end the loop.
                count++;

                try {
                    wifimanager_wl.release();;
                } catch (Exception ex) {
                }

                try {
                    wl.release();
                } catch (Exception ex) {
                }

                V2VServerService.serverRunning = false;

            }
        } catch (Exception e) {
            // An exception, for example from accept, ends the server and records its message in
            // serverAddress, which was null while the server ran.
            Logger.log("V2VSyncServer SyncServerThread error, disconnected: " + e.getMessage());
            V2VServerService.serverAddress = "V2VSyncServer failed to start: " +  e.getMessage();
        }
        V2VServerService.serverRunning = false;
        try {
            database.close();
            database.release();
        } catch (Exception ex) {

        }
        // Releases again on exit; an exception from releasing a lock that is not held is ignored.
        try {
            wifimanager_wl.release();;
        } catch (Exception ex) {
        }

        try {
            wl.release();
        } catch (Exception ex) {
        }

        // Clears started and stops the owning service once the loop is over.
        V2VServerService.started = false;
        service.stopSelf();
    }
}
