/*
 * Mutable holder of sync client fields with no behaviour. Every field is public and starts at its
 * Java default: false, 0 or null.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

public class SyncClientEntry {
    public boolean addressValid;
    public boolean deleteOld;
    public long deviceId;
    public String deviceName;
    public String lastSyncKey;
    public String message;
    public boolean overwriteLocal;
    public String password;
    public int port;
    public int retryCount;
    public boolean secureConnection;
    public boolean sendEnabled;
    public String senderIp;
    public boolean serverUrl;
    public int status;
    /**
     * Stays null until assigned, since no list is created here.
     */
    public ArrayList<String> summaries;
    public boolean timeInSync;
    public String userName;
    public boolean verbose;

}
