/*
 * Supplies an ExpandableListView with link items: each LinkItem passed in becomes a group, and
 * each group's children are a ChildList created lazily from the group's name the first time the
 * group is counted or drawn. Rows are built in code as nested LinearLayouts. newGroupView and
 * newChildView create them, while bindGroupView and bindChildView refill a recycled view by
 * finding its parts through view tags, so each pair must agree on tag names. Positions, row ids
 * and types are written into hidden TextViews so the click listeners can read them back from the
 * tapped view. Editors are started for a result on the hosting VCLinkpad, and requery replaces the
 * groups and discards loaded children.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class LinksExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * One slot per group; a null slot means that group's children are not loaded yet, and
	 * loadChildren fills it on demand.
	 */
	ChildList[] childLists = null;

	/**
	 * One entry per LinkItem given to the constructor or requery; the array index is the group
	 * position used everywhere below.
	 */
	CheckableItem[] groups = null;
	private Context context;
	
	ContactDatabase dataSource;
	/**
	 * Same object as context, cast; it starts the editor activities and receives delete requests.
	 */
	VCLinkpad linkpad;
	
	/**
	 * When true, group rows are built without a delete button and bindGroupView skips refreshing
	 * it.
	 */
	boolean  hideActions = false;
	/**
	 * Display density scale, used to turn dp-style sizes into pixels.
	 */
	float density ;

	
	public LinksExpandableAdapter(ContactDatabase db, Context _context, ArrayList<LinkItem> list, boolean _hideActions) {
    	try{
    		// The context must be a VCLinkpad; if the cast throws, buildGroups never runs and
    		// groups stays null.
    		density = _context.getResources().getDisplayMetrics().density;

   		hideActions = _hideActions;
    		dataSource =  db;
    		context = _context;
    		linkpad = (VCLinkpad) _context;

    		
    		buildGroups(list);
    		

    	}catch(Exception ex){
    		Logger.log("LinksExpandableListAdapter Error:" + ex.getMessage());
    	}	

	}
	
	//Enabled lazy load
	private void  loadChildren(int groupPosition){  		
		try {
			
			 Logger.log("setChildList gid:" + groupPosition);  
			 
			 // Each group is loaded at most once until requery clears the slots; the ChildList is
			 // created from the group's name.
			 if(childLists[groupPosition] == null)
		    	childLists[groupPosition] = new ChildList(this, groups[groupPosition].getName()); 
			        
		}catch (Exception e){
			Logger.log("setChildList Error:" + e.getMessage());
		}
		
	}
	
    private void buildGroups(ArrayList<LinkItem> list){  		
		try {
			
			 Logger.log("getGroup" );  
			
				// A null list throws here and is only logged, leaving the previous arrays in
				// place.
				int size =   list.size();  
				groups = new CheckableItem[size];
				// The child array is recreated with every slot null, so children reload lazily for
				// the new groups.
				childLists = new ChildList[size];	
				
				for(int i=0; i<size; i++) {  
					Logger.log("i:" + i );  
					
			        	groups[i] =  new CheckableItem(this,list.get(i)); 						

			    }  
			        
		}catch (Exception e){
			Logger.log("setGroups Error:" + e.getMessage());
		}
		
	}	


	
	/**
	 * Builds a fresh child row: an outer vertical layout holding the clickable row tagged "row"
	 * and a 2 px divider tagged "lineImage". The row holds four hidden TextViews (row id, type,
	 * group and child position), then a category color bar, a density-scaled icon and the title.
	 * bindChildView relies on these tags to refill the row later.
	 */
	public LinearLayout newChildView(int groupPosition, int childPosition){
		LinearLayout ll = new LinearLayout(context);
		
		
		ll.setBaselineAligned(false);
		
				
		ll.setPadding(5, 2, 0, 2);
		
		ll.setBackgroundResource(R.drawable.buttonimg);
		
		ll.setTag("row");
		
		try {
			// Children must exist before get(childPosition) below.
			loadChildren(groupPosition);
			
	        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
	        		   									LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	        params2.setMargins(5, 0, 0, 0);
	        	        
			LinkItem  item = childLists[groupPosition].get(childPosition);
		 	long rowid  = item.getRowId();
		 	String title =  item.getDisplayTitle();
		 	

		 	TextView tv = new TextView(context);  
		 	tv.setText(title);
		 	tv.setTag("strName");     
		 	tv.setTextSize(16);    
		 	tv.setPadding(0, 2, 2, 2);
		 	tv.setGravity(Gravity.CENTER_VERTICAL); 
		 	tv.setLines(1);
		 						 	
		 	
		 	TextView tvc = new TextView(context);
		 	tvc.setTag("txtRowID"); 
		 	// GONE views take no space but keep their text, so the click listener can still read
		 	// them.
		 	tvc.setVisibility(TextView.GONE);  
		 	tvc.setText(Long.toString(rowid)); 	 		 	
		 	ll.addView(tvc);
		 	
		 	TextView tvtype = new TextView(context);  
		 	tvtype.setTag("type");     
		 	tvtype.setVisibility(TextView.GONE);  
		 	tvtype.setText( Integer.toString(item.getType()) );   
		 	ll.addView(tvtype);
		 	
		 	TextView tvGN = new TextView(context);  
		 	tvGN.setTag("groupPosition");     
		 	tvGN.setVisibility(TextView.GONE);  
		 	tvGN.setText(Integer.toString(groupPosition));   
		 	ll.addView(tvGN);	
		 	
		 	TextView tvCN = new TextView(context);  
		 	tvCN.setTag("childPosition");     
		 	tvCN.setVisibility(TextView.GONE);  
		 	tvCN.setText(Integer.toString(childPosition));  
		 	
		 	ll.addView(tvCN);	
		 	
		 	LinearLayout lcat = new LinearLayout(context);
		 	lcat.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams paramsCat = new LinearLayout.LayoutParams(
					   V2vConfig.colorBarWidth, LinearLayout.LayoutParams.FILL_PARENT);
			// The left margin indents child rows past the group rows: at density 2.0 it is 40 px,
			// against 2 px on group bars.
			paramsCat.setMargins(((int) (20.0f*this.density)), 5, 5, 5);
			lcat.setTag("ll_cat");
			String catcolor = "";
		 	
		 	
		 	ImageView img = new ImageView(context);		
		 	img.setTag("img");
		 	// The type picks both the table name passed to CategoryColors and the icon; for any
		 	// other type catcolor stays empty and no icon is set.
		 	switch(item.getType()) {
		 		case 0: // event
		 			catcolor = CategoryColors.getItemCategoryName(context,  "events", rowid);

		 			img.setImageResource(R.drawable.cal24);
		 			break;
		 		case 3: // note
		 			catcolor = CategoryColors.getItemCategoryName(context,  "notes", rowid);	

		 			img.setImageResource(R.drawable.note24);

		 			break;
		 		case 1: // task
		 			catcolor = CategoryColors.getItemCategoryName(context,  "tasks", rowid);	

		 			// The completed state, read from item.category, chooses between the two tick
		 			// icons.
		 			if(TaskDisplayHelper.isCompletedStatus(item.category))
		 				img.setImageResource(R.drawable.tickcompleted);
		 			else
		 				img.setImageResource(R.drawable.tickcompleted1);
		 			break;		 		
		 		case 2: // contact
		 			catcolor = CategoryColors.getItemCategoryName(context,  "contacts", rowid);

		 			// The stored photo is fetched only when item.selected is true; otherwise, or
		 			// when none is stored, the generic contact icon is shown.
		 			if(item.selected){
		 				byte[] imageByte = dataSource.getContactPhoto(item.getRowId());
		 				if (imageByte != null) {
							 try{
								 img.setImageBitmap(BitmapFactory.decodeByteArray(imageByte, 0,
												 imageByte.length));

									
							 }catch(Exception ex){
								 Logger.log("convert phtoto Error:" + ex.getMessage());	
							 }	

		 				}else{

							 img.setImageResource(R.drawable.contacts24);
						} 
		 			}else{

						 img.setImageResource(R.drawable.contacts24);
					}
					break;	
		 		 
		 	}

		 	
			
			lcat.setBackgroundColor(CategoryColors.getDefaultColorByName(catcolor));
			ll.setGravity(Gravity.CENTER_VERTICAL);
			ll.addView(lcat, paramsCat);
			
			float density = context.getResources().getDisplayMetrics().density;
			// Icon size is 24 scaled by density, for example 36 px at density 1.5.
			int size =   (int)(density*24.0f);
			
			ll.addView(img, new LinearLayout.LayoutParams(size, size));
			
          
          ll.addView(tv, params2); 
          
          // The listener reads the hidden group and child positions back out of this row when it
          // is tapped.
          ll.setOnClickListener(new ChildRowClickListener(this));
          
          LinearLayout l = new LinearLayout(context);
          l.setOrientation(LinearLayout.VERTICAL);
          l.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

          //divider image
  		  ImageView divider = new ImageView(context);
  		  divider.setBackgroundResource(R.layout.line);	
  		  divider.setTag("lineImage");
  		  divider.setLayoutParams(new ViewGroup.LayoutParams(
  		          ViewGroup.LayoutParams.MATCH_PARENT, 2)); 
  		  l.addView(divider);
          
          return l;
		}catch (Exception e){
			Logger.log("getMyChildView Error:" + e.getMessage());
			return ll;
		}	 

	}
	
	/**
	 * Builds a fresh group row. In order it holds hidden row id, type and position fields, a
	 * category bar, an expand indicator, the icon, the title, a vertical divider, an optional
	 * delete button and an edit button. Like child rows, it is wrapped with a divider below.
	 */
	public LinearLayout newGroupView(int groupPosition, boolean isExpanded){
		LinearLayout ll = new LinearLayout(context);
		 ll.setBaselineAligned(false);
		 ll.setTag("row");
		
		try {
			// Keeps the group's checked flag equal to the list's expanded state.
			if(groups[groupPosition].isChecked() != isExpanded)
				groups[groupPosition].setChecked(isExpanded);
						
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params2.setMargins(5, 0, 0, 0);
			
			LinkItem  item = groups[groupPosition].getItem();	
			
			long rowid  = item.getRowId();
		 	String title =  item.getDisplayTitle();			 		 			 	

		 	TextView tv = new TextView(context);  
		 	tv.setText(title);
		 	tv.setTag("strName");     
		 	tv.setTextSize(18);    
		 	tv.setPadding(0, 2, 2, 2);
		 	tv.setGravity(Gravity.CENTER_VERTICAL); 
		 	// Group titles may wrap to three lines, while child titles are held to one.
		 	tv.setMaxLines(3);
		 						 	
		 	
		 	TextView tvc = new TextView(context);
		 	tvc.setTag("txtRowID"); 
		 	tvc.setVisibility(TextView.GONE);  
		 	tvc.setText(Long.toString(rowid)); 	 		 	
		 	ll.addView(tvc);
		 	
		 	TextView tvtype = new TextView(context);  
		 	tvtype.setTag("type");     
		 	tvtype.setVisibility(TextView.GONE);  
		 	tvtype.setText( Integer.toString(item.getType()) );   
		 	ll.addView(tvtype);
		 	
		 	// This "position" field is a direct child added before the buttons, so
		 	// ll.findViewWithTag("position") in bindGroupView reaches it before the copies nested
		 	// inside the buttons.
		 	TextView tvp = new TextView(context);  
		 	tvp.setTag("position");     
		 	tvp.setVisibility(TextView.GONE);  
		 	tvp.setText(Integer.toString(groupPosition));   
		 	ll.addView(tvp);	
		 	
		 	LinearLayout lcat = new LinearLayout(context);
		 	lcat.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams paramsCat = new LinearLayout.LayoutParams(
					   V2vConfig.colorBarWidth, LinearLayout.LayoutParams.FILL_PARENT);
			// Group bars sit at a 2 px left margin, leaving the wider indent to child rows.
			paramsCat.setMargins(2, 5, 5, 5);
			lcat.setTag("ll_cat");
			String catcolor = "";
		 	
		 	
		 	
		 	ImageView img = new ImageView(context);		
		 	img.setTag("img");		 	
		 	switch(item.getType()) {
		 		case 0: // event

		 			catcolor = CategoryColors.getItemCategoryName(context,  "events", rowid);

		 			img.setImageResource(R.drawable.cal24);
		 			break;
		 		case 3: // note
		 			catcolor = CategoryColors.getItemCategoryName(context,  "notes", rowid);	

		 			img.setImageResource(R.drawable.note24);

		 			break;
		 		case 1: // task
		 			catcolor = CategoryColors.getItemCategoryName(context,  "tasks", rowid);	

		 			if(TaskDisplayHelper.isCompletedStatus(item.category))
		 				img.setImageResource(R.drawable.tickcompleted);
		 			else
		 				img.setImageResource(R.drawable.tickcompleted1);
		 			break;		 		
		 		case 2: // contact
		 			catcolor = CategoryColors.getItemCategoryName(context,  "contacts", rowid);

		 			if(item.selected){
		 				byte[] imageByte = dataSource.getContactPhoto(item.getRowId());
		 				if (imageByte == null) {

			 				img.setImageResource(R.drawable.contacts24);
		 				}else{
							 try{
								 img.setImageBitmap(BitmapFactory.decodeByteArray(imageByte, 0,
												 imageByte.length));

									
							 }catch(Exception ex){
								 Logger.log("convert phtoto Error:" + ex.getMessage());	
							 }	
						} 
		 			}else{

		 				img.setImageResource(R.drawable.contacts24);
					}
					break;	
		 		 
		 	}			
			
			lcat.setBackgroundColor(CategoryColors.getDefaultColorByName(catcolor));
			ll.setGravity(Gravity.CENTER_VERTICAL);
			ll.addView(lcat, paramsCat);
			
			ImageView imgNode = new  ImageView(context);
			imgNode.setTag("imgNode");
			// Minus when expanded and plus when collapsed, but only if the item has a non-empty
			// location; otherwise a transparent image keeps the spacing.
			if(isExpanded) {
				if(!AppUtils.isNullOrEmpty(item.location))
					imgNode.setImageResource(R.drawable.minus16);
				else
					imgNode.setImageResource(R.drawable.tran16);
			}else{
				if(!AppUtils.isNullOrEmpty(item.location))
					imgNode.setImageResource(R.drawable.plus16);
					else
					imgNode.setImageResource(R.drawable.tran16);
			}
			
			ll.addView(imgNode);
			
			
			float density = context.getResources().getDisplayMetrics().density;
			int size =   (int)(density*24.0f);
			
			ll.addView(img, new LinearLayout.LayoutParams(size, size));
			
            
             ll.addView(tv, params2);  
             
             //Divider image
         	 ImageView iv1 = new ImageView(context);
             iv1.setBackgroundResource(R.layout.vline);
             LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(3,
                     LinearLayout.LayoutParams.FILL_PARENT);
             vparams.setMargins(0, 4, 0, 4); 
             ll.addView(iv1, vparams);
             
             LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            		 								80,
            		 								LinearLayout.LayoutParams.FILL_PARENT);
             params.setMargins(5, 0, 5, 0);
             
             LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
            		 80,
					 LinearLayout.LayoutParams.FILL_PARENT);
             // Button icons are 80 px wide with a density-scaled side margin, for example 6 px per
             // side at density 2.0.
             int margin = (int)(density*3.0f);
             parms.setMargins(margin, 0, margin, 0);
             
          
           // Without the delete button the row has no "llpen" part, which bindGroupView checks
           // hideActions for.
           if(!hideActions){ 
	           ImageView view1 = new ImageView(context);
	           view1.setTag("pen");   
	           view1.setImageResource(R.drawable.action_delete2);

	           LinearLayout lpen = new LinearLayout(context);
	           lpen.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
	           lpen.setBackgroundResource(R.drawable.buttonimg);
	           lpen.setTag("llpen");
	           lpen.addView(view1, parms);
	           ll.addView(lpen);
	             
	           // Holds the group index, which LinkDeleteClickListener parses and passes to deleteRow.
	           TextView tvp1 = new TextView(context);
	           tvp1.setTag("position");      
	                       
	           tvp1.setVisibility(TextView.GONE);  
	           tvp1.setText(Integer.toString(groupPosition));   
	           lpen.addView(tvp1);
	           
	           // The listener sits on the button layout, so the view it receives is lpen and the
	           // position it reads is the copy inside lpen.
	           lpen.setOnClickListener(new LinkDeleteClickListener(this));	      
	           
	           ImageView iv2 = new ImageView(context);
	           iv2.setBackgroundResource(R.layout.vline);
	           ll.addView(iv2, vparams);
           }
           
           // The edit button is always shown. Its hidden "position" field gives
           // LinkGroupEditClickListener the group index.
           ImageView editView = new ImageView(context);
           editView.setTag("edit");
           editView.setImageResource(R.drawable.pen16);
            
           LinearLayout lEdit = new LinearLayout(context);
           lEdit.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
           lEdit.setBackgroundResource(R.drawable.buttonimg);
           lEdit.setTag("llEdit");
           lEdit.addView(editView, parms);
             
           TextView tpEdit = new TextView(context);
           tpEdit.setTag("position");           
           tpEdit.setVisibility(TextView.GONE);  
           tpEdit.setText(Integer.toString(groupPosition));  
           lEdit.addView(tpEdit);

           ll.addView(lEdit);
           // As with delete, the edit listener receives lEdit and reads the position copy inside
           // it.
           lEdit.setOnClickListener(new LinkGroupEditClickListener(this));	   

          
	      
          LinearLayout l = new LinearLayout(context);
          l.setOrientation(LinearLayout.VERTICAL);
          l.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

          //divider image
  		  ImageView divider = new ImageView(context);
  		  divider.setBackgroundResource(R.layout.line);		  
  		  divider.setLayoutParams(new ViewGroup.LayoutParams(
  		          ViewGroup.LayoutParams.MATCH_PARENT, 2));
  		  divider.setTag("lineImage");
  		  l.addView(divider);
          
          return l;
		}catch (Exception e){
			// On failure the partly built row is returned on its own, without the outer layout and
			// divider.
			Logger.log("getMyGroupView Error:" + e.getMessage());
			return ll;
		}	 

	}

	  /**
	   * Refills a recycled child view p for new positions by looking up each tagged part; each
	   * field is updated in its own try, so one missing part is logged without stopping the
	   * others. The icon and divider lookups sit outside those inner tries, so a missing one ends
	   * in the outer catch, with p returned as far as it was updated.
	   */
	  public LinearLayout bindChildView(LinearLayout p,int groupPosition, int childPosition){

			try {
				// Ensures the group's children exist before indexing them.
				loadChildren(groupPosition);

				LinearLayout ll = (LinearLayout) p.findViewWithTag("row");     
				
				LinkItem  item = childLists[groupPosition].get(childPosition);
			 	long rowid  = item.getRowId();
			 	String title =  item.getDisplayTitle();
			 	LinearLayout lcat = null;
			 	String catcolor = "";
			 	 
			 	ImageView img = (ImageView) p.findViewWithTag("img");				
			 	switch(item.getType()) {
			 		case 0: // event
			 			catcolor = CategoryColors.getItemCategoryName(context,  "events", rowid);
			 			img.setImageResource(R.drawable.cal24);
			 			break;
			 		case 3: // note
			 			catcolor = CategoryColors.getItemCategoryName(context,  "notes", rowid);	
			 			img.setImageResource(R.drawable.note24);			 		
			 			break;
			 		case 1: // task
			 			catcolor = CategoryColors.getItemCategoryName(context,  "tasks", rowid);	
			 			if(TaskDisplayHelper.isCompletedStatus(item.category))
			 				img.setImageResource(R.drawable.tickcompleted);
			 			else
			 				img.setImageResource(R.drawable.tickcompleted1);
			 			break;			 		
			 		case 2: // contact
			 			catcolor = CategoryColors.getItemCategoryName(context,  "contacts", rowid);
			 			if(item.selected){
			 				byte[] imageByte = dataSource.getContactPhoto(item.getRowId());
			 				if (imageByte != null) {
								 try{
									 img.setImageBitmap(BitmapFactory.decodeByteArray(imageByte, 0,
													 imageByte.length));

										
								 }catch(Exception ex){
									 // Falls back to the contact icon so the recycled view does
									 // not keep the previous row's image.
									 img.setImageResource(R.drawable.contacts24);
									 Logger.log("convert phtoto Error:" + ex.getMessage());	
								 }	
							}else{
								img.setImageResource(R.drawable.contacts24);
							}
			 			}else{
			 				img.setImageResource(R.drawable.contacts24);
			 			}
			 			break;	
			 			 
			 	}
			 	
			 	try{
					TextView tvc = (TextView) ll.findViewWithTag("txtRowID");
				 	tvc.setText(Long.toString(rowid)); 	 
				}catch(Exception ex){
					Logger.log("Get txtRowID Error:" + ex.getMessage());
				}

			 	
			 	// These position fields must be rewritten because ChildRowClickListener reads them
			 	// at tap time; a stale value would open a different item.
			 	try{
				 	 TextView tv = (TextView) ll.findViewWithTag("groupPosition");
					 tv.setText(Integer.toString(groupPosition));   
				}catch(Exception ex){
					Logger.log("Get groupPosition Error:" + ex.getMessage());
				}
			 	
			 	try{
				 	 TextView tvc = (TextView) ll.findViewWithTag("childPosition");
					 tvc.setText(Integer.toString(childPosition));   
				}catch(Exception ex){
					Logger.log("Get childPosition Error:" + ex.getMessage());
				}
			 	
			 
			 	try{
				 	 TextView tvt = (TextView) ll.findViewWithTag("type");
					 tvt.setText(Integer.toString(item.getType()));   
				}catch(Exception ex){
					Logger.log("Get position Error:" + ex.getMessage());
				}
			 	
			 	// The category color is recomputed because the recycled row may have shown another
			 	// item.
			 	try{
			 		lcat = (LinearLayout) ll.findViewWithTag("ll_cat");	
			 		lcat.setBackgroundColor(CategoryColors.getDefaultColorByName(catcolor));	
				 	
					
				}catch(Exception ex){
					Logger.log("Set catcolor Error:" + ex.getMessage());
				}
			 	
	          	     	
			 	try{
				 	 TextView tv = (TextView) ll.findViewWithTag("strName");
				 	 tv.setText(title);			
				}catch(Exception ex){
					Logger.log("Get strName Error:" + ex.getMessage());
				}
	          
	          // Visibility is reset in case the recycled view or its parts had been hidden.
	          ImageView divider = (ImageView) p.findViewWithTag("lineImage");
	          divider.setVisibility(ImageView.VISIBLE);	  
	          ll.setVisibility(LinearLayout.VISIBLE);
		      p.setVisibility(LinearLayout.VISIBLE);
			return p;
			}catch (Exception e){
				Logger.log("setMyChildView Error:" + e.getMessage());
				return p;
			}
		
		
}
	  /**
	   * Refills a recycled group view the same way as bindChildView, and also refreshes the expand
	   * indicator and the position copies inside the delete and edit buttons.
	   */
	  public LinearLayout bindGroupView(LinearLayout p, int groupPosition, boolean isExpanded){

		  try {

			  if(groups[groupPosition].isChecked() != isExpanded)
					groups[groupPosition].setChecked(isExpanded);
					

				LinearLayout ll = (LinearLayout) p.findViewWithTag("row");     
				LinkItem  item = groups[groupPosition].getItem();
			 	long rowid  = item.getRowId();
			 	String title =  item.getDisplayTitle();
			 	LinearLayout lcat = null;
			 	String catcolor = "";

			 	 
			 	ImageView img = (ImageView) p.findViewWithTag("img");				
			 	switch(item.getType()) {
			 		case 0: // event
			 			catcolor = CategoryColors.getItemCategoryName(context,  "events", rowid);
			 			img.setImageResource(R.drawable.cal24);
			 			break;
			 		case 3: // note
			 			catcolor = CategoryColors.getItemCategoryName(context,  "notes", rowid);	
			 			img.setImageResource(R.drawable.note24);
			 			
			 			
			 			break;
			 		case 1: // task
			 			catcolor = CategoryColors.getItemCategoryName(context,  "tasks", rowid);	
			 			if(TaskDisplayHelper.isCompletedStatus(item.category))
			 				img.setImageResource(R.drawable.tickcompleted);
			 			else
			 				img.setImageResource(R.drawable.tickcompleted1);
			 			break;			 		
			 		case 2: // contact
			 			catcolor = CategoryColors.getItemCategoryName(context,  "contacts", rowid);
			 			if(item.selected){
			 				byte[] imageByte = dataSource.getContactPhoto(item.getRowId());
			 				if (imageByte != null) {
								 try{
									 img.setImageBitmap(BitmapFactory.decodeByteArray(imageByte, 0,
													 imageByte.length));

										
								 }catch(Exception ex){
									 img.setImageResource(R.drawable.contacts24);
									 Logger.log("convert phtoto Error:" + ex.getMessage());	
								 }	
							}else{
								img.setImageResource(R.drawable.contacts24);
							}
			 			}else{
			 				img.setImageResource(R.drawable.contacts24);
			 			}
			 			break;	
			 			 
			 	}
			 	
			 	try{
					TextView tvc = (TextView) ll.findViewWithTag("txtRowID");
				 	tvc.setText(Long.toString(rowid)); 	 
				}catch(Exception ex){
					Logger.log("Get txtRowID Error:" + ex.getMessage());
				}

			 	try{
			 	 // Finds the row's own position field, which comes before the copies nested in the
			 	 // buttons.
			 	 TextView tv = (TextView) ll.findViewWithTag("position");
			 	tv.setText(Integer.toString(groupPosition));  
				}catch(Exception ex){
					Logger.log("Get position Error:" + ex.getMessage());
				}
			 	
			 	
				try{
				 	 TextView tvt = (TextView) ll.findViewWithTag("type");
					 tvt.setText(Integer.toString(item.getType()));   
				}catch(Exception ex){
					Logger.log("Get position Error:" + ex.getMessage());
				}
			 		
			 	try{
			 		lcat = (LinearLayout) ll.findViewWithTag("ll_cat");	
			 		
			 		lcat.setBackgroundColor(CategoryColors.getDefaultColorByName(catcolor));	
			 		ImageView imgNode = (ImageView) ll.findViewWithTag("imgNode");
			 		// Same indicator rule as newGroupView: minus or plus only when location is
			 		// non-empty, transparent otherwise.
			 		if(isExpanded){
			 			if(!AppUtils.isNullOrEmpty(item.location))
			 				imgNode.setImageResource(R.drawable.minus16);
							else
							imgNode.setImageResource(R.drawable.tran16);
					}else {
							if(!AppUtils.isNullOrEmpty(item.location))
								imgNode.setImageResource(R.drawable.plus16);
							else
								imgNode.setImageResource(R.drawable.tran16);
					}
		 		
				}catch(Exception ex){
					Logger.log("Set catcolor Error:" + ex.getMessage());
				}
			 	
			 	
			 	try{
			 	 TextView tv = (TextView) ll.findViewWithTag("strName");
			 	 tv.setText(title);			
				}catch(Exception ex){
					Logger.log("Get strName Error:" + ex.getMessage());
				}

           	 	
           	 	try{
           	 		// With hideActions the row was built without llpen, so this lookup is skipped.
           	 		if(!hideActions){
	           	 		LinearLayout lpen = (LinearLayout) ll.findViewWithTag("llpen");
	         	 		// Each button holds its own copy of the position, which its click listener
	         	 		// reads, so each copy must be updated separately.
	         	 		TextView tp = (TextView) lpen.findViewWithTag("position");
		 	        	tp.setText(Integer.toString(groupPosition));   
           	 		}
         		}catch(Exception ex){
         			Logger.log("Get action Error:" + ex.getMessage());
         		}
           	 	
           	 	try{      	 		
	           	 	LinearLayout lEdit = (LinearLayout) ll.findViewWithTag("llEdit");
	           	 	TextView tpEdit = (TextView) lEdit.findViewWithTag("position");
	           	 	tpEdit.setText(Integer.toString(groupPosition));   
           	 		
         		}catch(Exception ex){
         			Logger.log("Get action Error:" + ex.getMessage());
         		}
	          
	          ImageView divider = (ImageView) p.findViewWithTag("lineImage");
	          divider.setVisibility(ImageView.VISIBLE);
	          ll.setVisibility(LinearLayout.VISIBLE);
		      p.setVisibility(LinearLayout.VISIBLE);
			return p;
			}catch (Exception e){
				Logger.log("setMyGroupView Error:" + e.getMessage());
				return p;
			}
	
	 }
	

	/**
	 * Each editor launcher passes ACTION EDIT and the row id as a string, and starts through
	 * linkpad so the result returns there under its own request code: note 102, task 101, event
	 * 103, contact 104.
	 */
	protected void openNoteEditor(long id){
            Intent myIntent = new Intent(context, VCNotedetail.class);
        	myIntent.putExtra("ACTION", "EDIT");
        	myIntent.putExtra("ROWID", Long.toString(id));
        	linkpad.startActivityForResult(myIntent, 102);
    }
    
    
    protected void openTaskEditor(long id){
            Intent myIntent = new Intent(context, VCTaskdetail.class);
        	myIntent.putExtra("ACTION", "EDIT");
        	// Task and event editors also get HideDelete set to true.
        	myIntent.putExtra("HideDelete", true);
        	myIntent.putExtra("ROWID", Long.toString(id));
        	linkpad.startActivityForResult(myIntent, 101);
    }
    

    protected void openContactEditor(long id){
            Intent myIntent = new Intent(context, VCContactdetail.class);
        	myIntent.putExtra("ACTION", "EDIT");
        	myIntent.putExtra("ROWID", Long.toString(id));
        	linkpad.startActivityForResult(myIntent, 104);
    }
    
    
    protected void openEventEditor(long id){
            Intent myIntent = new Intent(context, VCEventpad.class);
        	myIntent.putExtra("ACTION", "EDIT");
        	// Only the event editor gets SKIP_SELECT.
        	myIntent.putExtra("SKIP_SELECT", true);
        	myIntent.putExtra("HideDelete", true);
        	myIntent.putExtra("ROWID", Long.toString(id));
        	linkpad.startActivityForResult(myIntent, 103);
    }
    
    /**
     * Record the last child tapped; both stay -1 until ChildRowClickListener sets them.
     */
    public long selectedId = -1;
  	public int selectedType = -1;

