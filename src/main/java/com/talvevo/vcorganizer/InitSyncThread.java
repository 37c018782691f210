/*
 * Runs one client-side pass that synchronizes every queued paired device, holding Wi-Fi and
 * partial wake locks throughout. run() first clears each paired entry's address flag, then
 * broadcasts discovery, tries direct IPs and finally each unconfirmed queued entry's server URL,
 * so the discovery listener can mark the devices that answer. Each queued entry with a host and a
 * confirmed address moves to status 3 and goes to initSync, which connects, sends local items,
 * switches to receiving and records the sync time. Entries left at status 2 or 3 are requeued, and
 * the pass is rescheduled with a growing delay up to three consecutive times before the owning
 * service is stopped.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import java.util.Iterator;
import java.util.Map;

// client sync thread
class InitSyncThread extends Thread {
    final V2VSyncClient client;

    InitSyncThread(V2VSyncClient activity) {
        super();
        this.client = activity;
    }

    /**
     * Synchronizes with one paired device, using the entry's userName as host and its port. It
     * writes progress text into session.message and calls refreshAvailableDevices after each
     * change. Returns false only when connect() returns false; after a connection, including a
     * rejected request or any exception, it returns true, which the caller treats as finished.
     */
    private boolean initSync(SyncSettings session) {
        Logger.log("InitVCOSync device_name:" + session.password);
        String hostname;
        hostname = session.userName;
        SyncConnection clientSession = null;
        try {
            clientSession = new SyncConnection(client.database);
            clientSession.deviceSession = session;
            clientSession.port = session.port;
            clientSession.syncType = 1;
            clientSession.host = hostname;
            clientSession.connectionMode = 0;

            session.message = "Connecting ....";
            Logger.log("InitVCOSync connecting to " + clientSession.host + ":" + clientSession.port);

            V2vSyncHelper.refreshAvailableDevices(client.context);

            if (clientSession.connect()){
                Logger.log("InitVCOSync connected.");

                session.message = "Connected";

                V2vSyncHelper.refreshAvailableDevices(client.context);

                clientSession.sendSyncRequest();
                // Cleared first so that the null check below reflects only what initV2VSender set;
                // a null session means the remote did not accept, and nothing is exchanged.
                clientSession.syncSession = null;
                clientSession.initV2VSender();

                if (clientSession.syncSession == null) {
                    Logger.log("InitVCOSync syncSession  is null, skip");
                } else {
                    // The observer service is stopped only for an accepted session, before any
                    // items move.
                    AppUtils.stopObserverService(client.context);

                    try {
                        Logger.log("InitVCOSync, sync session is accepted.");
                        clientSession.initSyncSession();
                        clientSession.initLastSyncFromSender();

                        session.message = "Sending items";

                        V2vSyncHelper.refreshAvailableDevices(client.context);

                        // The client sends first; the marker line below is what the server reads
                        // between its receive step and its send step, so both sides switch
                        // direction together.
                        clientSession.sendItemsToRemote(true);

                        //Switch to Receiving Mode now

                        clientSession.sendRaw("Hello I am Receiver Now.");


                        session.message = "Receiving items";
                        V2vSyncHelper.refreshAvailableDevices(client.context);

                        clientSession.receiveItemFromDevice();

                        clientSession.updateLastSyncTime();

                        session.message = "Synchronization completed successfully.";

                        V2vSyncHelper.resetSyncTime();
                        V2vSyncHelper.refreshAvailableDevices(client.context);
                        Thread.sleep(2000);

                    } catch (Exception e) {
                        Logger.log("InitVCOSync sync error:" + e.getMessage());
                        session.message = "Synchronization failed.";
                        V2vSyncHelper.resetSyncTime();
                        V2vSyncHelper.refreshAvailableDevices(client.context);

                    }

                    AppUtils.updateSyncSettings(client.context, client.database);

                    // The change flag from the sync statistics drives both the rescheduling call
                    // and whether a notification service is started.
                    AppUtils.delayStartClientSyncV2(client.database, clientSession.deviceSession, clientSession.syncSession.syncStats.hasChanges());

                    if (clientSession.syncSession.syncStats.hasChanges()) {
                        AppUtils.startAddNotificationService(client.context, -1);
                    }

                    clientSession.reportSyncResult();
                }

                clientSession.closeConnection();
                Logger.log("InitVCOSync done.");
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            Logger.log("InitVCOSync Error:" + e.getMessage());
            if (clientSession != null) {
                try {
                    clientSession.closeConnection();
                } catch (Exception ex) {
                    Logger.log("InitVCOSync close error:" + ex.getMessage());
                }
            }

            session.message = "Synchronization failed.";
            V2vSyncHelper.resetSyncTime();
            V2vSyncHelper.refreshAvailableDevices(client.context);

            return true;
        }
    }

    @Override
    public void run() {
        // Locks start as null so the release steps after the outer try touch only locks that were
        // actually created.
        WifiManager.WifiLock wifiManagerWl=null;
        PowerManager.WakeLock wl=null;
        WifiManager wm;
        PowerManager pm;

        SyncConnection clientSession;

        try{
            clientSession = new SyncConnection(client.database);
            clientSession.syncType = 1;
            clientSession.connectionMode = 0;

            // Both locks are held from here until after the outer try, keeping Wi-Fi and the CPU
            // running through discovery and every sync.
            wm = (WifiManager) client.context.getSystemService(Context.WIFI_SERVICE);
            wifiManagerWl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "V2VClientWifiLock");
            wifiManagerWl.acquire();
            pm = (PowerManager) client.context.getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "V2VClientWakeLock");
            wl.acquire();

            Logger.log("InitSyncThread Running .......... paired clients size:" + V2vSyncHelper.loadPairedClients(client.database).size());

            //iterate and set status to in queue
            try{
                // First pass: every paired entry loses its valid address, so only devices that
                // answer this run's discovery are synced; queued entries (status 2) show a waiting
                // message.
                Iterator iterator = V2vSyncHelper.loadPairedClients(client.database).entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry pairs = (Map.Entry) iterator.next();
                    if (((SyncSettings) pairs.getValue()).status == 2) {
                        ((SyncSettings) pairs.getValue()).message = "Waiting in queue ....";
                    }
                    ((SyncSettings) pairs.getValue()).addressValid = false;
                }
            } catch (Exception e) {
                Logger.log("SetClients Error:" + e.getMessage());
            }

            V2vSyncHelper.refreshAvailableDevices(client.context);
            // Replies are handled by the discovery listener thread, which stores the sender's IP
            // and port and sets addressValid; the sleeps give those replies time to arrive.
            V2vSyncHelper.discoverClients(client.context, NetworkUtils.getDeviceUniqueId(client.database));

            Thread.sleep(1000);

            V2vSyncHelper.discoverClientsDirectIp(client.context, NetworkUtils.getDeviceUniqueId(client.database));

            Thread.sleep(2000);

            boolean hasInValidClient = false;
            try {
                // Second pass: each queued entry still without a valid address is probed through
                // its serverUrl, and the two-second wait happens only when at least one probe was
                // sent.
                Iterator iterator = V2vSyncHelper.loadPairedClients(client.database).entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pairs = (Map.Entry) iterator.next();
                    if ((((SyncSettings) pairs.getValue()).addressValid == false) && (((SyncSettings) pairs.getValue()).status == 2)) {
                        V2vSyncHelper.discoverClientsFromServerIp(client.context, ((SyncSettings) pairs.getValue()).serverUrl);
                        hasInValidClient = true;
                    }
                }
                if (hasInValidClient) {
                    Thread.sleep(2000);
                }
            } catch (Exception e) {
                Logger.log("SetClients Error:" + e.getMessage());
            }


            try {
                Logger.log("InitSyncThread [Start]");
                // Third pass: an entry is synced only when it has a non-empty host, is queued and
                // was confirmed by discovery; status 3 marks it as in progress.
                Iterator iterator = V2vSyncHelper.loadPairedClients(client.database).entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pairs = (Map.Entry) iterator.next();
                    Logger.log("InitSyncThread Processing:");
                    Logger.log("entry.getValue():sender_ip" + ((SyncSettings) pairs.getValue()).userName);
                    Logger.log("entry.getValue().device_name:" + ((SyncSettings) pairs.getValue()).password);
                    Logger.log("entry.getValue().isAddressValid:" + ((SyncSettings) pairs.getValue()).addressValid);
                    if (!AppUtils.isNullOrEmpty(((SyncSettings) pairs.getValue()).userName) &&
                            (((SyncSettings) pairs.getValue()).status == 2)
                            && ((SyncSettings) pairs.getValue()).addressValid) {
                        Logger.log("InitSyncThread starts Sync");
                        ((SyncSettings) pairs.getValue()).status = 3;
                        ((SyncSettings) pairs.getValue()).message = "Initializing ....";

                        V2vSyncHelper.refreshAvailableDevices(client.context);
                        Thread.sleep(2000);

                        // When initSync returns true, the entry gets status 1 in memory and in the
                        // database, keyed by serverUrl; when connect() failed, it stays at status
                        // 3 for the requeue step below.
                        if (initSync(((SyncSettings) pairs.getValue())) && (((SyncSettings) pairs.getValue()).status != 1)) {
                            Thread.sleep(2000);
                            ((SyncSettings) pairs.getValue()).status = 1;
                            client.database.updateStatus(((SyncSettings) pairs.getValue()).serverUrl, 1);
                        }
                    }
                }
                Logger.log("InitSyncThread [End]");
            } catch (Exception e) {
                Logger.log("SetClients Error:" + e.getMessage());
            }


            V2VSyncClient.syncing = false;
            // Fourth pass: entries left at status 3 or 2 are put back to 2 and counted as
            // unfinished.
            boolean hasUnfinishedClient = false;
            try {
                Iterator iterator = V2vSyncHelper.loadPairedClients(client.database).entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pairs = (Map.Entry) iterator.next();
                    if ((((SyncSettings) pairs.getValue()).status == 3) || (((SyncSettings) pairs.getValue()).status == 2)) {
                        ((SyncSettings) pairs.getValue()).status = 2;
                        hasUnfinishedClient = true;
                    }
                }
                // The static retry counter grows once per pass with unfinished entries, giving
                // delays of 300, 600 and 900 for counts 1 to 3; from count 4 no further pass is
                // scheduled, and a pass with nothing unfinished resets it to 0.
                if (hasUnfinishedClient) {
                    V2VSyncClient.retryDelay = V2VSyncClient.retryDelay + 1;
                    if (V2VSyncClient.retryDelay <= 3) {
                        AppUtils.delayStartClientSyncDefault(client.database, false ,V2VSyncClient.retryDelay * 300, false);
                    }
                } else {
                    V2VSyncClient.retryDelay = 0;
                }
                Logger.log("retryCount4Sync:" + V2VSyncClient.retryDelay);
            } catch (Exception e) {
                Logger.log("SetClients Error:" + e.getMessage());
            }

        } catch (Exception e) {
            Logger.log("InitSyncThread Error:" + e.getMessage());
        }

        // Releases run after the outer try whether or not it completed, and any release exception
        // is ignored.
        if (wifiManagerWl != null) {
            try {
                wifiManagerWl.release();
            } catch (Exception ex) {

            }
        }
        if (wl != null) {
            try {
                wl.release();
            } catch (Exception ex) {

            }
        }

        // Stops the owning client service once the pass is over.
        client.stopSelf();
    }

}
