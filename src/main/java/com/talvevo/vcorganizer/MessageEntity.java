/*
 * Holds one chat message on top of AttachmentRequest: sender, recipient, content and attachment
 * fields, plus a build step that writes the inherited guid, share id, creator, send time, type and
 * status into messageXml. Its getters use the explicit parentId and shareWith fields first and
 * fall back to values read from the XML or the sender share list.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

public class MessageEntity extends AttachmentRequest {
    public String attachment;
    public String content;
    public AttachSyncEntity fileMeta;
    public String fromUserId;
    public boolean isStatusCompleted;
    public String itemGuid;
    public int messageType;
    public String owner;
    public String ownerGuid;
    public boolean readWrite;
    public String relatedXml;
    public String senderGuid;
    public String senderId;
    public String senderTimestamp;
    public String senderVcId;
    public int subType;
    public String toUserId;
    public String uid;

    public String parentId;
    public String shareWith;

    /** Fills the info XML of the message from its fields. */
    public void build() {
        // An explicit guid is kept, and itemGuid is used only when guid is still unset.
        if (guid == null) guid = itemGuid;
        // A null messageXml counts as empty. The old msg_info_block is removed before the new
        // block is appended to the end, so the block is replaced rather than added again.
        messageXml = AppUtils.removeXMLField(messageXml == null ? "" : messageXml, "msg_info_block")
                + AppUtils.wrapXMLField("msg_info_block", AppUtils.wrapXMLField("MSG_GUID", guid) + AppUtils.wrapXMLField("MSG_SHARE_ID", shareId)
                + AppUtils.wrapXMLField("item_creator", creator) + AppUtils.wrapXMLField("msg_sent_at", sentAt)
                + AppUtils.wrapXMLField("MSG_TYPE", Integer.toString(itemType)) + AppUtils.wrapXMLField("msg_status", Integer.toString(status)));
    }
    /**
     * The parent_guid tag in messageXml is read only when parentId is null.
     */
    public String getParentId() { return parentId != null ? parentId : AppUtils.extractVcTagValue(messageXml, "parent_guid"); }
    public String getShareWith() { return shareWith != null ? shareWith : getShareWithSender(); }
    public boolean saveVoiceToFile(String path) { return SaveVoiceToFile(path); }
}
