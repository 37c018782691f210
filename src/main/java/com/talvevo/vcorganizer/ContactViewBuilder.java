/*
 * Builds a contact's read-only detail screen, the SQL filter and sort strings for the contact
 * list, and a few screen-size helpers. showContactDetails adds one vertical container, then for
 * each field group adds a header and the rows from addDetailRow; each row returns 1 only when it
 * was actually added, so a group's header is hidden when its sum stays 0. executeDisplayQuery
 * joins search text (through getSearchWhere), export, flag, favorite and index-letter filters into
 * one WHERE string, picks an ORDER BY by sortBy, then calls contactObj.query and
 * contactObj.refresh in that order. versionBuffer is static state shared by every caller for the
 * life of the process and is changed only through addVersion, removeVersion and
 * clearVersionBuffer.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TreeMap;

/**
 * Has only static members, so it is used without instances; its shared state is the two static
 * TreeMaps below.
 */
public class ContactViewBuilder {


	/**
	 * Appends one row (an optional title above the value) to layoutCompose and returns 1, or
	 * returns 0 when nothing was added. dateFormateMode 3 shows a long date, 5 a long date plus
	 * whole years elapsed, and 4 a long date with time; any other mode, such as 0 or 1, shows the
	 * text unchanged. isLinkable 1 adds general links, 2 adds address links, and other values add
	 * none.
	 */
	private static int addDetailRow(Activity act,ContentContact contentContactObj,String strtitle,
			String strData,int dateFormateMode,LinearLayout layoutCompose,int isLinkable,String highlightstring) {

		try
		{
			// Empty data adds no row and returns 0, which keeps the caller's group counter at zero
			// so the group header can be hidden.
			if(AppUtils.isNullOrEmpty(strData))
				return 0;

			// Each row gets its own vertical layout, so the title sits directly above its value.
			LinearLayout linear =new LinearLayout(act);
			linear.setOrientation(LinearLayout.VERTICAL);

			if(dateFormateMode==3 ||dateFormateMode==5)
			{
				int intYear=-1;
				if(AppUtils.isNullOrEmpty(strData))	return 0;
				else
				{
					// A date outside the accepted range drops the whole row instead of showing the
					// raw stored text.
					if(AppUtils.isDateOutOfRange(strData))	return 0;						

					SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.longDateFormat);							 
					// An exception from parsing or formatting goes to the catch below, which logs
					// it and returns 0, so an unreadable date hides its row.
					Calendar cal = AppUtils.parseDate2(strData);						
					strData = sdf.format(cal.getTime());
					// getNumOfYears returns -1 for a start date still in the future, so the suffix
					// is added only for past dates; a date that has come round 30 times shows "(30
					// yrs)".
					if(dateFormateMode==5		)
					{
						intYear=ContactViewBuilder.getNumOfYears(cal);
						if(intYear>=0)
						{
							strData = strData+ " ("+intYear+" yrs)";
						}
					}
				}
			}
			// Mode 4 parses with parseDateKey rather than parseDate2, so the stored value for
			// reminders is read in a different form from plain dates.
			if(dateFormateMode==4)
			{
				if(AppUtils.isNullOrEmpty(strData))	return 0;
				else
				{
					if(AppUtils.isDateOutOfRange(strData))	return 0;							
					SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.longDateFormat + " " +AppUtils.timeFormat);				       
					Calendar cal = AppUtils.parseDateKey(strData);

					strData = sdf.format(cal.getTime());				
				}
			}

			// An empty title adds no title view; the notes section relies on this to show its text
			// without a label.
			if(!AppUtils.isNullOrEmpty(strtitle))
			{
				TextView tvTitle =new TextView(act);
				tvTitle.setText(strtitle);
				if(AppUtils.isTabletScreen(act))
					tvTitle.setTextAppearance(act,android.R.style.TextAppearance_Medium);
				else
					tvTitle.setTextAppearance(act,android.R.style.TextAppearance_Small);
				// The label color depends on the sync mode, so the same screen looks slightly
				// different when auto sync is on.
				tvTitle.setTextColor(AppUtils.isSyncModeAuto() ? Color.DKGRAY : Color.GRAY);
				tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				linear.addView(tvTitle);
			}

			TextView tvDetail =new TextView(act);
			// The text is set through setTextHighlight together with highlightstring instead of
			// setText, so the value view gets its content from that helper.
			AppUtils.setTextHighlight(tvDetail, strData, highlightstring);
			if(AppUtils.isTabletScreen(act))
				tvDetail.setTextAppearance(act,android.R.style.TextAppearance_Large);
			else
				tvDetail.setTextAppearance(act,android.R.style.TextAppearance_Medium);

			tvDetail.setBackgroundResource(R.drawable.custom_bar_text_bg);

			// Each value view is registered for the context menu of contentContactObj, so a long
			// press on any detail can open that menu.
			contentContactObj.registerForContextMenu(tvDetail);

			// The two link checks exclude each other by value; 0, the public overload's default,
			// leaves the text plain.
			if(isLinkable==1)
				AppUtils.addLinks(tvDetail,true);

			if(isLinkable==2)
				AppUtils.addLinksToAddress(tvDetail);

