package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;

/**
 * Reloads the account's own vCard (name and picture) and shows it on the connection tab.
 */
class ProfileLoadRunnable implements Runnable {
    final ConnectionTabFragment fragment;

    ProfileLoadRunnable(ConnectionTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null)
            return;
        try {
            BuddyViews.loadVCardProfile(fragment.getActivity(), MessageHelper.emptyBuddy.getUserId(), MessageHelper.emptyBuddy);
        } catch (Exception ex) {
            Logger.log("ProfileLoadRunnable Error:" + ex.getMessage());
        }
        fragment.loadProfileImage();
    }
}
