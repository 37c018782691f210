/*
 * Fills its whole measured area with the solid colour passed to the constructor.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class GroupLine extends View {
	int measuredWidth;
	int measuredHeight;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GroupLine(Context context,int color) {
		super(context);
		this.paint.setColor(color);
		this.paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		try
		{
			RectF rect = new RectF();
			// Ends one pixel inside the measured width and height.
			rect.set(0, 0, measuredWidth - 1, measuredHeight - 1);
			canvas.drawRect(rect, paint);
		}
		catch(Exception e)
		{
			Logger.log("onDraw Error:" + e.getMessage());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Takes the spec sizes whatever the mode, so wrap_content gets the full size the parent
		// offers.
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
