package com.talvevo.vcorganizer;

/** Extra details of a note save: where it came from, the item to link it to and the message it arrived in. */
public class SaveParams {
    public int source;
    public long linkParentId = -1L;
    public int linkParentType;
    public long messageRowId = -1L;
    public String ownerGuid;
    public String senderId;
    public ItemAttachments attachments;
}
