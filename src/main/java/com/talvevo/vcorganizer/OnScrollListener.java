package com.talvevo.vcorganizer;

/**
 * Offsets arrive as floats measured in days horizontally and hours vertically.
 */
public interface OnScrollListener {

	/**
	 * @param horizontalOffsetDays {@code dx}
	 * @param verticalOffsetHours {@code dy}
	 */
	void onScroll(float horizontalOffsetDays, float verticalOffsetHours);
	
}
