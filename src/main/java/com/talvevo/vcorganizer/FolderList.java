/*
 * Builds the child folder list of one group for FolderTreeAdapter. It holds the folders the
 * database loads for nSeq and appType, followed by one blank trailing item with rowId -1. A load
 * error is logged and the trailing item is still added, so the list always has at least one entry.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

class FolderList {

    final FolderTreeAdapter adapter;
    ArrayList<FolderItem> children;

    public FolderList(FolderTreeAdapter fta, long nSeq, String appType, long nInActive) {
        adapter = fta;
        children = new ArrayList<FolderItem>();

        try {

            adapter.database.loadGroupFolders(children, nSeq, appType);

            Logger.log("folders length:" + children.size());

        } catch (Exception e) {
            Logger.log("ChildList Error:" + e.getMessage());
        }

        // add a blank trailing record
        FolderItem finalItem = new FolderItem("", "");
        finalItem.folderName = " ";
        finalItem.rowId = -1;
        finalItem.itemType = appType;
        children.add(finalItem);

    }
}
