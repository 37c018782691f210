package com.talvevo.vcorganizer;

/**
 * An item's category colour: the label is the item's table, the timestamp its row id and the text
 * the colour code.
 */
public class CategoryColor extends SyncEntry {

    public CategoryColor(String itemType, long rowId, String colorCode) {
        super(itemType, rowId, colorCode);
    }

    public String getColor() {
        return getText();
    }
}
