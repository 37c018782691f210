/*
 * Routes popup menu actions from an ActionBarHelper. Action 100 broadcasts a "home" intent and
 * brings VCMain to the front, and it never reaches the item listener. Any other action goes to
 * itemListener.onItemRangeSelected. Nothing happens while itemListener is null, even for 100, and
 * errors are swallowed.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;

class DialogResultListener  implements PopupMenuItemCallback  {
    final ActionBarHelper owner;

	DialogResultListener(ActionBarHelper owner) {
        this.owner = owner;
	}

    public void onItemAction(PopupMenu menu, int pos, int actionId) {
    	 try {
    		 if (owner.itemListener != null) {	
    			 if (actionId == 100) {
        			 Intent intent = new Intent("home");
        			 intent.setType("content://vcohome");
       	    		 owner.context.sendBroadcast(intent);
    				 
    				 Intent intent2 = new Intent(owner.context, VCMain.class);		    					  
					 // REORDER_TO_FRONT brings an already running VCMain to the front of its task
					 // instead of stacking a second instance.
					 intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					 owner.context.startActivity(intent2);
					                    	             
                     return;						    					  
    			 }
    		     owner.itemListener.onItemRangeSelected(pos,actionId);
    		 }   
    	    } catch (Exception ex) {
    	    }
    }

}
