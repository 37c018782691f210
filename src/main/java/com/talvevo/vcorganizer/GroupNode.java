package com.talvevo.vcorganizer;

/**
 * Nodes which contain the folder items.
 *
 * @see FolderTreeAdapter
 */
class GroupNode {
    final FolderTreeAdapter adapter;

    public boolean expanded;

    FolderEntity item;

    /**
     * Every node starts collapsed. Expansion state is held here, not in the folder item.
     */
    public GroupNode(FolderTreeAdapter fta, FolderEntity fi) {
        adapter = fta;
        expanded = false;
        item = fi;
    }

    public void setExpanded(boolean isExpanded) {
        expanded = isExpanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * @return the row id of the folder item
     */
    public long getId() {
        return item.rowId;
    }

}
