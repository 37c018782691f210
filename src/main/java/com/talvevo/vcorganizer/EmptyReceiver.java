/*
 * A broadcast receiver whose onReceive body is empty, so any intent delivered to it is ignored.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class EmptyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
