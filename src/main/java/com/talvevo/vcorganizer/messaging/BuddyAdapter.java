/*
 * Feeds Buddy rows into the buddies tab list, inflating chat_tab_buddies_item only when Android
 * offers no recycled row, and binding every row through BuddyViews.updateBuddyItemLayout. Each
 * bound row gets a BuddyRefreshCallable, so actions on a row can make the owning fragment refresh
 * the whole list.
 */
package com.talvevo.vcorganizer.messaging;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BuddyAdapter extends ArrayAdapter<Buddy>
{
	final BuddiesTabFragment fragment;
	String datePattern = null;
	SimpleDateFormat dateFormat = null;
	
	private final LayoutInflater inflater;

	public BuddyAdapter(BuddiesTabFragment fragment, Activity tab, int textViewResourceId,
			ArrayList objects) 
	{
		super(tab, textViewResourceId, objects);
		
		this.fragment= fragment;
			
		this.datePattern= "dd/MM/yyyy";
		
        this.dateFormat= new SimpleDateFormat(this.datePattern);
        
        inflater= tab.getLayoutInflater();
        
        BitmapWorkerTask.init(tab);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// The menu icon is set only when the row is inflated, since recycled rows already carry
		// it.
		if (convertView == null)
		{
			// there is no view to re-use, create a new one
			convertView = inflater.inflate(
			        R.layout.chat_tab_buddies_item, parent, false);
			
        	ImageView deleteBuddyBtn= (ImageView)convertView.findViewById(R.id.buddyToDelete);
        	deleteBuddyBtn.setImageResource(R.drawable.ic_menu_more32);
		} 
		
		try
		{
			//refresh the list through the callback
			BuddyViews.updateBuddyItemLayout(
			        this.fragment.getActivity(), 
			        (LinearLayout) convertView, 
			        getItem(position), 
			        new BuddyRefreshCallable(this),
			        false,
			        this.fragment.hostedInActivity
			        );
		}
		catch (Exception e) { Logger.log("BuddyAdapter getView Error:"+e.getMessage()); }
		
		return convertView;
	}
}
