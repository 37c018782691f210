/*
 * Owns the single XMPP connection of the chat account and moves it through numbered states.
 * requestState, which is synchronized, closes and opens connections. connect logs in, adds message
 * handling, notifies registered callbacks, starts the ping loop and then publishes state 3.
 * Failures and lost connections go to scheduleReconnect, which waits on the connectionManager
 * thread and then sends ACTION_CONNECT to MainService. handleMessage filters incoming messages,
 * and sendNow builds outgoing ones with receipts, optional encryption and attachment metadata.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.AttachmentRequest;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.TaskDatabase;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Holds the one XMPP connection of the chat account and its state: 1 disconnected, 2 connecting,
 * 3 connected, 4 disconnecting, 5 waiting to reconnect, 6 waiting for the network. MainService
 * requests states from its worker thread; every change is broadcast as
 * ACTION_XMPP_CONNECTION_CHANGED. Host, port and service name come from ChatSettings
 * (serverHost, serverPort, serviceName). Delivery receipts (XEP-0184) and pings (XEP-0199) are
 * handled here.
 */
public class XmppConnectionHolder {
    /**
     * Receipt namespace, used to register the parser and to read and write request and received
     * elements.
     */
    static final String RECEIPTS_NS = "urn:xmpp:receipts";
    private static XmppConnectionHolder instance;

    private final Context context;
    final ChatSettings settings;
    /**
     * A single thread runs the delayed reconnect tasks and the pings, one at a time. Its shutdown
     * also marks the holder as stale for getInstance and isReady.
     */
    final ScheduledExecutorService connectionManager = Executors.newSingleThreadScheduledExecutor();
    /**
     * Guarded by its own lock; connect walks a copy, so callbacks may be added meanwhile.
     */
    private final ArrayList<ConnectionCallback> callbacks = new ArrayList<ConnectionCallback>();
    private final PingFailureListener pingFailureListener;
    /**
     * Volatile because the ping thread and sendNow read it without the holder's lock.
     */
    private volatile XMPPConnection connection;
    private ScheduledFuture<?> pingTask;
    private volatile int state = 1;
    private String statusText = "";
    /**
     * Failed attempts since the last successful connect or the last disconnect request; sets the
     * reconnect delay.
     */
    private int reconnectCount = 0;
    long lastPingFailureTime = 0;

    static {
        // Registered once per class load, so incoming received elements are parsed into
        // ReceiptExtension and handleMessage can read their id. This instance serves only as the
        // parser.
        ProviderManager.getInstance().addExtensionProvider("received", RECEIPTS_NS, new ReceiptExtension(null, null));
    }

