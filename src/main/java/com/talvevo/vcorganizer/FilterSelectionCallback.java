/*
 * Applies a list chosen from the popup menu to the filter, marks the filter changed and redisplays
 * the list name; lookup or cast errors are logged rather than thrown.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

class FilterSelectionCallback implements PopupMenuItemCallback {
    final FilterAction filter;
    final ArrayList items;

    FilterSelectionCallback(FilterAction f, ArrayList items) {
        filter = f;
        this.items = items;
    }

    @Override
    public void onItemAction(PopupMenu menu, int itemId, int itemPos) {
        try {
            // A position of 0 or below is stored as the row id itself, and the old title and name
            // are kept. Higher positions are offset by one, so position 3 reads items.get(2).
            if (itemPos <= 0) {
                filter.selectedListRowId = itemPos;
            } else {
                filter.selectedListRowId = ((SyncKey) items.get(itemPos - 1)).version;
                filter.listTitle = ((SyncKey) items.get(itemPos - 1)).name;
                filter.listName = ((SyncKey) items.get(itemPos - 1)).id;
           }
            filter.changed = true;
            filter.displayListName();
        } catch (Exception ex) {
            Logger.log("Set List Error:" + ex.getMessage());
        }
    }
}
