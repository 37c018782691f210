/*
 * Shows a quick-text widget's saved note and recipients either as a send dialog or as an editable
 * form, then sends the note by SMS or saves the edits back to the widget. onCreate reads the
 * widget id from the WIDGETID extra, loads that widget's config into widgetData and parses its
 * contact markup into contactItems. contactItems is the shared list that the contact rows, sending
 * and saving all read. The EDIT extra and the loaded config choose the form. This activity is the
 * send dialog's dismiss listener, so closing that dialog finishes it, and returnResult also
 * finishes after saving.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class QTextAction extends Activity implements DialogInterface.OnDismissListener {
	String contactsText=null;
	String noteText=null;
	boolean sent=false;
	/**
	 * Widget id as text from the WIDGETID extra. It is reset to empty when loading fails, and
	 * Integer.parseInt on an empty string throws in openEditor and returnResult.
	 */
	private String widgetIdString = "";
	
	boolean active=true;
	BroadcastReceiver sentReceiver;
	BroadcastReceiver deliveredReceiver;
	String smsSentAction = "SMS_SENT";
	
	int selectedIcon = 0;
	int widgetId = -1;
	boolean iconPicked = false;
	private String iconKey = "";
	boolean saved = false;
	boolean showIcon = true;
	QTextWidgetConfig widgetData = new QTextWidgetConfig();
	/**
	 * Recipients of the widget: each AccountInfo holds the display name in accountName and the
	 * mobile number in accountType, as parseContacts fills them and returnResult writes them back.
	 */
	ArrayList<AccountInfo> contactItems = new ArrayList<AccountInfo>();
	/**
	 * Filled on the first selectIcon call and reused by later pickers.
	 */
	ArrayList<String> iconList = null;
	boolean editMode = false;
	private String widgetIdText = "";
	LinearLayout contactsLayout;
	EditText noteEdit;
	AlertDialog iconDialog;
	/**
	 * Built on the first selectContacts call and reused; its filter and selection are reset each
	 * time the picker opens.
	 */
	ContactSelectAdapter contactAdapter;
	/**
	 * Assigned only by showEditPopup, so updateIcon needs the edit form to be built first.
	 */
	ImageView iconView;
	
	/**
	 * Opened in onCreate and closed in onDestroy; selectContacts also inflates its dialog layout
	 * from this helper's context.
	 */
	private TaskDatabase cacheHelper;
	
	boolean busy;
	/**
	 * Splits the stored markup after each closing contact tag and reads name and
	 * MobileTelephoneNumber from each piece, appending to contactItems without clearing it. Pieces
	 * with no number are dropped, including any trailing markup after the last item; for example,
	 * two items whose second lacks a number yield one entry. A null string throws inside the try
	 * and leaves the list unchanged.
	 */
	private void parseContacts (String strContacts)
	{
		try{
			String []arrItems;
			String nextItem;
			
			arrItems = strContacts.split("</vc_contactitem>");
			for(int i=0;i<arrItems.length;i++)
			{
				nextItem = arrItems[i];
				if (!AppUtils.isNullOrEmpty(nextItem))
				{
					AccountInfo info = new AccountInfo();
					info.accountName = AppUtils.extractVcTagValue(nextItem, "name");
					info.accountType = AppUtils.extractVcTagValue(nextItem,"MobileTelephoneNumber");
					if (!AppUtils.isNullOrEmpty(info.accountType))
						{
						contactItems.add(info);
						}
				}
			}
		} catch(Exception ex)
		{
			Logger.log("loadContacts Error:"+ex.getMessage());
		}
	}
	
	
	/**
	 * Inflates one recipient row and appends it to contactsLayout, which one of the popups must
	 * have set first. The row's tag and the delete listener both carry the mobile number. When
	 * enableDelete is false the delete icon is hidden, but its listener is still attached.
	 */
	final void addContactRow (String name, String mobile, boolean enableDelete)
	{
		try{
			Logger.log("addContact :"+name);
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout.LayoutParams parms;
			
			parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			LinearLayout view = (LinearLayout) inflater.inflate(
					R.layout.qtext_contact_item, null);
			view.setTag(mobile);
			
			TextView buddyName = (TextView) view.findViewById(R.id.buddyName);
			TextView buddyMobile = (TextView) view.findViewById(R.id.buddy_userid);
			buddyName.setText(name);
			buddyMobile.setText(mobile);
			
			ImageView del = (ImageView)view.findViewById(R.id.img_delete);
			if (enableDelete)
				del.setVisibility(View.VISIBLE);
			else
				del.setVisibility(View.GONE);
			
			del.setOnClickListener(new ContactRemoveClickListener(this,mobile));
			
			contactsLayout.addView(view, parms);
		} catch(Exception ex)
		{
			Logger.log("addContact Error:"+ex.getMessage());
		}
	}
	
	
	
	/**
	 * Joins every contact's number with semicolons, for example 111 and 222 give "111;222", and
	 * passes the message in brName together with that list to SendSmsTask. Nothing is sent when no
	 * contact has a number or the message is empty.
	 */
	private void sendSms(String brName, ArrayList<AccountInfo>contacts )
	{
		try{
			Logger.log("Send SMS");
			String strNumber="";
			for (int i=0;i< contacts.size();i++)
			{
				if (strNumber.length()==0)
				{
					strNumber = contacts.get(i).accountType;
				}else
				{
					strNumber +=";"+contacts.get(i).accountType;
				}
			}
			if (AppUtils.isNullOrEmpty(strNumber))
			{
				return;
			}
			if (AppUtils.isNullOrEmpty(brName))
			{
					return;
			}
			SendSmsTask task = new SendSmsTask(this);
			task.execute(brName,strNumber);
		} catch (Exception ex)
		{
			Logger.log("Send SMS Error:"+ex.getMessage());
		}
	}
	
	/**
	 * Adds one row per entry of contactItems in list order; both popups clear contactsLayout
	 * before calling this, so rows are not duplicated.
	 */
	private void showContacts(boolean enableDelete)
	{
		try{
			for (int i=0;i< contactItems.size();i++)
			{
				addContactRow (contactItems.get(i).accountName, contactItems.get(i).accountType, enableDelete);
			}
		} catch(Exception ex)
		{
			Logger.log("setContacts Error:"+ex.getMessage());
		}
	}

	/**
	 * Uses the default qtext drawable when no icon key is stored, and otherwise the resource that
	 * IconManager maps the stored key to.
	 */
	final void updateIcon()
	{
		try{
			
			if (AppUtils.isNullOrEmpty(widgetData.getIcon()))
			{
				iconView.setImageResource(R.drawable.qtext);
			}else
				iconView.setImageResource(IconManager.iconIdForIndex(widgetData.getIcon()));
		} catch(Exception ex)
		{
			Logger.log("setIcon Error:"+ex.getMessage());
		}
	}
	
	
	/**
	 * Starts a new instance of this activity in edit mode for the same widget. The id is parsed to
	 * an int and written back as text, so an empty or non-numeric id throws here, outside any try.
	 */
	final void openEditor()
	{
		Intent intent = new Intent(this, 
				QTextAction.class);
		intent.putExtra("WIDGETID",Long.toString(Integer.parseInt(widgetIdString)));
		intent.putExtra("EDIT", true);
		startActivity(intent);
	}
	/**
	 * Opens a contact picker over contactAdapter with the filter cleared and the previous
	 * selection emptied. An empty adapter gives only a message and an OK button. Otherwise the
	 * search icon's listener gets the search field, and OK hands the picker to
	 * AddContactsListener.
	 */
	public void selectContacts() 
	{
		try {

			if (contactAdapter == null)
			{
				contactAdapter = new ContactSelectAdapter(this);
			}
			contactAdapter.applyFilter("",false);
			contactAdapter.selectedContacts.clear();

			AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
			// Light in both themes, as the editor under it: its rows' colours are fixed dark.
			helpBuilder.setInverseBackgroundForced(true);
			helpBuilder.setTitle(R.string.select_contact);
			if (contactAdapter.getCount() == 0) {
				helpBuilder.setMessage(R.string.no_items).setPositiveButton(
						R.string.ok, new QTextCancelListener(this));
			} else {
				LayoutInflater inflater = LayoutInflater
						.from(cacheHelper.context);
				View layout = inflater.inflate(R.layout.select_contacts_dialog,
						null);

				ImageView searchButton = (ImageView) layout
						.findViewById(R.id.img_search);
				EditText searchText = (EditText) layout
						.findViewById(R.id.ed_search);
				ListView lv = (ListView) layout.findViewById(R.id.lv_contacts);
				lv.setAdapter(contactAdapter);

				searchButton.setOnClickListener(new QTextSearchClickListener(this, searchText));

				helpBuilder.setView(layout);

				helpBuilder
						.setPositiveButton(R.string.ok,
								new AddContactsListener(this))
						.setNegativeButton(R.string.cancel,
								new QTextNoOpListener(this));
			}

			// Remember, create doesn't show the dialog
			AlertDialog helpDialog = helpBuilder.create();

			helpDialog.show();
		} catch (Exception ex) {
			Logger.log("SelectMembers Error:" + ex.getMessage());
		}

	}

	

	public void selectIcon() 
	{
		try {

			Logger.log("SelectIcon");

			AlertDialog.Builder iconBuilder = new AlertDialog.Builder(this);
			if (AppUtils.isSyncModeAuto())
				iconBuilder.setInverseBackgroundForced(true);

			if (iconList == null) {
				iconList = new ArrayList<String>();
				IconManager.loadIconList(this, iconList, IconManager.defaultType);
			}
			// The grid fits as many columns as the dialog width allows, each column the size
			// computed below.
			GridView gv = new GridView(this);
			gv.setNumColumns(GridView.AUTO_FIT);

			// Columns are 80 density-independent pixels wide: at density 2.0 that is 160 pixels.
			// IconAdapter gets the same size so that cells match the columns.
			int size = (int) (80 * this.getResources().getDisplayMetrics().density);

			gv.setColumnWidth(size);

			gv.setVerticalFadingEdgeEnabled(false);
			gv.setHorizontalFadingEdgeEnabled(false);
			gv.setBackgroundColor(Color.WHITE);

			IconAdapter adapter = new IconAdapter(this, iconList, size);
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(new QTextItemClickListener(this, adapter));

			iconBuilder.setView(gv);
			iconBuilder.setTitle(R.string.select_icon);
			iconBuilder.setNegativeButton(R.string.cancel,
					new QTextNeutralListener(this));
			// Cancel and Clear each get their own listener. The created dialog is kept in
			// iconDialog.
			iconBuilder.setPositiveButton(R.string.clear, new ClearDialogListener(this));

			iconDialog = iconBuilder.create();

			iconDialog.show();
		} catch (Exception ex) {
			Logger.log("SelectMembers Error:" + ex.getMessage());
		}

	}
	
	/**
	 * Replaces the content view with the editor form, which has the note field, deletable contact
	 * rows, add-contact and icon choosers, and Cancel and OK buttons. It must run before
	 * updateIcon, because it sets iconView.
	 */
	public void showEditPopup()
	{
		try{
			Logger.log("EditQText");
			this.setContentView(R.layout.dialog_table);
	
			LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll_main);
	
			ll2.setBackgroundColor(Color.WHITE);
	
			// On tablets the panel takes the shorter screen side as its width, so a 1200 by 800
			// display gives an 800-pixel panel, with 10-pixel margins.
			if (AppUtils.isTabletScreen(this)) {
				int wid = this.getWindowManager().getDefaultDisplay().getWidth();
				int hei = this.getWindowManager().getDefaultDisplay().getHeight();
	
				int window_size = wid;
				if (hei < wid)
					window_size = hei;
	
				LinearLayout.LayoutParams alertParams = new LinearLayout.LayoutParams(
						window_size, LinearLayout.LayoutParams.WRAP_CONTENT);
				alertParams.setMargins(10, 10, 10, 10);
				ll2.setLayoutParams(alertParams);
			}
			
			LayoutInflater inflater = LayoutInflater.from(this);
			
			//inflate xml layout file
			View view = inflater.inflate(R.layout.qtext_popup_edit, null);
			ll2.addView(view, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			ScrollView sv = (ScrollView)view.findViewById(R.id.sv_contacts);
			Point pt = AppUtils.getDisplaySize(getWindowManager().getDefaultDisplay());
			
			// The contact list takes a quarter of the display height, for example 480 pixels on a
			// 1920-pixel-tall display; the send dialog uses a fifth.
			sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, pt.y/4,1.0f));
			noteEdit = (EditText)view.findViewById(R.id.ed_note);
			noteEdit.setText(widgetData.getNote());
			contactsLayout = (LinearLayout)view.findViewById(R.id.ll_contacts);
			contactsLayout.removeAllViews();
			showContacts(true);
			LinearLayout ll = (LinearLayout)view.findViewById(R.id.ll_add_contact);
			ll.setOnClickListener(new QTextAddContactClickListener(this));
			
			iconView = (ImageView)view.findViewById(R.id.img_add_contact);
			updateIcon();
			LinearLayout ll_change = (LinearLayout)view.findViewById(R.id.ll_change_icon);
			ll_change.setOnClickListener(new QTextChangeIconClickListener(this));
			LinearLayout ll_upload = (LinearLayout)view.findViewById(R.id.ll_change_icon2);
			ll_upload.setOnClickListener(new QTextUploadIconClickListener(this));
			
			LinearLayout bl = (LinearLayout) view.findViewById(R.id.ll_buttons);
			bl.setVisibility(View.VISIBLE);
			
			Button cancelButton = (Button) bl.findViewById(R.id.btn_cancel);
			cancelButton.setOnClickListener(new QTextEditCancelListener(this));

			Button okButton = (Button) bl.findViewById(R.id.btn_ok);
			okButton.setOnClickListener(new QTextUpdateClickListener(this));
		} catch (Exception ex)
		{
			Logger.log("EditQText Error:"+ex.getMessage());
		}
	}
	
	/**
	 * Builds the send dialog from the stored note and read-only contact rows. Its title icon is
	 * the widget's icon, or the default one. Cancel, Edit and Send go to their own listeners, and
	 * because this activity is set as the dismiss listener, any way of closing the dialog finishes
	 * it.
	 */
	public void showSendPopup()
	{
		try{
			Logger.log("EditQText");
			LayoutInflater inflater = LayoutInflater.from(this);
			
			//inflate xml layout file
			View view = inflater.inflate(R.layout.qtext_popup_send, null);
	
			noteEdit = (EditText)view.findViewById(R.id.ed_note);
			noteEdit.setText(widgetData.getNote());
			contactsLayout = (LinearLayout)view.findViewById(R.id.ll_contacts);
			contactsLayout.removeAllViews();
			showContacts(false);
			ScrollView sv = (ScrollView)view.findViewById(R.id.sv_contacts);
			Point pt = AppUtils.getDisplaySize(getWindowManager().getDefaultDisplay());
			sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, pt.y/5,1.0f));
			
			AlertDialog.Builder mLimitBuilder = new AlertDialog.Builder(this);
			if (AppUtils.isSyncModeAuto())
				mLimitBuilder.setInverseBackgroundForced(true);

			int icon_id = 0;
			if (AppUtils.isNullOrEmpty(widgetData.getIcon()))
			{
				icon_id = R.drawable.qtext;
			}else
				icon_id = IconManager.iconIdForIndex(widgetData.getIcon());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 halves each side of the bitmap, so a 96 by 96 icon decodes to 48
			// by 48.
			options.inSampleSize = 2;
			Bitmap iconImage = BitmapFactory.decodeResource(getResources(), icon_id,options);
			BitmapDrawable iconImageDrawable = new BitmapDrawable(getResources(),iconImage);
			
			mLimitBuilder.setIcon(iconImageDrawable);
			mLimitBuilder.setView(view);
			
			mLimitBuilder.setTitle(R.string.quick_text_title)
			.setNegativeButton(R.string.cancel, new QTextCloseListener((this)))
			.setNeutralButton(R.string.menu_edit, new QTextEditListener(this))
			.setPositiveButton(R.string.send, new QTextSendListener(this));
			
			
			AlertDialog mUpgradePopup = mLimitBuilder.create();
			
			mUpgradePopup.setOnDismissListener(this);
			
			mUpgradePopup.show();
		} catch (Exception ex)
		{
			Logger.log("SelectMembers Error:"+ex.getMessage());
		}
		
		
	}
	
	
	/**
	 * Sends the note field's current text, which may differ from the stored note, to every entry
	 * in contactItems.
	 */
	void sendMessage()
	{
		sendSms(noteEdit.getText().toString(), contactItems);
	}
	
	/**
	 * Saves the note, contacts and icon under the widget id, refreshes that widget, and finishes
	 * in every case. An empty note field keeps the note already stored. Contacts are written as
	 * name and MobileTelephoneNumber fields, one contactitem per entry, all inside a contacts
	 * wrapper. If the id does not parse, the rest is skipped and only logged.
	 */
	void returnResult ()
	{
		try{
			Logger.log("returnOK finish");
			int id = Integer.parseInt(widgetIdString);
			if (!AppUtils.isNullOrEmpty(noteEdit.getText().toString()))
			{
				widgetData.setNote(noteEdit.getText().toString());
			}
			
			String strData ="";
			for (int i=0;i< contactItems.size();i++)
			{
				String strItem = "";
				strItem +=AppUtils.wrapXMLField("name", contactItems.get(i).accountName);
				strItem +=AppUtils.wrapXMLField("MobileTelephoneNumber", contactItems.get(i).accountType);
				strData += AppUtils.wrapXMLField("contactitem",strItem);
			}
			
			strData = AppUtils.wrapXMLField("contacts", strData);
			widgetData.setContacts(strData);
			
			QTextWidgetConfig.saveConfig(this, id, widgetData.getNote(), widgetData.getContacts(),widgetData.getIcon());
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
			
			WidgetQTextProvider.updateWidget(this, widgetManager, Integer.parseInt(widgetIdString));
		} catch(Exception ex)
		{
			
			Logger.log("returnOK Error:"+ex.getMessage());
		}
		finish();
				
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, and showEditPopup calls
		// setContentView later.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		this.setTheme(R.style.Theme_Transparent_semi);
		// When WidgetHelper reports unavailable, the activity toasts and finishes before the
		// database is opened, which is why onDestroy checks for null.
		if (!WidgetHelper.isAvailable(this)) {
			Toast.makeText(this, R.string.need_telephony,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		cacheHelper = new TaskDatabase(this);
		cacheHelper.openDatabase();
		
		
		Bundle extras = this.getIntent().getExtras();
		
		if (extras != null)
		{
			try{
				widgetIdString = extras.getString("WIDGETID");
				// A missing or non-numeric id falls into the catch, which clears widgetIdString;
				// contactItems then stays empty.
				int id = Integer.parseInt(widgetIdString);
				widgetData.loadConfig(this,id);
				parseContacts(widgetData.getContacts());
			} catch (Exception ex) {
				widgetIdString = "";
			}
			try{
				// The EDIT extra is read even if the id failed to load; a config for which
				// hasContent is true also opens the editor.
				editMode = (Boolean)extras.getBoolean("EDIT",false);
				if (widgetData.hasContent())
					editMode = true;
			} catch (Exception ex)
			{
			}
		}
		
		
		Logger.log ("strWidgetID:"+ widgetIdString);
		
		
		if (editMode)
		{
			showEditPopup();
		}else
		{
			showSendPopup();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.log("onDestory QTextAction");
		try {
			// Closes the database opened in onCreate; it is null when onCreate finished early.
			if (cacheHelper != null)
			{
				cacheHelper.closeDatabase();
				cacheHelper = null;
			}
			

			if (sentReceiver != null)
				unregisterReceiver(sentReceiver);
			if (deliveredReceiver != null)
				unregisterReceiver(deliveredReceiver);
			
		} catch (Exception ex) {
		}
	}

	/**
	 * Finishes the activity when the send dialog closes, whichever button closed it.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		Logger.log ("onDismiss finish");
		finish();
	}
	
}
