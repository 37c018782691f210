/*
 * Inserts the clicked emoticon's name into the message input at the cursor, then has ChatMessages
 * convert the icon names in the text. Any exception is logged.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;
import android.widget.AdapterView;

import com.talvevo.vcorganizer.Logger;

class EmoticonItemClickListener implements AdapterView.OnItemClickListener {
    final ChatMessages messages;

    EmoticonItemClickListener(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        try {
            Logger.log("setOnItemClickListener:" + messages.iconAdapter.getIconName(position));

            // The name is padded with spaces. E.g. for name ":)" at cursor 2 in "hi", the text
            // becomes "hi :) " and the cursor moves to 2 + 4 = 6.
            String strAdded = " " + messages.iconAdapter.getIconName(position) + " ";

            int pos = messages.messageInput.getSelectionStart();
            String currentText = messages.messageInput.getText()
                    .toString();
            String strBegin = currentText.substring(0, pos);
            String strEnd = currentText.substring(pos);
            messages.messageInput.setText(strBegin + strAdded + strEnd);
            messages.messageInput.setSelection(pos + strAdded.length(), pos
                    + strAdded.length());
            messages.convertIcons();
        } catch (Exception ex) {
            Logger.log("setOnItemClickListener Error:" + ex.getMessage());
        }
    }
}
