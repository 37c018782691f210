/*
 * Adapts a list of icon strings to grid cells, each a framed LinearLayout holding one ImageView. A
 * string that IconManager accepts as an icon index is shown from a bundled resource, and any other
 * string is loaded and scaled to thumbnailSize. New cells come from createCell and recycled ones
 * are rebound by fillCell, both reading the shared paths list.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class IconAdapter extends BaseAdapter  {
	
	private Context context;
	
	/**
	 * May be null, in which case getCount reports 0.
	 */
	ArrayList<String> paths = null;
	private int thumbnailSize = 0;


	
	/**
	 * Rebinds a recycled cell by finding its image through the "img" tag set in createCell. A
	 * failure is logged and the cell's image is cleared.
	 */
	private LinearLayout fillCell(LinearLayout cell, int position){
		
		try{
		
			ImageView img = (ImageView) cell.findViewWithTag("img");
			
			String path = paths.get(position);
			
			if (IconManager.isValidIconIndex(path)) {
				img.setImageResource(IconManager.iconIdForIndex(path));
	        } else {
	        	IconManager.loadIntoViewScaled(img, path, thumbnailSize);
	        }

		}
		catch(Exception ex){
			Logger.log("IconAdapter fillCell Error:" + ex.getMessage());
			ImageView img = (ImageView) cell.findViewWithTag("img");
			if (img != null)
				img.setImageDrawable(null);
		}
		
		return cell;
		
	}
	
	/**
	 * Tags the ImageView "img" so fillCell can find it later. An exception is logged and the
	 * partly built cell is still returned.
	 */
	private LinearLayout createCell(int position){
		
		LinearLayout cell = new LinearLayout(context);
		
		try{
			
			ImageView img = new ImageView(this.context);
			img.setTag("img");
			img.setAdjustViewBounds(true);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			
			cell.setGravity(Gravity.CENTER);
			cell.addView(img);
			cell.setBackgroundResource(R.drawable.picture_frame_default);
			
			String path = paths.get(position);
			
			if (IconManager.isValidIconIndex(path)) {
				img.setImageResource(IconManager.iconIdForIndex(path));
	        } else {
	        	IconManager.loadIntoViewScaled(img, path, thumbnailSize);
	        }	

			
		}
		catch(Exception ex){
			Logger.log("IconAdapter createCell Error:" + ex.getMessage());
		}
		
		return cell;
		
	}

	public IconAdapter(Context _context, ArrayList<String> _paths, int _thumbnailSize) {
		context = _context;
		paths = _paths;
		thumbnailSize = _thumbnailSize;
	}
	
	/**
	 * Throws for an index outside paths, as ArrayList.get does.
	 */
	public String getPath(int i){
		
		return paths.get(i);
		
	}

	@Override
	public int getCount() {
		
		
		if (paths==null)
			return 0;
		else
			return paths.size();
		
	}

	/**
	 * Returns the position itself rather than the path; getPath gives the string.
	 */
	@Override
	public Object getItem(int position) {
		
		return position;
		
	}

	@Override
	public long getItemId(int position) {

		return position;
		
	}
	
	/**
	 * Any exception is logged and the incoming convertView is returned, which is null for a fresh
	 * cell.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try {
			
			LinearLayout cell = null;
			
			if (convertView == null){
				cell = createCell(position);
			}
			else{
				cell = fillCell((LinearLayout)convertView,position);
			}
			
			return cell; 

		} catch (Exception e) {
			Logger.log("IconAdapter getView Error:" + e.getMessage());
		}

		return convertView;
		
		
	} 	

    

}
