/*
 * Renders a calendar into an off-screen bitmap that onDraw copies to the screen. It has three
 * layouts: a scrollable, zoomable hour grid for a run of days; a six-week month grid; and a tiled
 * layout with one tile per day plus a small month in the last tile. redraw() picks the layout from
 * viewMode and multiRowLayout, recomputes the layout fields (column width, row height, header
 * heights, text sizes, gridStart/gridEnd), then draws backgrounds, events and headers in layers
 * through one shared Paint. Touch helpers read the same fields and scroll offsets, so they match
 * the latest redraw. Event loops stop once a group key passes the last shown day, so they rely on
 * the list being ordered by group key.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import com.talvevo.vcorganizer.messaging.BitmapCache;
import com.talvevo.vcorganizer.messaging.SupportBitmapCache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DayWeekView extends View {

    /**
     * Minimum width in pixels of the hour-label column; drawDayViewLayout widens leftMargin beyond
     * it only when the label text is wider, then adds 4.
     */
    static int timeColumnBaseWidth = 16;
    /**
     * Shared by all instances; drawEventIcons and drawEventTitle each set inSampleSize before
     * decoding, so the value left by the last decode carries into the next decode that does not
     * set it.
     */
    static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * Width of one day column in week mode, one month cell in month mode, or one tile in the
     * multi-row layout; every layout pass recomputes it.
     */
    float columnWidth;
    /**
     * Y of the first hour line in week mode, below the day header and all-day band; zero in the
     * multi-row layout.
     */
    float gridTop;
    /**
     * Event text size in pixels; updateEventTextSize resets it from dimension resources on each
     * pass, and drawWeekLayout may raise it so a text line is about as tall as the task icon.
     */
    int baseTextSize = 14;

    public String title = null;
    public float gridMinWidth = 100;
    public float gridMinHeight = 100;
    public int numDays = 7;

    boolean showEventText = true;
    boolean showPictures = true;
    float cornerRadius = 5;

    public boolean weekStartsMonday = true;

    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");

    /**
     * Left edge of the day columns; week mode sets it to the hour-label column width, while month
     * and multi-row layouts set it to zero.
     */
    float leftMargin = timeColumnBaseWidth;
    /**
     * startHour and endHour bound the drawn hours; the first scroll or zoom widens them to 0..24
     * and keeps the earlier range only as hidden extraHeight above and below the view.
     */
    public int startHour = 8, defaultStartHour = 8;
    public int endHour = 22, defaultEndHour = 22;

    /**
     * Height of the weekday or date header row; in the multi-row layout it is the header band at
     * the top of each tile.
     */
    float headerHeight = 50;
    /**
     * Height of the all-day band between the day header and the hour grid in week mode.
     */
    float allDayHeight = 50;
    /**
     * Row-size setting read by updateEventTextSize, where 1 to 4 pick different font dimensions,
     * and by drawEventTitle, where values above 1 add a category icon.
     */
    int eventRowSize = 2;
    boolean useCompactLayout = false;
    public boolean pendingRedraw = false;

    public float lastTouchX, lastTouchY;

    float hourLabelTextSize = 14;

    ArrayList<EventWrapper> events = null;

    int primaryTextColor = Color.BLACK;
    int backgroundColor = Color.WHITE;
    int gridColor = 0xFFDDDDDD;
    float density = 1;

    float dateLabelHeight = 0;
    float eventLineHeight = 0;
    int barWidth = 4;

    /**
     * Height of one hour in week mode, of one week row in month mode, and of one tile in the
     * multi-row layout.
     */
    float hourHeight;
    /**
     * Zoom growth of the virtual grid beyond the view size; getGridWidth and getGridHeight add it,
     * and clampScroll caps scrollX and scrollY at it.
     */
    float extraWidth = 0;
    float extraHeight = 0;
    /**
     * Scroll offset of the virtual grid, subtracted from content coordinates when drawing and
     * added back when mapping touches.
     */
    float scrollX = 0;
    float scrollY = 0;
    SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
    /**
     * Text size of the time label on event blocks and of the day number in month cells.
     */
    float dateTextSize;
    float weekdayTextSize;

    /**
     * Last day-number text size passed to drawCells; drawCellPicture draws its overlaid day number
     * at 80% of it.
     */
    float dayNumberSize = 16;
    int todayBorderColorDark = 0xFFDD2222;
    int todayBorderColorLight = 0xFFDD2222;

    /**
     * Touch point for the week-grid highlight; -1 means none, and each full redraw resets both
     * coordinates to -1.
     */
    float selectX = -1, selectY = -1;
    // Negative for the week/day views, otherwise the month draw mode.
    int viewMode = 0;
    /**
     * Minimum line height for multi-row titles: the task icon height plus 2dp, set in
     * drawWeekLayout.
     */
    float iconRowHeight = 0;

    ItemFilter listener = null;
    /**
     * Holds an anchor date rather than the clock date: setDisplayDate and drawDayWeek replace it,
     * and month cells compare against it to decide which days belong to the shown month.
     */
    Calendar today = Calendar.getInstance();
    Calendar selectedDate = null;

    Rect textBounds = new Rect();
    RectF roundRect = new RectF();

    DashPathEffect longDashEffect = new DashPathEffect(new float[]{5, 5}, 0);
    DashPathEffect shortDashEffect = new DashPathEffect(new float[]{3, 3}, 0);

    public boolean multiRowLayout = false;
    /**
     * Tiles per row and tile rows in the multi-row layout, set by drawWeekLayout; the last tile
     * holds the small month.
     */
    int columnsPerRow = 2;
    int rowsPerPage = 1;
    boolean monthDrawn = false;
    /**
     * Touch regions of drawn events; drawWeekMode and drawDayWeek clear it first and event drawing
     * appends to it, and getHitItems and the multi-row highlight read it.
     */
    ArrayList<DayWeekTouchRegion> hitAreas = new ArrayList<DayWeekTouchRegion>();
    // Image variables.
    private Canvas bitmapCanvas;

    private Bitmap bitmap; // The image

    /**
     * Only stores the inputs and picks colours; nothing is measured here, because layout waits for
     * onSizeChanged, which allocates the bitmap and performs the first redraw.
     */
    public DayWeekView(Context context, Calendar day, int numDaysShow, boolean weekStartsMonday, ArrayList<EventWrapper> eventList, int rowHeight, int hourStart, int hourEnd, int monthMode, boolean multiRowEvents) {
        super(context);

        useCompactLayout = NetworkUtils.isCateColorFullRow(context);
        isTablet = AppUtils.isTabletScreen(context);
        viewMode = monthMode;
        multiRowLayout = multiRowEvents;

        // Week/day modes (viewMode below zero) and month modes each choose text, background and
        // grid colours, with a second set when AppUtils.isSyncModeAuto() is true.
        if (viewMode < 0) {
            if (!AppUtils.isSyncModeAuto()) {
                primaryTextColor = Color.WHITE;
                backgroundColor = Color.GRAY;
                gridColor = Color.BLACK;
            } else {
                primaryTextColor = Color.argb(255, 50, 50, 50);
                backgroundColor = Color.GRAY;
                gridColor = Color.WHITE;
            }
        } else {
            if (!AppUtils.isSyncModeAuto()) {
                primaryTextColor = Color.WHITE;
                backgroundColor = 0xFF777777;
                gridColor = Color.BLACK;
            } else {
                primaryTextColor = Color.argb(255, 50, 50, 50);
                backgroundColor = 0xFFAAAAAA;
                gridColor = Color.WHITE;
            }
        }

        // Density scales the dp-based sizes used throughout the drawing code, such as bar widths,
        // borders, paddings and marker triangles.
        density = context.getResources().getDisplayMetrics().density;

        // The default hour fields keep the constructor range, while startHour and endHour change
        // when scrolling or zooming expands them to the full day.
        startHour = hourStart;
        endHour = hourEnd;
        defaultStartHour = hourStart;
        defaultEndHour = hourEnd;

        this.context = context;
        events = eventList;
        eventRowSize = rowHeight;
        displayDate = day;
        numDays = numDaysShow;
        this.weekStartsMonday = weekStartsMonday;

        // One Paint serves every drawing method; each helper sets the style, colour and size it
        // needs, and most restore FILL style and zero stroke before returning.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Style.FILL_AND_STROKE);

    }

    /**
     * Grows a trial size from 6 upward by one until the font's top-to-bottom height reaches 80% of
     * the target or the size hits 50, then returns one less, the largest size that stayed under
     * the target. For a height of 30 it stops at the first size whose font height is 24 or more.
     * The shared paint is left at the last trial size.
     */
    private float fitTextSizeToHeight(float height) {
        float size = 5;
        Paint.FontMetrics metrics;
        do {
            size++;
            paint.setTextSize(size);
            metrics = paint.getFontMetrics();
        } while (metrics.bottom - metrics.top < 0.8f * height && size < 50);
        return size - 1;
    }

    /**
     * Measures the sample at size 100 and scales linearly so it would fill 90% of colWidth: a
     * sample 200 px wide at size 100 in a 100 px column gives 100*0.9/200*100 = 45. It resets text
     * scale to 1 and leaves the shared paint at size 100, so callers set their own size
     * afterwards.
     */
    private float fitTextScale(float colWidth, String sampleText) {
        paint.setTextSize(100);
        paint.setTextScaleX(1);
        paint.getTextBounds(sampleText, 0, sampleText.length(), textBounds);
        return colWidth * 0.9f / (textBounds.right - textBounds.left) * 100;
    }

    // Background colour of a month cell.
    private int textColorFor(boolean isCurrentMonth) {
        // Cells outside the shown month use one fixed fill in every palette; in-month cells follow
        // AppUtils.isSyncModeAuto().
        if (!isCurrentMonth) return 0xFF333333;
        return AppUtils.isSyncModeAuto() ? Color.WHITE : Color.BLACK;
    }

    // Colour of the day number in a month cell.
    private int dayNumberColor(boolean isCurrentMonth, Calendar day) {
        // Outside-month numbers are light grey; in-month Sundays are red in both palettes, and
        // other days take the contrasting colour for the fill chosen by textColorFor.
        if (!isCurrentMonth) return Color.LTGRAY;
        if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) return Color.RED;
        return AppUtils.isSyncModeAuto() ? Color.BLACK : Color.WHITE;
    }

    // Format an event's time range for cell display.
    private String formatEventTime(String groupKey, String startDateKey, String endDateKey) {
        // Each part shows HHmm only when that end of the event falls on the cell's day, meaning
        // the first eight characters of the key equal groupKey; otherwise it stays as four dashes.
        // Views of fewer than eight days show start-end, so an event covering the whole day yields
        // nine dashes and returns null; wider views show only the start, and four dashes are
        // returned as they are.
        String timeRange = "----";
        if (startDateKey.substring(0, 8).compareTo(groupKey) == 0)
            timeRange = timeFormat.format(AppUtils.parseDateKey(startDateKey).getTime());
        if (numDays < 8) {
            String endPart = "----";
            if (endDateKey.substring(0, 8).compareTo(groupKey) == 0)
                endPart = timeFormat.format(AppUtils.parseDateKey(endDateKey).getTime());
            timeRange = timeRange + "-" + endPart;
        }
        if (timeRange.compareTo("---------") == 0) return null;
        return timeRange;
    }

    // Highlight the selected cell in the week (non-month) grid.
    private void selectCellByXY(float px, float py, Canvas canvas) {
        // The multi-row branch finds the tile under the touch in scrolled coordinates and draws a
        // translucent fill over it, plus a darker fill over any event hit region containing the
        // touch; the week branch outlines the one-hour cell under the touch.
        try {
            float targetLeft;
            float targetTop;
            if (multiRowLayout) {
                float gridX = getOffsetX() + px;
                float gridY = getOffsetY() + py;
                int col = (int) (gridX / columnWidth);
                int row = (int) (gridY / hourHeight);
                targetLeft = col * columnWidth - getOffsetX();
                targetTop = row * hourHeight - getOffsetY();
                // Skips tiles past the last day, including the small-month tile: with two tiles
                // per row and seven days, col 1 in row 3 gives 1+1+6 = 8, which exceeds 7.
                if (col + 1 + row * columnsPerRow > numDays)
                    return;
            } else {
                // The column counts from the left edge of the day columns in scrolled coordinates;
                // targetLeft converts it back to a screen x aligned with the column edge.
                int column = (int) ((px - leftMargin + scrollX) / columnWidth);
                targetLeft = leftMargin + columnWidth * column - scrollX;
                float offsetY = py - gridTop + scrollY;
                // A negative offset lies in the header or all-day band, which has no hour cells to
                // highlight.
                if (offsetY < 0) return;
                // Both values are cast to int before dividing, so the row is the whole number of
                // hours below the grid top.
                int row = (int) offsetY / (int) hourHeight;
                targetTop = gridTop + row * hourHeight - scrollY;
            }

            // Outline paint for the week branch; the multi-row branch overrides style and colour
            // below.
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(0);
            if (AppUtils.isSyncModeAuto()) {
                paint.setColor(Color.BLUE);
            } else {
                paint.setColor(Color.WHITE);
            }

            if (multiRowLayout) {
                paint.setStyle(Style.FILL);
                paint.setColor(0x33AAAAAA);
                canvas.drawRect(targetLeft, targetTop, targetLeft + columnWidth, targetTop + hourHeight, paint);

                for (int cnt = 0; cnt < hitAreas.size(); cnt++) {
                    if (hitAreas.get(cnt).contains(px, py)) {
                        paint.setColor(0x66999999);
                        canvas.drawRect(hitAreas.get(cnt).left, hitAreas.get(cnt).top, hitAreas.get(cnt).right, hitAreas.get(cnt).bottom, paint);
                    }
                }
            } else {
                canvas.drawRect(targetLeft, targetTop, targetLeft + columnWidth, targetTop + hourHeight, paint);
            }

            // Restores fill style for the next user of the shared paint.
            paint.setStyle(Style.FILL);
            paint.setStrokeWidth(0);
        } catch (Exception ex) {
            Logger.log("selectCellByXY Error:" + ex.getMessage());
        }
    }

    /**
     * Draws seven weekday boxes, either across the full month grid with one per column or, in the
     * multi-row layout, across the small month in the last tile. overrideTextSize applies only to
     * the multi-row case; month mode passes -1 and uses weekdayTextSize instead.
     */
    private void drawWeekdayHeaders(Canvas canvas, float overrideTextSize) {
        float startX;
        float startY;
        float renderWidth;
        float offset = 0;
        if (multiRowLayout) {
            // Offsets place the small month in the bottom-right tile, shifted by the scroll.
            startX = columnWidth * (columnsPerRow - 1) - getOffsetX() + 1;
            startY = hourHeight * (rowsPerPage - 1) - getOffsetY() + 1;
            renderWidth = columnWidth / 7 - 1;
        } else {
            renderWidth = columnWidth - 1;
            startX = 0;
            offset = 1;
            startY = 0;
        }

        paint.setTextAlign(Align.CENTER);

        paint.setTextSize(overrideTextSize);
        if (multiRowLayout) {
            paint.setTextSize(overrideTextSize);
        } else {
            paint.setTextSize(weekdayTextSize);
        }

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        for (int dayIndex = 0; dayIndex < 7; dayIndex++) {
            String headerText = "";
            boolean weekendDay = false;
            // With weekStartsMonday true the labels run Sunday first, matching getFirstDayOffset,
            // which then returns DAY_OF_WEEK unchanged; otherwise they run Monday first with
            // Sunday last. Only the Sunday box gets the weekend colour.
            if (weekStartsMonday) {
                switch (dayIndex) {
                    case 0:
                        headerText = context.getString(R.string.sun);
                        weekendDay = true;
                        break;
                    case 1:
                        headerText = context.getString(R.string.mon);
                        break;
                    case 2:
                        headerText = context.getString(R.string.tue);
                        break;
                    case 3:
                        headerText = context.getString(R.string.wed);
                        break;
                    case 4:
                        headerText = context.getString(R.string.thu);
                        break;
                    case 5:
                        headerText = context.getString(R.string.fri);
                        break;
                    case 6:
                        headerText = context.getString(R.string.sat);
                        break;
                    default:
                        break;
                }
            } else {
                switch (dayIndex) {
                    case 0:
                        headerText = context.getString(R.string.mon);
                        break;
                    case 1:
                        headerText = context.getString(R.string.tue);
                        break;
                    case 2:
                        headerText = context.getString(R.string.wed);
                        break;
                    case 3:
                        headerText = context.getString(R.string.thu);
                        break;
                    case 4:
                        headerText = context.getString(R.string.fri);
                        break;
                    case 5:
                        headerText = context.getString(R.string.sat);
                        break;
                    case 6:
                        headerText = context.getString(R.string.sun);
                        weekendDay = true;
                        break;
                    default:
                        break;
                }
            }
            paint.setColor(weekendDay ? 0xAA980000 : 0xFF444444);
            float cellLeft;
            if (multiRowLayout) {
                cellLeft = dayIndex * columnWidth / 7;
                // The seventh box stretches to the right edge, taking up the remainder left by the
                // truncated per-column width.
                if (dayIndex == 6)
                    renderWidth = columnWidth - cellLeft;
            } else {
                cellLeft = dayIndex * columnWidth;
                if (dayIndex == 6)
                    renderWidth = getWidth() - cellLeft;
            }
            float headerLeft = cellLeft + startX;
            float headerTop = startY + offset;
            canvas.drawRect(headerLeft, headerTop, headerLeft + renderWidth, headerHeight + headerTop - 1, paint);
            paint.setColor(Color.WHITE);
            // Subtracting half of ascent plus descent centres the glyphs on the box midline; the
            // other centred labels in this view use the same formula.
            canvas.drawText(headerText, headerLeft + renderWidth / 2, headerTop + headerHeight / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2, paint);
        }
    }

    Paint paint;

    private void drawCells(Canvas canvas, float dayTextSize, float labelHeight) {
        try {
            // Saved for drawCellPicture, which sizes its overlaid day number from it.
            dayNumberSize = dayTextSize;
            // Moves from the 1st of the month back to the first cell of its row using
            // getFirstDayOffset, then draws 42 cells, six rows of seven, advancing one day per
            // cell; an offset of 4 for the 1st starts the grid three days earlier.
            Calendar cursor = (Calendar) displayDate.clone();
            cursor.set(Calendar.DATE, 1);
            int firstDay = getFirstDayOffset(cursor);
            cursor.add(Calendar.DAY_OF_YEAR, (firstDay - 1) * -1);
            for (int cellIndex = 0; cellIndex < 42; cellIndex++) {
                drawDayCell(canvas, cellIndex % 7, cellIndex / 7, cursor, dayTextSize, labelHeight);
                cursor.add(Calendar.DAY_OF_YEAR, 1);
            }
        } catch (Exception ex) {
            Logger.log("drawCells Error:" + ex.getMessage());

        }
    }

    private void drawDayCell(Canvas canvas, int weekdayIndex, int weekRowIndex, Calendar date, float dayTextSize, float labelHeight) {
        // areaOffset shifts cells into the small-month area of the last tile in the multi-row
        // layout; the full month grid uses no offset.
        float areaOffsetX = 0;
        float areaOffsetY = 0;
        if (multiRowLayout) {
            areaOffsetX = columnWidth * (columnsPerRow - 1) - getOffsetX() + 1;
            areaOffsetY = hourHeight * (rowsPerPage - 1) - getOffsetY() + headerHeight + 1;
        }

        float cellLeft;
        float cellTop;
        float cellHeight;
        float cellWidth;
        if (multiRowLayout) {
            cellWidth = columnWidth / 7;
            // Six rows share the tile height left below the tile's weekday header.
            cellHeight = (hourHeight - headerHeight) / 6;
            cellLeft = weekdayIndex * cellWidth;
            cellTop = weekRowIndex * cellHeight;
        } else {
            cellLeft = weekdayIndex * columnWidth;
            cellTop = weekRowIndex * hourHeight + headerHeight;
            // Full-grid cells keep one pixel free on the right and bottom so the background shows
            // through as grid lines.
            cellWidth = columnWidth - 1;
            cellHeight = hourHeight - 1;
        }

        // monthMatch tests against the anchor date held in today, while todayMatch tests against
        // the current clock date.
        boolean monthMatch = AppUtils.isSameMonth(today, date);
        boolean todayMatch = AppUtils.isSameDay(date, Calendar.getInstance());
        if (multiRowLayout) {
            if (weekdayIndex == 6)
                cellWidth = columnWidth - cellLeft;
        } else {
            if (weekdayIndex == 6)
                cellWidth = getWidth() - cellLeft;
        }
        // In the multi-row layout, days from gridStart up to gridEnd, the days shown as tiles, get
        // a highlight fill and white numbers.
        if (multiRowLayout && date.getTimeInMillis() >= gridStart.getTimeInMillis() && date.getTimeInMillis() < gridEnd.getTimeInMillis()) {
            paint.setColor(0xFF0099FF);
        } else {
            paint.setColor(textColorFor(monthMatch));
        }
        paint.setStyle(Style.FILL);
        float offsetLeft = areaOffsetX + cellLeft;
        float offsetTop = areaOffsetY + cellTop;
        canvas.drawRect(offsetLeft, offsetTop, offsetLeft + cellWidth, offsetTop + cellHeight, paint);

        if (todayMatch) {
            paint.setColor(AppUtils.isSyncModeAuto() ? todayBorderColorDark : todayBorderColorLight);
            // The border is inset by its own width so the stroke stays inside the cell.
            float borderWidth = 1 * density;
            paint.setStrokeWidth(borderWidth);
            paint.setStyle(Style.STROKE);
            canvas.drawRect(offsetLeft + borderWidth, offsetTop + borderWidth, offsetLeft + cellWidth - borderWidth, offsetTop + cellHeight - borderWidth, paint);
            paint.setStyle(Style.FILL);
            paint.setStrokeWidth(0);
        }

        int dayOfMonth = date.get(Calendar.DATE);
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(dayTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        if (multiRowLayout && date.getTimeInMillis() >= gridStart.getTimeInMillis() && date.getTimeInMillis() < gridEnd.getTimeInMillis()) {
            paint.setColor(Color.WHITE);
        } else {
            paint.setColor(dayNumberColor(monthMatch, date));
        }
        paint.setStyle(Style.FILL);
        // The underline flag is set only for the current date and is cleared right after the text,
        // since the paint is shared.
        if (todayMatch) paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // viewMode 2 and above centres the number in a label band of height labelHeight at the top
        // of the cell, leaving room for title lines below; other modes centre it in the whole
        // cell.
        if (viewMode >= 2 && !multiRowLayout) {
            canvas.drawText(Integer.toString(dayOfMonth), offsetLeft + cellWidth / 2, offsetTop + labelHeight / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2, paint);
        } else {
            canvas.drawText(Integer.toString(dayOfMonth), offsetLeft + cellWidth / 2, offsetTop + cellHeight / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2, paint);
        }
        paint.setFlags(paint.getFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

        // Column 0 of the full grid also gets the week-of-year number, zero-padded to two digits
        // so week 5 shows as 05, drawn at x 5 near the top of the row.
        if (weekdayIndex == 0 && !multiRowLayout) {
            String weekRow = Integer.toString(date.get(Calendar.WEEK_OF_YEAR));
            if (weekRow.length() == 1) weekRow = "0" + weekRow;
            paint.setTextAlign(Align.LEFT);
            paint.setTextSize((int) (dayTextSize * .8));
            paint.setColor(Color.GRAY);
            Paint.FontMetrics weekNumberFont = paint.getFontMetrics();
            canvas.drawText(weekRow, 5, cellTop + (weekNumberFont.bottom - weekNumberFont.top) / 2 - (weekNumberFont.ascent + weekNumberFont.descent) / 2, paint);
        }
        paint.setTextAlign(Align.CENTER);
    }

    /**
     * Draws one event as a coloured block in day column dayCol: all-day items stack in lanes
     * inside the all-day band, and timed items span their clipped start and end times on the hour
     * grid. Bounds are shifted by the scroll offsets, blocks wholly outside the visible grid are
     * skipped, and timed blocks register a touch region.
     */
    private void drawEventBlock(Canvas canvas, int eventIndex, int dayCol, boolean isAllDay, int laneIndex) {
        try {
            int colIndex = dayCol;
            if (colIndex < 0) {
                Logger.log("DrawEvent2View Invalid ColIndex, return");
                return;
            }

            // An event that began on an earlier day is treated as starting at 0000 of its group
            // day, and one ending on a later day as ending at 2359, so each day column draws only
            // its own part.
            Calendar cal = AppUtils.parseDateKey(events.get(eventIndex).getItem().getStartDateTime().substring(0, 8).compareTo(events.get(eventIndex).getGroupKey()) != 0 ?
                    events.get(eventIndex).getGroupKey() + "0000" : events.get(eventIndex).getItem().getStartDateTime());
            Calendar calEnd = AppUtils.parseDateKey(events.get(eventIndex).getItem().getEndDateTime().substring(0, 8).compareTo(events.get(eventIndex).getGroupKey()) != 0 ?
                    events.get(eventIndex).getGroupKey() + "2359" : events.get(eventIndex).getItem().getEndDateTime());
            int startHourVal = cal.get(Calendar.HOUR_OF_DAY);
            int startMinuteVal = cal.get(Calendar.MINUTE);
            int endHourVal = calEnd.get(Calendar.HOUR_OF_DAY);
            int endMinuteVal = calEnd.get(Calendar.MINUTE);
            // Skips an event lying wholly before startHour, but only when getProgress() is 0, or
            // wholly after endHour.
            if ((events.get(eventIndex).getProgress() == 0 && startHourVal < startHour && endHourVal < startHour) || startHourVal > endHour && endHourVal > endHour)
                return;
            // Clamps to the visible range: with startHour 8 and endHour 22, an event from 06:15 to
            // 23:10 is drawn from 8:00 to 22:00.
            if (startHourVal < startHour) {
                startHourVal = startHour;
                startMinuteVal = 0;
            }
            int startOffset = startHourVal - startHour;
            if (endHourVal >= endHour) {
                endHourVal = endHour;
                endMinuteVal = 0;
            }
            int endOffset = endHourVal - startHour;
            float areaTop, areaBottom;
            if (isAllDay) {
                areaTop = (int) (headerHeight + (eventLineHeight + 1) * laneIndex);
                areaBottom = (int) (eventLineHeight) + areaTop;
            } else {
                // The timed top is gridTop plus whole hours plus the minute fraction plus 2: with
                // startHour 8, gridTop 100 and hourHeight 60, a 9:30 start gives 2+100+60+30 =
                // 192, and an 11:00 end gives a bottom of 100+180 = 280.
                areaTop = 2 + (gridTop + (hourHeight * startOffset) + (int) ((((float) startMinuteVal) / 60) * hourHeight));
                areaBottom = (int) ((((float) endMinuteVal) / 60) * hourHeight) + (gridTop + (hourHeight * endOffset));
            }
            float areaLeft = leftMargin + (colIndex * columnWidth) + 1;
            float areaRight = columnWidth + areaLeft - 3;
            // Converts content coordinates to screen coordinates with the current scroll.
            areaLeft = areaLeft - getOffsetX();
            areaRight = areaRight - getOffsetX();
            areaTop = areaTop - getOffsetY();
            areaBottom = areaBottom - getOffsetY();
            // Culls blocks lying entirely left of the day columns, right of the view, above the
            // header bottom or below the view; partly visible blocks are drawn, and later passes
            // cover the parts that overlap headers or the time column.
            if ((areaLeft < leftMargin && areaRight < leftMargin) || (areaLeft > getWidth() && areaRight > getWidth()) || (areaTop < headerHeight && areaBottom < headerHeight) || (areaTop > getHeight() && areaBottom > getHeight()))
                return;
            paint.setStyle(Style.FILL);
            // A negative getCachedTime() selects getDataKey(context) as the colour, otherwise the
            // item's position value is used; printEventText receives the same choice.
            paint.setColor(events.get(eventIndex).getCachedTime() < 0 ? events.get(eventIndex).getDataKey(context) : events.get(eventIndex).getItem().position);
            // Only timed blocks become touch targets; all-day items are found through
            // getHitAllDays instead.
            if (!isAllDay)
                hitAreas.add(new DayWeekTouchRegion(this, eventIndex, areaLeft, areaTop, areaRight, areaBottom));
            String timeLabel = formatEventTime(events.get(eventIndex).getGroupKey(), events.get(eventIndex).getItem().getStartDateTime(), events.get(eventIndex).getItem().getEndDateTime());
            String bodyText = events.get(eventIndex).getSubject() + "\n" + events.get(eventIndex).getAttendees();
            // For views of fewer than three days, the time label moves into the body text instead
            // of getting its own band.
            if (numDays < 3 && timeLabel != null && !isAllDay) {
                bodyText = timeLabel + ": " + bodyText;
                timeLabel = null;
            }
            int sourceColor = events.get(eventIndex).getDataKey(context);
            printEventText(canvas, timeLabel, bodyText, areaLeft, areaTop, areaBottom, isAllDay, events.get(eventIndex).getCachedTime() >= 0 ? events.get(eventIndex).getItem().position : sourceColor);
        } catch (Exception ex) {
            Logger.log("DrawEvent2View Error:" + ex.getMessage());
        }
    }

    // Draw the vertical time bar of a timed event at the right edge of a month cell.
    private void drawEventBar(Canvas cv, int colIndex, int rowIndex, boolean isCurrentMonth, int list, String day) {
        try {
            float cellLeft = colIndex * columnWidth;
            float cellTop = rowIndex * hourHeight + headerHeight;
            float cellWidth = columnWidth - 3;
            float cellHeight = hourHeight - 3;
            float barGap = 5 * density;
            float topOffset = 4;
            float barTop = cellTop + topOffset;
            float clampWidth = colIndex == 6 ? getWidth() - cellLeft : cellWidth;
            float barWidthFull = barWidth * density;
            float barLeft = cellLeft + clampWidth - barWidthFull + 1;
            // The bar maps a full 24-hour day onto the cell height less 8 px: with cellHeight 97
            // each hour is (97-8)/24, about 3.7 px, so 09:00 to 10:30 covers about 5.6 px.
            float pixelsPerHour = (cellHeight - 8) / 24;
            paint.setStyle(Style.FILL);
            // Only timed events get a bar; items with a non-zero progress or read-only items
            // return before drawing.
            if (events.get(list).getProgress() != 0 || events.get(list).isReadOnly())
                return;
            Calendar start = AppUtils.parseDateKey(events.get(list).getItem().getStartDateTime());
            Calendar end = AppUtils.parseDateKey(events.get(list).getItem().getEndDateTime());
            int startHourVal;
            int startMinuteVal;
            // A start on another day begins the bar at 00:00 of this cell and an end on another
            // day stops it at 23:59, so the middle days of a multi-day event are filled top to
            // bottom.
            if (AppUtils.formatDateKey(start).compareTo(day) != 0) {
                startMinuteVal = 0;
                startHourVal = 0;
            } else {
                startHourVal = start.get(Calendar.HOUR_OF_DAY);
                startMinuteVal = start.get(Calendar.MINUTE);
            }
            int endHourVal;
            int endMinuteVal;
            if (AppUtils.formatDateKey(end).compareTo(day) != 0) {
                endHourVal = 23;
                endMinuteVal = 59;
            } else {
                endHourVal = end.get(Calendar.HOUR_OF_DAY);
                endMinuteVal = end.get(Calendar.MINUTE);
            }
            float barStart = startHourVal * pixelsPerHour + barTop + startMinuteVal / 60f * pixelsPerHour;
            float barEnd = barTop + endHourVal * pixelsPerHour + endMinuteVal / 60f * pixelsPerHour;
            // Short events are stretched to barGap, 5dp, so they stay visible, and the bottom is
            // then clamped to the cell; with density 2 the 5.6 px bar above becomes 10 px.
            if (barEnd - barStart < barGap) barEnd = barStart + barGap;
            float clampEnd = cellTop + cellHeight - topOffset;
            if (barEnd > clampEnd) barEnd = clampEnd;
            // Days outside the shown month draw the bar in grey instead of the event colour.
            if (isCurrentMonth) {
                if (events.get(list).getCachedTime() < 0) {
                    paint.setColor(events.get(list).getDataKey(context));
                } else {
                    paint.setColor(events.get(list).getItem().position);
                }
            } else {
                if (AppUtils.isSyncModeAuto()) {
                    paint.setColor(Color.DKGRAY);
                } else {
                    paint.setColor(Color.GRAY);
                }
            }
            // Busy status 3 draws a dashed outline; the path effect is cleared afterwards so later
            // shapes are solid.
            if (events.get(list).getBusyStatus() == 3) {
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(1 * density);
                paint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
            } else {
                paint.setStyle(Style.FILL);
            }
            cv.drawRect(barLeft, barStart, barLeft + barWidthFull, barEnd, paint);
            paint.setStrokeWidth(0);
            paint.setStyle(Style.FILL);
            paint.setPathEffect(null);
        } catch (Exception ex) {
            Logger.log("drawCellBar Error:" + ex.getMessage());
        }
    }

    /**
     * Draws a small filled triangle, 8dp on each side, in the bottom-right corner of a cell.
     * isMonthDrawing places it in the small month of the last tile; otherwise it goes on a tile
     * or, outside the multi-row layout, on a full month cell.
     */
    private void drawCellMarker(Canvas canvas, int colX, int rowY, boolean isCurrentMonth, boolean isMonthDrawing) {
        try {
            float cellLeft;
            float cellTop;
            float cellHeight;
            float cellWidth;
            if (multiRowLayout) {
                float totalWidth;
                if (isMonthDrawing) {
                    float startX = columnWidth * (columnsPerRow - 1) + columnWidth / 7 * colX;
                    float startY = hourHeight * (rowsPerPage - 1) + headerHeight + (hourHeight - headerHeight) / 6 * rowY;
                    cellLeft = startX - getOffsetX() + 2;
                    cellTop = startY - getOffsetY() + 2;
                    cellHeight = (hourHeight - headerHeight) / 6 - 3;
                    totalWidth = columnWidth / 7;
                } else {
                    float startX = columnWidth * colX;
                    float startY = hourHeight * rowY;
                    cellLeft = startX - getOffsetX() + 2;
                    cellTop = startY - getOffsetY() + headerHeight + 2;
                    cellHeight = hourHeight - headerHeight - 3;
                    totalWidth = columnWidth;
                }
                cellWidth = totalWidth - 3;
            } else {
                cellLeft = colX * columnWidth;
                cellTop = rowY * hourHeight + headerHeight;
                cellWidth = columnWidth - 3;
                cellHeight = hourHeight - 3;
            }

            // In column 6 the width reaches the right edge of the grid, the whole multi-row
            // content less scroll or else the view width, so the triangle sits in the true corner.
            if (colX == 6)
                cellWidth = (multiRowLayout ? columnWidth * columnsPerRow - getOffsetX() : getWidth()) - cellLeft;

            Path path = new Path();
            float rightEdge = cellLeft + cellWidth;
            float bottomEdge = cellTop + cellHeight;
            float triangleHeight = 8 * density;
            path.moveTo(rightEdge, bottomEdge);
            path.lineTo(rightEdge - triangleHeight, bottomEdge);
            path.lineTo(rightEdge, bottomEdge - triangleHeight);
            path.close();
            paint.setStyle(Style.FILL);
            if (isCurrentMonth) {
                if (AppUtils.isSyncModeAuto()) {
                    paint.setColor(Color.BLUE);
                } else {
                    paint.setColor(Color.WHITE);
                }
            } else {
                paint.setColor(Color.LTGRAY);
            }
            canvas.drawPath(path, paint);
            // A stroke in the background colour outlines the triangle so it stands out from the
            // cell fill.
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(0);
            paint.setColor(backgroundColor);
            canvas.drawPath(path, paint);
            paint.setStyle(Style.FILL);
        } catch (Exception ex) {
            Logger.log("drawCellHasEvent Error:" + ex.getMessage());
        }
    }

    /**
     * Draws the birthday icon at the top-left and the celebration icon either just right of it,
     * when shapeIdx is 1, or at the top-right corner of the cell. Both bitmaps are decoded from
     * resources on each call, and the callers pass their draw mode as shapeIdx.
     */
    private void drawCellIcons(Canvas canvas, int colX, int rowY, boolean isCurrentMonth, boolean isMonthDrawing, int birthday, int celebration, int shapeIdx) {
        try {
            Logger.log("drawCellSpecialIcon");
            float cellLeft;
            float cellTop;
            float cellWidth;
            if (multiRowLayout) {
                float totalWidth;
                if (isMonthDrawing) {
                    float startX = columnWidth * (columnsPerRow - 1) + columnWidth / 7 * colX;
                    float startY = hourHeight * (rowsPerPage - 1) + headerHeight + (hourHeight - headerHeight) / 6 * rowY;
                    cellLeft = startX - getOffsetX() + 2;
                    cellTop = startY - getOffsetY() + 2;
                    totalWidth = columnWidth / 7;
                } else {
                    float startX = columnWidth * colX;
                    float startY = hourHeight * rowY;
                    cellLeft = startX - getOffsetX() + 2;
                    cellTop = startY - getOffsetY() + headerHeight + 2;
                    totalWidth = columnWidth;
                }
                cellWidth = totalWidth - 3;
            } else {
                cellLeft = columnWidth * colX;
                cellTop = rowY * hourHeight + headerHeight;
                cellWidth = columnWidth - 3;
            }

            if (colX == 6)
                cellWidth = getWidth() - cellLeft;

            if (birthday > 0) {
                canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.birthday16), cellLeft + 3, cellTop + 3, null);
            }
            if (celebration > 0) {
                Bitmap stamp = BitmapFactory.decodeResource(context.getResources(), R.drawable.celebration16);
                if (shapeIdx == 1) {
                    canvas.drawBitmap(stamp, cellLeft + 3 + stamp.getWidth() - 3, cellTop + 3, null);
                } else {
                    canvas.drawBitmap(stamp, cellLeft + cellWidth - stamp.getWidth() - 3, cellTop + 3, null);
                }
            }
        } catch (Exception ex) {
            Logger.log("drawCellSpecialIcon Error:" + ex.getMessage());
        }
    }

    /**
     * Walks totalDays cells from startDate and, for each day, consumes the events whose group key
     * matches that day's key. Mode 0 draws only the corner marker and special-day icons; mode 1
     * draws up to two category icons, time bars, special icons and the marker; mode 2 draws title
     * lines until the cell is full, then bars and icons. lane is one cursor over the list, so
     * earlier keys are skipped and the pass ends once the cursor passes stopDate.
     */
    private void drawEventsMonth(Canvas canvas, int mode, boolean shrinkMode, Calendar startDate, Calendar stopDate, int totalDays, boolean useDefaultImage) {
        if (events == null) return;
        if (events.size() <= 0) return;
        try {
            Logger.log("DrawEvents2ViewMonth drawMode:" + mode);
            if (startDate == null)
                Logger.log("DrawEvents2ViewMonth start is null");
            if (stopDate == null)
                Logger.log("DrawEvents2ViewMonth end is null");
            String stopKey = AppUtils.formatDateKey(stopDate);
            Calendar iterator = (Calendar) startDate.clone();
            // Starts one day early because the loop advances the date at the top of each cell.
            iterator.add(Calendar.DAY_OF_YEAR, -1);
            paint.setTextSize(baseTextSize);
            paint.setTextAlign(Align.LEFT);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            boolean attatchmentLoad = NetworkUtils.isBirthdayIncluded();
            boolean defaultSticker = NetworkUtils.isShowPhotoInCalendar(context);
            int lane = 0;
            boolean hasPhoto = false;
            for (int loc = 0; loc < totalDays && lane < events.size(); loc++) {
                int calcCol, calRow;
                // Multi-row tiles are laid out columnsPerRow wide, while the month grid and the
                // small month (shrinkMode) use seven columns.
                if (multiRowLayout && !shrinkMode) {
                    calcCol = loc % columnsPerRow;
                    calRow = loc / columnsPerRow;
                } else {
                    calcCol = loc % 7;
                    calRow = loc / 7;
                }
                iterator.add(Calendar.DAY_OF_YEAR, 1);
                // Tiles always count as in-month; grid cells are in-month when they share the
                // month of today, the anchor date.
                boolean monthOverlaps = multiRowLayout && !shrinkMode || AppUtils.isSameMonth(today, iterator);
                String key = AppUtils.formatDateKey(iterator);
                while (lane < events.size() && events.get(lane).getGroupKey().compareTo(key) < 0) lane++;
                boolean pictureTried = false;
                // With the calendar-photo setting on, modes 1 and 2 draw the first picture found
                // among this day's events as the cell background before the event marks.
                if (defaultSticker && !multiRowLayout && (mode == 1 || mode == 2)) {
                    for (int cursorPos = lane; cursorPos < events.size() && events.get(cursorPos).getGroupKey().compareTo(key) <= 0; cursorPos++) {
                        try {
                            if (events.get(cursorPos).getItem().picturePath != null) {
                                hasPhoto = drawCellPicture(canvas, calcCol, calRow, events.get(cursorPos).getItem().picturePath, iterator, useDefaultImage);
                                pictureTried = true;
                                break;
                            }
                        } catch (Exception ex) {
                            Logger.log("Draw Picture Error:" + ex.getMessage());
                        }
                    }
                }
                // Each mode block advances lane past this day's events, so the next cell starts at
                // the following key.
                if (lane < events.size() && events.get(lane).getGroupKey().compareTo(key) == 0) {
                    if (mode == 0) {
                        drawCellMarker(canvas, calcCol, calRow, monthOverlaps, shrinkMode);
                        int birthdayType = -1;
                        int celebrationType = -1;
                        // Mode 0 only scans for busy status 100 and 101 to choose the special-day
                        // icons.
                        for (; lane < events.size() && events.get(lane).getGroupKey().compareTo(key) == 0; lane++) {
                            if (!multiRowLayout && attatchmentLoad) {
                                if (events.get(lane).getBusyStatus() == 100)
                                    birthdayType = 100;
                                if (events.get(lane).getBusyStatus() == 101)
                                    celebrationType = 101;
                            }
                        }
                        if ((birthdayType > 0 || celebrationType > 0) && attatchmentLoad && !multiRowLayout) {
                            drawCellIcons(canvas, calcCol, calRow, monthOverlaps, shrinkMode, birthdayType, celebrationType, mode);
                        }
                    }
                    if (mode == 1) {
                        int eventIconCount = 0;
                        int birthdayType = -1;
                        int celebrationType = -1;
                        for (; lane < events.size() && events.get(lane).getGroupKey().compareTo(key) <= 0; lane++) {
                            // eventIconCount grows only when an icon was drawn, so the first two
                            // events that have categories take the two icon slots.
                            if (drawEventIcons(canvas, calcCol, calRow, monthOverlaps, lane, eventIconCount))
                                eventIconCount++;
                            if (!multiRowLayout && showEventText)
                                drawEventBar(canvas, calcCol, calRow, monthOverlaps, lane, key);
                            if (!multiRowLayout && attatchmentLoad) {
                                if (events.get(lane).getBusyStatus() == 100) birthdayType = 100;
                                if (events.get(lane).getBusyStatus() == 101) celebrationType = 101;
                            }
                        }
                        if ((birthdayType > 0 || celebrationType > 0) && attatchmentLoad && !multiRowLayout)
                            drawCellIcons(canvas, calcCol, calRow, monthOverlaps, shrinkMode, birthdayType, celebrationType, mode);
                        // The marker is drawn last in mode 1 so it lies over icons and bars.
                        drawCellMarker(canvas, calcCol, calRow, monthOverlaps, shrinkMode);
                    }
                    if (mode == 2) {
                        int eventIconCount = 0;
                        int birthdayType = -1;
                        int celebrationType = -1;
                        boolean showImages = true;
                        for (; lane < events.size() && events.get(lane).getGroupKey().compareTo(key) <= 0; lane++) {
                            // Once drawEventTitle reports the cell full, it has already drawn the
                            // overflow marker; further titles are skipped while bars and icons
                            // continue.
                            if (showImages)
                                showImages = drawEventTitle(canvas, calcCol, calRow, monthOverlaps, lane, key, eventIconCount, fontMetrics);
                            eventIconCount++;
                            if (!multiRowLayout && showEventText)
                                drawEventBar(canvas, calcCol, calRow, monthOverlaps, lane, key);
                            if (!multiRowLayout && attatchmentLoad) {
                                if (events.get(lane).getBusyStatus() == 100) birthdayType = 100;
                                if (events.get(lane).getBusyStatus() == 101) celebrationType = 101;
                            }
                        }
                        if ((birthdayType > 0 || celebrationType > 0) && attatchmentLoad && !multiRowLayout)
                            drawCellIcons(canvas, calcCol, calRow, monthOverlaps, shrinkMode, birthdayType, celebrationType, mode);
                    }
                }

                // A picture that was not taken from the cache lets the filter end the pass early.
                if (pictureTried && listener != null && !hasPhoto && !listener.matches(0)) {
                    return;
                }
                // Ends the pass when the next event lies after stopDate's key, so events beyond
                // the shown range are not visited.
                if (lane < events.size() && events.get(lane).getGroupKey().compareTo(stopKey) > 0) {
                    return;
                }
            }
        } catch (Exception ex) {
            Logger.log(System.identityHashCode(this) + " ) DrawEvents2ViewMonth Error:" + ex.getMessage());
        }
    }

    /**
     * Draws a rounded rectangle for an event block and fills it with text: an optional centred
     * time label in a band of height dateLabelHeight, then wrapped body lines of height
     * eventLineHeight until the block is full. The block is grown so it holds at least one time
     * row and one text line.
     */
    private void printEventText(Canvas canvas, String timeText, String eventText, float xPos, float cellTop, float cellBottom, boolean fullAttached, int shapeColorIdx) {
        try {
            float usableWidth = columnWidth - 2;
            int fontSize = baseTextSize;
            paint.setColor(Color.WHITE);
            paint.setTextSize(fontSize);
            if (textPaint == null) textPaint = new TextPaint(paint);
            else textPaint.set(paint);
            // Keeps the time label no larger than the body text.
            if (dateTextSize > fontSize) dateTextSize = fontSize;

            float currentY = 0;
            float timeRowHeight;
            boolean isAttached;
            // The time band is used only for timed blocks that have a label; all-day blocks and
            // blocks whose time moved into the body get none.
            if (!fullAttached && timeText != null) {
                timeRowHeight = dateLabelHeight;
                isAttached = true;
            } else {
                timeRowHeight = 0;
                isAttached = false;
            }
            float minHeight = timeRowHeight + eventLineHeight;
            if (cellBottom - cellTop < minHeight) cellBottom = minHeight + cellTop;
            roundRect.set(xPos, cellTop, xPos + usableWidth, cellBottom);
            paint.setColor(shapeColorIdx);
            paint.setStyle(Style.FILL);
            canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint);
            // The band is drawn in the same colour over the top of the block, so only its rounded
            // lower corners differ from the block.
            if (isAttached) {
                roundRect.set(xPos, cellTop, xPos + usableWidth, dateLabelHeight + cellTop);
                canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint);
            }

            if (isAttached) {
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Align.CENTER);
                paint.setTextSize(dateTextSize);
                Paint.FontMetrics fm = paint.getFontMetrics();
                if (textPaint == null) textPaint = new TextPaint(paint);
                else textPaint.set(paint);
                // Only the first wrapped line of the time label is drawn, so a label too wide for
                // the column is cut at its first line break.
                StaticLayout sl = new StaticLayout(timeText, textPaint, (int) (usableWidth - 5), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                canvas.drawText(timeText.substring(sl.getLineStart(0), sl.getLineEnd(0)), usableWidth / 2 + xPos, cellTop + dateLabelHeight / 2 - (fm.ascent + fm.descent) / 2, paint);
                currentY = dateLabelHeight;
            }

            paint.setColor(Color.WHITE);
            paint.setTextSize(fontSize);
            paint.setTextAlign(Align.LEFT);
            Paint.FontMetrics rowMetrics = paint.getFontMetrics();
            if (textPaint == null) textPaint = new TextPaint(paint);
            else textPaint.set(paint);
            // Wrapping is measured on a copy with spaces, colons, commas, hyphens and periods
            // replaced by underscores, so breaks fall where the width runs out rather than at
            // those characters; the length is unchanged, so the line offsets apply to the original
            // text, and newlines still force a break between subject and attendees.
            String filteredText = eventText.replaceAll("[ :,-.]", "_");
            StaticLayout staticLayout = new StaticLayout(filteredText, textPaint, (int) (usableWidth - 5), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            for (int index = 0; index < staticLayout.getLineCount(); index++) {
                // A newline inside a line is drawn as a space.
                String line = eventText.substring(staticLayout.getLineStart(index), staticLayout.getLineEnd(index)).replace("\n", " ");
                // Stops before a line that would pass the block bottom, but the first line is
                // always drawn.
                if (currentY + eventLineHeight > cellBottom - cellTop && index > 0)
                    return;
                canvas.drawText(line, xPos + 5, cellTop + currentY + eventLineHeight / 2 - (rowMetrics.ascent + rowMetrics.descent) / 2, paint);
                currentY += eventLineHeight;
            }
        } catch (Exception ex) {
            Logger.log("printText2Cavnvas:" + ex.getMessage());
        }
    }

    TextPaint textPaint;
    boolean isTablet;
    Context context;
    Calendar displayDate;

    // Draw a single day-header cell of the week view.
    private void drawDayHeader(Canvas canvas, Calendar calendarDay, float cellLeft, float cellWidth, boolean headerAreaMode) {
        // headerAreaMode true paints the coloured header box with its date text; false paints the
        // full-height column background and, for the current date, a 2 px border in the today
        // colour. Only the horizontal scroll is subtracted, so headers stay at the top while the
        // grid scrolls vertically.
        float renderLeft = cellLeft - getOffsetX();
        float renderHeight = getGridHeight();
        float renderWidth = cellWidth - 1;
        paint.setColor(gridColor);
        if (headerAreaMode) {
            paint.setColor(calendarDay.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 0xAA980000 : 0xFF444444);
            canvas.drawRect(renderLeft, 1, renderLeft + renderWidth, headerHeight, paint);
            paint.setColor(Color.WHITE);
            // Narrow layouts use one line: day number with full weekday name for up to three days,
            // the short name for up to seven, and for longer spans the short name only when a
            // sample formatted from the current date fits in 90% of the column, otherwise the
            // number alone.
            if (isNarrowLayout()) {
                paint.setTextSize(numDays >= 8 ? weekdayTextSize - density * 1 : weekdayTextSize);
                if (numDays <= 3)
                    dayFormat.applyPattern("dd EEEE");
                else if (numDays <= 7) {
                    dayFormat.applyPattern("dd E");
                } else {
                    dayFormat.applyPattern("dd E");
                    String sampleLabel = dayFormat.format(Calendar.getInstance().getTime());
                    if (paint.measureText(sampleLabel) > columnWidth * .9) {
                        dayFormat.applyPattern("dd");
                    }
                }
                String formattedDay = dayFormat.format(calendarDay.getTime());
                paint.setTextAlign(Align.CENTER);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                canvas.drawText(formattedDay, renderLeft + renderWidth / 2, 1 + headerHeight / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2, paint);
            } else {
                dayFormat.applyPattern("dd");
                String dayNumber = dayFormat.format(calendarDay.getTime());
                paint.setTextSize(weekdayTextSize);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                paint.setTextAlign(Align.CENTER);
                float centerX = renderLeft + renderWidth / 2;
                canvas.drawText(dayNumber, centerX, (fontMetrics.bottom - fontMetrics.top) * .8f / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2 + 1, paint);
                float dayHeight = (fontMetrics.bottom - fontMetrics.top) * .8f;
                dayFormat.applyPattern("EEE");
                String dayName = dayFormat.format(calendarDay.getTime());
                paint.setTextSize(weekdayTextSize * .7f);
                fontMetrics = paint.getFontMetrics();
                canvas.drawText(dayName, centerX, dayHeight + (fontMetrics.bottom - fontMetrics.top) * .8f / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2 - 1, paint);
            }
        } else {
            paint.setStrokeWidth(0);
            canvas.drawRect(renderLeft, 1, renderLeft + renderWidth, renderHeight + 1, paint);
            if (AppUtils.isSameDay(calendarDay, Calendar.getInstance())) {
                paint.setColor(AppUtils.isSyncModeAuto() ? todayBorderColorDark : todayBorderColorLight);
                paint.setStrokeWidth(2);
                paint.setStyle(Style.STROKE);
                canvas.drawRect(renderLeft, 1, renderLeft + renderWidth, renderHeight + 1, paint);
                paint.setStyle(Style.FILL);
                paint.setStrokeWidth(0);
            }
        }
    }

    // Draw a single tiled cell inside the multi-row week/day chooser.
    private void drawWeekDayCell(Canvas canvas, Calendar dayDate, int gridPosition) {
        // Tile position comes from gridPosition: with two tiles per row, position 5 is column 1,
        // row 2.
        float cellColIndex = columnWidth * (gridPosition % columnsPerRow);
        float cellRowIndex = hourHeight * (gridPosition / columnsPerRow);
        // The top row starts at y 1 so its top edge and border are not cut off at the view edge.
        if (cellRowIndex == 0) cellRowIndex = 1;
        float visibleLeft = cellColIndex - getOffsetX();
        float visibleTop = cellRowIndex - getOffsetY();
        float cellHeight = hourHeight - 1;
        float cellWidth = columnWidth - 1;
        paint.setStyle(Style.FILL);
        paint.setColor(gridColor);
        canvas.drawRect(visibleLeft, visibleTop, visibleLeft + cellWidth, visibleTop + cellHeight, paint);
        boolean isTodayCell = AppUtils.isSameDay(dayDate, Calendar.getInstance());
        if (isTodayCell) {
            paint.setColor(AppUtils.isSyncModeAuto() ? todayBorderColorDark : todayBorderColorLight);
            paint.setStrokeWidth(4);
            paint.setStyle(Style.STROKE);
            canvas.drawRect(visibleLeft, visibleTop, visibleLeft + cellWidth, visibleTop + cellHeight, paint);
            paint.setStrokeWidth(0);
            paint.setStyle(Style.FILL);
        }
        // Sunday tiles get the weekend header colour used by the weekday headers.
        paint.setColor(dayDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 0xAA980000 : 0xFF444444);
        canvas.drawRect(visibleLeft, visibleTop, visibleLeft + cellWidth, visibleTop + headerHeight, paint);
        paint.setColor(Color.WHITE);
        if (isTodayCell) paint.setUnderlineText(true);
        paint.setTextSize(weekdayTextSize);
        dayFormat.applyPattern("EEE");
        String weekdayName = dayFormat.format(dayDate.getTime());
        paint.getTextBounds(weekdayName, 0, weekdayName.length(), textBounds);
        paint.setTextAlign(Align.LEFT);
        Paint.FontMetrics rowMetrics = paint.getFontMetrics();
        float textY = visibleTop + headerHeight / 2 - (rowMetrics.ascent + rowMetrics.descent) / 2;
        canvas.drawText(weekdayName, visibleLeft + 5, textY, paint);

        // The date on the right is drawn 3dp smaller, right-aligned 5dp from the tile edge using
        // its measured bounds, on the same baseline as the weekday name.
        paint.setTextSize(weekdayTextSize - 3 * density);
        dayFormat.applyPattern(context.getString(R.string.dateformat_dm));
        String monthDate = dayFormat.format(dayDate.getTime());
        paint.getTextBounds(monthDate, 0, monthDate.length(), textBounds);
        canvas.drawText(monthDate, visibleLeft + cellWidth - textBounds.width() - 5 * density, textY, paint);
        paint.setUnderlineText(false);
    }

    // Draw hour labels, grid lines, and optional all-day background.
    private void drawTimeAxis(Canvas canvas, boolean isFinalPass) {
        // Called twice per week redraw: the first pass (isFinalPass false) draws hour lines across
        // the grid before events, the second draws hour labels after them. Both passes repaint the
        // time column and the all-day band marker, so event blocks scrolled partly under the
        // column are covered again.
        paint.setStyle(Style.FILL);
        paint.setColor(gridColor);
        canvas.drawRect(0, 1, leftMargin - 1, getHeight(), paint);
        paint.setColor(0xFF4444CC);
        float adjustedOffset = headerHeight - 1 - getOffsetY();
        // The all-day marker in the time column moves with the vertical scroll.
        canvas.drawRect(1, adjustedOffset + 1, leftMargin - 2, adjustedOffset + allDayHeight - 1, paint);
        boolean is24;
        int hour;
        String timeText;
        is24 = DateFormat.is24HourFormat(context);
        Paint linePaint = new Paint();
        linePaint.setStyle(Style.STROKE);
        linePaint.setStrokeWidth(0);
        linePaint.setColor(AppUtils.isSyncModeAuto() ? Color.argb(255, 210, 210, 210) : 0x77777777);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Style.FILL);
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Style.FILL);
        textPaint.setTextSize(hourLabelTextSize);
        textPaint.setTextAlign(Align.RIGHT);
        float yOffset = getOffsetY();
        // The loop includes endHour so the closing hour line is drawn; that hour gets no label.
        for (hour = startHour; hour <= endHour; hour++) {
            if (AppUtils.isSyncModeAuto()) {
                textPaint.setColor(Color.argb(255, 100, 100, 100));
            } else {
                textPaint.setColor(Color.WHITE);
            }
            if (hour != endHour) {
                // In 12-hour format 12 stays 12 and later hours drop by 12, so 15 shows as 3; no
                // AM or PM suffix is added.
                if (!is24 && hour >= 12) {
                    if (hour == 12) timeText = "12";
                    else timeText = Integer.toString(hour - 12);
                } else timeText = Integer.toString(hour);
                if (isFinalPass) {
                    // On the label pass, hours from 12 onward get a grey block behind the label in
                    // the time column and white text.
                    if (hour >= 12) {
                        float segmentTop = gridTop + (hour - startHour) * hourHeight - yOffset;
                        fillPaint.setColor(Color.GRAY);
                        canvas.drawRect(0, segmentTop, leftMargin, segmentTop + hourHeight - 1, fillPaint);
                        textPaint.setColor(Color.WHITE);
                    }
                    textPaint.getTextBounds(timeText, 0, timeText.length(), textBounds);
                    // The label sits 5 px below its hour line plus its own text height,
                    // right-aligned 2 px inside the column.
                    float labelY = gridTop + (hour - startHour) * hourHeight + 5 + textBounds.height() - yOffset;
                    canvas.drawText(timeText, leftMargin - 2, labelY, textPaint);
                }
            }
            if (!isFinalPass)
                canvas.drawLine(1, gridTop + (hour - startHour) * hourHeight - yOffset, getWidth() - 1, gridTop + (hour - startHour) * hourHeight - yOffset, linePaint);
        }
    }

    // Draw the cell picture; returns true when it came from the cache (or was not requested).
    private boolean drawCellPicture(Canvas canvas, int cellColumn, int cellRow, String attachmentPath, Calendar day, boolean returnDefault) {
        boolean hasPhoto = true;
        try {
            float iconHeightFull = hourHeight - 1;
            float iconWidthFull = columnWidth - 1;
            float startX = cellColumn * columnWidth;
            float startY = cellRow * hourHeight + headerHeight;

            // The cache key includes the file's modification time when the file exists, so a
            // changed file is loaded afresh rather than served from the cache.
            String cacheKey = "cell:" + attachmentPath;
            File cacheFile = new File(attachmentPath);
            if (cacheFile.exists()) {
                cacheKey = "cell:" + cacheFile.lastModified() + ":" + attachmentPath;
            }

            Bitmap bmp;
            // BitmapCache is used from API 12 (HONEYCOMB_MR1) on and SupportBitmapCache below it;
            // lookups and stores make the same choice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                bmp = BitmapCache.get(cacheKey);
            else
                bmp = SupportBitmapCache.get(cacheKey);
            // Without returnDefault an uncached picture is skipped without loading; drawMonth's
            // pass uses this, and drawPictures later repeats the pass with returnDefault true to
            // load them.
            if (bmp == null && !returnDefault)
                return true;
            // A picture that was not cached reports false whether or not loading succeeds;
            // drawEventsMonth passes this to the ItemFilter check that may end the pass.
            if (bmp == null) {
                hasPhoto = false;
                int requestHeight = (int) iconHeightFull;
                bmp = AttachmentUtils.loadThumbnail(attachmentPath, requestHeight);
                if (bmp != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                        BitmapCache.put(cacheKey, bmp);
                    } else {
                        SupportBitmapCache.put(cacheKey, bmp);
                    }
                }
            }
            if (bmp == null)
                return hasPhoto;

            Rect srcRect = new Rect();
            Rect destRect = new Rect();
            float cellRight = iconWidthFull + startX;
            float cellBottom = startY + iconHeightFull;
            destRect.left = (int) startX + 3;
            destRect.right = (int) cellRight - 3;
            destRect.top = (int) startY + 3;
            destRect.bottom = (int) cellBottom - 3;
            float availableWidth = destRect.right - destRect.left;
            float availableHeight = destRect.bottom - destRect.top;
            // Crops from the top-left corner to the destination's aspect ratio so the picture
            // fills the cell without distortion: for a 100x50 destination and a 200x200 bitmap,
            // 100/200 exceeds 50/200, so the source is the full width and the top 100 rows.
            if (availableWidth / bmp.getWidth() > availableHeight / bmp.getHeight()) {
                srcRect.left = 0;
                srcRect.right = bmp.getWidth();
                srcRect.top = 0;
                srcRect.bottom = (int) (bmp.getWidth() * (availableHeight / availableWidth));
            } else {
                srcRect.left = 0;
                srcRect.right = (int) (bmp.getHeight() * (availableWidth / availableHeight));
                srcRect.top = 0;
                srcRect.bottom = bmp.getHeight();
            }
            Paint maskPaint = null;
            // viewMode 2 draws the picture translucent so title lines stay readable over it.
            if (viewMode == 2) {
                maskPaint = new Paint();
                if (AppUtils.isSyncModeAuto())
                    maskPaint.setAlpha(60);
                else
                    maskPaint.setAlpha(80);
            }
            canvas.drawBitmap(bmp, srcRect, destRect, maskPaint);

            boolean todayMatch = AppUtils.isSameDay(day, Calendar.getInstance());

            float drawTextSize = (float) (dayNumberSize * .8);
            Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            numberPaint.setTextAlign(Align.CENTER);
            numberPaint.setTextSize(drawTextSize);
            Paint.FontMetrics fontMetrics = numberPaint.getFontMetrics();
            numberPaint.setColor(Color.WHITE);
            // viewMode 1 draws the day number in a dark circle near the top-right, sized from the
            // bounds of "88" as a two-digit sample.
            if (viewMode == 1) {
                int dayNumber = day.get(Calendar.DATE);
                if (todayMatch) numberPaint.setFlags(numberPaint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                else numberPaint.setFlags(numberPaint.getFlags() & ~Paint.UNDERLINE_TEXT_FLAG);

                Rect bgRect = new Rect();
                numberPaint.getTextBounds("88", 0, "88".length(), bgRect);
                numberPaint.setColor(0x88333333);
                float paddingY = getContext().getResources().getDisplayMetrics().density * 2;
                float circleTop = paddingY + startY;
                canvas.drawCircle(cellRight - bgRect.right, bgRect.height() + circleTop, bgRect.height() - 2, numberPaint);
                numberPaint.setColor(Color.WHITE);
                canvas.drawText(Integer.toString(dayNumber), cellRight - bgRect.right, circleTop + bgRect.height() - (fontMetrics.ascent + fontMetrics.descent) / 2, numberPaint);
            }
            // The current date gets a two-tone border: the coloured stroke inset by one border
            // width and a contrasting stroke one width further in.
            if (todayMatch) {
                numberPaint.setColor(AppUtils.isSyncModeAuto() ? todayBorderColorDark : todayBorderColorLight);
                float borderWidth = 1 * density;
                numberPaint.setStrokeWidth(borderWidth);
                numberPaint.setStyle(Style.STROKE);
                canvas.drawRect(startX + borderWidth, startY + borderWidth, cellRight - borderWidth, cellBottom - borderWidth, numberPaint);
                if (AppUtils.isSyncModeAuto())
                    numberPaint.setColor(Color.WHITE);
                else
                    numberPaint.setColor(Color.BLACK);
                float innerBorder = borderWidth * 2;
                canvas.drawRect(startX + innerBorder, startY + innerBorder, cellRight - innerBorder, cellBottom - innerBorder, numberPaint);
                numberPaint.setStrokeWidth(0);
            }
            return hasPhoto;
        } catch (Exception ex) {
            Logger.log("DrawCellDefaultPicture Error:" + ex.getMessage());
        }
        return hasPhoto;
    }

    // Draw a row of small category icons inside a calendar cell.

    private boolean drawEventIcons(Canvas canvas, int cellColumn, int cellRow, boolean compactMode, int eventIndex, int slotPosition) {
        // Draws the category icon of one event in slot 0 or 1, stacked upward from the bottom-left
        // of a month cell, and returns true when an icon was drawn so the caller counts slots.
        // Events with no categories and slots 2 and above draw nothing.
        try {
            if (AppUtils.isNullOrEmpty(events.get(eventIndex).getCategories())) return false;
            if (slotPosition >= 2) return false;
            float cellHeightFull = hourHeight - 3;

            float startX = cellColumn * columnWidth;
            float startY = cellRow * hourHeight + headerHeight;

            try {
                if (!AppUtils.isNullOrEmpty(events.get(eventIndex).getCategories())) {
                    float offsetX = startX + 1;
                    // Decodes at a third of the resource size on tablets and a quarter elsewhere.
                    decodeOptions.inSampleSize = isTablet ? 3 : 4;
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), IconManager.iconIdForIndex(events.get(eventIndex).getCategories()), decodeOptions);
                    // Slot n sits (n+1) icon heights plus gaps above the cell bottom, so slot 0 is
                    // the lowest.
                    canvas.drawBitmap(icon, offsetX + 2 * density, startY + cellHeightFull - (slotPosition + 1) * (icon.getHeight() + 1), null);
                    return true;
                }
            } catch (Exception ex) {
                Logger.log("drawEventIcons Event Icon Error:" + ex.getMessage());
                return false;
            }

        } catch (Exception ex) {
            Logger.log("drawEventIcons Error:" + ex.getMessage());
        }
        return false;
    }

    // Size the event time labels to the available column width.

    private void fitDateTextSize(float f) {
        // Sets dateTextSize so a sample time label fills 80% of the width f. Landscape uses two
        // thirds of f; fewer than four days uses baseTextSize; up to seven days measures a
        // start-end sample, and longer spans measure a start-only sample in a further two thirds.
        // In portrait with seven days, f 100 and a sample 400 px wide at size 100 give
        // 100*0.8/400*100 = 20.
        if (!isPortrait()) {
            f *= 2;
            f /= 3;
        }
        if (numDays < 4) {
            dateTextSize = baseTextSize;
            return;
        }
        String sampleTime;
        // The samples have the shape formatEventTime produces: start-end for fewer than eight
        // days, start only otherwise.
        if (numDays < 8) sampleTime = "0000-0000";
        else {
            sampleTime = "0000";
            f *= 2;
            f /= 3;
        }
        paint.setTextSize(100);
        paint.setTextScaleX(1);
        paint.getTextBounds(sampleTime, 0, sampleTime.length(), textBounds);
        dateTextSize = ((f * .8f) / (textBounds.right - textBounds.left)) * 100;
    }

    // Allocate or resize the off-screen bitmap used for double buffering.

    private void initBitmap(int w, int h) {
        // Passing -1 for either size takes the current view size. The old bitmap is recycled and
        // detached before a new RGB_565 bitmap is made, which has no alpha channel; bitmapRect
        // covers it and serves as both source and destination in onDraw.
        try {
            if (w == -1 || h == -1) {
                w = getWidth();
                h = getHeight();
            }

            try {
                if (bitmap != null) {
                    bitmap.recycle();
                    if (bitmapCanvas != null)
                        bitmapCanvas.setBitmap(null);
                }
            } catch (Exception e) {
            }
            bitmapCanvas = new Canvas();
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            bitmapCanvas.setBitmap(bitmap);
            bitmapRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } catch (Exception ex) {
            Logger.log("initCanvas Error:" + ex.getMessage());
        }
    }

    // Convert Calendar.DAY_OF_WEEK into an offset based on the starting day.

    private int getFirstDayOffset(Calendar day) {
        // Returns the 1-based position of the day within its grid row; callers step back offset
        // minus one days to reach the row's first cell. With weekStartsMonday true this is
        // DAY_OF_WEEK itself, Sunday 1 to Saturday 7; otherwise Monday gives 1 and Sunday 7. A
        // Wednesday gives 4 or 3, moving the grid back three or two days.
        int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
        if (weekStartsMonday) {
            return dayOfWeek;
        }
        if (dayOfWeek == Calendar.SUNDAY) {
            return 7;
        }
        return dayOfWeek - 1;
    }

    // Visual highlight the selected date in month view.
    private void drawSelectedDate(Canvas canvas) {
        try {
            // Highlights selectedDate only when it falls in the anchor month, by walking cells
            // from gridStart to the in-month cell with the same day number; the walk stops after
            // the first row once it leaves the month.
            if (selectedDate == null) return;
            int col = -1;
            int row = -1;
            if (AppUtils.isSameMonth(selectedDate, today)) {
                Calendar workDate = (Calendar) gridStart.clone();
                for (int index = 0; index < 42; index++) {
                    if (AppUtils.isSameMonth(today, workDate)) {
                        if (workDate.get(Calendar.DATE) == selectedDate.get(Calendar.DATE)) {
                            col = index % 7;
                            row = index / 7;
                            break;
                        }
                    } else if (index > 7) break;
                    workDate.add(Calendar.DAY_OF_YEAR, 1);
                }
            }
            if (col < 0) return;
            if (row < 0) return;

            // This local leftMargin shadows the field; the month grid has no time column.
            float leftMargin = col * columnWidth;
            float topMargin = row * hourHeight + headerHeight;
            float cellWidth = columnWidth - 1;
            float cellHeight = hourHeight - 1;
            if (col == 6) {
                cellWidth = getWidth() - leftMargin;
            }
            paint.setStyle(Style.FILL);
            // The translucent fill is used only when AppUtils.isSyncModeAuto() is true; both
            // palettes get the two-tone border.
            if (AppUtils.isSyncModeAuto()) {
                paint.setColor(0x1A000099);
                canvas.drawRect(leftMargin, topMargin, leftMargin + cellWidth, topMargin + cellHeight, paint);
            }
            paint.setStyle(Style.STROKE);
            float borderWidth = 1 * density;
            paint.setStrokeWidth(borderWidth);
            if (AppUtils.isSyncModeAuto()) {
                paint.setColor(Color.BLUE);
            } else {
                paint.setColor(Color.WHITE);
            }
            canvas.drawRect(leftMargin + borderWidth, topMargin + borderWidth, leftMargin + cellWidth - borderWidth, topMargin + cellHeight - borderWidth, paint);
            if (AppUtils.isSyncModeAuto()) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.BLACK);
            }
            canvas.drawRect(leftMargin + borderWidth * 2, topMargin + borderWidth * 2, leftMargin + cellWidth - borderWidth * 2, topMargin + cellHeight - borderWidth * 2, paint);
            paint.setStyle(Style.FILL);
            paint.setStrokeWidth(0);
        } catch (Exception ex) {
            Logger.log("selectCellMonth Error:" + ex.getMessage());
        }
    }

    /**
     * Draws the header box of each of numDays columns, starting from gridStart; drawWeekMode calls
     * it last so headers stay on top of events scrolled up under them.
     */
    private void drawDayHeaders(Canvas chalk) {
        paint.setColor(backgroundColor);
        paint.setStyle(Style.FILL);
        Calendar iterator = (Calendar) gridStart.clone();

        for (int headerIdx = 0; headerIdx < numDays; headerIdx++) {
            float headerLeft = leftMargin + columnWidth * headerIdx;
            drawDayHeader(chalk, iterator, headerLeft, columnWidth, true);
            iterator.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * Sets gridStart to the first cell of the six-week grid holding anchorDate's month and gridEnd
     * 42 days later, the day after the last cell, and makes anchorDate the month reference in
     * today. drawMonthGrid calls it before cells and events are drawn, since those read these
     * fields.
     */
    private void setDisplayDate(Calendar anchorDate) {
        gridStart = (Calendar) anchorDate.clone();
        gridStart.set(Calendar.DATE, 1);
        int skipDays = getFirstDayOffset(gridStart) - 1;
        gridStart.add(Calendar.DAY_OF_YEAR, skipDays * -1);
        gridEnd = (Calendar) gridStart.clone();
        gridEnd.add(Calendar.DAY_OF_YEAR, 42);

        setToday(anchorDate);
    }

    /**
     * Draws every event keyed from gridStart to gridEnd onto the week grid. When the group key
     * changes it searches the first 14 days from gridStart for the event's column and resets the
     * all-day lane counters; events with no column are skipped. Timed items (not read-only,
     * progress 0) become blocks on the hour grid, and the rest fill all-day lanes.
     */
    private void drawAllEvents(Canvas chalk) {
        if (events == null) return;
        if (events.size() <= 0) return;
        try {
            String firstVisibleKey = AppUtils.formatDateKey(gridStart);
            String lastVisibleKey = AppUtils.formatDateKey(gridEnd);
            int columnIndex = -1;
            int nextLaneIndex = 0;
            float nextAllDayTop = 1;
            int allDayEventCount = 0;
            String previousGroupKey = "";
            for (int i = 0; i < events.size(); i++) {
                if (events.get(i).getGroupKey().compareTo(firstVisibleKey) >= 0 &&
                        events.get(i).getGroupKey().compareTo(lastVisibleKey) <= 0) {
                    if (events.get(i).getGroupKey().compareTo(previousGroupKey) != 0) {
                        columnIndex = -1;
                        Calendar cursor = (Calendar) gridStart.clone();
                        for (int k = 0; k < 14; k++) {
                            if (AppUtils.formatDateKey(cursor).compareTo(events.get(i).getGroupKey()) == 0) {
                                columnIndex = k;
                                break;
                            }
                            cursor.add(Calendar.DAY_OF_YEAR, 1);
                        }
                        nextLaneIndex = 0;
                        nextAllDayTop = 1;
                        allDayEventCount = 0;
                    }
                    previousGroupKey = events.get(i).getGroupKey();
                    if (columnIndex < 0) continue;
                    if (!events.get(i).isReadOnly() && events.get(i).getProgress() == 0) {
                        drawEventBlock(chalk, i, columnIndex, false, 0);
                        continue;
                    } else {
                        // All-day items take lanes while another line still fits in allDayHeight;
                        // the first that does not draws a triangle in the column's bottom-right
                        // corner of the band, once per day, and it and later items for the day are
                        // not drawn.
                        if (nextAllDayTop + eventLineHeight < allDayHeight) {
                            drawEventBlock(chalk, i, columnIndex, true, nextLaneIndex);
                            nextAllDayTop += eventLineHeight + 1;
                        } else if (allDayEventCount == 0) {
                            Path overflowArrow = new Path();
                            float indicatorX = leftMargin + (columnIndex + 1) * columnWidth - 1 - getOffsetX();
                            float indicatorY = allDayHeight + headerHeight - 1 - getOffsetY();
                            float triangleHeight = eventLineHeight / 2;
                            overflowArrow.moveTo(indicatorX, indicatorY);
                            overflowArrow.lineTo(indicatorX - triangleHeight, indicatorY);
                            overflowArrow.lineTo(indicatorX, indicatorY - triangleHeight);
                            overflowArrow.close();
                            paint.setStyle(Style.FILL);
                            if (AppUtils.isSyncModeAuto()) {
                                paint.setColor(Color.BLUE);
                            } else {
                                paint.setColor(Color.WHITE);
                            }
                            chalk.drawPath(overflowArrow, paint);
                            paint.setStyle(Style.STROKE);
                            paint.setStrokeWidth(0);
                            paint.setColor(gridColor);
                            chalk.drawPath(overflowArrow, paint);
                            paint.setStyle(Style.FILL);
                            allDayEventCount = 1;
                        }
                        // The lane index advances even for undrawn items, but nextAllDayTop stops
                        // growing, so no further lane is drawn for that day.
                        nextLaneIndex++;
                    }
                }
                // Returns once the list passes gridEnd's key, relying on group-key order.
                if (events.get(i).getGroupKey().compareTo(lastVisibleKey) > 0) return;
            }
        } catch (Exception ex) {
            Logger.log("DrawEvents2View drawEvents Error:" + ex.getMessage());
        }
    }

    /**
     * Keeps both scroll offsets between 0 and the zoom extra, so the virtual grid cannot move past
     * its edges.
     */
    private void clampScroll() {
        if (scrollX < 0) scrollX = 0;
        if (scrollX > extraWidth) scrollX = extraWidth;
        if (scrollY < 0) scrollY = 0;
        if (scrollY > extraHeight) scrollY = extraHeight;
    }

    // Draw one complete month view, including grid and events.
    private void drawMonth() {
        try {
            Logger.log("DrawMonth :" + System.identityHashCode(this));
            // Month rendering uses the full grid layout, so the multi-row flag is cleared before
            // text sizes and layout are computed.
            multiRowLayout = false;
            updateEventTextSize();
            drawMonthGrid(bitmapCanvas);
            if (events != null)
                drawEventsMonth(bitmapCanvas, viewMode, false, gridStart, gridEnd, 42, false);
            monthDrawn = true;
        } catch (Exception ex) {
            Logger.log("DayWeekView DrawMonth Error:" + ex.getMessage());
        }
    }

    /**
     * True on tablets or when a tile is taller than two thirds of the view height or wider than
     * two thirds of its width, with the fractions computed by integer division. drawDayWeek draws
     * the small month's event markers, and getCalendarDate maps touches into it, only when this
     * holds.
     */
    private boolean useLargeText() {
        return AppUtils.isTabletScreen(context) || hourHeight > getHeight() * 2 / 3 || columnWidth > getWidth() * 2 / 3;
    }

    private boolean isPortrait() {
        return getWidth() < getHeight();
    }

    /**
     * Chooses baseTextSize from dimension resources by tablet or phone, by layout (the small set
     * for grids, the large set for multi-row) and by eventRowSize 1 to 4; any other row size keeps
     * the first choice of its branch.
     */
    private void updateEventTextSize() {
        float extraTextSize = 0;
        if (multiRowLayout) {
            // In the multi-row layout the size grows by three pixels per screen height of zoom:
            // extraHeight equal to the view height adds 3.
            extraTextSize = getExtraHeight() * 3 / getHeight();
        }

        if (isTablet) {
            if (!multiRowLayout) {
                baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontSmall3);
                if (eventRowSize == 1) {
                    baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontSmall2);
                } else if (eventRowSize == 3) {
                    baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontSmall4);
                } else if (eventRowSize == 4) {
                    baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontSmall5);
                }
            } else {
                baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontlarge3);
                if (eventRowSize == 1) {
                    baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontlarge2);
                } else if (eventRowSize == 3) {
                    baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontlarge4);
                } else if (eventRowSize == 4) {
                    baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontlarge5);
                }
            }
        } else {
            if (!multiRowLayout) {
                baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontSmall2);
                if (eventRowSize == 1) {
                    baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontSmall1);
                } else if (eventRowSize == 3) {
                    baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontSmall3);
                } else if (eventRowSize == 4) {
                    baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontSmall4);
                }
            } else {
                baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontlarge2);
                if (eventRowSize == 1) {
                    baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontlarge1);
                } else if (eventRowSize == 3) {
                    baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontlarge3);
                } else if (eventRowSize == 4) {
                    baseTextSize = context.getResources().getDimensionPixelSize(R.dimen.fontlarge4);
                }
            }
        }

        // Adding to the int field truncates the fractional part.
        baseTextSize += extraTextSize;

        Logger.log("setEventTextSize rowHeight:" + eventRowSize);
        Logger.log("setEventTextSize eventTextSize:" + baseTextSize);
    }

    // Short spans, tablets and landscape use the single-line day header.
    private boolean isNarrowLayout() {
        return numDays <= 3 || AppUtils.isTabletScreen(context) || !isPortrait();
    }

    // Release native bitmap resources.
    public void recycleBitmaps() {
        // After this, redraw() creates a new buffer through initBitmap because bitmapCanvas is
        // null, and onDraw draws nothing while bitmap is null.
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (bitmapCanvas != null) {
                bitmapCanvas.setBitmap(null);
                bitmapCanvas = null;
            }
        } catch (Exception ex) {
        }
    }

    // Scroll the timeline by the supplied pixel deltas.
    public void scrollBy(float dx, float dy) {
        // The first scroll of an unzoomed, unscrolled view switches to the full 0-24 hour grid
        // while keeping the same hours on screen: with hourHeight 50, startHour 8 and endHour 22,
        // scrollY becomes 400 and extraHeight 400 + 100 = 500. The multi-row layout only resets
        // vertical state.
        if (extraWidth == 0 && extraHeight == 0 && scrollX == 0 && scrollY == 0) {
            if (multiRowLayout) {
                scrollY = 0;
                extraHeight = 0;
            } else {
                scrollY = hourHeight * startHour;
                extraHeight = (hourHeight * startHour) + (hourHeight * (24 - endHour));
            }
            startHour = 0;
            endHour = 24;
        }
        // Deltas are subtracted, so a positive dx moves content right and reveals earlier columns.
        scrollX -= dx;
        scrollY -= dy;
        clampScroll();
        // The whole bitmap is redrawn for each scroll step.
        redraw();
        invalidate();
    }

    // Scale the timeline so the visible hour range can expand or shrink.
    public void zoomBy(float horizontalPercent, float verticalPercent, float focusX, float focusY) {
        float oldHeight = getGridHeight();
        float oldWidth = getGridWidth();
        // Once the grid is expanded (any zoom, any scroll, or startHour 0), the extra size grows
        // by the percentage times density, scaled by grid size over view size, and is clamped to
        // five view widths and fifteen view heights.
        if (extraWidth != 0 || extraHeight != 0 || scrollX != 0 || scrollY != 0 || startHour == 0) {
            float scaleX = horizontalPercent * density * oldWidth / getWidth();
            float scaleY = verticalPercent * density * oldHeight / getHeight();
            extraWidth += scaleX;
            extraHeight += scaleY;
            if (extraWidth < 0) extraWidth = 0;
            if (extraWidth > getWidth() * 5) extraWidth = getWidth() * 5;
            if (extraHeight < 0) extraHeight = 0;
            if (extraHeight > getHeight() * 15) extraHeight = getHeight() * 15;
            float newHeight = getGridHeight();
            float newWidth = getGridWidth();
            // Scroll is rescaled so the focus point keeps its content position: with old height
            // 1000, new height 1200, scrollY 100 and focusY 300, scrollY becomes 1.2*400 - 300 =
            // 180.
            scrollX = (newWidth / oldWidth) * (scrollX + focusX) - focusX;
            scrollY = (newHeight / oldHeight) * (scrollY + focusY) - focusY;
        } else {
            // The first zoom only expands to the full-day grid as scrollBy does, with the vertical
            // scroll also moved past the all-day band height.
            if (multiRowLayout) {
                scrollY = 0;
                extraHeight = 0;
            } else {
                scrollY = hourHeight * startHour + allDayHeight;
                extraHeight = (hourHeight * startHour) + (hourHeight * (24 - endHour));
            }

            startHour = 0;
            endHour = 24;
        }
        clampScroll();
        redraw();
        invalidate();
    }

    /**
     * Fills list with indices of read-only events and events with progress 1 or 2 whose group key
     * is the date under (x, y), stopping once a later key appears; the list is cleared first, so
     * it stays empty on failure.
     */
    public void getHitAllDays(float x, float y, ArrayList<Integer> list) {
        list.clear();
        try {
            String dateKey = AppUtils.formatDateKey(getDateTimeAt(x, y));
            for (int i = 0; i < events.size(); i++) {
                if ((events.get(i).isReadOnly() || events.get(i).getProgress() == 1 || events.get(i).getProgress() == 2) && events.get(i).getGroupKey().compareTo(dateKey) == 0) {
                    list.add(i);
                }
                if (events.get(i).getGroupKey().compareTo(dateKey) > 0) return;
            }
        } catch (Exception ex) {
            Logger.log("getHitAllDays Error:" + ex.getMessage());
        }
    }

    /**
     * Redraws at once because text sizes depend on the row size.
     */
    public void setRowSize(int size) {
        eventRowSize = size;
        refresh();
    }

    /**
     * Resets zoom and scroll before applying the range, leaving the expanded full-day state that
     * scrolling or zooming created.
     */
    public void setHourRange(int first, int last) {
        extraWidth = 0;
        extraHeight = 0;
        scrollX = 0;
        scrollY = 0;
        startHour = first;
        endHour = last;
        refresh();
    }

    protected void drawMonthGrid(Canvas canvas) {
        // Lays out the month grid from the view size, then draws the background, weekday headers
        // and 42 cells; drawEventsMonth relies on the columnWidth, hourHeight, headerHeight,
        // dateLabelHeight and gridStart left here.
        paint.setColor(backgroundColor);
        paint.setStyle(Style.FILL);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        paint.setTextSize(baseTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        eventLineHeight = fontMetrics.descent - fontMetrics.ascent;
        // getWidth() is an int, so the column width is truncated; the last column is stretched to
        // the view edge elsewhere to absorb the remainder.
        columnWidth = getWidth() / 7;
        weekdayTextSize = AppUtils.isTabletScreen(context) ? baseTextSize * 1.5f : baseTextSize;
        float headerWidth = fitTextScale(columnWidth, "WWW");
        // Caps the weekday size so a three-letter sample fits 90% of a column.
        if (weekdayTextSize > headerWidth) weekdayTextSize = headerWidth;
        paint.setTextSize(weekdayTextSize);
        Paint.FontMetrics headerMetrics = paint.getFontMetrics();
        headerHeight = headerMetrics.descent - headerMetrics.ascent;

        Calendar pointer = (Calendar) displayDate.clone();
        // Six week rows share the height below the header.
        hourHeight = (getHeight() - headerHeight) / 6;
        leftMargin = 0;
        // Modes 0 and 1 use a day number 1.5 times the event text size, and every mode is capped
        // so two digits fit in 30% of a column.
        if (viewMode != 0 && viewMode != 1) {
            dateTextSize = baseTextSize;
        } else {
            dateTextSize = baseTextSize * 1.5f;
        }
        float dateLabelWidth = fitTextScale(columnWidth * .3f, "00");
        if (dateTextSize > dateLabelWidth) dateTextSize = dateLabelWidth;
        paint.setTextSize(dateTextSize);
        Paint.FontMetrics dateMetrics = paint.getFontMetrics();
        dateLabelHeight = dateMetrics.descent - dateMetrics.ascent;

        setDisplayDate(pointer);
        drawWeekdayHeaders(canvas, -1);
        drawCells(canvas, dateTextSize, dateLabelHeight);
    }

    /**
     * Copies the displayed date, day count, scroll, hour range and zoom into state; a null state
     * is ignored.
     */
    public void saveState(DayWeekState state) {
        if (state == null) return;
        state.calendar = (Calendar) displayDate.clone();
        state.numDaysShow = numDays;
        state.centX = scrollX;
        state.centY = scrollY;
        state.endHour = endHour;
        state.startHour = startHour;
        state.zoomScalePixX = extraWidth;
        state.zoomScalePixY = extraHeight;
    }

    public void setItemFilter(ItemFilter listener) {
        this.listener = listener;
    }

    public void selectDate(Calendar calendar) {
        setSelectedDate(calendar, false);
    }

    /**
     * The calendar is cloned so later changes to the caller's object do not move the selection;
     * only invalidate() is needed because onDraw paints the highlight over the cached bitmap.
     */
    public void setSelectedDate(Calendar calendar, boolean selectSameDay) {
        selectedDate = (Calendar) calendar.clone();
        Logger.log("################## SetSelectedDate selectedDate :" + AppUtils.formatDateKey(selectedDate));
        invalidate();
    }

    /**
     * Draws one title line for an event in a month cell or multi-row tile at line position
     * itemIndex, with optional icons and a coloured background bar. Returns false, after drawing
     * the overflow marker, when the line would not fit below the date label; drawEventsMonth then
     * stops drawing titles for that cell.
     */
    public boolean drawEventTitle(Canvas canvas, int colIndex, int rowIndex, boolean isCurrentMonth, int eventIndex, String dateKey, int itemIndex, Paint.FontMetrics fontMetrics) {
        float padding = 2 * density;
        float leftPadding = 2 * density;
        float itemTop;
        float areaHeight;
        float itemWidth;
        float itemLeft;
        if (multiRowLayout) {
            float areaLeft = columnWidth * colIndex;
            float areaTop = hourHeight * rowIndex;
            itemLeft = areaLeft - getOffsetX() + padding;
            itemTop = areaTop - getOffsetY() + headerHeight + padding;
            areaHeight = hourHeight - headerHeight - padding * 2;
            itemWidth = columnWidth - padding * 2;
        } else {
            itemLeft = colIndex * columnWidth + leftPadding;
            itemTop = rowIndex * hourHeight + headerHeight + dateLabelHeight;
            float availableWidth;
            // With time bars shown, the text width leaves room for the bar (barWidth dp) as well
            // as the left padding.
            if (showEventText) {
                availableWidth = columnWidth - 3 - leftPadding;
                leftPadding = barWidth * density;
            } else {
                availableWidth = columnWidth - 3;
            }
            itemWidth = availableWidth - leftPadding;
            areaHeight = hourHeight;
        }
        float lineHeight = fontMetrics.descent - fontMetrics.ascent;
        if (multiRowLayout) {
            // Tile lines are at least one icon row tall so icons on adjacent lines do not overlap.
            if (lineHeight < iconRowHeight)
                lineHeight = iconRowHeight;
            if ((itemIndex + 1) * lineHeight > areaHeight) {
                drawCellMarker(canvas, colIndex, rowIndex, isCurrentMonth, false);
                return false;
            }
        } else {
            // With dateLabelHeight 20, lineHeight 15 and hourHeight 80, index 3 needs 20 + 60 = 80
            // and fits, while index 4 needs 95 and returns false.
            if (dateLabelHeight + (itemIndex + 1) * lineHeight > areaHeight) {
                drawCellMarker(canvas, colIndex, rowIndex, isCurrentMonth, false);
                return false;
            }
        }
        int drawColor = Color.LTGRAY;
        if (isCurrentMonth) {
            // Out-of-month events stay light grey; in-month colour depends on getCachedTime() and
            // AppUtils.isSyncModeAuto().
            drawColor = events.get(eventIndex).getCachedTime() < 0 ? (AppUtils.isSyncModeAuto() ? events.get(eventIndex).getDataKey(context) : events.get(eventIndex).getStoredId(context)) : events.get(eventIndex).getItem().position;
        }
        String eventText = events.get(eventIndex).getSubject();
        // Falls back to the attendees text when the subject is empty.
        if (AppUtils.isNullOrEmpty(eventText))
            eventText = events.get(eventIndex).getAttendees();
        if (multiRowLayout) {
            try {
                if (!AppUtils.isNullOrEmpty(events.get(eventIndex).getSubject())) {
                    String appendText = events.get(eventIndex).getAttendees();
                    if (appendText != null) {
                        eventText += " " + appendText;
                    }
                }

                String eventStartKey = events.get(eventIndex).getItem().getStartDateTime();
                // Timed events that start on this day get their start time, formatted with
                // AppUtils.timeFormat, in front of the tile text.
                if (events.get(eventIndex).getProgress() == 0 && !events.get(eventIndex).isReadOnly() && eventStartKey.substring(0, 8).compareTo(dateKey.substring(0, 8)) == 0) {
                    Calendar startCal = AppUtils.parseDateKey(eventStartKey);
                    dayFormat.applyPattern(AppUtils.timeFormat);
                    String startTime = dayFormat.format(startCal.getTime());
                    eventText = startTime + " " + eventText;
                }
            } catch (Exception ex) {
            }
        }
        if (eventText != null) {
            eventText = eventText.trim();
        }
        float offsetY = itemTop + itemIndex * lineHeight;
        float drawPosY = lineHeight / 2 + offsetY - (fontMetrics.ascent + fontMetrics.descent) / 2;
        EventItem item = events.get(eventIndex).getItem();
        boolean flagged = item.flagged;
        try {
            Bitmap starIcon;
            float offsetX = itemLeft;
            float glyphWidth = 0;
            if (multiRowLayout) {
                // The leading icon depends on item type: type 1 picks by overdue and completion
                // state, type 2 by busy status 100 or 101, and other items by cachedTime and
                // sortOrder.
                if (item.getItemType() == 1) {
                    String today = AppUtils.formatDateKey(Calendar.getInstance());
                    boolean overdue;
                    try {
                        // Overdue means the start date key sorts before today's key.
                        overdue = item.getStartDateTime().substring(0, 8).compareTo(today) < 0;
                    } catch (Exception ex1) {
                        Logger.log("Check Overdue Error:" + ex1.getMessage());
                        overdue = false;
                    }
                    if (overdue) {
                        if (!item.isComplete())
                            starIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.task16red);
                        else
                            starIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.task16g);
                    } else {
                        if (!item.isComplete()) {
                            if (item.sortOrder == 0)
                                starIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.task16);
                            else
                                starIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.task16r);
                        } else
                            starIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.task16g);
                    }
                } else if (item.getItemType() == 2) {
                    if (item.getBusyStatus() == 101) {
                        starIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.celebration16);
                    } else if (item.getBusyStatus() == 100) {
                        starIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.birthday16);
                    } else {
                        starIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.contacts16);
                    }
                } else {
                    if (item.cachedTime < 0) {
                        if (item.sortOrder == 1) {
                            starIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cal16r);
                        } else if (item.sortOrder == 2) {
                            starIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cal16e);
                        } else {
                            starIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cal16);
                        }
                    } else {
                        starIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.android16);
                    }
                }

                if (starIcon != null) {
                    float graphicY = (lineHeight - (starIcon.getHeight() + 2)) / 2 + offsetY;
                    canvas.drawBitmap(starIcon, 2 * density + itemLeft, graphicY, null);
                    glyphWidth = 2 * density + starIcon.getWidth();
                    offsetX = itemLeft + glyphWidth;
                    itemWidth -= glyphWidth;
                }
                // Importance icons appear only with one tile per row: importance 0 and 2 each get
                // an icon, 1 gets none.
                if (columnsPerRow == 1) {
                    Bitmap importanceIcon;
                    if (item.getImportance() != 1) {
                        importanceIcon = item.getImportance() == 0 ? BitmapFactory.decodeResource(context.getResources(), R.drawable.low) : null;
                        if (item.getImportance() == 2) {
                            importanceIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.high);
                        }
                    } else {
                        importanceIcon = null;
                    }
                    if (importanceIcon != null) {
                        float graphicY = (lineHeight - (importanceIcon.getHeight() + 2)) / 2 + offsetY;
                        canvas.drawBitmap(importanceIcon, 2 * density + offsetX, graphicY, null);
                        glyphWidth = 2 * density + importanceIcon.getWidth();
                        offsetX += glyphWidth;
                        itemWidth -= glyphWidth;
                    }
                }
            }
            // A category icon chosen from item.title is drawn only when eventRowSize is above 1.
            if (!AppUtils.isNullOrEmpty(item.title) && eventRowSize > 1) {
                try {
                    if (eventRowSize > 2) {
                        decodeOptions.inSampleSize = 3;
                    } else {
                        decodeOptions.inSampleSize = 4;
                    }
                    Bitmap categoryIcon = BitmapFactory.decodeResource(context.getResources(), IconManager.iconIdForIndex(item.title), decodeOptions);
                    float graphicY = (lineHeight - (categoryIcon.getHeight() + 2)) / 2 + offsetY;
                    if (multiRowLayout) {
                        canvas.drawBitmap(categoryIcon, 2 * density + offsetX, graphicY, null);
                        glyphWidth = 2 * density + categoryIcon.getWidth();
                    } else {
                        canvas.drawBitmap(categoryIcon, offsetX, graphicY, null);
                        glyphWidth = 1 * density + categoryIcon.getWidth();
                    }
                    offsetX += glyphWidth;
                    itemWidth -= glyphWidth;
                } catch (Exception ex) {
                }
            }
            // With event backgrounds on, text is white over a bar in the event colour; otherwise
            // the text itself takes the event colour.
            if (showPictures) {
                paint.setColor(Color.WHITE);
                paint.setAlpha(255);
            } else {
                if (drawColor == 0xAA888888) {
                    drawColor = AppUtils.isSyncModeAuto() ? Color.DKGRAY : Color.WHITE;
                }
                paint.setColor(drawColor);
                if (!AppUtils.isSyncModeAuto()) {
                    paint.setAlpha(255);
                }
            }
            paint.setStyle(Style.FILL);
            paint.setStrokeWidth(0);
            TextPaint workingPaint = new TextPaint(paint);
            String filteredEventText = eventText.replaceAll("[ :,-.]", "_");
            // As in printEventText, breaking is measured on an underscore copy of the same length,
            // and only the first line is drawn.
            StaticLayout staticLayout = new StaticLayout(filteredEventText, workingPaint, (int) itemWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            if (staticLayout.getLineCount() > 0) {
                String visibleLine = eventText.substring(staticLayout.getLineStart(0), staticLayout.getLineEnd(0));
                if (showPictures) {
                    paint.setColor(drawColor);
                    paint.setAlpha(255);
                    // The bar runs from 3 px below the ascent line to one line lower, across the
                    // item width less 1dp.
                    canvas.drawRect(itemLeft, 3 + (fontMetrics.ascent + drawPosY), itemWidth + itemLeft - 1 * density, drawPosY + lineHeight + fontMetrics.ascent + 2, paint);
                    paint.setColor(Color.WHITE);
                }
                paint.setUnderlineText(flagged);
                canvas.drawText(visibleLine, offsetX, drawPosY, paint);
                paint.setUnderlineText(false);
                if (multiRowLayout) {
                    paint.getTextBounds(visibleLine, 0, visibleLine.length(), textBounds);
                    float hitLeft = offsetX - glyphWidth;
                    float hitRight = textBounds.width() + hitLeft + glyphWidth + 2 * density;
                    float hitBottom = offsetY + lineHeight;
                    // A region is added when any edge lies inside the view, so partly visible
                    // titles stay touchable.
                    if ((hitLeft >= 0 && hitLeft <= getWidth()) || (hitRight >= 0 && hitRight <= getWidth()) || (offsetY >= 0 && offsetY <= getHeight()) || (hitBottom >= 0 && hitBottom <= getHeight())) {
                        hitAreas.add(new DayWeekTouchRegion(this, eventIndex, hitLeft, offsetY, hitRight, hitBottom));
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log("Error NotSelected Draw:" + ex.getMessage());
        }
        return true;
    }

    /**
     * Finds the anchor-month cell whose day number equals day's, selects it and returns a copy. If
     * the walk leaves the month after the first row first, the number is beyond the month's end
     * and the last day is chosen: asking for 31 in April reaches May 1 and steps back to April 30.
     * On exception the input day is returned unchanged.
     */
    public Calendar findDateInGrid(Calendar day) {
        try {
            Calendar result = (Calendar) gridStart.clone();
            for (int k = 0; k < 42; k++) {
                if (AppUtils.isSameMonth(today, result)) {
                    if (result.get(Calendar.DATE) == day.get(Calendar.DATE)) {
                        this.selectDate(result);
                        return ((Calendar) result.clone());
                    }
                } else {
                    if (k > 7) {
                        result.add(Calendar.DAY_OF_YEAR, -1);
                        this.selectDate(result);
                        return ((Calendar) result.clone());
                    }
                }
                result.add(Calendar.DAY_OF_YEAR, 1);
            }
        } catch (Exception ex) {
            Logger.log("selectDate Error:" + ex.getMessage());
        }
        return day;

    }

    /**
     * Stores the touch point for the week-grid highlight drawn by onDraw; it lasts until the next
     * full redraw resets it.
     */
    public void setSelectedPosition(float x, float y) {
        selectX = x;
        selectY = y;
        invalidate();
    }

    /**
     * Collects the getDay() value of every hit region containing (x, y), so overlapping regions
     * all match; regions come from the last drawWeekMode or drawDayWeek, so results follow the
     * last drawn frame.
     */
    public void getHitItems(float x, float y, ArrayList<Integer> list) {
        list.clear();
        try {
            Logger.log("getHitItems:" + x + "," + y);
            Logger.log("getHitItems calPos.size():" + hitAreas.size());
            for (int i = 0; i < hitAreas.size(); i++) {
                if (hitAreas.get(i).contains(x, y)) {
                    list.add(hitAreas.get(i).getDay());
                }
            }
        } catch (Exception ex) {
            Logger.log("getHitItems Error:" + ex.getMessage());
        }
    }

    /**
     * Redraws at once, since the count changes column widths and the multi-row tile grid.
     */
    public void setNumDays(int num) {
        try {
            numDays = num;
            refresh();
        } catch (Exception ex) {
            Logger.log("setNumDaysShow Error:" + ex.getMessage());
        }
    }

    /**
     * Lays out the multi-row view: picks tiles per row by orientation and day count, reserves one
     * extra tile for the small month, fits text to the task icon height, moves the start back to
     * its week row and draws one tile per day. gridStart becomes midnight of the first day and
     * gridEnd midnight of the day after the last, which event and small-month drawing read.
     */
    protected void drawWeekLayout(Canvas chalk) {
        if (getWidth() > getHeight()) {
            if (numDays <= 2) {
                columnsPerRow = numDays + 1;
            } else if (numDays <= 3) {
                columnsPerRow = 2;
            } else if (numDays <= 5) {
                columnsPerRow = 3;
            } else {
                columnsPerRow = 4;
            }
        } else {
            if (numDays <= 2) {
                columnsPerRow = 1;
            } else {
                columnsPerRow = 2;
            }
        }

        // numDays + 1 tiles: portrait with seven days gives 2 per row and ceil(8/2) = 4 rows;
        // landscape with seven days gives 4 per row and 2 rows.
        rowsPerPage = (int) Math.ceil((float) (numDays + 1) / columnsPerRow);

        paint.setColor(backgroundColor);
        paint.setStyle(Style.FILL);
        chalk.drawRect(0, 0, getWidth(), getHeight(), paint);

        Bitmap taskPicture = BitmapFactory.decodeResource(context.getResources(), R.drawable.task16);
        iconRowHeight = taskPicture.getHeight() + 2 * density;

        // Targets a font about as tall as the icon, since fitTextSizeToHeight aims at 80% of the
        // height it gets; here baseTextSize is only raised, never lowered.
        int size = (int) (taskPicture.getHeight() / .8);
        float tmpFontSize = fitTextSizeToHeight((float) size);
        if (baseTextSize < tmpFontSize) baseTextSize = (int) tmpFontSize;

        paint.setTextSize(baseTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        eventLineHeight = fontMetrics.bottom - fontMetrics.top;

        weekdayTextSize = baseTextSize;
        paint.setTextSize(weekdayTextSize);
        Paint.FontMetrics headerMetrics = paint.getFontMetrics();
        headerHeight = headerMetrics.bottom - headerMetrics.top;
        gridTop = 0;

        Calendar pointer = (Calendar) displayDate.clone();
        // A single day starts from displayDate itself; longer spans step back to the first day of
        // its row.
        if (numDays != 1) {
            for (int currentColumn = getFirstDayOffset(pointer); currentColumn > 1; currentColumn--) {
                pointer.add(Calendar.DAY_OF_YEAR, -1);
            }
        }
        // Each tile takes an equal share of the zoomed grid.
        hourHeight = getGridHeight() / rowsPerPage;
        leftMargin = 0;
        columnWidth = getGridWidth() / columnsPerRow;

        fitDateTextSize(columnWidth);
        if (dateTextSize > baseTextSize) dateTextSize = baseTextSize;
        paint.setTextSize(dateTextSize);
        Paint.FontMetrics dateMetrics = paint.getFontMetrics();
        dateLabelHeight = dateMetrics.bottom - dateMetrics.top;

        gridStart = (Calendar) pointer.clone();
        gridStart.set(Calendar.HOUR_OF_DAY, 0);
        gridStart.set(Calendar.MINUTE, 0);
        gridStart.set(Calendar.SECOND, 0);
        gridStart.set(Calendar.MILLISECOND, 0);
        for (int n = 0; n < numDays; n++) {
            drawWeekDayCell(chalk, pointer, n);
            pointer.add(Calendar.DAY_OF_YEAR, 1);
        }
        gridEnd = (Calendar) pointer.clone();
        gridEnd.set(Calendar.HOUR_OF_DAY, 0);
        gridEnd.set(Calendar.MINUTE, 0);
        gridEnd.set(Calendar.SECOND, 0);
        gridEnd.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Copies saved scroll, zoom, hour range and day count without redrawing; the date is not
     * restored here, and the values take effect at the next redraw().
     */
    public void restoreState(DayWeekState lastDayWeekState) {
        if (lastDayWeekState == null) return;
        numDays = lastDayWeekState.numDaysShow;
        scrollX = lastDayWeekState.centX;
        scrollY = lastDayWeekState.centY;
        endHour = lastDayWeekState.endHour;
        startHour = lastDayWeekState.startHour;
        extraWidth = lastDayWeekState.zoomScalePixX;
        extraHeight = lastDayWeekState.zoomScalePixY;
    }

    /**
     * True only for a stored touch point with both coordinates above zero, so the -1 reset value
     * gives false.
     */
    public boolean hasSelection() {
        return selectX > 0 && selectY > 0;
    }

    public float getExtraHeight() {
        return extraHeight;
    }

    /**
     * Lays out the hour-grid week view and paints the column backgrounds; drawAllEvents,
     * drawTimeAxis and drawDayHeaders use the gridTop, hourHeight, leftMargin, columnWidth and
     * gridStart set here.
     */
    protected void drawDayViewLayout(Canvas chalk) {
        paint.setColor(backgroundColor);
        paint.setStyle(Style.FILL);
        chalk.drawRect(0, 0, getWidth(), getHeight(), paint);

        paint.setTextSize(baseTextSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        eventLineHeight = fontMetrics.bottom - fontMetrics.top;
        weekdayTextSize = baseTextSize;
        headerHeight = 0;
        paint.setTextSize(weekdayTextSize);
        Paint.FontMetrics headerMetrics = paint.getFontMetrics();
        headerHeight = headerMetrics.bottom - headerMetrics.top;
        // The two-line header is the sum of both line heights scaled to 80%, matching the bands in
        // which drawDayHeader places the lines.
        if (!isNarrowLayout()) {
            paint.setTextSize(weekdayTextSize * .7f);
            headerMetrics = paint.getFontMetrics();
            headerHeight = headerHeight + headerMetrics.bottom - headerMetrics.top;
            headerHeight *= .8f;
        }

        float allDayRows;
        // Landscape phones get two all-day lanes and other screens three; the band grows with
        // vertical zoom in proportion to grid height over view height.
        if (!AppUtils.isTabletScreen(context) && !isPortrait()) {
            allDayRows = 2;
        } else {
            allDayRows = 3;
        }
        allDayHeight = (int) ((eventLineHeight + 1) * allDayRows) * getGridHeight() / getHeight() + allDayRows;

        gridTop = (int) (headerHeight + allDayHeight);

        Calendar pointer = (Calendar) displayDate.clone();
        if (numDays != 1) {
            for (int columns = getFirstDayOffset(pointer); columns > 1; columns--) {
                pointer.add(Calendar.DAY_OF_YEAR, -1);
            }
        }

        // Hours share the zoomed grid height below the all-day band by integer division, so
        // endHour must be greater than startHour.
        hourHeight = (int) (getGridHeight() - gridTop) / (endHour - startHour);
        hourLabelTextSize = (int) (density * 10);
        paint.setTextSize(hourLabelTextSize);
        paint.getTextBounds("00", 0, "00".length(), textBounds);
        // The time column fits two digits at 10dp, is at least timeColumnBaseWidth wide, and gets
        // 4 px more.
        if (timeColumnBaseWidth >= textBounds.width()) leftMargin = timeColumnBaseWidth;
        else leftMargin = textBounds.width();
        leftMargin += 4;
        // Column width is rounded up, so the last column can end slightly past the grid edge.
        columnWidth = (int) Math.ceil((getGridWidth() - leftMargin) / numDays);

        fitDateTextSize(columnWidth);
        if (dateTextSize > baseTextSize) dateTextSize = baseTextSize;
        paint.setTextSize(dateTextSize);

        Paint.FontMetrics dateMetrics = paint.getFontMetrics();
        dateLabelHeight = dateMetrics.bottom - dateMetrics.top;

        gridStart = (Calendar) pointer.clone();
        for (int d = 0; d < numDays; d++) {
            drawDayHeader(chalk, pointer, leftMargin + columnWidth * d, columnWidth, false);
            pointer.add(Calendar.DAY_OF_YEAR, 1);
        }
        // gridEnd is the day after the last column.
        gridEnd = (Calendar) pointer.clone();
    }

    public void setToday(Calendar anchorDate) {
        today = (Calendar) anchorDate.clone();
    }

    /**
     * True when the point lies above the hour grid in scrolled coordinates, that is in the header
     * or all-day band; the multi-row layout has no such area.
     */
    public boolean isInHeaderArea(float x, float y) {
        if (multiRowLayout) {
            return false;
        }
        return scrollY + y < gridTop;
    }

    /**
     * Virtual grid height including zoom growth.
     */
    float getGridHeight() {
        return getHeight() + extraHeight;
    }

    public Calendar getDateTimeAt(float x, float y) {
        // viewMode below zero uses the week mapping, which also covers the multi-row layout; other
        // modes use the month mapping.
        if (viewMode < 0) return getTimeByXYWeek(x, y);
        return getTimeByXYMonth(x, y);
    }

    float getGridWidth() {
        return getWidth() + extraWidth;
    }

    /**
     * Maps a point inside the small month of the last tile to a date: the point is made relative
     * to the area below that month's weekday header, split into 7 columns and 6 rows, and the cell
     * index is added to the grid start derived from displayDate. Returns null when useLargeText()
     * is false or on error.
     */
    public Calendar getCalendarDate(float x, float y) {
        try {
            Logger.log("getCalendarDate x,y:" + x + "," + y);
            if (useLargeText()) {
                float tmpXp = x + getOffsetX() - (columnsPerRow - 1) * columnWidth;
                float tmpYp = y + getOffsetY() - (rowsPerPage - 1) * hourHeight - headerHeight;
                Logger.log("getCalendarDate startX,startY:" + tmpXp + "," + tmpYp);
                int colX = (int) (tmpXp / (columnWidth / 7));
                int colY = (int) (tmpYp / ((hourHeight - headerHeight) / 6));
                int posIdx = colY * 7 + colX;
                Logger.log("getCalendarDate colX,colY:" + colX + "," + colY);
                Logger.log("getCalendarDate idx:" + posIdx);
                Calendar tmpCal = (Calendar) displayDate.clone();
                tmpCal.set(Calendar.DATE, 1);
                int firstDay = getFirstDayOffset(tmpCal);
                tmpCal.add(Calendar.DAY_OF_YEAR, (firstDay - 1) * -1);
                tmpCal.add(Calendar.DAY_OF_YEAR, posIdx);
                Logger.log("getCalendarDate tmpCal:" + AppUtils.formatDateKey(tmpCal));
                return tmpCal;
            }
        } catch (Exception exc) {
            Logger.log("getCalendarDate Error:" + exc.getMessage());
        }
        return null;
    }

    /**
     * Horizontal scroll, used by drawing and touch mapping alike.
     */
    float getOffsetX() {
        return scrollX;
    }

    /**
     * True when the point, in scrolled coordinates, falls in the last tile of the multi-row
     * layout, which holds the small month.
     */
    public boolean isInLastCell(float x, float y) {
        try {
            if (!multiRowLayout) return false;
            int col = (int) ((x + getOffsetX()) / columnWidth);
            int row = (int) ((y + getOffsetY()) / hourHeight);
            if (col == columnsPerRow - 1 && row == rowsPerPage - 1)
                return true;
        } catch (Exception ex) {
        }
        return false;
    }

    float getOffsetY() {
        return scrollY;
    }

    public Calendar getTimeByXYWeek(float x, float y) {
        // The local copy shadows the field, so this method does not move the field.
        Calendar gridStart = (Calendar) this.gridStart.clone();
        try {
            if (multiRowLayout) {
                // Multi-row: the 1-based tile index is clamped to numDays, so the small-month tile
                // maps to the last day; with two tiles per row, column 1 in row 2 gives 1+1+4 = 6,
                // that is gridStart plus 5 days.
                int col = (int) ((x + getOffsetX()) / columnWidth) + 1 + (int) ((y + getOffsetY()) / hourHeight) * columnsPerRow;
                if (col > numDays) col = numDays;
                col--;
                gridStart.add(Calendar.DAY_OF_YEAR, col);
                return gridStart;
            }
            int column = (int) ((x - leftMargin + scrollX) / columnWidth);
            gridStart.add(Calendar.DAY_OF_YEAR, column);
            float offsetY = y - gridTop + scrollY;
            // Points above the grid map to startHour:00 of the column's day.
            if (offsetY < 0) {
                gridStart.set(Calendar.HOUR_OF_DAY, startHour);
                gridStart.set(Calendar.MINUTE, 0);
            } else {
                // With hourHeight 60, startHour 8 and offsetY 150, row is 2 and minute 30, giving
                // 10:30.
                int row = (int) offsetY / (int) hourHeight;
                int minute = (int) (((offsetY - (row * hourHeight)) * 60) / hourHeight);
                int hour = startHour + row;
                gridStart.set(Calendar.HOUR_OF_DAY, hour);
                gridStart.set(Calendar.MINUTE, minute);
            }
        } catch (Exception ex) {
            Logger.log("getTimeByXYWeek Error:" + ex.getMessage());
        }
        return gridStart;
    }

    /**
     * Month cells do not scroll: the row below the header times 7 plus the column is added to
     * gridStart, and the time is set to midnight.
     */
    public Calendar getTimeByXYMonth(float x, float y) {
        Calendar tmpCal = (Calendar) gridStart.clone();
        try {
            float offsetY = y - headerHeight;
            if (offsetY < 0) offsetY = 0;
            int column = (int) (x / columnWidth);
            int row = (int) (offsetY / hourHeight);
            tmpCal.add(Calendar.DAY_OF_YEAR, row * 7 + column);
            tmpCal.set(Calendar.HOUR_OF_DAY, 0);
            tmpCal.set(Calendar.MINUTE, 0);
        } catch (Exception ex) {
            Logger.log("getTimeByXYMonth Error:" + ex.getMessage());
        }
        return tmpCal;
    }

    public void refresh() {
        redraw();
        invalidate();
    }

    // Render the current mode into the off-screen bitmap.
    public void redraw() {
        // Display settings are read again at every redraw, so preference changes take effect on
        // the next pass.
        showEventText = NetworkUtils.isDisplayCalendarEventBar(context);
        showPictures = NetworkUtils.isDisplayEventBgColor(context) && !multiRowLayout;
        Logger.log("DayWeekView Draw : " + System.identityHashCode(this));
        // Allocates the buffer lazily from the current view size when none exists.
        if (bitmapCanvas == null)
            initBitmap(-1, -1);
        if (viewMode < 0) {
            if (multiRowLayout)
                drawDayWeek();
            else
                drawWeekMode();
        } else {
            drawMonth();
        }
    }

    /**
     * Repeats the month event pass with useDefaultImage true, loading and caching the pictures the
     * first pass skipped and drawing over the existing bitmap without clearing it; it does not
     * call invalidate().
     */
    public void drawPictures() {
        try {
            showEventText = NetworkUtils.isDisplayCalendarEventBar(context);
            showPictures = NetworkUtils.isDisplayEventBgColor(context) && !multiRowLayout;
            Logger.log("DayWeekView DrawPictures : " + System.identityHashCode(this));
            multiRowLayout = false;
            updateEventTextSize();
            if (events != null)
                drawEventsMonth(bitmapCanvas, viewMode, false, gridStart, gridEnd, 42, true);

        } catch (Exception ex) {
            Logger.log("DayWeekView DrawPictures Error:" + ex.getMessage());
        }
    }

    /**
     * Draws the multi-row layout in layers: day tiles, event titles in mode 2, then the small
     * month's weekday headers and cells in the last tile, and, when useLargeText() holds, the
     * small month's event markers through shrinkMode.
     */
    public void drawDayWeek() {
        try {
            hitAreas.clear();
            updateEventTextSize();

            // The displayed date becomes the month reference for the small month and its cell
            // colours.
            setToday(displayDate);
            drawWeekLayout(bitmapCanvas);

            drawEventsMonth(bitmapCanvas, 2, false, gridStart, gridEnd, numDays, false);

            // The small-month header size is the smaller of what fits a seventh of a tile width
            // and what fits the header height.
            float targetFontSize = fitTextScale(columnWidth / 7, "WWW");
            float tmpFontSize = fitTextSizeToHeight(headerHeight);
            if (tmpFontSize < targetFontSize) targetFontSize = tmpFontSize;

            drawWeekdayHeaders(bitmapCanvas, targetFontSize);
            // Cell numbers are sized to a sixth of the tile's area below its header, capped at the
            // weekday size.
            tmpFontSize = fitTextSizeToHeight((hourHeight - headerHeight) / 6);
            if (tmpFontSize > weekdayTextSize) tmpFontSize = weekdayTextSize;
            paint.setTextSize(tmpFontSize);
            Paint.FontMetrics labelMetrics = paint.getFontMetrics();
            dateLabelHeight = labelMetrics.bottom - labelMetrics.top;

            drawCells(bitmapCanvas, tmpFontSize, dateLabelHeight);

            if (useLargeText()) {
                Calendar tmpCal = (Calendar) displayDate.clone();
                tmpCal.set(Calendar.DATE, 1);
                int firstDay = getFirstDayOffset(tmpCal);
                tmpCal.add(Calendar.DAY_OF_YEAR, (firstDay - 1) * -1);
                Calendar gridStart = (Calendar) tmpCal.clone();
                gridStart.add(Calendar.DAY_OF_YEAR, 42);
                drawEventsMonth(bitmapCanvas, 0, true, tmpCal, gridStart, 42, false);
            }
            // A redraw clears any stored touch highlight.
            selectX = -1;
            selectY = -1;
        } catch (Exception ex) {
            Logger.log("DayWeekView DrawDayWeek Error:" + ex.getMessage());
        }
    }

    /**
     * Draws the hour-grid view back to front: column backgrounds, hour lines, events, hour labels
     * over the time column, then day headers on top; a different order would let events cover
     * labels or headers.
     */
    public void drawWeekMode() {
        try {
            updateEventTextSize();
            hitAreas.clear();
            drawDayViewLayout(bitmapCanvas);
            drawTimeAxis(bitmapCanvas, false);
            drawAllEvents(bitmapCanvas);
            drawTimeAxis(bitmapCanvas, true);
            drawDayHeaders(bitmapCanvas);
            selectX = -1;
            selectY = -1;
        } catch (Exception ex) {
            Logger.log("DayWeekView DrawDayWeek Error:" + ex.getMessage());
        }
    }

    /**
     * Returns the field itself rather than a copy, so changes made by the caller move the grid
     * start used for hit mapping.
     */
    public Calendar getGridStart() {
        return gridStart;
    }

    Calendar gridStart;
    Calendar gridEnd;

    public Calendar getDisplayDate() {
        return displayDate;
    }

    Rect bitmapRect;

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (bitmap == null)
                return;
            if (bitmapRect == null)
                return;
            // Copies the cached frame; the selection highlight is painted on the screen canvas
            // afterwards, so changing the selection needs no bitmap redraw.
            canvas.drawBitmap(bitmap, bitmapRect, bitmapRect, null);
            if (viewMode >= 0) {
                drawSelectedDate(canvas);
            } else {
                if (selectX > 0 && selectY > 0)
                    selectCellByXY(selectX, selectY, canvas);
            }

        } catch (Exception ex) {
            Log.v("TEST", "onDraw Error:" + ex.getMessage());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are ignored; every real size change replaces the buffer and redraws, since
        // all layout values depend on the view size.
        if (w <= 0 || h <= 0)
            return;
        try {
            initBitmap(w, h);
            redraw();
        } catch (Exception ex) {
            Logger.log("onSizeChanged Error:" + ex.getMessage());
        }
    }

}
