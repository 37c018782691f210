/*
 * Lets a list row ask the adapter's fragment to refresh itself; call returns null as
 * Callable<Void> requires.
 */
package com.talvevo.vcorganizer.messaging;

import java.util.concurrent.Callable;

class BuddyRefreshCallable implements Callable<Void>
{
	final BuddyAdapter adapter;
	
	BuddyRefreshCallable(BuddyAdapter adapter)
	{
		this.adapter= adapter; 
	}
	
	public Void refresh()
	{
		this.adapter.fragment.refresh();
		return null;
	}
	
	@Override
	public Void call()
	{
		return this.refresh();
	}
}
