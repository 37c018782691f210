/*
 * Builds and edits the links between items (events, tasks, contacts, notes). getLinksLayout reads
 * a parent's stored link text from the database, expands it into LinkItem objects, sorts them and
 * renders one clickable row per item, and LinkRowClickListener opens the item a row points to.
 * showLinkMenu offers a dialog whose choice LinkMenuClickListener hands to dispatchLinkMenuChoice,
 * which starts either the link manager or a create screen that carries the parent's id and type.
 * linkItem and linkMultipleItems merge child guids into the parent's stored links: both read the
 * same two storage formats, key entries by guid in a TreeMap so duplicates collapse, and write
 * back a timestamped x_links block.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvevo.vcorganizer.messaging.SyncMessageSender;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TreeMap;

public class LinkUtils {
	public static int linksIconRes(boolean enable){
		return enable? R.drawable.links32: R.drawable.links32b;
	}
	
	public static int defaultLinkState = 1;
	
    /**
     * Builds one clickable row for a linked item: two hidden TextViews holding the row id and
     * type, a category colour bar, a type icon and the title. Any exception is logged and the
     * partly built row is still returned, so this never returns null.
     */
    private static LinearLayout createLinkRow(final Activity pActivity, final LinkItem pItem,
    		final TaskDatabase db, 
    		final int pRowHeight, final boolean bTablet){
    	
    	LinearLayout ll = new LinearLayout(pActivity);
    	ll.setBaselineAligned(false);
    	
    	ll.setTag("row");
    	
    	try{

    		// The title's weight of 1 lets it take the row's remaining width after the bar and
    		// icon.
    		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
    				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

			params2.setMargins(5, 0, 0, 0);

    		long lRowId = pItem.getRowId();
    		String sName = pItem.getDisplayTitle();

    		TextView txtName = new TextView(pActivity);
    		txtName.setMaxLines(2);
    		txtName.setText(sName);
    		txtName.setTag("strName");
    		// Tablets get Large text and phones get Medium text.
    		if (bTablet)
    			txtName.setTextAppearance(pActivity, android.R.style.TextAppearance_Large);
    		else
    			txtName.setTextAppearance(pActivity, android.R.style.TextAppearance_Medium);
			
    		txtName.setPadding(0, 2, 2, 2);
    		txtName.setGravity(Gravity.CENTER_VERTICAL);

    		// hidden fields read back by the row click listener
    		TextView txtRowID = new TextView(pActivity);
    		// These tags must match the ones LinkRowClickListener looks up with findViewWithTag;
    		// renaming either side breaks opening the item.
    		txtRowID.setTag("txtRowID");
    		txtRowID.setVisibility(TextView.GONE);
    		txtRowID.setText(Long.toString(lRowId));
    		ll.addView(txtRowID);

    		TextView txtType = new TextView(pActivity);
    		txtType.setTag("type");
    		txtType.setVisibility(TextView.GONE);
    		txtType.setText(Integer.toString(pItem.getType()));
    		ll.addView(txtType);

    		LinearLayout ll_cat = new LinearLayout(pActivity);
			ll_cat.setGravity(Gravity.CENTER);

    		// The bar has a fixed width from V2vConfig and is as tall as the row; its colour comes
    		// from the item's main category below.
    		LinearLayout.LayoutParams params_cat = new LinearLayout.LayoutParams(
    				V2vConfig.colorBarWidth, LayoutParams.MATCH_PARENT);

			params_cat.setMargins(10, 1, 8, 1);

    		// For a type outside 0 to 3 this stays unset and the ImageView gets no image.
    		String sMainCategory = "";

    		ll_cat.setTag("ll_cat");

    		ImageView img = new ImageView(pActivity);
    		img.setTag("img");

    		// item types: 0 events, 1 tasks, 2 contacts, 3 notes
    		switch(pItem.getType()){

    		case 0:
    			sMainCategory = CategoryColors.getItemCategoryName(pActivity,
    					"events", lRowId);
    			{
    				img.setImageResource(R.drawable.cal24);
    			}
    			break;
    		case 1:
    			sMainCategory = CategoryColors.getItemCategoryName(pActivity,
    					"tasks", lRowId);
    			{
    				// For tasks the item's category field holds the status text, which picks
    				// between the two tick icons.
    				String sStatus = pItem.category;
    				if (TaskDisplayHelper.isCompletedStatus(sStatus))
    					img.setImageResource(R.drawable.tickcompleted);
    				else
    					img.setImageResource(R.drawable.tickcompleted1);
    			}
    			break;
    		case 3:
    			sMainCategory = CategoryColors.getItemCategoryName(pActivity,
    					"notes", lRowId);
    			{
    				img.setImageResource(R.drawable.note24);
    			}
    			break;
    		case 2:
    			sMainCategory = CategoryColors.getItemCategoryName(pActivity,
    					"contacts", lRowId);

    			// The photo is only read from the database for a selected contact; unselected
    			// contacts, and selected ones with no stored photo, get the generic contacts24
    			// icon.
    			byte[] data = null;
    			if (pItem.selected){
    				data = db.getContactPhoto(pItem.getRowId());
				}
				
				if (data == null || !pItem.selected) {
					
					img.setImageResource(R.drawable.contacts24);
					
				} else {
					
					// If decoding fails, the icon is left without the contacts24 fallback.
					try {
						Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						img.setImageBitmap(bmp);
					} catch (Exception e) {
						Logger.log("convert phtoto Error:" + e.getMessage());
					}
				}
    			break;
    		default:break;
    		}

    		int bgColor = CategoryColors.getDefaultColorByName(sMainCategory);
    		ll_cat.setBackgroundColor(bgColor);

    		int iGravity = Gravity.CENTER_VERTICAL;
    		ll.setGravity(iGravity);

    		// Children are added in this order, so the row reads: hidden fields, colour bar, icon,
    		// title.
    		ll.addView(ll_cat, params_cat);

			int iWidth,iHeight;
			{
				float displayDensity = pActivity.getResources ().getDisplayMetrics ().density; 

				Logger.log ("getLinkLayoutRow displayDensity:" + displayDensity);
								
				// The icon is 24dp converted to pixels and truncated; for example, density 1.5
				// gives 36 by 36 and density 2.625 gives 63 by 63.
				iWidth = (int)(24 * displayDensity);
				iHeight = (int)(24 * displayDensity);
								
			}

    		ll.addView(img, new LinearLayout.LayoutParams(iWidth, iHeight));

    		ll.addView(txtName, params2);

    		// Each row gets its own listener, which reads the hidden fields at click time rather
    		// than capturing pItem.
    		ll.setOnClickListener(new LinkRowClickListener(pActivity));
    		
    		ll.setBackgroundResource(R.drawable.main_button_center);
    	}catch(Exception e){
    		Logger.log("getLinkLayoutRow Error:" + e.getMessage());
    	}
		return ll;
	}
    
    /**
     * Fills llLinks0, or a new layout tagged LINK_LAYOUT, with one row per link of the given
     * parent, after db.fillLinkList expands the stored text and LinkItemComparator sorts it.
     * Returns null if anything throws; a reused llLinks0 may already have been cleared by then.
     */
    public static LinearLayout getLinksLayout (final Activity pActivity,
			final TaskDatabase db,
			final long plTypeRowID,
			final int piType,
			final int iRowHeight,
			LinearLayout llLinks0){ 
		try{
			Logger.log ("getLinksLayout act getTaskId:" + pActivity.getTaskId ());
			
			ArrayList<LinkItem> aItems = new ArrayList<LinkItem> ();
			aItems.clear ();
			
			String strLinks = db.getLinksText (plTypeRowID, piType);
			
			Logger.log ("getLinksLayout strLinks:" + strLinks);
			
			db.fillLinkList (aItems, strLinks);

			Collections.sort (aItems, new LinkItemComparator());
			
			int iCount = aItems.size ();
			
			LinearLayout llLinks = null;
			
			if (llLinks0 == null){
				llLinks = new LinearLayout (pActivity);
				llLinks.setTag ("LINK_LAYOUT");
			}else{
				llLinks = llLinks0;
				llLinks.removeAllViews ();
			}
			
			// Orientation is set even on a reused layout, so any LinearLayout can be passed in.
			llLinks.setOrientation (LinearLayout.VERTICAL);
			
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			
			params2.setMargins (5, 0, 0, 2);
			
			boolean bTablet = AppUtils.isTabletScreen (pActivity);
			
			for (int i = 0; i < iCount; i ++){
				LinkItem item = aItems.get (i);
				
				LinearLayout llRow = createLinkRow (pActivity, item, db, iRowHeight, bTablet);
				if (llRow != null)
					llLinks.addView (llRow, params2);
			}
			
			return llLinks;
		}catch(Exception e){
			Logger.log ("getLinksLayout Error:" + e.getMessage ());
		}
		return null;
	}
    
    public static LinearLayout getLinksLayout (
    		final Activity pActivity,
			final TaskDatabase db,
			final long plTypeRowID,
			final int piType,
			
			LinearLayout llLinks0){
    	return getLinksLayout (pActivity, db, plTypeRowID, piType, -1, llLinks0);
    }
    
    /**
     * Builds a fresh guid for the item and nests it as x_id inside x_guid inside x_guids. On
     * failure the partial value is logged and returned: an empty string if buildLinkGuid threw, or
     * the bare guid if wrapping threw.
     */
    public static String getNewLinkGuids (Context context, int piType, long rowID){
		String strTmp = "";
		
		try{
			strTmp = AppUtils.buildLinkGuid (context, piType, rowID);
			strTmp = AppUtils.wrapXMLField ("x_guids", AppUtils.wrapXMLField ("x_guid", 
					AppUtils.wrapXMLField ("x_id", strTmp)));
			
		}catch(Exception e){
			Logger.log ("getNewLinkGUIDS Error:" + e.getMessage ());
		}
		Logger.log ("getNewLinkGUIDS guid:" + strTmp);
		return strTmp;
	}
    
    /**
     * Serialises items as tab-separated "type,rowId" pairs with a leading and trailing tab; for
     * example, (1,5) and (3,9) give "\t1,5\t3,9\t". Null entries are skipped, and the result is
     * null for an empty list, an all-null list or any exception, including a null list.
     */
    public static String getLinksFromBuffer (ArrayList<LinkItem> items){
		String strLinks = null;
		try{
			int i, count = items.size ();
			Logger.log ("getLinksFromBuffer count:" + count);
			if (count > 0){
				for (i = 0; i < count; i ++){
					if (items.get (i) == null)
						continue;

					if (strLinks == null)
						strLinks = "\t" + items.get (i).getType () + "," +
							items.get (i).getRowId () + "\t";
					else
						strLinks += items.get (i).getType () + "," +
							items.get(i).getRowId() + "\t";
				}
				
			}
			
			Logger.log ("getLinksFromBuffer strLinks:" + strLinks);
		}catch(Exception e){
			Logger.log ("getLinksFromBuffer Error:" + e.getMessage ());
			strLinks = null;
		}
		return strLinks;
	}
    
    /**
     * Splits the text at each "</vc_x_guid>" and collects the trimmed x_id of each piece, skipping
     * pieces without one. Never returns null: null input gives an empty list, and a failing piece
     * is logged and skipped.
     */
    public static ArrayList<String> parseGuids (String pGuids){
		ArrayList<String> aGuids = new ArrayList<String> ();
		String strTmp;
		try{
			Logger.log ("Guids2Array");
			
			if (pGuids != null){
				String temp[] = pGuids.split ("</vc_x_guid>");
				int i, iLen0 = temp.length;
				
				for (i = 0; i < iLen0; i ++){
					try{
						strTmp = AppUtils.extractVcTagValue (temp[i],
								"x_id");
						
						Logger.log ("itemGuid:[" + strTmp + "]");
												
						if (!AppUtils.isNullOrEmpty (strTmp))
							aGuids.add (strTmp.trim ());
					}catch(Exception e){
						Logger.log ("Guids2Array Item Error:" + e.getMessage ());
					}
				}
			}
		}catch(Exception e){
			Logger.log ("Guids2Array Error:" + e.getMessage ());
		}
		return aGuids;
	}
    
    /**
     * Opens VCLinkContacts in edit mode (ACTION "E"); startLinkContactsSelect makes the same call
     * with "S". The result comes back under the caller's requestCode.
     */
    public static void startLinkContactsEdit (Activity act, int requestCode, 
    		long rowId, int type, String catFilter){
		Intent intent = new Intent (act, VCLinkContacts.class);
		intent.putExtra ("ITEM_TYPE", type);
		intent.putExtra ("ROWID", rowId);
		intent.putExtra ("BODY", catFilter);
		
		intent.putExtra ("ACTION", "E");
		
		act.startActivityForResult (intent, requestCode);
    }
    
    /**
     * Labels and type codes are two parallel lists, so the index the dialog reports selects the
     * matching code; an entry added to one must be added to the other at the same position.
     */
    public static void showLinkMenu (Activity activity, long rowId, int type, String catFilter) {
		ArrayList<String> strItems = new ArrayList<String> ();
		ArrayList<Integer> itemTypes = new ArrayList<Integer> ();
		
		strItems.add (activity.getString (R.string.manage_links));
		itemTypes.add (-1);
		strItems.add (activity.getString (R.string.create_links_note));
		itemTypes.add (3);
		
		strItems.add (activity.getString (R.string.create_links_task));
		itemTypes.add (1);
		
		strItems.add (activity.getString (R.string.create_links_event));
		itemTypes.add (0);
		
		strItems.add (activity.getString (R.string.create_links_contact));
		itemTypes.add (2);
		
		CharSequence[] items = new CharSequence[strItems.size ()];
		for (int i = 0; i < strItems.size (); i ++) {
			items[i] = strItems.get (i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder (activity);
		builder.setTitle (R.string.links);
		
		DialogInterface.OnClickListener onClickListener = new LinkMenuClickListener (
				activity, itemTypes, rowId, type, catFilter);
		
		builder.setItems (items, onClickListener);
		
		builder.create ().show ();
	}
    
    /**
     * Each check is separate and the values are distinct, so at most one screen starts; any value
     * other than -1, 0, 1, 2 or 3 starts nothing.
     */
    static void dispatchLinkMenuChoice (Activity act, int type, long rowId, int itemParentType, String catFilter){
		// -1 opens the link manager, other values create a linked item of that type
		if (type == -1){
			// Request code 210 is one of the codes isLinkRequest accepts.
			Intent intent = new Intent (act, VCLinkpad.class);

			intent.putExtra ("ITEM_TYPE", itemParentType);
			intent.putExtra ("ROWID", rowId);

			act.startActivityForResult (intent, 210);
		}

		if (type == 3){
			LinkUtils.startCreateNoteLink (act, catFilter, rowId, itemParentType);
		}
		if (type == 1){
			LinkUtils.startCreateTaskLink (act, catFilter, rowId, itemParentType);
		}

		if (type == 0){
			LinkUtils.startCreateEventLink (act, catFilter, rowId, itemParentType);
		}

		if (type == 2){
			LinkUtils.startCreateContactLink (act, catFilter, rowId, itemParentType);
		}
	}
    
    /**
     * Starts a new-task screen preset with catFilter as its category, with the parent id and type
     * as extras; the result returns under 213, which isLinkRequest recognises.
     */
    public static void startCreateTaskLink (Activity act, String catFilter, 
    		long itemRowID, int itemType){
		Logger.log ("AddLinkTask strCatFilter:" + catFilter);
		
    	Intent intent = new Intent (act, VCTaskdetail.class);
    	intent.putExtra ("ACTION", "CREATE");
    	intent.putExtra ("CATEGORY", catFilter);
    	intent.putExtra ("LINK_PARENT_ID", itemRowID);
		intent.putExtra ("LINK_PARENT_TYPE", itemType);
		
		act.startActivityForResult (intent, 213);
    }
    
    /**
     * Splits the stored links at each "</vc_x_guid>" and puts each piece, with that closing tag
     * appended again, into aLinks keyed by its x_id. Pieces without an x_id are dropped, a
     * repeated x_id keeps the later piece, and null or empty input leaves aLinks untouched.
     */
    public static void linksToBuffer (String strLinks, TreeMap<String, String> aLinks){
		try{
			Logger.log ("Links2Buffer links:" + strLinks);
			
			if (AppUtils.isNullOrEmpty (strLinks))
				return;
			
			String temp[] = strLinks.split ("</vc_x_guid>");
			int i, iLen0 = temp.length;
			String strTmp;
			
			for (i = 0; i < iLen0; i ++){
				try{
					strTmp = temp[i];
					
					String itemGuid = AppUtils.extractVcTagValue (strTmp,
							"x_id");
					
					Logger.log ("itemGuid:[" + itemGuid + "]");
					
					if (!AppUtils.isNullOrEmpty (itemGuid)){
						
						// The split removed the closing tag, so it is restored to keep each stored
						// entry complete.
						aLinks.put (itemGuid, strTmp + "</vc_x_guid>");
					}
				}catch(Exception e){
					Logger.log ("Links2Buffer Item Error:" + e.getMessage ());
				}
			}
		}catch(Exception e){
			Logger.log ("Links2Buffer Error:" + e.getMessage ());
		}
	}
    
    public static void enableSms (boolean bEnable, final ImageView button3){
		if (button3 == null)
			return;
		try{
			Logger.log ("enableSMS:" + bEnable);
			
			button3.setBackgroundResource (R.drawable.sms40);
		}catch(Exception e){
			Logger.log ("enableSMS Error: " + e.getMessage ());
		}
	}
    
    /**
     * True for the codes this class starts link screens with (210 to 214) and also for 205 to 208.
     */
    public static boolean isLinkRequest (int requestCode){
    	if (requestCode == 210
        		|| requestCode == 205
        		|| requestCode == 206
        		|| requestCode == 207
        		|| requestCode == 208
        		|| requestCode == 211
        		|| requestCode == 213
        		|| requestCode == 212
        		|| requestCode == 214
        	)
    		return true;
    	return false;
    }
	
    /**
     * Adds every guid of one child item to the parent's stored links and saves them. Returns false
     * without saving for a parent or child id of zero or below, or if any step throws; otherwise
     * it saves, even when every guid was already present, and returns true.
     */
    public static boolean linkItem (final ContactDatabase pDb,
			final long parentRowID,
			final int parentType,
			final long childID,
			final int childType){

		try{
			Logger.log ("linkItems parentRowID: " + parentRowID);
			Logger.log ("linkItems parentType: " + parentType);
			Logger.log ("linkItems childID: " + childID);
			Logger.log ("linkItems childType: " + childType);

			if (parentRowID <= 0)
				return false;

			if (childID <= 0)
				return false;

			String strLinks = pDb.getLinksText (parentRowID,
					parentType);

			Logger.log ("linkItems strLinks: " + strLinks);

			String strGuids;

			String strLinksModTime = "";

			if (!AppUtils.isNullOrEmpty (strLinks))
				strLinksModTime = AppUtils.extractVcTagValue (strLinks,
					"x_links_lmt");

			// links without a modification time are in the old format and are decoded first
			if (AppUtils.isNullOrEmpty (strLinksModTime)
					&& !AppUtils.isNullOrEmpty (strLinks)){
				strGuids = pDb.decodeLinks (strLinks);
			}else
				strGuids = AppUtils.extractVcTagValue (strLinks,
					"x_links");

			Logger.log ("linkItems strGuids: " + strGuids);

			TreeMap<String, String> aLinks = new TreeMap<String, String>();

			linksToBuffer (strGuids, aLinks);
			
			// Both the table lookup and the fallback guid use the mapped id, not childType as
			// passed in.
			int iChildType = AppUtils.mapViewTypeToId (childType);
			
			String tablename = AppUtils.getTableName (iChildType);

	        String itemGuids = pDb.getItemGuids (tablename, childID,
	        		"sguids");
	        
	        // A child whose sguids column holds no x_guid gets a single-entry list built from
	        // getItemGuid, in the same x_guid/x_id shape that parseGuids reads.
	        String itemGuid = AppUtils.extractVcTagValue (itemGuids, "x_guid");
	        
	        if (AppUtils.isNullOrEmpty (itemGuid)){
	        	itemGuids = AppUtils.wrapXMLField ("x_guid", AppUtils.wrapXMLField ("x_id", pDb.getItemGuid (iChildType, childID)));
	        }
			
			Logger.log ("linkItems itemGuids: " + itemGuids);

			ArrayList<String> aGuids = parseGuids (itemGuids);
			
			int i, iCount = aGuids.size ();
			
			Logger.log ("linkItems aGuids.size(): " + iCount);
			
			for (i = 0; i < iCount; i ++){
				Logger.log ("Adding item:" + aGuids.get (i));
				
				// Guids that are already linked are skipped, so linking the same child twice
				// leaves the stored text unchanged apart from the timestamp.
				if (aLinks.containsKey (aGuids.get (i)))
					continue;

				aLinks.put (aGuids.get (i), 
						AppUtils.wrapXMLField ("x_guid", 
						AppUtils.wrapXMLField ("x_id", aGuids.get (i))));
				
				Logger.log ("Item Added.");
			}

			String strTmpLinks = "";

			// TreeMap values come out in guid order, so the saved order is by guid, not by when
			// each link was added.
			for (String link : aLinks.values ())
			{
				if (link != null)
					strTmpLinks += link;
			}

			// With no links, an empty string is saved rather than a timestamped empty block.
			if (strTmpLinks.length () > 0)
			{
				strTmpLinks = AppUtils.wrapXMLField ("x_links_lmt",
					AppUtils.getUtcTimestamp ())
					+
					AppUtils.wrapXMLField ("x_links",
					strTmpLinks);
			}

			Logger.log ("linkItems strTmpLinks: " + strTmpLinks);

			pDb.saveLinks (parentRowID, parentType, strTmpLinks);
			
			return true;
		}catch(Exception e){
			Logger.log ("linkItems Error:" + e.getMessage ());
		}
		return false;
    }
    
    // pToAddRowIDs_Tysp holds comma separated row ids, or "type-rowid" pairs when childType is negative
    public static boolean linkMultipleItems (final ContactDatabase pDb,
			final long parentRowID,
			final int parentType,
			final String pToAddRowIDs_Tysp,
			final int childType){

		// Merges the guids of several children into the parent's links in one save. Unlike
		// linkItem, it saves only when at least one new guid was added and returns false
		// otherwise, and a bad token is logged and skipped instead of ending the call.
		try{
			
			Logger.log ("linkMultiItems parentRowID: " + parentRowID);
			Logger.log ("linkMultiItems parentType: " + parentType);
			Logger.log ("linkMultiItems childIDs: " + pToAddRowIDs_Tysp);
			Logger.log ("linkMultiItems childType: " + childType);

			if (parentRowID <= 0)
				return false;

			if (AppUtils.isNullOrEmpty (pToAddRowIDs_Tysp))
				return false;
			
			String strLinks = pDb.getLinksText (parentRowID,
					parentType);

			Logger.log ("linkMultiItems strLinks: " + strLinks);

			String strGuids;

			String strLinksModTime = "";

			if (!AppUtils.isNullOrEmpty (strLinks))
				strLinksModTime = AppUtils.extractVcTagValue (strLinks,
					"x_links_lmt");

			// links without a modification time are in the old format and are decoded first
			if (AppUtils.isNullOrEmpty (strLinksModTime)
					&& !AppUtils.isNullOrEmpty (strLinks)){
				strGuids = pDb.decodeLinks (strLinks);
			}else
				strGuids = AppUtils.extractVcTagValue (strLinks,
					"x_links");

			Logger.log ("linkMultiItems strGuids: " + strGuids);

			TreeMap<String, String> aLinks = new TreeMap<String, String>();

			linksToBuffer (strGuids, aLinks);
			
			int iChildType = -1;
			String tablename;
			long childID;
			
			// A non-negative childType fixes one table for all tokens; a negative one leaves
			// iChildType at -1 until each token supplies its own type.
			if (childType >= 0)
				iChildType = AppUtils.mapViewTypeToId (childType);
			
			String[] temp = pToAddRowIDs_Tysp.split (",");
			
			int c, iCount = temp.length;
			
			String itemGuids;
			
			boolean bLinksAdded = false;
			
			for (c = 0; c < iCount; c ++){
				try{
					if (AppUtils.isNullOrEmpty (temp[c]))
						continue;

					Logger.log ("linkMultiItems temp[c]:" + temp[c]);

					if (childType >= 0){
						
						childID = Long.parseLong (temp[c]);
					}else{
						// For example, token "1-42" gives view type 1, mapped through
						// mapViewTypeToId, and row 42; a token without "-" throws on temp2[1] and
						// is skipped by the catch.
						String[] temp2 = temp[c].split ("-");
						iChildType = AppUtils.mapViewTypeToId (
								Integer.parseInt (temp2[0]));
						childID = Long.parseLong (temp2[1]);
					}
					
					Logger.log ("linkMultiItems childID/childItemType: "
							+ childID + " / " + iChildType);

					// Negative ids and unmapped types are skipped; a row id of 0 is not rejected
					// here.
					if (childID < 0 || iChildType < 0)
						continue;
					
					tablename = AppUtils.getTableName (iChildType);
			        itemGuids = pDb.getItemGuids (tablename, childID,
			        		"sguids");
			        
			        String itemGuid = AppUtils.extractVcTagValue (itemGuids, "x_guid");
			        
			        if (AppUtils.isNullOrEmpty (itemGuid)){
			        	itemGuids = AppUtils.wrapXMLField ("x_guid", AppUtils.wrapXMLField ("x_id", pDb.getItemGuid (iChildType, childID)));
			        	
			        	// This happens only on the generated-guid path, so children that already
			        	// had guids are not sent.
			        	if (AppUtils.isAccountActive (pDb.context))
			        	{
							SyncMessageSender.sendItemWhenUpdate(pDb, iChildType, childID, null);
						}
			        }
			        
					Logger.log ("linkMultiItems itemGuids: " + itemGuids);

					ArrayList<String> aGuids = parseGuids (itemGuids);
					
					int i, iGuidsCount = aGuids.size ();
					
					Logger.log ("linkMultiItems aGuids.size(): " + iGuidsCount);
					
					for (i = 0; i < iGuidsCount; i ++){
						Logger.log ("linkMultiItems Adding item:" + aGuids.get (i));
						
						if (aLinks.containsKey (aGuids.get (i)))
							continue;

						aLinks.put (aGuids.get (i), 
								AppUtils.wrapXMLField ("x_guid", 
								AppUtils.wrapXMLField ("x_id", aGuids.get (i))));
						
						bLinksAdded = true;
						
						Logger.log ("linkMultiItems Item Added.");
					}
				}catch(Exception e){
					Logger.log ("Add Link Error:" + e.getMessage ());
				}
			}
						
			// Returning before the rebuild keeps the stored text and its timestamp unchanged when
			// every guid was already linked or every token failed.
			if (!bLinksAdded){
				Logger.log ("linkMultiItems, not item added, skip saving.");
				return false;
			}

			String strTmpLinks = "";

			for (String link : aLinks.values ()){
				if (link != null)
					strTmpLinks += link;
			}

			if (strTmpLinks.length () > 0)
			{
				strTmpLinks = AppUtils.wrapXMLField ("x_links_lmt",
					AppUtils.getUtcTimestamp ())
					+
					AppUtils.wrapXMLField ("x_links",
					strTmpLinks);
			}

			Logger.log ("linkMultiItems strTmpLinks: " + strTmpLinks);

			pDb.saveLinks (parentRowID, parentType, strTmpLinks);
			
			return true;

		}catch(Exception e){
			Logger.log ("linkMultiItems Error:" + e.getMessage ());
		}

		return false;
	}
    
    public static void startLinkContactsSelect (Activity act, int requestCode, 
    		long rowId, int type, String catFilter){
		Intent intent = new Intent (act, VCLinkContacts.class);
		intent.putExtra ("ITEM_TYPE", type);
		intent.putExtra ("ROWID", rowId);
		intent.putExtra ("BODY", catFilter);
		
		intent.putExtra ("ACTION", "S");
		act.startActivityForResult (intent, requestCode);
	}
    
    /**
     * Starts a new-note screen with the same extras as the task variant; the result returns under
     * 211.
     */
    public static void startCreateNoteLink (Activity act, String catFilter, 
    		long itemRowID, int itemType){
    	Intent intent = new Intent (act, VCNotedetail.class);
    	intent.putExtra ("ACTION", "CREATE");
    	intent.putExtra ("CATEGORY", catFilter);
    	intent.putExtra ("LINK_PARENT_ID", itemRowID);
		intent.putExtra ("LINK_PARENT_TYPE", itemType);
		
		act.startActivityForResult (intent, 211);
    }
    
    public static void enableEmail (boolean bEnable, final ImageView button3){
		try{
			Logger.log ("enableEmail:" + bEnable);
			
			button3.setBackgroundResource (R.drawable.email40);
		}catch(Exception e){
			Logger.log ("enableEmail Error: " + e.getMessage ());
		}
	}
    
    /**
     * Decides from the stored text alone: null or empty is false, text with an x_links_lmt
     * timestamp counts only if its x_links part is non-empty, and any other non-empty text, such
     * as the older format, counts as linked. Errors give false.
     */
    public static boolean hasLink (String data){
		try{
			if (AppUtils.isNullOrEmpty (data))
				return false;

			if (!AppUtils.isNullOrEmpty (AppUtils.extractVcTagValue (data,
					"x_links_lmt")))
				return !AppUtils.isNullOrEmpty (AppUtils.extractVcTagValue (data,
						"x_links"));

			return true;
		}catch(Exception e){
			Logger.log ("hasLink Error:" + e.getMessage ());
		}
		return false;
	}
    
    /**
     * Like the other create helpers, but it also passes today's date, formatted by formatDateKey,
     * under DATE; the result returns under 212.
     */
    public static void startCreateEventLink (Activity act, String catFilter, 
    		long itemRowID, int itemType){
    	
    	Intent intent = new Intent (act, VCEventpad.class);
		
    	intent.putExtra ("ACTION", "CREATE");
    	intent.putExtra ("CATEGORY", catFilter);
		
		Calendar now = Calendar.getInstance ();
		String strDate = AppUtils.formatDateKey (now);
				
		intent.putExtra ("DATE", strDate);
    	
		intent.putExtra ("LINK_PARENT_ID", itemRowID);
		intent.putExtra ("LINK_PARENT_TYPE", itemType);
		
		act.startActivityForResult (intent, 212);
    }
    
    public static void enableLinks (boolean bEnable, final ImageView button3){
		try{
			Logger.log ("enableLinks:" + bEnable);
			
			if (bEnable)
				button3.setBackgroundResource (R.drawable.links40);
			else
				button3.setBackgroundResource (R.drawable.links40b);
				
		}catch(Exception e){
			Logger.log ("enableLinks Error: " + e.getMessage ());
		}
	}
    
    /**
     * Starts a new-contact screen with the same extras as the other create helpers; the result
     * returns under 214.
     */
    public static void startCreateContactLink (Activity act, String catFilter, 
    		long itemRowID, int itemType){
		
    	Intent intent = new Intent (act, ContactEdit.class);
    	
    	intent.putExtra ("ACTION", "CREATE");
    	intent.putExtra ("CATEGORY", catFilter);
    	intent.putExtra ("LINK_PARENT_ID", itemRowID);
		intent.putExtra ("LINK_PARENT_TYPE", itemType);
		
		act.startActivityForResult (intent, 214);
    }
	
}
