package com.talvevo.web2phone.webserver;

import android.content.Context;

/**
 * Serves /sms: the home page with its SMS form, as HomePageHandler writes it.
 */
public class SmsHandler extends HomePageHandler {

	public SmsHandler(Context context) {
		super(context);
	}
}
