package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.PopupMenu;
import com.talvevo.vcorganizer.TaskChangeCallback;

/**
 * The attachment menu of a chat: ids 7 to 10 pick an item to link, the others attach a file,
 * picture, video, sound or photo.
 */
class AttachmentMenuListener implements TaskChangeCallback {
    final ChatMessages messages;

    AttachmentMenuListener(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onItemAction(PopupMenu menu, int position, int actionId) {
        if (actionId >= 7 && actionId <= 10)
            messages.openItemPicker(actionId);
        else
            messages.executeAction(actionId);
    }
}
