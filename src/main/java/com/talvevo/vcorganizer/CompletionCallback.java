/*
 * Single-method callback for signalling that some piece of work has finished.
 */
package com.talvevo.vcorganizer;

public interface CompletionCallback {
	public void onComplete();
}
