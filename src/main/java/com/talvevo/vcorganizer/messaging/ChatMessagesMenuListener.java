package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.PopupMenu;
import com.talvevo.vcorganizer.PopupMenuItemCallback;

class ChatMessagesMenuListener implements PopupMenuItemCallback {
    final ChatMessages messages;

    ChatMessagesMenuListener(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onItemAction(PopupMenu pMenu, int index, int action) {

        try {
            // Actions 7 to 10 pick an item to link. All others go to showLocationMenu. Errors are
            // ignored.
            if (action == 7 || action == 8 || action == 9 || action == 10) {
                messages.openItemPicker(action);
            } else {
                messages.showLocationMenu(action);
            }

        } catch (Exception ex) {

        }
    }
}
