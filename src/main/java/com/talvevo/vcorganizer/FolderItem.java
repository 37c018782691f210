package com.talvevo.vcorganizer;

/**
 * A sync folder or group as the folder and group lists show it: the folder record plus its list id,
 * title and the table it belongs to.
 */
public class FolderItem extends FolderEntity {
    public long id = -1L;
    public String title;
    public String name;
    public long parentId;
    public String tableName;

    public FolderItem() {
        super(null, null);
    }

    public FolderItem(String storeId, String itemType) {
        super(storeId, itemType);
    }
}
