/*
 * Holds one decoded discovery message: action code, the sender's device id and display name, the
 * payload content, the sender's IP and sync port, all its addresses and its send time. The
 * discovery listener reads lmtime change flags from content and compares sendAt with the local
 * clock.
 */
package com.talvevo.vcorganizer;

public class ReceivedMessage {
    public String actionCode = null;
    public String machineUniqueId = null;
    public String machineDisplayName = null;
    public String content = null;

    public String senderIp;
    public int senderLocalSyncPort;
    public String machineAllIp = null;
    public String sendAt = null;

    public void logDetails(){
        if (Logger.isEnabled()) {
            Logger.log("ReceivedMsg #####");
            Logger.log("action_code:" + this.actionCode);
            Logger.log("machine_unique_id:" + this.machineUniqueId);
            Logger.log("machine_display_name:" + this.machineDisplayName);
            Logger.log("machine_all_ip:" + this.machineAllIp);
            Logger.log("content:" + this.content);
            Logger.log("sender_ip:" + this.senderIp);
            Logger.log("sender_local_sync_port:" + this.senderLocalSyncPort);
            Logger.log("sendAt:" + this.sendAt);
        }
    }

}
