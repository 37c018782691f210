/*
 * Builds the section index for a contact list. The constructor walks every contact once, derives a
 * label for each row from the current sort code, and records the label and the row number whenever
 * the label changes. labels and indexPositions are parallel lists, so section i shows labels[i]
 * and jumps to row indexPositions[i]. The shared cursor is moved back to its starting record after
 * the walk.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactIndexAdapter extends BaseAdapter {
	ContactDatabase contacts;
	int sortBy;
	
	ArrayList<String> labels = new ArrayList<String>();
	ArrayList<Integer> indexPositions = new ArrayList<Integer>();
	private Context context;
	
	public ContactIndexAdapter(Context context, ContactDatabase contacts, int currentSortBy, String strGotoIndex) {
		this.context = context;
		this.contacts = contacts;

		int apiLevel = AppUtils.getContactApiLevel();
		
		// Saved so the cursor can be returned here after the walk moves it.
		int iCurrentRecord = this.contacts.getPosition();
		sortBy = currentSortBy;
		try{
			Logger.log("ContactIndexAdapter strGotoIndex:" + strGotoIndex);	
			Logger.log("ContactIndexAdapter currentSortBy:" + currentSortBy);
			
			String strFirstNameList = "";
			String strPrevFirstNameList = "";
			String firstName = "";
			String middleName = "";
			String lastName = "";
			
			String googleFileAs = "";
			String fullName = "";
			String strCompanyName = "";
			
			labels.clear();
			indexPositions.clear();

			int iRecordNo = 0;
			
			this.contacts.moveToFirst();
			
			while(this.contacts.isAfterLast()==false){
				// At API level 1 only FullName is read; the name parts keep their initial "" for
				// every row.
				if(apiLevel == 1)
				{
					fullName = this.contacts.getValue("FullName");
				}
				else
				{
					fullName = this.contacts.getValue("FullName");
					firstName = this.contacts.getValue("FirstName");
					middleName = this.contacts.getValue("MiddleName");
					lastName = this.contacts.getValue("LastName");
					googleFileAs = this.contacts.getValue("FileAs");
				}
					
				strCompanyName = this.contacts.getValue("CompanyName");
				
			// Sort code 2 labels rows by the "name" column and code 9 by MailingAddressCountry,
			// using the whole value rather than its first letter; empty values become placeholders
			// that never start a section.
			if(currentSortBy == 2)
			{
				strFirstNameList =  this.contacts.getValue("name");
				if(AppUtils.isNullOrEmpty(strFirstNameList))
					strFirstNameList = "Not Categorized";
			}
			else if(currentSortBy == 9){
				strFirstNameList = this.contacts.getValue("MailingAddressCountry");
				if(AppUtils.isNullOrEmpty(strFirstNameList)) strFirstNameList = "#";
			}
			else
			{
					if(currentSortBy == 4)
						strFirstNameList = strCompanyName;
					else if (currentSortBy == 14)
						strFirstNameList = this.contacts.getValue("FileAs");
					else
					{
						strFirstNameList = AppUtils.formatFullName(currentSortBy, firstName, middleName, lastName, fullName);
					
						if(AppUtils.isNullOrEmpty(strFirstNameList))
							strFirstNameList = strCompanyName;
					}
	
					// For codes 5, 7, 14 and 4, a row whose own sort field is empty gets "#", even
					// if the formatted name fell back to another value.
					if((currentSortBy == 5 && AppUtils.isNullOrEmpty(firstName)) ||
							(currentSortBy == 7 && AppUtils.isNullOrEmpty(lastName)) ||
							(currentSortBy == 14 && AppUtils.isNullOrEmpty(googleFileAs)) ||
							(currentSortBy == 4 && AppUtils.isNullOrEmpty(strCompanyName))){
						strFirstNameList = "";
					}

					// Other codes keep only the first character, upper-cased, so "smith" gives
					// "S".
					if(AppUtils.isNullOrEmpty(strFirstNameList)) 
						strFirstNameList = "#";
					else
						strFirstNameList = strFirstNameList.substring(0, 1).toUpperCase();

			}
				//Uncategorize should never be added to the list and its position.
				if(strFirstNameList.compareTo("Not Categorized") == 0)
					strFirstNameList = strPrevFirstNameList;
				else if(strFirstNameList.compareTo("#") == 0)
					strFirstNameList = strPrevFirstNameList;
				else if(strFirstNameList.toLowerCase().compareTo(strPrevFirstNameList.toLowerCase()) == 0) 
					strFirstNameList = strPrevFirstNameList;
				else {    
					// A section is added only when the label differs from the previous row's,
					// ignoring case; placeholders take the previous label and so extend the
					// current section. For example, rows Adam, alice, #, Bob give A at row 0 and B
					// at row 3.
					labels.add(strFirstNameList);
					indexPositions.add(iRecordNo);
				}

			strPrevFirstNameList = strFirstNameList;
			iRecordNo++;
			this.contacts.moveToNext();		
		}
		
		try{
			this.contacts.moveToPosition(iCurrentRecord);
		}catch(Exception ex)
		{
			Logger.log("ContactIndexAdapter CursorMoveToPosition (" + iCurrentRecord + ") Error:" + ex.getMessage());
		}
		
	}catch(Exception ex)
	{
		Logger.log("ContactIndexAdapter Error:" + ex.getMessage());
	}

	}
	
	/**
	 * A section number out of range returns row 0 instead of throwing.
	 */
	public int getIndexPosition(int section) {
		try
		{
			return indexPositions.get(section);
		}catch(Exception ex)
		{
			return 0;
		}
	}
	
	public String getSectionTitle(int position)
	{
		return labels.get(position);
	}
	
	public int getCount() {
		if(labels == null)
			return 0;
		else
			return labels.size();
	}

	public Object getItem(int position) {
		return getSectionTitle(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = new TextView(context);

			try{
				textView.setTextSize(22);
				
				// Sort codes 2 and 9, whose labels are whole values, get a 50 minimum height
				// instead of 40.
				if(sortBy == 2 || sortBy == 9)
					textView.setMinHeight(50);
				else
					textView.setMinHeight(40);
				textView.setTextColor(android.graphics.Color.GRAY);
				textView.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL);
	
				textView.setText(labels.get(position));
			}
			catch(Exception ex)
			{
				Logger.log("ContactIndexAdapter getView (" + position + ") error:" + ex.getMessage());
			}
		
		return textView;
	}
}
