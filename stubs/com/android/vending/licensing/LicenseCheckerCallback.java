// Stand-in for the licence library's checker callback (com.android.vending.licensing), which no
// registry serves. a(j) is the error path, a(String) the allowed path, b(String) the not-allowed path.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
	void a(j reason);

	void a(String signedData);

	void b(String signedData);
}
