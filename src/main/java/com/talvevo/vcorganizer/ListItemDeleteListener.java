/*
 * Edits the included-categories list: selecting an item removes the entry at that position. A
 * range action whose end is 1 flips includeAnyMode, and other ends are ignored. Each change
 * refreshes the list and marks the filter changed.
 */
package com.talvevo.vcorganizer;

class ListItemDeleteListener implements OnItemActionListener {
    final FilterAction filter;

    ListItemDeleteListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onItemSelected(int position) {
        Logger.log("onDelete:" + position);
        this.filter.includedCategories.remove(position);

        this.filter.refreshIncludedList();
        filter.changed = true;
    }

    @Override
    public void onItemRangeSelected(int position, int positionEnd) {
        if (positionEnd == 1) {
            this.filter.includeAnyMode = !this.filter.includeAnyMode;
            this.filter.refreshIncludedList();
            filter.changed = true;
        }
    }
}
