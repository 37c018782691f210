/*
 * Relays a click on a buddy's view to BuddyViews.showBuddyMenu, passing along the buddy, an
 * optional callback and whether a confirmation is wanted, all fixed when the listener is built.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.view.View;

import java.util.concurrent.Callable;

final class ActionClickListener implements View.OnClickListener
{
	final Buddy item;
	final Context context;
	final Callable callable;
	final boolean confirm;
	
	
	ActionClickListener(Context context, Buddy item, Callable callable, boolean confirm)
	{
		this.context = context;
		this.item = item;
		this.callable = callable;
		this.confirm = confirm;
	}
	
	@Override
	public void onClick(View v) 
	{
		BuddyViews.showBuddyMenu(context, v, item, callable, confirm);
	}
}
