/*
 * Declares one no-argument callback, onDismiss, with no return value.
 */
package com.talvevo.vcorganizer;

public interface OnDismissListener {

	void onDismiss();
}
