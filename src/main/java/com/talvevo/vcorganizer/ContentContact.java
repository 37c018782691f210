/*
 * Shows one contact record from a ContactDatabase in a fragment and handles the attachment strip,
 * popup menus and sharing panels around it. onCreateView opens the database and builds the
 * attachment list, and onDestroyView closes the database, so loadItem and the refresh methods only
 * work between those two calls. loadItem sets contactId and calls refreshContactView.
 * refreshContactView loads the row into contactData and rebuilds the view in order: banner,
 * details from ContactViewBuilder, comments, then friends. Popup menus are RecordingQuickAction
 * instances whose listener classes are each built with this fragment, and an attachment import
 * runs on a separate thread that is handed uiHandler.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvevo.ui.HorizontalListView;

import java.text.SimpleDateFormat;

/**
 * Fields are package-private, and every listener, runnable and thread class here is built with a
 * reference to this fragment.
 */
public class ContentContact extends Fragment
{  
	/**
	 * Replaced with a new spinner dialog on each import that addFile accepts, and shown before the
	 * save thread starts, so code that runs later can reach the dialog through this field.
	 */
	ProgressDialog progressDialog;
	/**
	 * Set by refreshContactView to true only when the loaded row has a non-empty guid; if the
	 * header lookup throws first, it keeps its earlier value.
	 */
	boolean hasLinks;
	ImageView linksIcon;
	LinearLayout frameLayout;
    ImageView favIcon;
    LinearLayout commentLayout;
    LinearLayout friendsLayout;
    /**
     * Rebuilt from the database on each successful refreshContactView. bindBanner, showShareMenu,
     * refreshByGuid, refreshShareCount and refreshComments all read it, so a contact must have
     * loaded before any of them runs.
     */
    Contact contactData;
    HorizontalListView attachList;
    /**
     * Holds a current row: loadRow selects it and getFieldValue reads from it, so a call to
     * loadRow in one method changes what later field reads return.
     */
    ContactDatabase database;

	private ActionMode actionMode;

	int addressType = 2;
	/**
	 * Sent as the HAS_LINK extra by openSms.
	 */
	boolean hasLink = false;
	
	TextView descView = null;
	
	/**
	 * -1 means no contact is shown. loadItem sets it. refreshContactView, clearIfSelected and
	 * executeDelete reset it to -1, and openEditContact does nothing while it is negative.
	 */
	public long contactId = -1; 
	
	String rowIdText = "0";
	String guidText = "";
	String lastIdText = "0";
	String attachName = "";
	String titleText = "";
	String ownerText = "";
	
	String shareText = "";
	/**
	 * Passed to ContactViewBuilder on every refresh. loadItem overwrites it only when given
	 * non-null text, so a reload with null keeps the last note.
	 */
	String pendingNote = "";

	
	/**
	 * getContentDesc returns this, cut to 50 characters; clearIfSelected and executeDelete empty
	 * it.
	 */
	private String contentDesc = "";
			
	/**
	 * loadItem replaces this with a fresh instance for each contact, and the adapter is pointed at
	 * the new instance's file list.
	 */
	ItemAttachments attachManager = null;
	AttachmentAdapter attachAdapter = null;

	/**
	 * Set to true on every add attempt, even when addFile then rejects the file.
	 */
	boolean attachChanged = false;
	  
	/**
	 * Given to the import save thread so that its results can be delivered through this handler.
	 */
	final Handler uiHandler = new ContentContactActionHandler(this);
	
	/**
	 * Joins street, city, state, postal code and country from the current database row with bare
	 * commas, skipping empty parts. addrType 0 selects the business fields, 1 the home fields and
	 * 2 the other fields; any other value leaves every part empty and returns "". Example: street
	 * "1 Main St", city empty, state "CA", postal "90001" and country empty give "1 Main
	 * St,CA,90001". Any exception is logged and yields "".
	 */
	private String getAddress(int addrType)
	{
		String address = "";
		String street = "";
		String city = "";
		String state = "";
		String postal = "";
		String country = "";
		
		try
		{
			switch (addrType)
			{
				case 0: //business 
					street = database.getFieldValue("BusinessAddressStreet");
					city = database.getFieldValue("BusinessAddressCity");
					state = database.getFieldValue("BusinessAddressState");
					country = database.getFieldValue("BusinessAddressCountry");
					postal = database.getFieldValue("BusinessAddressPostalCode");
					break;
				case 1: //home
					street = database.getFieldValue("HomeAddressStreet");
					city = database.getFieldValue("HomeAddressCity");
					state = database.getFieldValue("HomeAddressState");
					country = database.getFieldValue("HomeAddressCountry");
					postal = database.getFieldValue("HomeAddressPostalCode");
					break;
				case 2: //other
					street = database.getFieldValue("OtherAddressStreet");
					city = database.getFieldValue("OtherAddressCity");
					state = database.getFieldValue("OtherAddressState");
					country = database.getFieldValue("OtherAddressCountry");
					postal = database.getFieldValue("OtherAddressPostalCode");
					break;
			}
			// The street is the first part; every later part is appended after a comma only if
			// something is already there, otherwise it becomes the start of the address.
			address =  street;
			
			// Turns a null street into "" so that an address with every part empty is returned as
			// "", not null.
			if (AppUtils.isNullOrEmpty(address)) {address = "";}
			
			if (!(AppUtils.isNullOrEmpty(city)))
			{				
				if (!(AppUtils.isNullOrEmpty(address)))
				{
					address = address + "," + city;
				}
				else
				{
					address = city;
				}
			}
			

			if (!(AppUtils.isNullOrEmpty(state)))
			{
				if (!(AppUtils.isNullOrEmpty(address)))
				{
					address = address + "," + state;
				}
				else
				{
					address = state;
				}	
			}

			if (!(AppUtils.isNullOrEmpty(postal)))
			{
				if (!(AppUtils.isNullOrEmpty(address)))
				{
					address = address + "," + postal;
				}
				else
				{
					address = postal;
				}	
			}
	
			
			if (!(AppUtils.isNullOrEmpty(country)))
			{
				if (!(AppUtils.isNullOrEmpty(address)))
				{
					address = address + "," +  country;
				}
				else
				{
					address = country;
				}	
			}

		} 
		catch (Exception ex)
		{
			Logger.log("getAddress Error:" + ex.getMessage());
			address = "";
		}
		
		return address;
	}

