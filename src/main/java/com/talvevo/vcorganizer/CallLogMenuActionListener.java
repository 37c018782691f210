/*
 * Runs the action picked in the row popup built by ContactCallLogAdapter.showMenu, using the
 * number, row id and text captured when the row was clicked. Action ids 1 to 5 place a call, start
 * a text, open ContactEdit to create a contact with the number, delete the row, or copy the text.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;

class CallLogMenuActionListener implements PopupMenuItemCallback {
    	
    	final ContactCallLogAdapter adapter;
    	final String number;
    	final long rowId;
    	final String text;

    	 CallLogMenuActionListener(ContactCallLogAdapter host,String number,long rowId,String text)
         {
             adapter = host;
             this.rowId = rowId;
             this.number = number;
             this.text = text;
         }
    	
    	@Override
    	public void onItemAction(PopupMenu quickAction, int pos, int actionId)
        {
    		try
            {

    			if (actionId == 1)
    			{
    				AppUtils.makeCall(adapter.context, number);
    			}
    			
    			if (actionId == 2)
    			{
    				AppUtils.sendSms(adapter.context, number);
    			}
    			
    			if (actionId == 3)
    			{
    				Intent i = new Intent(adapter.context,ContactEdit.class);
    		        i.putExtra("ACTION", "CREATE"); 
    		        i.putExtra("MOBILE",number);  
    		        
    		        adapter.context.startActivity(i);
    			}

    			if (actionId == 4)
    			{
    				// Deletes from the table that matches the adapter's mode. Only when a row was
    				// actually removed does it re-run the query and notify the list, because
    				// getCount reads the cursor directly.
    				if (adapter.mode==0)
    				{
    					if (adapter.db.deleteCall(rowId)>0)
    					{   
    						adapter.db.queryCalls(null);
    						adapter.notifyDataSetChanged();
    				    }	
    				}	
    				else
    				{
    					if (adapter.db.deleteMessage(rowId)>0)
    					{   
    						// The cast fixes which queryMessages overload receives the null.
    						adapter.db.queryMessages((String)null);
    						adapter.notifyDataSetChanged();
    				    }
    				}
    				
    			}
    			
    			if (actionId == 5)
    			{
    				AppUtils.copyToClipboard(adapter.context, text);
    			}
    			
    		}
    		catch (Exception ex)
    		{
    			
    		}
        } 
}
