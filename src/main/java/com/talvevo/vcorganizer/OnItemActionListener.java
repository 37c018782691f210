/*
 * Declares two callbacks: one for a single position, one for a position range.
 */
package com.talvevo.vcorganizer;

/**
 * Listener for item selection.
 */
public interface OnItemActionListener {

	public void onItemRangeSelected(int startPosition, int endPosition);
	public void onItemSelected(int position);
	
}
