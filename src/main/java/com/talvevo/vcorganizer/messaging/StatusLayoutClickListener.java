package com.talvevo.vcorganizer.messaging;

import android.view.View;

/**
 * Tapping the status bar of the connection tab opens the status dialog.
 */
class StatusLayoutClickListener implements View.OnClickListener {
    final ConnectionTabFragment fragment;

    StatusLayoutClickListener(ConnectionTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showStatusDialog();
    }
}
