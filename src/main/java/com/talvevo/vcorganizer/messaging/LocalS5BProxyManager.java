/*
 * Keeps one shared wrapper around Smack's local SOCKS5 proxy and feeds it the device's current
 * Wi-Fi address. getInstance creates it lazily from the first Context passed in, and later calls
 * ignore their Context. registerListener attaches a ProxyConnectionListener, so every new
 * connection refreshes the advertised addresses and turns off proxy prioritization.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class LocalS5BProxyManager {
	private final WifiManager wifiManager;
	private final org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy localProxy;
	private static LocalS5BProxyManager instance;
	
	private LocalS5BProxyManager(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		localProxy = org.jivesoftware.smackx.bytestreams.socks5.Socks5Proxy.getSocks5Proxy();
	}
	
	public static LocalS5BProxyManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocalS5BProxyManager(context);
		}
		
		return instance;
	}
	
	final void refreshLocalAddresses() {
		WifiInfo pObj = wifiManager.getConnectionInfo();
		
		List<String> pList = new ArrayList<String>();
		if (pObj != null) {
			String s = SyncMessageSender.formatIpAddress(pObj.getIpAddress());
			if (!s.equals("0.0.0.0"))
				pList.add(s);
		}
		
		localProxy.replaceLocalAddresses(pList);
	}
	
	static void disableProxyFor(org.jivesoftware.smack.XMPPConnection connection) {
		// The setting applies only to the bytestream manager of this one connection.
		org.jivesoftware.smackx.bytestreams.socks5.Socks5BytestreamManager.getBytestreamManager(connection).setProxyPrioritizationEnabled(false);
	}

	public void registerListener(XmppConnectionHolder holder) {
		holder.addConnectionListener(new ProxyConnectionListener(this));
	}
}