	private String formatLine(int nameId, String value)
	{
		String label;
		String returnValue = "";
		
		if (!AppUtils.isNullOrEmpty(value))
		{
			label = getString(nameId);
			returnValue = label + ": " + value + "\n";	
		}
		
		return returnValue;
	}	

	void showDeleteDialog(int row, final AttachEntity attachEntity)
	{
		// One listener serves both buttons and carries the attachment and its row, so the listener
		// decides what each button does.
		final ContentContactConfirmDialogListener dialogListener = new ContentContactConfirmDialogListener(this, attachEntity, row);
		
		String message = getString(R.string.menu_delete);
		AlertDialog dlgConfirmDelete = new AlertDialog.Builder(getActivity())
		.setMessage(message)
		.setPositiveButton(R.string.yes, dialogListener)
		.setNegativeButton(R.string.no, dialogListener)			        	
		.show();				
		
	}

	void showAddMenu(View anchorView) 
	{
		// Popup with a recorder row; the dismiss listener is given the popup itself.
		RecordingQuickAction pm = new RecordingQuickAction(getActivity(), 1, true);
		pm.addRecorder(1);
        pm.setOnDismissListener(new ContentContactDismissListener(this, pm));
		pm.setOnActionItemClickListener(new ContentContactRecordListener(this));        
		pm.showAtAnchor(anchorView);
		pm.setAnimStyle(4);
	}
	
	/**
	 * Builds the long-press menu for one attachment. Item id 1 (delete) is always added. Item id 2
	 * (set as default) is added only when there are at least two files, the tapped position is not
	 * the first, and a contact is loaded. Example: with three files, position 0 shows only delete
	 * and position 2 shows both. The listener receives the entity and position so it can act on
	 * the chosen id.
	 */
	void showListMenu(View anchorView, AttachEntity attachEntity, int position) 
	{		
		ListItem listItem;	
		
		try
		{			
			RecordingQuickAction pm = new RecordingQuickAction(getActivity() , 1, false);
				
			// Add delete item
			listItem = new ListItem(1, getString(R.string.menu_delete), getResources().getDrawable(R.drawable.delete24)); 
			listItem.setChecked(false);
			
			pm.addActionItem(listItem);


			if (attachManager.attachedFiles.size() > 1)
			{
				if (position > 0)
				{
					if (contactId >= 0)
					{
						listItem = new ListItem(2, getString(R.string.set_as_default), getResources().getDrawable(R.drawable.check24)); 
						listItem.setChecked(false);
						pm.addActionItem(listItem);
					}
				}
			}


							
			pm.setOnActionItemClickListener(new ContentContactItemActionListener(this, attachEntity, position));		
			pm.showAtAnchor(anchorView);
			pm.setAnimStyle(4);

		} 
		catch (Exception ex) 
		{
			Logger.log("showListMenu Error:" + ex.getMessage());
		} 
	}

	void showVoicePlayer(View anchorView, String message) 
	{
		// The recording row shows the given message, and the dismiss closer gets the popup so it
		// can close it.
		RecordingQuickAction pm = new RecordingQuickAction(getActivity(), 1, true);
		pm.addRecordingRow(1, message);
        pm.setOnDismissListener(new ContentContactDismissCloser(this, pm));
		pm.showAtAnchor(anchorView);
		pm.setAnimStyle(4);
	}
	
	/**
	 * Marks the attachments changed, then hands the file to attachManager. The progress dialog and
	 * save thread start only when addFile returns true. Errors are logged and swallowed.
	 */
	void addToAttachments(String fileToAdd, boolean createShortcut)
	{
		try
		{			
			Logger.log("strFile:" + fileToAdd);
			attachChanged = true;

			if (attachManager.addFile(fileToAdd, createShortcut))
			{
				showImportProgress();
			}						
		}
		catch (Exception ex)
		{
			Logger.log("AddToAttList Error:" + ex.getMessage());
		}
	}


