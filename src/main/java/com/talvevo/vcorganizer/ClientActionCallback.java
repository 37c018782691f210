/*
 * Receives a client's settings and the view involved when a client row is acted on.
 */
package com.talvevo.vcorganizer;

import android.view.View;

public interface ClientActionCallback {
	public void onClientAction(SyncSettings client, View view);
}
