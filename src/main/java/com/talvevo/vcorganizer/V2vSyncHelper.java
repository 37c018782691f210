package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvevo.vcorganizer.messaging.AesCrypto;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Phone-to-phone sync state shared by the V2V screens, services and threads: the devices found on
 * the network, the paired devices (sync_machine rows with server_type 2), the UDP discovery
 * messages and the per-device sync key.
 */
public class V2vSyncHelper {
    public static final String refreshAction = "com.talvevo.vcorganizer.V2V_REFRESH";
    /**
     * Joins the addresses in an address list.
     */
    public static final char separator = ';';
    /**
     * Largest clock difference, in seconds, between two paired devices that still counts as in
     * step.
     */
    public static final int syncIntervalSeconds = 300;
    /**
     * This device answers discovery requests from devices that are not paired.
     */
    public static boolean running = false;
    /**
     * Discovery replies from unpaired devices are collected as available devices.
     */
    public static boolean busy = false;

    /** The discovery envelope's key, the one VCDirectConnect (the pairing screen) reads and writes with; each pair's own key is its passcode (lastSyncKey). */
    private static final String MESSAGE_KEY = "V2V_KEY_PLACEHOLDER";
    private static final int SERVER_TYPE_V2V = 2;
    private static final TreeMap<String, SyncSettings> availableClients = new TreeMap<String, SyncSettings>();
    /** The paired devices of each application (one on a phone), as loaded. */
    private static final Map<Context, TreeMap<String, SyncSettings>> pairedClients = new java.util.WeakHashMap<Context, TreeMap<String, SyncSettings>>();
    /**
     * Addresses each device last reported, by its unique id.
     */
    private static final Map<String, String> knownAddresses = new HashMap<String, String>();
    private static final Map<Integer, String> cachedTokens = new HashMap<Integer, String>();
    private static String syncKey = null;

    public static TreeMap<String, SyncSettings> getAvailableClients() {
        return availableClients;
    }

    public static void clearAvailableClients() {
        synchronized (availableClients) {
            availableClients.clear();
        }
    }

    /**
     * The device that sent the message, as an available device; one that is already listed keeps
     * its settings and gets the new address.
     */
    public static SyncSettings addClient(Context context, ReceivedMessage message) {
        if (message == null || AppUtils.isNullOrEmpty(message.machineUniqueId)) {
            return null;
        }
        SyncSettings client;
        synchronized (availableClients) {
            client = availableClients.get(message.machineUniqueId);
            if (client == null) {
                client = new SyncSettings();
                client.serverUrl = message.machineUniqueId;
                availableClients.put(message.machineUniqueId, client);
            }
            client.userName = message.senderIp;
            if (!AppUtils.isNullOrEmpty(message.machineDisplayName)) {
                client.password = message.machineDisplayName;
            }
            if (message.senderLocalSyncPort > 0) {
                client.port = message.senderLocalSyncPort;
            }
            client.addressValid = true;
        }
        rememberAddresses(message);
        refreshAvailableDevices(context);
        return client;
    }

    private static OfficeDatabaseHelper openMachines(TaskDatabase db) {
        return new OfficeDatabaseHelper(db.context);
    }

