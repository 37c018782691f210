/*
 * Starts a chat on tap, passing the stored text unchanged to the adapter's startChat.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class ItemClickListener implements View.OnClickListener
{
	final MessageAdapter fragment;
	final String text;
	
	ItemClickListener(MessageAdapter fragment, String text)
	{
		this.fragment = fragment;
		this.text = text;
	}
	
	@Override
	public void onClick(View view)
	{
		fragment.startChat(text);
	}
}
