/*
 * Grid adapter for the main screen: spacer cells come first, then one inflated icon-and-title
 * button per MainGridItem. getItemCode maps a tapped position back to that item's actionId. A
 * button view is reused when convertView carries the "BUTTON" tag; otherwise a new one is
 * inflated. Title color follows the sync mode.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The first headerCount cells are empty spacers of itemSize, followed by one button per item.
 */
public class MainGridAdapter extends BaseAdapter {

    private Context context;
    ArrayList<MainGridItem> items;
    /**
     * The constructor overwrites this default with its own headerCount argument.
     */
    public int headerCount = 3;
    private int rowCount = 0;
    private int columnCount = 0;
    /**
     * Height of each spacer cell in pixels; it stays 0 until a caller sets it.
     */
    public int itemSize = 0;
    
    public String formatIndex(int n) {
    	return Integer.toString(n); 
    }

    /**
     * Shifts the position past the spacers, e.g. with 3 header cells position 5 returns
     * items[2].actionId; a null or empty list returns -1, and a spacer position gives a negative
     * index that throws.
     */
    public int getItemCode(int rowIndex) {
    	if (items == null) {
    		return -1;
    	}
    	if (items.size() == 0) {
    		return -1;
    	}
    	return items.get(rowIndex-headerCount).actionId;
    }
    
    public MainGridAdapter(Context context,ArrayList<MainGridItem> items,int rowCount,int columnCount,int headerCount) {
    	this.headerCount = headerCount;
		this.items = items;
		this.context = context;
		this.columnCount = columnCount;
		this.rowCount = rowCount;
    }


	/**
	 * A null or empty list yields 0 cells, so the spacers are hidden as well.
	 */
	public int getCount() {
    	if (items == null) {
    		return 0;
    	}
    	if (items.size() == 0) {
    		return 0;
    	}
		// Leading spacer cells come before the buttons.
		return items.size() + headerCount;
	}

	public Object getItem(int itemIndex) {
		return (Object) formatIndex(itemIndex);
	}

	public long getItemId(int index) {
		return (long) 0;
	}

	public View getView(int itemIndex, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			// Spacers are always new untagged Views, so they are never taken for reusable buttons.
			if (itemIndex < headerCount) {
				view = new View(context);
			   view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,itemSize));
			   return(view);
			} else {
				MainGridItem rawItem = items.get(itemIndex - headerCount);
			    boolean newButton = true;
			    if (view != null) {
			    	// Only a convertView tagged "BUTTON" is reused; any other view leads to a new
			    	// inflation.
			    	newButton = !AppUtils.isEqualNullSafe((String) view.getTag(),"BUTTON");
			    }
			    LinearLayout buttonView;
			    if (newButton) {
				  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				  buttonView = (LinearLayout) inflater.inflate(R.layout.main_icon_ll, null);
			    } else {
			      buttonView = (LinearLayout)convertView;
			    }
			    buttonView.setTag("BUTTON");

			    ImageView imageView = (ImageView) buttonView.findViewById(R.id.img_main);
			    TextView textView = (TextView) buttonView.findViewById(R.id.tv_main);
			    imageView.setImageResource(rawItem.iconResId); 
			    textView.setText(rawItem.title);
			    // Titles are dark gray in auto sync mode and white otherwise.
			    if (AppUtils.isSyncModeAuto()) {
				    textView.setTextColor(Color.DKGRAY);
			    } else {
				    textView.setTextColor(Color.WHITE);
			    }
			    return(buttonView);
			}
			} catch (Exception e) {
				// On failure the given convertView is returned, which may be null.
				Logger.log("MainGridAdapter getView Error:" + e.getMessage());
		}
		return view;
	}

  }
