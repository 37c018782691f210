package com.talvevo.vcorganizer;

/**
 * Before the action bar menu shows, rebuilds the contact detail action menu.
 */
class ContactDetailMenuListener implements EditNoteRefreshCallback {
    final VCContactdetail activity;

    ContactDetailMenuListener(VCContactdetail activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.buildActionMenu();
    }
}
