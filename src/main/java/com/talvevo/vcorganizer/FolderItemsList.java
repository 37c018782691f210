/*
 * Shows the items of one folder or group in a list, chosen by the TABLE, ROWID and GROUP extras.
 * onCreate opens the database, loads the items, builds the layout and attaches an ItemsAdapter
 * over the same database. A RESULT_OK from a child activity reloads the list. Result code 3 is
 * passed upward so a stack of these screens closes together. onDestroy closes the database.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;

public class FolderItemsList extends Activity {
	LinearLayout container;
	private ContactDatabase database;
	ItemsAdapter adapter;
	ListView listView;

	long rowId;
	String tableName;
	String title = null;
	String subtitle = null;
	boolean checked = false;
	private String prefix = "";

	boolean visible = true;

	int position = 0;

	int requestCode = -1;

	boolean loaded = false;

	private String filter = "";

	boolean busy = false;
	Boolean isGroup = false;


	/**
	 * refreshListView calls this before notifyDataSetChanged so the adapter, sharing the database,
	 * sees the new items.
	 */
	private void loadItems()
	{
		database.loadFolderItems(tableName, rowId, isGroup);
	}

	/**
	 * Must run before setupListView, which adds the list to container. Both screen-size branches
	 * use the same fill-parent params with 10 px margins.
	 */
	private void buildLayout() {
		LinearLayout layoutBase = new LinearLayout(this);

		layoutBase.setGravity(Gravity.CENTER);
		layoutBase.setOrientation(LinearLayout.VERTICAL);
		if (AppUtils.isSyncModeAuto()) {
			layoutBase.setBackgroundColor(Color.WHITE);
		} else {
			layoutBase.setBackgroundColor(Color.BLACK);
		}

		try {
			container = new LinearLayout(this);
			container.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params;

			if (AppUtils.isTabletScreen(this)) {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			} else {
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			}
			params.setMargins(10, 10, 10, 10);
			layoutBase.addView(container,params);

			setContentView(layoutBase);
		}
		catch (Exception e)
		{
			Logger.log("onCreate CalendarDialog Error:" + e.getMessage());
		}
	}

	private void setupListView() {
		listView = new ListView(this);
		adapter = new ItemsAdapter(this, database);
		listView.setAdapter(adapter);

		container.addView(listView, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT, 1.0f));

		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	void refreshListView()
	{
		try
		{
			loadItems();
			adapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			Logger.log("RefreshListView Error:" + e.getMessage());
		}
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  

        // Result 3, or any non-OK result for request 109, finishes this screen and hands 3 to its
        // own caller. Example: a child returns 3, so this screen returns 3 and closes too.
        if (resultCode == 3 ||
        	( requestCode == 109 && resultCode != Activity.RESULT_OK))
        {
            Intent i = new Intent();
            setResult(3, i);
            finish();
        }

        if (resultCode == Activity.RESULT_OK)
        {
        	refreshListView();
        }
    }          

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.promptLicense(this);

		database = new ContactDatabase(this);
		database.open();

        Bundle bundle = getIntent().getExtras(); 
		// Each extra is read in its own try so one failure does not skip the rest; without extras
		// tableName stays null and rowId 0.
		if(bundle != null)
		{
			try
			{
				tableName = bundle.getString("TABLE");
			}
			catch(Exception e){}
			try
			{
				rowId = bundle.getLong("ROWID");
			}
			catch(Exception e){}
			try
			{
				String t = bundle.getString("TITLE");
				if(AppUtils.isNullOrEmpty(t) == false)
					setTitle(t);
			}
			catch(Exception e){}
			try
			{
				isGroup = bundle.getBoolean("GROUP");
			}
			catch(Exception e){
				isGroup = false;
			}
		}

		try
		{
			// An exception in any step skips the remaining ones and is only logged.
			loadItems();
			buildLayout();
			setupListView();
		}
		catch(Exception e)
		{


			Logger.log("onCreate Error:" + e.getMessage());
		}



	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		try
		{
			// Nulled after closing so a later call does not close it twice.
			if(database != null)
			{
				database.close();
				database = null;
			}
			// Unregistered only if set; any exception here is ignored.
			if(receiver != null)
			{
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			// ignore
		}
	}

	BroadcastReceiver receiver; 	
}
