/*
 * Feeds a ListView with either call-log or SMS rows, read from one ContactDatabase cursor chosen
 * by mode in the constructor. getView sends each position to buildCallRow or buildSmsRow. Each of
 * these moves the shared cursor, reads the columns, looks the contact up through a small cache and
 * fills a recycled row view. Every row's background carries its position as a tag, plus a click
 * listener that reads the row again and calls showMenu; the chosen item then runs in
 * CallLogMenuActionListener. Rendering and clicks share the cursor, so every reader calls
 * moveToPosition before it reads columns.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.CallLog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ContactCallLogAdapter extends BaseAdapter  {

    Context context;
    ContactHandler photoLoader;
    /**
     * Opened by the constructor and released by close(). After close, getCount and the row
     * builders can no longer read rows.
     */
    ContactDatabase db;
    // 0 = call log, otherwise SMS messages
    int mode = 0;
    /**
     * Cache of contacts found by findContact, oldest first; it holds at most 11 entries.
     */
    ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
    
    /**
     * Day keys in yyyyMMdd form, computed once at construction. A row whose key equals one of them
     * gets the Today or Yesterday header instead of a full date.
     */
    String today;
    String yesterday;
    
    /**
     * Key format for day comparisons: two timestamps on the same local day give equal strings, so
     * a string compare decides whether they fall on the same day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Number handed to the query. In SMS mode, a null or empty value lets outgoing rows show the
     * left-side photo.
     */
    String number = null;
    
    /**
     * Opens the database and runs the call or message query first, because getCount and the row
     * builders read the resulting cursor.
     */
    public ContactCallLogAdapter(Context c,int mode,String number) {
        try
        {
        	Logger.log("ContactListCallAdapter :" + number);
        	
        	photoLoader = new ContactHandler(c);
        	this.mode  = mode;
        	context = c;
        	db = new ContactDatabase(c);
        	db.open();
        	this.number = number;
        	
        	if (this.mode==0)
        	   db.queryCalls(number);
        	else
        	   db.queryMessages(number);	
        	Calendar cal = Calendar.getInstance();  
        	today = dateFormat.format(cal.getTime());
        	
        	// Calendar.add rolls the month and year as needed, so the day before the first of a
        	// year still gives a valid key.
        	cal.add(Calendar.DAY_OF_YEAR, -1);   // back one day
        	yesterday = dateFormat.format(cal.getTime());  
        	
        	Logger.log("mDbHelper.CursorCount:" + db.getCursorCount());
        	return ;
        }
        catch(Exception exception)
        {
            Logger.log("ContactListCallAdapter OnCreate Error:" + exception.getMessage());
        }
    }

    public String formatPosition(int i)
    {
        return Integer.toString(i);
    }

    /**
     * Closes the database and drops the reference. Call it only once the list will no longer ask
     * this adapter for rows.
     */
    public void close()
    {
    	db.close();
    	db = null;
    	
    }

    /**
     * The count comes straight from the current cursor, so it changes whenever queryCalls or
     * queryMessages runs again.
     */
    @Override
    public int getCount()
    {
    	return db.getCursorCount();
    }

    /**
     * Returns the position as a decimal string, not row data. Rows are read straight from the
     * cursor by the builders and the click listeners.
     */
    @Override
    public Object getItem(int i)
    {
        return formatPosition(i);
    }

    /**
     * Every row reports id 0; the real _id is read from the cursor when a row is clicked.
     */
    @Override
    public long getItemId(int i)
    {
        return 0L;
    }

    /**
     * Fills an SMS row. It inflates contact_sms_log_row only when there is no view to reuse, then
     * rewrites the fields so that values from a recycled row are replaced. Errors are logged and
     * the view is returned as it stands.
     */
    private View buildSmsRow(int i, View convertView, ViewGroup parent) {
        
    	try
        {
    		if(convertView == null) 
	        {
        	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	    convertView = (LinearLayout)inflater.inflate(R.layout.contact_sms_log_row, null);
	        }

           	Date previousCallDate = null;
            String rPrevious = null;

            // The previous row's day is read first, because the header decision needs it. The
            // cursor is then moved back to i before any column of this row is read.
            if (i > 0)
            {
                db.moveToPosition(i-1);
                previousCallDate =  new Date(db.getLong("date"));
                rPrevious = dateFormat.format(previousCallDate);
            }
            
            
        	db.moveToPosition(i);
        	 
            ImageView contactPhoto = (ImageView) convertView
        	 	.findViewById(R.id.img_photo_l);
            
            ImageView contactPhotoRight = (ImageView) convertView
    	 		.findViewById(R.id.img_photo_r);
            
            LinearLayout background = (LinearLayout) convertView
    	 		.findViewById(R.id.ll_msg);
            
            LinearLayout msgInner = (LinearLayout) convertView
	 			.findViewById(R.id.ll_msg_inner);
            
            TextView tvDate = (TextView) convertView
              	.findViewById(R.id.tv_date);
             
            TextView tvTitle = (TextView) convertView
                 .findViewById(R.id.tv_title);
             
            TextView tvTime = (TextView) convertView
                 .findViewById(R.id.tv_time);
             
            TextView tvNumber = (TextView) convertView
             	.findViewById(R.id.tv_number);
            
            TextView tvMessage = (TextView) convertView
             	.findViewById(R.id.tv_message);
            
            AppUtils.setTextAppearance(context,tvDate);
            AppUtils.applyTextAppearance(context,tvMessage);
            AppUtils.applyTextAppearance(context,tvTitle);
            AppUtils.setTextAppearance(context,tvTime);
            AppUtils.setTextAppearance(context,tvNumber);

            tvTitle.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            tvTime.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            tvNumber.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            tvMessage.setTextColor(Color.rgb(0x00, 0x00, 0x00));

            String strNumber = db.getString("address");
            
            // The type column holds a number as text. A non-numeric value throws into the outer
            // catch, which logs it and returns the view.
            int iType = Integer.parseInt(db.getString("type"));
            String strMessage = db.getText("body");
            
            Date callDate =  new Date(db.getLong("date"));
            String rDate1 = dateFormat.format(callDate);
            String timestr = new SimpleDateFormat("h:mm a").format(callDate);
          	
           	// A header appears only on the first row of a day: when the previous row formats to
           	// the same yyyyMMdd key, the date line is hidden. Row 0 has no previous date, so it
           	// always shows a header.
           	if (previousCallDate != null && rDate1.compareTo(rPrevious)==0)
           	{
        		   tvDate.setVisibility(View.GONE);
           	}
            else
            {
            	tvDate.setVisibility(View.VISIBLE);
            	if (rDate1.compareTo(today) == 0)
                	 tvDate.setText(R.string.today); 
            	else
            	if (rDate1.compareTo(yesterday)==0)
            		tvDate.setText(R.string.yesterday); 
                else
               	    tvDate.setText(new SimpleDateFormat("(EEE) d MMM yyyy").format(callDate));
            }
           	
           	boolean inComing = true;
        	
            // Types 2 to 6 are drawn as outgoing, and 3 is labelled a draft below. Every other
            // value, including unexpected ones, counts as incoming.
            if (iType == 2 ||
            	iType == 3 ||
            	iType == 4 ||
            	iType == 5 ||
            	iType == 6)
            	inComing = false;
        	
            
        	Logger.log("getViewSMS strNumber/type:" + strNumber + "/" + iType);
        	Logger.log("getViewSMS inComing:" + inComing);
        	
        	
            // The address values -1 and -2 are replaced by the localized unknown label and mark
            // the row unknown, which forces the number-only title below.
            boolean unknown = false;
        	if (strNumber != null &&
        		(strNumber.compareTo("-1") ==0 ||
        		strNumber.compareTo("-2") ==0))
            {
          		unknown = true;
            	strNumber = context.getString(R.string.unknown);
            }
           	
            String name = "";
        	// Looks the contact up by the address, possibly already replaced. ci stays null when
        	// nothing is found, which leaves name empty.
        	ContactInfo ci = findContact(strNumber);

        	long contactId = -1;
        	if (ci != null)
        	{
        		 contactId = ci.contactId;
                 if (ci.contactId >= 0)
               	      name = ci.name;
        	}
        		  
        	if (ci != null)
            {
            	 contactId = ci.contactId;
            	 if (ci.contactId >= 0)
            	      name = ci.name;
            }
            
            // For drafts, or when there is no usable name, the title carries the draft label or
            // the number and the separate number line is hidden. Otherwise the name is the title
            // and the number appears below it.
            if (iType == 3 ||
            	unknown ||
        	    AppUtils.isNullOrEmpty(name) ||
        	    AppUtils.isNullOrEmpty(strNumber))
        	{
            	if (iType == 3)
            		tvTitle.setText(R.string.draft);
            	else
            	   tvTitle.setText(strNumber);
        		tvNumber.setVisibility(View.INVISIBLE);	
        	}
        	else
        	{
        		tvTitle.setText(name);
        		tvNumber.setText(strNumber);
        		tvNumber.setVisibility(View.VISIBLE);	
        	}

           	tvTime.setText(timestr);
            tvMessage.setText(strMessage);
            
        	
            try
            {
        	 // The tag lets SmsRowClickListener find this row's cursor position when the bubble is
        	 // tapped.
        	 background.setTag(i);
        	 background.setOnClickListener(new SmsRowClickListener(this)); 
            
        	byte[] bb = null;
       	    
        	// contactId is set only from a non-null ci, so a value of 0 or more guarantees ci
        	// exists and its cached photo can be read.
        	if (contactId >= 0)
       			bb = ci.photo;
       		
        	// Incoming rows align right, show the right-hand photo and take the chat_msg_outgoing
        	// background. Other rows align left and take chat_msg_incomming.
        	if (inComing)
    		{
		        msgInner.setGravity(Gravity.RIGHT);
		        tvTitle.setGravity(Gravity.RIGHT);
		        tvTime.setGravity(Gravity.RIGHT);
		        tvNumber.setGravity(Gravity.RIGHT);
    			
        		contactPhoto.setVisibility(View.GONE);	
        		contactPhotoRight.setVisibility(View.VISIBLE);
        		
	        	if ((bb == null))
        			contactPhotoRight.setImageResource(R.drawable.contactdefault);
				else
					contactPhotoRight.setImageBitmap(BitmapFactory.decodeByteArray(bb, 0, bb.length));
			 
			    background.setBackgroundResource(R.layout.chat_msg_outgoing);
    			}
    			else
    			{	
    		        msgInner.setGravity(Gravity.LEFT);
		            tvTitle.setGravity(Gravity.LEFT);
		            tvTime.setGravity(Gravity.LEFT);
		            tvNumber.setGravity(Gravity.LEFT);
    			
		            
		            // The left photo shows only when the adapter's number is null or empty. The
		            // right photo is always hidden on this branch.
		            if (AppUtils.isNullOrEmpty(number))
		            	contactPhoto.setVisibility(View.VISIBLE);
		            else
		            	contactPhoto.setVisibility(View.GONE);	
		        	
				    contactPhotoRight.setVisibility(View.GONE);
	         	
			    if ((bb == null))
					contactPhoto.setImageResource(R.drawable.contactdefault);
			    else
					contactPhoto.setImageBitmap(BitmapFactory.decodeByteArray(bb, 0, bb.length));
			 
			 	background.setBackgroundResource(R.layout.chat_msg_incomming);
    			}
            }
            catch (Exception e1) 
				{
					Logger.log("Get Contact Photo Error:" + e1.getMessage());
				}
        }
        catch (Exception e) 
        {
        	Logger.log("getViewSMS getView Error:" + e.getMessage());
        }
        
        return convertView;
    }
    
    
    
    /**
     * Fills a call-log row the same way as buildSmsRow: it reuses or inflates contact_call_log_row
     * and works out the day header from the previous row. It then sets the icons, title, number,
     * time, duration and photo.
     */
    private View buildCallRow(int i, View convertView, ViewGroup parent) {
        try
        {
    		if(convertView == null) 
	        {
        	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	    convertView = (LinearLayout)inflater.inflate(R.layout.contact_call_log_row, null);
	        }

           	Date previousCallDate = null;
            String rPrevious = null;

            if (i > 0)
            {
                db.moveToPosition(i-1);
                previousCallDate =  new Date(db.getLong("date"));
                rPrevious = dateFormat.format(previousCallDate);
            }
            
            
            // The listener is attached before the cursor moves back to i. This is harmless because
            // it reads the cursor itself at click time, using the position tag.
            convertView.findViewById(R.id.ll_background).setTag(i);
            convertView.findViewById(R.id.ll_background).setOnClickListener(new CallRowClickListener(this));
        	
        	 db.moveToPosition(i);
        	 
        	 
             
        	 TextView tvDate = (TextView) convertView
          	   .findViewById(R.id.tv_date);
             
        	 ImageView photo = (ImageView) convertView
        	 	.findViewById(R.id.img_photo);
        	 
             ImageView callType = (ImageView) convertView
                 .findViewById(R.id.img_call_type);

             ImageView callStatus = (ImageView) convertView
                 .findViewById(R.id.img_call_status);
             
             TextView tvTitle = (TextView) convertView
                 .findViewById(R.id.tv_title);
             
             TextView tvTime = (TextView) convertView
                 .findViewById(R.id.tv_time);
             
             TextView tvNumber = (TextView) convertView
             	.findViewById(R.id.tv_number);

             TextView tvDuration = (TextView) convertView
             	.findViewById(R.id.tv_duration);

             
             AppUtils.setTextAppearance(context,tvDate);
             AppUtils.applyTextAppearance(context,tvTitle);
             AppUtils.setTextAppearance(context,tvTime);
             AppUtils.setTextAppearance(context,tvNumber);
             AppUtils.setTextAppearance(context,tvDuration);
             
             
             // Text colors follow AppUtils.isSyncModeAuto: a black title with dark gray details in
             // one case, a white title with gray details in the other.
             if (AppUtils.isSyncModeAuto())
             {
            	 tvTitle.setTextColor(Color.rgb(0x00, 0x00, 0x00));
            	 tvTime.setTextColor(Color.DKGRAY);
            	 tvNumber.setTextColor(Color.DKGRAY);
            	 tvDuration.setTextColor(Color.DKGRAY);
             }
             else
             {
            	 tvTitle.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
            	 tvTime.setTextColor(Color.GRAY);
            	 tvNumber.setTextColor(Color.GRAY);
            	 tvDuration.setTextColor(Color.GRAY);
             }
             
             
             SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");  
             
             
             Date callDate =  new Date(db.getLong("date"));
             String timestr = timeFormat.format(callDate);
    		 
             String fDuration = db.getString("duration");

             // Duration and type are stored as text. A non-numeric value throws into the outer
             // catch.
             int duration = Integer.parseInt(fDuration);
             
             String strType = db.getString("type");

             int itype = Integer.parseInt(strType);
             
             
             String name = db.getString("name");
             
             String strNumber = db.getString("number");
             
             
            	 
             
             // Same header rule as for SMS rows: the date line is shown unless the previous row
             // falls on the same yyyyMMdd day.
             if (!(previousCallDate != null && 
            	  (dateFormat.format(callDate).compareTo(dateFormat.format(previousCallDate)) == 0)))
         	 {	   
            	
            	 tvDate.setVisibility(View.VISIBLE);
            	 
            	 if (dateFormat.format(callDate).compareTo(today)==0)
                	 tvDate.setText(R.string.today); 
            	 else
            	 if (dateFormat.format(callDate).compareTo(yesterday)==0)
                	tvDate.setText(R.string.yesterday); 
            	 else
                    tvDate.setText(new SimpleDateFormat("(EEE) d MMM yyyy").format(callDate));
             
         	 }
             else
        	 {
            	 tvDate.setVisibility(View.GONE);
        	 }	
             
             boolean unknown = AppUtils.isNullOrEmpty(strNumber);
             if (unknown)
             {
            	strNumber = context.getString(R.string.unknown);
             }
             
             // The values -1 and -2 are replaced by the unknown label, and the title then shows
             // that label alone.
             unknown = AppUtils.isNullOrEmpty(strNumber) ||
        		 strNumber.compareTo("-1") ==0 ||
        		 strNumber.compareTo("-2")==0;
             
             if (unknown)
           	 {
            	strNumber = context.getString(R.string.unknown);
           	 }
             
             // Defaults for types the switch does not handle: the outgoing arrow with the status
             // icon hidden.
             callStatus.setVisibility(View.INVISIBLE);
             callType.setBackgroundResource(R.drawable.arr_out);

             Logger.log("strNumber/type:" + strNumber + "/" + itype);
             switch(itype) {
             case CallLog.Calls.INCOMING_TYPE :
            	 callType.setBackgroundResource(R.drawable.arr_in);
                 break;
                 
             case CallLog.Calls.OUTGOING_TYPE :
            	 callType.setBackgroundResource(R.drawable.arr_out);
                 break;

             // A missed call uses the incoming arrow plus the visible status icon.
             case CallLog.Calls.MISSED_TYPE :
            	 callType.setBackgroundResource(R.drawable.arr_in);
                 callStatus.setVisibility(View.VISIBLE);
                 break;
             }
             
             long contactId = -1;
             
             
             // A cached or newly found contact overrides the name stored in the call row.
             ContactInfo ci = findContact(strNumber);
            
         	 if (ci != null)
         	 {
         		 contactId = ci.contactId;
                 if (ci.contactId >= 0)
               	      name = ci.name;
         	 }
             
             if (unknown)
             {
            	 tvTitle.setText(strNumber);
            	 tvNumber.setVisibility(View.INVISIBLE);	
            	 tvTime.setText(timestr);
            	 
             }
             else
             if (!AppUtils.isNullOrEmpty(name))   
             {
            	 tvTitle.setText(name);
            	 tvNumber.setText(strNumber);
            	 tvTime.setText(timestr);
            	 tvNumber.setVisibility(View.VISIBLE);	
             }
             else
             {
            	 tvTitle.setText(strNumber);
            	 tvNumber.setVisibility(View.INVISIBLE);	
            	 tvTime.setText(timestr);
             }
             
             // A zero or negative duration hides the duration text and shows the status icon.
             if (duration <= 0)
             {
        	   callStatus.setVisibility(View.VISIBLE);
        	   tvDuration.setVisibility(View.INVISIBLE);	
             }
             else
             {
        	   tvDuration.setVisibility(View.VISIBLE);	
        	 
             }
             
             // Over 60 seconds the duration is rounded up to whole minutes: 61 s gives ceil(1.02)
             // = 2, shown as (2m). Exactly 60 s stays as (60s).
             if (duration > 60)
            	 tvDuration.setText(" (" + (int)Math.ceil(duration/60.0) + "m)");
             else
            	 tvDuration.setText(" (" + duration + "s)");
             
        	try
            {
				
				byte[] bb = null;
			    
				// Photo bytes come only from a found contact. Otherwise the default picture is
				// set, so a recycled view does not keep an earlier photo.
				if (contactId >= 0)
				{
					bb = ci.photo;
				}
				 
				
				if ((bb == null))
					photo.setImageResource(R.drawable.contactdefault);
				else
				{
					photo.setImageBitmap(BitmapFactory.decodeByteArray(bb, 0, bb.length));
				}
            }
            catch (Exception e1) 
				{
					Logger.log("Get Contact Photo Error:" + e1.getMessage());
				}
             
        }
        catch (Exception e) 
        {
        	Logger.log("getViewCall getView Error:" + e.getMessage());
        }
        
        return convertView;
    }
    
 
    
    /**
     * Returns the contact for a number from the cache, or looks it up with WidgetHelper on a miss.
     * Only results with contactId 0 or more are cached, together with their photo, so an unmatched
     * number is looked up again for every row. Null input, a failed lookup or an exception gives
     * null.
     */
    private ContactInfo findContact(String strNumber)
    {
    	if (strNumber ==null)
    		return null;
    	try
        {
    		int found = -1;
        	for (int i = 0; i< contacts.size();i++)
        	{
        		if (AppUtils.isEqualNullSafe(contacts.get(i).number,strNumber))
    			{
    				found = i;
    				break;
    			}	
        	}
        	if (found >=0)
        	{
        		return contacts.get(found);
        	}
        	else
        	{
        		ContactInfo ci = new ContactInfo();
        		WidgetHelper.lookupContactName(strNumber,ci,context);
                if (ci.contactId >= 0)
                {
                	// When more than 10 entries are held, the oldest is dropped before adding. The
                	// cache therefore peaks at 11: at size 10 it grows to 11, and at 11 it drops
                	// to 10 and grows back.
                	if (contacts.size() > 10)
                		contacts.remove(0);
                	
                	ci.photo = photoLoader.getContactPhotoByContactId(ci.contactId);
                	contacts.add(ci);
                	return ci;
                }
                else
                	return null;

        	}	

            
    	}	
    	catch(Exception ex)
        {
        	Logger.log(" getContactLookUp Error:" + ex.getMessage());
        }
    	return null;
    }

    

    /**
     * Mode 0 draws call rows; any other mode draws SMS rows.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (mode == 0)
    		return this.buildCallRow(position, convertView, parent);
    	else
    		return this.buildSmsRow(position, convertView, parent);
    }
 
    /**
     * Builds the row popup. Its item ids 1 to 5 are the actionId values that
     * CallLogMenuActionListener dispatches on, and nothing is shown when no item was added.
     */
    void showMenu(final long rowId,final String number,String text,View v) {
    	
    	try
        {
    		Logger.log("ShowMenu rowid:" + rowId);
    		
    		PopupMenu pop = new PopupMenu(context,1);
    		
    		
    		boolean dropDown = true;
    		
	    	boolean show = false;
	    	
    		pop.dropdownMode = dropDown;
    		
    		// The call, text and add-contact items need a real number, so they are left out for an
    		// empty number and for the values -1 and -2.
    		if (!AppUtils.isNullOrEmpty(number) && 
    			number.compareTo("-1") !=0 &&
    			number.compareTo("-2") !=0)
    		{
    			pop.addActionItem(new ActionMenuItem(1, context.getString(R.string.flag_call), context.getResources().getDrawable(R.drawable.voice)));
    	    	pop.addActionItem(new ActionMenuItem(2, context.getString(R.string.send_text_message), context.getResources().getDrawable(R.drawable.message)));
    	    	pop.addActionItem(new ActionMenuItem(3, context.getString(R.string.addtocontact),context.getResources().getDrawable(R.drawable.contacts32)));
    	    	show = true;
    		}
    			
    		// Delete is offered only in mode 0. Copy is offered only in mode 1 with non-empty
    		// text, and call rows always pass null text.
    		if (mode == 0)
            {
    			pop.addActionItem(new ActionMenuItem(4,context.getString(R.string.menu_delete),context.getResources().getDrawable(R.drawable.delete32)));
    			show = true;
            }	
   		
    		if (mode == 1 && 
    			!AppUtils.isNullOrEmpty(text))
    		{
    			pop.addActionItem(new ActionMenuItem(5, context.getString(R.string.copy)));
    			show = true;
    		}	
    		
    		if (!show)
    			return;
    		
    		pop.showAtAnchor(v);
    		pop.setAnimStyle(4);
    		// The listener keeps the number, rowId and text from this click, so the chosen action
    		// does not depend on where the shared cursor is by then.
    		pop.setOnActionItemClickListener(new CallLogMenuActionListener(this,number,rowId,text));
    		
        }
        catch (Exception e)
        {
        	Logger.log("ShowSettings Error:" + e.getMessage());
        }
    }

}
