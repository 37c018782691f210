/*
 * Edits the excluded-categories list: selecting removes the entry at that position, and a range
 * action ending at 1 flips excludeAnyMode. Each change refreshes the list and marks the filter
 * changed.
 */
package com.talvevo.vcorganizer;

class ListItemListener implements OnItemActionListener {
    final FilterAction filter;

    ListItemListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onItemSelected(int position) {
        filter.excludedCategories.remove(position);

        filter.refreshExcludedList();
        filter.changed = true;
    }

    @Override
    public void onItemRangeSelected(int position, int positionEnd) {
        if (positionEnd == 1) {
            filter.excludeAnyMode = !filter.excludeAnyMode;
            filter.refreshExcludedList();
            filter.changed = true;
        }
    }
}
