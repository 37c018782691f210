/*
 * Connection callback that, on each new XMPP connection, first refreshes the local proxy addresses
 * through its manager and then disables proxy prioritization for that connection.
 */
package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;

class ProxyConnectionListener extends ConnectionCallback {
	final LocalS5BProxyManager manager;
	
	ProxyConnectionListener(LocalS5BProxyManager manager) {
		this.manager = manager;
	}

	@Override
	public void onConnected(org.jivesoftware.smack.XMPPConnection connection) {
		Logger.log("XmppLocalS5BProxyManager newConnection");
		manager.refreshLocalAddresses();
		LocalS5BProxyManager.disableProxyFor(connection);
	}
	
}
