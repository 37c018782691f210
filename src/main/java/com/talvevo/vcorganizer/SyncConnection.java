/*
 * Runs one side of a lockstep sync conversation with a peer over a TCP socket (TLS when useSsl is
 * set) or a Bluetooth link, moving items and their file attachments between the local
 * ContactDatabase and that peer. Every write is answered by a read of the peer's reply: sendRaw
 * and readFromSocket carry single lines, while sendXml and readXml frame larger payloads as a
 * chunk count, a byte length, the chunks and a closing hello. Methods come in matching halves that
 * must run on opposite ends: initCommunication with handleV2VInitCommunication and sendDeviceInfo,
 * initV2VSender with initV2VReceiver, initLastSyncFromSender with initLastSyncFromReceiver,
 * sendItemsToDevice with receiveItemFromDevice, and handleV2VItemProcessReply with receiveV2VFile.
 * The connection mode, the open streams, both ciphers, the hello counter and the SyncSession with
 * its statistics live in fields shared by all methods rather than being passed between calls.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.talvevo.vcorganizer.messaging.ChatSettings;
import com.talvevo.vcorganizer.messaging.AesCrypto;
import com.talvevo.vcorganizer.messaging.Buddy;
import com.talvevo.vcorganizer.messaging.BuddyViews;
import com.talvevo.vcorganizer.messaging.MessageHelper;
import com.talvevo.vcorganizer.messaging.SyncMessageSender;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class SyncConnection {
    /**
     * Values for connectionMode; every read and write method branches on it, sending Bluetooth
     * traffic through btService and all other traffic through the socket stream wrappers.
     */
    public static final int CONNECTION_MODE_WIFI = 0;
    public static final int CONNECTION_MODE_BLUETOOTH = 1;

    /**
     * Starts as Wi-Fi; connectWifi and acceptConnection set it to Wi-Fi, connectBluetooth and
     * isLocalSyncAvailable can switch it to Bluetooth, and closeConnection uses it to decide which
     * resources to release.
     */
    public int connectionMode = CONNECTION_MODE_WIFI;
    /**
     * Created on first use by setupBluetooth and set back to null by closeConnection in Bluetooth
     * mode, so the next Bluetooth connection builds a fresh service.
     */
    private BluetoothChatService btService = null;
    String host;
    /**
     * Default port; replaced by connectWifi and, after a successful probe, by isHostAvailable with
     * the buddy's priority value. reconnect reuses whatever host and port hold at that moment.
     */
    int port = 8182;
    /**
     * Read by readXml for syncType 2 only: when set, the end-of-message acknowledgement sent to
     * the peer becomes "[ABORT]" instead of "READXML DONE".
     */
    public boolean aborted = false;
    /**
     * Counter behind makeHello; incremented on every hello and never reset in this class, so hello
     * numbers keep rising across messages and across connections of the same instance.
     */
    int helloCount = 0;
    /**
     * Listening sockets are created on the first acceptConnection and kept for later accepts; only
     * closeConnection closes them and sets them back to null.
     */
    SSLServerSocket sslServerSocket;
    ServerSocket serverSocket = null;
    private ContactDatabase db;
    /**
     * socket holds a plain outgoing connection or any accepted one, sslSocket an outgoing TLS
     * connection from connectWifi. output, input and inputStream wrap whichever is current and are
     * what readFromSocket and sendRaw use in Wi-Fi mode.
     */
    Socket socket = null;
    SSLSocket sslSocket = null;
    DataOutputStream output = null;
    BufferedReader input = null;
    InputStream inputStream = null;
    /**
     * remoteVersion starts at 7 and is replaced by the peer's version during the handshake;
     * readXml reads one extra closing reply for syncType 2 only when it is 7 or more, and
     * Bluetooth reads pass it to btService. localVersion is the number handleV2VInitCommunication
     * reports to the peer.
     */
    int remoteVersion = 7;
    int localVersion = 7;
    /**
     * Upper-cased device_id received in handleV2VInitCommunication; stays null until that
     * handshake completes.
     */
    public String clientStoreKey = null;
    // 2 = sync with Outlook, 1 = sync with another device
    public int syncType = 2;
    private Context context;
    private Handler handler;
    /**
     * cipher is keyed from the sync password plus a fixed suffix during the handshake and encrypts
     * attachment content in the file transfer methods; null means that content goes unencrypted.
     * v2vCipher is keyed from the random session key exchanged by initV2VSender and
     * initV2VReceiver and protects item messages and the chunks sent during item processing.
     */
    public AesCrypto cipher;
    public AesCrypto v2vCipher;
    /**
     * Per-conversation state: machine name, sync id, per-type last sync times and filters, the
     * outgoing item list and syncStats. In this class it is assigned only by initV2VReceiver and
     * initV2VSender, and the other methods use it without a null check.
     */
    SyncSession syncSession;
    /**
     * Selects TLS for both connectWifi and acceptConnection; nothing in this class changes it from
     * false.
     */
    boolean useSsl = false;
    /**
     * Peer device id recorded by initV2VReceiver; updateLastSyncTime passes it on with each stored
     * per-type time.
     */
    public String remoteDuid = null;
    /**
     * Paired-client record for the peer. initV2VSender needs it set beforehand to read
     * lastSyncKey, while initV2VReceiver looks it up by vv_duid; its message field carries
     * progress text for the device list and reportSyncResult appends the statistics to it.
     */
    public SyncSettings deviceSession = null;
    /**
     * The vv_dcid of the buddy that passed handleV2VInitCommunication; syncV2VFileToPeer checks it
     * against the item before serving a file.
     */
    String buddyId = null;

    /**
     * Takes its Context from the database; no link is opened until a connect or accept method
     * runs.
     */
    public SyncConnection(ContactDatabase contactDatabase) {
        context = contactDatabase.context;
        db = contactDatabase;
    }

    /**
     * Returns the next block of text the peer sent, up to 4096 characters, with no framing of its
     * own; one read matching one peer write holds only because every write in this protocol waits
     * for an answer before the next. In Bluetooth mode the read is delegated to btService.
     */
    public String readFromSocket() throws Exception {
        if (connectionMode == CONNECTION_MODE_BLUETOOTH) {
            return btService.readSync();
        } else {
            // Each read that yields no characters, including -1 at end of stream, counts as a miss
            // and waits 500 ms, and the fourth miss throws. Reads of 0, 0, 0 and then data return
            // that data after 1.5 s of waiting. A blocking read that hits the socket timeout
            // throws from input.read itself and never reaches this retry.
            int timeCounter = 0;
            char[] buffer = new char[4096];
            int iRead = 0;
            int waitCount = 0;
            while ((iRead <= 0) && (waitCount < 20)) {
                iRead = input.read(buffer, 0, buffer.length);
                waitCount++;
                if (iRead <= 0) {
                    timeCounter++;
                    if (timeCounter > 3) {
                        throw new Exception("Fail to read data from socket.");
                    }
                    Logger.log("ReadFromSocket, waiting for data ..........................");
                    Thread.sleep(500);
                }
            }
            String str = new String(buffer).substring(0, iRead);
            // Only the first iRead characters are returned; the remainder of the buffer is still
            // zero-filled and would otherwise end up in the reply.
            if (iRead > 0) {
                return new String(buffer).substring(0, iRead);
            } else return "";
        }
    }

    /**
     * Client side of the password handshake followed by the version exchange. Returns 0 on
     * success, -310 when the peer answers "FAILED" (after closing the sockets), and -300 when any
     * step throws. The order of sends and reads here must match the peer step for step: greeting,
     * credentials, version, acknowledgement.
     */
    public int initCommunication(ContactDatabase contactDatabase, String syncPassword) {
        try {
            StatusMessenger.sendStatusMessage(handler, "Checking Sync Information.");
            // Without secure sync the password itself is sent
            String rtnStr = syncPassword;
            // For syncType 2 the greeting is "VCO-SYNC-FILE" and the reply decides the mode.
            // Secure sync is used only when the reply carries a vv_ssync value that isTrue
            // accepts; with neither vv_duid nor vv_ssync present it stays off and the raw password
            // is sent.
            if (syncType == 2) {
                Logger.log("Sending Sync Message");
                sendRaw("VCO-SYNC-FILE");
                Logger.log("Sending Sync Message sent.");
                String inStr = readFromSocket();
                String vv_duid = CommonUtils.getXmlValue(inStr, "vv_duid");
                String vv_ssync = CommonUtils.getXmlValue(inStr, "vv_ssync");
                boolean isSsyncSupport = false;
                if ((!CommonUtils.isEmpty(vv_duid)) || (!CommonUtils.isEmpty(vv_ssync))) {
                    isSsyncSupport = CommonUtils.isTrue(vv_ssync);
                }
                if (isSsyncSupport) {
                    String userKey = syncPassword;
                    // Both the cipher key and the encrypted vv_pwd are the password plus the same
                    // fixed suffix; cipher stays set so the attachment transfers that follow use
                    // it.
                    cipher = new AesCrypto(userKey + "<KEY_SUFFIX>");
                    rtnStr = CommonUtils.toXml("vv_duid", NetworkUtils.getDeviceUniqueId(contactDatabase))
                            + CommonUtils.toXml("vv_ssync", "True")
                            + CommonUtils.toXml("vv_pwd", cipher.encrypt(userKey + "<KEY_SUFFIX>"));
                } else {
                    cipher = null;
                }
            }
            // For syncType 1 the greeting is "V2V-SYNC-FILE", its reply is discarded, and the chat
            // login goes out as vv_dcid. handleV2VInitCommunication looks the buddy up by vv_dcid,
            // decrypts vv_pwd with its own stored password and strips the suffix; it skips that
            // check only when its stored password for the buddy is empty too.
            if (syncType == 1) {
                Logger.log("Sending Sync Message");
                sendRaw("V2V-SYNC-FILE");
                readFromSocket();
                ChatSettings am = ChatSettings.getInstance(context);
                String vv_dcid = am.getLogin();
                String sbMsg = CommonUtils.toXml("vv_dcid", vv_dcid);
                String userKey = syncPassword;
                if (!CommonUtils.isEmpty(userKey)) {
                    cipher = new AesCrypto(userKey + "<KEY_SUFFIX>");
                    sbMsg = sbMsg + CommonUtils.toXml("vv_ssync", "True")
                            + CommonUtils.toXml("vv_pwd", cipher.encrypt(userKey + "<KEY_SUFFIX>"));
                } else {
                    cipher = null;
                }
                rtnStr = sbMsg;
            }

            // An empty credential string becomes "[NONE]" so that something is always written and
            // the peer's read has text to return.
            if (CommonUtils.isEmpty(rtnStr) || rtnStr.compareTo("") == 0) {
                rtnStr = "[NONE]";
            }
            // Only the exact reply "FAILED" counts as a rejection; any other text is taken as
            // acceptance and the version exchange follows.
            sendRaw(rtnStr);
            rtnStr = readFromSocket();
            if (rtnStr.compareTo("FAILED") == 0) {
                Logger.log("InitCommunication Error: Invalid Pasword");
                if (sslSocket != null)
                    sslSocket.close();
                if (socket != null)
                    socket.close();
                return -310;
            }
            // Sends this side's version and reads the peer's. A reply that is not an integer makes
            // remoteVersion 0, which turns off the extra closing read in readXml. The final
            // acknowledgement echoes the parsed value, e.g. "SYNCCENTER_VERSION_CODE:7 received.",
            // and handleV2VInitCommunication reads it before sending its hello.
            sendRaw(NoteSync.syncVersion);
            rtnStr = readFromSocket();
            Logger.log("SyncCenter Version:" + rtnStr);
            try {
                remoteVersion = Integer.parseInt(rtnStr);
            } catch (Exception ec) {
                remoteVersion = 0;
            }
            Logger.log("SyncCenter Version SYNCCENTER_VERSION_CODE:" + remoteVersion);
            sendRaw("SYNCCENTER_VERSION_CODE:" + remoteVersion + " received.");
            return 0;
        } catch (Exception ec) {
            Logger.log("InitCommunication Error:" + ec.getMessage());
        }
        return -300;
    }

    /**
     * Sends one framed message: optional encryption with craft, then UTF-8 bytes cut into chunks
     * of 1024 bytes, or 512 over Bluetooth. The chunk count and the byte length go first, each
     * followed by a read of the peer's reply; every chunk is followed by a read as well, and a
     * closing hello ends the message. readXml on the other side answers these steps in the same
     * order.
     */
    public void sendXml(String str, AesCrypto craft) throws Exception {
        String finalStr = str;
        if (craft != null) {
            finalStr = craft.encrypt(finalStr);
        }
        byte[] sendBytes = null;
        int chunkSize = 1024;
        if (connectionMode == CONNECTION_MODE_BLUETOOTH) {
            chunkSize = 512;
        } else {
            chunkSize = 1024;
        }
        try {
            sendBytes = finalStr.getBytes("UTF-8");
        } catch (Exception ec) {
            Logger.log("SendXML sendBytes Error:" + ec.getMessage());
        }
        // The chunk count rounds up: 2500 bytes at 1024 per chunk give ceil(2.44) = 3 chunks of
        // 1024, 1024 and 452 bytes; over Bluetooth the same payload gives 5 chunks, the last of
        // 452. A zero-length payload gives 0 chunks, so only the two counts and the hello are
        // sent.
        int numOfChucks = (int) Math.ceil((double) sendBytes.length / chunkSize);
        sendRaw(Integer.toString(numOfChucks));
        readFromSocket();
        sendRaw(Integer.toString(sendBytes.length));
        readFromSocket();
        for (int i = 0; i < numOfChucks; i++) {
            try {
                // Every chunk but the last is full size; the last one takes whatever remains after
                // i * chunkSize bytes.
                if (i < numOfChucks - 1) {
                    if (connectionMode == CONNECTION_MODE_BLUETOOTH) {
                        btService.writeSyncRange(sendBytes, i * chunkSize, chunkSize);
                    } else {
                        output.write(sendBytes, i * chunkSize, chunkSize);
                    }
                } else {
                    if (connectionMode == CONNECTION_MODE_BLUETOOTH) {
                        btService.writeSyncRange(sendBytes, i * chunkSize, sendBytes.length - i * chunkSize);
                    } else {
                        output.write(sendBytes, i * chunkSize, sendBytes.length - i * chunkSize);
                    }
                }
                // Waits for the peer's per-chunk answer before writing the next chunk, which keeps
                // both sides in step; an exception here is logged and rethrown to the caller.
                readFromSocket();
            } catch (Exception ec) {
                Logger.log("SendXML Error:" + ec.getMessage());
                throw ec;
            }
        }
        // The closing hello is consumed by the read readXml performs right after its chunk loop.
        sendRaw(makeHello());
    }

    /**
     * Unencrypted form of sendXml, used for handshake, control and attachment-envelope messages.
     */
    public void sendMessage(String str) throws Exception {
        sendXml(str, null);
    }

    /**
     * Writes the text as it is, with no length prefix or terminator; the peer sees it as a single
     * read only because every write is answered before the next one.
     */
    public void sendRaw(String str) throws IOException {
        if (connectionMode == CONNECTION_MODE_BLUETOOTH) {
            if (btService == null)
                Logger.log("mChatService is null ...............");
            btService.writeSync(str.getBytes("UTF-8"));
        } else {
            // The Wi-Fi path flushes at once so the peer is not left waiting on buffered bytes
            // while this side blocks on its next read.
            output.write(str.getBytes("UTF-8"));
            output.flush();
        }
    }

    /**
     * Receives one message framed by sendXml and returns its text, decrypted with craft when that
     * is not null. Bluetooth hands the whole framing to btService together with remoteVersion.
     * When the peer sends "[ABORT]" in place of a chunk count, that text is returned at once
     * without any acknowledgement.
     */
    public String readXml(AesCrypto craft) throws Exception {
        if (connectionMode == CONNECTION_MODE_BLUETOOTH) {
            return btService.readXmlMessage(remoteVersion);
        } else {
            String rtnStr = "", sbCount = "", readAll = "";
            int i, j;

            sbCount = readFromSocket();
            if (sbCount.compareTo("[ABORT]") == 0) {
                return sbCount;
            }
            Logger.log("ReadXML sCount:" + sbCount);
            // A non-numeric count throws NumberFormatException to the caller. Each step is
            // answered with a fresh hello before the next read.
            i = Integer.parseInt(sbCount);
            sendRaw(makeHello());
            // Only syncType 1 peers send the byte length after the count; it is read, logged and
            // otherwise ignored, since chunks are simply joined.
            if (syncType == 1) {
                Logger.log("ReadXML sLenght:" + readFromSocket());
                sendRaw(makeHello());
            }
            rtnStr = "";
            for (j = 0; j < i; j++) {
                sbCount = readFromSocket();

                sendRaw(makeHello());

                // For syncType 2 the first character of each chunk is dropped and a chunk of one
                // character or less adds nothing; syncType 1 chunks are appended whole. Chunks
                // "xAB" and "yC" give "ABC" for syncType 2 and "xAByC" for syncType 1.
                if (syncType == 2) {
                    if (sbCount.length() > 1)
                        rtnStr += sbCount.substring(1);
                } else {
                    rtnStr += sbCount;
                }
            }
            // Consumes the peer's closing hello, then converts CRLF line ends to LF on the joined
            // text.
            readFromSocket();
            readAll = rtnStr.replaceAll("\r\n", "\n");
            Logger.log("Read All Size:[" + readAll.length() + "]");
            // syncType 2 requires an explicit end acknowledgement, and a peer at version 7 or
            // later sends one more reply, read here so it does not surface in the next read.
            if (syncType == 2) {
                String actionStr = "READXML DONE";
                if (aborted) {
                    actionStr = "[ABORT]";
                }
                sendRaw(actionStr);
                if (remoteVersion >= 7) {
                    String inStr = readFromSocket();
                    Logger.log("ReadXML End:" + inStr);
                }
            }
            // Decryption is applied once to the whole joined text, not to single chunks.
            if (craft != null) {
                readAll = craft.decrypt(readAll);
            }
            return readAll;
        }
    }

    /**
     * Unencrypted form of readXml and the counterpart of sendMessage.
     */
    public String readMessage() throws Exception {
        return readXml(null);
    }

    /**
     * Server side of Wi-Fi connections: drops any previous client connection, blocks in accept
     * until one peer connects (over TLS when useSsl), and rebuilds output, input and inputStream
     * on the new socket. Returns true once connected; an IOException escapes only when listening
     * fails on both the configured port and the fallback.
     */
    public boolean acceptConnection() throws IOException {
        Logger.log("AcceptConnection");
        // Errors while closing the previous connection are swallowed so that a half-closed socket
        // never prevents a new accept.
        try {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ec) {
            ;
        }

        connectionMode = CONNECTION_MODE_WIFI;
        // The listening socket is created once and kept; later calls go straight to accept.
        if (useSsl) {
            if (sslServerSocket == null) {
                SSLServerSocketFactory sslServerSocketFactory = createSslContext().getServerSocketFactory();
                try {
                    sslServerSocket = (SSLServerSocket) sslServerSocketFactory.createServerSocket(V2vConfig.syncPort);
                } catch (Exception ec) {
                    Logger.log("AcceptConnection sslserverSocket fails to listen on port " + V2vConfig.syncPort);
                    // When V2vConfig.syncPort cannot be bound, that shared static is rewritten to
                    // 38389 and listening is retried there, so getV2VSyncInfo advertises the new
                    // port from then on; a second failure propagates out of this method.
                    V2vConfig.syncPort = 38389;
                    Logger.log("AcceptConnection sslserverSocket listen on " + V2vConfig.syncPort);
                    sslServerSocket = (SSLServerSocket) sslServerSocketFactory.createServerSocket(V2vConfig.syncPort);
                }
                Logger.log("AcceptConnection sslserverSocket is inited.");
            }

            // The socket keeps its context's default cipher suites and protocols.
            Logger.log("AcceptConnection SSL serverSocket accepting");
            // The accepted TLS connection is stored in socket, not sslSocket, so the stream setup
            // below serves both branches.
            socket = sslServerSocket.accept();
        } else {
            if (serverSocket == null) {
                try {
                    serverSocket = new ServerSocket(V2vConfig.syncPort);
                } catch (Exception ec) {
                    Logger.log("AcceptConnection serverSocket fails to listen on port " + V2vConfig.syncPort);
                    V2vConfig.syncPort = 38389;
                    Logger.log("AcceptConnection serverSocket listen on " + V2vConfig.syncPort);
                    serverSocket = new ServerSocket(V2vConfig.syncPort);
                }
            }
            Logger.log("AcceptConnection waiting for request ......");
            socket = serverSocket.accept();
        }
        Logger.log("AcceptConnection server is connected.");
        // input wraps the socket stream in a BufferedReader using the platform default charset,
        // and readFromSocket reads from it.
        output = new DataOutputStream(socket.getOutputStream());
        input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        inputStream = socket.getInputStream();
        return true;
    }

    /**
     * Dispatches one attachment transfer by direction: entries marked outGoing go to the upload
     * method, all others to the download method. Returns their result, 1 done, 0 skipped or -1
     * failed, or -1 when the entity is null.
     */
    public int syncAttachment(long syncId, int syncCode, long messageRowId, String messageParam, AttachSyncEntity attachSyncEntity) {
        if (attachSyncEntity != null) {
            if (attachSyncEntity.outGoing) {
                return syncFileToOutlook(syncId, syncCode, messageRowId, messageParam, attachSyncEntity);
            } else {
                return syncFileFromOutlook(syncCode, messageRowId, messageParam, attachSyncEntity);
            }
        }
        return -1;
    }

    /**
     * Compares the peer's attachment list for a received item with the local sync records and
     * builds the reply telling the peer what to do with each file, wrapped in x_afiles, or "" when
     * nothing needs reporting. Each entry carries x_afolkey, x_afankey, x_afItemOrgDate and an
     * x_afrcode that handleV2VItemProcessReply acts on: "1" asks the peer to upload the file, "2"
     * confirms a deletion, "3" confirms the key pairing. An exception ends the scan and the
     * entries built so far are still returned.
     */
    public String processFilesFromRemote(int indexParam, long prevParam, String strXML) {
        String strFileXML = "";
        try {
            // Type 7 items carry no attachments, so no file exchange is proposed for them.
            if (indexParam == 7) return "";
            Logger.log("ProcessFilesFromRemote last_processed_rowid:" + prevParam);
            AttachmentManager am = new AttachmentManager(db.context);
            String strInfo = CommonUtils.getXmlValue(strXML, "x_afinfo");
            am.loadOutlookFilesFromXml(strInfo);
            am.entryIdKey = CommonUtils.getXmlValue(strXML, "item_guid");
            // Sync records are keyed by the peer's machine name and the item's GUID, and they are
            // loaded only when the peer reported at least one file.
            am.sourceKey = syncSession.machineName;
            if (am.outlookFiles.size() > 0) {
                am.loadAttachmentsSyncInfo(db, prevParam, indexParam, am.sourceKey, am.entryIdKey);
            }
            for (int j = 0; j < am.outlookFiles.size(); j++) {
                Logger.log("## Checking Outlook Item:" + j + " #######################");
                am.outlookFiles.get(j).logDetails();
                Logger.log("#########################");
                // Each file is matched with the attachment set for its original date; a file whose
                // set cannot be resolved is skipped and gets no entry in the reply.
                ItemAttachments effectiveAttachedFiles = am.getEffectiveAttachedFiles(db, am.outlookFiles.get(j).orgDate);
                if (effectiveAttachedFiles == null) {
                    Logger.log("Cannot find the effectiveAttachedFiles, skip this item.");
                    continue;
                }
                Logger.log(" effectiveAttachedFiles.item_rowid:" + effectiveAttachedFiles.itemRowId);
                // A file the peer marks deleted is removed locally; only when deleteFileFromSync
                // succeeds are the item's attachment list and sync records saved and a code "2"
                // entry added.
                if (am.outlookFiles.get(j).deleted) {
                    Logger.log("Handle Delete Attachment");
                    if (effectiveAttachedFiles != null) {
                        if (effectiveAttachedFiles.deleteFileFromSync(db, am.outlookFiles.get(j), effectiveAttachedFiles.sourceKey, effectiveAttachedFiles.entryIdKey)) {
                            db.saveAttachedFiles(indexParam, effectiveAttachedFiles.itemRowId, effectiveAttachedFiles, false);
                            effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, indexParam, effectiveAttachedFiles.sourceKey, effectiveAttachedFiles.entryIdKey);
                            String sbFileInfoXML = CommonUtils.toXml("x_afolkey", am.outlookFiles.get(j).androidKey)
                                    + CommonUtils.toXml("x_afankey", am.outlookFiles.get(j).outlookKey)
                                    + CommonUtils.toXml("x_afItemOrgDate", am.outlookFiles.get(j).orgDate)
                                    + CommonUtils.toXml("x_afrcode", "2");
                            strFileXML += CommonUtils.toXml("x_afile", sbFileInfoXML);
                        }
                    }
                } else {
                    // fileNeedToSync decides per file. A result of itemType 2 saves the sync info
                    // and adds a code "3" entry naming the local key at the returned position;
                    // itemType 1 adds a code "1" entry requesting the file. Both require a stored
                    // item row (itemRowId 0 or more).
                    PendingSelection as = effectiveAttachedFiles.fileNeedToSync(am.outlookFiles.get(j));
                    Logger.log("needSync:" + as.itemType);
                    if (as.itemType == 2) {
                        if (effectiveAttachedFiles.itemRowId >= 0) {
                            effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, indexParam, effectiveAttachedFiles.sourceKey, effectiveAttachedFiles.entryIdKey);
                            String sbFileInfoXML = CommonUtils.toXml("x_afolkey", effectiveAttachedFiles.attachedFiles.get(as.position).androidKey)
                                    + CommonUtils.toXml("x_afankey", am.outlookFiles.get(j).outlookKey)
                                    + CommonUtils.toXml("x_afItemOrgDate", am.outlookFiles.get(j).orgDate)
                                    + CommonUtils.toXml("x_afrcode", "3");
                            strFileXML += CommonUtils.toXml("x_afile", sbFileInfoXML);
                        }
                    } else if (as.itemType == 1) {
                        if (effectiveAttachedFiles.itemRowId >= 0) {
                            // A negative position means no local file matches yet, so a new key is
                            // formed as machine name, "-", peer key: machine "M" and key "abc"
                            // give "M-abc".
                            if (as.position < 0) {
                                String strNewFileAdroidKey = am.sourceKey + "-" + am.outlookFiles.get(j).outlookKey;
                                try {
                                    // Peer keys longer than 20 characters are shortened to machine
                                    // name + hashCode + "S" + the last four digits of the
                                    // timestamp: machine "M", hashCode -12345 and timestamp 98765
                                    // give "M-12345S8765". Any error falls back to the long form.
                                    if (am.outlookFiles.get(j).outlookKey.length() > 20) {
                                        String shortKey = Long.toString(am.outlookFiles.get(j).timestamp);
                                        if (shortKey.length() > 4)
                                            shortKey = shortKey.substring(shortKey.length() - 4);
                                        strNewFileAdroidKey = am.sourceKey + am.outlookFiles.get(j).outlookKey.hashCode() + "S" + shortKey;
                                    }
                                } catch (Exception ec) {
                                    strNewFileAdroidKey = am.sourceKey + "-" + am.outlookFiles.get(j).outlookKey;
                                }
                                String sbFileInfoXML = CommonUtils.toXml("x_afolkey", strNewFileAdroidKey)
                                        + CommonUtils.toXml("x_afankey", am.outlookFiles.get(j).outlookKey)
                                        + CommonUtils.toXml("x_afItemOrgDate", am.outlookFiles.get(j).orgDate)
                                        + CommonUtils.toXml("x_afrcode", "1");
                                strFileXML += CommonUtils.toXml("x_afile", sbFileInfoXML);
                            } else {
                                String sbFileInfoXML = CommonUtils.toXml("x_afolkey", effectiveAttachedFiles.attachedFiles.get(as.position).androidKey)
                                        + CommonUtils.toXml("x_afankey", am.outlookFiles.get(j).outlookKey)
                                        + CommonUtils.toXml("x_afItemOrgDate", am.outlookFiles.get(j).orgDate)
                                        + CommonUtils.toXml("x_afrcode", "1");
                                strFileXML += CommonUtils.toXml("x_afile", sbFileInfoXML);
                            }
                        }
                    }
                }
            }
        } catch (Exception ec) {
            Logger.log("SyncFilesFromOutlook Error:" + ec.getMessage());
        }
        // The entries are wrapped once in x_afiles, the value handleV2VItemProcessReply looks for.
        return !CommonUtils.isEmpty(strFileXML) ? "" + CommonUtils.toXml("x_afiles", strFileXML) : "";
    }

    /**
     * Sends prepared items one at a time. First a COUNT message, answered by the "Received" from
     * receiveItemFromDevice; then for each item its XML encrypted with v2vCipher, the peer's
     * reply, and the attachment round in handleV2VItemProcessReply. Progress lives in
     * syncSession.lastHandledIndex and failCount, both reset here. An item that throws is logged
     * and passed over; an error before the loop ends the whole send.
     */
    public void sendItemsToDevice(ArrayList<TaskRecord> itemList2Outlook, long lastProcessedRowIDParam, boolean bComeFromEvent) {
        try {
            Logger.log("sendItemToDevice itemList2Outlook.size():" + itemList2Outlook.size());
            Logger.log("sendItemToDevice  syncSession.isValid:" + syncSession.isValid);
            syncSession.lastHandledIndex = 0;
            syncSession.failCount = 0;
            String machine_name = syncSession.machineName;
            // The count tells receiveItemFromDevice how many item messages to read, so it must
            // equal the number of loop passes below.
            String outXML = CommonUtils.toXml("COUNT", "" + itemList2Outlook.size());
            sendMessage(outXML);
            readFromSocket();
            V2vSyncHelper.resetSyncTime();
            while (syncSession.lastHandledIndex < itemList2Outlook.size()) {
                try {
                    Logger.log("sendItemToDevice last_handled_index:" + syncSession.lastHandledIndex);
                    // Progress text such as "Sending item(s):3/10" is posted only when a
                    // paired-client record exists.
                    if (deviceSession != null) {
                        deviceSession.message = "Sending item(s):" + (syncSession.lastHandledIndex + 1) + "/" + itemList2Outlook.size();
                        V2vSyncHelper.refreshAvailableDevices(context);
                    }

                    TaskRecord syncEntry = itemList2Outlook.get(syncSession.lastHandledIndex);
                    if (syncEntry == null) {
                        Logger.log("LocalSync, sendItemToDevice, cannot get sync entry.");
                    } else {
                        Logger.log("LocalSync process syncEntry (" + " syncEntry.item_rowid=" + syncEntry.itemRowId + "):" + syncEntry.xml);
                        Logger.log("LocalSync, send item to Outlook");
                        SyncMessage syncMsg = new SyncMessage();
                        syncMsg.itemRowId = syncEntry.itemRowId;
                        syncMsg.itemType = syncEntry.itemType;
                        syncMsg.syncCode = 1;

                        // Deletion entries already carry their XML; other entries are built from
                        // the database now, type 7 through the category builder and every other
                        // type through the item builder.
                        if (syncEntry.xml != null) {
                            syncMsg.xml = syncEntry.xml;
                        } else {
                            if (syncMsg.itemType == 7) {
                                db.buildCategorySyncMessage(syncMsg, lastProcessedRowIDParam, syncSession.machineName, null, machine_name);
                            } else {
                                db.buildItemSyncMessage(syncMsg, lastProcessedRowIDParam, syncSession.machineName, null, machine_name, true);
                            }
                        }

                        if (Logger.isEnabled()) {
                            Logger.log("LocalSync sendItemToDevice, sent syncEntry.item_rowid: " + syncEntry.itemRowId);
                            Logger.log("LocalSync sendItemToDevice me.getV2V_XML():" + syncMsg.getV2VXml());
                        }
                        // One request and response per item: the peer replies with err_code and
                        // any x_afiles entries, which drive the attachment exchange that follows.
                        sendXml(syncMsg.getV2VXml(), v2vCipher);
                        String rtnStr = readXml(v2vCipher);
                        Logger.log("LocalSync sendItemToDevice rtnStr: " + rtnStr);

                        handleV2VItemProcessReply(syncEntry.itemType, syncEntry.itemRowId, machine_name, syncMsg.itemGuid, rtnStr);
                    }
                } catch (Exception ec) {
                    Logger.log("LocalSync sendItemToDevice item error:" + ec.getMessage());
                }
                // The index advances even after an exception, so one bad item never stalls the
                // loop.
                syncSession.lastHandledIndex++;
            }
        } catch (Exception ec) {
            Logger.log("sendItemToDevice Error:" + ec.getMessage());
        }
    }

    /**
     * Rebuilds the session's outgoing item list from the database and sends it through
     * sendItemsToDevice. For every type not switched off it queues rows changed since that type's
     * last sync time with status 1005, then deletion records since the same time with status 11,
     * itemRowId -1 and the stored deletion XML. Types are queued as categories (7), notes (1),
     * tasks (3), events (2), contacts (4), so categories reach the peer before the items.
     */
    public void sendItemsToRemote(boolean bComeFromEvent) {
        Logger.log("SendItemsToRemote");
        TaskRecord outlookSyncEntry;
        syncSession.itemList2Outlook.clear();
        //Sync Categories
        if (!syncSession.doNotSyncCat) {
            Logger.log("Sync Categories to Outlook");
            // Rows with no lmtime are included along with those changed after the last sync time;
            // the text comparison orders correctly because times are fixed-width digit strings
            // like the default "19000101000000".
            String strSelection = "(lmtime> '" + syncSession.categoriesLastSyncTime + "' or lmtime is null)  and syncflag=0 ";
            db.queryItems("categories", strSelection, (String[]) null);
            Logger.log("Sync Categories count:" + db.getCursorCount());
            while (!db.isCursorAfterLast()) {
                outlookSyncEntry = new TaskRecord();
                outlookSyncEntry.itemRowId = db.getCursorLong("_id");
                outlookSyncEntry.itemType = 7;
                outlookSyncEntry.status = 1005;
                //Add last modify time
                String strCatLMT = db.getCursorString("lmtime");
                // A category lacking lmtime is stamped with the current time so that later queries
                // can compare it by time.
                if (CommonUtils.isEmpty(strCatLMT))
                    db.updateField("categories", outlookSyncEntry.itemRowId, "lmtime", CommonUtils.getCurrentTimestamp());

                syncSession.itemList2Outlook.add(outlookSyncEntry);
                Logger.log("Category Added, outlookSyncEntry.item_rowid :" + outlookSyncEntry.itemRowId);
                db.moveCursorToNext();
            }
            String prevEventTime = syncSession.categoriesLastSyncTime;
            // Category deletions are sent whenever categories sync, while note, task, event and
            // contact deletions also depend on their delete flags, which initSyncSession sets to
            // true.
            db.queryDeletedItems("categories", prevEventTime);
            while (!db.isCursorAfterLast()) {
                TaskRecord outlookSyncEntryDel = new TaskRecord();
                outlookSyncEntryDel.itemRowId = -1;
                outlookSyncEntryDel.itemType = 7;
                outlookSyncEntryDel.xml = db.getDeletedItemXml("categories");
                outlookSyncEntryDel.status = 11;
                syncSession.itemList2Outlook.add(outlookSyncEntryDel);
                Logger.log("Category Deleted Added,outlookSyncEntry.strXML :" + outlookSyncEntryDel.xml);
                db.moveCursorToNext();
            }
        }
        //Sync Notes
        if (!syncSession.doNotSyncNote) {
            Logger.log("Sync Notes to Outlook");
            Logger.log("syncSession.syncFoldersNotes.size():" + syncSession.notesFolders.size());
            // Notes and contacts are queried with no date window; tasks pass taskStart and events
            // pass the calendar start and end.
            db.querySyncItems(-1L, syncSession.notesFolders, "notes", syncSession.notesCategoryName, "*",
                    syncSession.categoryNoteFilter, syncSession.notesLastSyncTime, "", "", false, false, false);
            Logger.log("Sync Notes count:" + db.getCursorCount());
            while (!db.isCursorAfterLast()) {
                outlookSyncEntry = new TaskRecord();
                outlookSyncEntry.itemRowId = db.getCursorLong("_id");
                outlookSyncEntry.itemType = 1;
                outlookSyncEntry.status = 1005;
                syncSession.itemList2Outlook.add(outlookSyncEntry);
                Logger.log("Note Added, outlookSyncEntry.item_rowid :" + outlookSyncEntry.itemRowId);
                db.moveCursorToNext();
            }
            if (syncSession.deleteNotesOnOutlook) {
                String prevEventTime = syncSession.notesLastSyncTime;
                db.queryDeletedItems("notes", prevEventTime);
                while (!db.isCursorAfterLast()) {
                    TaskRecord outlookSyncEntryDel = new TaskRecord();
                    outlookSyncEntryDel.itemRowId = -1;
                    outlookSyncEntryDel.itemType = 1;
                    outlookSyncEntryDel.xml = db.getDeletedItemXml("notes");
                    outlookSyncEntryDel.status = 11;
                    syncSession.itemList2Outlook.add(outlookSyncEntryDel);
                    Logger.log("Note Deleted Added,outlookSyncEntry.strXML :" + outlookSyncEntryDel.xml);
                    db.moveCursorToNext();
                }
            }
        }
        //Sync Tasks
        if (!syncSession.doNotSyncTask) {
            Logger.log("Sync Tasks to Outlook");
            db.querySyncItems(-1L, syncSession.tasksFolders, "tasks",
                    syncSession.tasksCategoryName, "*", syncSession.categoryTaskFilter, syncSession.tasksLastSyncTime, syncSession.taskStart, "", false, false, false);
            Logger.log("Sync Tasks count:" + db.getCursorCount());
            while (!db.isCursorAfterLast()) {
                outlookSyncEntry = new TaskRecord();
                outlookSyncEntry.itemRowId = db.getCursorLong("_id");
                outlookSyncEntry.itemType = 3;
                outlookSyncEntry.status = 1005;
                syncSession.itemList2Outlook.add(outlookSyncEntry);
                Logger.log("Tasks Added, outlookSyncEntry.item_rowid :" + outlookSyncEntry.itemRowId);
                db.moveCursorToNext();
            }
            if (syncSession.deleteTasksOnOutlook) {
                String prevEventTime = syncSession.tasksLastSyncTime;
                db.queryDeletedItems("tasks", prevEventTime);
                while (!db.isCursorAfterLast()) {
                    TaskRecord outlookSyncEntryDel = new TaskRecord();
                    outlookSyncEntryDel.itemRowId = -1;
                    outlookSyncEntryDel.itemType = 3;
                    outlookSyncEntryDel.xml = db.getDeletedItemXml("tasks");
                    outlookSyncEntryDel.status = 11;
                    syncSession.itemList2Outlook.add(outlookSyncEntryDel);
                    Logger.log("Task Deleted Added,outlookSyncEntry.strXML :" + outlookSyncEntryDel.xml);
                    db.moveCursorToNext();
                }
            }
        }
        //Sync Events
        if (!syncSession.doNotSyncCalendar) {
            Logger.log("Sync Events to Outlook");
            Logger.log("syncSession.syncFoldersEvents.size():" + syncSession.eventsFolders.size());
            db.querySyncItems(-1L, syncSession.eventsFolders, "events",
                    syncSession.eventsCategoryName, "*", syncSession.categoryEventFilter, syncSession.eventsLastSyncTime, syncSession.calendarStart, syncSession.calendarEnd, false, false, false);
            Logger.log("Sync Events count:" + db.getCursorCount());
            while (!db.isCursorAfterLast()) {
                // Only event rows whose OriginalDate is empty are queued; rows that have one are
                // passed over.
                String sbOrgTimeKey = db.getCursorString("OriginalDate");
                if (CommonUtils.isEmpty(sbOrgTimeKey)) {
                    outlookSyncEntry = new TaskRecord();
                    outlookSyncEntry.itemRowId = db.getCursorLong("_id");
                    outlookSyncEntry.itemType = 2;
                    outlookSyncEntry.status = 1005;
                    syncSession.itemList2Outlook.add(outlookSyncEntry);
                    Logger.log("Events Added, outlookSyncEntry.item_rowid :" + outlookSyncEntry.itemRowId);
                }
                db.moveCursorToNext();
            }
            if (syncSession.deleteEventsOnOutlook) {
                String prevEventTime = syncSession.eventsLastSyncTime;
                db.queryDeletedItems("events", prevEventTime);
                while (!db.isCursorAfterLast()) {
                    TaskRecord outlookSyncEntryDel = new TaskRecord();
                    outlookSyncEntryDel.itemRowId = -1;
                    outlookSyncEntryDel.itemType = 2;
                    outlookSyncEntryDel.xml = db.getDeletedItemXml("events");
                    outlookSyncEntryDel.status = 11;
                    syncSession.itemList2Outlook.add(outlookSyncEntryDel);
                    Logger.log("Event Deleted Added,outlookSyncEntry.strXML :" + outlookSyncEntryDel.xml);
                    db.moveCursorToNext();
                }
            }
        }
        //Sync Contacts
        if (!syncSession.doNotSyncContact) {
            Logger.log("Sync Contacts to Outlook");
            Logger.log("syncSession.syncFoldersContacts.size():" + syncSession.contactsFolders.size());
            db.querySyncItems(-1L, syncSession.contactsFolders, "contacts",
                    syncSession.contactsCategoryName, "*",
                    syncSession.categoryContactFilter, syncSession.contactsLastSyncTime, "", "", false, false, false);
            Logger.log("Sync Contacts count:" + db.getCursorCount());
            while (!db.isCursorAfterLast()) {
                outlookSyncEntry = new TaskRecord();
                outlookSyncEntry.itemRowId = db.getCursorLong("_id");
                outlookSyncEntry.itemType = 4;
                outlookSyncEntry.status = 1005;
                syncSession.itemList2Outlook.add(outlookSyncEntry);
                Logger.log("Contacts Added, outlookSyncEntry.item_rowid :" + outlookSyncEntry.itemRowId);
                db.moveCursorToNext();
            }
            if (syncSession.deleteContactsOnOutlook) {
                String prevEventTime = syncSession.contactsLastSyncTime;
                db.queryDeletedItems("contacts", prevEventTime);
                while (!db.isCursorAfterLast()) {
                    TaskRecord outlookSyncEntryDel = new TaskRecord();
                    outlookSyncEntryDel.itemRowId = -1;
                    outlookSyncEntryDel.itemType = 4;
                    outlookSyncEntryDel.xml = db.getDeletedItemXml("contacts");
                    outlookSyncEntryDel.status = 11;
                    syncSession.itemList2Outlook.add(outlookSyncEntryDel);
                    Logger.log("Contact Deleted Added,outlookSyncEntry.strXML :" + outlookSyncEntryDel.xml);
                    db.moveCursorToNext();
                }
            }
        }
        Logger.log("SendItemsToRemote syncSession.itemList2Outlook.size():" + syncSession.itemList2Outlook.size());
        // This is the only send; an empty list still produces a COUNT of 0, which the receiver
        // reads as zero items.
        sendItemsToDevice(syncSession.itemList2Outlook, -1, false);
    }

    /**
     * Loads each type's last sync time from the config group "LASTSYNC-" plus machine name,
     * defaulting to "19000101000000" so a first sync with that machine takes every row with a
     * later time. It also turns on sending deletions for notes, tasks, contacts and events and
     * sets the calendar window from "19000101000000" to "39000101000000", so no event falls
     * outside it. syncSession must already be set.
     */
    public void initSyncSession() {
        Logger.log("InitSyncSession");
        syncSession.categoriesLastSyncTime = db.getConfigValue("LASTSYNC-" + syncSession.machineName, "categories", "19000101000000");
        syncSession.notesLastSyncTime = db.getConfigValue("LASTSYNC-" + syncSession.machineName, "notes", "19000101000000");
        syncSession.tasksLastSyncTime = db.getConfigValue("LASTSYNC-" + syncSession.machineName, "tasks", "19000101000000");
        syncSession.eventsLastSyncTime = db.getConfigValue("LASTSYNC-" + syncSession.machineName, "events", "19000101000000");
        syncSession.contactsLastSyncTime = db.getConfigValue("LASTSYNC-" + syncSession.machineName, "contacts", "19000101000000");
        syncSession.deleteNotesOnOutlook = true;
        syncSession.deleteTasksOnOutlook = true;
        syncSession.deleteContactsOnOutlook = true;
        syncSession.deleteEventsOnOutlook = true;
        syncSession.calendarStart = "19000101000000";
        syncSession.calendarEnd = "39000101000000";
    }

    /**
     * Stores one current timestamp for each enabled type under the same config keys
     * initSyncSession reads, so the next sync picks up only later changes. For each type it also
     * passes syncStats.getLastModified for that type and time, plus remoteDuid, to V2vSyncHelper.
     * An exception stops the remaining types and is only logged.
     */
    public void updateLastSyncTime() {
        try {
            String strCurTime = CommonUtils.getCurrentTimestamp();
            if (!syncSession.doNotSyncCat) {
                db.setConfigValue("LASTSYNC-" + syncSession.machineName, "categories", strCurTime);
                String strRspMessage = syncSession.syncStats.getLastModified(7, strCurTime);
                V2vSyncHelper.updateLastSyncBeforeOutlook(db, "categories", strRspMessage, remoteDuid);
            }
            if (!syncSession.doNotSyncNote) {
                db.setConfigValue("LASTSYNC-" + syncSession.machineName, "notes", strCurTime);
                String strRspMessage = syncSession.syncStats.getLastModified(1, strCurTime);
                V2vSyncHelper.updateLastSyncBeforeOutlook(db, "notes", strRspMessage, remoteDuid);
            }
            if (!syncSession.doNotSyncTask) {
                db.setConfigValue("LASTSYNC-" + syncSession.machineName, "tasks", strCurTime);
                String strRspMessage = syncSession.syncStats.getLastModified(3, strCurTime);
                V2vSyncHelper.updateLastSyncBeforeOutlook(db, "tasks", strRspMessage, remoteDuid);
            }
            if (!syncSession.doNotSyncCalendar) {
                db.setConfigValue("LASTSYNC-" + syncSession.machineName, "events", strCurTime);
                String strRspMessage = syncSession.syncStats.getLastModified(2, strCurTime);
                V2vSyncHelper.updateLastSyncBeforeOutlook(db, "events", strRspMessage, remoteDuid);
            }
            if (!syncSession.doNotSyncContact) {
                db.setConfigValue("LASTSYNC-" + syncSession.machineName, "contacts", strCurTime);
                String strRspMessage = syncSession.syncStats.getLastModified(4, strCurTime);
                V2vSyncHelper.updateLastSyncBeforeOutlook(db, "contacts", strRspMessage, remoteDuid);
            }
        } catch (Exception ec) {
            Logger.log("updateLastSyncTime Error:" + ec.getMessage());
        }
    }

    /**
     * Closes the statistics period, logs the summary and appends it to deviceSession, which must
     * be set.
     */
    public void reportSyncResult() {
        syncSession.syncStats.markEnd();
        Logger.log(syncSession.syncStats.getSummary());
        deviceSession.addSummary(syncSession.syncStats);
    }

    /**
     * Opens an outgoing connection to str on port i2, over TLS when useSsl, and builds the stream
     * wrappers used by readFromSocket and sendRaw. Any failure is logged and reported as false
     * instead of being thrown.
     */
    public boolean connectWifi(String str, int i2) {
        try {
            connectionMode = CONNECTION_MODE_WIFI;
            host = str;
            port = i2;
            StatusMessenger.sendStatusMessage(handler, "Connecting to server: " + str);
            Logger.log("Creating Socket");
            if (useSsl) {
                Logger.log("SSLSocket connecting to:" + str + ":" + i2);
                // The TLS connection is kept in sslSocket and socket is left as it was;
                // closeConnection closes both.
                sslSocket = (SSLSocket) createSslContext().getSocketFactory().createSocket();
                sslSocket.bind(null);
                // Same limits as the plain branch: 5 s to connect, then each blocking read may
                // wait 300000 ms before the socket throws a timeout that readFromSocket passes on.
                sslSocket.connect(new InetSocketAddress(host, port), 5000);
                Logger.log("SSLSocket connected");
                sslSocket.setSoTimeout(300000);
                output = new DataOutputStream(sslSocket.getOutputStream());
                input = new BufferedReader(new InputStreamReader(sslSocket.getInputStream()));
                inputStream = sslSocket.getInputStream();
            } else {
                socket = new Socket();
                socket.bind(null);
                Logger.log("Socket connecting to:" + str + ":" + i2);
                socket.connect(new InetSocketAddress(host, port), 5000);   //timeout=5s
                Logger.log("Socket Connected");
                socket.setSoTimeout(300000);    //timeout=5min
                output = new DataOutputStream(socket.getOutputStream());
                input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                inputStream = socket.getInputStream();
            }
            return true;
        } catch (Exception ec) {
            Logger.log("connectWiFi Error:" + ec.getMessage());
        }
        return false;
    }

    /**
     * Connects to the Bluetooth address stored under config key "sync_address", then checks
     * isConnected once a second for up to five seconds. Returns true only when connected in that
     * window; an empty address or any exception gives false.
     */
    public boolean connectBluetooth() {
        try {
            setupBluetooth();
            connectionMode = CONNECTION_MODE_BLUETOOTH;
            host = db.getConfigValue("sync_address", "", "");
            Logger.log("connectBT hostname:" + host);
            if (!CommonUtils.isEmpty(host)) {
                Logger.log("connectBT, connecting...... hostname:" + host);
                btService.connect(host);
                int cnt = 0;
                // The first check comes after one second of sleep, so even an instant connection
                // returns after about a second.
                while (cnt < 5) {
                    Logger.log("connectBT, waiting ... :" + cnt);
                    Thread.sleep(1000);
                    cnt++;
                    if (btService.isConnected()) {
                        break;
                    }
                }
                if (btService.isConnected()) {
                    Logger.log("connectBT is connected.");
                    return true;
                } else {
                    Logger.log("connectBT is not connected.");
                    return false;
                }
            }
        } catch (Exception ec) {
            Logger.log("connectBT Conntection Error:" + ec.getMessage());
        }

        return false;
    }

    /**
     * Probes one address: Bluetooth when buddy.rank is 1, otherwise Wi-Fi to str on port
     * buddy.priority. It sends "VCO-VERIFY" and compares the reply with buddy.phone, closing the
     * connection before the comparison either way. On a match it stores the address and port for
     * reconnect and writes the address into buddy.email.
     */
    private boolean isHostAvailable(String str, Buddy buddy) {
        boolean bIsAvailable = false;
        try {
            Logger.log("isHostAvailable Address:" + str);
            boolean bConnected = false;
            if (buddy.rank == 1) {
                bConnected = connectBluetooth();
            } else {
                bConnected = connectWifi(str, buddy.priority);
            }
            if (bConnected) {
                sendRaw("VCO-VERIFY");
                String strValue = readFromSocket();
                closeConnection();
                Logger.log("isHostAvailable strValue:" + strValue);
                if (!CommonUtils.isEmpty(strValue)) {
                    if (CommonUtils.isSame(strValue, buddy.phone)) {
                        bIsAvailable = true;
                        Logger.log("Address connected:" + str);
                        host = str;
                        port = buddy.priority;
                        buddy.email = host;   //Update buddy's address
                    }
                }
            }
        } catch (Exception ec) {
            Logger.log("isHostAvailable Error:" + ec.getMessage());
        }
        return bIsAvailable;
    }

    /**
     * Sends "V2V-SYNC-ALL" and waits for one reply; errors are only logged.
     */
    public void sendSyncRequest() {
        try {
            String sbCount = "";
            sbCount = "V2V-SYNC-ALL";
            sendRaw(sbCount);
            readFromSocket();
            return;
        } catch (Exception ec) {
            Logger.log("SendSyncRequest Error :" + ec.getMessage());
        }
    }

    /**
     * Server side of the syncType 1 handshake that initCommunication runs on the client, ending
     * with the device id that sendDeviceInfo sends. Sends "FAILED" and returns false for an
     * unknown buddy or a wrong password, and also returns false if any later step throws. On
     * success buddyId, cipher, remoteVersion and clientStoreKey are set.
     */
    public boolean handleV2VInitCommunication() {
        try {
            Logger.log("HandleV2VInitCommunication");
            String rtnStr = readFromSocket();
            Logger.log("HandleV2VInitCommunication rtnStr:" + rtnStr);
            String vc_id = CommonUtils.getXmlValue(rtnStr, "vv_dcid");
            String pwd = CommonUtils.getXmlValue(rtnStr, "vv_pwd");
            boolean isPasswordOK = false;
            // The buddy list is reloaded before the lookup so that a buddy added since the last
            // load is found.
            BuddyViews.initBuddyList(db);
            Buddy passcodeObj = MessageHelper.getBuddy(vc_id);
            if (passcodeObj == null) {
                sendRaw("FAILED");
                Logger.log("Buddy doesn't exist, exit.");
                return false;
            }
            buddyId = vc_id;
            String effectivePwd = MessageHelper.getBuddyEffectivePassword(context, vc_id);
            // An empty stored password disables encryption and accepts any vv_pwd. Otherwise
            // vv_pwd is decrypted with password plus suffix, the suffix is removed, and the
            // remainder must equal the stored password; a decryption error counts as a mismatch.
            if (CommonUtils.isEmpty(effectivePwd)) {
                cipher = null;
                isPasswordOK = true;
            } else {
                String pwd_key = effectivePwd + "<KEY_SUFFIX>";
                try {
                    cipher = new AesCrypto(pwd_key);
                    String p1 = cipher.decrypt(pwd);
                    p1 = p1.replace("<KEY_SUFFIX>", "");
                    if (!CommonUtils.isSame(p1, effectivePwd)) {
                        Logger.log("HandleV2VInitCommunication password doesn't match");
                        cipher = null;
                    } else isPasswordOK = true;
                } catch (Exception ec) {
                    isPasswordOK = false;
                    cipher = null;
                    Logger.log("HandleV2VInitCommunication Password Error:" + ec.getMessage());
                }
            }
            if (!isPasswordOK) {
                sendRaw("FAILED");
                return false;
            }
            // The version exchange follows the order initCommunication uses: read its version,
            // answer with localVersion, read its acknowledgement, then send the hello that
            // sendDeviceInfo reads before sending the device id.
            sendRaw("OK");
            String sbCount = readFromSocket();
            sendRaw(Integer.toString(localVersion));
            remoteVersion = Integer.parseInt(sbCount);
            Logger.log("SYNCCENTER_VERSION_CODE:" + remoteVersion);
            readFromSocket();
            sendRaw(makeHello());
            String strXML = readMessage();
            Logger.log("HandleV2VInitCommunication ReadXML DeviceID:" + strXML);
            clientStoreKey = CommonUtils.getXmlValue(strXML, "device_id");
            // Upper-casing makes later comparisons of the stored key independent of how the peer
            // cased its device id.
            clientStoreKey = clientStoreKey.toUpperCase();
            Logger.log("HandleV2VInitCommunication client_store_key:" + clientStoreKey);
            return true;
        } catch (Exception ec) {
            Logger.log("HandleInitCommunication Error:" + ec.getMessage());
        }
        return false;
    }

    /**
     * Releases the current link. In Bluetooth mode it stops and drops btService; in Wi-Fi mode it
     * closes and clears both listening sockets, the three stream wrappers and both connection
     * sockets, so the next acceptConnection binds again. A failing close skips the ones after it
     * and is only logged.
     */
    public void closeConnection() {
        try {
            String strMsg = "";
            if (connectionMode == CONNECTION_MODE_BLUETOOTH) {
                btService.stop();
                btService = null;
                strMsg = "Bluetooth Service Stopped";
            } else {
                if (serverSocket != null)
                    serverSocket.close();
                serverSocket = null;
                if (output != null)
                    output.close();
                output = null;
                if (input != null)
                    input.close();
                input = null;
                if (inputStream != null)
                    inputStream.close();
                inputStream = null;
                if (socket != null)
                    socket.close();
                socket = null;
                if (sslServerSocket != null)
                    sslServerSocket.close();
                sslServerSocket = null;
                if (sslSocket != null)
                    sslSocket.close();
                sslSocket = null;
                strMsg = "Wifi Connection is closed";
            }
            Logger.log(strMsg);
        } catch (Exception ec) {
            Logger.log("CloseConnection Error:" + ec.getMessage());
        }
    }

    /**
     * Reconnects in the current mode: Wi-Fi reuses host and port from the last connectWifi or
     * successful probe, while Bluetooth reads the stored address again.
     */
    public boolean connect() {
        if (connectionMode == CONNECTION_MODE_WIFI)
            return reconnect();
        else
            return connectBluetooth();
    }

    public boolean reconnect() {
        return connectWifi(host, port);
    }

    /**
     * Creates btService once with the shared context and handler and keeps it until
     * closeConnection drops it.
     */
    private boolean setupBluetooth() {
        try {
            if (btService == null) {
                btService = new BluetoothChatService(context, handler);
            }
            return true;
        } catch (Exception ec) {
            Logger.log("setupBT Error:" + ec.getMessage());
        }
        return false;
    }

    /**
     * Looks for an address where the buddy answers the probe. rank 1 probes Bluetooth once; rank 0
     * tries buddy.email first and returns at once if it answers, then each tab-separated entry of
     * buddy.displayAlias other than that one, stopping at the first answer; any other rank gives
     * false. With email "B" and displayAlias "A\tB\tC", B is tried first, then A and C.
     */
    public boolean isLocalSyncAvailable(Buddy buddy) {
        boolean bCheckWifi = true;
        try {
            Logger.log("getLocalSyncAvailable buddy.machine_local_sync_mode:" + buddy.rank);
            Logger.log("getLocalSyncAvailable buddy.machine_local_sync_key:" + buddy.phone);
            if (buddy.rank == 1) {
                Logger.log("getLocalSyncAvailable bluetooth");
                connectionMode = CONNECTION_MODE_BLUETOOTH;
                bCheckWifi = isHostAvailable(null, buddy);
            } else if (buddy.rank == 0) {
                Logger.log("getLocalSyncAvailable wifi");
                connectionMode = CONNECTION_MODE_WIFI;
                String strLastAddress = buddy.email;
                if (!CommonUtils.isEmpty(strLastAddress)) {
                    bCheckWifi = isHostAvailable(strLastAddress, buddy);
                    if (bCheckWifi) {
                        Logger.log("getLocalSyncAvailable uses last available host:" + strLastAddress);
                        return true;
                    }
                }
                bCheckWifi = false;
                // Empty entries are skipped and the others are trimmed before probing.
                String[] list = buddy.displayAlias.split("\t");
                for (int i = 0; i < list.length; i++) {
                    if (!CommonUtils.isEmpty(list[i])) {
                        String strAddress = list[i].trim();
                        if (!CommonUtils.isSame(strLastAddress, strAddress)) {
                            Logger.log("Checking Address:" + strAddress);
                            bCheckWifi = isHostAvailable(strAddress, buddy);
                            if (bCheckWifi) {
                                break;
                            }
                        }
                    }
                }

            } else {
                Logger.log("Sync Mode Not Supported.");
                bCheckWifi = false;
            }
            return bCheckWifi;
        } catch (Exception ec) {
            Logger.log("getLocalSyncAvailable Error:" + ec.getMessage());
        }
        return false;
    }

    /**
     * Returns the next numbered hello, "Hello[3]" on the third call. The readers in this class
     * discard its text; only its arrival matters to the lockstep.
     */
    public String makeHello() {
        helloCount++;
        return "Hello[" + helloCount + "]";
    }

    /**
     * Builds what a peer needs to reach this device: mode 0 for Wi-Fi, the local IP, the current
     * V2vConfig.syncPort (38389 once acceptConnection has fallen back), the sync key and the
     * device id.
     */
    public static String getV2VSyncInfo(Context contextParam, ContactDatabase contactDatabase) {
        String rtnXML = CommonUtils.toXml("mlocal_sm", Integer.toString(0))//0=wifi,1=bluetooth
                + CommonUtils.toXml("mlocal_ip", CommonUtils.getLocalIpAddress())
                + CommonUtils.toXml("mlocal_port", Integer.toString(V2vConfig.syncPort));
        String strSyncKey = V2vSyncHelper.getSyncKey(contextParam);
        rtnXML = rtnXML + CommonUtils.toXml("mlocal_sk", strSyncKey);
        rtnXML = rtnXML + CommonUtils.toXml("vv_duid", NetworkUtils.getDeviceUniqueId(contactDatabase));
        Logger.log("getV2VSynInfo rtnXML:" + rtnXML);
        return rtnXML;
    }

    /**
     * Reads one reply and then sends an empty x_afile message, the same terminator
     * handleV2VItemProcessReply ends with and on which receiveItemFromDevice leaves its file loop.
     */
    public void endOfFileSend() {
        try {
            readFromSocket();
            String outXML = CommonUtils.toXml("x_afile", "");
            sendMessage(outXML);
        } catch (Exception ec) {
            Logger.log("EndOfFileSend Error:" + ec.getMessage());
        }
    }

    /**
     * First half of the last-sync negotiation: sends this side's five times under last_sync_time
     * and adopts every non-empty time the peer returns. Because initLastSyncFromReceiver answers
     * with the earlier of each pair, both ends leave with the same, older starting point per type.
     * The deletion records of all five tables are then cleared.
     */
    public void initLastSyncFromSender() {
        try {
            Logger.log("InitLastSyncFromSender");
            String outXML = "" + CommonUtils.toXml("categories", syncSession.categoriesLastSyncTime);
            outXML = outXML + CommonUtils.toXml("notes", syncSession.notesLastSyncTime);
            outXML = outXML + CommonUtils.toXml("tasks", syncSession.tasksLastSyncTime);
            outXML = outXML + CommonUtils.toXml("events", syncSession.eventsLastSyncTime);
            outXML = CommonUtils.toXml("last_sync_time", outXML + CommonUtils.toXml("contacts", syncSession.contactsLastSyncTime));
            Logger.log("InitLastSyncFromSender strXML:" + outXML);
            sendMessage(outXML);
            String strRtn = readMessage();
            Logger.log("InitLastSyncFromSender strRtn:" + strRtn);
            String strSyncTimeCategories = CommonUtils.getXmlValue(strRtn, "categories");
            String strSyncTimeNotes = CommonUtils.getXmlValue(strRtn, "notes");
            String strSyncTimeTasks = CommonUtils.getXmlValue(strRtn, "tasks");
            String strSyncTimeEvents = CommonUtils.getXmlValue(strRtn, "events");
            String strSyncTimeContacts = CommonUtils.getXmlValue(strRtn, "contacts");

            if (!CommonUtils.isEmpty(strSyncTimeCategories))
                syncSession.categoriesLastSyncTime = strSyncTimeCategories;
            if (!CommonUtils.isEmpty(strSyncTimeNotes))
                syncSession.notesLastSyncTime = strSyncTimeNotes;
            if (!CommonUtils.isEmpty(strSyncTimeTasks))
                syncSession.tasksLastSyncTime = strSyncTimeTasks;
            if (!CommonUtils.isEmpty(strSyncTimeEvents))
                syncSession.eventsLastSyncTime = strSyncTimeEvents;
            if (!CommonUtils.isEmpty(strSyncTimeContacts))
                syncSession.contactsLastSyncTime = strSyncTimeContacts;

            Logger.log("InitLastSyncFromSender syncSession.strLastSyncTimeCategories:" + syncSession.categoriesLastSyncTime);
            Logger.log("InitLastSyncFromSender syncSession.strLastSyncTimeNotes:" + syncSession.notesLastSyncTime);
            Logger.log("InitLastSyncFromSender syncSession.strLastSyncTimeTasks:" + syncSession.tasksLastSyncTime);
            Logger.log("InitLastSyncFromSender syncSession.strLastSyncTimeEvents:" + syncSession.eventsLastSyncTime);
            Logger.log("InitLastSyncFromSender syncSession.strLastSyncTimeContacts:" + syncSession.contactsLastSyncTime);

            // The deletion records are cleared only after the times are settled; an exception
            // earlier in the method skips this step.
            db.clearDeletedItems("categories");
            db.clearDeletedItems("notes");
            db.clearDeletedItems("contacts");
            db.clearDeletedItems("tasks");
            db.clearDeletedItems("events");

        } catch (Exception ec) {
            Logger.log("InitLastSyncFromSender Error:" + ec.getMessage());
        }
    }

    /**
     * Second half of the negotiation: reads the peer's times, keeps the earlier of each pair and
     * sends the result back. Fixed-width digit strings sort like the times they hold, so a local
     * "19000101000000" is kept against any later peer value, while a peer value that sorts lower
     * replaces the local one. Empty peer values change nothing.
     */
    public void initLastSyncFromReceiver() {
        try {
            Logger.log("InitLastSyncFromReceiver");
            String strXML = readMessage();
            Logger.log("InitLastSyncFromReceiver strXML:" + strXML);
            String strSyncTimeCategories = CommonUtils.getXmlValue(strXML, "categories");
            String strSyncTimeNotes = CommonUtils.getXmlValue(strXML, "notes");
            String strSyncTimeTasks = CommonUtils.getXmlValue(strXML, "tasks");
            String strSyncTimeEvents = CommonUtils.getXmlValue(strXML, "events");
            String strSyncTimeContacts = CommonUtils.getXmlValue(strXML, "contacts");

            if (!CommonUtils.isEmpty(strSyncTimeCategories))
                if (strSyncTimeCategories.compareTo(syncSession.categoriesLastSyncTime) < 0)
                    syncSession.categoriesLastSyncTime = strSyncTimeCategories;
            if (!CommonUtils.isEmpty(strSyncTimeNotes))
                if (strSyncTimeNotes.compareTo(syncSession.notesLastSyncTime) < 0)
                    syncSession.notesLastSyncTime = strSyncTimeNotes;
            if (!CommonUtils.isEmpty(strSyncTimeTasks))
                if (strSyncTimeTasks.compareTo(syncSession.tasksLastSyncTime) < 0)
                    syncSession.tasksLastSyncTime = strSyncTimeTasks;
            if (!CommonUtils.isEmpty(strSyncTimeEvents))
                if (strSyncTimeEvents.compareTo(syncSession.eventsLastSyncTime) < 0)
                    syncSession.eventsLastSyncTime = strSyncTimeEvents;
            if (!CommonUtils.isEmpty(strSyncTimeContacts))
                if (strSyncTimeContacts.compareTo(syncSession.contactsLastSyncTime) < 0)
                    syncSession.contactsLastSyncTime = strSyncTimeContacts;

            // The reply always lists all five times, including those the peer left empty, so the
            // sender adopts this side's values for them too.
            String outXML = "" + CommonUtils.toXml("categories", syncSession.categoriesLastSyncTime);
            outXML = outXML + CommonUtils.toXml("notes", syncSession.notesLastSyncTime);
            outXML = outXML + CommonUtils.toXml("tasks", syncSession.tasksLastSyncTime);
            outXML = outXML + CommonUtils.toXml("events", syncSession.eventsLastSyncTime);
            outXML = CommonUtils.toXml("last_sync_time", outXML + CommonUtils.toXml("contacts", syncSession.contactsLastSyncTime));
            Logger.log("InitLastSyncFromReceiver strRtn:" + outXML);
            sendMessage(outXML);

            Logger.log("InitLastSyncFromReceiver syncSession.strLastSyncTimeCategories:" + syncSession.categoriesLastSyncTime);
            Logger.log("InitLastSyncFromReceiver syncSession.strLastSyncTimeNotes:" + syncSession.notesLastSyncTime);
            Logger.log("InitLastSyncFromReceiver syncSession.strLastSyncTimeTasks:" + syncSession.tasksLastSyncTime);
            Logger.log("InitLastSyncFromReceiver syncSession.strLastSyncTimeEvents:" + syncSession.eventsLastSyncTime);
            Logger.log("InitLastSyncFromReceiver syncSession.strLastSyncTimeContacts:" + syncSession.contactsLastSyncTime);

            db.clearDeletedItems("categories");
            db.clearDeletedItems("notes");
            db.clearDeletedItems("contacts");
            db.clearDeletedItems("tasks");
            db.clearDeletedItems("events");
        } catch (Exception ec) {
            Logger.log("InitLastSyncFromSender Error:" + ec.getMessage());
        }
    }

    /**
     * Client half of the last handshake step: waits for the hello that handleV2VInitCommunication
     * sends, then sends the Android ID as device_id, plus msg_login_id when a chat login exists.
     * An error while reading the login is ignored so the device id is still sent.
     */
    public void sendDeviceInfo() throws Exception {
        readFromSocket();
        String strXML = CommonUtils.toXml("device_id", Settings.Secure.getString(context.getContentResolver(), "android_id"));

        try {
            ChatSettings am = ChatSettings.getInstance(db.context);
            String loginID = am.getLogin();
            if (!CommonUtils.isEmpty(loginID)) {
                strXML = strXML + CommonUtils.toXml("msg_login_id", loginID);
            }
        } catch (Exception ec) {
            ;
        }
        sendMessage(strXML);
    }

    /**
     * Receiving half of the session-key exchange begun by initV2VSender. The peer's vv_duid
     * selects its paired-client record, whose lastSyncKey decrypts v2v_msg_content to reveal the
     * session key and sync id; from those come syncSession and v2vCipher, and the sender's IP goes
     * into deviceSession.userName. The reply carries this device's ids and adds vv_syncid only
     * when syncSession is set, which is what makes the sender build its own session. Always
     * returns 0.
     */
    public int initV2VReceiver() {
        int iRtn = 0;
        try {
            String rtnStr = readMessage();
            Logger.log("InitV2VReceiver rtnStr:" + rtnStr);
            String vv_duid = CommonUtils.getXmlValue(rtnStr, "vv_duid");
            String v2v_msg_content = CommonUtils.getXmlValue(rtnStr, "v2v_msg_content");
            try {
                // An unknown vv_duid leaves deviceSession null; a failure inside this block is
                // logged and the reply below is still sent.
                deviceSession = V2vSyncHelper.getPairedClients(db).get(vv_duid);

                if (deviceSession != null) {
                    Logger.log("InitV2VReceiver sc.device_name:" + deviceSession.password);
                    AesCrypto rc = new AesCrypto(deviceSession.lastSyncKey);
                    Logger.log("InitV2VReceiver strContent 1:" + v2v_msg_content);
                    String strContent = rc.decrypt(v2v_msg_content);
                    deviceSession.sessionEncKey = CommonUtils.getXmlValue(strContent, "v2v_session_enc_key");
                    deviceSession.syncId = CommonUtils.getXmlValue(strContent, "vv_syncid");
                    syncSession = SyncSessionManager.createSession(vv_duid, deviceSession.syncId, vv_duid, false);
                    v2vCipher = new AesCrypto(deviceSession.sessionEncKey);
                    try {
                        // The address comes from socket, the connection acceptConnection stores;
                        // if that lookup fails it is only logged.
                        deviceSession.userName = socket.getInetAddress().getHostAddress();
                        Logger.log("InitV2VReceiver sc.sender_ip:" + deviceSession.userName);
                    } catch (Exception ec) {
                        Logger.log("InitV2VReceiver, get Sender IP Error:" + ec.getMessage());
                    }
                    remoteDuid = vv_duid;
                } else {
                    Logger.log("InitV2VReceiver sc is null");
                }
            } catch (Exception ec) {
                Logger.log("InitV2VReceiver receive error:" + ec.getMessage());
            }
            String sendMsg = CommonUtils.toXml("vv_duid", NetworkUtils.getDeviceUniqueId(db))
                    + CommonUtils.toXml("device_id", CommonUtils.getDeviceStoreKey(db.context));
            if (syncSession != null)
                sendMsg = sendMsg + CommonUtils.toXml("vv_syncid", syncSession.getSyncId());
            Logger.log("InitV2VReceiver sendMsg:" + sendMsg);
            sendMessage(sendMsg);
        } catch (Exception ec) {
            Logger.log("InitV2VReceiver Error :" + ec.getMessage());
        }
        return iRtn;
    }

    /**
     * Starts the session-key exchange: generates a random sync id and a random session key,
     * encrypts them with the store key under deviceSession.lastSyncKey, and sends them with this
     * device's vv_duid in clear. When the reply carries vv_syncid, syncSession and v2vCipher are
     * built from it and the generated key; otherwise both keep their previous values. Needs
     * deviceSession set; errors are logged and 0 is returned in every case.
     */
    public int initV2VSender() {
        int iRtn = 0;
        try {
            AesCrypto rc = new AesCrypto(deviceSession.lastSyncKey);
            deviceSession.syncId = UUID.randomUUID().toString();
            String sbMsg = CommonUtils.toXml("vv_duid", NetworkUtils.getDeviceUniqueId(db));
            String strContentXML = CommonUtils.toXml("device_id", CommonUtils.getDeviceStoreKey(db.context))
                    + CommonUtils.toXml("vv_syncid", deviceSession.syncId);
            deviceSession.sessionEncKey = UUID.randomUUID().toString();
            strContentXML = rc.encrypt(strContentXML + CommonUtils.toXml("v2v_session_enc_key", deviceSession.sessionEncKey));
            sbMsg = sbMsg + CommonUtils.toXml("v2v_msg_content", strContentXML);
            Logger.log("InitV2VSender sendMsg:" + sbMsg);
            sendMessage(sbMsg);

            String rtnStr = readMessage();
            Logger.log("InitV2VSender rtnStr:" + rtnStr);
            String vv_duid = CommonUtils.getXmlValue(rtnStr, "vv_duid");
            String vv_syncid = CommonUtils.getXmlValue(rtnStr, "vv_syncid");
            // Both sides end with the same session key, since the receiver took it from the
            // encrypted content this method sent.
            if (!CommonUtils.isEmpty(vv_syncid)) {
                syncSession = SyncSessionManager.createSession(vv_duid, vv_syncid, vv_duid, false);
                v2vCipher = new AesCrypto(deviceSession.sessionEncKey);
            }
        } catch (Exception ec) {
            Logger.log("InitV2VCync Error :" + ec.getMessage());
        }
        return iRtn;
    }

    /**
     * Receiving loop paired with sendItemsToDevice. After the COUNT message, each item is read and
     * decrypted with v2vCipher, applied by processItemUpdate, and answered with err_code plus the
     * attachment plan from processFilesFromRemote; file messages are then served until an empty
     * x_afile arrives. Any exception ends the whole loop.
     */
    public void receiveItemFromDevice() {
        try {
            String syncItems = "";
            String strXML = readMessage();
            Logger.log("ReceiveItemFromDevice strXML:" + strXML);
            sendRaw("Received");
            syncItems = CommonUtils.getXmlValue(strXML, "COUNT");
            // A missing or non-numeric COUNT throws and ends the receive before any item is read.
            int itemCount = Integer.parseInt(syncItems);
            V2vSyncHelper.resetSyncTime();
            for (int i = 0; i < itemCount; i++) {
                strXML = readXml(v2vCipher);
                if (deviceSession != null) {
                    deviceSession.message = "Receiving item(s):" + (i + 1) + "/" + itemCount;
                    V2vSyncHelper.refreshAvailableDevices(context);
                }
                Logger.log(i + ") ReceiveItemFromDevice strXML:" + strXML);

                ItemDetails itemDetails = new ItemDetails();
                processItemUpdate(strXML, itemDetails);
                String itemGUID = CommonUtils.getXmlValue(strXML, "item_guid");

                // The reply goes out encrypted, matching the readXml with v2vCipher on the sending
                // side.
                String sbMsg = CommonUtils.toXml("err_code", Integer.toString(itemDetails.resultCode));
                String rtnXMLFileInfo = processFilesFromRemote(itemDetails.itemType, itemDetails.rowId, strXML);
                Logger.log("ReceiveItemFromDevice rtnXMLFileInfo" + rtnXMLFileInfo);

                sendXml(sbMsg + rtnXMLFileInfo, v2vCipher);
                String outStr;
                outStr = readMessage();
                sendRaw("READY");
                Logger.log(itemCount + ") strXML: " + outStr);
                String strFileInfo = CommonUtils.getXmlValue(outStr, "x_afile");
                int fileLoopCount = 0;
                // Each non-empty x_afile message starts one transfer in receiveV2VFile, answered
                // with "READY"; at most 1000 files are taken per item, which bounds the loop if
                // the terminator never comes.
                while ((!CommonUtils.isEmpty(strFileInfo)) && (fileLoopCount < 1000)) {
                    fileLoopCount++;
                    receiveV2VFile(itemDetails.itemType, itemDetails.rowId, itemGUID, outStr);
                    outStr = readMessage();
                    sendRaw("READY");
                    strFileInfo = CommonUtils.getXmlValue(outStr, "x_afile");
                    Logger.log(itemCount + ") SyncServerThread strXML: " + outStr);
                }
            }
            Logger.log("ReceiveItemFromDevice Done.");
        } catch (Exception ex) {
            Logger.log("ReceiveItemFromDevice Error:" + ex.getMessage());
        }
    }

    /**
     * Receives one attachment announced by handleV2VItemProcessReply. It finds or creates the
     * local entry by x_afankey, reads the p0 message with the file info and step count, then reads
     * the chunks, answering each, joins the saved chunks into the file, and finally answers the
     * sender's end marker with the key under x_afolkey.
     */
    private void receiveV2VFile(int itemType, long rowId, String itemGuid, String strXML) {
        try {
            Logger.log("V2VReceiveFile strXML:" + strXML);
            String strOutlookKey = CommonUtils.getXmlValue(strXML, "x_afolkey");
            String strAndroidKey = CommonUtils.getXmlValue(strXML, "x_afankey");
            String strName = CommonUtils.getXmlValue(strXML, "x_afname");
            String strOrgDate = CommonUtils.getXmlValue(strXML, "x_afItemOrgDate");
            String sourceKey = syncSession.machineName;
            Logger.log("SyncFileFromOutlook source_key:" + sourceKey);
            Logger.log("SyncFileFromOutlook entryid_key:" + itemGuid);
            AttachmentManager am = new AttachmentManager(context);
            am.sourceKey = sourceKey;
            am.entryIdKey = itemGuid;
            am.loadAttachmentsSyncInfo(db, rowId, itemType, am.sourceKey, am.entryIdKey);
            ItemAttachments effectiveAttachedFiles = am.getEffectiveAttachedFiles(db, strOrgDate);
            Logger.log("SyncFileFromOutlook starts sync file.");
            // A missing entry is created from the announced name and keys; otherwise the existing
            // entry is used.
            int iFileIndex = effectiveAttachedFiles.findEntityByAndroidKey(strAndroidKey);
            Logger.log("SyncFileFromOutlook file_index:" + iFileIndex);
            AttachEntity attachedFile;
            if (iFileIndex < 0) {
                attachedFile = effectiveAttachedFiles.addFileFromSync(db, effectiveAttachedFiles.itemRowId, itemType, strName, strOutlookKey, strAndroidKey, true);
            } else {
                attachedFile = effectiveAttachedFiles.getAttachedFile(iFileIndex);
            }
            String strInfoXML = readXml(v2vCipher);
            Logger.log("infoXML:" + strInfoXML);
            String strFileName = CommonUtils.getXmlValue(strInfoXML, "x_afname");
            String strContent = CommonUtils.getXmlValue(strInfoXML, "x_afcontent");
            String strFileInfo = CommonUtils.getXmlValue(strContent, "x_afinfo");
            String strSteps = CommonUtils.getXmlValue(strFileInfo, "x_afsteps");
            String strLMT = CommonUtils.getXmlValue(strFileInfo, "x_aflmt");
            // steps comes from x_afsteps inside the x_afinfo of the p0 content, and the p0 message
            // itself is saved as a chunk file as well.
            int steps = Integer.parseInt(strSteps);
            if (!CommonUtils.isEmpty(strSteps) && !CommonUtils.isEmpty(strFileName)) {
                AttachmentUtils.saveChunkFile(context, effectiveAttachedFiles.itemRowId, itemType, attachedFile.androidKey, strFileName, strContent, null);
            }
            sendRaw("Receiving, steps:" + steps);
            // The sender names its chunks p1 to pN while this loop counts 0 to steps-1; each chunk
            // is saved under the name its message carries, so the counter here only limits the
            // number of reads.
            for (int chunkId = 0; chunkId < steps; chunkId++) {
                Logger.log("chunkId:" + chunkId);
                String strMessage = readXml(v2vCipher);
                strFileName = CommonUtils.getXmlValue(strMessage, "x_afname");
                if (!CommonUtils.isEmpty(strFileName)) {
                    strContent = CommonUtils.getXmlValue(strMessage, "x_afcontent");
                    AttachmentUtils.saveChunkFile(context, effectiveAttachedFiles.itemRowId, itemType, attachedFile.androidKey, strFileName, strContent, null);
                }
                Logger.log("strContent Size:" + strContent.length());
                sendRaw("Hello, attachment chuck received:" + chunkId);
            }
            // The file is assembled only when there were chunks and the last message had a name;
            // its time comes from x_aflmt when that parses and is otherwise the current time.
            if (steps > 0 && !CommonUtils.isEmpty(strFileName)) {
                Calendar lmt = Calendar.getInstance();
                try {
                    if (!CommonUtils.isEmpty(strLMT)) {
                        lmt = CommonUtils.parseTimestamp(strLMT);
                        Logger.log("file_lmt is set:" + strLMT);
                    }
                } catch (Exception ec) {
                    ;
                }
                if (AttachmentUtils.convertChunksToFile(context, effectiveAttachedFiles.itemRowId, itemType, strAndroidKey, strName, null, lmt)) {
                    // A newly created entry is added to the item's list and the item's att_files
                    // column rewritten; sync info is saved whether or not the entry was new.
                    if (attachedFile.modified) {
                        effectiveAttachedFiles.attachedFiles.add(attachedFile);
                        String strFilesXML = effectiveAttachedFiles.processAttachedFiles(db.context, effectiveAttachedFiles.itemRowId, itemType);
                        db.updateField(CommonUtils.getTableName(itemType), effectiveAttachedFiles.itemRowId, "att_files", strFilesXML);
                        Logger.log("New Attachment is added.");
                    }
                    syncSession.syncStats.filesReceived++;
                }
                effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, itemType, am.sourceKey, am.entryIdKey);
            }
            Logger.log("SyncFileFromOutlook str:" + readFromSocket());
            sendRaw(CommonUtils.toXml("x_afolkey", attachedFile.androidKey));
        } catch (Exception ec) {
            Logger.log("SyncFileFromOutlook Error:" + ec.getMessage());
        }
    }

    /**
     * Runs the attachment round after one item was sent. For each x_afiles entry it acts on
     * x_afrcode: "1" uploads the file in chunks, "3" stores the peer's key for a matching file,
     * "2" removes the file from the pending-deletion list. An error in one entry skips only that
     * entry. It always ends by sending an empty x_afile message and reading one reply, and always
     * returns -1.
     */
    private long handleV2VItemProcessReply(int itemType, long tmpRowID, String machineName, String itemGuid, String strXML) {
        try {
            Logger.log("handleV2VItemProcessReply strXML:" + strXML);
            Logger.log("handleV2VItemProcessReply tmpRowID:" + tmpRowID);
            String strFiles = CommonUtils.getXmlValue(strXML, "x_afiles");
            if (!CommonUtils.isEmpty(strFiles)) {
                // The list is split at each "</vc_x_afile>" and fields are read from every piece;
                // empty pieces are skipped.
                String[] fileList = strFiles.split("</vc_x_afile>");
                AttachmentManager am = new AttachmentManager(db.context);
                am.loadAttachmentsSyncInfo(db, tmpRowID, itemType, machineName, itemGuid);
                for (int j = 0; j < fileList.length; j++) {
                    try {
                        String strFileXML = fileList[j];
                        if (CommonUtils.isEmpty(strFileXML)) {
                            continue;
                        }
                        String strAndroidKey = CommonUtils.getXmlValue(strFileXML, "x_afankey");
                        String strOutlookKey = CommonUtils.getXmlValue(strFileXML, "x_afolkey");
                        String strOrgDate = CommonUtils.getXmlValue(strFileXML, "x_afItemOrgDate");
                        String strCode = CommonUtils.getXmlValue(strFileXML, "x_afrcode");
                        Logger.log("handleV2VItemProcessReply android_key:" + strAndroidKey);
                        Logger.log("handleV2VItemProcessReply outlook_key:" + strOutlookKey);
                        Logger.log("handleV2VItemProcessReply strOrgDate:" + strOrgDate);
                        Logger.log("handleV2VItemProcessReply strCode:" + strCode);
                        // Sync records are loaded once for the item and the attachment set is
                        // resolved per entry from its original date.
                        ItemAttachments effectiveAttachedFiles = am.getEffectiveAttachedFiles(db, strOrgDate, 1);
                        if (CommonUtils.isSame(strCode, "1")) {
                            Logger.log("handleV2VItemProcessReply send file to remote client.");
                            int iFileIndex = effectiveAttachedFiles.findEntityByAndroidKey(strAndroidKey);
                            Logger.log("handleV2VItemProcessReply file_index:" + iFileIndex);
                            if (iFileIndex < 0) {
                                Logger.log("handleV2VItemProcessReply, cannot find item by android_key:" + strAndroidKey);
                            } else if (AttachmentUtils.hasLocalOrEncryptedFile(effectiveAttachedFiles.attachedFiles.get(iFileIndex).file)) {
                                // The upload is announced with an x_afile message carrying keys
                                // and file name; then p0 holds the getFileSyncInfo result and p1
                                // to pN the chunks, each send waiting for the receiver's reply.
                                // With x_afsteps 3 the messages are p0, p1, p2, p3 and
                                // getFileChunk is called for 0, 1 and 2. An unparsable step count
                                // sends only p0.
                                String strSendXML = CommonUtils.toXml("x_afolkey", strAndroidKey);
                                if (!CommonUtils.isEmpty(strOutlookKey)) {
                                    strSendXML = strSendXML + CommonUtils.toXml("x_afankey", strOutlookKey);
                                }
                                strSendXML = strSendXML + CommonUtils.toXml("x_afItemOrgDate", strOrgDate);
                                strSendXML = CommonUtils.toXml("x_afile",
                                        strSendXML + CommonUtils.toXml("x_afname", effectiveAttachedFiles.attachedFiles.get(iFileIndex).file.getName()));
                                Logger.log("handleV2VItemProcessReply strSendXML:" + strSendXML);
                                sendMessage(strSendXML);
                                readFromSocket();
                                String sendFileName = effectiveAttachedFiles.attachedFiles.get(iFileIndex).file.getName();
                                Logger.log("Sending fileName:" + sendFileName);
                                String strContent = AttachmentUtils.getFileSyncInfo(context, effectiveAttachedFiles.attachedFiles.get(iFileIndex).file);
                                Logger.log("strContent p0:" + strContent);
                                String strSteps = CommonUtils.getXmlValue(strContent, "x_afsteps");
                                int steps = 0;
                                try {
                                    steps = Integer.parseInt(strSteps);
                                } catch (Exception ec) {
                                    ;
                                }
                                sendXml(CommonUtils.toXml("x_afname", sendFileName + ".p0") + CommonUtils.toXml("x_afcontent", strContent), v2vCipher);
                                readFromSocket();
                                for (int chunkId = 1; chunkId <= steps; chunkId++) {
                                    Logger.log("Sending chunkId:" + chunkId);
                                    String strChunk = effectiveAttachedFiles.getFileChunk(iFileIndex, chunkId - 1);
                                    sendXml(CommonUtils.toXml("x_afname", sendFileName + ".p" + chunkId) + CommonUtils.toXml("x_afcontent", strChunk), v2vCipher);
                                    readFromSocket();
                                }
                                sendRaw("Process Attachment, end of attachment");
                                // The receiver answers the end marker with its key under
                                // x_afolkey; sync info is saved only when that differs from the
                                // stored peer key.
                                String strNewOutlookKey = CommonUtils.getXmlValue(readFromSocket(), "x_afolkey");
                                if (!CommonUtils.isSame(effectiveAttachedFiles.attachedFiles.get(iFileIndex).outlookKey, strNewOutlookKey)) {
                                    effectiveAttachedFiles.attachedFiles.get(iFileIndex).outlookKey = strNewOutlookKey;
                                    effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, itemType, machineName, itemGuid);
                                }
                            } else {
                                Logger.log("handleV2VItemProcessReply, file doesn't exist:"
                                        + effectiveAttachedFiles.attachedFiles.get(iFileIndex).file.getAbsolutePath());
                            }
                        }
                        // Code "3" only corrects the stored peer key of the first file whose local
                        // key matches; no file data moves.
                        if (CommonUtils.isSame(strCode, "3")) {
                            for (int i2 = 0; i2 < effectiveAttachedFiles.attachedFiles.size(); i2++) {
                                if (CommonUtils.isSame(effectiveAttachedFiles.attachedFiles.get(i2).androidKey, strAndroidKey)) {
                                    Logger.log("handleV2VItemProcessReply  attached_files found, by file_android_key.");
                                    if (!CommonUtils.isSame(effectiveAttachedFiles.attachedFiles.get(i2).outlookKey, strOutlookKey)) {
                                        Logger.log("handleV2VItemProcessReply update Outlook Key");
                                        effectiveAttachedFiles.attachedFiles.get(i2).outlookKey = strOutlookKey;
                                        effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, itemType, effectiveAttachedFiles.sourceKey, effectiveAttachedFiles.entryIdKey);
                                    }
                                    break;
                                }
                            }
                        }
                        // Only the first matching deleted entry is removed; the sync info and the
                        // item's attachment list are then saved with filesDeleted set.
                        if (CommonUtils.isSame(strCode, "2")) {
                            Logger.log("strAndroidKey:" + strAndroidKey);
                            if (!CommonUtils.isEmpty(strAndroidKey)) {
                                for (int i2 = 0; i2 < effectiveAttachedFiles.deletedFiles.size(); i2++) {
                                    Logger.log("handleV2VItemProcessReply deleted_files.get(" + i2
                                            + ").file_andorid_key:" + effectiveAttachedFiles.deletedFiles.get(i2).androidKey);
                                    if (CommonUtils.isSame(effectiveAttachedFiles.deletedFiles.get(i2).androidKey, strAndroidKey)) {
                                        effectiveAttachedFiles.deletedFiles.remove(i2);
                                        effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, itemType, effectiveAttachedFiles.sourceKey, effectiveAttachedFiles.entryIdKey);
                                        effectiveAttachedFiles.filesDeleted = true;
                                        db.saveAttachedFiles(itemType, effectiveAttachedFiles.itemRowId, effectiveAttachedFiles, false);
                                        Logger.log("Key is removed from deleted list");
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception ec) {
                        Logger.log("handleV2VItemProcessReply Item Error:" + ec.getMessage());
                    }
                }
            }
        } catch (Exception ec) {
            Logger.log("handleV2VItemProcessReply Error:" + ec.getMessage());
        }
        // Sent even when the reply named no files or processing failed, so the peer always
        // receives the terminator that ends its file loop.
        try {
            sendMessage(CommonUtils.toXml("x_afile", ""));
            readFromSocket();
        } catch (Exception ec) {
            Logger.log("handleV2VItemProcessReply End Error:" + ec.getMessage());
        }
        return -1L;
    }

    /**
     * Applies one received item to the database and reports through itemID: resultCode 1 for an
     * insert, 2 for an update, 0 when the update call reports no change, -1 with a message for a
     * rejected item. Items without a GUID or with an invalid lmt are rejected, deleteflag 1 goes
     * to processItemDelete, and an existing row, found by GUID with an id above 0, is replaced
     * only when the incoming lmt isNewer than the stored one. syncStats counters and latest times
     * change only on success.
     */
    private void processItemUpdate(String strXML, ItemDetails itemID) {
        try {
            Logger.log("ProcessItemUpdate message_xml:" + strXML);
            String strType = CommonUtils.getXmlValue(strXML, "item_type");
            int iItemType = Integer.parseInt(strType);
            String strGUID = CommonUtils.getXmlValue(strXML, "item_guid");

            if (CommonUtils.isEmpty(strGUID)) {
                Logger.log("Guid is null, skip");
                itemID.resultCode = -1;
                itemID.message = "Empty GUID";
                return;
            }

            // A missing or unparsable deleteflag counts as 0.
            int iDelete = 0;
            try {
                String strIsDelete = CommonUtils.getXmlValue(strXML, "deleteflag");
                if (!CommonUtils.isEmpty(strIsDelete))
                    iDelete = Integer.parseInt(strIsDelete);

            } catch (Exception ec) {
                iDelete = 0;
            }

            // Deletes return here, before rowId, itemType and resultCode are set by this method.
            if (iDelete == 1) {
                processItemDelete(iItemType, strGUID);
                return;
            }

            itemID.rowId = -1;
            itemID.itemType = iItemType;

            itemID.mode = 2;
            itemID.fromSync = true;

            // Categories need a display name and a valid lmtime. An existing category is updated
            // when its stored lmtime is empty or older; a new one is inserted and then given the
            // incoming GUID through updateField.
            if (iItemType == 7) { //category
                GroupItem ce = new GroupItem();
                ce.displayName = CommonUtils.getXmlValue(strXML, "name");
                ce.colorCode = CommonUtils.getXmlValue(strXML, "olcolorcode");
                String ceLmt = CommonUtils.getXmlValue(strXML, "lmtime");
                if (CommonUtils.isEmpty(ce.displayName)) {
                    Logger.log("ProcessItemUpdate with empty title, skip import");
                    itemID.resultCode = -1;
                    itemID.message = "Empty title";
                    return;
                }
                boolean bFormatOK = CommonUtils.isValidTimestamp(ceLmt);
                if (!bFormatOK) {
                    Logger.log("ProcessItemUpdate invalid lmt.");
                    itemID.resultCode = -1;
                    itemID.message = String.format(db.context.getString(R.string.item_invalid_lmt), CommonUtils.toDisplayText(ce.displayName));
                    return;
                }

                String strItemGUID = strGUID;
                long tmpRowID = db.getRowIdByGuid("categories", strItemGUID);
                Logger.log("ProcessItemUpdate tmpRowID:" + tmpRowID);
                if (tmpRowID > 0) {
                    Logger.log("ProcessItemUpdate updating category:" + tmpRowID);
                    GroupItem db_ce = db.getCategory(tmpRowID);
                    String dbLmt = db.getColumnValue("categories", tmpRowID, "lmtime");
                    if (db_ce == null) {
                        Logger.log("autoimport ce is null:" + tmpRowID);
                    }
                    if (db_ce != null) {
                        Logger.log("ProcessItemUpdate sender  lmt:" + ceLmt);
                        Logger.log("ProcessItemUpdate Local   lmt:" + dbLmt);
                        if (CommonUtils.isEmpty(dbLmt) || CommonUtils.isNewer(ceLmt, dbLmt)) {
                            if (db.updateCategory(-1L, tmpRowID, ce, null, null, "False", 1, itemID)) {
                                itemID.rowId = tmpRowID; //get row id
                                itemID.resultCode = 2;
                                Logger.log("autoimport category is updated");
                                syncSession.syncStats.categoriesUpdated++;
                                syncSession.syncStats.updateLastModified(iItemType, ceLmt);
                            } else {
                                itemID.rowId = -1;
                                itemID.resultCode = 0;
                                Logger.log("autoimport category, not change.");
                            }
                        } else {
                            itemID.resultCode = -1;
                            itemID.message = "Item on device is the latest.";
                            Logger.log("ProcessItemUpdate updating category:" + itemID.message);
                        }
                    } else {
                        itemID.resultCode = -1;
                        itemID.message = "Cannot find Item";
                        Logger.log("ProcessItemUpdate updating category:" + itemID.message);
                    }
                } else {
                    long newid = db.insertCategory(ce, null, null, 1, itemID);
                    db.updateField("categories", newid, "item_guid", strGUID);
                    itemID.rowId = newid;
                    itemID.resultCode = 1;
                    Logger.log("autoimport category created newid:" + newid);
                    if (newid >= 0) {
                        syncSession.syncStats.categoriesAdded++;
                        syncSession.syncStats.updateLastModified(iItemType, ceLmt);
                    }
                }
            }
            // Tasks are parsed from the whole message; entry id and store id are cleared, the
            // primary folder is set to -1 and the GUID attached before the title and lmt checks
            // run.
            if (iItemType == 3) {//tasks
                TaskItem te = new TaskItem();
                te.loadXml(strXML);
                te.toLocalReminder();
                te.entryId = null;
                te.storeId = null;
                te.primaryFolder = -1;
                te.guid = strGUID;
                te.dumpToLog();

                if (CommonUtils.isEmpty(te.subject)) {
                    Logger.log("ReceiveMessage with empty title, skip import");
                    itemID.resultCode = -1;
                    itemID.message = "Empty title";
                    return;
                }
                boolean bFormatOK = CommonUtils.isValidTimestamp(te.lastModified);
                if (!bFormatOK) {
                    itemID.resultCode = -1;
                    itemID.message = String.format(db.context.getString(R.string.item_invalid_lmt), CommonUtils.toDisplayText(te.lastModified));
                    return;
                }

                long tmpRowID = db.getRowIdByGuid("tasks", strGUID);
                if (tmpRowID > 0) {
                    TaskItem tmpTask = db.getTask(tmpRowID, false);
                    if (tmpTask == null) {
                        Logger.log("autoimport tmpTask is null:" + tmpRowID);
                    }
                    if (tmpTask != null) {
                        Logger.log("te.lmt (remote):" + te.lastModified);
                        Logger.log("tmpTask.lmt (local):" + tmpTask.lastModified);
                        if (CommonUtils.isNewer(te.lastModified, tmpTask.lastModified)) {
                            if (db.updateTask(tmpRowID, te, null, 1, false, true, itemID)) {
                                itemID.rowId = tmpRowID;
                                itemID.resultCode = 2;
                                Logger.log("autoimport task is updated");
                                syncSession.syncStats.tasksUpdated++;
                                syncSession.syncStats.updateLastModified(iItemType, te.lastModified);

                                // When NetworkUtils.isAlwaysAvailable holds, any pending draft for
                                // the updated row is deleted: type 3 here, 1 for notes and 4 for
                                // contacts.
                                if (NetworkUtils.isAlwaysAvailable(context)) {
                                    DraftStore.deleteDraft(context, 3, tmpRowID);
                                }
                            } else {
                                itemID.rowId = -1;
                                itemID.resultCode = 0;
                                Logger.log("autoimport task, not change.");
                            }
                        } else {
                            itemID.resultCode = -1;
                            itemID.message = "Item on device is the latest.";
                        }
                    } else {
                        itemID.resultCode = -1;
                        itemID.message = "Cannot find Item";
                    }
                } else {
                    long newid = db.insertTask(te, te.primaryFolder, null, 1, itemID);
                    itemID.rowId = newid;
                    itemID.resultCode = 1;
                    Logger.log("autoimport task created newid:" + newid);
                    if (newid >= 0) {
                        syncSession.syncStats.tasksAdded++;
                        syncSession.syncStats.updateLastModified(iItemType, te.lastModified);
                    }
                }
            }
            // The event is parsed from the nested events value only to check its lmt; update and
            // insert receive the full message. On update the old details are cleared first, an irc
            // above 0 counts as success, and itemID.rowId keeps whatever updateEventFromXml stored
            // in it.
            if (iItemType == 2) {//events
                String strRecurrData = CommonUtils.getXmlValue(strXML, "events");
                EventData ce = new EventData();
                ce.loadXml(db.context, strRecurrData, false);
                ce.guid = strGUID;
                ce.prepare();

                boolean bFormatOK = CommonUtils.isValidTimestamp(ce.lastModifiedTime);
                if (!bFormatOK) {
                    itemID.resultCode = -1;
                    itemID.message = String.format(db.context.getString(R.string.item_invalid_lmt), CommonUtils.toDisplayText(ce.lastModifiedTime));
                    return;
                }
                String tmpString = strGUID;
                long tmpRowID = db.getRowIdByGuid("events", tmpString);
                Logger.log("createEvent tmpRowID:" + tmpRowID);
                itemID.guid = strGUID;
                if (tmpRowID > 0) {
                    EventData tmpEvent = db.getEvent(tmpRowID, false);
                    if (tmpEvent != null) {
                        if (CommonUtils.isNewer(ce.lastModifiedTime, tmpEvent.lastModifiedTime)) {
                            Logger.log("createEvent updateEventFromXML");
                            db.clearEventDetails("events", tmpRowID);
                            int irc = db.updateEventFromXml(null, strXML, -1L, -1L, null, 1, false, false, null, itemID);

                            if (irc > 0) {
                                itemID.rowId = itemID.rowId;
                                itemID.resultCode = 2;
                                Logger.log("autoimport event is updated");
                                syncSession.syncStats.eventsUpdated++;
                                syncSession.syncStats.updateLastModified(iItemType, ce.lastModifiedTime);
                            } else {
                                itemID.rowId = -1;
                                itemID.resultCode = 0;
                                Logger.log("autoimport event, not change.");
                            }
                        } else {
                            itemID.resultCode = -1;
                            itemID.message = db.context.getString(R.string.item_too_old);
                        }
                    } else {
                        itemID.resultCode = -1;
                        itemID.message = "Cannot find Item";
                    }
                } else {//not exist
                    // The insert reports its row through itemID; resultCode is 1 either way, but
                    // the counter and latest time move only when that id is 0 or more.
                    db.insertEventFromXml(null, strXML, -1L, -1L, null, 1, false, null, itemID);
                    itemID.rowId = itemID.rowId;
                    itemID.resultCode = 1;
                    Logger.log("autoimport event created");
                    if (itemID.rowId >= 0) {
                        syncSession.syncStats.eventsAdded++;
                        syncSession.syncStats.updateLastModified(iItemType, ce.lastModifiedTime);
                    }
                }
            }
            // Notes are rebuilt field by field; a title and a valid lmtime are required, and lmt
            // is passed to both update and insert so the stored time equals the peer's.
            if (iItemType == 1) {//notes
                String lmt, title, slink_guids, slink_links, body, categories;

                lmt = CommonUtils.getXmlValue(strXML, "lmtime");
                title = CommonUtils.getXmlValue(strXML, "title");
                slink_links = CommonUtils.getXmlValue(strXML, "slink_links");
                slink_guids = CommonUtils.getXmlValue(strXML, "slink_guids");
                body = CommonUtils.getXmlValue(strXML, "body");
                categories = CommonUtils.getXmlValue(strXML, "categories");

                ItemEntity ne = new ItemEntity();
                ne.title = title;
                ne.lmt = lmt;
                ne.body = body;
                ne.category = categories;
                ne.itemGuid = strGUID;
                ne.linkGuids = slink_guids;
                ne.linkLinks = slink_links;
                ne.logDetails();
                if (CommonUtils.isEmpty(ne.title)) {
                    itemID.resultCode = -1;
                    itemID.message = "Empty title";
                    return;
                }
                boolean bFormatOK = CommonUtils.isValidTimestamp(ne.lmt);
                if (!bFormatOK) {
                    itemID.resultCode = -1;
                    itemID.message = String.format(db.context.getString(R.string.item_invalid_lmt), CommonUtils.toDisplayText(ne.lmt));
                    return;
                }

                long tmpRowID = db.getRowIdByGuid("notes", strGUID);
                if (tmpRowID > 0) {
                    ItemEntity tmpNote = db.getNote(tmpRowID, false);
                    if (tmpNote != null) {
                        Logger.log("ne.lmt (remote):" + ne.lmt);
                        Logger.log("tmpNote.lmt (local):" + tmpNote.lmt);
                        if (CommonUtils.isNewer(ne.lmt, tmpNote.lmt)) {
                            if (db.updateNote(tmpRowID, title, body, categories, slink_guids, slink_links, null, null, 1, lmt, itemID)) {
                                itemID.rowId = tmpRowID;
                                itemID.resultCode = 2;
                                Logger.log("autoimport note is updated");
                                syncSession.syncStats.notesUpdated++;
                                syncSession.syncStats.updateLastModified(iItemType, ne.lmt);

                                if (NetworkUtils.isAlwaysAvailable(db.context)) {
                                    DraftStore.deleteDraft(db.context, 1, tmpRowID);
                                }
                            } else {
                                itemID.rowId = -1;
                                itemID.resultCode = 0;
                                Logger.log("autoimport note, not change.");
                            }
                        } else {
                            itemID.resultCode = -1;
                            itemID.message = db.context.getString(R.string.item_too_old);
                        }
                    } else {
                        itemID.resultCode = -1;
                        itemID.message = "Cannot find Item";
                    }
                } else {
                    long newid = db.insertNote(ne, 1L, "", "", 1, lmt, itemID);
                    itemID.rowId = newid;
                    itemID.resultCode = 1;
                    Logger.log("autoimport note created newid:" + newid);
                    if (newid >= 0) {
                        syncSession.syncStats.notesAdded++;
                        syncSession.syncStats.updateLastModified(iItemType, ne.lmt);
                    }
                }
            }
            // The GUID is kept in spareTextOne and looked up there; a contact needs a valid lmt
            // and then a non-empty fileAs before anything is written.
            if (iItemType == 4) {//contacts
                ContactData ce = new ContactData();
                ce.loadXml(db, strXML, -1L, true, false, false);
                ce.isSyncImport = true;
                ce.spareTextOne = strGUID;
                boolean bFormatOK = CommonUtils.isValidTimestamp(ce.lastModifiedTime);
                if (!bFormatOK) {
                    itemID.resultCode = -1;
                    itemID.message = String.format(db.context.getString(R.string.item_invalid_lmt), CommonUtils.toDisplayText(ce.lastModifiedTime));
                    return;
                }
                long tmpRowID = db.getRowIdByGuid("contacts", ce.spareTextOne);
                //Contacts must have FileAs
                if (CommonUtils.isEmpty(ce.fileAs)) {
                    itemID.resultCode = -1;
                    itemID.message = "ReceiveMessage with empty FielAs, skip import";
                    return;
                }

                if (tmpRowID > 0) {
                    ContactData tmpContact = db.getContact(tmpRowID, false);
                    if (tmpContact != null) {
                        Logger.log("contactCE.lmt (remote):" + ce.lastModifiedTime);
                        Logger.log("tmpContact.lmt (local):" + tmpContact.lastModifiedTime);
                        if (CommonUtils.isNewer(ce.lastModifiedTime, tmpContact.lastModifiedTime)) {
                            ce.isSyncImport = true;
                            if (db.updateContact(tmpRowID, ce, null, null, 1, ce.lastModifiedTime, true, itemID)) {
                                itemID.rowId = tmpRowID;
                                itemID.resultCode = 2;
                                Logger.log("autoimport contact is updated");
                                syncSession.syncStats.contactsUpdated++;
                                syncSession.syncStats.updateLastModified(iItemType, ce.lastModifiedTime);

                                if (NetworkUtils.isAlwaysAvailable(context)) {
                                    DraftStore.deleteDraft(context, 4, tmpRowID);
                                }
                            } else {
                                itemID.rowId = -1;
                                itemID.resultCode = 0;
                                Logger.log("autoimport contact, not change.");
                            }
                        } else {
                            itemID.resultCode = -1;
                            itemID.message = db.context.getString(R.string.item_too_old);
                        }
                    } else {
                        itemID.resultCode = -1;
                        itemID.message = "Cannot find Item";
                    }
                } else {
                    long newid = db.insertContact(ce, -1L, null, null, 1, ce.lastModifiedTime, false, itemID);
                    itemID.rowId = newid;
                    itemID.resultCode = 1;
                    Logger.log("autoimport contact created newid:" + newid);
                    if (newid >= 0) {
                        syncSession.syncStats.contactsAdded++;
                        syncSession.syncStats.updateLastModified(iItemType, ce.lastModifiedTime);
                    }
                }
            }
        } catch (Exception ec) {
            Logger.log("AutoImportHandleUpdate Error:" + ec.getMessage());
        }
    }

    /**
     * Deletes the row of the given type with this GUID when one is found (id 0 or more) and counts
     * it in syncStats for its table; a missing row leaves everything unchanged.
     */
    private void processItemDelete(int iItemType, String guid) {
        try {
            Logger.log("ProcessItemDelete itemType/guid:" + iItemType + "/" + guid);
            String table = "";
            ItemDetails itemID = new ItemDetails();
            itemID.mode = 2;
            table = CommonUtils.getTableName(iItemType);

            long tmpRowID = db.getRowIdByGuid(table, guid);
            Logger.log("ProcessItemDelete tmpRowID:" + tmpRowID);
            if (tmpRowID >= 0) {
                db.deleteItem(table, tmpRowID, false, itemID);
                Logger.log("ProcessItemDelete guid is deleted.");
                if (table.compareTo("categories") == 0) {
                    syncSession.syncStats.categoriesDeleted++;
                } else if (table.compareTo("notes") == 0) {
                    syncSession.syncStats.notesDeleted++;
                } else if (table.compareTo("tasks") == 0) {
                    syncSession.syncStats.tasksDeleted++;
                } else if (table.compareTo("events") == 0) {
                    syncSession.syncStats.eventsDeleted++;
                } else if (table.compareTo("contacts") == 0) {
                    syncSession.syncStats.contactsDeleted++;
                }
            }
        } catch (Exception ec) {
            Logger.log("ProcessItemDelete Error:" + ec.getMessage());
        }
    }

    /**
     * Serves a file request from a peer: resolves the item by GUID for types 1 to 4, checks access
     * for buddyId, sends this device's store key and the item id, and after an accepting reply
     * streams the file from aEntity.nextSyncIndex on. Returns true when the request was answered,
     * including refusals with sync_result_code -311 for an unknown item and -220 for a buddy
     * without access, which the download method turns into msg_status 13. Returns false when the
     * file is not found or an error occurs.
     */
    public boolean syncV2VFileToPeer(String vo_android_key, String strXML) {
        try {
            Logger.log("SyncV2VFile2OtherVCO source_key:" + vo_android_key);
            Logger.log("SyncV2VFile2OtherVCO strSyncFile:" + strXML);
            AttachSyncEntity aEntity = new AttachSyncEntity();
            aEntity.loadXML(context, strXML);

            // A missing or non-numeric x_afItemType throws, and the method returns false without
            // answering.
            aEntity.itemType = Integer.parseInt(CommonUtils.getXmlValue(strXML, "x_afItemType"));

            //Get Row id from entryID
            long tmpRowID = -1;
            if (aEntity.itemType == 3)
                tmpRowID = db.getRowIdByGuid("tasks", aEntity.itemEntryId);
            else if (aEntity.itemType == 1)
                tmpRowID = db.getRowIdByGuid("notes", aEntity.itemEntryId);
            else if (aEntity.itemType == 2)
                tmpRowID = db.getRowIdByGuid("events", aEntity.itemEntryId);
            else if (aEntity.itemType == 4)
                tmpRowID = db.getRowIdByGuid("contacts", aEntity.itemEntryId);
            aEntity.itemRowid = tmpRowID;
            Logger.log("SyncV2VFile2OtherVCO aEntity.item_rowid:" + aEntity.itemRowid);
            Logger.log("SyncV2VFile2OtherVCO aEntity.next_sync_index:" + aEntity.nextSyncIndex);
            // Other item types keep row -1 and are refused here with -311.
            if (aEntity.itemRowid < 0) {   //cannot find the row, skip file sync
                Logger.log("SyncV2VFile2OtherVCO invalid rowid, skip");
                strXML = CommonUtils.toXml("sync_result_code", Integer.toString(-311));
                sendMessage(strXML);
                readFromSocket();
                return true;
            }

            // Access is checked against the buddy authenticated in handleV2VInitCommunication; a
            // refusal sends -220 and still returns true.
            boolean isAllowed = MessageHelper.isSenderAllowRead(db, aEntity.itemType, aEntity.itemRowid, buddyId);
            Logger.log("SyncV2VFile2OtherVCO isAllowed:" + isAllowed);
            if (!isAllowed) {
                Logger.log("User is not member of the item, skip");
                strXML = CommonUtils.toXml("sync_result_code", Integer.toString(-220));
                sendMessage(strXML);
                readFromSocket();
                return true;
            }

            String is_key = CommonUtils.getDeviceStoreKey(context);
            String strMessage = CommonUtils.toXml("x_iskey", is_key) + CommonUtils.toXml("x_afItemEntryID", aEntity.itemEntryId);
            sendMessage(strMessage);
            strMessage = readFromSocket();
            // Any reply that isTrue rejects, such as the "False" the download method sends when it
            // has no attachment set, ends the request with true and nothing more sent.
            boolean isRowIDValid = CommonUtils.isTrue(strMessage);
            if (!isRowIDValid) return true;

            AttachmentManager am = new AttachmentManager(context);
            am.sourceKey = vo_android_key;
            am.entryIdKey = aEntity.itemEntryId;
            am.loadAttachmentsSyncInfo(db, aEntity.itemRowid, aEntity.itemType, am.sourceKey, am.entryIdKey);
            ItemAttachments effectiveAttachedFiles = am.getEffectiveAttachedFiles(db, aEntity.itemOrgDate);
            int iFileIndex;
            boolean bFound = false;
            if (effectiveAttachedFiles != null) {
                bFound = false;
                iFileIndex = -1;
                for (int i = 0; i < effectiveAttachedFiles.attachedFiles.size(); i++) {
                    if (CommonUtils.isSame(effectiveAttachedFiles.attachedFiles.get(i).androidKey, aEntity.androidKey)) {
                        iFileIndex = i;
                        bFound = true;
                        break;
                    }
                }
            } else {
                bFound = false;
                iFileIndex = -1;
            }

            if (effectiveAttachedFiles != null && bFound) {    //same copy is founded
                Logger.log("Sending file, handle send file request");
                String sendFileName = effectiveAttachedFiles.attachedFiles.get(iFileIndex).file.getName();
                Logger.log("Sending fileName:" + sendFileName);
                String strInfoXML = AttachmentUtils.getFileSyncInfo(context, effectiveAttachedFiles.attachedFiles.get(iFileIndex).file);

                Logger.log("strContent p0:" + strInfoXML);

                String strSteps = CommonUtils.getXmlValue(strInfoXML, "x_afsteps");
                int steps = 0;
                try {
                    steps = Integer.parseInt(strSteps);
                } catch (Exception ec) {
                    ;
                }

                // nextSyncIndex travels inside the p0 content so the receiver starts counting
                // where this side resumes. Content is encrypted with cipher when set; an
                // encryption error sends empty content.
                String encContent = strInfoXML + CommonUtils.toXml("x_afNextSyncIndex", Integer.toString(aEntity.nextSyncIndex));
                try {
                    if (cipher != null)
                        encContent = cipher.encrypt(encContent);
                } catch (Exception ec) {
                    encContent = "";
                }
                strMessage = CommonUtils.toXml("x_afname", sendFileName + ".p0") + CommonUtils.toXml("x_afcontent", encContent);
                sendMessage(strMessage);
                readFromSocket();

                StatusMessenger.sendStatusMessage(this.handler, "Sending File: " + sendFileName);

                int totalSteps;
                Logger.log("aEntity.next_sync_index/steps:" + aEntity.nextSyncIndex + "/" + steps);
                totalSteps = steps;
                // Resuming: with steps 10 and nextSyncIndex 4, messages p5 to p10 carry chunks 4
                // to 9, six in all, matching a receiver loop from 4 to 9.
                for (int chunkId = aEntity.nextSyncIndex + 1; chunkId <= totalSteps; chunkId++) {
                    StatusMessenger.sendStatusProgress(this.handler, chunkId + 1, totalSteps);
                    String strContent2 = effectiveAttachedFiles.getFileChunk(iFileIndex, chunkId - 1);
                    try {
                        if (cipher != null)
                            strContent2 = cipher.encrypt(strContent2);
                    } catch (Exception ec) {
                        strContent2 = "";
                    }

                    strMessage = CommonUtils.toXml("x_afname", sendFileName + ".p" + chunkId) + CommonUtils.toXml("x_afcontent", strContent2);
                    sendMessage(strMessage);
                    readFromSocket();
                }

                StatusMessenger.sendStatusProgress(this.handler, 100, 100);

                // After "DONE" the peer answers with a key under x_afolkey; the stored pairing is
                // rewritten only when it changed.
                sendRaw("DONE");
                String strXMLOutLookKeyList = readFromSocket();
                Logger.log("SyncSendAttachmentToVCO receive the OutlookKey, strXML:" + strXMLOutLookKeyList);
                String strOutlookKey = CommonUtils.getXmlValue(strXMLOutLookKeyList, "x_afolkey");

                Logger.log("SyncSendAttachmentToVCO receive the OutlookKey, strOutlookKey (from sender):" + strOutlookKey);
                Logger.log("SyncSendAttachmentToVCO receive the OutlookKey, strOutlookKey (local):" + effectiveAttachedFiles.attachedFiles.get(iFileIndex).outlookKey);
                if (!CommonUtils.isSame(effectiveAttachedFiles.attachedFiles.get(iFileIndex).outlookKey, strOutlookKey)) {
                    Logger.log("SyncSendAttachmentToVCO, updating SyncInfo.");
                    effectiveAttachedFiles.attachedFiles.get(iFileIndex).outlookKey = strOutlookKey;
                    effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, aEntity.itemType, vo_android_key, effectiveAttachedFiles.entryIdKey);
                }
                Logger.log("SyncV2VFile2OtherVCO returning to main loop.");
                return true;
            }
            Logger.log("bFound:" + bFound);
            Logger.log("Cannot find the effectiveAttachedFiles or cannot file the item by android_key, skip this item.");
        } catch (Exception ec) {
            Logger.log("SyncV2VFile2OtherVCO Error:" + ec.getMessage());
        }
        return false;
    }

    /**
     * Uploads one local attachment to the peer, resuming after nextSyncIndex. It sends a
     * MSG_ACTION 1020 request with keys, name, original date, resume point and optional lmt,
     * learns the peer's store key and item id, answers "True" or "False" for whether the file was
     * found, then sends p0 and the remaining chunks and stores the key and lmtime the peer
     * returns. Returns 1 on completion, 0 when skipped, -1 on an error in the transfer.
     */
    public int syncFileToOutlook(long syncId, int syncCode, long messageRowId, String messageParam, AttachSyncEntity attachSyncEntity) {
        String strMessage = "";
        ItemAttachments effectiveAttachedFiles = null;
        int iFileIndex, steps, chunkId;
        String strContent, strContent2;
        String vo_android_key, strItemID;
        try {
            Logger.log("SyncFileToOutlook : " + attachSyncEntity.getXML());
            readFromSocket();
            String aFileXml = CommonUtils.toXml("MSG_ACTION", Integer.toString(1020))
                    + CommonUtils.toXml("x_afankey", attachSyncEntity.androidKey)
                    + CommonUtils.toXml("x_afolkey", attachSyncEntity.outlookKey)
                    + CommonUtils.toXml("x_afItemEntryID", attachSyncEntity.itemEntryId)
                    + CommonUtils.toXml("x_afname", attachSyncEntity.fileAttach.getName())
                    + CommonUtils.toXml("x_afItemOrgDate", attachSyncEntity.itemOrgDate)
                    + CommonUtils.toXml("x_afNextSyncIndex", Integer.toString(attachSyncEntity.nextSyncIndex));
            if (attachSyncEntity.lmt != null) {
                aFileXml = aFileXml + CommonUtils.toXml("x_aflmt", CommonUtils.formatTimestamp(attachSyncEntity.lmt));
            }

            sendMessage(CommonUtils.toXml("x_afile", aFileXml));

            String strResponse = readMessage();
            vo_android_key = CommonUtils.getXmlValue(strResponse, "x_iskey");
            strItemID = CommonUtils.getXmlValue(strResponse, "x_afItemEntryID");
            // An empty x_iskey means the peer will not take the file, so the transfer ends with
            // "END THIS ATTACHMENT".
            if (CommonUtils.isEmpty(vo_android_key)) {
                sendRaw("END THIS ATTACHMENT");
                return 0;
            }

            AttachmentManager am = new AttachmentManager(context);
            am.sourceKey = vo_android_key;
            am.entryIdKey = strItemID;

            am.loadAttachmentsSyncInfo(db, attachSyncEntity.itemRowid, attachSyncEntity.itemType, am.sourceKey, am.entryIdKey);
            effectiveAttachedFiles = am.getEffectiveAttachedFiles(db, attachSyncEntity.itemOrgDate);

            boolean bFound = false;
            if (effectiveAttachedFiles != null) {
                bFound = false;
                iFileIndex = -1;
                for (int i = 0; i < effectiveAttachedFiles.attachedFiles.size(); i++) {
                    if (CommonUtils.isSame(effectiveAttachedFiles.attachedFiles.get(i).androidKey, attachSyncEntity.androidKey)) {
                        iFileIndex = i;
                        bFound = true;
                        break;
                    }
                }
            } else {
                bFound = false;
                iFileIndex = -1;
            }

            // The file is matched by its local key within the attachment set for the original
            // date; without a match the peer is told "False" and nothing is sent.
            if ((effectiveAttachedFiles == null) || (!bFound)) {
                Logger.log("bFound:" + bFound);
                Logger.log("Cannot find the effectiveAttachedFiles or cannot file the item by android_key, skip this item.");
                sendRaw("False");
                return 0;
            }
            sendRaw("True");
            readFromSocket();
            Logger.log("Sending file, handle send file request");

            String sendFileName = effectiveAttachedFiles.attachedFiles.get(iFileIndex).file.getName();
            Logger.log("Sending fileName:" + sendFileName);

            strContent = AttachmentUtils.getFileSyncInfo(context, effectiveAttachedFiles.attachedFiles.get(iFileIndex).file);
            Logger.log("strContent p0:" + strContent);
            strContent2 = CommonUtils.getXmlValue(strContent, "x_afsteps");
            steps = 0;
            try {
                steps = Integer.parseInt(strContent2);
            } catch (Exception ec) {
                ;
            }
            try {
                if (cipher != null)
                    strContent = cipher.encrypt(strContent);
            } catch (Exception ec) {
                strContent = "";
            }
            sendMessage(CommonUtils.toXml("x_afname", sendFileName + ".p0") + CommonUtils.toXml("x_afcontent", strContent));
            StatusMessenger.sendStatusMessage(this.handler, "Sending File: " + sendFileName);
            Logger.log("SyncFileToOutlook aEntity.next_sync_index/steps:" + attachSyncEntity.nextSyncIndex + "/" + steps);
            // Before each chunk the peer's reply is read; when it isTrue, chunkId - 1 is reported
            // through SyncMessageSender as the resume point. With nextSyncIndex 2 and steps 5,
            // messages p3, p4 and p5 carry chunks 2, 3 and 4.
            for (chunkId = attachSyncEntity.nextSyncIndex + 1; chunkId <= steps; chunkId++) {

                StatusMessenger.sendStatusProgress(this.handler, chunkId + 1, steps);

                if (CommonUtils.isTrue(readFromSocket())) {
                    attachSyncEntity.nextSyncIndex = chunkId - 1;
                    SyncMessageSender.sendAttachmentToOutlook(db, messageParam, syncCode, attachSyncEntity, false, messageRowId);
                }

                strContent2 = effectiveAttachedFiles.getFileChunk(iFileIndex, chunkId - 1);
                try {
                    if (cipher != null)
                        strContent2 = cipher.encrypt(strContent2);
                } catch (Exception ec) {
                    strContent2 = "";
                }

                sendMessage(CommonUtils.toXml("x_afname", sendFileName + ".p" + chunkId) + CommonUtils.toXml("x_afcontent", strContent2));
            }

            StatusMessenger.sendStatusProgress(this.handler, 100, 100);

            // The peer's final reply carries the key under x_afolkey and may carry lmtime; it is
            // echoed back before being used.
            strMessage = readFromSocket();
            Logger.log("Process Attachment Response:" + strMessage);
            sendRaw("Process Attachment Response:" + strMessage);
            String strOutlookKey = CommonUtils.getXmlValue(strMessage, "x_afolkey");

            if (!CommonUtils.isSame(effectiveAttachedFiles.attachedFiles.get(iFileIndex).outlookKey, strOutlookKey)) {
                effectiveAttachedFiles.attachedFiles.get(iFileIndex).outlookKey = strOutlookKey;
                //Update sync info in Android DB
                effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, attachSyncEntity.itemType, vo_android_key, strItemID);
            }

            //Update DB position on server
            attachSyncEntity.nextSyncIndex = chunkId - 1;
            // The index set just above is chunkId - 1 with chunkId one past the last chunk, so it
            // equals steps after a full run and stays at the old resume point when no chunk was
            // left.
            SyncMessageSender.sendAttachmentToOutlook(db, messageParam, syncCode, attachSyncEntity, false, messageRowId);

        } catch (Exception ec) {
            Logger.log("SyncFileToOutlook Error:" + ec.getMessage());
            return -1;
        }

        // When the final reply carries lmtime, syncCode 2 stores it through updateSyncLmt for
        // syncId and other codes through updateItemLmt. For events (type 2) with an original date
        // the row of the resolved attachment set is stamped too. Errors here are ignored and 1 is
        // still returned.
        try {
            String lmt = CommonUtils.getXmlValue(strMessage, "lmtime");
            Logger.log("Update LMT:" + lmt);
            if (!CommonUtils.isEmpty(lmt)) {
                if (syncCode == 2) {
                    db.updateSyncLmt(syncId, CommonUtils.getTableName(attachSyncEntity.itemType), attachSyncEntity.itemRowid, "False", lmt);
                    if (attachSyncEntity.itemType == 2 && (!CommonUtils.isEmpty(attachSyncEntity.itemOrgDate)) && effectiveAttachedFiles.itemRowId >= 0) {
                        db.updateSyncLmt(syncId, CommonUtils.getTableName(attachSyncEntity.itemType), effectiveAttachedFiles.itemRowId, "False", lmt);
                    }
                } else {
                    db.updateItemLmt(CommonUtils.getTableName(attachSyncEntity.itemType), attachSyncEntity.itemRowid, lmt);
                    if (attachSyncEntity.itemType == 2 && (!CommonUtils.isEmpty(attachSyncEntity.itemOrgDate)) && effectiveAttachedFiles.itemRowId >= 0) {
                        db.updateItemLmt(CommonUtils.getTableName(attachSyncEntity.itemType), effectiveAttachedFiles.itemRowId, lmt);
                    }
                }
                Logger.log("SyncFileToOutlook item lmt is updated.");
            }
        } catch (Exception ex) {
            //Do nothing
        }
        return 1;
    }

    /**
     * Downloads one attachment from the peer. The request is the entity's own incoming XML for
     * syncCode 1 and a MSG_ACTION 1021 x_afile message otherwise. A reply with sync_result_code
     * -220 or -311 marks the chat message with msg_status 13 and its text; otherwise chunks are
     * received from the resume index, progress is reported after each, and they are joined into
     * the file. Returns 1 on success, 0 when skipped, -1 after storing an unknown-error text in
     * msg_info.
     */
    private int syncFileFromOutlook(int syncCode, long messageRowId, String messageParam, AttachSyncEntity aEntity) {
        ItemAttachments effectiveAttachedFiles = null;
        String strContent;
        String strFileName;
        String strMessage = "";
        int steps, chunkId;
        try {
            Logger.log("SyncFileFromOutlook : " + aEntity.getXML());
            Logger.log("SyncFileFromOutlook str: " + readFromSocket());
            String outgoingXML;
            // Over the lockstep link this request is answered by a peer running syncV2VFileToPeer,
            // whose refusals and replies this method reads next.
            if (syncCode == 1) {
                outgoingXML = aEntity.getMessageXMLIncoming(syncCode);
            } else
                outgoingXML = CommonUtils.toXml("x_afile", CommonUtils.toXml("MSG_ACTION", Integer.toString(1021)) + CommonUtils.toXml("x_afolkey", aEntity.outlookKey) + CommonUtils.toXml("x_afItemEntryID", aEntity.itemEntryId) + CommonUtils.toXml("x_afItemOrgDate", aEntity.itemOrgDate) + CommonUtils.toXml("x_afNextSyncIndex", Integer.toString(aEntity.nextSyncIndex)));
            sendMessage(outgoingXML);

            strMessage = readMessage();
            String sVO_android_key = CommonUtils.getXmlValue(strMessage, "x_iskey");
            String strItemID = CommonUtils.getXmlValue(strMessage, "x_afItemEntryID");
            String errorCode = CommonUtils.getXmlValue(strMessage, "sync_result_code");
            // Only -220 and -311 end the transfer here; other codes, or one that does not parse,
            // fall through to the normal path.
            try {
                String errorMessage = "";
                if (!CommonUtils.isEmpty(errorCode)) {
                    Logger.log("strErrorCode:" + errorCode);
                    int iErrorCode = Integer.parseInt(errorCode);
                    if (iErrorCode == -220) {
                        errorMessage = MessageHelper.getSyncResultMessage(context, iErrorCode);
                        db.updateField("im_message", messageRowId, "msg_info", errorMessage);
                        db.updateIntField("im_message", messageRowId, "msg_status", 13);
                        sendRaw("END THIS ATTACHMENT");
                        return 0;
                    } else if (iErrorCode == -311) {
                        errorMessage = MessageHelper.getSyncResultMessage(context, iErrorCode);
                        db.updateField("im_message", messageRowId, "msg_info", errorMessage);
                        db.updateIntField("im_message", messageRowId, "msg_status", 13);
                        sendRaw("END THIS ATTACHMENT");
                        return 0;
                    }
                }
            } catch (Exception ec) {
                //Do Nothing
            }

            Logger.log("SyncFileFromOutlook source_key:" + sVO_android_key);
            Logger.log("SyncFileFromOutlook entryid_key:" + strItemID);
            if (CommonUtils.isEmpty(sVO_android_key)) {
                sendRaw("END THIS ATTACHMENT");
                return 0;
            }

            String strInfoXML, strSteps, strLMT;
            AttachmentManager am = new AttachmentManager(context);
            am.sourceKey = sVO_android_key;
            am.entryIdKey = strItemID;
            am.loadAttachmentsSyncInfo(db, aEntity.itemRowid, aEntity.itemType, am.sourceKey, am.entryIdKey);
            effectiveAttachedFiles = am.getEffectiveAttachedFiles(db, aEntity.itemOrgDate);

            Logger.log("SyncFileFromOutlook sending True/False");
            // "False" tells the sending side no attachment set exists, which ends its request;
            // "True" lets it start sending p0.
            if (effectiveAttachedFiles == null) {
                Logger.log("Cannot find the effectiveAttachedFiles, skip this item.");
                sendRaw("False");
                return 0;
            }
            sendRaw("True");

            Logger.log("SyncFileFromOutlook starts sync file.");
            try {
                strMessage = readMessage();
                Logger.log("infoXML:" + strMessage);
                strFileName = CommonUtils.getXmlValue(strMessage, "x_afname");
                strContent = CommonUtils.getXmlValue(strMessage, "x_afcontent");
                try {
                    // A decryption failure leaves the content as received.
                    if (cipher != null)
                        strContent = cipher.decrypt(strContent);
                } catch (Exception ec) {
                    ;
                }
                // x_afNextSyncIndex in p0 sets where chunk counting starts, 0 when absent; with
                // start 4 and steps 10 six chunk messages are read, for indices 4 to 9.
                int iStartIndex = 0;
                String strNextIndex = CommonUtils.getXmlValue(strContent, "x_afNextSyncIndex");
                strInfoXML = CommonUtils.getXmlValue(strContent, "x_afinfo");
                strSteps = CommonUtils.getXmlValue(strInfoXML, "x_afsteps");
                strLMT = CommonUtils.getXmlValue(strInfoXML, "x_aflmt");
                if (!CommonUtils.isEmpty(strNextIndex))
                    iStartIndex = Integer.parseInt(strNextIndex);
                steps = Integer.parseInt(strSteps);
                Logger.log("SyncFileFromOutlook startIndex/steps:" + iStartIndex + "/" + steps);
                if (!CommonUtils.isEmpty(strSteps) && !CommonUtils.isEmpty(strFileName)) {
                    AttachmentUtils.saveChunkFile(context, effectiveAttachedFiles.itemRowId, aEntity.itemType, aEntity.androidKey, strFileName, strContent, null);
                }
                StatusMessenger.sendStatusMessage(this.handler, "Receiving File: " + strFileName);
                sendRaw("Receiving, steps:" + steps);
                for (chunkId = iStartIndex; chunkId < steps; chunkId++) {
                    StatusMessenger.sendStatusProgress(this.handler, chunkId + 1, steps);
                    Logger.log("chunkId:" + chunkId);
                    //Read file
                    strMessage = readMessage();
                    strFileName = CommonUtils.getXmlValue(strMessage, "x_afname");
                    if (!CommonUtils.isEmpty(strFileName)) {
                        strContent = CommonUtils.getXmlValue(strMessage, "x_afcontent");
                        try {
                            if (cipher != null)
                                strContent = cipher.decrypt(strContent);
                        } catch (Exception ec) {
                            ;
                        }
                        AttachmentUtils.saveChunkFile(context, effectiveAttachedFiles.itemRowId, aEntity.itemType, aEntity.androidKey, strFileName, strContent, null);
                        //Update DB info on Outlook
                        aEntity.nextSyncIndex = chunkId + 1;
                        // The progress recorded after each saved chunk is chunkId + 1, the index
                        // of the next chunk still needed, so a restart resumes there.
                        SyncMessageSender.sendAttachmentToOutlook(db, messageParam, syncCode, aEntity, false, messageRowId);
                    }
                    Logger.log("strContent Size:" + strContent.length());
                    sendRaw("Hello, attachment chuck received:" + chunkId);
                }
                StatusMessenger.sendStatusProgress(this.handler, 100, 100);

                // Assembly uses the entity's local key and name; on success the file is added to
                // the item, sync info saved and a message update broadcast.
                if (steps > 0 && !CommonUtils.isEmpty(strFileName)) {
                    Calendar lmt = Calendar.getInstance();
                    try {
                        if (!CommonUtils.isEmpty(strLMT)) {
                            lmt = CommonUtils.parseTimestamp(strLMT);
                            Logger.log("file_lmt is set:" + strLMT);
                        }
                    } catch (Exception ec) {
                        ;
                    }
                    if (AttachmentUtils.convertChunksToFile(context, effectiveAttachedFiles.itemRowId, aEntity.itemType, aEntity.androidKey, aEntity.name, null, lmt)) {
                        effectiveAttachedFiles.addFileFromSync(db, effectiveAttachedFiles.itemRowId, aEntity.itemType, aEntity.name, aEntity.outlookKey, aEntity.androidKey, false);
                        effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, aEntity.itemType, am.sourceKey, am.entryIdKey);
                        MessageHelper.broadcastMessageUpdate(db.context, null, null, false);
                    }
                }
                Logger.log("SyncFileFromOutlook str:" + readFromSocket());
                // The closing reply names the local key under x_afankey for syncCode 2 and under
                // x_afolkey otherwise.
                if (syncCode == 2)
                    strMessage = CommonUtils.toXml("x_afankey", aEntity.androidKey);
                else
                    strMessage = CommonUtils.toXml("x_afolkey", aEntity.androidKey);
                sendRaw(strMessage);
                Logger.log("SyncFileFromOutlook returning to main loop.");
                return 1;
            } catch (Exception ec) {
                Logger.log("Get Steps Error:" + ec.getMessage());
            }
        } catch (Exception ec) {
            Logger.log("SyncFileFromOutlook Error:" + ec.getMessage());
        }
        try {
            // Reached only after a failure; storing the error text is best effort and its own
            // failure is ignored.
            db.updateField("im_message", messageRowId, "msg_info", context.getString(R.string.msg_sync_result_unknown_error));
        } catch (Exception ec) {
            ;
        }
        return -1;
    }

    /**
     * Builds a TLS context from the BKS keystore in raw resource sslvc, with one store and
     * password serving both the trust managers and the key managers. Both connectWifi and
     * acceptConnection take their factories from it. Returns null when any step throws, and the
     * error is only logged.
     */
    private SSLContext createSslContext() {
        SSLContext ctx = null;
        try {
            char[] password = "<KEYSTORE_PASSWORD>".toCharArray();
            KeyStore ksTrust = KeyStore.getInstance("BKS");
            ksTrust.load(context.getResources().openRawResource(R.raw.sslvc), password);
            Logger.log("ksTrust.size(): " + ksTrust.size());
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(KeyManagerFactory.getDefaultAlgorithm());
            tmf.init(ksTrust);

            KeyManagerFactory kmf = KeyManagerFactory
                    .getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ksTrust, password);

            ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(),
                    tmf.getTrustManagers(), new SecureRandom());

        } catch (Exception ec) {
            Logger.log("getSSLContext init SSL context Error:" + ec.getMessage());
        }
        return ctx;
    }
}
