// Stand-in for the licence library's checker (com.android.vending.licensing), which no registry
// serves and whose licence server cannot be reached. It ALWAYS refuses: every check ends in the
// callback's not-allowed path, b(String). There is no key, setting or state that passes it.
package com.android.vending.licensing;

import android.content.Context;

public class f {
	final p policy;
	final Context context;
	private boolean destroyed = false;

	public f(p policy, Context context) {
		this.policy = policy;
		this.context = context;
	}

	/** Checks access: always not allowed. */
	public void a(LicenseCheckerCallback callback) {
		if (destroyed || callback == null)
			return;
		callback.b(null);
	}

	/** Releases the checker. */
	public void a() {
		destroyed = true;
	}
}