	/**
	 * Returns the contact as plain "Label: value" lines for sharing. loadRow moves the database's
	 * current row to contactId first, so getAddress and every field read below use this contact,
	 * and callers see that row afterwards.
	 */
	String buildContactText(long contactId)
	{
		String contactText = "";
		
		database.loadRow("contacts", contactId);		
		
		//Build name.		
		String contactTitle = "";
		String firstName = database.getFieldValue("FirstName");		
		String middleName = database.getFieldValue("MiddleName");		
		String lastName = database.getFieldValue("LastName");		
		String fullName = database.getFieldValue("FullName");		
		String courtesy = database.getFieldValue("Title");
		String suffix= database.getFieldValue("Suffix");
		int viewSort = AppSettings.getContactsSortBy(database);
	
		// The name is assembled in three steps: courtesy title before it, then suffix after.
		// Example: title "Dr", formatted name "Ann Lee" and suffix "Jr" give "Dr Ann Lee Jr". Each
		// step falls back to the part that is not empty.
		contactTitle = AppUtils.formatFullName(viewSort, firstName, middleName, lastName, fullName);
		
		if (!(AppUtils.isNullOrEmpty(courtesy)))
		{
			courtesy = (AppUtils.isNullOrEmpty(contactTitle) ? courtesy : courtesy + " " + contactTitle);
		}
		else
		{
			courtesy = contactTitle;
		}
		
		// From here on, suffix holds the whole assembled name, and that value becomes the Full
		// Name line.
		if (!(AppUtils.isNullOrEmpty(suffix)))
		{
			suffix = (AppUtils.isNullOrEmpty(courtesy) ? suffix : courtesy + " " + suffix);
		}
		else
		{
			suffix = courtesy;	        					
		}
		
		//Full Name
		contactText += formatLine(R.string.fullname, suffix);
		
		contactText += formatLine(R.string.hint_company,   database.getFieldValue("CompanyName"));
		contactText += formatLine(R.string.hint_job,     database.getFieldValue("JobTitle"));		
		contactText += formatLine(R.string.hint_email, database.getFieldValue("Email1Address"));	
		contactText += formatLine(R.string.hint_email1, database.getFieldValue("Email2Address"));	
		contactText += formatLine(R.string.hint_email2, database.getFieldValue("Email3Address"));	
		
		contactText += formatLine(R.string.hint_webpage, database.getFieldValue("WebPage"));
		contactText += formatLine(R.string.hint_imaddress, database.getFieldValue("IMAddress"));

		contactText += formatLine(R.string.hint_TEL_HOME, database.getFieldValue("HomeTelephoneNumber"));
		contactText += formatLine(R.string.hint_TEL_MOBILE, database.getFieldValue("MobileTelephoneNumber"));
		contactText += formatLine(R.string.hint_CONTACT_Home2TelephoneNumber, database.getFieldValue("Home2TelephoneNumber"));
		contactText += formatLine(R.string.hint_CONTACT_Business2TelephoneNumber, database.getFieldValue("Business2TelephoneNumber"));

		contactText += formatLine(R.string.hint_company, database.getFieldValue("CompanyMainTelephoneNumber"));		
		contactText += formatLine(R.string.hint_CONTACT_PagerNumber, database.getFieldValue("PagerNumber"));
		contactText += formatLine(R.string.hint_CONTACT_AssistantTelephoneNumber, database.getFieldValue("AssistantTelephoneNumber"));
		contactText += formatLine(R.string.hint_CONTACT_OtherTelephoneNumber, database.getFieldValue("OtherTelephoneNumber"));

		contactText += formatLine(R.string.hint_CONTACT_CallbackTelephoneNumber, database.getFieldValue("CallbackTelephoneNumber"));
		contactText += formatLine(R.string.hint_CONTACT_CarTelephoneNumber, database.getFieldValue("CarTelephoneNumber"));
		contactText += formatLine(R.string.hint_CONTACT_PrimaryTelephoneNumber, database.getFieldValue("PrimaryTelephoneNumber"));
		contactText += formatLine(R.string.hint_CONTACT_RadioTelephoneNumber, database.getFieldValue("RadioTelephoneNumber"));

		contactText += formatLine(R.string.hint_CONTACT_TelexNumber, database.getFieldValue("TelexNumber"));		
		contactText += formatLine(R.string.hint_CONTACT_TTYTDDTelephoneNumber, database.getFieldValue("TTYTDDTelephoneNumber"));
		contactText += formatLine(R.string.hint_CONTACT_ISDNNumber, database.getFieldValue("ISDNNumber"));
		

		contactText += formatLine(R.string.hint_TEL_HOME_FAX, database.getFieldValue("HomeFaxNumber"));
		contactText += formatLine(R.string.hint_TEL_WORK_FAX, database.getFieldValue("BusinessFaxNumber"));
		contactText += formatLine(R.string.hint_CONTACT_OtherFaxNumber, database.getFieldValue("OtherFaxNumber"));		

		// Each address line comes from getAddress and is dropped by formatLine when all of its
		// parts are empty.
		contactText += formatLine(R.string.hint_ADDRESS_BUSINESS, getAddress(0));
		contactText += formatLine(R.string.hint_ADDRESS_HOME, getAddress(1));
		contactText += formatLine(R.string.hint_ADDRESS_OTHER, getAddress(2));

		contactText += formatLine(R.string.hint_KEY_CONTACT_Department, database.getFieldValue("Department"));	        					
		contactText += formatLine(R.string.hint_KEY_CONTACT_OfficeLocation, database.getFieldValue("OfficeLocation"));	        					
		
		contactText += formatLine(R.string.hint_KEY_CONTACT_Profession, database.getFieldValue("Profession"));//Profession
		contactText += formatLine(R.string.hint_KEY_CONTACT_ManagerName, database.getFieldValue("ManagerName"));//Manager Name
		contactText += formatLine(R.string.hint_KEY_CONTACT_AssistantName, database.getFieldValue("AssistantName"));//Assistant Name
		contactText += formatLine(R.string.hint_KEY_CONTACT_NickName, database.getFieldValue("NickName"));//Nickname
		contactText += formatLine(R.string.hint_KEY_CONTACT_Spouse, database.getFieldValue("Spouse"));//Spouse
		

		// A date is reformatted with the app's long date format only when isDateOutOfRange says it
		// is in range. Otherwise the raw stored text is passed on, and formatLine drops it only if
		// it is empty.
		SimpleDateFormat dateFormat = new SimpleDateFormat(AppUtils.longDateFormat);
		
		String temp = database.getFieldValue("Birthday");

		if (!(AppUtils.isDateOutOfRange(temp)))
		{
			temp = dateFormat.format(AppUtils.parseDate2(temp).getTime());
		}
		
		contactText += formatLine(R.string.hint_KEY_CONTACT_Birthday, temp);//Birthday

		temp = database.getFieldValue("Anniversary");
		
		if (!(AppUtils.isDateOutOfRange(temp)))
		{
			temp = dateFormat.format(AppUtils.parseDate2(temp).getTime());
		}		
		
		contactText += formatLine(R.string.hint_KEY_CONTACT_Anniversary, temp);//Anniversary
		
		
		contactText += formatLine(R.string.hint_CONTACT_Children, database.getFieldValue("Children"));//Children
		contactText += formatLine(R.string.title_note, database.getFieldValue("ContactNote"));//Contact Note
		
		return contactText;
	}

	
	/**
	 * Builds the share popup with item ids 1 links, 3 email and 2 share, always added in that
	 * display order. Then 4 send to friend, 6 resend and 5 comment are added only when the
	 * MessageHelper checks on contactData's sharing fields pass. ContentContactActionListener
	 * dispatches on these ids. A null contactData throws here, and the exception is logged.
	 */
	void showShareMenu(View anchorView) 
	{
		try
		{			
			ListItem listItem;	
			
	        RecordingQuickAction pm = new RecordingQuickAction(getActivity() , 1, true);
	        // The links icon changes depending on whether the current row has a guid.
	        boolean hasGuid = !AppUtils.isNullOrEmpty(database.getGuid());
	        
	        // Add links to share menu
			listItem = new ListItem(1, getString(R.string.links), getResources().getDrawable(LinkUtils.linksIconRes(hasGuid))); 
			pm.addActionItem(listItem);
			
	        // Add email to share menu
			listItem = new ListItem(3, getString(R.string.email), getResources().getDrawable(R.drawable.email32)); 
			pm.addActionItem(listItem);
		        
	        // Add share to share menu
			listItem = new ListItem(2, getString(R.string.share), getResources().getDrawable(R.drawable.share32)); 
			pm.addActionItem(listItem);

	        // Add send to friend to share menu
			if (com.talvevo.vcorganizer.messaging.MessageHelper.isAllowedSender(getActivity(), contactData.spareTextTwo, contactData.spareCount, contactData.spareFlag))
			{
				listItem = new ListItem(4, getString(R.string.send_to_friend), getResources().getDrawable(R.drawable.share2users));
				pm.addActionItem(listItem);
			}

			//Check if I am the owner of the item
			if (com.talvevo.vcorganizer.messaging.MessageHelper.isOwnerBuddy(getActivity(), contactData.spareTextTwo, contactData.spareCount))
			{					
				pm.addActionItem(new ListItem(6, getString(R.string.resend_item), getResources().getDrawable(R.drawable.update_share)));
			}

			
	        // Add comment to share menu
			if (com.talvevo.vcorganizer.messaging.MessageHelper.isShareModeAllowed(getActivity(), contactData.spareTextTwo, contactData.spareCount, contactData.spareFlag, contactData.spareTextOne))
			{
				listItem = new ListItem(5, getString(R.string.comment), getResources().getDrawable(R.drawable.comment32));
				pm.addActionItem(listItem);
			}

	        pm.setOnActionItemClickListener(new ContentContactActionListener(this));		        
		    pm.showAtAnchor(anchorView);
			pm.setAnimStyle(4);
		} 
		catch (Exception ex) 
		{
			Logger.log("showListMenu Error:" + ex.getMessage());
		} 
	}


