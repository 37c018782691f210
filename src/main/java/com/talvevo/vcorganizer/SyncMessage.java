package com.talvevo.vcorganizer;

/**
 * One item on its way to another device: the item's row and type, its sync code, its guid and the
 * XML of its fields, which the database fills in.
 */
public class SyncMessage {
    public long itemRowId;
    public int itemType;
    public int syncCode;
    public String itemGuid;
    public String xml;

    /**
     * The item XML as the receiving device reads it, with the item type and guid present.
     */
    public String getV2VXml() {
        String out = xml == null ? "" : xml;
        if (CommonUtils.isEmpty(CommonUtils.getXmlValue(out, "item_guid")) && !CommonUtils.isEmpty(itemGuid)) {
            out = CommonUtils.toXml("item_guid", itemGuid) + out;
        }
        if (CommonUtils.isEmpty(CommonUtils.getXmlValue(out, "item_type"))) {
            out = CommonUtils.toXml("item_type", Integer.toString(itemType)) + out;
        }
        return out;
    }
}
