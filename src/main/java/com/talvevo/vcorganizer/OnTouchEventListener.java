/*
 * Declares one callback taking up flag, action code, previous coordinates and drag mode.
 */
package com.talvevo.vcorganizer;

public interface OnTouchEventListener {

	void onTouchEvent(boolean isActionUp, int actionCode, float previousX, float previousY, boolean isDragMode);
	
}
