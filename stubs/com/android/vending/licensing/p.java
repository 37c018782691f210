// Stand-in for the licence library's policy (com.android.vending.licensing), which no registry
// serves. It only keeps what it is given; the stand-in checker refuses whatever it holds.
package com.android.vending.licensing;

import android.content.Context;

public class p {
	final Context context;
	final a_2 obfuscator;

	public p(Context context, a_2 obfuscator) {
		this.context = context;
		this.obfuscator = obfuscator;
	}
}
