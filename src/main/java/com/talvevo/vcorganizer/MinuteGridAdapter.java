/*
 * Builds a minute picker as a 62-row list. Row 0 holds square 00 and 15 cells, row 1 square 30 and
 * 45 cells, row 2 a dark bar with a search icon, and rows 3 to 61 single cells for minutes 1 to
 * 59. Each getView call builds a new row, and every cell gets a click listener that writes
 * selectedMinute back into this adapter and passes it to the OnItemActionListener. The 15, 30 and
 * 45 cells report with a second argument of 4; the 00 cell and single-minute cells report 0.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

  public class MinuteGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Display density, used to turn the 1-unit padding of square cells into pixels.
     */
    float scale;
    /**
     * Side of each square quarter cell in pixels, filled from the constructor's cellHeight; rows 0
     * and 1 use it minus 2 as the width.
     */
    int cellWidth;
    OnItemActionListener listener = null;
    /**
     * -1 matches no cell, so nothing is drawn as selected.
     */
    public int selectedMinute = -1;
    public int selectedIndex = -1;
    
    public String formatMinute(int n) {
    	return Integer.toString(n); 
    }

    public MinuteGridAdapter(Context context,int cellHeight,int selectedMinute) {
	    this.selectedMinute = selectedMinute;
	  	this.cellWidth = cellHeight;
		this.context = context;
		scale = context.getResources().getDisplayMetrics().density;
    }

	public void setListener(OnItemActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 62 rows = 2 quarter rows + 1 icon row + 59 single-minute rows.
	 */
	public int getCount() {
		return 62;
	}

	public Object getItem(int rowIndex) {
		return (Object) formatMinute(rowIndex);
	}

	public long getItemId(int rowIndex) {
		return (long) 0;
	}

	private LinearLayout buildRow(int rowIndex) {
		LinearLayout rowContainer = new LinearLayout(this.context);
		rowContainer.setBaselineAligned(false); 
		rowContainer.setTag("row");
		try {
			LinearLayout.LayoutParams layoutParams;
			// Rows 0 and 1 each hold two square cells sharing the same layout params.
			if (rowIndex < 2) {
				layoutParams = 
						new LinearLayout.LayoutParams(cellWidth - 2, ViewGroup.LayoutParams.WRAP_CONTENT);
			    layoutParams.setMargins(0, 0, 1, 1);
  			    SquareLayout cellContainer = null;
			    boolean isSelected = false;
			    // Row 0 adds the 00 cell here and leaves the 15 cell in cellContainer for the
			    // shared addView after the branch; row 1 does the same with 30 and 45.
			    if (rowIndex == 0) {
			    	// set up 0 cell.
			    	isSelected = (selectedMinute == 0);
			    	cellContainer = buildMinuteCell("00",isSelected);
					if (isSelected) {
						cellContainer.setBackgroundResource(R.drawable.custom_contact_row_selected);

					} else {
						cellContainer.setBackgroundResource(R.drawable.custom_contact_row_white);
					}
					
			    	cellContainer.setOnClickListener(new MinuteZeroClickListener(this));
			    	rowContainer.addView(cellContainer,layoutParams);
			    	// set up 15 cell.
			    	isSelected = (selectedMinute == 15);
			    	cellContainer = buildMinuteCell("15",isSelected);
					if (isSelected) {
						cellContainer.setBackgroundResource(R.drawable.custom_contact_row_selected);

					} else {
						cellContainer.setBackgroundResource(R.drawable.custom_contact_row_white);
					}
					
			    	cellContainer.setOnClickListener(new MinuteFifteenClickListener(this));
			    	
			    } else {
				    // set up 30 cell.
			    	isSelected = (selectedMinute == 30);
			    	cellContainer = buildMinuteCell("30",isSelected);
					if (isSelected) {
						cellContainer.setBackgroundResource(R.drawable.custom_contact_row_selected);

					} else {
						cellContainer.setBackgroundResource(R.drawable.custom_contact_row_white);
					}
					
			    	cellContainer.setOnClickListener(new MinuteThirtyClickListener(this));
			    	rowContainer.addView(cellContainer,layoutParams);
			    	// set up 45 cell.
			    	isSelected = (selectedMinute == 45);
			    	cellContainer = buildMinuteCell("45",isSelected);
					if (isSelected) {
						cellContainer.setBackgroundResource(R.drawable.custom_contact_row_selected);

					} else {
						cellContainer.setBackgroundResource(R.drawable.custom_contact_row_white);
					}
					
			    	cellContainer.setOnClickListener(new MinuteFortyFiveClickListener(this));
			    }
			    // Adds the second square of row 0 or row 1.
			    rowContainer.addView(cellContainer,layoutParams);
			} else if (rowIndex == 2) {
			     // Row 2 has no click listener; it only shows the icon on a dark bar.
			     LinearLayout iconContainer = new LinearLayout(this.context);
			     iconContainer.setGravity(Gravity.CENTER);
			     iconContainer.setBackgroundColor(0xFF444444);
			     ImageView imageView =new ImageView(this.context);
			     imageView.setImageResource(R.drawable.ic_find);
			     iconContainer.addView(imageView); 
			     layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			    				 		 									 LinearLayout.LayoutParams.WRAP_CONTENT);
			     layoutParams.setMargins(0, 0, 1, 1);
			     rowContainer.addView(iconContainer,layoutParams);
			} else {
				// Rows 3 to 61 map to minutes 1 to 59, e.g. row 9 gives 7.
				int computedMinute = rowIndex - 2;
				// Pads to two digits by prefixing "00" and keeping the last two characters: 7
				// becomes "007" and then "07".
				String minuteText = "00" + Integer.toString(computedMinute);
				minuteText = minuteText.substring(minuteText.length() - 2);
			    LinearLayout cellContainer = buildTextCell(minuteText);
			    final int value = computedMinute;
			    // MinuteValueClickListener casts this tag to Integer to read the minute.
			    cellContainer.setTag(Integer.valueOf(value));
				if (selectedMinute == value) {
					cellContainer.setBackgroundResource(R.drawable.custom_contact_row_selected);

				} else {
					cellContainer.setBackgroundResource(R.drawable.custom_contact_row_white);
				}
				cellContainer.setOnClickListener(new MinuteValueClickListener(this));
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																				 		 LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(0, 0, 1, 1);
				rowContainer.addView(cellContainer,layoutParams);
			}
			LinearLayout containerLayout = new LinearLayout(this.context);
			containerLayout.setOrientation(LinearLayout.VERTICAL);
			containerLayout.addView(rowContainer,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			return containerLayout;
		} catch (Exception e) {
			// On an error the bare row is returned without its vertical wrapper.
			Logger.log("getRowView Error:" + e.getMessage());
		}
		return rowContainer;
	}

	/**
	 * Builds a plain, non-square cell: 20-size text with 15-pixel top and bottom margins inside a
	 * white LinearLayout.
	 */
	private LinearLayout buildTextCell(String text) {
		    TextView textView = new TextView(this.context);
			textView.setText(text);
			textView.setTextSize(20);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(0xFF444444);
			LinearLayout contactContainer = new LinearLayout(this.context);
			contactContainer.setGravity(Gravity.CENTER);
			contactContainer.setBackgroundColor(Color.WHITE);
	        LinearLayout.LayoutParams layoutParams =
	        		new LinearLayout.LayoutParams(
	        				LinearLayout.LayoutParams.WRAP_CONTENT,
	        				LinearLayout.LayoutParams.WRAP_CONTENT);
	        layoutParams.setMargins(0, 15, 0, 15);
			contactContainer.addView(textView,layoutParams);
			return contactContainer;
	}
	
	/**
	 * Builds a square cell whose text, inset by about 1 dp, gets a grey backing unless selected;
	 * callers then replace the container background with a drawable.
	 */
	private SquareLayout buildMinuteCell(String text,boolean selected) {
		    int horizontalPadding = (int) (1 * scale); 
			int verticalPadding =  (int) (1 * scale);
		    TextView textView = new TextView(this.context);
			textView.setText(text);
			textView.setTextSize(22);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(0xFF444444);
		    SquareLayout contactContainer =  new SquareLayout(this.context);
			contactContainer.setGravity(Gravity.CENTER);
			contactContainer.setBackgroundColor(Color.WHITE);
			if (!selected) {
				textView.setBackgroundColor(0xdddddddd);
			}
			LinearLayout.LayoutParams layoutParams =
		        		new LinearLayout.LayoutParams(
		        				LinearLayout.LayoutParams.FILL_PARENT,
		        				LinearLayout.LayoutParams.FILL_PARENT);
	        layoutParams.setMargins(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
	        contactContainer.addView(textView,layoutParams);
			return contactContainer;
	}
	
	/**
	 * convertView is ignored, so every call builds a fresh row with fresh listeners.
	 */
	public View getView(int rowIndex, View convertView, ViewGroup parent) {
		return buildRow(rowIndex);
	}

  }
