package com.talvevo.vcorganizer.messaging;

import android.view.View;

/**
 * The title bar of a comment thread opens the item it belongs to.
 */
class CommentItemClickListener implements View.OnClickListener {
    final ChatMessages messages;

    CommentItemClickListener(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        messages.openCommentItem();
    }
}
