package com.talvevo.vcorganizer;

/**
 * Told by ExtendedGallery when the user double-taps it.
 */
public interface GestureListener {
	public void onDoubleTap();
}