	/**
	 * Always notifies the adapter that its data changed. The horizontal list is refreshed only
	 * when showList is true.
	 */
	private void refreshAttachList(boolean showList)
	{
		try
		{			
			attachAdapter.notifyDataSetChanged();
			
			if (showList)
				attachList.refresh();
		}
		catch (Exception ex)
		{
			Logger.log("RefreshAttachList Error:" + ex.getMessage());			
		}
	}	
	
	
	/**
	 * Shows the spinner first and then starts the save thread, so the dialog is already up while
	 * the import runs.
	 */
	private void showImportProgress()
	{
		try
		{
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(R.string.importing_file);
			progressDialog.setMessage(getString(R.string.please_wait));
			progressDialog.show();
			
			
			Thread thread = new ContentContactSaveThread(this, uiHandler);
			thread.start();		    			
		}
		catch (Exception ex)
		{
			Logger.log("DeleteEvent Error: " + ex.getMessage());
		}
	}

	
	/**
	 * Rebuilds the whole contact pane for contactId. If the row no longer exists, it hides the
	 * pane, resets contactId to -1 and returns false. Otherwise it fills contactData and the
	 * attachment buffers, then adds the banner, details, comments and friends views in that order,
	 * and returns true. frameLayout is cleared first so that repeated refreshes do not stack
	 * views.
	 */
	private boolean refreshContactView()
	{
		LinearLayout contactView;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	    params.setMargins(0,5,0,5);
		
		frameLayout.removeAllViews();

		database.loadRow("contacts", contactId);				
		
		int count = database.getRowCount();
		
		// A count of zero covers a deleted contact and a contactId of -1.
		if (count <= 0)
		{
			frameLayout.setVisibility(View.INVISIBLE);
			
			contactId = -1;
			
			return false;
		}
		
		frameLayout.setVisibility(View.VISIBLE);
		

		contactData = new Contact();					
		database.fillContactData(contactData, true);
		
		
		// Loads the contact's attachments into the manager from contactData's attach and delete
		// file lists, so getAttachedFileCount below reflects this contact.
		attachManager.attachedFilesToBuffer(contactId, 4, contactData.attachFiles, false);		
		attachManager.attachedFilesToBuffer(contactId, 4, contactData.deleteFiles);		
		
		int attachCount = attachManager.getAttachedFileCount();
		
		if (attachCount > 0)
		{
			// The strip is shown by a runnable posted 300 ms later on the list; with no files it
			// is hidden straight away.
			attachList.postDelayed(new ContentContactRefreshRunnable(this), 300);
		}
		else
		{
			hideAttachList();
		}

		contactView = new LinearLayout(getActivity());		
		frameLayout.addView(contactView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		bindBanner(contactView, AppSettings.getContactsSortBy(database));
		
		try
		{
			// The header is inside the banner inflated by bindBanner just above. It is hidden in
			// tab mode, and any lookup failure is silently ignored, which leaves the header
			// buttons unwired.
			LinearLayout titleBackground = (LinearLayout)contactView.findViewById(R.id.ll_header);
			
			if (AppSettings.isTabMode(getActivity()))
				titleBackground.setVisibility(LinearLayout.GONE);
			else
				titleBackground.setVisibility(View.VISIBLE);

			
			LinearLayout buttonLayout = (LinearLayout)titleBackground.findViewById(R.id.ll_mice); 
			
			buttonLayout.setOnClickListener(new ContentContactButtonClickListener(this));

	        LinearLayout tempLayout = (LinearLayout)titleBackground.findViewById(R.id.ll_file);
	        
	        tempLayout.setOnClickListener(new ContentContactActionClickListener(this));						        

	        tempLayout = (LinearLayout)titleBackground.findViewById(R.id.ll_menu);
	        
	        tempLayout.setOnClickListener(new ContentContactViewClickListener(this));
	        
	        if (AppUtils.isNullOrEmpty(database.getGuid()))
	        	hasLinks = false;
	        else
	        	hasLinks = true;
	        

		}
		catch (Exception ex)
		{
			;
		}

		// The details are appended to frameLayout after the banner container.
		ContactViewBuilder.showContactDetails(database, getActivity(), this, frameLayout, contactId, pendingNote);


		// New comment and friends containers are created on each refresh and stored in fields.
		// They are filled at once here and again later by refreshByGuid; both use 5 px top and
		// bottom margins.
		commentLayout = new LinearLayout(getActivity());
		frameLayout.addView(commentLayout, params);
		refreshComments();
		
		
		friendsLayout = new LinearLayout(getActivity());
		frameLayout.addView(friendsLayout, params);
		refreshShareCount(false);
				
		return true;
	}

	
	final void openLinks()
	{
		// Opens the link menu for this contact with type code 2 and no extra text.
		LinkUtils.showLinkMenu(getActivity(), contactId, 2, "");
	}	


	/**
	 * Returns early when there is no list or it is already gone, so the shrink animation does not
	 * replay. Visibility becomes GONE right after the animation starts.
	 */
	public void hideAttachList()
	{
		if (attachList == null)
			return;
		
		if (attachList.getVisibility() == View.GONE) 
    		return;

		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_from_top);//shrink out of screen!

		animation.reset();

		attachList.clearAnimation();
		attachList.startAnimation(animation);
		attachList.setVisibility(View.GONE);	          
	}

