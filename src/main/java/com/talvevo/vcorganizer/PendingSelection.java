/*
 * Holds a pending selection tied to an ItemAttachments tab. Item type and position start at -1 and
 * name starts at null.
 */
package com.talvevo.vcorganizer;

public class PendingSelection {
    final ItemAttachments tab;
    public int itemType;
    public int position;
    public String name;

    public PendingSelection(ItemAttachments tab) {
        this.tab = tab;
        this.itemType = -1;
        this.position = -1;
        this.name = null;
    }
}