			tvDetail.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);


			linear.addView(tvDetail);
			// Each row gets a vertical margin of the sp4 dimension above and below and only wraps
			// its content.
			int py = act.getResources().getDimensionPixelSize(R.dimen.sp4);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, py, 0, py);
			layoutCompose.addView(linear,lp);

			return 1;
		}
		catch(Exception ex)
		{
			// A failure is logged and falls through to return 0, so one bad field hides itself
			// instead of stopping the whole detail screen.
			Logger.log("addDetailRow Error:"+ex.getMessage());
		}

		return 0;
	}

	/**
	 * Public form for plain rows, passing isLinkable 0 so no links are added.
	 */
	public static int addDetailRow(Activity act, ContentContact contentContactObj,String strtitle, 
			String strData, int dateFormateMode, LinearLayout layoutCompose, 
			String highlightstring) {

		return ContactViewBuilder.addDetailRow(act,contentContactObj,strtitle,strData,dateFormateMode,layoutCompose,0,highlightstring);
	}



	public static final TreeMap<Long,Integer> versionIndex = new TreeMap<Long, Integer>();
	/**
	 * Maps a raw contact id to a version number; being static, entries persist across screens
	 * until removed or cleared.
	 */
	public static final TreeMap<Long,Integer> versionBuffer = new TreeMap<Long,Integer>();
	/**
	 * Returns a text size that depends on screen height and tablet detection; type 1 gets the
	 * smaller size and any other type the larger. A non-tablet screen 800 pixels high gets 16 for
	 * type 1 and 22 otherwise, while any screen 480 pixels high or less gets 14 or 18.
	 */
	public static int getTextSize(Context act,int type) {
		if( act.getResources().getDisplayMetrics().heightPixels > 480)
		{
			if(AppUtils.isTabletScreen(act))
			{
				if(type==1)
					return 20;
				else
					return 24;
			}
			else
			{
				if(type==1)
					return 16;
				else
					return 22;
			}
		}
		else
		{
			if(type==1)
				return 14;
			else
				return 18;
		}
	}
	
	
	/**
	 * Counts whole years from startDate to now by adding one year to a clone until it passes now,
	 * starting from -1. A start three years and one month back loops four times and returns 3; a
	 * start earlier today returns 0; a future start never enters the loop and returns -1. The loop
	 * stops once the count reaches 300, which bounds the work for very old dates.
	 */
	private static int getNumOfYears(Calendar startDate) {
		int intYears=-1;
		try
		{
			  Calendar now = Calendar.getInstance();  
			  
			    // Working on a clone keeps the caller's Calendar unchanged while years are added.
			    Calendar tempA = (Calendar) startDate.clone();
			    
			    
			    while ((tempA.after(now) == false) && (intYears < 300) ) {
			    	tempA.add(Calendar.YEAR, 1);
			        
			    	intYears = intYears +1;
			    }			    
		} 
		catch(Exception ex)
		{
			Logger.log("getNumOfYears Error:"+ex.getMessage());
		}
		return intYears;
	}
	/**
	 * Shorthand for a plain, non-private group header.
	 */
	private static LinearLayout createHeaderLayout(Activity detailContact,String title)
	{    
		return ContactViewBuilder.createHeaderLayout(detailContact, title,false,false);		
	}
	
	/**
	 * A private header is built as a group bar with the private-contact icon; otherwise a plain
	 * container layout carrying the title is returned.
	 */
	private static LinearLayout createHeaderLayout(Activity detailContact,String title,boolean h3, boolean isPrivate)
	{
		if(isPrivate)
			return AppUtils.createGroupBar(detailContact, title, R.drawable.privatecontact, null, true);
		else
			return AppUtils.createContainerLayout(detailContact, title);

	}
	
	/**
	 * Joins one address kind into a single comma-separated line: mode 0 is business, 1 home and 2
	 * other; any other mode leaves every part empty and returns an empty string. Parts are joined
	 * in the order street, city, state, postal code, country, and empty parts are skipped, so
	 * street S, no city, state T, no postal code and country U give "S,T,U".
	 */
	private static String getAddress(ContactDatabase contactObj,int mode)
	{
		String strStreet="";
		String strCity="";
		String strState="";
		String strCountry="";
		String strPostalCode="";

		try{
			switch(mode)
			{
			case 0:
				strStreet = contactObj.getValue("BusinessAddressStreet");

				strCity = contactObj.getValue("BusinessAddressCity");

				strState = contactObj.getValue("BusinessAddressState");

				strCountry = contactObj.getValue("BusinessAddressCountry");

				strPostalCode = contactObj.getValue("BusinessAddressPostalCode");

				break;

			case 1:
				strStreet = contactObj.getValue("HomeAddressStreet");

				strCity = contactObj.getValue("HomeAddressCity");

				strState = contactObj.getValue("HomeAddressState");

				strCountry = contactObj.getValue("HomeAddressCountry");

				strPostalCode = contactObj.getValue("HomeAddressPostalCode");

				break;

			case 2:
				strStreet = contactObj.getValue("OtherAddressStreet");
				strCity = contactObj.getValue("OtherAddressCity");
				strState = contactObj.getValue("OtherAddressState");
				strCountry = contactObj.getValue("OtherAddressCountry");
				strPostalCode = contactObj.getValue("OtherAddressPostalCode");
				break;
			}

			// A null street becomes "" so that when every part is empty the chain below returns ""
			// instead of null, and addDetailRow then skips the row.
			if(AppUtils.isNullOrEmpty(strStreet))	strStreet = "";
			// Each step folds everything gathered so far into the next part's variable, so strCity
			// holds street plus city, strState holds through state, and the finished line ends up
			// in strCountry.
			if(!AppUtils.isNullOrEmpty(strCity))
			{
				if(!AppUtils.isNullOrEmpty(strStreet))
				{
					strCity = strStreet	+"," +strCity;
				}
			}
			else
				strCity = strStreet;
			if(!AppUtils.isNullOrEmpty(strState))
			{
				if(!AppUtils.isNullOrEmpty(strCity))
				{
					strState = strCity	+"," +strState;
				}
			}
			else
				strState = strCity;

			if(!AppUtils.isNullOrEmpty(strPostalCode))
			{
				if(!AppUtils.isNullOrEmpty(strState))
				{
					strPostalCode = strState +"," +strPostalCode;
				}
			}
			else
				strPostalCode = strState;

			if(!AppUtils.isNullOrEmpty(strCountry))
			{
				if(!AppUtils.isNullOrEmpty(strPostalCode))
				{
					strCountry = strPostalCode +"," +strCountry;
				}
			}
			else
				strCountry = strPostalCode;

			return strCountry;		
		}
		catch(Exception ex)
		{
			Logger.log("getAddress Error:"+ex.getMessage());
		}
		return "";
	}

	/**
	 * Returns a parenthesized OR of case-insensitive LIKE tests over many contact columns, or ""
	 * for no filter. Spaces become % wildcards, so "ann lee" becomes like '%ann%lee%' and matches
	 * those words in that order with anything between them.
	 */
	public static String getSearchWhere(ContactDatabase contactObj,String searchString ) {
		try
		{
			if(AppUtils.isNullOrEmpty(searchString))
				return "";
			
			// A lone "%" would match every row, so it is treated as no search at all.
			if(searchString.compareTo("%")==0) return "";


			searchString = searchString.trim();
			// Doubling single quotes keeps the term inside its SQL string literal.
			searchString = searchString.replace("'", "''");

			String strWhereValue=" like '%"+searchString.replace(" ", "%")+"%' COLLATE NOCASE  ";
			String strWhere = "";

			// Notes are searched only when checkedFlag is set; when encryptionMode is 1 the match
			// is done by findMatchingIds and its id list becomes an _id IN test, and an empty list
			// adds nothing.
			if(AppUtils.checkedFlag)
			{
				if(AppUtils.encryptionMode==1)
				{
					String encryptedIds = contactObj.findMatchingIds("contacts", searchString);
					if(!AppUtils.isNullOrEmpty(encryptedIds))
						strWhere = "contacts._id in (" + encryptedIds + ") or ";
				}
				else
					strWhere +="ContactNote"+strWhereValue +" or ";
			}

			// The optional notes clause is placed after the opening parenthesis, so it joins the
			// OR group instead of standing outside it.
			strWhere =" (" + strWhere;
			strWhere +="FirstName"+strWhereValue +" or ";
			strWhere +="LastName"+strWhereValue +" or ";
			strWhere +="MiddleName"+strWhereValue +" or ";
			strWhere +="Suffix"+strWhereValue +" or ";
			strWhere +="FullName"+strWhereValue +" or ";
			strWhere +="FileAs"+strWhereValue +" or ";
			strWhere +="CompanyName"+strWhereValue +" or ";
			strWhere +="JobTitle"+strWhereValue +" or ";
			strWhere +="Email1Address"+strWhereValue +" or ";
			strWhere +="Email2Address"+strWhereValue +" or ";
			strWhere +="HomeTelephoneNumber"+strWhereValue +" or ";
			strWhere +="BusinessTelephoneNumber"+strWhereValue +" or ";
			strWhere +="MobileTelephoneNumber"+strWhereValue +" or ";
			strWhere +="HomeFaxNumber"+strWhereValue +" or ";
			strWhere +="BusinessFaxNumber"+strWhereValue +" or ";
			strWhere +="HomeAddress"+strWhereValue +" or ";
			strWhere +="HomeAddressStreet"+strWhereValue +" or ";
			strWhere +="HomeAddressCity"+strWhereValue +" or ";
			strWhere +="HomeAddressState"+strWhereValue +" or ";
			strWhere +="HomeAddressPostalCode"+strWhereValue +" or ";
			strWhere +="HomeAddressCountry"+strWhereValue +" or ";
			strWhere +="WorkAddress"+strWhereValue +" or ";
			strWhere +="BusinessAddressStreet"+strWhereValue +" or ";
			strWhere +="BusinessAddressCity"+strWhereValue +" or ";
			strWhere +="BusinessAddressState"+strWhereValue +" or ";
			strWhere +="BusinessAddressPostalCode"+strWhereValue +" or ";
			strWhere +="BusinessAddressCountry"+strWhereValue +" or ";
			strWhere +="WebPage"+strWhereValue +" or ";
			strWhere +="Email3Address"+strWhereValue +" or ";
			strWhere +="Email1DisplayName"+strWhereValue +" or ";
			strWhere +="Email2DisplayName"+strWhereValue +" or ";
			strWhere +="Email3DisplayName"+strWhereValue +" or ";
			strWhere +="IMAddress"+strWhereValue +" or ";
			strWhere +="OtherAddressStreet"+strWhereValue +" or ";
			strWhere +="OtherAddressCity"+strWhereValue +" or ";
			strWhere +="OtherAddressState"+strWhereValue +" or ";
			strWhere +="OtherAddressPostalCode"+strWhereValue +" or ";
			strWhere +="OtherAddressCountry"+strWhereValue +" or ";
			
			
			strWhere +="MailingAddress"+strWhereValue +" or ";
			strWhere +="MailingAddressStreet"+strWhereValue +" or ";
			strWhere +="MailingAddressCity"+strWhereValue +" or ";
			strWhere +="MailingAddressState"+strWhereValue +" or ";
			strWhere +="MailingAddressPostalCode"+strWhereValue +" or ";
			strWhere +="MailingAddressCountry"+strWhereValue +" or ";
			
			strWhere +="AssistantTelephoneNumber"+strWhereValue +" or ";
			strWhere +="Business2TelephoneNumber"+strWhereValue +" or ";
			strWhere +="CallbackTelephoneNumber"+strWhereValue +" or ";
			strWhere +="CarTelephoneNumber"+strWhereValue +" or ";
			strWhere +="CompanyMainTelephoneNumber"+strWhereValue +" or ";
			strWhere +="Home2TelephoneNumber"+strWhereValue +" or ";
			strWhere +="ISDNNumber"+strWhereValue +" or ";
			strWhere +="OtherTelephoneNumber"+strWhereValue +" or ";
			strWhere +="OtherFaxNumber"+strWhereValue +" or ";
			strWhere +="PagerNumber"+strWhereValue +" or ";
			strWhere +="PrimaryTelephoneNumber"+strWhereValue +" or ";
			strWhere +="RadioTelephoneNumber"+strWhereValue +" or ";
			strWhere +="TelexNumber"+strWhereValue +" or ";
			strWhere +="TTYTDDTelephoneNumber"+strWhereValue +" or ";

			strWhere +="Department"+strWhereValue +" or ";
			strWhere +="OfficeLocation"+strWhereValue +" or ";
			strWhere +="Profession"+strWhereValue +" or ";
			strWhere +="ManagerName"+strWhereValue +" or ";
			strWhere +="AssistantName"+strWhereValue +" or ";
			strWhere +="NickName"+strWhereValue +" or ";
			strWhere +="Spouse"+strWhereValue +" or ";
			strWhere +="InternetFreeBusyAddress"+strWhereValue +" or ";
			
			strWhere +="MailingAddress"+strWhereValue +" or ";
			strWhere +="FlagRequest"+strWhereValue +" or ";
			// The last column has no trailing " or ", so the expression closes cleanly before the
			// parenthesis.
			strWhere +="Children"+strWhereValue;

			strWhere +=") ";
			return strWhere;
		}
		catch(Exception ex)
		{
			Logger.log("getSearchWhere Error:"+ex.getMessage());
		}
		return "";
	}

	public static void clearVersionBuffer()
	{
		versionBuffer.clear();
	}

	/**
	 * Removing an id that has no entry leaves the map unchanged.
	 */
	public static void removeVersion(long rawContactId)
	{
		try
		{
			versionBuffer.remove(rawContactId);
		}
		catch(Exception ex)
		{
			Logger.log("VersionBufferDelete Error:"+ex.getMessage());
		}
	}
	/**
	 * Stores the version for a raw contact id, replacing any earlier value; versions below -1 are
	 * ignored and not stored. The two log lines are written only when logging is enabled.
	 */
	public static void addVersion(long rawContactId ,int version)
	{
		try
		{
			
			if(Logger.isEnabled())
			{
				Logger.log("VersionBufferAdd raw_contact_id:"+rawContactId);
				
				Logger.log("VersionBufferAdd version:"+version);
			}
			
			if(version>=-1)
			{
				versionBuffer.put(rawContactId, version);
			}
		}
		catch(Exception ex)
		{
			Logger.log("VersionBufferAdd Error:"+ex.getMessage());
		}
	}
	/**
	 * Builds the detail layout of a contact, one section per field group.
	 */
	public static void showContactDetails(ContactDatabase contactObj,Activity detailContact,ContentContact contentContactObj,LinearLayout layoutRoot,long rid,String highlightString) {

		// The same layout params, with an sp10 top margin and full width, are reused for the
		// container and for every group header below.
		int py = detailContact.getResources().getDimensionPixelSize(R.dimen.sp10);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, py, 0, 0);
	
		LinearLayout layoutContainer =new LinearLayout(detailContact);
		layoutContainer.setOrientation(LinearLayout.VERTICAL);                              
		// Each call adds a new container to layoutRoot, so calling this twice on the same root
		// shows the details twice.
		layoutRoot.addView(layoutContainer,lp);



		String strData = "";
		try
		{
			contactObj.getValue("reminderset").compareTo("True");
		}
		catch(Exception ex)
		{}

		// Company and job title come first and sit under no group header.
		strData = contactObj.getValue("CompanyName");		    

		addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_company), strData, 0, layoutContainer,highlightString);

		strData = contactObj.getValue("JobTitle");
		addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_job), strData, 0, layoutContainer,highlightString);


		///////////////////////////////Starts Internet Group///////////////////////////////////////////////

		LinearLayout layoutInternet = ContactViewBuilder.createHeaderLayout(detailContact, detailContact.getString(R.string.internet));
		// The header is added before its rows, and the rows go into the same container after it,
		// so the header shows above them; it is hidden afterwards if its counter stays 0.
		layoutContainer.addView(layoutInternet,lp);
		int intInternetItems = 0;
		strData = contactObj.getValue("Email1Address");
		// Internet and phone values pass isLinkable 1, so they get links.
		intInternetItems += addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_email), strData, 0, layoutContainer,1,highlightString);
		strData = contactObj.getValue("Email2Address");
		intInternetItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_email1), strData, 0, layoutContainer,1,highlightString);
		strData = contactObj.getValue("Email3Address");
		intInternetItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_email2), strData, 0, layoutContainer,1,highlightString);

		strData = contactObj.getValue("WebPage");
		intInternetItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_webpage), strData, 0, layoutContainer,1,highlightString);

		strData = contactObj.getValue("IMAddress");
		intInternetItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_imaddress), strData, 0, layoutContainer,1,highlightString);

		if(intInternetItems==0)
			layoutInternet.setVisibility(View.GONE);
		///////////////////////////////Ends Internet Group///////////////////////////////////////////////

		///////////////////////////////Starts Phone Number Group///////////////////////////////////////////////
		LinearLayout layoutPhoneNumber = ContactViewBuilder.createHeaderLayout(detailContact, detailContact.getString(R.string.phone_number));
		layoutContainer.addView(layoutPhoneNumber,lp);
		int intPhoneNumberItems = 0;
		strData = contactObj.getValue("MobileTelephoneNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_TEL_MOBILE), strData, 0, layoutContainer,1,highlightString);

		strData = contactObj.getValue("HomeTelephoneNumber");		
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_TEL_HOME), strData, 0, layoutContainer,1,highlightString);

		strData = contactObj.getValue("Home2TelephoneNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_Home2TelephoneNumber), strData, 0, layoutContainer,1,highlightString);

		strData = contactObj.getValue("BusinessTelephoneNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_TEL_WORK), strData, 0, layoutContainer,1,highlightString);

		strData = contactObj.getValue("Business2TelephoneNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_Business2TelephoneNumber), strData, 0, layoutContainer,1,highlightString);
		strData = contactObj.getValue("CompanyMainTelephoneNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_company), strData, 0, layoutContainer,1,highlightString);
		strData = contactObj.getValue("PagerNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_PagerNumber), strData, 0, layoutContainer,1,highlightString);
		strData = contactObj.getValue("AssistantTelephoneNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_AssistantTelephoneNumber), strData, 0, layoutContainer,1,highlightString);
		strData = contactObj.getValue("OtherTelephoneNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_OtherTelephoneNumber), strData, 0, layoutContainer,1,highlightString);


		strData = contactObj.getValue("CallbackTelephoneNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_CallbackTelephoneNumber), strData, 0, layoutContainer,1,highlightString);
		
		
		strData = contactObj.getValue("CarTelephoneNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_CarTelephoneNumber), strData, 0, layoutContainer,1,highlightString);
		
		strData = contactObj.getValue("PrimaryTelephoneNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_PrimaryTelephoneNumber), strData, 0, layoutContainer,1,highlightString);
		strData = contactObj.getValue("RadioTelephoneNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_RadioTelephoneNumber), strData, 0, layoutContainer,1,highlightString);
		strData = contactObj.getValue("TelexNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_TelexNumber), strData, 0, layoutContainer,1,highlightString);
		strData = contactObj.getValue("TTYTDDTelephoneNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_TTYTDDTelephoneNumber), strData, 0, layoutContainer,1,highlightString);
		strData = contactObj.getValue("ISDNNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_ISDNNumber), strData, 0, layoutContainer,1,highlightString);

		strData = contactObj.getValue("HomeFaxNumber");		
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_TEL_HOME_FAX), strData, 0, layoutContainer,1,highlightString);

		strData = contactObj.getValue("BusinessFaxNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_TEL_WORK_FAX), strData, 0, layoutContainer,1,highlightString);

		strData = contactObj.getValue("OtherFaxNumber");
		intPhoneNumberItems +=addDetailRow(detailContact, contentContactObj,detailContact.getString(R.string.hint_CONTACT_OtherFaxNumber), strData, 0, layoutContainer,1,highlightString);

		if(intPhoneNumberItems==0)
			layoutPhoneNumber.setVisibility(View.GONE);

		///////////////////////////////Ends Phone Number Group///////////////////////////////////////////////



		///////////////////////////////Starts Address Group///////////////////////////////////////////////
		LinearLayout layoutAddress = ContactViewBuilder.createHeaderLayout(detailContact, detailContact.getString(R.string.addresses));
		layoutContainer.addView(layoutAddress,lp);
		int intAddress = 0;

		// Each address kind is joined into one line by getAddress and passes isLinkable 2 for
		// address links.
		strData = ContactViewBuilder.getAddress(contactObj, 0);		   
		intAddress +=addDetailRow(detailContact,contentContactObj, detailContact.getString(R.string.hint_ADDRESS_BUSINESS), strData, 0, layoutContainer,2,highlightString);
		strData = ContactViewBuilder.getAddress(contactObj, 1);
		intAddress +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.hint_ADDRESS_HOME), strData, 0, layoutContainer,2,highlightString);
		strData = ContactViewBuilder.getAddress(contactObj,2);		
		intAddress +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.hint_ADDRESS_OTHER), strData, 0, layoutContainer,2,highlightString);

		if(intAddress==0)
			layoutAddress.setVisibility(View.GONE);
		///////////////////////////////Ends Address Group///////////////////////////////////////////////

		///////////////////////////////Starts Others Group///////////////////////////////////////////////
		LinearLayout layoutOthers = ContactViewBuilder.createHeaderLayout(detailContact, detailContact.getString(R.string.others));
		layoutContainer.addView(layoutOthers,lp);
		int intOthers = 0;

		strData = contactObj.getValue("Department");
		intOthers +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.hint_KEY_CONTACT_Department), strData, 0, layoutContainer,highlightString);
		strData = contactObj.getValue("OfficeLocation");
		intOthers +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.hint_KEY_CONTACT_OfficeLocation), strData, 0, layoutContainer,highlightString);
		strData = contactObj.getValue("Profession");
		intOthers +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.hint_KEY_CONTACT_Profession), strData, 0, layoutContainer,highlightString);
		strData = contactObj.getValue("ManagerName");
		intOthers +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.hint_KEY_CONTACT_ManagerName), strData, 0, layoutContainer,highlightString);
		strData = contactObj.getValue("AssistantName");
		intOthers +=addDetailRow(detailContact,contentContactObj, detailContact.getString(R.string.hint_KEY_CONTACT_AssistantName), strData, 0, layoutContainer,highlightString);

		if(intOthers==0)
			layoutOthers.setVisibility(View.GONE);
		///////////////////////////////Ends Others Group///////////////////////////////////////////////


		///////////////////////////////Starts Personal Group///////////////////////////////////////////////

		LinearLayout layoutPersonal = ContactViewBuilder.createHeaderLayout(detailContact, detailContact.getString(R.string.personal));
		layoutContainer.addView(layoutPersonal,lp);
		int intPersonal = 0;


		strData = contactObj.getValue("NickName");
		intPersonal +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.hint_KEY_CONTACT_NickName), strData, 0, layoutContainer,highlightString);
		strData = contactObj.getValue("Spouse");
		intPersonal +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.hint_KEY_CONTACT_Spouse), strData, 0, layoutContainer,highlightString);
		strData = contactObj.getValue("Birthday");
		// Birthday and anniversary use mode 5, so they show the long date and, for past dates, the
		// years elapsed.
		intPersonal +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.hint_KEY_CONTACT_Birthday), strData, 5, layoutContainer,highlightString);
		strData = contactObj.getValue("Anniversary");
		intPersonal +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.hint_KEY_CONTACT_Anniversary), strData, 5, layoutContainer,highlightString);
		strData = contactObj.getValue("Children");
		intPersonal +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.hint_CONTACT_Children), strData, 0, layoutContainer,highlightString);
		if(intPersonal==0)
			layoutPersonal.setVisibility(View.GONE);

		///////////////////////////////Ends Personal Group///////////////////////////////////////////////
		


		///////////////////////////////Starts Follow Up Group///////////////////////////////////////////////
		LinearLayout layoutFollowUp = ContactViewBuilder.createHeaderLayout(detailContact, detailContact.getString(R.string.follow_up));
		layoutContainer.addView(layoutFollowUp,lp);
		int intFollowUp = 0;


		strData = contactObj.getValue("FlagRequest");
		intFollowUp +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.message), strData, 0, layoutContainer,highlightString);
		strData = contactObj.getValue("TaskStartDate");	
		// Follow-up dates use mode 3, a long date without years; the reminder below uses mode 4 to
		// show the time as well.
		intFollowUp +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.start_date), strData, 3, layoutContainer,highlightString);
		strData = contactObj.getValue("duedate");	
		intFollowUp +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.title_duedate), strData, 3, layoutContainer,highlightString);
		strData = contactObj.getValue("TaskCompletedDate");	
		intFollowUp +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.completed_date), strData, 3, layoutContainer,highlightString);
		strData = contactObj.getValue("contact_remindertime");									
		intFollowUp +=addDetailRow(detailContact, contentContactObj, detailContact.getString(R.string.title_Reminder), strData, 4, layoutContainer,highlightString);

		if(intFollowUp==0)
			layoutFollowUp.setVisibility(View.GONE);

		///////////////////////////////Ends Follow Up///////////////////////////////////////////////

		///////////////////////////////Starts Free/Busy Address Group///////////////////////////////////////////////
		LinearLayout layoutInternetFreeBusyAddress = ContactViewBuilder.createHeaderLayout(detailContact, detailContact.getString(R.string.hint_KEY_CONTACT_InternetFreeBusyAddress));
		layoutContainer.addView(layoutInternetFreeBusyAddress,lp);
		int intInternetFreeBusyAddress = 0;

		strData = contactObj.getValue("InternetFreeBusyAddress");
		// Mode 1 matches no date branch in addDetailRow, so the free/busy address shows as stored,
		// with links.
		intInternetFreeBusyAddress +=addDetailRow(detailContact,contentContactObj, detailContact.getString(R.string.address), strData, 1, layoutContainer,1,highlightString);

		if(intInternetFreeBusyAddress==0)
			layoutInternetFreeBusyAddress.setVisibility(View.GONE);

		///////////////////////////////Ends Free/Busy Address Group///////////////////////////////////////////////
		strData = contactObj.getValue("categories");
		// Categories are added only when present, and their header and content are added together,
		// so there is no header to hide.
		if(!AppUtils.isNullOrEmpty(strData))
		{
			LinearLayout layoutCategory =new LinearLayout(detailContact);			
			AppUtils.printItemCategories(contactObj,detailContact, layoutCategory, strData);
			LinearLayout layoutCategories = ContactViewBuilder.createHeaderLayout(detailContact, detailContact.getString(R.string.categories));
			layoutContainer.addView(layoutCategories,lp);
			layoutContainer.addView(layoutCategory);
		}
		
		strData  = contactObj.getLinks();

		if(!AppUtils.isNullOrEmpty(strData))
		{

			// The links header is added only when getLinksLayout returns a layout, keeping an
			// empty links section off the screen.
			LinearLayout layoutLinks = LinkUtils.getLinksLayout(detailContact, contactObj, rid, 2, 18,null);
			if(layoutLinks!=null)
			{
				LinearLayout layoutLink = ContactViewBuilder.createHeaderLayout(detailContact, detailContact.getString(R.string.links));
				layoutContainer.addView(layoutLink,lp);
				layoutContainer.addView(layoutLinks);
			}
		}
		///////////////////////////////Starts Notes Group///////////////////////////////////////////////
		
		LinearLayout layoutNotes = ContactViewBuilder.createHeaderLayout(detailContact, detailContact.getString(R.string.title_note));
		layoutContainer.addView(layoutNotes,lp);
		int intNotes = 0;
		

		strData = contactObj.getValue("ContactNote");
		// An empty title shows the note text without a label, and mode 1 leaves it unformatted.
		intNotes +=addDetailRow(detailContact, contentContactObj, "", strData, 1, layoutContainer,1,highlightString);
		
		if(intNotes==0)
			layoutNotes.setVisibility(View.GONE);
		///////////////////////////////Ends Notes Group///////////////////////////////////////////////
		



	}


	/**
	 * Short form that turns export mode off and passes name format 2, so the default sort uses
	 * first, middle and last name.
	 */
	public static void executeDisplayQuery(ContactDatabase contactObj,boolean isSortingReverse,int sortBy,String orderBy,String strQuery,String indexSubString,boolean isFlagChecked,boolean isFavoriteChecked)
	{
		ContactViewBuilder.executeDisplayQuery(contactObj, isSortingReverse, sortBy, orderBy, strQuery, indexSubString, isFlagChecked, isFavoriteChecked,false,2);
	}
	/**
	 * Builds a WHERE string from search text, export mode, flag, favorite and index filters,
	 * builds an ORDER BY key from sortBy with direction added to the last key only, then calls
	 * contactObj.query on the contacts table followed by refresh. Any exception, for example from
	 * a null argument, is logged and the query is not run.
	 */
	public static void executeDisplayQuery(ContactDatabase contactObj,boolean isSortingReverse,int sortBy,String orderBy,String strQuery,String indexSubString,boolean isFlagChecked,boolean isFavoriteChecked,boolean isExportMode,int displayNameFormate)
	{
		try
		{
			boolean isSearchMode = false;
			// A reversed list runs its last sort key (the names) backwards.
			String direction = isSortingReverse ? " DESC" : "";

			String strWhereValue ="";
			String strQueryBase = "";

			// Search mode starts only if the text is still non-empty after trimming, so text of
			// only spaces counts as no search.
			if(strQuery.length()>0)
			{
				strQuery = strQuery.trim();				

				if(strQuery.length()>0)
				{
					isSearchMode = true;

					// In search mode the filter passed as orderBy is cleared unless the filter is kept
					// on search.
					if(!AppSettings.isFilterKeptOnSearch(contactObj.context))
						orderBy ="";						
					
					// getSearchWhere trims and escapes the text itself, and its result is
					// parenthesized, so later filters can be ANDed safely.
					strWhereValue = ContactViewBuilder.getSearchWhere(contactObj, strQuery);
					if(AppUtils.isNullOrEmpty(strWhereValue))
						strWhereValue="";

					strQuery =" '%"+strQuery.replace(" ", "%")+"%'";

				}
			}
			Logger.log("ExecuteDisplayQuery isSearchMode:"+isSearchMode);
			// Export mode keeps only contacts whose mobile number is neither null nor empty, ANDed
			// onto any search clause.
			if(isExportMode)
			{
				if(strWhereValue.length()==0)
					strWhereValue = "MobileTelephoneNumber is not null and  MobileTelephoneNumber <> '' ";			
				else
					strWhereValue += " and MobileTelephoneNumber is not null and  MobileTelephoneNumber <> '' ";
			}
			// Flag and favorite filters apply only outside search mode. Each wraps the clause so
			// far, so both checked with no search give (favorite='True' and FlagStatus='2').
			if(!isSearchMode)
			{
				if(isFlagChecked)
				{
					String strFlagQuery = "FlagStatus='2' ";	            
					if(strWhereValue.length()==0)
						strWhereValue = strFlagQuery;
					else
						strWhereValue="(" + strFlagQuery + " and "  + strWhereValue + ") ";	            
				}
				if(isFavoriteChecked)
				{
					String strFavoriteQuery = "favorite='True' ";
					if(strWhereValue.length()==0)
						strWhereValue = strFavoriteQuery;
					else
						strWhereValue="(" + strFavoriteQuery + " and "  + strWhereValue + ") ";	  
				}
			}

			// The default branch handles every sortBy other than 2, 4, 5, 7, 9 and 14, and uses
			// displayNameFormate to choose its name columns.
			switch(sortBy)
			{
				default:
				{
					// Only the first character of the index string is used, and the letter filter
					// applies in search mode too, ANDed with the search clause.
					if(indexSubString.length()>0)
					{
						try
						{
							indexSubString = indexSubString.substring(0, 1);
							Logger.log("Index Substring:"+indexSubString);

							if(indexSubString.length()>0)
							{    					
								if(displayNameFormate==1)
								{
									// With format 1 the letter is matched against FullName
									// followed by CompanyName, so a contact with no FullName is
									// listed under its company's first letter.
									strQueryBase ="(ifnull(FullName,'') || ifnull(CompanyName,'') ) like '"+indexSubString.replace("'", "''")+"%'  COLLATE NOCASE ";									
								}
								else
								{
									strQueryBase ="(ifnull(FirstName,'')"+
											"|| ifnull(MiddleName,'')"+
											" || ifnull(LastName,'')"+
											" || ifnull(CompanyName,''))"+
											" like '"+indexSubString.replace("'", "''")+"%'  COLLATE NOCASE ";
								}
								if(strWhereValue.length()==0)
									strWhereValue = strQueryBase;
								else
									strWhereValue="(" + strQueryBase + " and "  + strWhereValue + ") ";
								
							}
						}
						catch(Exception ex){}

						
					}
					
					Logger.log("strWhere:"+strWhereValue);
					if(displayNameFormate==1)
					{
						// Sort keys are concatenations with ifnull, so a null column counts as
						// empty text instead of making the whole key null.
						contactObj.query("contacts",strWhereValue,"(ifnull(FullName,'') || ifnull(CompanyName,''))  COLLATE NOCASE " + direction,orderBy);
					}
					else
					{
						Logger.log("Executing default query");
						strQueryBase = "(ifnull(FirstName,'')"+
								"|| ifnull(MiddleName,'')"+
								" || ifnull(LastName,'')"+
								" || ifnull(FileAs,'')"+
								" || ifnull(CompanyName,'')"+
								" || ifnull(MailingAddressCountry,''))"+
								"  COLLATE NOCASE ";
						contactObj.query("contacts",strWhereValue,strQueryBase + direction,orderBy);
					}
					// Each branch calls refresh right after query, so the two calls stay paired.
					contactObj.refresh();
					break;
				}
				case 7: // last name
				{
					if(indexSubString.length()>0)
					{
						try
						{
							indexSubString = indexSubString.substring(0, 1);
							Logger.log("Index Substring:"+indexSubString);

							if(indexSubString.length()>0)
							{    					
								strQueryBase ="(LastName) like '"+indexSubString.replace("'", "''")+"%' COLLATE NOCASE  ";

								if(strWhereValue.length()==0)
									strWhereValue = strQueryBase;
								else
									strWhereValue="(" + strQueryBase + " and "  + strWhereValue + ") ";								
								
							}
						}
						catch(Exception ex){}

						
					}
					// "LastName is null" is 0 or 1 in SQLite, so contacts with a last name sort
					// before those without; direction is added only to the last key, so those
					// without a last name stay at the end even when reversed.
					strQueryBase ="LastName"+" is null,"+ "(ifnull(LastName,'')"+
							"|| ifnull(FirstName,'')"+
							" || ifnull(MiddleName,'')"+
							" || ifnull(FileAs,'')"+
							" || ifnull(CompanyName,'')"+
							" || ifnull(MailingAddressCountry,''))"+
							"  COLLATE NOCASE ";

					contactObj.query("contacts", strWhereValue,strQueryBase + direction,orderBy);		
					contactObj.refresh();
					break;
				}
				case 4: // company name
				{
					if(indexSubString.length()>0)
					{
						try
						{
							indexSubString = indexSubString.substring(0, 1);
							Logger.log("Index Substring:"+indexSubString);

							if(indexSubString.length()>0)
							{    					
								strQueryBase ="(CompanyName) like '"+indexSubString.replace("'", "''")+"%' COLLATE NOCASE ";

								
								if(strWhereValue.length()==0)
									strWhereValue = strQueryBase;
								else
									strWhereValue="(" + strQueryBase + " and "  + strWhereValue + ") ";
							}
						}
						catch(Exception ex){}
					}
					// Contacts with a null or empty company name sort after the rest, whatever the
					// direction.
					strQueryBase ="(CompanyName is null or CompanyName='')  ,"+ "(ifnull(CompanyName,'')"+
							"|| ifnull(FirstName,'')"+
							" || ifnull(MiddleName,'')"+
							" || ifnull(LastName,'')"+
							" || ifnull(FileAs,'')"+							
							" || ifnull(MailingAddressCountry,''))"+
							"  COLLATE NOCASE ";

					contactObj.query("contacts", strWhereValue,strQueryBase + direction,orderBy);						
					contactObj.refresh();
					break;
				}
				case 5: // first name
				{
					if(indexSubString.length()>0)
					{
						try
						{
							indexSubString = indexSubString.substring(0, 1);
							Logger.log("Index Substring:"+indexSubString);

							if(indexSubString.length()>0)
							{    					
								strQueryBase ="(FirstName) like '"+indexSubString.replace("'", "''")+"%' COLLATE NOCASE ";

								if(strWhereValue.length()==0)
									strWhereValue = strQueryBase;
								else
									strWhereValue="(" + strQueryBase + " and "  + strWhereValue + ") ";
							}
						}
						catch(Exception ex){}
					}
					// Only a null first name sorts last here; an empty first name sorts with the
					// others, unlike the company case.
					strQueryBase ="FirstName"+" is null," 
					+ " (ifnull(FirstName,'')"+	       
					"|| ifnull(MiddleName,'')"+
					" || ifnull(LastName,'')"+
					" || ifnull(FileAs,'')"+
					" || ifnull(CompanyName,'')"+
					" || ifnull(MailingAddressCountry,''))"+
					"  COLLATE NOCASE ";

					contactObj.query("contacts", strWhereValue,strQueryBase + direction,orderBy);	
					contactObj.refresh();
					break;
				}
				// Sort values 2 and 14 both sort by FileAs, with no key that moves empty values to
				// the end.
				case 2:
				case 14: // file as
				{
					if(indexSubString.length()>0)
					{
						try
						{
							indexSubString = indexSubString.substring(0, 1);
							Logger.log("Index Substring:"+indexSubString);

							if(indexSubString.length()>0)
							{    					
								strQueryBase ="(FileAs) like '"+indexSubString.replace("'", "''")+"%' COLLATE NOCASE ";

								if(strWhereValue.length()==0)
									strWhereValue = strQueryBase;
								else
									strWhereValue="(" + strQueryBase + " and "  + strWhereValue + ") ";
							}
						}
						catch(Exception ex){}
					}
					strQueryBase = "(ifnull(FileAs,'')"+
							"|| ifnull(FirstName,'')"+
							" || ifnull(MiddleName,'')"+
							" || ifnull(LastName,'')"+
							" || ifnull(CompanyName,'')"+
							" || ifnull(MailingAddressCountry,''))"+
							"  COLLATE NOCASE ";

					contactObj.query("contacts", strWhereValue,strQueryBase + direction,orderBy);	
					contactObj.refresh();
					break;
				}
				// The country filter compares the whole index string for equality,
				// case-insensitively, rather than only its first character as the name branches
				// do.
				case 9: // country
				{
					if(indexSubString.length()>0)
					{
						try
						{							
							Logger.log("Index Substring:"+indexSubString);

							if(indexSubString.length()>0)
							{    					
								strQueryBase ="(MailingAddressCountry) = '"+indexSubString.replace("'", "''")+"' COLLATE NOCASE ";

								if(strWhereValue.length()==0)
									strWhereValue = strQueryBase;
								else
									strWhereValue="(" + strQueryBase + " and "  + strWhereValue + ") ";
							}
						}
						catch(Exception ex){}
					}
					strQueryBase = "(MailingAddressCountry is null or MailingAddressCountry =''),"+
							"(ifnull(MailingAddressCountry,'')"+
							"|| ifnull(FirstName,'')"+
							" || ifnull(MiddleName,'')"+
							" || ifnull(LastName,'')"+
							" || ifnull(FileAs,'')"+
							" || ifnull(CompanyName,''))"+
							"  COLLATE NOCASE ";
					contactObj.query("contacts", strWhereValue,strQueryBase + direction,orderBy);	
					contactObj.refresh();
					break;
				}
			}
		}
		catch(Exception ex)
		{
			Logger.log("ExecuteDisplayQuery Error:"+ex.getMessage());
		}
	}

	/**
	 * Returns a list row height as an integer share of the screen height; view mode 2 gets taller
	 * rows. When height is no greater than width, shares are 1/12 or 1/9 on tablets and 1/9 or 1/6
	 * otherwise; in portrait they are 1/22 or 1/16 on tablets and 1/18 or 1/12 otherwise. A phone
	 * 1280 pixels high in portrait gets 71 in mode 1 and 106 in mode 2, since the division
	 * truncates.
	 */
	public static int getRowHeight(Context context,int intViewMode) {  

		int intRowHeight = 0;
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		if(heightPixels <= widthPixels)
		{
			if (AppUtils.isTabletScreen(context)) {

				intRowHeight = heightPixels / 12;
				if(intViewMode==2) intRowHeight = heightPixels / 9;
			} else {

				intRowHeight = heightPixels / 9;
				if(intViewMode==2) intRowHeight = heightPixels / 6;
			}
		}
		else
		{
			if (AppUtils.isTabletScreen(context)) {

				intRowHeight = heightPixels / 22;
				if(intViewMode==2) intRowHeight = heightPixels / 16;
			} else {

				intRowHeight = heightPixels / 18;
				if(intViewMode==2) intRowHeight = heightPixels / 12;
			}
		}
		return intRowHeight;
	}	 	
}
