/*
 * Listens for UDP discovery messages on the discovery port and keeps the paired-device table
 * current. run() binds a broadcast-enabled socket on all interfaces and reads messages in a
 * blocking loop while the shared running flag stays set. It skips messages carrying this device's
 * own id and passes the rest to processMessage. A request is answered with getLmts' per-category
 * change flags. A reply from a paired device updates its address and, through setLmts, can queue
 * it for the client sync thread with status 2. startThread sets the flag before the loop starts,
 * and stopThread clears it and closes the socket.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;

class V2VDiscoverThread extends Thread {

    final V2VDiscoverService service;
    DatagramSocket socket;

    public V2VDiscoverThread(V2VDiscoverService activity, Context context) {
        super("V2VDiscover");
        this.service = activity;

        V2vSyncHelper.getSyncKey(context);
    }

    /**
     * Builds the change flags sent back to a requester. For each category, the last sync time
     * stored under LASTSYNC-<id> is compared with this device's cached token, and the results are
     * wrapped in an lmtime field that setLmts reads on the other device.
     */
    String getLmts(ReceivedMessage receiverMsg, TaskDatabase database) {
        String strLmts = "";
        try {
            // last sync times recorded for the remote device
            String lmt_category, lmt_notes, lmt_tasks, lmt_appt, lmt_contacts;
            String client_uid = receiverMsg.machineUniqueId;

            // A missing value falls back to 19000101000000, which sorts before any later timestamp
            // of the same fourteen-digit form.
            lmt_category = database.getValue("LASTSYNC-" + client_uid, "categories", "19000101000000");
            lmt_notes = database.getValue("LASTSYNC-" + client_uid, "notes", "19000101000000");
            lmt_tasks = database.getValue("LASTSYNC-" + client_uid, "tasks", "19000101000000");
            lmt_appt = database.getValue("LASTSYNC-" + client_uid, "events", "19000101000000");
            lmt_contacts = database.getValue("LASTSYNC-" + client_uid, "contacts", "19000101000000");

            boolean hasCategoryChanges, hasNotesChanges, hasTasksChanges, hasEventsChanges, hasContactsChanges;
            // Every flag starts True and turns False only when the cached token exists and is not
            // after the last sync. A token equal to the stored time compares to 0 and gives False,
            // and a missing token leaves True.
            hasCategoryChanges = true;
            hasNotesChanges = true;
            hasTasksChanges = true;
            hasEventsChanges = true;
            hasContactsChanges = true;

            try {
                // a use case has no changes when its cached token is not newer than the last sync
                if (V2vSyncHelper.getCachedToken(7) != null &&
                        lmt_category != null &&
                        V2vSyncHelper.getCachedToken(7).compareTo(lmt_category) <= 0
                ) hasCategoryChanges = false;

                if (V2vSyncHelper.getCachedToken(1) != null &&
                        lmt_notes != null &&
                        V2vSyncHelper.getCachedToken(1).compareTo(lmt_notes) <= 0
                ) hasNotesChanges = false;

                if (V2vSyncHelper.getCachedToken(3) != null &&
                        lmt_tasks != null &&
                        V2vSyncHelper.getCachedToken(3).compareTo(lmt_tasks) <= 0
                ) hasTasksChanges = false;

                if (V2vSyncHelper.getCachedToken(2) != null &&
                        lmt_appt != null &&
                        V2vSyncHelper.getCachedToken(2).compareTo(lmt_appt) <= 0
                ) hasEventsChanges = false;

                if (V2vSyncHelper.getCachedToken(4) != null &&
                        lmt_contacts != null &&
                        V2vSyncHelper.getCachedToken(4).compareTo(lmt_contacts) <= 0
                ) hasContactsChanges = false;

                // Token keys 7, 1, 3, 2 and 4 pair with categories, notes, tasks, events and
                // contacts, in that order.
                strLmts = strLmts + AppUtils.wrapXMLField("categories", hasCategoryChanges?"True":"False");
                strLmts = strLmts + AppUtils.wrapXMLField("notes", hasNotesChanges?"True":"False");
                strLmts = strLmts + AppUtils.wrapXMLField("tasks", hasTasksChanges?"True":"False");
                strLmts = strLmts + AppUtils.wrapXMLField("events", hasEventsChanges?"True":"False");
                strLmts = strLmts + AppUtils.wrapXMLField("contacts", hasContactsChanges?"True":"False");

            } catch (Exception e) {
                Logger.log("V2V_SYNC_LMT_REQUEST Error:" + e.getMessage());
            }

        } catch (Exception e) {
            Logger.log("getLMTS Error:" + e.getMessage());
        }

        // An exception leaves the flags string empty, so the requester then receives an empty
        // lmtime field.
        return AppUtils.wrapXMLField("lmtime", strLmts);
    }

    /**
     * The flag is set before the thread starts so the receive loop condition is already true when
     * run() begins.
     */
    public synchronized void startThread() {
        V2VDiscoverService.running = true;
        super.start();
    }

    /**
     * Clearing the flag stops the loop after its current iteration, and closing the socket ends a
     * blocking receive; if run() has not created the socket yet, the null dereference is caught
     * and logged.
     */
    public synchronized void stopThread() {
        V2VDiscoverService.running = false;
        Logger.log("V2VServerThread stopThread");
        try {
            socket.close();

        } catch (Exception e) {
            Logger.log("V2VServerThread stopThread, close socket Error:" + e.getMessage());
        }

    }

    /**
     * Reads the five change flags from a reply's lmtime content and records the sender IP as the
     * paired entry's host with a valid address. It moves the entry from status 1 to 2 when any
     * flag is true; other statuses are only logged.
     */
    void setLmts(ReceivedMessage receiverMsg, TaskDatabase database) {
        try {
            String strLmts = AppUtils.extractVcTagValue(receiverMsg.content, "lmtime");
            boolean has_category_chg = AppUtils.parseBoolean(AppUtils.extractVcTagValue(strLmts, "categories"));
            boolean has_notes_chg = AppUtils.parseBoolean(AppUtils.extractVcTagValue(strLmts, "notes"));
            boolean has_tasks_chg = AppUtils.parseBoolean(AppUtils.extractVcTagValue(strLmts, "tasks"));
            boolean has_events_chg = AppUtils.parseBoolean(AppUtils.extractVcTagValue(strLmts, "events"));
            boolean has_contacts_chg = AppUtils.parseBoolean(AppUtils.extractVcTagValue(strLmts, "contacts"));

            // The entry must already be paired; a missing id gives null here, and the resulting
            // exception is caught and logged.
            SyncSettings syncClientEntry = V2vSyncHelper.loadPairedClients(database).get(receiverMsg.machineUniqueId);
            syncClientEntry.userName = receiverMsg.senderIp;
            syncClientEntry.addressValid = true;

            Logger.log(syncClientEntry.password + " lmts:" + strLmts);

            if (has_category_chg || has_notes_chg || has_tasks_chg || has_events_chg || has_contacts_chg) {
                if (syncClientEntry.status == 1) {
                    syncClientEntry.status = 2;
                    Logger.log("Mark client as :2");
                } else {
                    Logger.log("SyncClient is not in active state, current status :" + syncClientEntry.status);
                }
            }

        } catch (Exception e) {
            Logger.log("setLMTS Error:" + e.getMessage());
        }
    }

    /**
     * Dispatches one message by action code; null messages passed through by run() only log and
     * return.
     */
    void processMessage(ReceivedMessage receiverMsg, TaskDatabase database) {
        if (receiverMsg == null) {
            Logger.log("V2VDiscoverThread ProcessMessage, Invalid Message, skip.");
            return;
        }
        Logger.log("V2VDiscoverThread ProcessMessage receive_msg.action_code:" + receiverMsg.actionCode);
        Logger.log("V2VDiscoverThread COMM_V2V.bVisibleToPublic:" + V2vSyncHelper.running);
        Logger.log("V2VDiscoverThread COMM_V2V.bHandleDiscoverReply:" + V2vSyncHelper.busy);

        try {
            if (receiverMsg.actionCode.compareTo("V2V_SYNC_DISCOVER_REQUEST") == 0) {
                // A request is answered when the helper's running flag is set or the sender is
                // paired. A paired sender's IP and port are recorded first, and the reply goes out
                // from the same socket to the sender's IP on the discovery port.
                if (V2vSyncHelper.running || V2vSyncHelper.loadPairedClients(database).containsKey(receiverMsg.machineUniqueId)) {
                    //update client's ip

                    try {
                        SyncSettings syncClientEntry = V2vSyncHelper.loadPairedClients(database).get(receiverMsg.machineUniqueId);
                        if (syncClientEntry != null) {
                            syncClientEntry.userName = receiverMsg.senderIp;
                            syncClientEntry.port = receiverMsg.senderLocalSyncPort;
                            syncClientEntry.addressValid = true;
                        }
                    } catch (Exception e) {
                        Logger.log("V2VDiscoverThread Update Client IP Error:" + e.getMessage());
                    }

                    V2vSyncHelper.sendV2VMessage(service.context, NetworkUtils.getDeviceUniqueId(database),
                            "V2V_SYNC_DISCOVER_REPLY",
                            getLmts(receiverMsg, database),
                            receiverMsg.senderIp,
                            socket,
                            V2vConfig.discoverPort
                    );
                } else {
                    Logger.log("V2V_SYNC_DISCOVER_REQUEST is received, but this device is not visible at this moment.");
                }

            } else if (receiverMsg.actionCode.compareTo("V2V_SYNC_DISCOVER_REPLY") == 0 ){
                Logger.log("V2V_SYNC_DISCOVER_REPLY is received.");

                // Only paired senders get their address, port and change flags stored; setLmts may
                // then queue the entry for sync.
                if (V2vSyncHelper.loadPairedClients(database).containsKey(receiverMsg.machineUniqueId)) {  //This is a paired client.
                    SyncSettings syncClientEntry = V2vSyncHelper.loadPairedClients(database).get(receiverMsg.machineUniqueId);
                    syncClientEntry.userName = receiverMsg.senderIp;
                    syncClientEntry.port= receiverMsg.senderLocalSyncPort;
                    syncClientEntry.addressValid = true;
                    setLmts(receiverMsg,database);
                    //set last modification times

                    Logger.log("This is a paired client, update the IP address");
                    //this is a paired device, validate clock setting
                    try {
                        String localUTC = AppUtils.getUtcTimestamp();

                        Logger.log("ProcessMessage receive_msg.sendAt:" + receiverMsg.sendAt);
                        Logger.log("ProcessMessage localUTC:" + localUTC);

                        // The absolute gap in seconds between local UTC and the sender's sendAt
                        // turns autoSync off when it exceeds syncIntervalSeconds. With an interval
                        // of 300, a 400-second gap gives false and a 100-second gap gives true. A
                        // parse failure is silently ignored.
                        Calendar cal_localUTC = AppUtils.parseDate(localUTC);
                        Calendar cal_remoteUTC = AppUtils.parseDate(receiverMsg.sendAt);
                        long diff_sec = Math.abs(cal_localUTC.getTimeInMillis() - cal_remoteUTC.getTimeInMillis()) / 1000;

                        Logger.log("ProcessMessage diff_sec:" + diff_sec);

                        syncClientEntry.autoSync = true;

                        if (diff_sec > V2vSyncHelper.syncIntervalSeconds) {
                            syncClientEntry.autoSync = false;
                            Logger.log("ProcessMessage, Warning: Times on both device are not in sync.");
                        }
                    } catch (Exception e) {

                    }
                }


                // While the helper's busy flag is set, any replying device not yet listed, paired
                // or not, is added to the available clients.
                if (V2vSyncHelper.busy && !V2vSyncHelper.getAvailableClients().containsKey(receiverMsg.machineUniqueId)) {
                    V2vSyncHelper.addClient(service.context, receiverMsg);
                }
                Logger.log("V2V_SYNC_DISCOVER_REPLY available devices count:" + V2vSyncHelper.getAvailableClients().size());
            }
        } catch (Exception e) {
            Logger.log("V2VDiscoverThread ProcessMessage Error:" + e.getMessage());
        }
    }

    @Override
    public void run() {
        super.run();

        TaskDatabase database = new TaskDatabase(service.context);
        database.open();
        AppUtils.initCommon(service.context, database);

        try {
            // serviceName stays null while the listener is healthy and holds an error message if
            // setup or the loop throws.
            V2VDiscoverService.serviceName = null;

            socket = new DatagramSocket(V2vConfig.discoverPort, InetAddress.getByName("0.0.0.0"));   //bind to INADDR_ANY
            socket.setBroadcast(true);
            // count tracks consecutive empty reads: each null result adds one, any real message
            // resets it, and 100 in a row ends the loop. For example, 99 nulls followed by a
            // message restart the count at 0.
            int count = 0;
            listening:
            while (true) {
                while (count < 100 && V2VDiscoverService.running) {
                    ReceivedMessage receiverMsg = V2vSyncHelper.waitForMessage(socket); //blocking call
                    Logger.log("V2VDiscoverThread, message received.");

                    if (receiverMsg == null) {
                        count++;
                    } else {
                        count = 0;
                    }
                    // Testing null first avoids reading the id of a missing message; messages
                    // bearing this device's own id are skipped.
                    if (receiverMsg == null || NetworkUtils.getDeviceUniqueId(database).compareTo(receiverMsg.machineUniqueId) != 0) {
                        processMessage(receiverMsg, database);
                        // The labelled continue re-enters the inner while, so its condition is
                        // checked again before the next receive.
                        continue listening;
                    }
                    Logger.log("V2VDiscoverThread, sent from myself, skip.");
                }
                break;
            }
        } catch (Exception e) {
            Logger.log("V2VDiscoverService V2VDiscoverThread error, disconnected: " + e.getMessage());
            V2VDiscoverService.serviceName = "V2VDiscoverService encountered error while starting.";
        }
        try {
            database.close();
            database.release();
        } catch (Exception ex) {

        }
        // The flag is cleared and the service stopped on every exit path, including setup
        // failures.
        V2VDiscoverService.running = false;
        service.stopSelf();
    }
}
