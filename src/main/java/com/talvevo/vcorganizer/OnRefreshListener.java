/*
 * Declares a single no-argument, no-result callback named onRefresh.
 */
package com.talvevo.vcorganizer;

public interface OnRefreshListener {

	void onRefresh();
}
