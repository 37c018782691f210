package com.talvevo.vcorganizer.messaging;

import android.view.View;

/**
 * The connect button: while disconnected it stores the typed login and password and asks
 * MainService to connect; otherwise it asks it to disconnect.
 */
class ConnectClickListener implements View.OnClickListener {
    final ConnectionTabFragment fragment;

    ConnectClickListener(ConnectionTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.serviceState.equals(MainService.ACTION_CONNECT)) {
            String login = fragment.loginText.getText().toString().trim();
            if (login.length() > 0 && !login.equals(fragment.accountManager.getLogin()))
                fragment.accountManager.setLogin(login);
            String password = fragment.passwordText.getText().toString();
            if (password.length() > 0)
                fragment.accountManager.setPassword(password);
        }
        SyncMessageSender.startMessageService(v.getContext(), fragment.serviceState);
    }
}
