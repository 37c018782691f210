/*
 * Reacts only to action id 1 by dismissing the menu. Other ids, and the source and pos arguments,
 * are ignored.
 */
package com.talvevo.vcorganizer;

/**
 * One-entry menu: its item 1 closes the menu.
 */
class SingleItemMenuListener implements PopupItemActionListener {
    final VCTaskdetail taskdetail;
    final QuickActionMenu menu;

    SingleItemMenuListener(VCTaskdetail taskdetail, QuickActionMenu menu) {
        this.taskdetail = taskdetail;
        this.menu = menu;
    }

    @Override
    public void onItemAction(RecordingQuickAction source, int pos, int actionId) {
        if (actionId == 1) {
            menu.dismiss();
        }
    }
}
