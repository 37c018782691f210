/*
 * Handles the add-buddy button by reading the name typed in the fragment's buddyNameEdit, passing
 * it to XmppBuddies, and then clearing the field and restoring its hint.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

import com.talvevo.vcorganizer.R;

class AddBuddyClickListener implements View.OnClickListener {
	
	final BuddiesTabFragment fragment;
	
	AddBuddyClickListener(BuddiesTabFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {

		String name = this.fragment.buddyNameEdit.getText().toString();
		// Empty input is ignored, and the field is left as typed.
		if(!name.equals("")) {
			XmppBuddies.getInstance(this.fragment.getActivity().getBaseContext()).addFriend(name);
			this.fragment.buddyNameEdit.setText("");
			this.fragment.buddyNameEdit.setHint(R.string.panel_buddies_add_message);
		}
	}
}
