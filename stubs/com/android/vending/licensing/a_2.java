// Stand-in for the licence library's obfuscator (com.android.vending.licensing), which no registry
// serves. It only keeps what it is given; the stand-in checker never stores a response.
package com.android.vending.licensing;

public class a_2 {
	final byte[] salt;
	final String packageName;
	final String deviceId;

	public a_2(byte[] salt, String packageName, String deviceId) {
		this.salt = salt;
		this.packageName = packageName;
		this.deviceId = deviceId;
	}
}
