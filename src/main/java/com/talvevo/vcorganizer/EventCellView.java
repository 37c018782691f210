/*
 * Paints one day cell of a month calendar as an Android view, in one of three layouts chosen in
 * onDraw: a compact day number, a day number with per-event time bars and busy-status markers, or
 * a day number with one title line per event. All layouts share the day taken from calendar, the
 * selected, marked, locked, inMonth and strikeThrough flags, and the Paint objects built once in
 * the constructor. The event helpers walk the shared events list from the index that
 * dayStartIndexes gives for the day and stop at the first event belonging to another day, so
 * events must be grouped by day. Each drawing step catches and logs its own exceptions, so a
 * failure leaves the cell partly drawn instead of failing the whole draw.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

public class EventCellView extends View{
	/**
	 * Display density read in the constructor; drawEventBars multiplies it by 3 for the dot
	 * radius, so a density of 2.0 gives a 6 px dot.
	 */
	float scale;
	private Paint dayPaint;
	private Paint outlinePaint;
	private Paint backgroundPaint;
	private Paint weekNumberPaint;
	private Paint barPaint;	
	private Paint eventTextPaint;
	private Paint borderPaint;
	private Paint cornerPaint;
	private boolean selected;
	private boolean marked;
	private Calendar calendar;
	private ArrayList<EventWrapper> events;
	/**
	 * Indexed by day of month, so it needs at least 32 entries for day 31; each entry is the
	 * position in events of that day's first event, and a negative value means there is nothing to
	 * draw.
	 */
	private int[] dayStartIndexes;
	private boolean centered;
	private boolean locked;
	private boolean inMonth;
	/**
	 * Consulted only when centered is set: 1 selects the compact layout, and any other value
	 * selects the bar layout.
	 */
	private int displayMode;
	private boolean strikeThrough;
	/**
	 * Pixel size for the day number and event titles in the text layout; in the non-centered
	 * layouts it also sets the day number baseline at textSize+2.
	 */
	private int textSize;
	private ContactDatabase settings;
	
	/**
	 * Yields -1 when dayStartIndexes is null or the day falls outside the array, because the index
	 * exception is caught and logged; callers treat any negative result as no events.
	 */
	private int getFirstEventIndex(){
		// returns first usable event index from the day specified by calendar instance that is
		// declared in the class
		int getFirstEventIndex = -1;
		try{
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			if(dayStartIndexes!=null)
				getFirstEventIndex = dayStartIndexes[day];
		} catch (Exception e) {
			Logger.log("getStartIdx hasEvent Error:"+e.getMessage());
		}
		return getFirstEventIndex;
	}
	/**
	 * Text sizes scale with the cell height, so a 100 px cell gives a 55 px day number and a 30 px
	 * week number; only this layout draws the marked corner triangle, whose legs run 13 px along
	 * the bottom-right corner.
	 */
	private void drawCompactCell(Canvas canvas){
		try {
			String dayString = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
			int canvasWidth = getWidth();
			int canvasHeight = getHeight();
			
			dayPaint.setTextSize((float)canvasHeight * 0.55f);
			weekNumberPaint.setTextSize((float)canvasHeight * 0.3f);
			
			Paint.FontMetrics attrDay = dayPaint.getFontMetrics();

			// The color is reset on every draw because the auto-sync branch below overwrites the
			// shared backgroundPaint with light gray.
			setDayPaintColor(backgroundPaint);
			
			if( !locked && inMonth ){
				// In auto-sync mode, a 2 px border of the base color is left visible around the
				// light gray inner fill.
				canvas.drawRect(0,0,canvasWidth,canvasHeight,backgroundPaint);
				if(AppUtils.isSyncModeAuto() ){
					backgroundPaint.setColor( 0xffeeeeee );
					canvas.drawRect(2, 2, canvasWidth-2 , canvasHeight-2, backgroundPaint);
				}
				if( selected )
					canvas.drawRect(2, 2, canvasWidth-2 , canvasHeight-2, outlinePaint);
				if( marked ){
					cornerPaint.setColor(getTextColor());
					Path cornerPath = new Path();
					cornerPath.moveTo(canvasWidth-2, canvasHeight-2);
					cornerPath.lineTo(canvasWidth-15, canvasHeight-2);
					cornerPath.lineTo(canvasWidth-2, canvasHeight-15);
					cornerPath.close();
					canvas.drawPath(cornerPath, cornerPaint);
				}
			} else 
				canvas.drawRect(0,0,canvasWidth,canvasHeight,backgroundPaint);
			float x,y;
			if(this.centered){
				// Centering subtracts half the measured text width, and because ascent is
				// negative, the baseline moves down by half the glyph height; for ascent -40,
				// descent 10 and height 100, y = 50 + 15 = 65.
				x = canvasWidth/2 - dayPaint.measureText(dayString)/2;
				y = (canvasHeight/2)-(attrDay.ascent+attrDay.descent)/2.0f;
			} else {
				// Paint draws text left-aligned by default, so in this branch the number starts at
				// the horizontal midpoint.
				x = canvasWidth/2;
				y = textSize+2;
			}
			dayPaint.setColor(getTextColor());
			// The flag is both set and cleared because dayPaint is shared across draws; without
			// clearing it, one struck-through day would strike through every later day.
			if( this.strikeThrough)
				dayPaint.setFlags(dayPaint.getFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			else
				dayPaint.setFlags(dayPaint.getFlags()&~Paint.STRIKE_THRU_TEXT_FLAG);
			canvas.drawText(dayString, x, y, dayPaint);
			if( inMonth && !locked)
				drawWeekNumber(canvas);
		} catch (Exception e) {
			Logger.log("DrawCellSmall1 Error:"+e.getMessage());
		}		
	}
	/**
	 * For active cells this gives white in auto-sync mode and black otherwise; locked or
	 * out-of-month cells get gray. Besides the background, it colors the outline of the overflow
	 * triangle in drawEventText.
	 */
	private void setDayPaintColor(Paint paint){
		if( inMonth && !locked){
				if( AppUtils.isSyncModeAuto() ){					
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(Color.BLACK);
			}
		} else
			paint.setColor(Color.GRAY);
	}
	/**
	 * Out-of-month days are light gray; strikeThrough takes precedence over the Sunday red; any
	 * other in-month day is white, or black in auto-sync mode so that it contrasts with the light
	 * gray fill.
	 */
	private int getTextColor(){
		int textColor = Color.LTGRAY; 
		if( inMonth){
			if(strikeThrough){
				textColor = Color.WHITE;
				if(AppUtils.isSyncModeAuto() ){
					textColor = Color.BLACK;
				}
			} else {
				if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)
					textColor = Color.RED;
				else {
					textColor = Color.WHITE;
					if(AppUtils.isSyncModeAuto() ){
						textColor = Color.BLACK;
					}
				}
			} 
		} else
			textColor = Color.LTGRAY;
		return textColor;
	}
	/**
	 * Works like drawCompactCell with smaller text fractions (0.4 and 0.25 of the height) and no
	 * marked corner, and adds the event bars for active cells.
	 */
	private void drawCellWithBars(Canvas canvas){
		try {
			String dayString = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
			int canvasWidth = getWidth();
			int canvasHeight = getHeight();
			
			dayPaint.setTextSize((float)canvasHeight * 0.4f);
			weekNumberPaint.setTextSize((float)canvasHeight * 0.25f);
			
			Paint.FontMetrics attrDay = dayPaint.getFontMetrics();

			setDayPaintColor(backgroundPaint);
			
			if( !locked && inMonth ){
				canvas.drawRect(0,0,canvasWidth,canvasHeight,backgroundPaint);
				if(AppUtils.isSyncModeAuto() && inMonth){
					backgroundPaint.setColor( 0xffeeeeee );
					canvas.drawRect(2, 2, canvasWidth-2 , canvasHeight-2, backgroundPaint);
				}
				if( selected )
					canvas.drawRect(2, 2, canvasWidth-2 , canvasHeight-2, outlinePaint);
			} else 
				canvas.drawRect(0,0,canvasWidth,canvasHeight,backgroundPaint);
			float x,y;
			if(this.centered){
				x = canvasWidth/2 - dayPaint.measureText(dayString)/2;
				y = (canvasHeight/2)-(attrDay.ascent+attrDay.descent)/2.0f;
			} else {
				x = canvasWidth/2;
				y = textSize+2;
			}
			dayPaint.setColor(getTextColor());
			if( this.strikeThrough)
				dayPaint.setFlags(dayPaint.getFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			else
				dayPaint.setFlags(dayPaint.getFlags()&~Paint.STRIKE_THRU_TEXT_FLAG);
			canvas.drawText(dayString, x, y, dayPaint);
			if( inMonth && !locked){
				drawWeekNumber(canvas);
				drawEventBars(canvas);	

			}
		} catch (Exception e) {
			Logger.log("DrawCellSmall1 Error:"+e.getMessage());
		}		
	}
	private void drawWeekNumber(Canvas canvas){
		try {
			// The week number appears only on the cell of the first weekday set in settings, which
			// requires settings to have been supplied through the two-argument constructor.
			if( (AppUtils.isSundayFirst(settings) && calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY) ||
						(!AppUtils.isSundayFirst(settings) && calendar.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY)){ //Sunday or Monday, depending on the first day of the week
				// Single-digit week numbers are padded to two characters, so week 7 shows as "07".
				String week = Integer.toString(calendar.get(Calendar.WEEK_OF_YEAR));
				if( week.length()==1)
					week = "0"+week;
				Paint.FontMetrics attrDay = weekNumberPaint.getFontMetrics();
				// Subtracting the negative ascent plus descent moves the baseline down by roughly
				// the text height; for ascent -20 and descent 5, y = 21, so the number sits just
				// below the top edge.
				canvas.drawText(week, 5, 6-(attrDay.ascent+attrDay.descent), weekNumberPaint);
			}
		} catch (Exception e) {
			Logger.log("DrawWeekNumber error:"+e.getMessage());
		}
	}
	/**
	 * The drawing area is inset by 4 px, a bar is one sixth of that width, and each hour gets
	 * (height-8)/24 px; a 104 px tall view gives canvasHeight 100 and about 3.83 px per hour.
	 */
	private void drawEventBars(Canvas canvas){
		try {
			int startIndex=getFirstEventIndex();
			if(startIndex<0)
				return;
			int canvasWidth = getWidth()-4;
			int canvasHeight = getHeight()-4;
			int w = canvasWidth/6;
			String iCalDate =AppUtils.formatDateKey(calendar);
			
			float fLimit = 24.0f;
			float height = ( (float)canvasHeight-8) / fLimit;
			
			// time bars on the right side, border markers on the left side
			float left = canvasWidth-w - 4;
			float borderLeft = 8;
			int radius = (int)(scale*3);
			
			// The dot for all-day or in-progress events sits at the horizontal center, three
			// quarters of the way down, lowered by its own radius.
			int qx = canvasWidth/2 + 2;
			int qy = canvasHeight*3/4 + 2 + radius;
			int count = events.size();

			for(int i=startIndex; i<count;i++){
				// The loop ends at the first event whose group key is another day, which relies on
				// each day's events being contiguous in the list.
				if( AppUtils.isSameDay(AppUtils.parseDate2(events.get(i).getGroupKey()),calendar))
				{
					float top, bottom;
					boolean dot = false;
					// A dot is drawn when the progress value is nonzero or the event is all-day;
					// such events get a full 24-hour span for the border marker instead of a time
					// bar.
					if( !(events.get(i).getProgress()==0 && !events.get(i).isAllDay()) )
						dot = true;
					if(dot){
						if( inMonth )
							barPaint.setColor(events.get(i).getDataKey(getContext()));
						else{
								if( AppUtils.isSyncModeAuto() )
								barPaint.setColor( Color.DKGRAY );
							else
								barPaint.setColor( Color.GRAY );
						}
						canvas.drawCircle(qx, qy, radius, barPaint);
						top = 6;
						bottom = 24f*height + 6; // 24 hours
					} else {
						Calendar start = AppUtils.parseDateKey(events.get(i).getItem().getStartDateTime());
						Calendar end = AppUtils.parseDateKey(events.get(i).getItem().getEndDateTime());
						int fromHour, fromMin;
						int toHour, toMin;
						// Multi-day events are clamped to this cell: a start on an earlier day
						// becomes 00:00, and an end on a later day becomes 23:59.
						if( AppUtils.formatDateKey(start).compareTo(iCalDate)==0 ){
							fromHour = start.get(Calendar.HOUR_OF_DAY);
							fromMin = start.get(Calendar.MINUTE);
						} else {
							fromHour = 0;
							fromMin = 0;
						}
						if( AppUtils.formatDateKey(end).compareTo(iCalDate)!=0 ){
							toHour = 23;
							toMin = 59;
						} else {
							toHour = end.get(Calendar.HOUR_OF_DAY);
							toMin = end.get(Calendar.MINUTE);
						}
						
						// With 3.83 px per hour, 9:30 gives top = 6 + 34.5 + 1.92 = 42.4 and 10:00
						// gives bottom = 44.3; the gap is under 10, so bottom grows to 52.4.
						top = 6 + (fromHour*height) + ((fromMin/60.0f)*height);
						bottom = 6+(toHour*height) + ((toMin/60.0f)*height);
						if( bottom-top < 10 )
							bottom = top + 10;
						// Long bars are clipped at canvasHeight-2 so that they stay inside the
						// inset area.
						if(bottom > canvasHeight-4+2)
							bottom = canvasHeight-4+2;
						
						if( inMonth )
							barPaint.setColor( events.get(i).getDataKey(getContext()));
						else{
							if( AppUtils.isSyncModeAuto() )
								barPaint.setColor( Color.DKGRAY );
							else
								barPaint.setColor( Color.GRAY );
						}
						canvas.drawRect(left, top, left+w, bottom, barPaint);
					}
					// border marker depending on the event's border style
					try{
						// The left-hand marker uses the same width and vertical span as the bar:
						// status 1 draws a white box with a solid 1 px blue outline, status 3 a
						// pale blue box with a dashed 2 px outline, and status 2 a solid colored
						// block.
						if( events.get(i).getProgress()==0 ){
							float borderRight = borderLeft+w;
							if(events.get(i).getBusyStatus()==1){
								// The path effect is cleared here and for status 2 because a
								// status 3 marker leaves its dash effect on the shared
								// borderPaint.
								borderPaint.setPathEffect(null);
								borderPaint.setStyle(Paint.Style.FILL);
								borderPaint.setColor(Color.WHITE);
								canvas.drawRect(borderLeft, top, borderRight, bottom, borderPaint);
								borderPaint.setStyle(Paint.Style.STROKE);
								borderPaint.setColor(Color.BLUE);
								borderPaint.setStrokeWidth((float)(1));
								canvas.drawRect(borderLeft+1, top+1, borderRight-1, bottom-1, borderPaint);
							}
							if(events.get(i).getBusyStatus()==3){
								borderPaint.setStyle(Paint.Style.FILL);
								borderPaint.setColor(0xffccccff); //very very light blue
								canvas.drawRect(borderLeft, top, borderRight, bottom, borderPaint);
								borderPaint.setPathEffect(new DashPathEffect(new float[]{5,5},0));
								borderPaint.setColor(Color.BLUE);
								borderPaint.setStyle(Paint.Style.STROKE);
								borderPaint.setStrokeWidth((float)(2));
								canvas.drawRect(borderLeft+1, top+1, borderRight-1, bottom-1, borderPaint);
							}
							if(events.get(i).getBusyStatus()==2){
								try{
									borderPaint.setPathEffect(null);
									borderPaint.setStyle(Paint.Style.FILL);
									borderPaint.setColor(0xff960669);
									canvas.drawRect(borderLeft, top, borderRight, bottom, borderPaint);
								} catch (Exception e) {}
							}
						}
					} catch (Exception e) {
					}

				} else
					break;
			}
		} catch (Exception e) {
			Logger.log("DrawEvenBar Error:"+e.getMessage());
		}
	}
	
	/**
	 * Unlike the other layouts, text size here comes from the fixed textSize field instead of the
	 * cell height, and the day number always sits at the top.
	 */
	private void drawCellWithText(Canvas canvas){
		try {
			String dayString = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
			int canvasWidth = getWidth();
			int canvasHeight = getHeight();
			
			int tSize = textSize;
			
			dayPaint.setTextSize(tSize);
			weekNumberPaint.setTextSize(tSize);
			
			dayPaint.getFontMetrics();

			setDayPaintColor(backgroundPaint);
			if( !locked && inMonth ){
				canvas.drawRect(0,0,canvasWidth,canvasHeight,backgroundPaint);
				if(AppUtils.isSyncModeAuto() && inMonth){
					backgroundPaint.setColor( 0xffeeeeee );
					canvas.drawRect(2, 2, canvasWidth-2 , canvasHeight-2, backgroundPaint);
				}
				if( selected )
					canvas.drawRect(2, 2, canvasWidth-2 , canvasHeight-2, outlinePaint);
			} else 
				canvas.drawRect(0,0,canvasWidth,canvasHeight,backgroundPaint);
			float x,y;
			x = canvasWidth/2;
			y = tSize+2;
			dayPaint.setColor(getTextColor());
			if( this.strikeThrough)
				dayPaint.setFlags(dayPaint.getFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
			else
				dayPaint.setFlags(dayPaint.getFlags()&~Paint.STRIKE_THRU_TEXT_FLAG);
			canvas.drawText(dayString, x, y, dayPaint);
			if( inMonth && !locked){
				drawWeekNumber(canvas);
				drawEventTexts(canvas);
			}
		} catch (Exception e) {
			Logger.log("DrawCellSmall1 Error:"+e.getMessage());
		}		
	}
	/**
	 * idx counts the rows already drawn, so each title goes one line lower; an exception on one
	 * event is logged and the loop moves on, while a full cell or a change of day ends it.
	 */
	private void drawEventTexts(Canvas canvas){
			
		try {			
			int startIndex=getFirstEventIndex();
			if(startIndex<0)
				return;
			int idx = 0;
			int count = events.size();
			eventTextPaint.setTextSize(textSize);
			// Metrics come from dayPaint, which drawCellWithText has just set to textSize, so they
			// match eventTextPaint's size.
			Paint.FontMetrics attrText = dayPaint.getFontMetrics();
				for(int i=startIndex; i<count; i++){
				try {
					if( AppUtils.isSameDay(AppUtils.parseDate2(events.get(i).getGroupKey()),calendar)){
						if( !drawEventText(canvas, idx,i,attrText) )
							break;
						idx++;
					} else
						break;
				} catch (Exception e){
					Logger.log("printToCalendarMonthText:"+e.getMessage());
				}
			}
		} catch (Exception e) {
			Logger.log("printEventTextToCell Error:" + e.getMessage());
		}
		if( events.size() == 0 )
			;
	}
	/* 
	 * Draws the first line of one event title into the cell.
	 * Returns false when the cell has no room left and a corner marker was drawn instead.
	 **/
	public boolean drawEventText(Canvas canvas, int idx, 
			int eventIndex, Paint.FontMetrics attrText){
		// In auto-sync mode the title color comes from getDataKey; otherwise it comes from
		// getStoredId.
		int color;
		if(AppUtils.isSyncModeAuto()){
			color = events.get(eventIndex).getDataKey(getContext());
		} else
				color = events.get(eventIndex).getStoredId(getContext());
		String s = events.get(eventIndex).getTitle();
		int TEXTY = 2;
		int textSize = this.textSize ;
		int lineHeight = textSize + TEXTY;
		int topMargin = textSize + 5;
		boolean draw = true;
		int canvasWidth = getWidth()-4;
		int canvasHeight = getHeight()-4;
		// With textSize 20, lineHeight is 22 and topMargin is 25, so row 2 starts at item_y 69.
		int item_y = lineHeight*idx + topMargin;
		
		float y = lineHeight/2 + item_y - (attrText.ascent+attrText.descent)/2.0f;
		// Limit height
		if( item_y-4 > canvasHeight-topMargin ){
			// The overflow triangle is drawn when item_y-4 exceeds canvasHeight-topMargin; for a
			// 124 px view the limit is 95, so rows 0 to 3 fit and row 4 (113-4 = 109) overflows.
			// The legs use integer math, so a lineHeight of 22 gives 14 px.
			try{
				Path path = new Path();
				float ex = canvasWidth+2;
				float ey = canvasHeight+2;
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				float p = lineHeight*2/3;
				path.moveTo(ex,ey);
				path.lineTo(ex-p,ey);
				path.lineTo(ex,ey-p);
				path.close();
				paint.setStyle(Paint.Style.FILL);
				if(AppUtils.isSyncModeAuto() )
					paint.setColor(Color.BLUE);
				else
					paint.setColor(Color.WHITE);
				// The triangle is drawn twice, first as a fill and then as a hairline stroke in
				// the day background color, so that it keeps an edge against the cell.
				canvas.drawPath(path, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(0);
				setDayPaintColor(paint);
				canvas.drawPath(path, paint);
			} catch (Exception e) {}
			draw=false;
		} else {
			try {
				// This particular color value is swapped for an opaque dark gray or white,
				// depending on sync mode.
				if(color==0xaa888888){
					if(AppUtils.isSyncModeAuto() )
						color=Color.DKGRAY;
					else
						color=Color.WHITE;
				}
				eventTextPaint.setColor(color);
				TextPaint textPaint = new TextPaint(eventTextPaint);
				Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
				// Replacing spaces with underscores leaves no word boundaries, so the first line
				// breaks at the last character that fits within canvasWidth-8. The replacement
				// keeps the length unchanged, so the offsets from the layout still apply to the
				// original title, which is drawn with its spaces at x=5.
				StaticLayout layout=new StaticLayout(s.replace(" ", "_"),textPaint, canvasWidth-8, align, 1.0f, 0.0f, true);
				int lines = layout.getLineCount();
				if( lines>0 ){
					int start = layout.getLineStart(0);
					int end = layout.getLineEnd(0);
					canvas.drawText(s.substring(start, end), 5, y, eventTextPaint);
				}
			} catch (Exception e) {
				Logger.log("Error NotSelected Draw:"+e.getMessage());
			}
		}
		return draw;
	}
	/**
	 * Stores the settings that drawWeekNumber reads to choose the first weekday.
	 */
	public EventCellView(Context context, ContactDatabase settings_i){
        this(context, (AttributeSet) null);
        settings = settings_i;
    }
    /**
     * All Paint objects are created once here and then recolored on every draw, which is why the
     * drawing methods reset colors, flags and path effects before use.
     */
    public EventCellView(Context context, AttributeSet attrs) 
    {
        // Create a paint object, so that we can reuse it, and not have to realloc it
    	super(context, attrs);
        backgroundPaint = new Paint();
        backgroundPaint.setFlags(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
        dayPaint = new Paint();
        dayPaint.setFlags(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(2);
        barPaint = new Paint();
        eventTextPaint = new Paint();
        eventTextPaint.setFlags(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint();
        cornerPaint = new Paint();
        weekNumberPaint = new Paint();
        weekNumberPaint.setFlags(Paint.FILTER_BITMAP_FLAG|Paint.ANTI_ALIAS_FLAG);
        scale = context.getResources().getDisplayMetrics().density;
    }
    
	
    /**
     * A centered cell with displayMode 1 uses the compact layout, any other centered cell uses
     * bars, and a non-centered cell uses text.
     */
    @Override 
    protected void onDraw( Canvas canvas ){
        super.onDraw( canvas );
    	try {
    		if(this.centered ){
    			if(displayMode==1)
    				drawCompactCell(canvas);
    			else
    				drawCellWithBars(canvas);
    		} else
    			drawCellWithText(canvas);
    	}catch( Exception ex ) {
    		Logger.log( "EventCellView OnDraw Error:" + ex.getMessage() );
    	}
    }
}