@Override
public Object getChild(int groupPosition, int childPosition) {
	// Returns the child's name from its ChildList, which must already be loaded; getChildrenCount
	// and the child view builders load it first.
	return  childLists[groupPosition].getName(childPosition);
}

@Override
public long getChildId(int groupPosition, int childPosition) {
	// Child ids are just the positions within the group.
	return childPosition;
}

@Override
public View getChildView(int groupPosition, int childPosition,
		boolean isLastChild, View convertView, ViewGroup parent) {
    // A null convertView gets a new row; otherwise the recycled one is refilled, assuming
    // newChildView built it.
    if (convertView == null) {

    	convertView =  newChildView(groupPosition, childPosition);   
    } 
    else {
    	convertView = bindChildView((LinearLayout)convertView, groupPosition, childPosition); 
    }
	return convertView;
}

@Override
public int getChildrenCount(int groupPosition) {
	// Counting a group is what first triggers loading its children.
	loadChildren(groupPosition);
	return   childLists[groupPosition].size();
}

@Override
public Object getGroup(int groupPosition) {
	return groups[groupPosition];
}

@Override
public int getGroupCount() {
	// Equals the number of LinkItems last passed to buildGroups.
	return   groups.length;
}

@Override
public long getGroupId(int groupPosition) {
	return groupPosition;
}

