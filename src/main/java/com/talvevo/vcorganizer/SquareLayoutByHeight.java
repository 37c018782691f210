package com.talvevo.vcorganizer;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The side of the square follows the height spec; the parent's width spec is ignored.
 */
public class SquareLayoutByHeight extends LinearLayout {

	public SquareLayoutByHeight(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Change the dimensions of the layout so width is same as height.
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}

}
