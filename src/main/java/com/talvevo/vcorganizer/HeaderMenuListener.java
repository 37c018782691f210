/*
 * Holds at most one non-null screen, chosen by the constructor used, and forwards each refresh
 * callback to that screen's buildActionMenu.
 */
package com.talvevo.vcorganizer;

/**
 * Asked by a screen's header bar before its menu opens; the screen rebuilds the menu items.
 */
class HeaderMenuListener implements EditNoteRefreshCallback {
    final VCCalendar calendar;
    final VCTaskdetail taskdetail;
    final VCCategory category;

    HeaderMenuListener(VCCalendar calendar) {
        this.calendar = calendar;
        this.taskdetail = null;
        this.category = null;
    }

    HeaderMenuListener(VCTaskdetail taskdetail) {
        this.calendar = null;
        this.taskdetail = taskdetail;
        this.category = null;
    }

    HeaderMenuListener(VCCategory category) {
        this.calendar = null;
        this.taskdetail = null;
        this.category = category;
    }

    /**
     * If the screen given to the constructor was null, all three fields are null and the refresh
     * does nothing.
     */
    public void onRefresh() {
        if (calendar != null) {
            calendar.buildActionMenu();
        } else if (taskdetail != null) {
            taskdetail.buildActionMenu();
        } else if (category != null) {
            category.buildActionMenu();
        }
    }
}
