/*
 * Holds a display title, an optional subtitle and a color. Null or empty text becomes "", and a
 * color of -1 becomes 0xaa888888, so opaque white (0xffffffff, which equals -1) is never stored as
 * given.
 */
package com.talvevo.vcorganizer;

public class NamedColor {
	public String title = "";
	public String subtitle = "";
	public int color;

	public NamedColor(String title, int color) {
		this.title = AppUtils.isNullOrEmpty(title) ? "" : title;
		if (color == -1)
			this.color = 0xaa888888;
		else
			this.color = color;
	}

	public NamedColor(String title, int color, String subtitle) {
		this.title = AppUtils.isNullOrEmpty(title) ? "" : title;
		this.subtitle = AppUtils.isNullOrEmpty(subtitle) ? "" : subtitle;
		if (color == -1)
			this.color = 0xaa888888;
		else
			this.color = color;
	}

}
