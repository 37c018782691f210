/*
 * Handles a tap on a child row body. It reads the group and child positions from the row's hidden
 * tagged TextViews, records the folder's rowId as the adapter's selection, and opens that folder's
 * items when the rowId is positive. The title comes from the folder's display name and the item
 * type from its group. Errors such as a missing tag or an unparsable position are logged and
 * ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

	class FolderTreeRowClickListener implements View.OnClickListener
	{
		final FolderTreeAdapter adapter;
		
		FolderTreeRowClickListener(FolderTreeAdapter atA)
		{
			adapter = atA;
		}
		
		@Override
		public void onClick(View v)
		{
	        try
			{
			    LinearLayout linearLayout = (LinearLayout)v;

			    int groupPosition = 0;
			    {
					TextView header = (TextView)linearLayout.findViewWithTag("groupPosition");
					String strHeader = header.getText().toString();
					groupPosition = Integer.parseInt(strHeader);			    	
			    }
			    
			    int childPosition = 0;
			    {
					TextView header = (TextView)linearLayout.findViewWithTag("childPosition");
					String strHeader = header.getText().toString();
					childPosition = Integer.parseInt(strHeader);			    	
			    }
			    
			    FolderEntity folder = adapter.childLists[groupPosition].children.get(childPosition);
			    // Recorded even when nothing opens, so a placeholder click leaves a negative
			    // selection and enables FolderTreeMoveClickListener.
			    adapter.selectedRowId = folder.rowId;

			    String table = adapter.groups[groupPosition].item.itemType;

				// Only a positive rowId opens a folder; a rowId of 0 or below is recorded and
				// nothing else happens.
				if(adapter.selectedRowId>0)	// open subfolder regardless of node type
				{
			    	adapter.openFolderItems(adapter.selectedRowId, table, folder.getDisplayName(adapter.database, false), false);	// open subfolder
			    	return;
				}
			}
			catch(Exception e)
			{
				Logger.log(" setOnClickListener Error:"+e.getMessage());
			}		
		}

	}
