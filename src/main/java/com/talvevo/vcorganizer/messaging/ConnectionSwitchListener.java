package com.talvevo.vcorganizer.messaging;

import android.widget.CompoundButton;

/**
 * The connection switch: on connects and keeps connecting whenever the chat opens, off
 * disconnects.
 */
class ConnectionSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final ConnectionTabFragment fragment;

    ConnectionSwitchListener(ConnectionTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.accountManager.setConnectOnMainscreenShow(isChecked);
        SyncMessageSender.startMessageService(buttonView.getContext(),
                isChecked ? MainService.ACTION_CONNECT : MainService.ACTION_DISCONNECT);
    }
}
