/*
 * Supplies the rows of a buddy selection list from a list of Buddy objects that the caller passes
 * in. Each row reuses the recycled view when one is given. Drawing the row is handed to BuddyViews
 * together with the shared buddyMap and the selectionMode flag, so changing either public field
 * affects every row drawn after the change.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class BuddySelectAdapter extends BaseAdapter
{
	public BuddySelectAdapter(Context context, ArrayList<Buddy> buddies)
	{
		this.context = context;
		this.buddies = buddies;
		// The inflater is fetched once here and reused by every getView call.
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
		
		BitmapWorkerTask.init(context);
	}
	
	public Buddy getBuddy(int index) 
	{
		return this.buddies.get(index);
	}

	@Override
	public int getCount() 
	{
		return this.buddies.size();
	}

	@Override
	public Object getItem(int index) 
	{
		return (Object)getBuddy(index);
	}

	@Override
	public long getItemId(int index) 
	{
		return 0;
	}
	
	@Override
	public View getView(final int index, View convertView, ViewGroup parent)  
	{
		if (convertView == null) 
		{		
			convertView = inflater.inflate(R.layout.chat_tab_buddies_select_item, parent, false);
		}
		
		try 
		{
			// A failure while filling the row is logged, and the row is still returned as it
			// stands.
			BuddyViews.updateSelectItemLayout(context, (LinearLayout) convertView, 
					getBuddy(index), buddyMap, selectionMode);
		} 
		catch (Exception e) 
		{
			Logger.log("BuddyAdapter getView Error:" + e.getMessage());
		}
		
		return convertView;
	}
	
	Context context;
	ArrayList<Buddy> buddies = new ArrayList<Buddy>();
	private final LayoutInflater inflater;
	public TreeMap<String, Buddy> buddyMap = new TreeMap<String, Buddy>();
	public boolean selectionMode = true;
}
