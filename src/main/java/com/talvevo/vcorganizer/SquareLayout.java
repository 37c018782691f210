package com.talvevo.vcorganizer;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The side of the square follows the width spec; the parent's height spec is ignored.
 */
public class SquareLayout extends LinearLayout {

	public SquareLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Change the dimensions of the layout so height is same as width.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
