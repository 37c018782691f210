package com.talvevo.vcorganizer;

/**
 * Called by the desktop sync after it changed items of a table: the table's observers (lists,
 * widgets) are told so that they reload.
 */
class DesktopSyncChangeHelper {
    static void notifyTableChanged(TaskDatabase db, String table, String since, Object detail) {
        db.notifyChanged(table);
    }
}
