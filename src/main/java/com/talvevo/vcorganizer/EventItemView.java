/*
 * Draws one calendar item as a list row. The row is painted once into an offscreen RGB_565 bitmap,
 * and onDraw only copies that bitmap to the screen. onSizeChanged and redraw create the bitmap
 * through initCanvas and fill it through drawItem. drawItem switches to drawWithPicture when the
 * photo setting is on and item.detail is not empty. Both paths paint in the same order: background
 * and category colour, then the colour bar from printCategoryColor, an optional resource icon in
 * pictureBitmap, text from printItemText, and finally printIcons. The style fields, viewWidth and
 * viewHeight are shared state read by every step, so changing them has no visible effect until the
 * bitmap is redrawn.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.talvevo.vcorganizer.messaging.BitmapCache;
import com.talvevo.vcorganizer.messaging.SupportBitmapCache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class EventItemView extends View {
	/**
	 * The item being drawn; every drawing method reads it, so it must be set before the first
	 * redraw or size change.
	 */
	EventItem item;

	//event style
	int defaultColor,selectedColor,sizeMode;
	/**
	 * categoryStyle 1, 2 or 3 adds an outline around the colour bar; dateMode 0 enables the
	 * time-range detail line under the title.
	 */
	int categoryStyle,dateMode;
	/**
	 * Stroke width of the categoryStyle outlines, and also the inset of their inner white outline.
	 */
	float strokeWidth;
	/**
	 * Set by onMeasure and initCanvas; all layout arithmetic uses these values rather than
	 * getWidth/getHeight.
	 */
	int viewWidth,viewHeight;
	/**
	 * Rectangle covering the whole bitmap, used as both source and destination in onDraw so the
	 * copy is one to one.
	 */
	Rect bounds;
	/**
	 * selected switches to selectedColor, a gray wash over the photo and white text; colorEnabled
	 * lets the category colour fill the whole row.
	 */
	boolean selected,colorEnabled;

	private Canvas offscreenCanvas; // Canvas for pre-drawing.
	/**
	 * RGB_565 stores no alpha, so every paint pass starts with an opaque fill.
	 */
	private Bitmap offscreenBitmap; // Copy of predrawn image.

	Context context;
	/**
	 * When true, a gray line with a white line above it is drawn along the bottom edge.
	 */
	public boolean showBorder;
	/**
	 * When false and AppUtils.isSyncModeAuto() is true, the alternate colours apply: darkColor
	 * background, dark gray text, a white bar base and a white photo backdrop.
	 */
	public boolean plainTheme;
	
	
	/**
	 * The attachment, reminder, priority and celebration icons are decoded once and reused;
	 * taskIcon and calendarIcon are decoded on every draw; pictureBitmap lives only from its
	 * decode in drawItem to its use in printIcons.
	 */
	Bitmap attachmentIcon,reminderIcon, highPriorityIcon, lowPriorityIcon, calendarIcon,taskIcon,pictureBitmap,celebrationIcon;

	String categoryName;
	/**
	 * categoryColor comes from item.position when item.cachedTime is non-negative, otherwise from
	 * item.getStoredId, and is recomputed on every draw.
	 */
	int categoryColor,darkColor;

	public EventItemView(Context context) {
		super(context);
	}

	/**
	 * Replaces the offscreen bitmap with one of w by h pixels; -1 for either size means the view's
	 * current size, as used by redraw. The old bitmap is recycled before the new one is created;
	 * if creation fails, the error is only logged.
	 */
	private void initCanvas(int w, int h) {
		try {
			if (w == -1 || h == -1) {
				w = this.getWidth();
				h = this.getHeight();
			}
			viewHeight = h;
			viewWidth = w;
			if (offscreenBitmap != null) {
				offscreenBitmap.recycle();
			}
			offscreenCanvas = new Canvas();
			// createBitmap rejects a zero width or height, so onSizeChanged skips non-positive
			// sizes.
			offscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			offscreenCanvas.setBitmap(offscreenBitmap);
			bounds = new Rect(0, 0, offscreenBitmap.getWidth(), offscreenBitmap.getHeight());

		} catch (Exception e) {
			Logger.log("initCanvas Error:" + e.getMessage());
		}
	}

	/**
	 * Draws the title line and an optional detail line, both starting at x = 10 + iconWidth.
	 * Callers pass the colour-bar offset as iconWidth and the picture-icon width as interval; both
	 * only narrow the wrap width, viewWidth - interval - iconWidth - 45. centered puts the text
	 * block in the middle of the row, otherwise it sits at the bottom. Any exception stops the
	 * remaining text and is logged.
	 */
	private void printItemText(Canvas canvas, float iconWidth, int interval, boolean bottom, boolean centered, int color) {

		try {
			// vertical offset of the detail line below the top of the text block
			float itemHeight = 2;
			Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);

			// A non-empty item.detail caps the title at medium size; without it, sizeMode 1 is
			// small, 2 and 3 are medium, and anything else is large.
			if (!AppUtils.isNullOrEmpty(item.detail)) {
				if (sizeMode != 1) {
					TextStyles.applyMediumTextStyle(textPaint, context);
				} else {
					TextStyles.applySmallTextStyle(textPaint, context);
				}
			} else {
				if (sizeMode == 1) {
					TextStyles.applySmallTextStyle(textPaint, context);
				} else if (sizeMode == 2) {
					TextStyles.applyMediumTextStyle(textPaint, context);
				} else if (sizeMode == 3) {
					TextStyles.applyMediumTextStyle(textPaint, context);
				} else {
					TextStyles.applyLargeTextStyle(textPaint, context);
				}
			}

			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(color);
			textPaint.setTextAlign(Paint.Align.LEFT);
			if(item.flagged) {
				textPaint.setUnderlineText(true);
			}
			// Strike-through marks completed items of type 1, the same type that printIcons draws
			// as a task.
			if(item.isComplete() && item.getItemType()==1) {
				textPaint.setStrikeThruText(true);
			}

			TextPaint mTextPaint = new TextPaint(textPaint);

			Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
			// Full line height from the top to the bottom of the font; used both for layout and
			// for vertical centring.
			float titleHeight = fontMetrics.bottom - fontMetrics.top;

			Paint detailPaint = new Paint();
			TextStyles.applySmallTextStyle(detailPaint, context);
			detailPaint.setAntiAlias(true);
			detailPaint.setStyle(Paint.Style.FILL);
			detailPaint.setColor(color);
			TextPaint detailTextPaint = new TextPaint(detailPaint);

			Paint.FontMetrics detailFontMetrics = detailTextPaint.getFontMetrics();
			float detailHeight = detailFontMetrics.bottom - detailFontMetrics.top;

			Paint strokePaint = new Paint();
			strokePaint.setColor(Color.argb(120, 60, 60, 60));

			String attendees = "";
			// The title is the recurrence rule when one is present, otherwise the attendees; when
			// both are empty, no title line is drawn.
			String notesOrAttendees = item.getRecurrenceRule();
			if(AppUtils.isNullOrEmpty(notesOrAttendees))
				notesOrAttendees = item.getAttendees();

			String detail = "";

			// The detail line exists only when dateMode is 0 and both date strings are present.
			if (dateMode == 0 && !AppUtils.isNullOrEmpty(item.getStartDateTime()) && !AppUtils
					.isNullOrEmpty(item.getEndDateTime())) {
				StringBuilder detailBuilder = null;
				// Date strings are read as digits: year in characters 0–3, month 4–5, day 6–7,
				// hour 8–9, minute 10–11. The month is reduced by one because Calendar months
				// start at zero. A short or non-numeric string throws, and then no text is drawn.
				Calendar startDate = new GregorianCalendar(Integer.parseInt(item.getStartDateTime().substring(0,
						4)), Integer.parseInt(item.getStartDateTime().substring(4, 6)) - 1, Integer.parseInt(item
						.getStartDateTime().substring(6, 8)), Integer.parseInt(item.getStartDateTime().substring(8,
						10)), Integer.parseInt(item.getStartDateTime().substring(10, 12)));
				// All-day items get no time range, so detail stays empty unless attendees are
				// appended below.
				if (!item.isAllDay()) {

					Calendar endDate = new GregorianCalendar(Integer.parseInt(item.getEndDateTime().substring(0,
							4)), Integer.parseInt(item.getEndDateTime().substring(4, 6)) - 1, Integer.parseInt(item
							.getEndDateTime().substring(6, 8)), Integer.parseInt(item.getEndDateTime().substring(8,
							10)), Integer.parseInt(item.getEndDateTime().substring(10, 12)));

					SimpleDateFormat fmt;
					// The format widens with the span: the same calendar day shows only times, the
					// same year adds day and month, and anything else shows the full date.
					if (startDate.get(Calendar.YEAR) == (endDate.get(Calendar.YEAR))
							&& startDate.get(Calendar.MONTH) == (endDate.get(Calendar.MONTH))
							&& startDate.get(Calendar.DAY_OF_MONTH) == (endDate.get(Calendar.DAY_OF_MONTH))) {
						fmt = new SimpleDateFormat(AppUtils.timeFormat);
						detailBuilder = new StringBuilder(fmt.format(startDate.getTime())).append(" - ").append(fmt
								.format(endDate.getTime()));
					} else if (startDate.get(Calendar.YEAR) == (endDate.get(Calendar.YEAR))) {

						fmt = new SimpleDateFormat(AppUtils.dayMonthFormat + ", " + AppUtils.timeFormat);
						detailBuilder = new StringBuilder(fmt.format(startDate.getTime())).append(" - ").append(fmt
								.format(endDate.getTime()));
					} else {
						fmt = new SimpleDateFormat(AppUtils.dateFormat + ", " + AppUtils.timeFormat);
						detailBuilder = new StringBuilder(fmt.format(startDate.getTime())).append(" - ").append(fmt
								.format(endDate.getTime()));
					}
				}
				if(detailBuilder!=null) {
					detail = detailBuilder.toString();
				}

				try {

					// Attendees go on the detail line only when the title already shows the
					// recurrence rule, so within this branch they are never printed twice.
					if (!AppUtils.isNullOrEmpty(item.getRecurrenceRule()) && !AppUtils
							.isNullOrEmpty(item.getAttendees())) {
						attendees = item.getAttendees();
						if (detail.length() > 0) {
							detail += ", " + attendees;
						} else {
							detail = attendees;
						}
					}

				} catch (Exception ex) {
				}


			}

			// Worked example with height 60 and titleHeight 20: centred without detail gives top
			// (60-24)/2 = 18; centred with detail gives 30-20 = 10; bottom-aligned without detail
			// gives 60-24 = 36.
			int height = viewHeight,top = 0;
			if(centered)
			{
			if (AppUtils.isNullOrEmpty(detail))
			{
				top = (int)((height-(titleHeight+4))/2);
			} else
			{
				top = (int)((height/2)-titleHeight);
			}
			} else if (AppUtils.isNullOrEmpty(detail))
			{
				top = (int)(height-(titleHeight+4));
			} else
			{
				top = (int)(height-(titleHeight+detailHeight+4));
			}

			// Both callers in this class pass false for bottom.
			if (bottom) {
				float rightMargin = viewWidth - 2;
				float bottomMargin = height - 2;
				canvas.drawRect(2f, top, rightMargin, bottomMargin, strokePaint);
			}
			int startIndex = 10 + (int) iconWidth;

			if (!AppUtils.isNullOrEmpty(notesOrAttendees)) {
				String text = notesOrAttendees;
				StaticLayout layout = new StaticLayout(text, mTextPaint, (int)(viewWidth - interval - iconWidth -
						45f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

				// Text that would wrap is cut to its first line minus three characters, plus an
				// ellipsis, so it stays on one line. A first line shorter than three characters
				// makes substring throw, which ends text drawing through the outer catch.
				if (layout.getLineCount() > 1) {
					int start = layout.getLineStart(0);
					int end = layout.getLineEnd(0);
					text = text
							.substring(start, end - 3) + "...";
				}

				// Baseline that centres the glyphs in a band titleHeight tall starting 2 pixels
				// below top: half the band, minus the midpoint of ascent and descent.
				float titleY = top + 2 + titleHeight / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2;

				// itemHeight becomes 2 + titleHeight, so the detail band starts right under the
				// title; with no title it starts 2 pixels below top.
				itemHeight += titleHeight;
				if (item.flagged) {
					textPaint.setUnderlineText(true);
				}
				canvas.drawText(text, startIndex, titleY, textPaint);
			}

			if (!AppUtils.isNullOrEmpty(detail)) {
				StaticLayout layout = new StaticLayout(detail, detailTextPaint, (int)(viewWidth - interval - iconWidth -
						45f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

				if (layout.getLineCount() > 1) {
					int start = layout.getLineStart(0);
					int end = layout.getLineEnd(0);
					detail = detail
							.substring(start, end - 3) + "...";
				}
				float detailY = top + itemHeight + detailHeight / 2 - (detailFontMetrics.ascent + detailFontMetrics.descent) / 2;
				// Drawn with detailPaint, so the detail line is never underlined or struck
				// through.
				canvas.drawText(detail, startIndex, detailY, detailPaint);
			}
		} catch (Exception ex) {
			Logger.log("printItemText Error:" + ex.getMessage());
		}

	}


	/**
	 * Paints the whole row into canvas in back-to-front order, each step covering the earlier
	 * ones: opaque background, optional category fill, colour bar, text, then icons and border on
	 * top. Errors are logged and can leave the row partly drawn.
	 */
	private void drawItem(android.graphics.Canvas canvas) {
		try {
			// With the photo setting on, an item with a non-empty detail uses the photo layout,
			// and detail becomes the image cache key.
			if (NetworkUtils.isShowPhotoInCalendar(context) && !AppUtils.isNullOrEmpty(item.detail)) {
				drawWithPicture(canvas);
				return;
			}
			int textColor,iconWidth = 0;
			Paint mPaint = new Paint();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(0.0f);
			mPaint.setColor(Color.GRAY);

			// The white base means a translucent selectedColor, darkColor or defaultColor blends
			// over white instead of over old pixels.
			canvas.drawColor(Color.WHITE);

			if (selected) {
				canvas.drawColor(selectedColor);
			} else {
				if(AppUtils.isSyncModeAuto() && !plainTheme) {
					canvas.drawColor(darkColor);
				} else {
					canvas.drawColor(defaultColor);
				}
			}
			categoryName = item.getDisplayName(context);

			// The category fill needs colorEnabled plus either a display name or a non-negative
			// cachedTime; the same test later forces white text.
			if (colorEnabled && (!AppUtils.isNullOrEmpty(categoryName) || item.cachedTime>=0)) {
				try {
					if(item.cachedTime>=0) {
						categoryColor = item.position;
					} else {
						categoryColor = item.getStoredId(context);
					}

					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(categoryColor);
					canvas.drawColor(paint.getColor());

				} catch (Exception ex) {
					Logger.log("Get Color Error:" + ex.getMessage());
				}

			}

			// The colour bar width is doubled on tablets; both the bar and the text position are
			// measured from this value.
			float startText = AppUtils.isTabletScreen(context) ? V2vConfig.colorBarWidth * 2.0f : V2vConfig.colorBarWidth;

			printCategoryColor(canvas, startText);


			// inSampleSize 3 decodes at one third of each dimension for sizeMode 1; every other
			// mode halves it, so a 48-pixel resource becomes 16 or 24 pixels.
			BitmapFactory.Options options = null;
			if (!AppUtils.isNullOrEmpty(item.title)) {
				options = new BitmapFactory.Options();
				if (sizeMode == 1) {
					options.inSampleSize = 3;
				} else if (sizeMode == 2) {
					options.inSampleSize = 2;
				} else if (sizeMode == 3) {
					options.inSampleSize = 2;
				} else {
					options.inSampleSize = 2;
				}
				// Kept in the field so printIcons can draw it after the text; it must be set here
				// before printIcons runs.
				pictureBitmap = BitmapFactory.decodeResource(this.context.getResources(), IconManager.iconIdForIndex(item.title), options);
				iconWidth = pictureBitmap.getWidth();
			}

			if(AppUtils.isSyncModeAuto() && !plainTheme) {
				textColor = Color.DKGRAY;
			} else {
				textColor = Color.WHITE;
			}
			if (colorEnabled && (!AppUtils.isNullOrEmpty(categoryName) || item.cachedTime>=0)) {
				textColor = Color.WHITE;
			}

			// startText and iconWidth fill printItemText's iconWidth and interval parameters, in
			// that order.
			printItemText(canvas, startText, iconWidth, false, true, selected ? Color.WHITE : textColor);

			printIcons(canvas, iconWidth);

			if (showBorder) {
				mPaint.setColor(Color.GRAY);
				canvas.drawLine(1, (viewHeight - 1), viewWidth, viewHeight - 1, mPaint);
				mPaint.setColor(Color.WHITE);
				canvas.drawLine(1, (viewHeight - 2), viewWidth, viewHeight - 2, mPaint);
			}
		} catch (Exception ex) {
			Logger.log("EventList onDraw:" + ex.getMessage());
		}
	}

	/**
	 * Repaints only the offscreen bitmap; the caller must invalidate() for the change to reach the
	 * screen. Before layout the current size can be zero, and initCanvas then logs an error
	 * instead of creating a bitmap.
	 */
	public void redraw() {
		if (offscreenCanvas == null) {
			initCanvas(-1, -1);
		}
		drawItem(offscreenCanvas);
	}

	/**
	 * Photo variant of drawItem. It paints the image cached under
	 * AppUtils.getFileVersionKey(item.detail), faded and stretched over the whole row, then the
	 * same colour bar, icon, text and icon strip. It only reads the cache, so an image that is not
	 * cached leaves just the backdrop and category colour. A null canvas returns without drawing.
	 */
	protected void drawWithPicture(Canvas canvas) {
		try {
			if (canvas == null) {
				return;
			}
			Logger.log("DrawWithPicture");
			float startText = AppUtils.isTabletScreen(context) ? V2vConfig.colorBarWidth * 2.0f : V2vConfig.colorBarWidth;
			Bitmap image = null;
			String keyValue = AppUtils.getFileVersionKey(item.detail);

			// HONEYCOMB_MR1 and later platforms read BitmapCache; older ones read
			// SupportBitmapCache.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				image = BitmapCache.get(keyValue);
			} else {
				image = SupportBitmapCache.get(keyValue);
			}

			int textColor,iconWidth = 0;
			if(AppUtils.isSyncModeAuto() && !plainTheme) {
				canvas.drawColor(Color.WHITE);
			} else {
				canvas.drawColor(Color.BLACK);
			}
			categoryName = item.getDisplayName(context);


			if (colorEnabled && (!AppUtils.isNullOrEmpty(categoryName) || item.cachedTime>=0)) {
				try {
					if(item.cachedTime>=0) {
						categoryColor = item.position;
					} else {
						categoryColor = item.getStoredId(context);
					}
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(categoryColor);
					canvas.drawColor(paint.getColor());

				} catch (Exception ex) {
					Logger.log("Get Color Error:" + ex.getMessage());
				}

			}

			// The source rectangle is the whole image and the destination the whole view, so the
			// image is stretched without keeping its aspect ratio.
			if (image != null) {
				try {
					Rect mDrawRect = new Rect();
					Rect mOriginalRect = new Rect();
					mDrawRect.top = mOriginalRect.top = 0;
					mDrawRect.left = mOriginalRect.left = 0;
					mOriginalRect.right = image.getWidth();
					mOriginalRect.bottom = image.getHeight();
					mDrawRect.right = viewWidth;
					mDrawRect.bottom = viewHeight;
					int alpha;
					Paint paint = new Paint();
					// Opacity out of 255: 200 when selected, 60 in the auto-sync theme without
					// plainTheme, and 80 otherwise.
					if (selected) {
						alpha = 200;
					} else  if(AppUtils.isSyncModeAuto() && !plainTheme){
						alpha = 60;
					} else {
						alpha = 80;
					}
					paint.setAlpha(alpha);

					canvas.drawBitmap(image, mOriginalRect, mDrawRect, paint);

					// A translucent gray wash over the photo marks the selected row.
					if (selected) {
						canvas.drawColor(0x66666666);
					}
				} catch (Exception ex) {
					Logger.log("Banner Print Image Error:" + ex.getMessage());
				}
			}

			printCategoryColor(canvas, startText);

			BitmapFactory.Options options = null;
			if (!AppUtils.isNullOrEmpty(item.title)) {
				options = new BitmapFactory.Options();
				if (sizeMode == 1) {
					options.inSampleSize = 3;
				} else if (sizeMode == 2) {
					options.inSampleSize = 2;
				} else if (sizeMode == 3) {
					options.inSampleSize = 2;
				} else {
					options.inSampleSize = 2;
				}
				pictureBitmap = BitmapFactory.decodeResource(this.context.getResources(), IconManager.iconIdForIndex(item.title), options);
				iconWidth = pictureBitmap.getWidth();
			}

			if(AppUtils.isSyncModeAuto() && !plainTheme) {
				textColor = Color.DKGRAY;
			} else {
				textColor = Color.WHITE;
			}
			if (colorEnabled && (!AppUtils.isNullOrEmpty(categoryName) || item.cachedTime>=0)) {
				textColor = Color.WHITE;
			}


			printItemText(canvas, startText, iconWidth, false, true, selected ? Color.WHITE : textColor);

			printIcons(canvas, iconWidth);

			if (showBorder) {
				Paint mPaint = new Paint();
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(0.0f);
				mPaint.setColor(Color.GRAY);
				canvas.drawLine(1, (viewHeight - 1), viewWidth, viewHeight - 1, mPaint);
				mPaint.setColor(Color.WHITE);
				canvas.drawLine(1, (viewHeight - 2), viewWidth, viewHeight - 2, mPaint);
			}
		} catch (Exception ex) {
			Logger.log("DrawWithPicture Error:" + ex.getMessage());
		}

	}

	/**
	 * Draws the vertical colour bar at the left of the row and, for categoryStyle 1–3, an outline
	 * around it. The bar is filled twice: first with the opaque theme base (white or black), then
	 * with categoryColor, so a translucent category colour shows over a known base. It also
	 * refreshes categoryColor and, for items without a cachedTime, categoryName.
	 */
	void printCategoryColor(Canvas canvas, float startText) {
		try {
			Paint myPaint = new Paint();
			myPaint.setAntiAlias(true);
			myPaint.setStyle(Paint.Style.STROKE);
			myPaint.setStrokeWidth(strokeWidth * 1f);

			Paint fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL);


			Paint fillPaintDef = new Paint();
			fillPaintDef.setAntiAlias(true);
			fillPaintDef.setStyle(Paint.Style.FILL);
			if(AppUtils.isSyncModeAuto() && !plainTheme) {
				fillPaintDef.setColor(Color.WHITE);
			} else {
				fillPaintDef.setColor(Color.BLACK);
			}
			try {
				if(item.cachedTime>=0) {
					categoryColor = item.position;
				} else {
					categoryColor = item.getStoredId(context);
					categoryName = item.getDisplayName(context);
				}
				fillPaint.setColor(categoryColor);
			} catch (Exception ex) {
				Logger.log("Set mCatColor Error:" + ex.getMessage());
			}


			float offset = strokeWidth * 1f;
			int itemHeight = viewHeight;
			float defMargin = 5;
			// The bar spans x from 5 to startText - 9 and y from 5 to viewHeight - 6; with
			// startText 20, x runs from 5 to 11.
			float right = startText - 5 - 1;

			canvas.drawRect(defMargin, defMargin, right - 3, (itemHeight - 2 - 1 - 3), fillPaintDef);
			canvas.drawRect(defMargin, defMargin, right - 3, (itemHeight - 2 - 1 - 3), fillPaint);

			// Style 1 strokes from (2,2) to (right, height-3); outside the auto theme, a white
			// stroke inset by strokeWidth follows inside it.
			if (categoryStyle == 1) {

				myPaint.setColor(Color.BLUE);
				if(AppUtils.isSyncModeAuto() && !plainTheme) {
					canvas.drawRect(2, 2, right, (itemHeight - 2 - 1), myPaint);
				} else {
					canvas.drawRect(2, 2, right, (itemHeight - 2 - 1), myPaint);
					myPaint.setColor(Color.WHITE);
					canvas.drawRect(2 + offset, 2 + offset, right - offset, (itemHeight - 2 - 1 - offset), myPaint);
				}

			}

			// Style 3 strokes dashed, 5 on and 5 off, in the auto theme; otherwise it strokes
			// white, solid and then dashed over the same rectangle.
			if (categoryStyle == 3) {
				myPaint.setColor(Color.BLUE);
				if(AppUtils.isSyncModeAuto() && !plainTheme) {
					myPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
					canvas.drawRect(2, 2, right, (itemHeight - 2 - 1), myPaint);
				} else {
					myPaint.setColor(Color.WHITE);
					canvas.drawRect(2, 2, right, (itemHeight - 2 - 1), myPaint);
					myPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
					canvas.drawRect(2, 2, right, (itemHeight - 2 - 1), myPaint);
				}
				myPaint.setPathEffect(null);
			}

			// Style 2 matches style 1 but uses a fixed colour constant instead of blue.
			if (categoryStyle == 2) {
				myPaint.setColor(0xFFFF06FF);
				if(AppUtils.isSyncModeAuto() && !plainTheme) {
					canvas.drawRect(2, 2, right, (itemHeight - 2 - 1), myPaint);
				} else {
					canvas.drawRect(2, 2, right, (itemHeight - 2 - 1), myPaint);
					myPaint.setColor(Color.WHITE);
					canvas.drawRect(2 + offset, 2 + offset, right - offset, (itemHeight - 2 - 1 - offset), myPaint);
				}

			}
		} catch (Exception ex) {
			Logger.log("print Category Color Error:" + ex.getMessage());
		}

	}

	/**
	 * Draws the small icons at the right edge. The type icon sits two icon rows above the bottom,
	 * with the reminder and priority icons in the row below it. The attachment icon goes one slot
	 * left of the type icon, and pictureBitmap further left. mTextWidth receives pictureBitmap's
	 * width from the caller and only shifts that picture.
	 */
	void printIcons(Canvas canvas, int mTextWidth) {
		try {

			int mTopMargin = 0;
			int mTaskWidth = 0;
			// A type 1 item is overdue when the first eight characters of its start date sort
			// before AppUtils.formatDateKey of today. The comparison is on strings, so both must
			// use the same fixed-width digit layout. A short or null start date is logged and
			// treated as not overdue.
			if (item.getItemType() == 1) {
				Calendar cal = Calendar.getInstance();
				String date = AppUtils.formatDateKey(cal);
				boolean isOverDue = false;
				try {
					if (item.getStartDateTime().substring(0, 8).compareTo(date) < 0) {
						isOverDue = true;
					}
				} catch (Exception ex) {
					Logger.log("Check Overdue Error:" + ex.getMessage());
				}

				// Completed tasks always get task16g; otherwise overdue tasks get task16red, and
				// the rest get task16 when sortOrder is 0 and task16r when it is not.
				if (isOverDue) {
					taskIcon = item.isComplete() ? BitmapFactory.decodeResource(this.context.getResources(), R.drawable.task16g) : BitmapFactory.decodeResource(this.context.getResources(), R.drawable.task16red);
				} else {
					taskIcon = item.isComplete() ? BitmapFactory.decodeResource(this.context.getResources(), R.drawable.task16g) : (item.sortOrder == 0 ? BitmapFactory.decodeResource(this.context.getResources(), R.drawable.task16) : BitmapFactory.decodeResource(this.context.getResources(), R.drawable.task16r));
				}

				// With viewHeight 60 and a 16-pixel icon, top = 60 - 36 = 24, and mTopMargin later
				// moves to 42 for the reminder and priority row. A row too short for two icons
				// clamps top to 1.
				mTopMargin = viewHeight - (2 + taskIcon.getHeight()) * 2;
				if (mTopMargin <= 0) {
					mTopMargin = 1;
				}

				canvas.drawBitmap(taskIcon, viewWidth - taskIcon.getWidth() - 5, mTopMargin, null);

				mTopMargin += 2 + taskIcon.getHeight();
				mTaskWidth = taskIcon.getWidth() + 5;
			} else if (item.getItemType() == 2) {
				// Decoded on first use and reused afterwards; busy status 101 and 100 select two
				// specific images, and anything else selects contacts16.
				if(celebrationIcon==null) {
					celebrationIcon = (item.getBusyStatus() == 101 ? BitmapFactory.decodeResource(this.context.getResources(), R.drawable.celebration16) : (item.getBusyStatus() == 100 ? BitmapFactory.decodeResource(this.context.getResources(), R.drawable.birthday16) : BitmapFactory.decodeResource(this.context.getResources(), R.drawable.contacts16)));
				}


				mTopMargin = viewHeight - (2 + celebrationIcon.getHeight()) * 2;
				if (mTopMargin <= 0) {
					mTopMargin = 1;
				}

				canvas.drawBitmap(celebrationIcon, viewWidth - celebrationIcon.getWidth() - 5, mTopMargin, null);
				mTaskWidth =  celebrationIcon.getWidth() + 5;
				mTopMargin += celebrationIcon.getHeight() + 2;

			} else {
				// A non-negative cachedTime selects android16; otherwise sortOrder 1 and 2 select
				// cal16r and cal16e, and any other value selects cal16.
				calendarIcon = item.cachedTime >=0 ? BitmapFactory.decodeResource(this.context.getResources(), R.drawable.android16) : (item.sortOrder == 1 ? BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cal16r) : item.sortOrder == 2 ? BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cal16e) : BitmapFactory.decodeResource(this.context.getResources(), R.drawable.cal16));

				mTopMargin = viewHeight - (2 + calendarIcon.getHeight()) * 2;
				if (mTopMargin <= 0) {
					mTopMargin = 1;
				}

				canvas.drawBitmap(calendarIcon, viewWidth - calendarIcon.getWidth() - 5, mTopMargin, null);
				mTaskWidth = calendarIcon.getWidth() + 5;
				mTopMargin += calendarIcon.getHeight() + 2;
			}

			if (item.hasAttachments) {

				if(attachmentIcon==null) {
					attachmentIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_attachment16);
				}

				// x = viewWidth - 2*(5 + width) places it one icon slot left of the type icon, on
				// the type icon's row.
				canvas.drawBitmap(attachmentIcon, viewWidth - (5 + attachmentIcon.getWidth()) * 2, viewHeight - (2 + attachmentIcon.getHeight()) * 2, null);

			}
			if (item.isReminderSet()) {
				if(reminderIcon ==null) {
					reminderIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.reminder);
				}

				// Drawn in the row below the type icon, right-aligned like it.
				canvas.drawBitmap(reminderIcon, viewWidth - reminderIcon.getWidth() - 5, mTopMargin, null);
			}

			// Example: viewWidth 300, a 32-pixel picture and a 16-pixel type icon (mTaskWidth 21)
			// give x = 300 - 32 - 42 + 5 = 231. The field is cleared after drawing, and a missing
			// bitmap's draw error is ignored.
			if (!AppUtils.isNullOrEmpty(item.title)) {
				try {
					int pictureTop = viewHeight - (4 + pictureBitmap.getHeight());
					canvas.drawBitmap(pictureBitmap, (viewWidth - mTextWidth) - mTaskWidth * 2 + 5, pictureTop, null);
					pictureBitmap = null;
				} catch (Exception ex) {
				}
			}

			// Importance 1 draws nothing; 0 and 2 draw the low or high icon one slot left of the
			// reminder, in the same row.
			if (item.getImportance() == 1) {

			} else if (item.getImportance() == 0) {
				if(lowPriorityIcon==null) {
					lowPriorityIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.low);
				}
				canvas.drawBitmap(lowPriorityIcon, viewWidth - (5 + lowPriorityIcon.getWidth()) * 2, mTopMargin, null);
			}  if (item.getImportance() == 2) {
				if(highPriorityIcon==null) {
					highPriorityIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.high);
				}
				canvas.drawBitmap(highPriorityIcon, viewWidth - (5 + highPriorityIcon.getWidth()) * 2, mTopMargin, null);
			}

		} catch (Exception ex) {
			Logger.log("printIncons Error:" + ex.getMessage());
		}
	}

	/**
	 * Only copies the prepared bitmap; nothing is drawn until initCanvas has created one.
	 */
	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		if (offscreenBitmap != null) {
			if (bounds == null)
				return;
			canvas.drawBitmap(offscreenBitmap, bounds, bounds, null);
		}
	}


	/**
	 * Takes both sizes straight from the specs whatever their mode, stores them for the drawing
	 * code and reports them as the measured size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (height != viewHeight || width != viewWidth) {
			viewHeight = MeasureSpec.getSize(heightMeasureSpec);
			viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	 * Rebuilds the offscreen bitmap at the new size and repaints it; zero or negative sizes are
	 * skipped.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w > 0) {
			if (h <= 0) {
				return;
			}
			try {
				initCanvas(w, h);
				redraw();
			} catch (Exception ex) {
				Logger.log("onSizeChanged Error:" + ex.getMessage());
			}
		}
	}

	/**
	 * Setting the same value again does nothing. On a change, the row is repainted into the
	 * offscreen bitmap at once, and invalidate() lets onDraw copy it to the screen.
	 */
	@Override
	public void setSelected(boolean sel) {
		if (this.selected != sel) {
			this.selected = sel;
			drawItem(offscreenCanvas);
			invalidate();
		}
	}
}
