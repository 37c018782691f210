/*
 * Handles a tap on a child row's edit cell. It reads the group and child positions back from the
 * hidden tagged TextViews that FolderTreeAdapter stores inside that cell, finds the folder in the
 * adapter's loaded child list, and passes the folder's rowId, its group's id, display name and
 * item type to the activity's folder actions. Any failure, such as a missing tag or non-numeric
 * text, is logged and the click does nothing.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

    class EditClickListener implements View.OnClickListener 
    {
		final FolderTreeAdapter adapter;

		EditClickListener(FolderTreeAdapter atA)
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
                
			    // Positions are those written at the cell's last bind; if the child list slot is
			    // null or shorter, the lookup throws into the catch below.
			    FolderEntity folder = adapter.childLists[groupPosition].children.get(childPosition);
			    long sItemID = folder.rowId;
			    long group_rowid = adapter.groups[groupPosition].getId();

        		adapter.listActivity.showFolderActions(group_rowid, sItemID, folder.getDisplayName(adapter.database, false), folder.itemType);
            } 
            catch(Exception e)
            {
                Logger.log(" setOnClickListener Error:"+e.getMessage());
            }
        }
    }
