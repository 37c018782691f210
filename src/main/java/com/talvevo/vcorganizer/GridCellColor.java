/*
 * Draws one category colour swatch. The colour name is first checked against CategoryColors. A
 * custom colour (any value other than white) is filled as a rectangle inset 10 px from the view's
 * size. Otherwise one of the named drawables, matched case-insensitively, is drawn at a 5 px
 * offset using the width and height given at construction.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

public class GridCellColor extends View {
    private Drawable drawable;
    int width;
    int height;
    int cellWidth;
    int cellHeight;
	Paint paint;
	/**
	 * White doubles as the no-custom-colour marker, so a custom colour equal to white draws a
	 * drawable instead.
	 */
	public int colorValue = Color.WHITE;
	String colorName;

    public GridCellColor(Context context, String colorName, int nWidth, int nHeight) {
        super(context);
        Init(colorName, nWidth, nHeight);
    }

    private void Init(String colorName, int nWidth, int nHeight) {
    	paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	paint.setStyle(Paint.Style.FILL);

    	width = nWidth;
    	height=nHeight;
        
    	this.colorName = colorName;
    	this.colorValue = Color.WHITE;
    	loadDrawable(colorName, nWidth,nHeight);

    }

    /**
     * A non-white value switches onDraw to the filled rectangle. Setting white when no drawable
     * was loaded makes onDraw reload, which overwrites this value from CategoryColors again.
     */
    public void setColorValue(int v)
    {
    	colorValue = v;
    	invalidate();
    }

    /**
     * Also overwrites colorValue. When a custom colour is found, drawable is left null and onDraw
     * fills instead.
     */
    public void loadDrawable(String colorName, int nWidth, int nHeight)
    {
        Resources res=getResources();
        Drawable d = null;
        
        // Color.WHITE (-1) means no custom color is defined for this name
        colorValue = CategoryColors.getCustomColor(colorName);
        if(colorValue != Color.WHITE)
        {
        	drawable = null;
        	return;
        }
        
        // A null name, or one matching none of the names below, gets the none drawable.
        if(colorName != null)
        {
        	if(colorName.compareToIgnoreCase("olCategoryColorRed") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolorred);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorOrange") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolororange);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorPeach") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolorpeach);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorYellow") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycoloryellow);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorGreen") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolorgreen);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorTeal") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolorteal);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorOlive") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolorolive);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorBlue") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolorblue);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorPurple") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolorpurple);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorMaroon") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolormaroon);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorSteel") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolorsteel);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorDarkSteel") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolordarksteel);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorGray") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolorgray);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorDarkGray") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolordarkgray);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorBlack") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolorblack);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorDarkRed") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolordarkred);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorDarkOrange") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolordarkorange);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorDarkPeach") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolordarkpeach);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorDarkYellow") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolordarkyellow);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorDarkGreen") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolordarkgreen);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorDarkTeal") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolordarkteal);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorDarkOlive") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolordarkolive);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorDarkBlue") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolordarkblue);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorDarkPurple") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolordarkpurple);
        	}
        	else if(colorName.compareToIgnoreCase("olCategoryColorDarkMaroon") == 0)
        	{
        		d =res.getDrawable(R.layout.olcategorycolordarkmaroon);
        	}
        	else
        	{
        		d =res.getDrawable(R.layout.olcategorycolornone);
        	}
        }
        else
        {
        	d =res.getDrawable(R.layout.olcategorycolornone);
        }
        
    	drawable = d;
    	// The bounds are the requested size shifted by 5 px. Example: 40 by 30 gives (5,5,45,35).
    	drawable.setBounds(5, 5, nWidth + 5 , nHeight + 5);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
    	try
		{
    		if(colorValue != Color.WHITE)
    		{ 
    			paint.setColor(colorValue);
    			paint.setStyle(Paint.Style.FILL);
    			// Uses the laid-out size. Example: 60 by 60 gives (10,10,50,50); before
    			// onSizeChanged both are 0, so the rectangle is empty.
    			canvas.drawRect(10,10,cellWidth - 10,cellHeight - 10,paint);
    			return;
    		}
	        // Reached when a custom colour left drawable null and colorValue was later set to
	        // white. If the reload finds a custom colour again, a redraw is requested; that redraw
	        // then takes the fill branch with the restored colorValue.
	        if(drawable ==null)
	        {
	        	loadDrawable(colorName, width,height);
	        	if(drawable == null)
	        	{
	        		invalidate();
	        		return;
	        	}
	        }
	        drawable.draw(canvas);
		}
		catch(Exception e)
		{
			Log.e("GridCellColor", "onDraw failed", e);
		}
    }
	
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cellWidth=w;
        cellHeight=h;
        super.onSizeChanged(w, h, oldw, oldh);
    }        
}
