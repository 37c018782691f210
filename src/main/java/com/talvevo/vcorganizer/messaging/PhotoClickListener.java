package com.talvevo.vcorganizer.messaging;

import android.view.View;

/**
 * Tapping the profile picture picks a new one, which then goes into the account's vCard.
 */
class PhotoClickListener implements View.OnClickListener {
    final ConnectionTabFragment fragment;

    PhotoClickListener(ConnectionTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.pickPhoto();
    }
}
