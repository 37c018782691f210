/*
 * While the notes list scrolls, shows a hint naming the category of the topmost visible row and
 * runs the owner's actionListener 2 seconds after the last scroll event.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

class NotepadScrollListener implements AbsListView.OnScrollListener {
	final VCNotepad owner;
	NotepadScrollListener(VCNotepad owner)
	{
		this.owner=owner;
	}
	
	   @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	   {
	   }
	   
	   @Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	   {
		   String searchStr=null;
		   
		   // Does nothing until the owner is resumed, or while the first row is at the top.
		   if (!owner.resumed) return;
		   if (firstVisibleItem>0)
		   {
		   try{
			   TextView  groupName=(TextView)((LinearLayout)owner.expandableList.getChildAt(0)).findViewWithTag("CATEGORY");
			   if (groupName!=null)
			         searchStr=groupName.getText().toString();
		   }catch(Exception e){}

		   try{
			   if (owner.groupHintView==null) 
			   {
				   owner.groupHintView=(TextView)owner.findViewById(R.id.group_hint);
			   }
			   
			   if (!owner.searchPending) 
			   {
				   owner.searchPending=true;
				   owner.groupHintView.setVisibility(View.VISIBLE);
			   }
			   
			   if (searchStr!=null) {
				   // An empty category name shows the not-categorized text; a null one leaves the
				   // hint text unchanged.
				   if (searchStr.length()==0)
				        owner.groupHintView.setText(owner.getString(R.string.not_categorized));
				   else
				        owner.groupHintView.setText(searchStr);
			   }
			   
			   // Reposting debounces: events at 0 s, 1 s and 1.5 s run actionListener once, at 3.5
			   // s.
			   owner.handler.removeCallbacks(owner.actionListener);
			   owner.handler.postDelayed(owner.actionListener, 2000);
			   owner.pendingSearch=searchStr;
		   }catch(Exception e){}
		
	   }
   }
   }