@Override
public View getGroupView(int groupPosition, boolean isExpanded,
		View convertView, ViewGroup parent) {
    // A null convertView gets a new group row; otherwise the recycled one is refilled, assuming
    // newGroupView built it.
    if (convertView == null) {

        convertView =  newGroupView(groupPosition, isExpanded);   
    } 
    else {
    	convertView = bindGroupView((LinearLayout)convertView, groupPosition, isExpanded); 
    }
	return convertView;
}

@Override
public boolean hasStableIds() {
	return true;
}

@Override
public boolean isChildSelectable(int groupPosition, int childPosition) {
	return true;
}

	/**
	 * Drops every loaded child list and rebuilds the groups from links, so children reload lazily
	 * on next access. A null links throws at the log line and leaves everything unchanged.
	 */
	public void requery(ArrayList<LinkItem> links){
		try{
			Logger.log("LinksExpandableListAdapter CursorRequery links size:" + links.size());	

			// Clearing the old slots first means any holder of the previous array sees no stale
			// children, since buildGroups then allocates a new array.
			for (int i=0;i<childLists.length;i++) childLists[i]=null;
			
    		buildGroups(links);

    	}catch(Exception ex){
    		 Logger.log("CursorRequery Error:" + ex.getMessage());
         }
		
	}


}