	/**
	 * Acts only on attachment request codes. An empty returned file, such as a cancelled pick,
	 * adds nothing. Files are added without a shortcut, and request code 506 also refreshes the
	 * captured image after the add.
	 */
	public void onImportResult(int requestCode, int resultCode, Intent data)
	{
		String fileToAdd = "";
		
		try
		{
			if (AttachmentUtils.isAttachmentRequestCode(requestCode))
			{
				fileToAdd = AttachmentUtils.getReturnFile(getActivity(), requestCode, resultCode, data);

    			if (!AppUtils.isNullOrEmpty(fileToAdd))
				{					
    				addToAttachments(fileToAdd, false);
					if (requestCode == 506)
						AttachmentUtils.refreshCapturedImage(getActivity());
				}
			}
		}
		catch (Exception ex)
		{
			Logger.log("Error:" + ex.getMessage());
		}				
	}

	
	/**
	 * Clears the pane only when the given id is the one shown; the database and attachment state
	 * are left as they are.
	 */
	public void clearIfSelected(long itemId)
	{
		try
		{
			if (contactId == itemId)
			{

		    	frameLayout.removeAllViews();     

	    		contactId = -1;	    		

		    	contentDesc = "";

			}
		}
		catch (Exception ex)
		{
			Logger.log("ResetScreenIf Error:" + ex.getMessage());
		}
	}

	
	/**
	 * Switches the pane to rowId, or reloads the current contactId when rowId is -1, as
	 * onActivityResult does after an edit. A fresh attachment manager and a hidden list come
	 * before the refresh, so the previous contact's files never show under the new one.
	 * setCurrentItem gets rowId as passed, which is -1 in the reload case.
	 */
	void loadItem(long rowId, String defaultText)
	{
        // Keep the supplied text only when one was passed.
        if (defaultText != null)
            pendingNote = defaultText;

    	// Ends any open action mode before the pane is replaced.
    	if (actionMode != null)
    		actionMode.finish();
    	
		//Clear the attachment list first
		attachManager = new ItemAttachments(getActivity());		
		attachAdapter.setItems(attachManager.attachedFiles);		
		attachList.setVisibility(View.GONE);
		
		
		if (rowId != -1)
		{
			contactId = rowId;
		}
		
		refreshContactView();
		
        ((MainTabActivity)getActivity()).setCurrentItem(rowId, 4);
	}
	
	
	/**
	 * Inflates the banner and replaces everything in parentView with it, then fills it from
	 * contactData, which must already be loaded. It also stores favIcon and linksIcon for later
	 * use.
	 */
	void bindBanner(LinearLayout parentView, int sortBy) 
	{
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout mainLayout = (LinearLayout)inflater.inflate(R.layout.contact_banner, null);
		
		parentView.removeAllViews();
		parentView.addView(mainLayout);
		
		ImageView photoView = (ImageView)mainLayout.findViewById(R.id.img_photo);;
		
		TextView titleView = (TextView)mainLayout.findViewById(R.id.tv_title);
		TextView jobView = (TextView)mainLayout.findViewById(R.id.tv_job);
		TextView companyView = (TextView)mainLayout.findViewById(R.id.tv_company);
	
		LinearLayout backgroundLayout= (LinearLayout)mainLayout.findViewById(R.id.ll_background);
		LinearLayout favLayout = (LinearLayout)mainLayout.findViewById(R.id.ll_fav);
		LinearLayout linkLayout = (LinearLayout)mainLayout.findViewById(R.id.ll_links);

		favIcon = (ImageView)mainLayout.findViewById(R.id.img_fav);
		linksIcon = (ImageView)mainLayout.findViewById(R.id.img_links);
		
		AppUtils.applyTextAppearance(getActivity(), titleView);
		AppUtils.setTextAppearance(getActivity(), jobView);
		AppUtils.setTextAppearance(getActivity(), companyView);

		titleView.setTextColor(Color.WHITE);
		jobView.setTextColor(Color.WHITE);
		companyView.setTextColor(Color.WHITE);
		
		String firstName = contactData.firstName;
		String middleName = contactData.middleName;
		String lastName = contactData.lastName;
		String fullName = contactData.fullName;
		String prefix = contactData.title;
		String suffix = contactData.suffix;
		
		// The prefix goes before the name and the suffix after it, each alone when the name so far
		// is empty. Example: empty name, prefix empty, suffix "Jr" gives a visible title "Jr"; all
		// empty hides the title.
		String name = AppUtils.formatFullName(sortBy, firstName, middleName, lastName, fullName);
		
		if (!(AppUtils.isNullOrEmpty(prefix)))
		{
			name = (AppUtils.isNullOrEmpty(name) ? prefix : prefix + " " + name);
		}
		
		if (!(AppUtils.isNullOrEmpty(suffix)))
		{
			name = (AppUtils.isNullOrEmpty(name) ? suffix : name + " " + suffix);
		}
		
		
		
		if (AppUtils.isNullOrEmpty(name))
		{
			titleView.setVisibility(View.GONE);
		}
		else
		{
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(name);
		}

		
		if (AppUtils.isNullOrEmpty(contactData.company))
		{
			companyView.setVisibility(View.GONE);
		}
		else
		{
			companyView.setVisibility(View.VISIBLE);
			companyView.setText(contactData.company);
		}

		if (AppUtils.isNullOrEmpty(contactData.jobTitle))
		{
			jobView.setVisibility(View.GONE);
		}
		else
		{
			jobView.setVisibility(View.VISIBLE);
			jobView.setText(contactData.jobTitle);
		}

		try
		{
			// The photo is decoded only when the picture flag parses true and bytes are present;
			// decoding errors are logged, and the layout's default image stays.
			boolean hasPicture = AppUtils.parseBoolean(contactData.hasPicture);
			byte[] imgByte = contactData.picture; 
	                     
			if (hasPicture && (imgByte != null))
			{
				photoView.setImageBitmap(BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length));				
			}			
        }
        catch (Exception ex)
        {
        	Logger.log("Print photo error:" + ex.getMessage());				        	
        }
			