    /**
     * The paired devices, read once from sync_machine and kept; the entries carry the state of
     * the running syncs.
     */
    public static synchronized TreeMap<String, SyncSettings> loadPairedClients(TaskDatabase db) {
        TreeMap<String, SyncSettings> cached = pairedClients.get(db.context);
        if (cached != null) {
            return cached;
        }
        TreeMap<String, SyncSettings> clients = new TreeMap<String, SyncSettings>();
        try {
            OfficeDatabaseHelper helper = openMachines(db);
            SQLiteDatabase sql = helper.getReadableDatabase();
            Cursor c = sql.query("sync_machine",
                    new String[]{"machine_name", "machine_display_name", "status", "machine_enc_key"},
                    "server_type = ?", new String[]{Integer.toString(SERVER_TYPE_V2V)}, null, null, "machine_display_name");
            try {
                while (c.moveToNext()) {
                    SyncSettings client = new SyncSettings();
                    client.serverUrl = c.getString(0);
                    client.password = c.getString(1);
                    client.status = c.isNull(2) ? 1 : c.getInt(2);
                    client.lastSyncKey = c.getString(3);
                    client.port = V2vConfig.syncPort;
                    String address;
                    synchronized (knownAddresses) {
                        address = knownAddresses.get(client.serverUrl);
                    }
                    if (address != null) {
                        client.userName = address.split(String.valueOf(separator))[0];
                    }
                    clients.put(client.serverUrl, client);
                }
            } finally {
                c.close();
                helper.close();
            }
        } catch (Exception e) {
            Logger.log("LoadPairedClients Error:" + e.getMessage());
            return clients;
        }
        pairedClients.put(db.context, clients);
        return clients;
    }

    public static synchronized TreeMap<String, SyncSettings> reloadPairedClients(TaskDatabase db) {
        pairedClients.remove(db.context);
        return loadPairedClients(db);
    }

    public static TreeMap<String, SyncSettings> getPairedClients(TaskDatabase db) {
        return loadPairedClients(db);
    }

