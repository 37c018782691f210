/*
 * Handles a click on a folder tree group row: reads the group's index from the text view tagged
 * "groupPosition" inside the clicked row, looks that group up in the adapter, logs its id, the
 * adapter's selectedRowId and its table, and, when selectedRowId is negative, asks the list screen
 * to show move targets for it.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

    class FolderTreeMoveClickListener implements View.OnClickListener 
    {
        final FolderTreeAdapter adapter;

        FolderTreeMoveClickListener(FolderTreeAdapter atA)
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
                    // The index is stored as text, e.g. "3" selects groups[3]; a missing view,
                    // non-numeric text or out-of-range index throws and ends in the catch's log
                    // line.
                    TextView header = (TextView)linearLayout.findViewWithTag("groupPosition");
                    String strHeader = header.getText().toString();
                    groupPosition = Integer.parseInt(strHeader);                
                }
                
			    // The group's id and its item's itemType are passed, with the item's machineRowId,
			    // to showMoveTargets.
			    long group_rowid = adapter.groups[groupPosition].getId();
			    String table = adapter.groups[groupPosition].item.itemType;

			    Logger.log("setOnClickListener group_rowid:"+group_rowid);
			    Logger.log("setOnClickListener selectedRowID:"+adapter.selectedRowId);
			    Logger.log("setOnClickListener strTable:"+table);
			            
			    // With selectedRowId zero or above, the click does nothing past the log lines.
			    if(adapter.selectedRowId<0)
                {
                	adapter.listActivity.showMoveTargets(adapter.groups[groupPosition].item.machineRowId, group_rowid, table);
                }

               
    		}
            catch(Exception e)
            {
                Logger.log(" setOnClickListener Error:"+e.getMessage());
            }
        }

    }
