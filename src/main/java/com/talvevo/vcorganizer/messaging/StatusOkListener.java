/*
 * Reads the four radio buttons and the message of the status dialog and stores them on
 * MessageHelper.emptyBuddy. It sends a matching presence when the connection is logged in, then
 * refreshes the fragment's status icon.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;

import com.talvevo.vcorganizer.Logger;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * Applies the status dialog: the ticked state (0 available, 1 away, 3 busy, 5 offline) and the
 * message become the account's own presence and are sent over the connection.
 */
class StatusOkListener implements DialogInterface.OnClickListener {
    final ConnectionTabFragment fragment;
    final EditText statusMessage;
    final RadioButton available, away, dnd, offline;

    StatusOkListener(ConnectionTabFragment fragment, EditText statusMessage, RadioButton available, RadioButton away,
            RadioButton dnd, RadioButton offline) {
        this.fragment = fragment;
        this.statusMessage = statusMessage;
        this.available = available;
        this.away = away;
        this.dnd = dnd;
        this.offline = offline;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Checked in the order away, busy, offline; if none of these three is ticked, the state is
        // 0, available.
        int state = away.isChecked() ? 1 : dnd.isChecked() ? 3 : offline.isChecked() ? 5 : 0;
        String message = statusMessage.getText().toString();
        MessageHelper.emptyBuddy.setState(state);
        MessageHelper.emptyBuddy.setStatusMessage(message);
        try {
            XMPPConnection connection = XmppConnectionHolder.getInstance(fragment.getActivity()).getConnection();
            // Without an authenticated connection the new state is only stored locally and shown.
            if (connection != null && connection.isAuthenticated()) {
                // Offline (5) becomes an unavailable presence. Every other state is available,
                // with mode away for 1, dnd for 3 and available otherwise.
                Presence presence = new Presence(state == 5 ? Presence.Type.unavailable : Presence.Type.available);
                presence.setMode(state == 1 ? Presence.Mode.away : state == 3 ? Presence.Mode.dnd : Presence.Mode.available);
                // A blank message leaves the status element out.
                if (!MessageHelper.isBlank(message))
                    presence.setStatus(message);
                presence.setProperty("MSG_VC", "1");
                connection.sendPacket(presence);
            }
        } catch (Exception ex) {
            Logger.log("StatusOkListener Error:" + ex.getMessage());
        }
        // Runs even when sending failed, since the stored state has already changed.
        fragment.updateStatusIcon();
    }
}
