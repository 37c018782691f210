/*
 * Binder handed to bound clients so they can reach the MainService instance directly through
 * getService.
 */
package com.talvevo.vcorganizer.messaging;

import android.os.Binder;

public class ServiceBinder extends Binder
{
	final MainService service;

	public ServiceBinder(MainService service)
	{
		this.service = service;
	}

	public MainService getService()
	{
		return service;
	}
}