    public static synchronized int countActivePairedClients() {
        int count = 0;
        for (TreeMap<String, SyncSettings> clients : pairedClients.values()) {
            for (SyncSettings client : clients.values()) {
                if (client.status > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Starts the sync server and the discovery listener while a paired device exists or this
     * device is visible for pairing.
     */
    public static void startServerIfNecessary(TaskDatabase db) {
        try {
            Context context = db.context;
            if (loadPairedClients(db).isEmpty() && !running) {
                return;
            }
            if (!V2VServerService.started) {
                context.startService(new Intent(context, V2VServerService.class));
            }
            if (!V2VDiscoverService.running) {
                context.startService(new Intent(context, V2VDiscoverService.class));
            }
        } catch (Exception e) {
            Logger.log("StartServerIfNecessary Error:" + e.getMessage());
        }
    }

    /**
     * Tells the device screens that a device or its sync state changed.
     */
    public static void refreshAvailableDevices(Context context) {
        try {
            context.sendBroadcast(new Intent(refreshAction));
        } catch (Exception e) {
            Logger.log("RefreshAvailableDevices Error:" + e.getMessage());
        }
    }

    /**
     * A random key made once per installation; a peer reads it to know it reached this device.
     */
    public static synchronized String getSyncKey(Context context) {
        if (syncKey == null) {
            SharedPreferences prefs = context.getSharedPreferences("v2v_sync", Context.MODE_PRIVATE);
            syncKey = prefs.getString("sync_key", null);
            if (syncKey == null) {
                syncKey = UUID.randomUUID().toString().toUpperCase();
                prefs.edit().putString("sync_key", syncKey).commit();
            }
        }
        return syncKey;
    }

    /**
     * The latest local change of an item type (7 categories, 1 notes, 3 tasks, 2 events,
     * 4 contacts) as last recorded, or null when unknown, which counts as changed.
     */
    public static String getCachedToken(int itemType) {
        synchronized (cachedTokens) {
            return cachedTokens.get(itemType);
        }
    }

    /**
     * Forgets the recorded change times, so every item type counts as changed until recorded
     * again.
     */
    public static void resetSyncTime() {
        synchronized (cachedTokens) {
            cachedTokens.clear();
        }
    }

    /**
     * Items that came from another phone must still reach the desktop: every desktop machine's
     * last sync time of the table is moved back to before the oldest of them.
     */
    public static void updateLastSyncBeforeOutlook(ContactDatabase db, String table, String lmt, String remoteDuid) {
        if (AppUtils.isNullOrEmpty(lmt) || AppUtils.isNullOrEmpty(remoteDuid)) {
            return;
        }
        try {
            OfficeDatabaseHelper helper = openMachines(db);
            SQLiteDatabase sql = helper.getReadableDatabase();
            Cursor c = sql.query("sync_machine", new String[]{"machine_name"},
                    "server_type <> ?", new String[]{Integer.toString(SERVER_TYPE_V2V)}, null, null, null);
            try {
                while (c.moveToNext()) {
                    String machine = c.getString(0);
                    String last = db.getConfigValue("LASTSYNC-" + machine, table, null);
                    if (last != null && last.compareTo(lmt) > 0) {
                        db.setConfigValue("LASTSYNC-" + machine, table, lmt);
                    }
                }
            } finally {
                c.close();
                helper.close();
            }
            synchronized (cachedTokens) {
                String token = cachedTokens.get(tableType(table));
                if (token == null || token.compareTo(lmt) < 0) {
                    cachedTokens.put(tableType(table), lmt);
                }
            }
        } catch (Exception e) {
            Logger.log("UpdateLastSyncBeforeOutlook Error:" + e.getMessage());
        }
    }

    private static int tableType(String table) {
        switch (table) {
            case "notes":
                return 1;
            case "events":
                return 2;
            case "tasks":
                return 3;
            case "contacts":
                return 4;
            default:
                return 7;
        }
    }

    private static void rememberAddresses(ReceivedMessage message) {
        if (AppUtils.isNullOrEmpty(message.machineUniqueId)) {
            return;
        }
        String addresses = message.senderIp;
        if (!AppUtils.isNullOrEmpty(message.machineAllIp)) {
            addresses = AppUtils.isNullOrEmpty(addresses) ? message.machineAllIp : addresses + separator + message.machineAllIp;
        }
        if (!AppUtils.isNullOrEmpty(addresses)) {
            synchronized (knownAddresses) {
                knownAddresses.put(message.machineUniqueId, addresses);
            }
        }
    }

    public static boolean sendV2VMessage(Context context, String myUniqueId, String actionCode, String content,
                                         String destAddress, DatagramSocket socket, int port) {
        try {
            Logger.log("SendV2VMessage " + actionCode + " to " + destAddress + ":" + port);
            String data = AppUtils.wrapXMLField("v2v_action_code", actionCode)
                    + AppUtils.wrapXMLField("vv_duid", myUniqueId)
                    + AppUtils.wrapXMLField("machine_display_name", AppUtils.getDeviceName(context))
                    + AppUtils.wrapXMLField("device_id", AppUtils.getAndroidId(context))
                    + AppUtils.wrapXMLField("mlocal_ip", AppUtils.getIpAddresses(separator))
                    + AppUtils.wrapXMLField("mlocal_port", Integer.toString(V2vConfig.syncPort))
                    + AppUtils.wrapXMLField("msg_sent_at", AppUtils.getUtcTimestamp());
            if (!AppUtils.isNullOrEmpty(content)) {
                data += AppUtils.wrapXMLField("v2v_msg_content", content);
            }
            byte[] buff = new AesCrypto(MESSAGE_KEY).encrypt(data).getBytes("UTF-8");
            DatagramPacket p = new DatagramPacket(buff, buff.length, InetAddress.getByName(destAddress), port);
            socket.send(p);
            return true;
        } catch (Exception e) {
            Logger.log("SendV2VMessage Error:" + e.getMessage());
            return false;
        }
    }

    /**
     * Blocks until a message arrives. Returns null for a timeout, an unreadable message or one
     * without an action code.
     */
    public static ReceivedMessage waitForMessage(DatagramSocket socket) {
        try {
            byte[] buffer = new byte[8192];
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            socket.receive(p);
            String text = new String(p.getData(), 0, p.getLength(), "UTF-8").trim();
            text = new AesCrypto(MESSAGE_KEY).decrypt(text);
            String actionCode = AppUtils.extractVcTagValue(text, "v2v_action_code");
            if (AppUtils.isNullOrEmpty(actionCode)) {
                return null;
            }
            ReceivedMessage msg = new ReceivedMessage();
            msg.actionCode = actionCode;
            msg.machineUniqueId = AppUtils.extractVcTagValue(text, "vv_duid");
            msg.machineDisplayName = AppUtils.extractVcTagValue(text, "machine_display_name");
            msg.machineAllIp = AppUtils.extractVcTagValue(text, "mlocal_ip");
            msg.content = AppUtils.extractVcTagValue(text, "v2v_msg_content");
            msg.sendAt = AppUtils.extractVcTagValue(text, "msg_sent_at");
            msg.senderIp = p.getAddress().getHostAddress();
            try {
                msg.senderLocalSyncPort = Integer.parseInt(AppUtils.extractVcTagValue(text, "mlocal_port"));
            } catch (Exception e) {
                msg.senderLocalSyncPort = V2vConfig.syncPort;
            }
            rememberAddresses(msg);
            msg.logDetails();
            return msg;
        } catch (Exception e) {
            Logger.log("V2V WaitForMessage Error:" + e.getMessage());
            return null;
        }
    }

    private static void sendDiscoverRequest(Context context, String myUniqueId, String[] addresses) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            for (String address : addresses) {
                if (!AppUtils.isNullOrEmpty(address)) {
                    sendV2VMessage(context, myUniqueId, "V2V_SYNC_DISCOVER_REQUEST", null, address.trim(), socket, V2vConfig.discoverPort);
                }
            }
        } catch (Exception e) {
            Logger.log("SendDiscoverRequest Error:" + e.getMessage());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Asks every device on the local network, and this machine, to answer.
     */
    public static void discoverClients(Context context, String myUniqueId) {
        sendDiscoverRequest(context, myUniqueId, new String[]{"255.255.255.255", "127.0.0.1"});
    }

    /**
     * Asks each paired device at the address it last used.
     */
    public static void discoverClientsDirectIp(Context context, String myUniqueId) {
        TreeMap<String, SyncSettings> paired;
        synchronized (V2vSyncHelper.class) {
            paired = pairedClients.get(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        if (paired == null) {
            return;
        }
        for (SyncSettings client : paired.values()) {
            if (!AppUtils.isNullOrEmpty(client.userName)) {
                sendDiscoverRequest(context, myUniqueId, new String[]{client.userName});
            }
        }
    }

    /**
     * Asks one device at every address it last reported.
     */
    public static void discoverClientsFromServerIp(Context context, String deviceId) {
        String addresses;
        synchronized (knownAddresses) {
            addresses = knownAddresses.get(deviceId);
        }
        if (AppUtils.isNullOrEmpty(addresses)) {
            return;
        }
        String myUniqueId = getSyncKey(context);
        try {
            TaskDatabase db = new TaskDatabase(context);
            db.open();
            myUniqueId = NetworkUtils.getDeviceUniqueId(db);
            db.close();
        } catch (Exception e) {
            Logger.log("DiscoverClientsFromServerIp Error:" + e.getMessage());
        }
        sendDiscoverRequest(context, myUniqueId, addresses.split(String.valueOf(separator)));
    }

    /**
     * Tells the paired devices this device's current addresses, and records them as sent.
     */
    public static void sendIpToServer(Context context) {
        try {
            TaskDatabase db = new TaskDatabase(context);
            db.open();
            String myUniqueId = NetworkUtils.getDeviceUniqueId(db);
            TreeMap<String, SyncSettings> paired = loadPairedClients(db);
            db.close();
            discoverClientsDirectIp(context, myUniqueId);
            for (SyncSettings client : paired.values()) {
                discoverClientsFromServerIp(context, client.serverUrl);
            }
            NetworkUtils.setLastSentIps(context, AppUtils.getIpAddresses(separator));
        } catch (Exception e) {
            Logger.log("SendIpToServer Error:" + e.getMessage());
        }
    }
}
