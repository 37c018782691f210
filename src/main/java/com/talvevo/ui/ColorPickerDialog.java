/*
 * Builds a dialog of tappable colour squares in code and reports the one that is tapped. Each
 * swatch stores its colour as its tag and uses the dialog as its click listener. onClick reads the
 * colour back from the tapped view and dismisses the dialog whether or not a listener was set.
 */
package com.talvevo.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Dialog with a palette of colour swatches; the initial colour is shown first. A tap on a swatch
 * reports its colour to the ColorPickerListener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {

	private static final int COLUMNS = 6;
	private static final float[] BRIGHTNESS = { 1.0f, 0.75f, 0.5f };
	private ColorPickerListener listener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (40 * density);
		int margin = (int) (3 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(margin * 3, margin * 3, margin * 3, margin * 3);

		LinearLayout current = new LinearLayout(context);
		// The initial colour is a double-width swatch in its own row and can be picked like any
		// other swatch.
		current.addView(createSwatch(initialColor, size * 2, size, margin));
		root.addView(current);
		// Twelve hues in three brightness steps, then a row of greys from white to black.
		for (float brightness : BRIGHTNESS) {
			// Each brightness gives two rows of COLUMNS hues at i times 30 degrees for i from 0 to
			// 11, so red starts the first row and cyan starts the second.
			for (int start = 0; start < 12; start += COLUMNS) {
				LinearLayout row = new LinearLayout(context);
				for (int i = start; i < start + COLUMNS; i++) {
					int color = Color.HSVToColor(new float[] { i * 30f, 1.0f, brightness });
					row.addView(createSwatch(color, size, size, margin));
				}
				root.addView(row);
			}
		}
		LinearLayout greys = new LinearLayout(context);
		for (int i = 0; i < COLUMNS; i++) {
			// Steps of 51 give 255, 204, 153, 102, 51 and 0 across the six grey swatches.
			int v = 255 - i * 51;
			greys.addView(createSwatch(Color.rgb(v, v, v), size, size, margin));
		}
		root.addView(greys);
		setContentView(root);
	}

	private View createSwatch(int color, int width, int height, int margin) {
		View swatch = new View(getContext());
		swatch.setBackgroundColor(color);
		swatch.setTag(color);
		swatch.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.setMargins(margin, margin, margin, margin);
		swatch.setLayoutParams(lp);
		return swatch;
	}

	public void setOnColorSelectedListener(ColorPickerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onColorSelected((Integer) v.getTag());
		}
		dismiss();
	}
}
