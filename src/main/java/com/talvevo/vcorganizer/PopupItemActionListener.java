/*
 * Callback that receives the source popup and the row and column of the tapped item.
 */
package com.talvevo.vcorganizer;

public interface PopupItemActionListener {
	public void onItemAction(RecordingQuickAction source, int row, int column);
}
