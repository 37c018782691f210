/*
 * Holds one row for a link list: a row id, type code, title, subtitle and date text, plus public
 * display fields. The getters turn a null title or date into an empty string, and getDisplayTitle
 * adds a formatted date for some types.
 */
package com.talvevo.vcorganizer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LinkItem {
	
	private int type = 0;
	private long rowId=-1;
	public String link = null;
	private String title = "";
	private String subtitle = "";
	public String location = "";
	public String category = "";
	public String dateText = "";
	public boolean selected = false;
	SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
	int hashSeed = -1433892728;


	public LinkItem(long _rowId, String _title, String _subtitle, int _type) {

		rowId = _rowId;
		title = _title;
		subtitle = _subtitle;
		type = _type;

	}
	
	public int getType(){

		return type;
		
	}



	public String getDateText() {
		
		if (this.dateText==null)
			return "";
		else
			return dateText;

	}

	public String getTitle() {
		
		if (this.title==null)
			return "";
		else
			return title;

	}

	public String getDisplayTitle() {
		
		try{
			
			String dTitle = title;
			
			if (dTitle==null)
				dTitle = "";
			
			// A date is appended only when LinkUtils.defaultLinkState is 0 or 13, and only for
			// types 1 and 0 with an in-range date. Type 1 text is parsed by parseDate2 and type 0
			// text by parseDateKey.
			if (LinkUtils.defaultLinkState != 0
					&& LinkUtils.defaultLinkState != 13){
				
				return dTitle;
				
			}
			
			if (type == 1 && !AppUtils.isDateOutOfRange(dateText)){
				
				Calendar cal = AppUtils.parseDate2(dateText);
				dTitle = dTitle + " (" + dateFormat.format(cal.getTime()) + ")";
				
			} else if (type == 0 && !AppUtils.isDateOutOfRange(dateText)){
					
				Calendar cal = AppUtils.parseDateKey(dateText);
				dTitle = dTitle + " (" + dateFormat.format(cal.getTime()) + ")";
					
			}	
			
			return dTitle;
			
		} catch (Exception e) {

			// A parse failure returns the raw title, which may be null.
			return title;
			
		}

		

	}


	public long getRowId() {

		return rowId;
		
	}

}
