// Stand-in for the licence library's error codes (com.android.vending.licensing), which no registry
// serves.
package com.android.vending.licensing;

public enum j {
	INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED, CHECK_IN_PROGRESS, INVALID_PUBLIC_KEY,
	MISSING_PERMISSION, CANNOT_CONTACT_SERVER
}
