/*
 * Plain holder for a client's address, device id and device name, each null until set.
 */
package com.talvevo.vcorganizer;

public class ClientAddress {
	public String address = null;
	public String deviceId = null;
	public String deviceName = null;
}
