package com.talvevo.vcorganizer;

/**
 * Hands the chosen action bar menu id to the contact detail screen.
 */
class ContactDetailMenuItemListener implements EditNoteValueCallback {
    final VCContactdetail activity;

    ContactDetailMenuItemListener(VCContactdetail activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int whichMenu) {
        // not used
    }

    @Override
    public void onItemRangeSelected(int count, int whichMenu) {
        activity.handleMenuAction(whichMenu);
    }
}
