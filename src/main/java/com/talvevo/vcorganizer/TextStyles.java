/*
 * Copies the text size and typeface of Android's small, medium or large text appearance onto a
 * Paint, by applying that style to a throwaway TextView and reading the values back. Any exception
 * is swallowed, leaving the Paint unchanged or only partly set.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

public class TextStyles {

	public static void applySmallTextStyle(Paint paint, Context context) {
		try {
		TextView tx = new TextView(context);
		tx.setTextAppearance(context, android.R.style.TextAppearance_Small);
		
		// getTextSize returns pixels, the unit Paint expects.
		paint.setTextSize(tx.getTextSize());
		paint.setTypeface(tx.getTypeface());
		}catch(Exception ex) {}
	}
	
	public static void applyMediumTextStyle(Paint paint, Context context) {
		try {
		TextView tx = new TextView(context);
		tx.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		
		paint.setTextSize(tx.getTextSize());
		paint.setTypeface(tx.getTypeface());
		}catch(Exception ex) {}
	}
	
	public static void applyLargeTextStyle(Paint paint, Context context) {
		try {
		TextView tx = new TextView(context);
		tx.setTextAppearance(context, android.R.style.TextAppearance_Large);
		
		paint.setTextSize(tx.getTextSize());
		paint.setTypeface(tx.getTypeface());
		}catch(Exception ex) {}
	}

}
