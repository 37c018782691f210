/*
 * Click handler on NoteSync that either restarts the host search or opens a chat. With no buddy
 * checked it turns off auto and ad hoc sync, clears both hostnames and the sync record, resets the
 * title and searches again; otherwise it starts ChatMessages with the buddy's user ID as the
 * USERID extra.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;
import android.view.View;

import com.talvevo.vcorganizer.messaging.Buddy;
import com.talvevo.vcorganizer.messaging.ChatMessages;

class ChatButtonListener implements View.OnClickListener {
	final NoteSync sync;

	ChatButtonListener(NoteSync noteSync) {
		sync=noteSync;
	}
	
    @Override
	public void onClick(View v) {
		Buddy buddy = sync.getCheckedBuddy();
        if (buddy==null) {
            sync.autoSync = false;
            sync.adhocSync = false;
            sync.lastSyncHostname = "";
            sync.hostname = "";
            sync.syncRecord.reset();
            sync.setTitle(R.string.sync_note);
            sync.searchAddresses();
        } else {
            Intent i=new Intent(sync, ChatMessages.class);
            i.putExtra("USERID",buddy.getUserId());
            sync.startActivity(i);
        }
    }   
}
