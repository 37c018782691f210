/*
 * Receives a call from ChatSettings after each setting change, passing its connection-change flag.
 */
package com.talvevo.vcorganizer.messaging;

public interface ConnectionListener
{
    void onSettingsChanged(boolean accountChanged);
}
