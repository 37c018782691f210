/*
 * Menu callback that applies the chosen task list to the calendar's category filter, saves the
 * filter and refreshes the view.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

class EventListLoader implements MenuItemCallback {

    final VCCalendar calendar;
    final ArrayList list;
    EventListLoader(VCCalendar vcCalendar, ArrayList<SyncKey> syncKeys) {
        calendar = vcCalendar;
        list = syncKeys;
    }

    @Override
    public void onItemAction(PopupMenu menu, int actionId, int position) {
        try {
            int categoryPos = position;
            // Position 0 or below is stored directly as the list id. A position n above 0 reads
            // SyncKey n-1, so position 1 picks the first key. The key's version becomes the list
            // id, its name the account, and its id the list name.
            if (categoryPos <= 0) {
                calendar.taskListId = categoryPos;
            } else {
                calendar.taskListId = ((SyncKey) (list.get(categoryPos - 1))).version;
                calendar.taskAccountName = ((SyncKey) (list.get(categoryPos - 1))).name;
                calendar.taskListName = ((SyncKey) (list.get(categoryPos - 1))).id;
            }
            // The filter is updated, saved under events and rebuilt before refresh. Any error is
            // silently swallowed.
            calendar.categoryFilter = FilterStorage.updateListId(calendar.categoryFilter, calendar.taskListId);
            NetworkUtils.setCategoryFilter(calendar.db, "events", calendar.categoryFilter);
            calendar.displayListName();
            CalendarCache.buildEventFilter(calendar.db, calendar.filterState, calendar.categoryFilter);
            calendar.refresh();
        } catch (Exception e) {
        }
    }

}