    private XmppConnectionHolder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.settings = ChatSettings.getInstance(this.context);
        this.pingFailureListener = new PingFailureListener(this);
        XmppBuddies.getInstance(this.context).registerListener(this);
        XmppFileManager.getInstance(this.context).registerConnectionListener(this);
        XmppPresenceManager.getInstance(this.context).register(this);
        LocalS5BProxyManager.getInstance(this.context).registerListener(this);
    }

    /** A holder whose connection manager was shut down by MainService.onDestroy is replaced. */
    public static synchronized XmppConnectionHolder getInstance(Context context) {
        // Once MainService has shut the executor down, the next call builds a new holder, which
        // registers with the managers again.
        if (instance == null || instance.connectionManager.isShutdown()) {
            instance = new XmppConnectionHolder(context);
        }
        return instance;
    }

    /**
     * Unlike getInstance, never creates a holder.
     */
    public static boolean isReady() {
        return instance != null && !instance.connectionManager.isShutdown();
    }

    public static String stateToString(int state) {
        switch (state) {
            case 1: return "Disconnected";
            case 2: return "Connecting";
            case 3: return "Connected";
            case 4: return "Disconnecting";
            case 5: return "Waiting to reconnect";
            case 6: return "Waiting for network";
            default: return "Unknown state " + state;
        }
    }

    public static void broadcastStatus(Context context, int oldState, int newState, String text) {
        Intent intent = new Intent(MainService.ACTION_XMPP_CONNECTION_CHANGED);
        intent.putExtra("old_state", oldState);
        intent.putExtra("new_state", newState);
        intent.putExtra("current_action", text);
        context.sendBroadcast(intent);
    }

    public XMPPConnection getConnection() {
        return connection;
    }

    public Roster getRoster() {
        return connection == null ? null : connection.getRoster();
    }

    public int getState() {
        return state;
    }

    public int getConnectionState() {
        return state;
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * State 5 with text 'Connection lost' gives 'Waiting to reconnect (Connection lost)'; an empty
     * text adds nothing.
     */
    public String describeState() {
        return stateToString(state) + (AppUtils.isNullOrEmpty(statusText) ? "" : " (" + statusText + ")");
    }

    public void addConnectionCallback(ConnectionCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        // A callback added while already connected is told at once, on the caller's thread and
        // outside the lock.
        if (state == 3 && connection != null)
            callback.onConnected(connection);
    }

    public void addConnectionListener(ConnectionCallback callback) {
        addConnectionCallback(callback);
    }

    private void setState(int newState, String text) {
        int oldState = state;
        state = newState;
        statusText = text == null ? "" : text;
        Logger.log("XmppConnectionHolder state " + stateToString(oldState) + " -> " + stateToString(newState) + " " + statusText);
        // The passing states 2 and 4 are broadcast but not stored, so the store keeps the last
        // settled state.
        if (newState != 2 && newState != 4)
            XmppStatusStore.getInstance(context).setStatus(newState);
        broadcastStatus(context, oldState, newState, statusText);
    }

    /** Moves to the requested state: 1 disconnects, 3 connects and logs in, 6 drops the connection until the network returns. */
    public synchronized void requestState(int newState) {
        Logger.log("requestState " + stateToString(newState) + " while " + stateToString(state));
        switch (newState) {
            case 1:
                // A disconnect request resets the backoff, so the next failure waits 10 s again.
                reconnectCount = 0;
                if (state != 1) {
                    closeConnection(true);
                    // When a connection existed, closeConnection(true) announces 4 first, so
                    // listeners see 4 and then 1.
                    setState(1, "");
                }
                break;
            case 3:
                // Only an authenticated connection in state 3 is kept; anything else is torn down
                // and connect starts afresh.
                if (state == 3 && connection != null && connection.isAuthenticated())
                    return;
                closeConnection(false);
                connect();
                break;
            case 6:
                // No state 4 step here. Leaving state 5 also makes any pending reconnect task give
                // up.
                closeConnection(false);
                setState(6, "");
                break;
            default:
                // States 2, 4 and 5 are set only internally.
                throw new IllegalArgumentException("requestState: " + newState);
        }
    }

    private void connect() {
        // Runs on the caller's thread inside requestState's lock; connect and login block until
        // they finish or throw.
        setState(2, "Connecting to " + settings.serverHost);
        XMPPConnection con = null;
        try {
            ConnectionConfiguration config = new ConnectionConfiguration(settings.serverHost, settings.serverPort, settings.serviceName);
            // ConnectionStatusListener handles reconnects; Smack's ReconnectionManager must not run.
            config.setReconnectionAllowed(false);
            config.setSendPresence(false);
            config.setCompressionEnabled(settings.useCompression);
            // securityLevel 2 requires TLS and 1 disables it; any other value uses TLS when the
            // server offers it.
            config.setSecurityMode(settings.securityLevel == 2 ? ConnectionConfiguration.SecurityMode.required
                    : settings.securityLevel == 1 ? ConnectionConfiguration.SecurityMode.disabled
                    : ConnectionConfiguration.SecurityMode.enabled);
            // Subscription requests are answered by PresencePacketListener, not by Smack.
            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
            con = new XMPPConnection(config);
            con.connect();
            con.addConnectionListener(new ConnectionStatusListener(this));
            String login = settings.getLogin();
            // A login 'name@S', where S equals serviceName ignoring case, logs in as 'name'. A
            // login on another domain, or one starting with '@', is sent whole.
            if (login != null && login.indexOf('@') > 0 && settings.serviceName.equalsIgnoreCase(StringUtils.parseServer(login)))
                login = StringUtils.parseName(login);
            con.login(login, settings.getPassword(), "vcChat");
            con.addPacketListener(new PacketListener() {
                public void processPacket(Packet packet) {
                    handleMessage((Message) packet);
                }
            }, new PacketTypeFilter(Message.class));
            // Set only after login succeeded, so sendNow and the ping never see a half-ready
            // connection.
            connection = con;
            reconnectCount = 0;
            ArrayList<ConnectionCallback> list;
            synchronized (callbacks) {
                list = new ArrayList<ConnectionCallback>(callbacks);
            }
            for (ConnectionCallback cb : list) {
                try {
                    // A failing callback is logged and skipped; the other callbacks, the ping and
                    // state 3 still follow.
                    cb.onConnected(con);
                } catch (Exception ex) {
                    Logger.log("XmppConnectionHolder callback Error:" + ex.getMessage());
                }
            }
            startPing();
            // Published last, with the full user JID as status text.
            setState(3, con.getUser());
        } catch (Exception ex) {
            Logger.log("XmppConnectionHolder connect Error:" + ex.getMessage());
            // A connection that connected but then failed, for example at login, is closed before
            // the retry is scheduled.
            if (con != null && con.isConnected())
                con.disconnect();
            connection = null;
            scheduleReconnect("Connection failed: " + ex.getMessage());
        }
    }

    private void closeConnection(boolean announce) {
        stopPing();
        XMPPConnection con = connection;
        // Cleared before disconnect, so other threads stop using it at once.
        connection = null;
        if (con != null) {
            if (announce)
                setState(4, "");
            try {
                con.disconnect();
            } catch (Exception ex) {
                Logger.log("XmppConnectionHolder disconnect Error:" + ex.getMessage());
            }
        }
    }

    /** Waits longer after each failed attempt (10 s, 20 s, ... up to 5 min), then asks MainService to connect again. */
    private void scheduleReconnect(String text) {
        setState(5, text);
        reconnectCount++;
        // The delay is in seconds: 10 times the attempt count, capped at 300. Attempts 1, 2 and 3
        // wait 10, 20 and 30 s; attempt 30 and later wait 300 s.
        long delay = Math.min(300, 10L * reconnectCount);
        // On a shut-down executor, state 5 is still set and broadcast; only the timer is skipped.
        if (connectionManager.isShutdown())
            return;
        connectionManager.schedule(new Runnable() {
            public void run() {
                // Dropped if a request moved the state off 5 in the meantime, for example to 1 or
                // 6.
                if (state != 5)
                    return;
                Intent intent = new Intent(MainService.ACTION_CONNECT);
                intent.setClass(context, MainService.class);
                // The retry is sent to MainService as ACTION_CONNECT instead of connecting on this
                // executor thread.
                context.startService(intent);
            }
        }, delay, TimeUnit.SECONDS);
    }

    synchronized void maybeStartReconnect() {
        // Only state 3 starts a reconnect, so repeated close and error reports schedule at most
        // one retry.
        if (state != 3)
            return;
        closeConnection(false);
        scheduleReconnect("Connection lost");
    }

    void handleConnectionClosed(XMPPConnection closed) {
        // Reports about a connection object that has already been replaced are ignored.
        if (closed != null && closed == connection && state == 3)
            maybeStartReconnect();
    }

    void handleConnectionError() {
        maybeStartReconnect();
    }

    private void startPing() {
        stopPing();
        // At least 10 s; a setting of 5 pings every 10 s, and the first ping comes after one
        // interval.
        final int interval = Math.max(settings.pingIntervalInSec, 10);
        pingTask = connectionManager.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                XMPPConnection con = connection;
                if (con == null || !con.isConnected())
                    return;
                IQ ping = new IQ() {
                    public String getChildElementXML() {
                        return "<ping xmlns='urn:xmpp:ping'/>";
                    }
                };
                ping.setType(IQ.Type.GET);
                ping.setTo(con.getServiceName());
                // Created before sending, so a quick reply carrying the same packet id is not
                // missed.
                PacketCollector collector = con.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
                try {
                    con.sendPacket(ping);
                    Packet reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
                    // Only a timeout counts as a failure. Any reply with the id, even an error IQ,
                    // counts as success, and an exception while sending is only logged.
                    if (reply == null)
                        pingFailureListener.pingFailed();
                } catch (Exception ex) {
                    Logger.log("XmppConnectionHolder ping Error:" + ex.getMessage());
                } finally {
                    collector.cancel();
                }
            }
        }, interval, interval, TimeUnit.SECONDS);
    }

    private void stopPing() {
        if (pingTask != null) {
            // false lets a ping that is already running finish.
            pingTask.cancel(false);
            pingTask = null;
        }
    }

    /** Answers receipt requests, passes receipts to ReceiptListener and messages with a body to MainService. */
    private void handleMessage(Message msg) {
        if (msg.getType() == Message.Type.error)
            return;
        PacketExtension received = msg.getExtension("received", RECEIPTS_NS);
        // Receipts are reported before the body check, since acks like the one built below carry
        // no body.
        if (received instanceof ReceiptExtension)
            ReceiptListener.getInstance(context).onReceiptReceived(msg.getFrom(), msg.getTo(), ((ReceiptExtension) received).id);
        if (msg.getBody() == null)
            return;
        // Only messages with a body that ask for a receipt are acked. The ack is of type normal,
        // goes to the sender and carries the incoming packet id.
        if (msg.getExtension("request", RECEIPTS_NS) != null && connection != null) {
            Message ack = new Message(msg.getFrom(), Message.Type.normal);
            ack.addExtension(new ReceiptExtension("received", msg.getPacketID()));
            connection.sendPacket(ack);
        }
        SyncMessageSender.startXmppMessageService(context, msg, msg.getFrom(), msg.getTo());
    }

    public void acceptSubscription(String jid) {
        if (connection != null)
            XmppBuddies.grantSubscription(jid, connection);
    }

    public void rejectSubscription(String jid) {
        if (connection != null)
            XmppBuddies.rejectSubscription(jid, connection);
    }

    /**
     * The send variants differ only in how the archive flag is given; all of them end in sendNow.
     */
    public boolean send(BuddyId id, String to) {
        return sendNow(id, to, true);
    }

    public boolean send(BuddyId id, String to, boolean archive) {
        return sendNow(id, to, archive);
    }

    public boolean sendMessage(BuddyId id, String to, boolean archive) {
        return sendNow(id, to, archive);
    }

    /**
     * Sends at once when connected. A message with a stored request gets a "VCI-" packet id (kept
     * in im_message so the receipt can be matched), its share info as MSG_META and, for sync
     * types 1 and 2, MSG_VC; with a buddy password the body and meta are encrypted.
     */
    public boolean sendNow(BuddyId id, String to, boolean archive) {
        XMPPConnection con = connection;
        // Returns false, without queueing, when not logged in or when the recipient is empty.
        if (con == null || !con.isAuthenticated() || AppUtils.isNullOrEmpty(to)) {
            Logger.log("XmppConnectionHolder sendNow: not connected");
            return false;
        }
        try {
            // A bare name gets the connection's service name: 'name' on service S becomes
            // 'name@S'.
            String jid = to.indexOf('@') > 0 ? to : to + "@" + con.getServiceName();
            Message msg = new Message(jid, Message.Type.chat);
            String body = id.toString();
            String password = MessageHelper.getBuddyEffectivePassword(context, jid);
            // No buddy password means no encryption: the body goes out plain and the meta only
            // base64-encoded.
            AesCrypto crypto = AppUtils.isNullOrEmpty(password) ? null : new AesCrypto(password);
            AttachmentRequest req = id.getRequest();
            if (req != null) {
                // Created once per request, so a resend keeps its id and the receipt still
                // matches.
                if (AppUtils.isNullOrEmpty(req.packetId)) {
                    req.packetId = MessageHelper.buildVciId(context, settings.getUserId());
                    // Stored only for a request with a database row, that is, rowId above 0.
                    if (req.rowId > 0) {
                        TaskDatabase db = new TaskDatabase(context);
                        db.updateColumn("im_message", req.rowId, "msg_packetid", req.packetId);
                        db.close();
                    }
                }
                msg.setPacketID(req.packetId);
                if (req.syncType == 1 || req.syncType == 2) {
                    String meta = req.getMessageXmlWithInfo(context);
                    meta = crypto != null ? crypto.encrypt(meta) : AesCrypto.toBase64(meta);
                    msg.setProperty("MSG_VC", Integer.toString(req.syncType));
                    msg.setProperty("MSG_META", meta);
                    // The length of the encoded meta string, not of the original XML.
                    msg.setProperty("MSG_META_SIZE", Integer.toString(meta.length()));
                }
            }
            if (crypto != null)
                body = crypto.encrypt(body);
            msg.setProperty("MSG_ENCRYPTED", crypto != null ? "1" : "0");
            msg.setBody(body);
            // Every message asks for a receipt, which comes back through handleMessage.
            msg.addExtension(new ReceiptExtension("request", null));
            con.sendPacket(msg);
            // true means the message was handed to the connection, not that it was delivered.
            return true;
        } catch (Exception ex) {
            Logger.log("XmppConnectionHolder sendNow Error:" + ex.getMessage());
            return false;
        }
    }

    /** The receipt elements of XEP-0184: request, and received with the id of the message it confirms. */
    static final class ReceiptExtension implements PacketExtension, PacketExtensionProvider {
        final String name;
        final String id;

        ReceiptExtension(String name, String id) {
            this.name = name;
            this.id = id;
        }

        public String getElementName() {
            return name;
        }

        public String getNamespace() {
            return RECEIPTS_NS;
        }

        public String toXML() {
            // Name received with id X gives <received xmlns='urn:xmpp:receipts' id='X'/>; a null
            // id leaves the attribute out.
            return "<" + name + " xmlns='" + RECEIPTS_NS + "'" + (id == null ? "" : " id='" + StringUtils.escapeForXML(id) + "'") + "/>";
        }

        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            // Called on the start tag; reads the name and id, then advances to the matching end
            // tag, where Smack expects the parser to stop.
            ReceiptExtension ext = new ReceiptExtension(parser.getName(), parser.getAttributeValue("", "id"));
            while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ext.name)))
                parser.next();
            return ext;
        }
    }
}
