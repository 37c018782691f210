/*
 * Draws a square tile filled with fillColor inside a white rounded border.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class ColorCell extends View {
	
	/**
	 * Color of the inner rectangle; width and height are cached by onMeasure for onDraw.
	 */
	int fillColor;
	
	int width;
	
	int height;
	
	Paint paint;

	public ColorCell(Context context) {
		super(context);
	}
	
	/**
	 * Draws a white rounded rectangle inset 2 px, then the fill inset 10 px over it, which leaves
	 * an 8 px white ring; at 100 px the outer box runs from 2 to 98 and the inner from 10 to 90.
	 * If paint is not set, the error is logged and nothing is drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		try{

			RectF rect=new RectF();
			
			paint.setColor(Color.WHITE);
		
			rect.set(2f, 2f, this.width-2, this.height-2);
		    
		    canvas.drawRoundRect(rect, 10f,10f,paint);

		    paint.setColor(fillColor);

		    rect.set(10f, 10f, this.width-10, this.height-10);
		    
		    canvas.drawRoundRect(rect, 10f,10f,paint);
			
		} catch (Exception e) {
			
			Logger.log("onDraw Error:"+e.getMessage());
			
		}
	}

	

	/**
	 * Uses only the size part of the width spec, ignoring its mode and the whole height spec; a
	 * 120 px wide slot yields a 120x120 cell.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// square cell: height follows the width
            this.width=MeasureSpec.getSize(widthMeasureSpec);
            this.height=this.width;
		
		setMeasuredDimension(this.width, this.height);
	}
	
	
}
