/*
 * Shows one stored contact, found by row id, as seven sections of label and value rows, each under
 * a checkbox header, and sends the text of the checked sections by SMS or email or passes it on to
 * link screens. populateFields builds the sections in a fixed pattern. createSectionHeader clears
 * the shared detailText buffer and replaces headerCheck. addDetailRow then appends rows and text,
 * and the section's checkbox keeps that text as its tag. getDetailText later joins the tags of the
 * checked boxes. Toolbar icons open menus handled by listener classes that are given this
 * activity. onActivityResult acts on request codes 15 and 16 and then finishes.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class ContactSMS extends VCOBaseActivity{
	
	/**
	 * Opened and filled in loadContact and closed in onDestroy; every getValue call reads from the
	 * record fetched there.
	 */
	private ContactDatabase contactData;
	
	/**
	 * Section header checkboxes, one per section; each one's tag holds the text of that section's
	 * rows, which getBoxText reads when the box is checked.
	 */
	CheckBox nameCheck;
	CheckBox internetCheck;
	CheckBox phoneCheck;
	CheckBox addressCheck;
	CheckBox noteCheck;
	CheckBox detailsCheck;
	/**
	 * The header made most recently by createSectionHeader; populateFields copies it into the
	 * matching section field right after each call.
	 */
	CheckBox headerCheck;
	CheckBox followUpCheck;

	/**
	 * Set by launchSelection. For request 16, 1 starts the link-select flow with code 12 and 2
	 * starts the link-edit flow with code 11.
	 */
	int actionType = 2;
	/**
	 * Text buffer for the section being built: createSectionHeader clears it, addDetailRow appends
	 * to it, and populateFields stores it as the header's tag.
	 */
	String detailText = "";
	/**
	 * Read from the HAS_LINK extra; when true, the SMS menu gets a fourth item and the email menu
	 * a third.
	 */
	boolean hasLink = false;
	
	/**
	 * Stays -1 when the ROWID extra is missing, empty or not a number.
	 */
	Long rowId = (long) -1;
	
	/**
	 * Created and registered in onCreate for screen on and off, and unregistered in onDestroy.
	 */
	BroadcastReceiver screenReceiver;
	
	// fieldType: 1 = multi-line text, 3 = date, 4 = date and time, anything else = single line
	private int addDetailRow(String strTitle, String strText, int fieldType, LinearLayout listLayout){
		
		// Returns 1 when a row was added and 0 when it was skipped, so callers can sum the results
		// to tell whether a section is empty.
		try{
			// An empty value adds neither a row nor any text to detailText.
			if (AppUtils.isNullOrEmpty(strText)){
				return 0;
			}
			
			LinearLayout rowLayout = new LinearLayout(this);
			// Multi-line rows stack the label above the value; other rows keep the default
			// horizontal layout, with the label and value side by side.
			if (fieldType == 1) rowLayout.setOrientation(LinearLayout.VERTICAL); 
			if (fieldType == 3){
				if (AppUtils.isNullOrEmpty(strText)) return 0;
				// Dates the helper reports as out of range are dropped entirely, and they don't
				// count toward the section's total.
				if (AppUtils.isDateOutOfRange(strText)) return 0;
				// Shows an abbreviated weekday, then the day, abbreviated month and year, with no
				// space after the comma; type 4 adds the hour and AM/PM.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE,d MMM yyyy");
				strText = sdf.format(AppUtils.toCalendar(strText).getTime());				
			}
			if (fieldType == 4){
				if (AppUtils.isNullOrEmpty(strText)) return 0;
				if (AppUtils.isDateOutOfRange(strText)) return 0;
				SimpleDateFormat sdf = new SimpleDateFormat("EEE,d MMM yyyy h:mm a");
				strText = sdf.format(AppUtils.toCalendar(strText).getTime());
			}
			// The label is skipped when the title is empty, as for the note row.
			if (!AppUtils.isNullOrEmpty(strTitle)){
				TextView labelView = new TextView(this);
				labelView.setText(strTitle + ": ");
				labelView.setTextSize(18);
				labelView.setTextColor(Color.BLACK);
				labelView.setTypeface(Typeface.DEFAULT_BOLD);
				labelView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				rowLayout.addView(labelView);
			}
			
			TextView textView = new TextView(this);
			textView.setText(strText);
			textView.setTextSize(18);
			textView.setTextColor(Color.BLACK);
			if (fieldType == 1){
				textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				rowLayout.addView(textView);
			}
			else{
				textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				// The value fills the rest of the row with right gravity, so single-line values
				// line up on the right edge.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				rowLayout.addView(textView, params);
			}
			
			// Added only after the views are built, so a failing row adds no text. An empty title
			// still gives a line starting with ": ".
			detailText += strTitle + ": " + strText + "\n";
			
			listLayout.addView(rowLayout);
			return 1;
		}
		
		catch (Exception e){
			// Any failure is logged and the row counts as 0.
			Logger.log("addDetailRow Error:" + e.getMessage());
			return 0;
		}
	}
	
	private LinearLayout createSectionHeader(String strTitle, boolean checked){
		
		// Clearing here keeps each section's tag limited to its own rows, so the caller must store
		// detailText before it creates the next header.
		detailText = "";
		
		LinearLayout rowLayout = new LinearLayout(this);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		rowLayout.setBackgroundResource(R.drawable.custom_group_bar);
		
		// Overwrites the shared field; a checked box is what makes getBoxText include the section.
		headerCheck = new CheckBox(this);
		if (checked) headerCheck.setChecked(true);
		headerCheck.setTextColor(Color.WHITE);
		headerCheck.setTypeface(null, Typeface.BOLD);
		headerCheck.setText(strTitle);
		// A weight of 1 with full width lets the checkbox and its title span the whole bar.
		rowLayout.addView(headerCheck, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return rowLayout;
	}
	
	/**
	 * For a checked box with a non-empty tag, returns the header title, a newline, the tag text
	 * and a newline. For example, a checked Name header tagged "Job: Clerk\n" gives "Name\nJob:
	 * Clerk\n\n".
	 */
	private String getBoxText(CheckBox box){
		
		// A null box or a box without a tag throws, and the catch turns that into an empty string.
		try{
			if (box.isChecked() && !AppUtils.isNullOrEmpty(box.getTag().toString())){
				return (box.getText() + "\n" + box.getTag().toString() + "\n");
			}
			else return "";
		}
		catch (Exception e){
			return "";
		}
	}

	/**
	 * Stores the action so onActivityResult, under request code 16, can tell which link flow to
	 * start with the picked item.
	 */
	void launchSelection(int actionType){
		
		this.actionType = actionType; 
		Intent intent = new Intent (this, VCSearchpad.class);
		intent.putExtra("TITLE", getString(R.string.select_links));
		intent.putExtra("SELECT", true);
		intent.putExtra("GROUP", true);
		
		startActivityForResult(intent, 16);
	}
	
	/**
	 * atype 0 is business, 1 is home and 2 is other; any other value leaves every part empty and
	 * returns "". Non-empty parts are joined with commas and no spaces. For example, street "1
	 * Main", an empty city, state "CA" and country "US": city becomes "1 Main", state becomes "1
	 * Main,CA", and the result is "1 Main,CA,US".
	 */
	private String getAddress(int atype){
		
		String street = "";
		String city = "";
		String state = "";
		String country = "";
		
		try{
			
			switch(atype){
			
			case 0:
				street = contactData.getValue("BusinessAddressStreet");
				city = contactData.getValue("BusinessAddressCity");
				state = contactData.getValue("BusinessAddressState");
				country = contactData.getValue("BusinessAddressCountry");
				break;
			case 1:
				street = contactData.getValue("HomeAddressStreet");
				city = contactData.getValue("HomeAddressCity");
				state = contactData.getValue("HomeAddressState");
				country = contactData.getValue("HomeAddressCountry");
				break;
			case 2:
				street = contactData.getValue("OtherAddressStreet");
				city = contactData.getValue("OtherAddressCity");
				state = contactData.getValue("OtherAddressState");
				country = contactData.getValue("OtherAddressCountry");
				break;
			}
			
			// A null street becomes "", so the fallbacks below pass on "" rather than null.
			if (AppUtils.isNullOrEmpty(street)) street = "";
			if (!AppUtils.isNullOrEmpty(city)){
				if (!AppUtils.isNullOrEmpty(street)) city = street + "," + city;
			}
			else city = street;
			
			if (!AppUtils.isNullOrEmpty(state)){
				if (!AppUtils.isNullOrEmpty(city)) state = city + "," + state;
			}
			else state = city;
			
			if (!AppUtils.isNullOrEmpty(country)){
				if (AppUtils.isNullOrEmpty(state)) return country;
				return state + "," + country;
			}
			return state;
		}
		
		catch (Exception e){
			Logger.log("getAddress Error:" + e.getMessage());
			return "";
		}
	}
	 
    /**
     * Request code 15; the picker returns ROWIDS, which onActivityResult turns into mobile
     * numbers.
     */
    final void launchContactPicker(){
    	
        Intent intent = new Intent(this, VCContactpad.class);
        intent.putExtra("SELECT_LINK", true);
        intent.putExtra("SELECT_MOBILE", true);
        startActivityForResult(intent, 15);
    }
 
    final void showSendMenu(){
    	
		// The dialog passes the index of the chosen item to its listener, so this order and the
		// optional last item must match what the listener expects.
		CharSequence[] items = new CharSequence[hasLink ? 4 : 3];
		
		items[0] = getString(R.string.send);
		items[1] = getString(R.string.select_contact);
		items[2] = getString(R.string.select_links);
		if (hasLink) items[3] = getString(R.string.send_to_links);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_sms);
		builder.setItems(items, new ContactSmsFirstDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    final void showEmailMenu(){
    	
		// Same index contract as the SMS menu, with the link item present only when hasLink is
		// set.
		CharSequence[] items = new CharSequence[hasLink ? 3 : 2];
		
		items[0] = getString(R.string.send);
		items[1] = getString(R.string.select_links);
		if (hasLink) items[2] = getString(R.string.email_to_links);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.send_email);
		builder.setItems(items, new ContactSmsSecondDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();
    }
    
	private void populateFields() {
		
		LinearLayout listLayout = (LinearLayout)findViewById(R.id.contact_sms_main);
		
		int detailCount = 0;
		
		String strFirstName = contactData.getValue("FirstName");
		String strMiddleName = contactData.getValue("MiddleName");
		String strLastName = contactData.getValue("LastName");
		String strFullName = contactData.getValue("FullName");
		
		String strTitle = contactData.getValue("Title");
		String strSuffix = contactData.getValue("Suffix");
		
		String strNameDisplay = AppUtils.formatFullName(5, strFirstName, strMiddleName, strLastName, strFullName);
		
		// Builds title, name and suffix joined by spaces, skipping empty parts; the result ends up
		// in strSuffix. For example, "Dr", "Ann Lee" and "Jr" give "Dr Ann Lee Jr".
		if (!AppUtils.isNullOrEmpty(strTitle)){
			if (!AppUtils.isNullOrEmpty(strNameDisplay)) strTitle += (" " + strNameDisplay);
		}
		else strTitle = strNameDisplay;
		
		if (!AppUtils.isNullOrEmpty(strSuffix)){
			if (!AppUtils.isNullOrEmpty(strTitle)) strSuffix = strTitle + " " + strSuffix;
		}
		else strSuffix = strTitle;
		
		try{
			boolean isPrivate = contactData.getValue("Sensitivity").compareTo("olPrivate") == 0;
		}
		catch(Exception e){}

		try{
			boolean hasReminder = contactData.getValue("reminderset").compareTo("True") == 0;
		}
		catch(Exception e){}
		// Each section follows the same steps: make the header, keep the checkbox, add its rows,
		// save detailText as the tag, and hide the header when no row was added.
		LinearLayout layout = createSectionHeader(getString(R.string.name), true);
		nameCheck = headerCheck;
		listLayout.addView(layout);
		detailCount += addDetailRow(getString(R.string.fullname), strSuffix, 0, listLayout);
		detailCount += addDetailRow(getString(R.string.contact_file_as), contactData.getValue("FileAs"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_CompanyMainTelephoneNumber), contactData.getValue("CompanyName"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_job), contactData.getValue("JobTitle"), 0, listLayout);
		// Must run before the next createSectionHeader, which clears detailText.
		nameCheck.setTag(detailText);
		// Only the header needs hiding, because empty values never added rows.
		if (detailCount == 0) layout.setVisibility(View.GONE);
		
		detailCount = 0;
		layout = createSectionHeader(getString(R.string.internet), true);
		internetCheck = headerCheck;
		listLayout.addView(layout);
		detailCount += addDetailRow(getString(R.string.hint_email), contactData.getValue("Email1Address"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_email1), contactData.getValue("Email2Address"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_email2), contactData.getValue("Email3Address"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_webpage), contactData.getValue("WebPage"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_imaddress), contactData.getValue("IMAddress"), 0, listLayout);
		internetCheck.setTag(detailText);
		if (detailCount == 0) layout.setVisibility(View.GONE);
		
		detailCount = 0;
		layout = createSectionHeader(getString(R.string.phone_number), true);
		phoneCheck = headerCheck;
		listLayout.addView(layout);
		detailCount += addDetailRow(getString(R.string.hint_TEL_MOBILE),contactData.getValue("MobileTelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_ADDRESS_HOME), contactData.getValue("HomeTelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_Home2TelephoneNumber), contactData.getValue("Home2TelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_TEL_WORK), contactData.getValue("BusinessTelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_Business2TelephoneNumber), contactData.getValue("Business2TelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_CompanyMainTelephoneNumber), contactData.getValue("CompanyMainTelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_PagerNumber), contactData.getValue("PagerNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_AssistantTelephoneNumber), contactData.getValue("AssistantTelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_OtherTelephoneNumber), contactData.getValue("OtherTelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_CallbackTelephoneNumber), contactData.getValue("CallbackTelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_CarTelephoneNumber), contactData.getValue("CarTelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_PrimaryTelephoneNumber), contactData.getValue("PrimaryTelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_RadioTelephoneNumber), contactData.getValue("RadioTelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_TelexNumber), contactData.getValue("TelexNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_TTYTDDTelephoneNumber), contactData.getValue("TTYTDDTelephoneNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_ISDNNumber), contactData.getValue("ISDNNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_TEL_HOME_FAX), contactData.getValue("HomeFaxNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_TEL_WORK_FAX), contactData.getValue("BusinessFaxNumber"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_CONTACT_OtherFaxNumber), contactData.getValue("OtherFaxNumber"), 0, listLayout);
		phoneCheck.setTag(detailText);
		if (detailCount == 0) layout.setVisibility(View.GONE);
		
		detailCount = 0;
		layout = createSectionHeader(getString(R.string.addresses), true);
		addressCheck = headerCheck;
		listLayout.addView(layout);
		// Addresses use type 1, so each one shows below its label.
		detailCount += addDetailRow(getString(R.string.hint_ADDRESS_BUSINESS), getAddress(0), 1, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_ADDRESS_HOME), getAddress(1), 1, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_ADDRESS_OTHER), getAddress(2), 1, listLayout);
		addressCheck.setTag(detailText);
		if (detailCount == 0) layout.setVisibility(View.GONE);
		
		detailCount = 0;
		// Unlike the first four sections, details, follow-up and note start unchecked, so they are
		// sent only if the user checks them.
		layout = createSectionHeader(getString(R.string.details), false);
		detailsCheck = headerCheck;
		listLayout.addView(layout);
		detailCount += addDetailRow(getString(R.string.hint_KEY_CONTACT_Department),contactData.getValue("Department"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_KEY_CONTACT_OfficeLocation),contactData.getValue("OfficeLocation"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_KEY_CONTACT_Profession),contactData.getValue("Profession"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_KEY_CONTACT_ManagerName),contactData.getValue("ManagerName"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_KEY_CONTACT_AssistantName),contactData.getValue("AssistantName"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_KEY_CONTACT_NickName),contactData.getValue("NickName"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_KEY_CONTACT_Spouse),contactData.getValue("Spouse"), 0, listLayout);
		// Type 3 shows the stored date in the readable format and drops it when out of range.
		detailCount += addDetailRow(getString(R.string.hint_KEY_CONTACT_Birthday),contactData.getValue("Birthday"), 3, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_KEY_CONTACT_Anniversary),contactData.getValue("Anniversary"), 3, listLayout);
		detailCount += addDetailRow(getString(R.string.hint_KEY_CONTACT_InternetFreeBusyAddress),contactData.getValue("InternetFreeBusyAddress"), 1, listLayout);
		detailsCheck.setTag(detailText);
		if (detailCount == 0) layout.setVisibility(View.GONE);
		
		detailCount = 0;
		layout = createSectionHeader(getString(R.string.follow_up), false);
		followUpCheck = headerCheck;
		listLayout.addView(layout);
		detailCount += addDetailRow(getString(R.string.message),contactData.getValue("FlagRequest"), 0, listLayout);
		detailCount += addDetailRow(getString(R.string.start_date),contactData.getValue("TaskStartDate"), 3, listLayout);
		detailCount += addDetailRow(getString(R.string.title_duedate),contactData.getValue("duedate"), 3, listLayout);
		detailCount += addDetailRow(getString(R.string.completed_date),contactData.getValue("TaskCompletedDate"), 3, listLayout);
		// Type 4 also shows the time.
		detailCount += addDetailRow(getString(R.string.title_Reminder),contactData.getValue("contact_remindertime"), 4, listLayout);
		followUpCheck.setTag(detailText);
		if (detailCount == 0) layout.setVisibility(View.GONE);
		
		detailCount = 0;
		layout = createSectionHeader(getString(R.string.title_note), false);
		noteCheck = headerCheck;
		listLayout.addView(layout);		
		// The note has no label, so its row shows only the text.
		detailCount += addDetailRow("", contactData.getValue("ContactNote"), 1, listLayout);
		noteCheck.setTag(detailText);
		if (detailCount == 0) layout.setVisibility(View.GONE);
	}
    
    /**
     * Always adds the email icon; the SMS icon appears only when WidgetHelper.isAvailable returns
     * true. A failure is logged and can leave the toolbar partly built.
     */
    private void setupToolbar(){

		try{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			
			LinearLayout toolsTab = (LinearLayout) findViewById(R.id.ll_toolbar);
			
			toolsTab.setOrientation(LinearLayout.HORIZONTAL);
			toolsTab.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			toolsTab.setBackgroundResource(R.drawable.button_tran);
			
		    LinearLayout icon = AppUtils.createIconButton(this, R.drawable.email40);
		    icon.setOnClickListener(new ContactSmsEmailMenuClickListener(this));
			toolsTab.addView(icon, params);
			
			if (WidgetHelper.isAvailable(this)){
				icon = AppUtils.createIconButton(this, R.drawable.sms40);
				icon.setOnClickListener(new ContactSmsMenuClickListener(this));
				toolsTab.addView(icon, params);
			}
		} 
			
		catch (Exception e){
			Logger.log("setToolbar Error:" + e.getMessage());
		}
	}
    
    /**
     * Joins the checked sections in a fixed order; trim removes the trailing newlines, and the
     * result is empty when nothing is checked.
     */
    final String getDetailText(){
    	
    	String strDetail = "";
    	
    	strDetail += getBoxText(nameCheck);
    	strDetail += getBoxText(internetCheck);
    	strDetail += getBoxText(phoneCheck);
    	strDetail += getBoxText(addressCheck);
    	strDetail += getBoxText(detailsCheck);
    	strDetail += getBoxText(followUpCheck);
    	strDetail += getBoxText(noteCheck);
    	
    	return strDetail.trim();
    }
    
    private void handleScreenOn(){
		
		// Passes the open database so the password login can work with it.
		AppUtils.startPasswordLogin(this, contactData);
	}
    
    void loadContact(){
		
    	// Runs before the record is loaded, so the toolbar appears even if loading fails.
    	setupToolbar();
		LinearLayout listLayout = (LinearLayout)findViewById(R.id.contact_sms_main);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		params.setMargins(5, 5, 5, 5);
		
		// Any failure while opening or reading is ignored, which leaves the list empty.
		try{			
			contactData = new ContactDatabase(this);
			contactData.open();
			contactData.fetchRecord("contacts", rowId);
			populateFields();
		}
		
		catch(Exception e){
	    }
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        
    	super.onActivityResult(requestCode, resultCode, intent);
        
        Logger.log("onActivityResult requestCode:" + requestCode);
        Logger.log("onActivityResult resultCode:" + resultCode);
        
        // A result code of 3 from any child makes this screen return 3 and close as well, passing
        // it up the chain.
        if (resultCode == 3) {
        	Intent newIntent = new Intent();
        	setResult(3, newIntent);
        	finish();
        }
        
        else if ((requestCode == 109 && resultCode != RESULT_OK)){

        	Intent newIntent = new Intent();
        	setResult(3, newIntent);
        	finish();
        }
        
        // The ITEM_TYPE extra, along with ROWID, tells the link screen what was picked; the text
        // of the checked sections goes with it.
        if (requestCode == 16 && resultCode == RESULT_OK){
			
    		String detailText = "";
    		
			Bundle extras = intent.getExtras();
			long rID = extras.getLong("ROWID");
			int itemType = extras.getInt("ITEM_TYPE");
			
			Logger.log("ACTIVITY_SELECT_GROUP: rID:" + rID);
			Logger.log("ACTIVITY_SELECT_GROUP: itemType" + itemType);
			
			detailText = getDetailText();
			if (actionType == 1) LinkUtils.startLinkContactsSelect(this, 12, rID, itemType, detailText);
			if (actionType == 2) LinkUtils.startLinkContactsEdit(this, 11, rID, itemType, detailText);
			
			// Closes this screen once the link activity has started.
			finish();
		}
        
        if (requestCode == 15 && resultCode == RESULT_OK){
			
			Bundle extras = intent.getExtras();
			String strRowIds = extras.getString("ROWIDS");
			// Needs contactData to be open, since it uses the database to turn the picked row ids
			// into mobile numbers.
			String strMobile = contactData.getMobileNumbers(strRowIds);
			
			Logger.log("strMobile:" + strMobile);
			
			// Sends the text of the checked sections to the numbers found and then closes.
			AppUtils.sendSms(this, strMobile, getDetailText());
			
			finish();
		}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        setContentView(R.layout.contact_sms);
        setTitle(R.string.nama_contact_sms);
        
        // Registered before the contact loads; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);
        
        Bundle extras = getIntent().getExtras();
		if (extras != null){
			try{ 
				String strTemp = extras.getString("ROWID");				
				// Parses in base 10; an empty value gives -1, and a value that won't parse is
				// caught below and also gives -1.
				rowId = AppUtils.isNullOrEmpty(strTemp) ? (long) -1 : Long.parseLong(strTemp, 10);
			}
			catch (Exception e){
				rowId = (long) -1;
			}
			
			try{
				hasLink = extras.getBoolean("HAS_LINK");		
			}
			catch (Exception e){
				hasLink = false;
			} 
			Logger.log("OnCreate mRowId:" + rowId);
		}
		// Runs even when there are no extras, using a rowId of -1.
		loadContact();
	}
    
    @Override
    protected void onDestroy() {
		
		// Closes the database and unregisters the receiver; any error during cleanup is ignored.
		super.onDestroy();
		try{
			Logger.log("ContactSMS onDestroy");
			if (contactData != null){
				contactData.close();
				contactData = null;
			}
			if (screenReceiver != null) this.unregisterReceiver(screenReceiver);
		}
		catch (Exception e){
			
		}
	}
    
    @Override
	protected void onResume() {
		
		Logger.log("ContactSMS onResume");
		// When the screen was turned off meanwhile, the password login starts again before normal
		// resume handling.
		if (ScreenReceiver.wasScreenOff()){
			handleScreenOn();
		}
		super.onResume();
	}
}
