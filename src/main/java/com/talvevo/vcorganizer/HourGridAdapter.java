/*
 * Builds a six-row grid of hour cells, four per row, so rows 0 to 5 cover hours 0 to 23. Each
 * getView call builds a new row through buildRow, which tags every cell with its hour and attaches
 * an HourClickListener. That listener writes selectedHour back into this adapter and passes it to
 * the registered OnItemActionListener. The selected hour gets the selected background and rows 3
 * and up are grey; in 12-hour mode a bold bar with the localized PM marker sits above the row that
 * starts at hour 12.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

  public class HourGridAdapter  extends BaseAdapter  {

    private Context context;
    /**
     * Display density, used to turn the 1-unit cell padding into pixels.
     */
    float scale;
    /**
     * Side of each square hour cell in pixels; the constructor fills it from its cellHeight
     * argument, and buildRow uses it minus 2 as the cell width.
     */
    int cellWidth = 60;
  	String amPmText = "";
    /**
     * Stays null until setListener is called; HourClickListener checks for null before calling it.
     */
    OnItemActionListener listener = null;
    public int selectedMinute = -1;
    /**
     * An initial value of -1 matches no hour, so no cell is drawn as selected.
     */
    public int selectedHour = -1;
    
    public String formatHour(int n) {
    	return Integer.toString(n); 
    }

	public HourGridAdapter(Context context, int cellHeight,
			int selectedHour) {
		this.selectedHour = selectedHour;
		this.cellWidth = cellHeight;
		this.context = context;
		scale = context.getResources().getDisplayMetrics().density;
		// Find the localized PM marker.
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 14);
	        SimpleDateFormat df = new SimpleDateFormat("a");
	        amPmText = df.format(calendar.getTime());
	        if (amPmText == null) {
	        	amPmText = "";
	        }
	        amPmText.trim();
		} catch (Exception e) {
		}
		
	}

	String passThrough(String s) {
		return s;
	}
	
	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Six rows of four cells give the 24 hours, so rowIndex runs from 0 to 5.
	 */
	public int getCount() {
		return 6;
	}

	/**
	 * Returns the row index as text, not an hour.
	 */
	public Object getItem(int rowIndex) {
		return (Object) formatHour(rowIndex);
	}

	public long getItemId(int rowIndex) {
		return (long) 0;
	}

	private LinearLayout buildRow(int rowIndex) {
		LinearLayout rowContainer = new LinearLayout(this.context);
		rowContainer.setBaselineAligned(false); 
		rowContainer.setTag("row");
		try {
			int horizontalPadding = (int) (1 * scale); 
			int verticalPadding =  (int) (1 * scale);
			LinearLayout.LayoutParams paramsCell = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			paramsCell.setMargins(horizontalPadding, verticalPadding, horizontalPadding,
					verticalPadding);
			int cellColor = Color.WHITE;
			// Rows 3 to 5 hold hours 12 to 23 and get a grey cell color.
			if (rowIndex > 2) {
				cellColor = 0xFFDDDDDD;
			}
			LinearLayout.LayoutParams squareLayoutParams = 
						new LinearLayout.LayoutParams(
								cellWidth - 2,
							    ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams weightCellParams = 
						new LinearLayout.LayoutParams(
							0, 
								ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			squareLayoutParams.setMargins(0, 0, 1, 1);
			boolean is24 = DateFormat.is24HourFormat(this.context);
			for (int cell = 0; cell < 4; cell++) {
				// Hour of this cell, e.g. row 3, cell 2 gives 3*4+2 = 14.
				int hour = rowIndex * 4 + cell;
				TextView textView = new TextView(this.context);
				// In 24-hour mode the hour is shown as is; in 12-hour mode hours 0 to 12 are shown
				// as is and 13 to 23 lose 12, so 14 shows as "2".
				textView.setText((is24)?passThrough(Integer.toString(hour)):((hour < 12)?passThrough(Integer.toString(hour)):((hour == 12)?passThrough(Integer.toString(hour)):passThrough(Integer.toString(hour-12)))));
				boolean isSelected = hour == selectedHour;
				textView.setTextSize(22);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(0xFF444444);
				// Unselected text gets a translucent grey backing; selected text keeps none, so
				// the selected drawable shows through.
				if (!isSelected) {
				  textView.setBackgroundColor(0xdddddddd);
				}
				SquareLayout contactContainer = new SquareLayout(this.context);
				contactContainer.setGravity(Gravity.CENTER);
				contactContainer.setBackgroundColor(cellColor);
				contactContainer.addView(textView,paramsCell);
		        LinearLayout weightContainer = new LinearLayout(this.context);
		        weightContainer.setGravity(Gravity.CENTER);
		        weightContainer.addView(contactContainer,squareLayoutParams);
				rowContainer.addView(weightContainer,weightCellParams);
				// HourClickListener casts this tag to Integer, so it must stay an Integer hour.
				contactContainer.setTag(Integer.valueOf(hour));
				// Background order: selected drawable first, then the grey color for rows 3 and
				// up, otherwise the white drawable.
				if (isSelected) {
			  	  contactContainer.setBackgroundResource(R.drawable.custom_contact_row_selected);
				} else if (cellColor != Color.WHITE) {
			  	  contactContainer.setBackgroundColor(cellColor);
				} else {
			  	  contactContainer.setBackgroundResource(R.drawable.custom_contact_row_white);
				}
				contactContainer.setOnClickListener(new HourClickListener(this));
			}
			LinearLayout container = new LinearLayout(this.context);
			container.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

			// In 12-hour mode the PM label goes above the row starting at 12.
			if (is24 || rowIndex != 3) {
				container.addView(rowContainer,containerParams);
			} else {
				try {
					// With an empty PM marker no label is added and the row appears alone.
					if (amPmText.length() > 0) {
						LinearLayout label = buildAmPmLabel(amPmText);
						container.addView(label,containerParams);
				        container.addView(rowContainer, containerParams); 
					} else {
						container.addView(rowContainer,containerParams);
					}   
				} catch (Exception e) {
					// Any failure while building the label falls back to the plain row.
					container.addView(rowContainer,containerParams);
				}
			}
			return container;
		} catch (Exception e) {
			// On an error the bare row is returned without its vertical wrapper, holding whatever
			// cells were added before the failure.
			Logger.log("getRowView Error:" + e.getMessage());
		}
		return rowContainer;
	}
	
	/**
	 * Builds the PM bar: bold white 14-size text centered on a dark background.
	 */
	private LinearLayout buildAmPmLabel(String text) {
		TextView textView = new TextView(this.context);
		textView.setText(text);
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(null,Typeface.BOLD);
        LinearLayout labelContainer = new LinearLayout(this.context);
        labelContainer.setGravity(Gravity.CENTER);
        labelContainer.setBackgroundColor(0xFF444444);
        labelContainer.addView(textView);
        return labelContainer;
	}
	
	/**
	 * convertView is ignored, so every call builds a fresh row with fresh listeners.
	 */
	public View getView(int rowIndex, View convertView, ViewGroup parent) {
		return buildRow(rowIndex);
	}

  }