		try
		{				
			// The background takes the color of the contact's category when it has one, otherwise
			// opaque dark gray 0xFF555555.
			SyncEntry catInfo = CategoryInfo.findItemCategory(getActivity(), "contacts", contactId);
		
			int itemColor;
			
			if (catInfo != null)
			{
				itemColor = CategoryInfo.getDefaultColorByName(catInfo.getText());
			}
			else
			{
				itemColor = 0xFF555555;
			}
			
			backgroundLayout.setBackgroundColor(itemColor);
			backgroundLayout.setAlpha(200);

		}
		catch (Exception ex)
		{
			Logger.log("Set catcolor Error:" + ex.getMessage());	
		}	


		// The tag "True" or "False" records the star's state alongside its icon, and the favorite
		// click listener is given this fragment.
		boolean isFav = AppUtils.parseBoolean(contactData.favorite);
		if (isFav)
        {
        	favIcon.setImageResource(R.drawable.start_white_full);
        	favIcon.setTag("True");
        }
        else
        {
        	favIcon.setImageResource(R.drawable.start_white);
        	favIcon.setTag("False");
        }							        

        favLayout.setOnClickListener(new ContentContactFavoriteClickListener(this));		
	}


	/**
	 * Fills contactData.spareTextOne from the item_guid column when it is empty, even when xmlPart
	 * is not "refresh". Only a "refresh" message continues, and xmlPart must be non-null for
	 * compareTo. The refresh applies when the guid matches, or when the type is 4 and the id is
	 * this contact's. It then reloads the sharing fields from the database and redraws comments
	 * and friends, reading the share list from the database again.
	 */
	public void refreshByGuid(String xmlPart, String guid, int itemType, long itemId)
	{
		Logger.log("ContentContact RefreshByGUID tmpGuid :" + guid);
		
    	if (AppUtils.isNullOrEmpty(contactData.spareTextOne))
    	{
    		contactData.spareTextOne = database.getColumnValue("contacts", contactData.extraId, "item_guid");
    		Logger.log("item guid :" + contactData.spareTextOne);
    	}
    	
		if (xmlPart.compareTo("refresh") != 0)				
				return;

		if (AppUtils.isEqualNullSafe(contactData.spareTextOne, guid) || (itemType == 4 && itemId == contactData.extraId))
		{
			Contact tmpConv = database.loadContact(contactData.extraId, false);
			
			//Preserve all essential information contacts
			contactData.spareTextTwo = com.talvevo.vcorganizer.messaging.ChatSettings.getInstance(getActivity()).getAccountName();
			contactData.spareCount = tmpConv.spareCount;
			contactData.spareFlag = tmpConv.spareFlag;
			contactData.spareTextThree = tmpConv.spareTextThree;

			
			refreshComments();
			refreshShareCount(true);
		}
	}	

	
	/**
	 * Does nothing before refreshContactView has created friendsLayout, and hides the panel for
	 * items without a guid. readDb true rereads item_share_with into spareTextThree first. The
	 * panel stays visible unless both spareCount and the friend count returned by getFriendsLayout
	 * are zero.
	 */
	public void refreshShareCount(boolean readDb)
	{    		
		if (friendsLayout == null)
			return;
	
		if (AppUtils.isNullOrEmpty(contactData.spareTextOne))
		{
			friendsLayout.setVisibility(View.GONE);
			return;
		}
		
		if (readDb)
		{
			String strSharedWith = database.getColumnValue("contacts", contactData.extraId, "item_share_with");
			contactData.spareTextThree = strSharedWith;
		}
		
		int friendCount = com.talvevo.vcorganizer.messaging.MessageHelper.getFriendsLayout(getActivity(), database, 4, contactData.extraId, contactData.spareTextThree, contactData.spareTextTwo, contactData.spareTextOne, 0x10, contactData.spareFlag, contactData.spareCount, contactData.categories, true, friendsLayout);
		
		Logger.log("ll_friends Count:" + friendCount);
                    		            			
		if ((contactData.spareCount == 0) && (friendCount == 0))
			friendsLayout.setVisibility(View.GONE);
		else
			friendsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Mirror of hideAttachList: it returns early when there is no list or it is already visible,
	 * otherwise it plays the grow animation and shows the list.
	 */
	public void showAttachList()
	{
		if (attachList == null)
			return;
		
		if (attachList.getVisibility() == View.VISIBLE) 
    		return;
		
        Logger.log("ShowContextMenu");

		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom);

		animation.reset();

		attachList.clearAnimation();
		attachList.startAnimation(animation);
		attachList.setVisibility(View.VISIBLE);	        					
	}

	
	public void openEdit() 
	{
		openEditContact();
	}
	
    /**
     * Does nothing while no contact is loaded. Request code 101 is handled in onActivityResult,
     * which reloads the contact and shows the contact list.
     */
    protected void openEditContact() 
    {        
    	try
    	{
	    	if (contactId < 0)
	    		return;
	    		
	        Intent intent = new Intent(getActivity(), ContactEdit.class);
	        intent.putExtra("ROWID", contactId);
	        startActivityForResult(intent, 101);
    	}
    	catch (Exception ex)
    	{
    		Logger.log("OpenEditContact Error " + ex.getMessage());
    	}
    }

	
	/**
	 * Deletes the row for contactId and then clears the pane and state as clearIfSelected does.
	 * Any failure is logged, and the pane is cleared only if deleteRow returns without throwing.
	 */
	public void executeDelete() 
	{
		try
		{
			ItemDetails xdetails = new ItemDetails();
			
			database.deleteRow("contacts", contactId, false, xdetails);
	    	
	    	frameLayout.removeAllViews();     
	
			contactId = -1;	    		

	    	contentDesc = "";
	    	
		}
		catch (Exception ex)
		{
			Logger.log("ExecuteDelete Error:" + ex.getMessage());
		}
	}	

	
	/**
	 * Returns "" for null, the text unchanged up to 50 characters, and otherwise the first 50
	 * characters plus "...". Example: a 60-character text gives 53 characters.
	 */
	public String getContentDesc()
	{
		try
		{
			if (contentDesc == null)
				return "";
			
			if (contentDesc.length() > 50)
			{
				return contentDesc.substring(0, 50) + "...";
			}
			
			return contentDesc;
		}
		catch (Exception ex)
		{
			Logger.log("getContentDesc Error:" + ex.getMessage());
		}
		
		return "";		
	}
	

	/**
	 * Does nothing before refreshContactView has created commentLayout; the layout is hidden when
	 * getCommentLayout returns zero or a negative count.
	 */
	public void refreshComments()
	{    		
		if (commentLayout == null)
			return;

		int commentCount = com.talvevo.vcorganizer.messaging.MessageHelper.getCommentLayout(getActivity(), database, contactData.spareTextOne, 0x10, commentLayout, 5, contactData.spareCount, 4, contactId);
		
		Logger.log("GetComment Count:" + commentCount);
                    		            			
		if (commentCount <= 0)
		{
			commentLayout.setVisibility(View.GONE);
		}
		else
		{
			commentLayout.setVisibility(View.VISIBLE);
		}
	}	
	
	/**
	 * Unlike openEditContact, ROWID is sent here as a string. A result with request code 4 matches
	 * no case in onActivityResult.
	 */
	protected void openSms()
	{
		Intent intent = new Intent(getActivity(), ContactSMS.class);
        intent.putExtra("ROWID", Long.toString(contactId));
		intent.putExtra("HAS_LINK", hasLink);
		startActivityForResult(intent, 4);	
	}


	void openContactTab()
	{
	    ((MainTabActivity)getActivity()).showContactList(-1);
	}

	/**
	 * Checks files back in only when the manager belongs to a saved row and holds files, and takes
	 * the table name from the manager's parent type.
	 */
	public void checkInFiles()
	{
		try
		{
			Logger.log("CheckInFilesIfNecessary Contact");

			if ((attachManager.parentRowId >= 0) && (attachManager.attachedFiles.size() > 0))
			{
				Logger.log("Check Item before loading new item.");
	            attachManager.checkFilesOnDestroy(database, AppUtils.getTableName(attachManager.parentType), attachManager.parentRowId);
			}
		}
		catch (Exception ex)
		{
			Logger.log("CheckInFilesIfNecessary Error:" + ex.getMessage());
		}
	}
	
	
	@Override
	public void onDestroyView() 
	{
		// Closes the database opened in onCreateView, and a recreated view opens a new one.
		if (database != null)
			database.close();
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		Log.v("VCO","ContentContact onActivityCreated");
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);

		try
		{
			// Only a successful edit (code 101) is handled: loadItem(-1, null) keeps the current
			// contactId and pending note, and the contact list is then shown.
			switch (requestCode)
			{
	        	case 101:
	        		if (resultCode == getActivity().RESULT_OK)
					{
	        			loadItem(-1, null);
	        			
	        			((MainTabActivity)getActivity()).showContactList(-1);
					}
	        		break;
			}
		}
		catch (Exception ex)
		{
			Logger.log("onActivityResult Error:" + ex.getMessage());
		}
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		try
		{
			// Assumes the pressed view is a TextView, and a failed cast is logged. Its text is
			// stored through AppUtils.setTag for the copy item, id 100.
			menu.clear();
			
			CharSequence dummyText = ((TextView)v).getText();
			String tag = dummyText.toString();
			AppUtils.setTag(tag);
			menu.add(0, 100, 0, R.string.copy);
	        
		}
		catch (Exception ex)
		{
			Logger.log("onCreateContextMenu Error:" + ex.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.v("VCO","ContentContact onCreateView");

		// The database is opened before anything else, because every load and refresh method reads
		// from it.
		database  = new ContactDatabase(getActivity());
		database.open();
        
		LinearLayout v = (LinearLayout)inflater.inflate(R.layout.tab_content_frame, null);
		
		frameLayout = (LinearLayout)v.findViewById(R.id.tab_frame);
		
		try
		{
	        // Setup Attachment Section
			attachManager = new ItemAttachments(getActivity());
			
	        int attachHeight;
	        
	        // The list height comes from the attachment item dimension, a larger one on tablet
	        // screens.
	        if (AppUtils.isTabletScreen(getActivity()))
	        {
	        	attachHeight = getResources().getDimensionPixelSize(R.dimen.attach_item_width_tab);
	        }
	        else
	        {
	        	attachHeight = getResources().getDimensionPixelSize(R.dimen.attach_item_width);
	        }
	        
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, attachHeight);
	        attachList = (HorizontalListView)v.findViewById(R.id.att_hlv);
	        attachList.setLayoutParams(params);
	        
	        // The adapter starts on this manager's file list; loadItem later swaps in a new list
	        // with setItems. Setup errors are logged, and the view is returned anyway.
	        attachAdapter = new AttachmentAdapter(getActivity(), attachManager.attachedFiles);
	        attachAdapter.dark = !AppUtils.isLightTheme(); // the pane is black in the dark theme
	        attachList.bindAdapter(attachAdapter);
	        
	        attachList.setOnItemClickListener(new ContentContactFileClickListener(this, v));

	        attachList.setOnItemLongClickListener(new ContentContactItemLongClickListener(this));

		}
		catch (Exception ex)
		{
			Logger.log("Setup Attachments View Error:" + ex.getMessage());
		}     

		return v;

	}
}
