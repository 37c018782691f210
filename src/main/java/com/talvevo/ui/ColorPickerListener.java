package com.talvevo.ui;

/**
 * Receives the colour chosen in a ColorPickerDialog.
 */
public interface ColorPickerListener {
	void onColorSelected(int color);
}
