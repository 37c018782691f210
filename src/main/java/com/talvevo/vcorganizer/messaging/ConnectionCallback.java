/*
 * Abstract hook that receives a Smack XMPPConnection once it is connected.
 */
package com.talvevo.vcorganizer.messaging;

public abstract class ConnectionCallback {

    public abstract void onConnected(org.jivesoftware.smack.XMPPConnection connection);
}
