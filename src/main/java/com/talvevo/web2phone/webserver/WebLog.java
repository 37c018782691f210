/*
 * Writes info-level messages to the Android log under the "web2phone" tag.
 */
package com.talvevo.web2phone.webserver;

import android.util.Log;

public class WebLog {

	public static int info(String msg) {
		return Log.i("web2phone", msg);
	}
}
