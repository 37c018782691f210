/*
 * Edits one contact record: it opens an existing contact, creates a new one, or copies one, and
 * writes the result back through ContactDatabase. onCreate reads the launch extras and opens the
 * database. It then calls setupViews to build the header and section containers, and openEditPage
 * to fill each section with rows from createFieldLayout. Every row is tagged with a field key, and
 * the builder returns its widget through lastEdit, lastTextView or lastCheckBox, so each call must
 * be read right after it is made. Typed text flows into the shared contactData through
 * onFieldTextChanged, and picker and sub-activity results arrive in onActivityResult. Saving goes
 * trySave, then startSaveTask, then saveContact, which inserts or updates the record and finishes
 * with RESULT_OK; onSaveInstanceState and restoreState carry contactData across recreation.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.cropimagelib.CropImage;
import com.talvevo.ui.HorizontalListView;
import com.talvevo.vcorganizer.messaging.SyncMessageSender;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class ContactEdit extends VCOBaseActivity {

	/**
	 * Dialog ids for showDialog. Their values overlap the request codes below (0 and 1), which is
	 * harmless because dialog ids and activity request codes are matched in different callbacks.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int ANNIVERSARY_DIALOG_ID = 1;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * openCategorize passes the literal 4, which equals CATEGORIES_SELECTED.
	 */
	static final int IMAGE_CAPTURE_REQUEST = 2;
	static final int IMAGE_SELECTED = 3;
	static final int CATEGORIES_SELECTED = 4;
	static final int IMAGE_CROPPED = 5;
	/**
	 * Request code used by openFlagEditor, which passes the literal 0; the flag editor answers
	 * with RESULT_OK (flag set) or result code 5 (flag cleared).
	 */
	static final int CONTACT_REMINDER_ADD = 0;
	static final int NOTE_EDITED = 1;
	/**
	 * Used as a result code in both directions: when a child returns it, this activity finishes
	 * with the same code so the request propagates up the stack.
	 */
	static final int STOP_RESUMED_ACTIVITY = 3;
	static final int ITEM_OPEN = 109;

	/**
	 * Row id of the edited record, from the ROWID extra; -1 when ACTION is CREATE. Edit mode
	 * unboxes it, and it also keys the draft store, the note editor and attachment loading.
	 */
	Long rowId;
	/**
	 * 0 opens an existing record (including copies), 1 creates a new one. It selects the data
	 * source in createFieldLayout, the row-visibility rules, and insert versus update in
	 * saveContact.
	 */
	int editMode = 0;
	/**
	 * Set by menu action 12; saveContact reads it after an update to send the saved record through
	 * SyncMessageSender.
	 */
	boolean forwardToIm = false;
	/**
	 * Optional parent link from the launch extras; when non-negative, saveContact stores it in the
	 * ItemDetails passed to insertContact.
	 */
	long linkParentId = -1;
	int linkParentType = -1;
	/**
	 * Set by every edit path; the back key only routes through trySave while it is true, otherwise
	 * the activity closes without saving.
	 */
	boolean modified = false;
	/**
	 * Alternates on each buildFileAs call, so pressing the refresh button repeatedly swaps between
	 * "First Middle Last Suffix" and "Last, First Middle".
	 */
	int nameOrderFlag = 0;
	float density = 1.0f;
	/**
	 * Single in-memory copy of the contact. Field widgets, flag, picture, categories and note all
	 * write here, and saveContact hands this object to the database.
	 */
	Contact contactData = new Contact();
	boolean unusedFlag = false;
	/**
	 * Scratch file in the app's files directory, created at the end of onCreate. A picked image is
	 * copied into it, the cropper edits it in place, and it is deleted after the crop is read
	 * back.
	 */
	private File tempPhotoFile;
	/**
	 * Passed to updateContact so the stored picture is only rewritten when a new photo was
	 * captured or cropped.
	 */
	boolean imageChanged = false;
	String tempPhotoName = "tmp_photo2.jpg";
	ArrayList<FolderEntity> folders = new ArrayList<FolderEntity>();
	/**
	 * Last dialog id seen by onCreateDialog or onPrepareDialog.
	 */
	int dialogId = 0;
	ContactDatabase contactDb;
	boolean isCopy = false;
	/**
	 * MOBILE extra; in create mode it pre-fills the mobile number row and contactData.mobilePhone.
	 */
	String mobileHint = "";
	String unusedHint = "";
	String unusedHint2 = "";
	/**
	 * fieldKey and currentEdit together select which Contact field onFieldTextChanged updates and
	 * which widget it reads; either being null makes that method do nothing.
	 */
	String fieldKey = "";
	/**
	 * Chooses how an IMAGE_CAPTURE_REQUEST result is read: the "data" thumbnail extra when true, a
	 * MediaStore file path when false.
	 */
	boolean useCameraData = true;
	/**
	 * lastEdit, lastTextView and lastCheckBox act as extra return values of createFieldLayout and
	 * createAddressLabel; openEditPage copies them into the named fields immediately after each
	 * call.
	 */
	EditText currentEdit, lastEdit = null;
	TextView lastTextView = null, noteView, birthdayView,
			anniversaryView, folderLabel;
	CheckBox lastCheckBox = null, homeAddressCheck, businessAddressCheck,
			otherAddressCheck;
	ImageView photoView, lockView, flagView, nameToggle, emailToggle,
			phoneToggle, addressToggle, noteToggle, detailToggle, catToggle;
	LinearLayout titleLayout, nameLayout, phoneLayout, addressLayout,
			noteLayout, detailLayout, categoryLayout, emailLayout;
	LinearLayout nameTitleLayout, phoneTitleLayout, noteTitleLayout,
			addressTitleLayout, detailTitleLayout, catTitleLayout, folderLayout,
			categoryContainer, emailTitleLayout;
	LinearLayout fileAsButton;
	EditText titleEdit, firstNameEdit, middleNameEdit, lastNameEdit, fileAsEdit, 
	businessPhoneEdit, homePhoneEdit, mobilePhoneEdit,
			businessFaxEdit, homeFaxEdit, email1Edit, email2Edit, webPageEdit,
			companyEdit, jobTitleEdit, homeStreetEdit, homeCityEdit,
			homeStateEdit, homeZipEdit, homeCountryEdit, businessStreetEdit,
			businessCityEdit, businessStateEdit, businessZipEdit,
			businessCountryEdit, 
			suffixEdit, email3Edit,
			email1DisplayEdit, email2DisplayEdit, email3DisplayEdit, imAddressEdit,
			otherStreetEdit, otherCityEdit, otherStateEdit, otherZipEdit,
			otherCountryEdit, 
			assistantPhoneEdit, business2PhoneEdit, callbackPhoneEdit, carPhoneEdit, companyPhoneEdit,
			home2PhoneEdit, isdnEdit, otherPhoneEdit, otherFaxEdit, pagerEdit, primaryPhoneEdit, radioPhoneEdit,
			telexEdit, ttyEdit;
	EditText departmentEdit, officeLocationEdit, professionEdit, managerEdit, assistantNameEdit,
			nickNameEdit, spouseEdit, freeBusyEdit, childrenEdit;
	ProgressDialog progressDialog;
	/**
	 * Passed to ContactEditMessageThread by startSaveTask so the save can be handed back to this
	 * activity.
	 */
	final Handler saveHandler = new SaveHandler(this);
	ActionBar header;
	LinearLayout.LayoutParams iconParams, fieldParams, labelParams;
	BroadcastReceiver screenReceiver;
	/**
	 * True when savedInstanceState carries isResumedActivity; field rows then take values from the
	 * restored contactData instead of the database.
	 */
	boolean resumedActivity = false;
	/**
	 * CATEGORY extra; in create mode its "groupid" tag picks the initial folder shown in the
	 * folder row.
	 */
	private String categoryFilter = "";
	HorizontalListView attachmentList;
	/**
	 * Owns the attachment list; its attachedFiles list is the backing data of attachmentAdapter,
	 * so the adapter only needs notifyDataSetChanged after the manager changes it.
	 */
	AttachmentManager attachmentManager = new AttachmentManager(this);
	AttachmentAdapter attachmentAdapter = null;
	int screenWidth, screenHeight;

	/**
	 * Puts the flag back to its unflagged state. Start, due and reminder dates get the same high
	 * strings that updateFlagView compares against, so no due date is printed; status "0" gives
	 * the gray flag and reminderSet "False" removes the bell icon.
	 */
	final void clearFlag() {
		contactData.flagRequest = "";
		contactData.taskStartDate = "45010101";
		contactData.dueDate = "45010101";
		contactData.flagStatus = "0";
		contactData.reminderSet = "False";
		contactData.reminderTime = "450101010000";
		updateFlagView();
	}

	/**
	 * Redraws the flag icon, window title and reminder bell from contactData. Status null, empty
	 * or "0" gives the gray flag, "1" the check mark, and any other value the red flag. Any
	 * exception, such as an unparsable date, is only logged, so the icon may already be changed
	 * while the title is not.
	 */
	final void updateFlagView(){
		Logger.log("printFlag");
		String flagReqest = contactData.flagRequest;
		String flagStatus = contactData.flagStatus;
		String dueDate = contactData.dueDate;
		String strComplete = contactData.taskCompletedDate;
		Contact contact = contactData;
		try {
			SimpleDateFormat sdf;
			if (AppUtils.isNullOrEmpty(contact.flagStatus))
				flagView.setImageResource(R.drawable.redflag32gray);
			else if (contact.flagStatus.compareTo("0") == 0)
				flagView.setImageResource(R.drawable.redflag32gray);
			else if (contact.flagStatus.compareTo("1") == 0)// markComplete
				flagView.setImageResource(R.drawable.check);
			else
				flagView.setImageResource(R.drawable.redflag32);

			// Only statuses "1" and "2" replace this default; a flag with status "3", for example,
			// shows a red icon but keeps the plain contact title.
			String strTitle = getString(R.string.contact); // default title

			if (!AppUtils.isNullOrEmpty(flagStatus)) {
				// A completed flag reads "<request>." and, when the completion date key sorts
				// below "45010101" as a string, adds "completed on" and the date in the long
				// format. A key equal to or above that value is left off the title.
				if (flagStatus.compareTo("1") == 0) {// complete
					strTitle = flagReqest + ".";
					if (!AppUtils.isNullOrEmpty(strComplete))
						if (strComplete.compareTo("45010101") < 0) {
							sdf = new SimpleDateFormat(AppUtils.longDateFormat);
							Calendar cal = AppUtils.parseDate2(strComplete);
							strTitle += " " + getString(R.string.completed_on) + " "
									+ sdf.format(cal.getTime());
						}
				}
				// A marked flag follows the same pattern with the due date: "<request>. due by
				// <date>", printed only when dueDate sorts below "45010101".
				if (flagStatus.compareTo("2") == 0) { // marked
					strTitle = flagReqest + ".";
					if (!AppUtils.isNullOrEmpty(dueDate))
						if (dueDate.compareTo("45010101") < 0) {
							sdf = new SimpleDateFormat(AppUtils.longDateFormat);
							Calendar cal = AppUtils.parseDate2(dueDate);
							strTitle += " " + getString(R.string.due_by) + " "
									+ sdf.format(cal.getTime());
						}
				}
			}

			// Copies carry a "copy" prefix in the title so they can be told apart from the record
			// they came from; setActivityTitle still blanks the text on phones.
			if (isCopy)
			{
				setActivityTitle(getString(R.string.copy) + ": " + strTitle);
			}
			else
			{
				setActivityTitle(strTitle);
			}
			
			// Only "True" shows the bell in FEATURE_RIGHT_ICON; any other non-empty value removes
			// it, and a null or empty value leaves the current icon in place.
			if (!AppUtils.isNullOrEmpty(contact.reminderSet)) {
				Window window = getWindow();
				if (contact.reminderSet.compareTo("True") == 0)
					window.setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON,
							R.drawable.reminder_bell);
				else
					window.setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON,
							0);
			}
		} catch (Exception e) {
			Logger.log("printFlag Flag Error:" + e.getMessage());
		}
	}

	/**
	 * Pops up a quick-action panel with one recorder row at the anchor; its dismiss listener
	 * receives the panel so it can read what was recorded. The animation style is set after
	 * showing, as in the other popups here.
	 */
	void showMenu(View anchor) {
		final RecordingQuickAction quickAction = new RecordingQuickAction(this,
				1, true);
		quickAction.addRecorder(1);
		quickAction.setOnDismissListener(new ContactEditSourceDismissListener(this, quickAction));

		quickAction.setOnActionItemClickListener(new ContactEditSourceRecordedListener(this));
		quickAction.showAtAnchor(anchor);
		quickAction.setAnimStyle(4);
	}

	/**
	 * Offers a single delete entry for one attachment; the click listener is built with that
	 * attachment so it knows which file to act on. Failures while building the popup are only
	 * logged.
	 */
	void showItemMenu(View anchor, AttachEntity attachment) {
		try {
			final RecordingQuickAction quickAction = new RecordingQuickAction(
					ContactEdit.this,
					1, false);

			ListItem item = new ListItem(1,
					getString(R.string.menu_delete), getResources()
							.getDrawable(R.drawable.delete24));
			item.setChecked(false);
			quickAction.addActionItem(item);

			quickAction.setOnActionItemClickListener(
					new PhotoPickedListener(this, attachment));
			quickAction.showAtAnchor(anchor);
			quickAction.setAnimStyle(4);
		} catch (Exception e) {
			Logger.log("showListMenu Error:" + e.getMessage());
		}
	}

	/**
	 * Shows a recording row filtered by the given string; the dismiss listener gets the panel so
	 * the attachment list can be refreshed when it closes.
	 */
	void showVoicePlayer(View anchor, String filter) {
		final RecordingQuickAction quickAction = new RecordingQuickAction(this,
				1, true);
		quickAction.addRecordingRow(1, filter);

		quickAction.setOnDismissListener(new SourceDismissRefreshListener(this, quickAction));
		quickAction.showAtAnchor(anchor);
		quickAction.setAnimStyle(4);
	}

	/**
	 * Offers a saved note draft with discard, apply and cancel buttons, all served by one listener
	 * that holds the draft text. The message view can only be found after show(), so its smaller
	 * style is applied last; any failure, including a missing message view, is ignored.
	 */
	private void showUnsavedDialog(String strNote) {
		try {
			
			ContactEditUnsavedNoteDialogListener listener = new ContactEditUnsavedNoteDialogListener(
					ContactEdit.this, strNote);

			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.unsaved_note)
					.setMessage(strNote)
					.setNeutralButton(R.string.discard_draft, listener)
					.setPositiveButton(R.string.apply, listener)
					.setNegativeButton(R.string.cancel, listener).show();
			TextView textView = (TextView) alertDialog
					.findViewById(android.R.id.message);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Small);
		} catch (Exception e) {
		}
	}

	/**
	 * Rebuilds the category box from a comma list. Each name gets a colored bar of
	 * V2vConfig.colorBarWidth followed by its label, and an empty or null list gives one "not
	 * categorized" label.
	 */
	private void showCategories(String strCatogories, String strOlColor) {
		Logger.log("PrintItemCategories:" + strCatogories);
		categoryLayout.removeAllViews();
		if (strCatogories == null)
			strCatogories = "";
		if (strCatogories.compareTo("") == 0) {
			TextView colView = new TextView(ContactEdit.this);
			colView.setTextSize(16);
			colView.setText(R.string.not_categorized);
			colView.setTextColor(Color.BLACK);
			categoryLayout.addView(colView);
			return;
		}

		try {
			LinearLayout colLayout;
			TextView colView;

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					V2vConfig.colorBarWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(1, 1, 8, 1);
			// With no color list, each name's color comes from the database; for "Work,Family"
			// that means two getCategoryColor lookups. Names are not trimmed, so "Work, Family"
			// looks up " Family".
			if (strOlColor.length() == 0) {
				String[] strLabels = strCatogories.split(",");
				for (int i = 0; i < strLabels.length; i++) {
					String strColor = contactDb.getCategoryColor(strLabels[i]);
					colLayout = new LinearLayout(ContactEdit.this);
					colLayout.setBackgroundColor(CategoryInfo
							.getDefaultColorByName(strColor));

					colView = new TextView(ContactEdit.this);
					colView.setGravity(Gravity.TOP);
					colView.setTextSize(16);
					colView.setPadding(5, 2, 5, 5);
					colView.setText(strLabels[i]);

					LinearLayout lLayout = new LinearLayout(ContactEdit.this);
					lLayout.addView(colLayout, layoutParams);
					lLayout.addView(colView);

					categoryLayout.addView(lLayout);
				}
			} else {
				// With a color list, colors pair with names by position and at most five rows are
				// drawn. A null or shorter color list throws, and the catch leaves only the rows
				// added so far.
				String[] olColors = strOlColor.split(",");
				String[] arrStringCats = strCatogories.split(",");
				for (int i = 0; i < arrStringCats.length; i++) {
					if (i >= 5)
						break;

					colLayout = new LinearLayout(ContactEdit.this);
					colLayout.setBackgroundColor(CategoryInfo
							.getDefaultColorByName(olColors[i]));
					colView = new TextView(ContactEdit.this);
					colView.setTextSize(14);
					colView.setPadding(5, 2, 5, 5);
					colView.setGravity(Gravity.TOP);
					colView.setText(arrStringCats[i]);

					LinearLayout lLayout = new LinearLayout(ContactEdit.this);
					lLayout.addView(colLayout, layoutParams);
					lLayout.addView(colView);

					categoryLayout.addView(lLayout);
				}
			}
		} catch (Exception e) {
			Logger.log("PrintItemCategories Error:" + e.getMessage());
		}
	}
	
	/**
	 * Derives the "file as" text from the name parts, falling back to company and then three
	 * e-mail values, and writes it to both the FileAs field and contactData. Callers pass e-mail
	 * 2, e-mail 1 and e-mail 3 in that order, so that is the fallback order.
	 */
	private void buildFileAs(String strFirstName, String strMiddleName,
			String strLastName, String strSuffix, String strCompany,
			String strEmail, String strEmail1, String strEmail2) {
		try {

			String strFileAs = "";
			// Order 0: "First Middle Last Suffix". With first "Ann" and last "Lee" this builds
			// "Ann Lee"; with only a last name the leading space is removed by the trim below.
			if (nameOrderFlag == 0) {
				if (!AppUtils.isNullOrEmpty(strFirstName))
					strFileAs = strFileAs + strFirstName;
				if (!AppUtils.isNullOrEmpty(strMiddleName))
					strFileAs = strFileAs + " " + strMiddleName;
				if (!AppUtils.isNullOrEmpty(strLastName))
					strFileAs = strFileAs + " " + strLastName;
				if (!AppUtils.isNullOrEmpty(strSuffix))
					strFileAs = strFileAs + " " + strSuffix;

				if (AppUtils.isNullOrEmpty(strFileAs))
					strFileAs = strCompany;
				if (AppUtils.isNullOrEmpty(strFileAs))
					strFileAs = strEmail;

				if (AppUtils.isNullOrEmpty(strFileAs))
					strFileAs = strEmail1;

				if (AppUtils.isNullOrEmpty(strFileAs))
					strFileAs = strEmail2;

				nameOrderFlag = 1;
			} else {
				// Order 1: "Last, First Middle", without the suffix. With first "Ann" and last
				// "Lee" this builds "Lee, Ann " and the trim turns it into "Lee, Ann".
				if (!AppUtils.isNullOrEmpty(strLastName))
					strFileAs = strFileAs + strLastName + ", ";

				if (!AppUtils.isNullOrEmpty(strFirstName))
					strFileAs = strFileAs + strFirstName + " ";

				if (!AppUtils.isNullOrEmpty(strMiddleName))
					strFileAs = strFileAs + strMiddleName;

				if (AppUtils.isNullOrEmpty(strFileAs))
					strFileAs = strCompany;

				if (AppUtils.isNullOrEmpty(strFileAs))
					strFileAs = strEmail;

				if (AppUtils.isNullOrEmpty(strFileAs))
					strFileAs = strEmail1;

				if (AppUtils.isNullOrEmpty(strFileAs))
					strFileAs = strEmail2;
				nameOrderFlag = 0;
			}

			// If every source is empty and the last e-mail is null, strFileAs is null here; the
			// exception is logged and neither the field nor modified changes.
			strFileAs = strFileAs.trim();
			fileAsEdit.setText(strFileAs);
			contactData.fileAs = strFileAs;
			modified = true;
		} catch (Exception ex) {
			Logger.log("setFileAs Error:" + ex.getMessage());
		}
	}

	/**
	 * Adds a file through the attachment manager and then scrolls and reveals the attachment
	 * strip. When the manager refuses the file (addFile returns false), nothing is refreshed and
	 * modified is left alone.
	 */
	void addAttachment(String strFile, boolean isUnused) {
		try {
			Logger.log("strFile:" + strFile);
			if (attachmentManager.addFile(strFile, isUnused)) {
				modified = true;
			}
			else {
				return;
			}
			
			refreshAttachments(true);
			showAttachmentList();
		} catch (Exception e) {
			Logger.log("AddToAttList Error:" + e.getMessage());
		}
	}
	
	/**
	 * Flags the contact for follow-up on the given day. The default request text is used only when
	 * none is set yet, and start and due date get the same date key.
	 */
	void setFollowUp(Calendar cal) {

		if (AppUtils.isNullOrEmpty(contactData.flagRequest))
			contactData.flagRequest = getString(R.string.follow_up);

		contactData.flagStatus = "2";
		contactData.taskStartDate = AppUtils.formatDateKey(cal);
		contactData.dueDate = AppUtils.formatDateKey(cal);
		updateFlagView();
	}

	/**
	 * Handles header and options menu ids. 4 and 5 match the save and cancel actions added in
	 * buildActionMenu, 10 and 11 expand or collapse every section, and 12 saves and then forwards.
	 * Expand and collapse return false, so onMenuItemSelected also passes them on to the
	 * superclass.
	 */
	boolean onMenuAction(int featureId) {

		switch (featureId) {
		case 4:
			startSaveTask();
			return true;
		case 5:
			cancelEdit();
			return true;
		case 10:
			setSectionsExpanded(true);
			return false;
		case 11:
			setSectionsExpanded(false);
			return false;

		case 12:
			forwardToIm = true;
			startSaveTask();
			return true;
		}
		return false;
	}

	/**
	 * Fills the picker fields from a "yyyyMMdd" key; the month is lowered by one because
	 * DatePickerDialog months start at zero. Null, empty, short or non-numeric input falls through
	 * (directly or through the exception) to today's date, taken from Date with its 1900-based
	 * year.
	 */
	private void setPickerDate(String strDate) {
		try {
			if (strDate == null || strDate == "") {
				Date date = new Date();
				pickerYear = date.getYear() + 1900;
				pickerMonth = date.getMonth();
				pickerDay = date.getDate();
			} else {
				pickerYear = Integer.parseInt(strDate.substring(0, 4));
				pickerMonth = Integer.parseInt(strDate.substring(4, 6)) - 1;
				pickerDay = Integer.parseInt(strDate.substring(6, 8));
			}
		} catch (Exception e) {
			Date date = new Date();
			pickerYear = date.getYear() + 1900;
			pickerMonth = date.getMonth();
			pickerDay = date.getDate();
		}
	}

	/**
	 * The adapter already shares the manager's list, so a data-changed notification is enough;
	 * showList also scrolls the strip to the newest item.
	 */
	void refreshAttachments(boolean showList) {
		try {
			attachmentAdapter.notifyDataSetChanged();
			if (showList)
				attachmentList.scrollToEnd();
		} catch (Exception e) {
			Logger.log("RefreshAttachList Error:" + e.getMessage());
		}
	}

	/**
	 * Title text is only shown on tablet screens; on phones the header title is cleared.
	 */
	private void setActivityTitle(String title) {
		if (AppUtils.isTabletScreen(this))
		{
			header.setTitle(title);
		}
		else
		{
			header.setTitle("");
		}
	}
	
	/**
	 * Looks up a contactData value by the same field keys used to tag the rows. It is used when
	 * rebuilding rows after recreation, and unknown keys return null, so the row counts as empty.
	 */
	private String getFieldValue(String Field) {
		try {
			if (Field.compareTo("FullName") == 0)
				return contactData.fullName;

			if (Field.compareTo("FirstName") == 0)
				return contactData.firstName;

			if (Field.compareTo("MiddleName") == 0)
				return contactData.middleName;

			if (Field.compareTo("LastName") == 0)
				return contactData.lastName;

			if (Field.compareTo("CompanyName") == 0)
				return contactData.company;

			if (Field.compareTo("JobTitle") == 0)
				return contactData.jobTitle;

			if (Field.compareTo("Email1Address") == 0)
				return contactData.email1Address;

			if (Field.compareTo("Email2Address") == 0)
				return contactData.email2Address;

			if (Field.compareTo("HomeTelephoneNumber") == 0)
				return contactData.homePhone;

			if (Field.compareTo("BusinessTelephoneNumber") == 0)
				return contactData.workPhone;

			if (Field.compareTo("MobileTelephoneNumber") == 0)
				return contactData.mobilePhone;

			if (Field.compareTo("HomeFaxNumber") == 0)
				return contactData.homeFax;

			if (Field.compareTo("BusinessFaxNumber") == 0)
				return contactData.workFax;

			if (Field.compareTo("HomeAddress") == 0)
				return contactData.homeAddress;

			if (Field.compareTo("HomeAddressStreet") == 0)
				return contactData.homeStreet;

			if (Field.compareTo("HomeAddressCity") == 0)
				return contactData.homeCity;

			if (Field.compareTo("HomeAddressState") == 0)
				return contactData.homeState;

			if (Field.compareTo("HomeAddressPostalCode") == 0)
				return contactData.homePostalCode;

			if (Field.compareTo("HomeAddressCountry") == 0)
				return contactData.homeCountry;

			if (Field.compareTo("WorkAddress") == 0)
				return contactData.workAddress;

			if (Field.compareTo("BusinessAddressStreet") == 0)
				return contactData.workStreet;

			if (Field.compareTo("BusinessAddressCity") == 0)
				return contactData.workCity;

			if (Field.compareTo("BusinessAddressState") == 0)
				return contactData.workState;

			if (Field.compareTo("BusinessAddressPostalCode") == 0)
				return contactData.workPostalCode;

			if (Field.compareTo("BusinessAddressCountry") == 0)
				return contactData.workCountry;

			if (Field.compareTo("WebPage") == 0)
				return contactData.webPage;

			if (Field.compareTo("Title") == 0)
				return contactData.title;

			if (Field.compareTo("Suffix") == 0)
				return contactData.suffix;

			if (Field.compareTo("Email3Address") == 0)
				return contactData.email3Address;

			if (Field.compareTo("Email1DisplayName") == 0)
				return contactData.email1DisplayName;

			if (Field.compareTo("Email2DisplayName") == 0)
				return contactData.email2DisplayName;

			if (Field.compareTo("Email3DisplayName") == 0)
				return contactData.email3DisplayName;

			if (Field.compareTo("IMAddress") == 0)
				return contactData.imAddress;

			if (Field.compareTo("OtherAddressStreet") == 0)
				return contactData.otherStreet;

			if (Field.compareTo("OtherAddressCity") == 0)
				return contactData.otherCity;

			if (Field.compareTo("OtherAddressState") == 0)
				return contactData.otherState;

			if (Field.compareTo("OtherAddressPostalCode") == 0)
				return contactData.otherPostalCode;

			if (Field.compareTo("OtherAddressCountry") == 0)
				return contactData.otherCountry;

			if (Field.compareTo("AssistantTelephoneNumber") == 0)
				return contactData.assistantPhone;

			if (Field.compareTo("Business2TelephoneNumber") == 0)
				return contactData.business2Phone;

			if (Field.compareTo("CallbackTelephoneNumber") == 0)
				return contactData.callbackPhone;

			if (Field.compareTo("CarTelephoneNumber") == 0)
				return contactData.carPhone;

			if (Field.compareTo("CompanyMainTelephoneNumber") == 0)
				return contactData.companyMainPhone;

			if (Field.compareTo("Home2TelephoneNumber") == 0)
				return contactData.home2Phone;

			if (Field.compareTo("ISDNNumber") == 0)
				return contactData.isdnNumber;

			if (Field.compareTo("OtherTelephoneNumber") == 0)
				return contactData.otherPhone;

			if (Field.compareTo("OtherFaxNumber") == 0)
				return contactData.otherFax;

			if (Field.compareTo("PagerNumber") == 0)
				return contactData.pagerNumber;

			if (Field.compareTo("PrimaryTelephoneNumber") == 0)
				return contactData.primaryPhone;

			if (Field.compareTo("RadioTelephoneNumber") == 0)
				return contactData.radioPhone;

			if (Field.compareTo("TelexNumber") == 0)
				return contactData.telexNumber;

			if (Field.compareTo("TTYTDDTelephoneNumber") == 0)
				return contactData.ttyTddPhone;

			if (Field.compareTo("Department") == 0)
				return contactData.department;

			if (Field.compareTo("OfficeLocation") == 0)
				return contactData.officeLocation;

			if (Field.compareTo("Profession") == 0)
				return contactData.profession;

			if (Field.compareTo("ManagerName") == 0)
				return contactData.managerName;

			if (Field.compareTo("AssistantName") == 0)
				return contactData.assistantName;

			if (Field.compareTo("NickName") == 0)
				return contactData.nickName;

			if (Field.compareTo("Spouse") == 0)
				return contactData.spouse;

			if (Field.compareTo("InternetFreeBusyAddress") == 0)
				return contactData.internetFreeBusyAddress;

			if (Field.compareTo("MailingAddress") == 0)
				return contactData.mailingAddress;

			if (Field.compareTo("MailingAddressStreet") == 0)
				return contactData.mailingStreet;

			if (Field.compareTo("MailingAddressCity") == 0)
				return contactData.mailingCity;

			if (Field.compareTo("MailingAddressState") == 0)
				return contactData.mailingState;

			if (Field.compareTo("MailingAddressPostalCode") == 0)
				return contactData.mailingPostalCode;

			if (Field.compareTo("MailingAddressCountry") == 0)
				return contactData.mailingCountry;

			if (Field.compareTo("Sensitivity") == 0)
				return contactData.sensitivity;

			if (Field.compareTo("Birthday") == 0)
				return contactData.birthday;

			if (Field.compareTo("Anniversary") == 0)
				return contactData.anniversary;
			
			if (Field.compareTo("ContactNote") == 0)
				return contactData.note;
			
			if (Field.compareTo("Children") == 0)
				return contactData.children;
			
			if (Field.compareTo("FileAs") == 0)
				return contactData.fileAs;
			

		} catch (Exception e) {
			Logger.log("restoreSavedContact Error:" + e.getMessage());
		}
		return null;
	}

	/**
	 * Copies until read returns -1, 1024 bytes at a time; neither stream is closed here, the
	 * caller closes both.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Asks whether to store a contact that has no name. The question ends with "save" for existing
	 * records and "create" in create mode; the listener handles the yes and no answers.
	 */
	private void showSaveDialog() {
		int msgId = R.string.save;
		
		ContactSaveConfirmDialogListener listener = new ContactSaveConfirmDialogListener(ContactEdit.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (editMode == 0)
		{
			builder.setMessage(getString(R.string.contact_no_name) + ", " + getString(msgId) + "?")
					.setPositiveButton(R.string.yes, listener)
					.setNegativeButton(R.string.no, listener).show();
		}
		else
		{
			msgId = R.string.create;
			builder.setMessage(getString(R.string.contact_no_name) + ", " + getString(msgId) + "?")
					.setPositiveButton(R.string.yes, listener)
					.setNegativeButton(R.string.no, listener).show();
		}
	}

	/**
	 * The back-key save path. Contacts with usable data are saved at once; otherwise the user is
	 * asked first through showSaveDialog.
	 */
	final void trySave() {
		contactData.dumpToLog();
		contactData.flagged = true;
		if (contactData.hasUsableData(true))
		{
			startSaveTask();
			return;
		}
		
		showSaveDialog();
	}
	
	/**
	 * Runs the save off the UI thread through ContactEditMessageThread; a failure to start the
	 * thread is only logged and the activity stays open.
	 */
	final void startSaveTask() {
		try {
			ContactEditMessageThread reqTask = new ContactEditMessageThread(this,
					saveHandler);
			reqTask.start();
		} catch (Exception e) {
			Logger.log("SaveTask Error: " + e.getMessage());
		}
	}

	/**
	 * Writes contactData to the database, clears the draft, schedules notifications, and finishes
	 * the activity with RESULT_OK. The attachment manager travels to the database through the
	 * ItemDetails object, and attachFiles is cleared before the write.
	 */
	private boolean saveContact() {
		
		long lRowId;
		ItemDetails details = new ItemDetails();
		details.sensitivityTag = attachmentManager;
		Contact c = contactData;
		c.attachFiles = null;
		
		// New contacts and copies are inserted, all others are updated
		if (editMode == 1 || isCopy) {

			// The insert branch serves both create mode and copies; a copy started from an
			// existing record, so its contact ids are reset to -1 below to get a new record
			// instead of overwriting the source.
			c.flagged = true;
			if (isCopy)
			{
				c.rawContactId = -1;
				c.contactId = -1;
			}
			
			try {
				// An empty "file as" is filled in before insert. nameOrderFlag is forced to 0 so
				// the "First Middle Last" order is used, and buildFileAs writes the result into
				// fileAsEdit, which is read back here.
				if (AppUtils.isNullOrEmpty(c.fileAs)) {
					nameOrderFlag = 0;
					buildFileAs(c.firstName, c.middleName, c.lastName,
							c.suffix, c.company, c.email2Address, c.email1Address,
							c.email3Address);
					c.fileAs = fileAsEdit.getText().toString();
				}
			} catch (Exception e) {
			}
			
			if (linkParentId >= 0)
			{
				details.reminderTime = linkParentId;
				details.repeatType = linkParentType;
			}
			
			// The folder id comes from the Long tag that openEditPage put on folderLabel, which is
			// -1 for the primary group.
			contactDb.insertContact(c, AppUtils.getLongFromTag(folderLabel),
					null, null, 0,
					null,
					false, details);
			
			// New contacts kept their draft under id -1, matching the rowId of -1 that onCreate
			// used to load it, so that is the key cleared here.
			if (AppSettings.isDraftEnabled(this))
			{
				DraftStore.deleteDraft(
						this,
						4, -1L);
			}
			
		} else {
			// Existing records are updated by rowId; imageChanged decides whether the picture is
			// rewritten.
			lRowId = rowId.longValue();

			c.flagged = true;
			contactDb.updateContact(lRowId, c, null, null, 0,
					null, imageChanged, details);
			if (AppSettings.isDraftEnabled(this))
			{
				DraftStore.deleteDraft(
						this,
						4, lRowId);
			}

			// Forwarding happens only for updated records; a new contact created with forwardToIm
			// set is saved but not sent.
			if (forwardToIm)
				SyncMessageSender.sendItem(contactDb,
						AppUtils.tableToItemType("contacts"),
						lRowId, this, 2);
		}

		// The contact's reminder (type 2) is armed and listed with its current name, as after a task save.
		AppUtils.startAddNotificationService(this, 2);

		// An empty result bundle with RESULT_OK tells the caller a save happened; finish is called
		// here, inside the save itself.
		Bundle bundle = new Bundle();
		Intent intent_mResult = new Intent();
		intent_mResult.putExtras(bundle);
		setResult(RESULT_OK, intent_mResult);
		finish();

		return true;
	}

	/**
	 * Runs the save, then dismisses the progress dialog, also when the save fails. The exception
	 * is only logged.
	 */
	final void finishSave() {
		Logger.log("HandleSaveTask");
		try {
			saveContact();
			Logger.log("HandleSaveTask dismiss");
			progressDialog.dismiss();
		} catch (Exception e) {
			Logger.log("saveTaskToDB() Error:" + e.getMessage());
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Opens the category chooser with the current categories; its result comes back under
	 * CATEGORIES_SELECTED carrying FILTER and OLCOLOR.
	 */
	final void openCategorize()
	{
		Intent intent = new Intent(this, VCCategorize.class);
		intent.putExtra("ACTION", 2);
		intent.putExtra("FILTER", contactData.categories);
		startActivityForResult(intent, 4);
	}

	/**
	 * Eight fixed choices; DateOptionsDialogListener receives the chosen index, so adding or
	 * reordering items changes what each index means there.
	 */
	final void showFlagMenu() {
		final CharSequence[] items = {
				getString(R.string.menu_today),
				getString(R.string.tomorrow),
				getString(R.string.nextweek),
				getString(R.string.no_date), getString(R.string.custom),
				getString(R.string.add_reminder),
				getString(R.string.menu_flag_complete),
				getString(R.string.menu_flag_clear) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.set_flag);
		builder.setItems(items, new DateOptionsDialogListener(this));
		
		builder.setNegativeButton(R.string.cancel,
				new ContactEditNoOpDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The slide-right transition is only applied above Eclair.
	 */
	final void applySlideTransition()
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
			WidgetHelper.applySlideRightTransition(this);
		}
	}
	
	/**
	 * Action ids 4, 5, 10 and 11 must stay in step with onMenuAction, which dispatches on them.
	 */
	final void buildActionMenu() {
		try {
			header.initDefaultMenu();
			header.addAction(4, R.string.save, R.drawable.ic_save32);
			header.addAction(5, R.string.cancel, R.drawable.ic_cancel32);
			header.addAction(10, R.string.menu_expandall, R.drawable.expandall32);
			header.addAction(11, R.string.menu_collapseall, R.drawable.collapseall32);
		} catch (Exception ex) {
			Logger.log("BuildActionMenu Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Builds the header bar at full display size, then wires the back button and inserts save,
	 * cancel and the attachment buttons. Each wiring step has its own try, so one failure does not
	 * stop the others.
	 */
	private void setActivityHeader() {

		header = new ActionBar();
		LinearLayout lhLayout = (LinearLayout) findViewById(R.id.ll_activity_header);
		Display display = getWindowManager().getDefaultDisplay();
		int w = display.getWidth();
		int h = display.getHeight();
		View hLayout = header.createBar(this, R.drawable.contacts,
				getString(R.string.contact_name), w, h, true);
		lhLayout.addView(hLayout);

		header.setMenuListener(new ContactEditShowListener(this));
		header.setItemListener(new ContactEditValueListener(this));

		try {
			View.OnClickListener quitListener = new ContactEditSaveClickListener(this);
			header.getLeftButton().setOnClickListener(quitListener);
		} catch (Exception e) {
			Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
		}
		try {
			View.OnClickListener editListener = new ContactEditSaveActionClickListener(this);
			View editView = header.insertAction(R.drawable.ic_save32,
					R.string.save);
			editView.setOnClickListener(editListener);
		} catch (Exception e) {
			Logger.log("setActivityHeader SetEdit Error:" + e.getMessage());
		}

		try {
			View.OnClickListener deleteListener = new EditActionClickListener(this);
			View deleteView = header.insertAction(
					R.drawable.ic_cancel32, R.string.cancel);
			deleteView.setOnClickListener(deleteListener);
		} catch (Exception e) {
			Logger.log("setActivityHeader SetDelete Error:" + e.getMessage());
		}

		addAttachmentButtons();
	}

	/**
	 * Attachment and microphone buttons are inserted with -1 as their label resource.
	 */
	private void addAttachmentButtons() {

		View.OnClickListener listener = null;
		try {
			listener = new EditPhotoClickListener(this);
			View attView = header.insertAction(
					R.drawable.ic_attachment, -1 );
			attView.setOnClickListener(listener);

			listener = new EditAccessClickListener(this);
			attView = header.insertAction(R.drawable.ic_mic32, -1);
			attView.setOnClickListener(listener);
		} catch (Exception e) {
			Logger.log("AddAttButtonsError:" + e.getMessage());
		}
	}
	
	/**
	 * Rebuilds "file as" from what is currently typed, toggling the name order each time. It needs
	 * firstNameEdit and the other name edits, which openEditPage only builds when the contact's
	 * apiLevel is not 1.
	 */
	final void refreshFileAs()
	{
		buildFileAs(firstNameEdit.getText().toString(),
				middleNameEdit.getText().toString(), 
				lastNameEdit.getText().toString(),
				suffixEdit.getText().toString(),
				companyEdit.getText().toString(),
				email2Edit.getText().toString(), 
				email1Edit.getText().toString(),
				email3Edit.getText().toString() );
	}
	
	/**
	 * Starts the system image picker; the result is copied to tempPhotoFile and then cropped.
	 */
	final void pickImage()
	{
		Intent intent;
		intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, IMAGE_SELECTED);
	}

	/**
	 * Crops tempPhotoFile in place to a scaled 1:1 square; the result comes back as IMAGE_CROPPED.
	 */
	private void cropImage()
	{
		Intent intent = new Intent(ContactEdit.this, CropImage.class);
		intent.putExtra("image-path", tempPhotoFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		startActivityForResult(intent, IMAGE_CROPPED);
	}
	
	/**
	 * Lists contact folders sorted by FolderEntityComparator, with a synthetic primary-group entry
	 * (rowId -1) at index 0, so the listener's index 0 means the default folder.
	 */
	final void showFolderPicker() {

		contactDb.loadFolders(folders, "contacts");

		Collections.sort(folders, new FolderEntityComparator(contactDb));

		FolderEntity defaultFolder = new FolderEntity("", "");
		defaultFolder.itemType = "tasks";
		defaultFolder.rowId = -1;
		defaultFolder.displayName = getString(R.string.title_primary_group);
		defaultFolder.primaryFolderId = 0;
		folders.add(0, defaultFolder);

		String[] items = new String[folders.size()];
		for (int i = 0; i < folders.size(); i++) {
			items[i] = folders.get(i).getDisplayName(contactDb, true);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ContactEdit.this);
		builder.setTitle(R.string.title_select_folder);
		builder.setItems(items, new GroupPickDialogListener(this));
		
		builder.setNegativeButton(R.string.cancel,
				new ContactFolderNoOpDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Re-checks the auto-sync license; onResume calls this after the screen was off.
	 */
	private void reloadData()
	{
		AppUtils.checkAutoSyncLicense(this, contactDb);
	}
	
	/**
	 * Builds one address header: a gray label plus a "this is the mail address" check box that is
	 * returned through lastCheckBox.
	 */
	LinearLayout createAddressLabel(int resId, boolean isSelected) {
		LinearLayout lLayout = new LinearLayout(this);
		lLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

		TextView textView = new TextView(this);
		AppUtils.setTextAppearance(this, textView);
		textView.setText(resId);
		lLayout.addView(textView, labelParams);
		textView.setTextColor(0xFF666666);

		CheckBox checkBox = new CheckBox(this);
		lastCheckBox = checkBox;
		
		if (isSelected) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		
		checkBox.setTextColor(0xFF666666);
		checkBox.setText(R.string.this_is_mail_address);
		lLayout.addView(checkBox, labelParams);
		return lLayout;
	}

	/**
	 * Builds one labeled field row tagged with fieldKey and returns the inner widget through
	 * lastEdit or lastTextView. Both are cleared first, so reading the wrong kind after a call
	 * gives null. Birthday and Anniversary become date buttons, ContactNote a read-only text view,
	 * and every other key an EditText.
	 */
	LinearLayout createFieldLayout(String fieldKey, int resId, 
			boolean isHint, boolean showLabel, boolean isPhone, int lines) {
		String strText = null;
		lastEdit = null;
		lastTextView = null;
		LinearLayout lLayout = new LinearLayout(this);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		lLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		lLayout.setTag(fieldKey);

		EditText editText;

		try {
			if (showLabel) {
				TextView textView = new TextView(this);
				AppUtils.setTextAppearance(this, textView);
				textView.setTextColor(0xFF666666);
				textView.setText(resId);

				lLayout.addView(textView, labelParams);
			}

			// Value source: after recreation, the restored contactData; for an existing record,
			// the row loaded into contactDb by openEditPage; in create mode, nothing except the
			// MOBILE prefill.
			if (resumedActivity) {
				strText = getFieldValue(fieldKey);
			} else {
				if (editMode == 0) {
					strText = contactDb.getFieldString(fieldKey);
				} else if (fieldKey.compareTo("MobileTelephoneNumber") == 0
						&& !AppUtils.isNullOrEmpty(mobileHint)) {
					strText = mobileHint;
					contactData.mobilePhone = mobileHint;
				}

				// A copied contact gets a prefix on its first name
				if (fieldKey.compareTo("FirstName") == 0 && isCopy) {
					if (strText == null)
						strText = getString(R.string.copy);
					else
						strText = getString(R.string.copy) + ": " + strText;
					contactData.firstName = strText;
				}
			}

			// Date text view
			if (fieldKey.compareTo("Birthday") == 0
					|| fieldKey.compareTo("Anniversary") == 0) {
				TextView textView = new TextView(this);
				textView.setBackgroundResource(R.drawable.buttonimg);
				textView.setTextColor(Color.BLACK);
				
				textView.setTag(fieldKey);
				lastTextView = textView;

				boolean lblVisibal = false;
				// A date key that is empty or sorts at or above "45010101" shows "none" and hides
				// the clear icon. Otherwise the first eight characters are parsed as yyyyMMdd and
				// shown in the long date format.
				if (AppUtils.isNullOrEmpty(strText)
						|| strText.compareTo("45010101") >= 0) {
					textView.setText(R.string.opt_none);
					lblVisibal = false;
				} else {

					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyyMMdd");

						Date date;

						date = sdf.parse(strText.substring(0, 8));
						sdf = new SimpleDateFormat(AppUtils.longDateFormat);
						textView.setText(sdf.format(date));
					} catch (Exception e) {
						Logger.log("Convert Date Error:" + e.getMessage());
						textView.setText("Date Error");
					}
					lblVisibal = true;
				}

				View.OnClickListener listener;

				if (fieldKey.compareTo("Birthday") == 0) {
					listener = new BirthdayDialogClickListener(this);
					textView.setOnClickListener(listener);
				} else if (fieldKey.compareTo("Anniversary") == 0) {
					listener = new DialogShowClickListener(this);
					textView.setOnClickListener(listener);
				}

				LinearLayout lLayout2 = new LinearLayout(this);
				ImageView clearView = new ImageView(this);
				clearView.setImageResource(R.drawable.delete24);

				lLayout2.addView(textView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
				lLayout2.addView(clearView, iconParams);

				// The clear icon carries the field key so DateClearClickListener knows which date
				// to reset.
				clearView.setTag(fieldKey);

				clearView.setOnClickListener(new DateClearClickListener(this));

				lLayout.addView(lLayout2, fieldParams);

				if (lblVisibal) {
					clearView.setVisibility(View.VISIBLE);
				} else {
					clearView.setVisibility(View.GONE);
				}

				// Create mode shows a row when it is hinted or has a value; edit mode shows only
				// rows with a value. Every shown row sets hasVisibleField, which openEditPage uses
				// to hide empty address groups.
				if (editMode == 1) {
					if (isHint || lblVisibal) {
						hasVisibleField = true;
					} else {
						lLayout.setVisibility(View.GONE);
					}
				} else if (!lblVisibal) {
					lLayout.setVisibility(View.GONE);
				} else {
					hasVisibleField = true;
				}
				return lLayout;
			}
			
			// The note is a fixed-height text view whose click opens the note editor; it is never
			// edited in place.
			if (fieldKey.compareTo("ContactNote") == 0)
			{
				TextView textView = new TextView(this);
				textView.setBackgroundResource(R.drawable.buttonimg);
				
				textView.setTag(fieldKey);
				lastTextView = textView;
				textView.setText(strText);
				
				AppUtils.setTextAppearance(this, textView);
				textView.setTextColor(Color.BLACK);
				textView.setLines(lines);	
				textView.setOnClickListener(new EditContactNoteClickListener(this));
				
				lLayout.addView(textView, fieldParams);

				if (editMode == 1) {
					if (isHint || !AppUtils.isNullOrEmpty(strText)) {
						hasVisibleField = true;
					} else {
						lLayout.setVisibility(View.GONE);
					}
				} else if (AppUtils.isNullOrEmpty(strText)) {
					lLayout.setVisibility(View.GONE);
				} else {
					hasVisibleField = true;
				}
				return lLayout;
			}
			
			// Edit Text
			editText = new EditText(this);
			// Sentence capitalization except for e-mail address fields
			if (!(fieldKey.compareTo("Email3Address") == 0 
					|| fieldKey.compareTo("Email1Address") == 0
					|| fieldKey.compareTo("Email2Address") == 0)) {
				editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			}

			editText.setTag(fieldKey);
			lastEdit = editText;
			
			// A hint is only set when the row has no separate label.
			if (resId >= 0 && !showLabel) {
				editText.setHint(resId);
			}

			editText.setText(strText);
			
			AppUtils.setEditTextAppearance(this, editText);
			editText.setTextColor(Color.BLACK);
			editText.setLines(lines);

			editText.setOnClickListener(new EditTextFocusClickListener(
					this));
			editText.setOnTouchListener(new EditTextTouchListener(this));

			// The watcher gets this edit so that typing updates the matching contactData field.
			editText.addTextChangedListener(new FieldTextWatcher(this, editText));

			lLayout.addView(editText, fieldParams);
			// The FileAs row gets a refresh button beside the text; the row turns horizontal so
			// the button sits to its right.
			if (fieldKey.compareTo("FileAs") == 0) {
				fileAsButton = new LinearLayout(this);
				ImageView refreshView = new ImageView(this);
				refreshView.setImageResource(R.drawable.refresh24b);

				fileAsButton.addView(refreshView, iconParams);
				fileAsButton
						.setBackgroundResource(R.drawable.main_button_center);

				fileAsButton.setOnClickListener(new EditFileAsClickListener(
						this));
				lLayout.setOrientation(LinearLayout.HORIZONTAL);
				lLayout.addView(fileAsButton);
			}

			if (editMode == 1) {
				if (isHint || !AppUtils.isNullOrEmpty(strText)) {
					hasVisibleField = true;
				} else {
					lLayout.setVisibility(View.GONE);
				}
			} else if (AppUtils.isNullOrEmpty(strText)) {
				lLayout.setVisibility(View.GONE);
			} else {
				hasVisibleField = true;
			}
		} catch (Exception e) {
			// A failing row is hidden rather than left half built.
			Logger.log("getTextField Error:" + e.getMessage());
			lLayout.setVisibility(View.GONE);
		}
		return lLayout;
	}
	
	void cancelEdit() {
		Bundle bundle = new Bundle();
		Intent intent_mResult = new Intent();
		intent_mResult.putExtras(bundle);
		setResult(RESULT_CANCELED, intent_mResult);

		finish();
	}
	
	/**
	 * Fills every section. An existing record is loaded from the database first, then overwritten
	 * by the saved state when recreated; then each row is built and its widget captured in order.
	 */
	void openEditPage(Bundle savedInstanceState) {

		Logger.log("OpenEditPage mRowId: " + rowId);
		try {
			LinearLayout.LayoutParams layoutParams;
			if (editMode == 0) {

				// loadRecord makes this contact the current row that getFieldString reads from, so
				// it must run before any row is built in edit mode.
				contactDb.loadRecord("contacts", rowId.longValue());
				contactDb.readContact(contactData);
				attachmentManager.attachedFilesToBuffer(rowId.longValue(), 4, contactData.attachFiles, false);
				attachmentManager.attachedFilesToBuffer(rowId.longValue(), 4, contactData.deleteFiles);
				
				try {
					if (Logger.isWritable())
					{
						Logger.log("######## " + "contacts" + " ########");
						contactData.dumpToLog();
						Logger.log("###############################");
					}
				} catch (Exception ex) {
					Logger.log("Faile to Write to Trace:" + "contacts" + ":" + ex.getMessage());
				}
				
				if (resumedActivity)
					restoreState(savedInstanceState);
				
				buildTitleBar();
				// The strip is refreshed 300 ms later, after layout, and only when the contact
				// already has attachments.
				if (attachmentManager.getAttachedFileCount() > 0)
				{
					attachmentList.postDelayed(
							new ContactAttachmentDelayedRefreshRunnable(this)
							, 300);
				}
			} else {
				if (resumedActivity) {
					restoreState(savedInstanceState);
					buildTitleBar();
				} else {
					buildTitleNoPhoto();
				}
			}

			// The folder row appears only for new contacts on licensed installs. The folder comes
			// from the CATEGORY extra's groupid; if that names no folder and is not "-1", the
			// "default_group" setting is tried.
			if (editMode == 1
					&& AppSettings.isEntOrUsbLicensed(contactDb)) {
				try {
					folderLayout.setVisibility(View.VISIBLE);
					folderLabel.setBackgroundResource(R.drawable.buttonimg);

					String strTempId = AppUtils.extractVcTagValue(categoryFilter, "groupid");
					String strFolderName = contactDb.getFolderName(strTempId, "contacts");
					if (AppUtils.isNullOrEmpty(strFolderName)
							&& !AppUtils.isEqualNullSafe(strTempId, "-1"))
					{
						strTempId = contactDb.getSetting("default_group", "contacts", "");
						strFolderName = contactDb.getFolderName(strTempId, "contacts");
					}
					
					// The label's tag holds the folder id as a Long, -1 for the primary group, and
					// saveContact reads it back. A named folder is also written into categories.
					if (AppUtils.isNullOrEmpty(strFolderName))
					{
						folderLabel.setText(R.string.title_primary_group);
						folderLabel.setTag(-1L);
					}
					else
					{
						folderLabel.setText(strFolderName);
						folderLabel.setTag(Long.parseLong(strTempId));
						contactData.categories = strFolderName;
					}
					folderLabel.setOnClickListener(
							new EditFolderClickListener(this));
				} catch (Exception e) {
					folderLabel.setText(R.string.title_primary_group);
					folderLabel.setTag(-1L);
				}
			}

			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 2, 40, 2);

			// apiLevel 1 contacts get one FullName row instead of separate name parts, and
			// titleEdit then points at that row.
			if (contactData.apiLevel == 1)
			{
				nameLayout.addView(createFieldLayout("FullName", R.string.hint_fullname, true,
						false, false, 1), layoutParams);
				titleEdit = lastEdit;
			} else {
				
				// Name
				nameLayout.addView(createFieldLayout("Title", R.string.hint_title, false,
						false, false, 1), layoutParams);
				titleEdit = lastEdit;
				nameLayout.addView(createFieldLayout("FirstName", R.string.hint_firstname, true,
						false, false, 1), layoutParams);
				firstNameEdit = lastEdit;
				nameLayout.addView(createFieldLayout("MiddleName", R.string.hint_middle, true,
						false, false, 1), layoutParams);
				middleNameEdit = lastEdit;
				nameLayout.addView(createFieldLayout("LastName", R.string.hint_lastname, true,
						false, false, 1), layoutParams);
				lastNameEdit = lastEdit;
				
				nameLayout.addView(createFieldLayout("Suffix", R.string.hint_suffix, false,
						false, false, 1), layoutParams);
				suffixEdit = lastEdit;
			}

			// Every remaining row follows the same pattern: add the row, then capture lastEdit at
			// once, before the next createFieldLayout call replaces it.
			nameLayout.addView(createFieldLayout("FileAs", R.string.contact_file_as, true,
					false, false, 1), layoutParams);
			fileAsEdit = lastEdit;
			
			nameLayout.addView(createFieldLayout("CompanyName", R.string.hint_company, true,
					true, false, 2), layoutParams);
			companyEdit = lastEdit;
			nameLayout.addView(createFieldLayout("JobTitle", R.string.hint_job, false,
					true, false, 1), layoutParams);
			jobTitleEdit = lastEdit;
			
			// Email
			emailLayout.addView(createFieldLayout("Email1Address", R.string.hint_email, true,
					true, false, 2), layoutParams);
			email1Edit = lastEdit;
			emailLayout.addView(createFieldLayout(
					"Email1DisplayName", R.string.hint_email_displayas, false,
					false, false, 2), layoutParams);
			email1DisplayEdit = lastEdit;
			
			emailLayout.addView(createFieldLayout("Email2Address", R.string.hint_email1, false,
					true, false, 2), layoutParams);
			email2Edit = lastEdit;
			emailLayout.addView(createFieldLayout(
					"Email2DisplayName", R.string.hint_email_displayas, false,
					false, false, 2), layoutParams);
			email2DisplayEdit = lastEdit;
			
			emailLayout.addView(createFieldLayout("Email3Address", R.string.hint_email2, false,
					true, false, 2), layoutParams);
			email3Edit = lastEdit;
			emailLayout.addView(createFieldLayout(
					"Email3DisplayName", R.string.hint_email_displayas, false,
					false, false, 2), layoutParams);
			email3DisplayEdit = lastEdit;
			
			
			emailLayout.addView(createFieldLayout("WebPage",
					R.string.hint_webpage, false, true, false, 2), layoutParams);
			webPageEdit = lastEdit;
			
			emailLayout.addView(createFieldLayout("IMAddress",
					R.string.hint_imaddress, false, true, false, 2), layoutParams);
			imAddressEdit = lastEdit;
			
			// Phone
			phoneLayout.addView(createFieldLayout("AssistantTelephoneNumber", 
					R.string.hint_CONTACT_AssistantTelephoneNumber, 
					false, true, true, 1), layoutParams);
			assistantPhoneEdit = lastEdit;
			phoneLayout.addView(createFieldLayout("BusinessTelephoneNumber",
					R.string.hint_TEL_WORK,
					true, true, true, 1), layoutParams);
			businessPhoneEdit = lastEdit;
			phoneLayout.addView(createFieldLayout("Business2TelephoneNumber",
					R.string.hint_CONTACT_Business2TelephoneNumber,
					false, true, true, 1), layoutParams);
			business2PhoneEdit = lastEdit;
			phoneLayout.addView(createFieldLayout("BusinessFaxNumber",
					R.string.hint_TEL_WORK_FAX,
					false, true, true, 1), layoutParams);
			businessFaxEdit = lastEdit;
			
			phoneLayout.addView(createFieldLayout("CallbackTelephoneNumber",
					R.string.hint_CONTACT_CallbackTelephoneNumber,
					false, true, true, 1), layoutParams);
			callbackPhoneEdit = lastEdit;
			phoneLayout.addView(createFieldLayout("CarTelephoneNumber",
					R.string.hint_CONTACT_CarTelephoneNumber,
					false, true, true, 1), layoutParams);
			carPhoneEdit = lastEdit;
			phoneLayout.addView(createFieldLayout("CompanyMainTelephoneNumber",
					R.string.hint_CONTACT_CompanyMainTelephoneNumber,
					false, true, true, 1), layoutParams);
			companyPhoneEdit = lastEdit;
			
			phoneLayout.addView(createFieldLayout("HomeTelephoneNumber",
					R.string.hint_TEL_HOME,
					true, true, true, 1), layoutParams);
			homePhoneEdit = lastEdit;
			phoneLayout.addView(createFieldLayout("Home2TelephoneNumber",
					R.string.hint_CONTACT_Home2TelephoneNumber,
					false, true, true, 1), layoutParams);
			home2PhoneEdit = lastEdit;
			
			phoneLayout.addView(createFieldLayout("HomeFaxNumber",
					R.string.hint_TEL_HOME_FAX,
					false, true, true, 1), layoutParams);
			homeFaxEdit = lastEdit;
			phoneLayout.addView(createFieldLayout("ISDNNumber",
					R.string.hint_CONTACT_ISDNNumber,
					false, true, true, 1), layoutParams);
			isdnEdit = lastEdit;
			
			phoneLayout.addView(createFieldLayout("MobileTelephoneNumber",
					R.string.hint_TEL_MOBILE,
					true, true, true, 1), layoutParams);
			mobilePhoneEdit = lastEdit;
			phoneLayout.addView(createFieldLayout("OtherTelephoneNumber",
					R.string.hint_CONTACT_OtherTelephoneNumber,
					false, true, true, 1), layoutParams);
			otherPhoneEdit = lastEdit;
			
			phoneLayout.addView(createFieldLayout("OtherFaxNumber",
					R.string.hint_CONTACT_OtherFaxNumber,
					false, true, true, 1), layoutParams);
			otherFaxEdit = lastEdit;
			phoneLayout.addView(createFieldLayout("PagerNumber",
					R.string.hint_CONTACT_PagerNumber,
					false, true, true, 1), layoutParams);
			pagerEdit = lastEdit;
			
			phoneLayout.addView(createFieldLayout("PrimaryTelephoneNumber",
					R.string.hint_CONTACT_PrimaryTelephoneNumber,
					false, true, true, 1), layoutParams);
			primaryPhoneEdit = lastEdit;
			phoneLayout.addView(createFieldLayout("RadioTelephoneNumber",
					R.string.hint_CONTACT_RadioTelephoneNumber,
					false, true, true, 1), layoutParams);
			radioPhoneEdit = lastEdit;
			
			phoneLayout.addView(createFieldLayout("TelexNumber",
					R.string.hint_CONTACT_TelexNumber,
					false, true, true, 1), layoutParams);
			telexEdit = lastEdit;
			phoneLayout.addView(createFieldLayout("TTYTDDTelephoneNumber",
					R.string.hint_CONTACT_TTYTDDTelephoneNumber,
					false, true, true, 1), layoutParams);
			ttyEdit = lastEdit;
			
			// Addresses
			String SelectedMailingAddress = "olNone";
			// Only an existing record has a stored mailing-address choice; new contacts start with
			// "olNone", so no box is checked.
			if (editMode == 0) {
				try {
					SelectedMailingAddress = contactDb.getFieldString("SelectedMailingAddress");
					if (AppUtils.isNullOrEmpty(SelectedMailingAddress))
						SelectedMailingAddress = "olNone";
				} catch (Exception e) {
					SelectedMailingAddress = "olNone";
				}
			}
			
			Boolean isSelected = false;
			// Home
			if (SelectedMailingAddress.compareTo("olHome") == 0) {
				isSelected = true;
				contactData.selectedMailingAddress = "olHome";
			}

			LinearLayout checkLayout = createAddressLabel(
					R.string.hint_ADDRESS_HOME, isSelected);
			homeAddressCheck = lastCheckBox;
			homeAddressCheck.setOnClickListener(new HomeCheckListener(this));
			
			addressLayout.addView(checkLayout, layoutParams);

			// hasVisibleField is reset before each address group so that only the group's own five
			// rows decide whether its header stays visible.
			hasVisibleField = false;

			addressLayout.addView(createFieldLayout("HomeAddressStreet",
					R.string.hint_ADDRESS_STREET, false, false, false, 2), layoutParams);
			homeStreetEdit = lastEdit;
			addressLayout.addView(createFieldLayout("HomeAddressCity",
					R.string.hint_ADDRESS_CITY, false, false, false, 2), layoutParams);
			homeCityEdit = lastEdit;
			addressLayout.addView(createFieldLayout("HomeAddressState",
					R.string.hint_ADDRESS_STATE, false, false, false, 2), layoutParams);
			homeStateEdit = lastEdit;
			addressLayout.addView(createFieldLayout("HomeAddressPostalCode",
					R.string.hint_ADDRESS_ZIP, false, false, false, 2), layoutParams);
			homeZipEdit = lastEdit;
			addressLayout.addView(createFieldLayout("HomeAddressCountry",
					R.string.hint_ADDRESS_COUNTRY, false, false, false, 2), layoutParams);
			homeCountryEdit = lastEdit;

			if (hasVisibleField == false) {
				// empty data, hide layout.
				checkLayout.setVisibility(View.GONE);
			}
			// Business
			isSelected = false;
			if (SelectedMailingAddress.compareTo("olBusiness") == 0) {
				isSelected = true;
				contactData.selectedMailingAddress = "olBusiness";
			}

			checkLayout = createAddressLabel(
					R.string.hint_ADDRESS_BUSINESS, isSelected);
			businessAddressCheck = lastCheckBox;
			businessAddressCheck.setOnClickListener(new BusinessCheckListener(this));
			addressLayout.addView(checkLayout, layoutParams);

			hasVisibleField = false;
			
			addressLayout.addView(createFieldLayout("BusinessAddressStreet",
					R.string.hint_ADDRESS_STREET, false, false, false, 2), layoutParams);
			businessStreetEdit = lastEdit;
			addressLayout.addView(createFieldLayout("BusinessAddressCity",
					R.string.hint_ADDRESS_CITY, false, false, false, 2), layoutParams);
			businessCityEdit = lastEdit;
			addressLayout.addView(createFieldLayout("BusinessAddressState",
					R.string.hint_ADDRESS_STATE, false, false, false, 2), layoutParams);
			businessStateEdit = lastEdit;
			addressLayout.addView(createFieldLayout("BusinessAddressPostalCode",
					R.string.hint_ADDRESS_ZIP, false, false, false, 2), layoutParams);
			businessZipEdit = lastEdit;
			addressLayout.addView(createFieldLayout("BusinessAddressCountry",
					R.string.hint_ADDRESS_COUNTRY, false, false, false, 2), layoutParams);
			businessCountryEdit = lastEdit;
			
			if (hasVisibleField == false) {
				// empty data, hide layout.
				checkLayout.setVisibility(View.GONE);
			}
			// Other
			isSelected = false;
			if (SelectedMailingAddress.compareTo("olOther") == 0)
			{
				isSelected = true;
				contactData.selectedMailingAddress = "olOther";
			}
			
			checkLayout = createAddressLabel(
					R.string.hint_ADDRESS_OTHER, isSelected);
			otherAddressCheck = lastCheckBox;
			otherAddressCheck.setOnClickListener(new ContactEditOtherClickListener(this));
			
			addressLayout.addView(checkLayout, layoutParams);

			hasVisibleField = false;

			addressLayout.addView(createFieldLayout("OtherAddressStreet",
					R.string.hint_ADDRESS_STREET, false, false, false, 2), layoutParams);
			otherStreetEdit = lastEdit;
			addressLayout.addView(createFieldLayout("OtherAddressCity",
					R.string.hint_ADDRESS_CITY, false, false, false, 2), layoutParams);
			otherCityEdit = lastEdit;
			addressLayout.addView(createFieldLayout("OtherAddressState",
					R.string.hint_ADDRESS_STATE, false, false, false, 2), layoutParams);
			otherStateEdit = lastEdit;
			addressLayout.addView(createFieldLayout("OtherAddressPostalCode",
					R.string.hint_ADDRESS_ZIP, false, false, false, 2), layoutParams);
			otherZipEdit = lastEdit;
			addressLayout.addView(createFieldLayout("OtherAddressCountry",
					R.string.hint_ADDRESS_COUNTRY, false, false, false, 2), layoutParams);
			otherCountryEdit = lastEdit;
			
			if (hasVisibleField == false) {
				// empty data, hide layout.
				checkLayout.setVisibility(View.GONE);
			}
			
			// Note text view
			noteLayout.addView(createFieldLayout("ContactNote",
					R.string.hint_CONTACT_NOTE, false, false, false, 5), layoutParams);
			// The note row is a TextView, so it is captured from lastTextView rather than
			// lastEdit.
			noteView = lastTextView;
			
			// Detail
			detailLayout
					.addView(
							createFieldLayout(
									"Department",
									R.string.hint_KEY_CONTACT_Department,
									false, true, true, 1),
							layoutParams);
			departmentEdit = lastEdit;
			detailLayout.addView(createFieldLayout("OfficeLocation",
					R.string.hint_KEY_CONTACT_OfficeLocation, false, true, true, 1), layoutParams);
			officeLocationEdit = lastEdit;
			detailLayout.addView(createFieldLayout("Profession",
					R.string.hint_KEY_CONTACT_Profession,
					false, true, true, 1), layoutParams);
			professionEdit = lastEdit;
			detailLayout
					.addView(
							createFieldLayout(
									"ManagerName",
									R.string.hint_KEY_CONTACT_ManagerName,
									false, true, true, 1),
							layoutParams);
			managerEdit = lastEdit;
			detailLayout.addView(
					createFieldLayout("AssistantName",
							R.string.hint_KEY_CONTACT_AssistantName,
							false, true, true, 1),
					layoutParams);
			assistantNameEdit = lastEdit;
			detailLayout.addView(
					createFieldLayout("NickName",
							R.string.hint_KEY_CONTACT_NickName, 
							false, true, true, 1),
					layoutParams);
			nickNameEdit = lastEdit;
			detailLayout.addView(
					createFieldLayout("Spouse",
							R.string.hint_KEY_CONTACT_Spouse, 
							false, true, true, 1),
					layoutParams);
			spouseEdit = lastEdit;
			
			detailLayout.addView(
					createFieldLayout("Birthday",
							R.string.hint_KEY_CONTACT_Birthday, 
							false, true, true, 1),
					layoutParams);
			// Birthday and anniversary are date buttons, also captured through lastTextView.
			birthdayView = lastTextView;
			detailLayout.addView(
					createFieldLayout("Anniversary",
							R.string.hint_KEY_CONTACT_Anniversary, 
							false, true, true, 1),
					layoutParams);
			anniversaryView = lastTextView;
			detailLayout.addView(
					createFieldLayout("Children",
							R.string.hint_CONTACT_Children, 
							false, true, true, 1),
					layoutParams);
			childrenEdit = lastEdit;
			detailLayout.addView(
					createFieldLayout("InternetFreeBusyAddress",
							R.string.hint_KEY_CONTACT_InternetFreeBusyAddress,
							false, true, true, 2),
					layoutParams);
			freeBusyEdit = lastEdit;
			
			// Categories
			categoryLayout = new LinearLayout(this);
			// The category box is built in code inside categoryContainer and filled by
			// showCategories.
			categoryLayout.setOrientation(LinearLayout.VERTICAL);
			categoryLayout.setBackgroundResource(R.drawable.buttonimg);
			categoryLayout.setOnClickListener(new ContactEditPClickListener(this));
			layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 10, 10, 10);

			categoryContainer.addView(categoryLayout, layoutParams);
			showCategories(contactData.categories, "");
			
			// Tagging the section "+" first makes the following toggle collapse it, so a contact
			// without categories opens with that section folded.
			if (AppUtils.isNullOrEmpty(contactData.categories))
			{
				categoryContainer.setTag("+");
				toggleSection(categoryContainer, catToggle);
			}

			// Building the rows writes into contactData (copy prefix, mobile prefill, folder), so
			// modified is reset here. A copy is then marked modified so the back key saves it.
			modified = false;
			
			// updateFlagView runs only for existing records, whose flag view was created by
			// buildTitleBar.
			if (editMode == 0)
				updateFlagView();
			// titleLayout is focusable in touch mode, so taking focus here keeps the first field
			// from gaining focus when the page opens.
			titleLayout.requestFocusFromTouch();
			
			if (isCopy)
				modified = true;
		} catch (Exception ex) {
			Logger.log("OpenEditPage Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Set by createFieldLayout whenever a row stays visible; openEditPage clears it before each
	 * address group.
	 */
	boolean hasVisibleField = false;
	
	/**
	 * Tag "-" marks a collapsed section and "+" an expanded one. Expanding makes every child
	 * visible, including empty rows that createFieldLayout hid, so expanding exposes blank fields
	 * for entry.
	 */
	void toggleSection(LinearLayout layout, ImageView imageView)
	{
		try {
			
			if (layout.getTag().toString().compareTo("-") == 0)
			{
				layout.setTag("+");
				imageView.setImageResource(R.drawable.collapse);
				for (int i = 0; i < layout.getChildCount(); i++)
				{
					View v1 = layout.getChildAt(i);
					v1.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				layout.setTag("-");
				imageView.setImageResource(R.drawable.expand);
				for (int i = 0; i < layout.getChildCount(); i++)
				{
					View v1 = layout.getChildAt(i);
					v1.setVisibility(View.GONE);
				}
			}
			
		} catch (Exception e) {
			Logger.log("ExpandChild Error:" + e.getMessage());
		}
	}
	
	/**
	 * Each tag is set to the opposite of the wanted state, so the following toggle lands on it:
	 * true sets "-" and the toggle expands, false sets "+" and the toggle collapses.
	 */
	void setSectionsExpanded(boolean action) {
		if (action) {
			nameLayout.setTag("-");
			emailLayout.setTag("-");
			phoneLayout.setTag("-");
			noteLayout.setTag("-");
			detailLayout.setTag("-");
			addressLayout.setTag("-");
			categoryContainer.setTag("-");
		} else {
			nameLayout.setTag("+");
			emailLayout.setTag("+");
			phoneLayout.setTag("+");
			noteLayout.setTag("+");
			detailLayout.setTag("+");
			addressLayout.setTag("+");
			categoryContainer.setTag("+");
		}
		toggleSection(nameLayout, nameToggle);
		toggleSection(emailLayout, emailToggle);
		toggleSection(phoneLayout, phoneToggle);
		toggleSection(noteLayout, noteToggle);
		toggleSection(detailLayout, detailToggle);
		toggleSection(addressLayout, addressToggle);
		toggleSection(categoryContainer, catToggle);
	}
	
	/**
	 * Opens the flag editor under request code 0 (CONTACT_REMINDER_ADD); the extra keys, including
	 * "Rreminderset", must match those read back in onActivityResult.
	 */
	void openFlagEditor()
	{
		Intent intent = new Intent(ContactEdit.this, ContactFlag.class);
		intent.putExtra("FlagRequest", contactData.flagRequest);
		intent.putExtra("TaskStartDate", contactData.taskStartDate);
		intent.putExtra("Rreminderset", contactData.reminderSet);
		intent.putExtra("Remindertime", contactData.reminderTime);
		intent.putExtra("Duedate", contactData.dueDate);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Reverses onSaveInstanceState key for key. A key missing from the bundle gives null for
	 * strings and 0 for numbers, and fields that are not saved, such as the picture bytes, are not
	 * restored.
	 */
	protected void restoreState(Bundle savedInstanceState) {
		try {
			Logger.log("RestoreContactPage");
			editMode = savedInstanceState.getInt("edit_mode");
			modified = savedInstanceState.getBoolean("isModified");
			isCopy = savedInstanceState.getBoolean("isCopy");
			contactData.extraId = savedInstanceState.getLong("rowId");
			contactData.contactId = savedInstanceState.getLong("contactId");
			contactData.rawContactId = savedInstanceState.getLong("rawContactId");
			contactData.apiLevel = savedInstanceState.getInt("apiLevel");
			contactData.hasPicture = savedInstanceState.getString("hasImage");
			contactData.categories = savedInstanceState.getString("categories");
			contactData.firstName = savedInstanceState.getString("firstname");
			contactData.middleName = savedInstanceState.getString("middlename");
			contactData.lastName = savedInstanceState.getString("lastname");
			contactData.homePhone = savedInstanceState.getString("phone_home");
			contactData.mobilePhone = savedInstanceState.getString("phone_mobile");
			contactData.workPhone = savedInstanceState.getString("phone_work");
			contactData.homeFax = savedInstanceState.getString("faxhome");
			contactData.workFax = savedInstanceState.getString("faxwork");
			contactData.email1Address = savedInstanceState.getString("email_home");
			contactData.email2Address = savedInstanceState.getString("email_work");
			contactData.webPage = savedInstanceState.getString("website");
			contactData.company = savedInstanceState.getString("company");
			contactData.jobTitle = savedInstanceState.getString("job");
			contactData.note = savedInstanceState.getString("note");
			contactData.homeStreet = savedInstanceState.getString("home_street");
			contactData.homeState  = savedInstanceState.getString("home_state");
			contactData.homeCity = savedInstanceState.getString("home_city");
			contactData.homePostalCode = savedInstanceState.getString("home_zip");
			contactData.homeCountry = savedInstanceState.getString("home_country");
			contactData.workStreet = savedInstanceState.getString("work_street");
			contactData.workState = savedInstanceState.getString("work_state");
			contactData.workCity = savedInstanceState.getString("work_city");
			contactData.workPostalCode = savedInstanceState.getString("work_zip");
			contactData.workCountry = savedInstanceState.getString("work_country");
			contactData.title = savedInstanceState.getString("Title");
			contactData.suffix = savedInstanceState.getString("Suffix");
			contactData.email3Address = savedInstanceState.getString("Email3Address");
			contactData.email1DisplayName = savedInstanceState.getString("Email1DisplayName");
			contactData.email2DisplayName = savedInstanceState.getString("Email2DisplayName");
			contactData.email3DisplayName = savedInstanceState.getString("Email3DisplayName");
			contactData.imAddress = savedInstanceState.getString("IMAddress");
			contactData.otherStreet = savedInstanceState.getString("OtherAddressStreet");
			contactData.otherCity = savedInstanceState.getString("OtherAddressCity");
			contactData.otherState = savedInstanceState.getString("OtherAddressState");
			contactData.otherPostalCode = savedInstanceState.getString("OtherAddressPostalCode");
			contactData.otherCountry = savedInstanceState.getString("OtherAddressCountry");
			contactData.assistantPhone = savedInstanceState.getString("AssistantTelephoneNumber");
			contactData.business2Phone = savedInstanceState.getString("Business2TelephoneNumber");
			contactData.callbackPhone = savedInstanceState.getString("CallbackTelephoneNumber");
			contactData.carPhone = savedInstanceState.getString("CarTelephoneNumber");
			contactData.companyMainPhone = savedInstanceState.getString("CompanyMainTelephoneNumber");
			contactData.home2Phone = savedInstanceState.getString("Home2TelephoneNumber");
			contactData.isdnNumber = savedInstanceState.getString("ISDNNumber");
			contactData.otherPhone = savedInstanceState.getString("OtherTelephoneNumber");
			contactData.otherFax = savedInstanceState.getString("OtherFaxNumber");
			contactData.pagerNumber = savedInstanceState.getString("PagerNumber");
			contactData.primaryPhone = savedInstanceState.getString("PrimaryTelephoneNumber");
			contactData.radioPhone = savedInstanceState.getString("RadioTelephoneNumber");
			contactData.telexNumber = savedInstanceState.getString("TelexNumber");
			contactData.ttyTddPhone = savedInstanceState.getString("TTYTDDTelephoneNumber");
			contactData.department = savedInstanceState.getString("Department");
			contactData.officeLocation = savedInstanceState.getString("OfficeLocation");
			contactData.profession = savedInstanceState.getString("Profession");
			contactData.managerName = savedInstanceState.getString("ManagerName");
			contactData.assistantName = savedInstanceState.getString("AssistantName");
			contactData.nickName = savedInstanceState.getString("NickName");
			contactData.spouse = savedInstanceState.getString("Spouse");
			contactData.birthday = savedInstanceState.getString("Birthday");
			contactData.anniversary = savedInstanceState.getString("Anniversary");
			contactData.internetFreeBusyAddress = savedInstanceState.getString("InternetFreeBusyAddress");
			contactData.mailingAddress = savedInstanceState.getString("MailingAddress");
			contactData.mailingStreet = savedInstanceState.getString("MailingAddressStreet");
			contactData.mailingCity = savedInstanceState.getString("MailingAddressCity");
			contactData.mailingState = savedInstanceState.getString("MailingAddressState");
			contactData.mailingPostalCode = savedInstanceState.getString("MailingAddressPostalCode");
			contactData.mailingCountry = savedInstanceState.getString("MailingAddressCountry");
			contactData.selectedMailingAddress = savedInstanceState.getString("SelectedMailingAddress");
			contactData.taskStartDate = savedInstanceState.getString("TaskStartDate");
			contactData.taskCompletedDate = savedInstanceState.getString("TaskCompletedDate");
			contactData.flagRequest = savedInstanceState.getString("FlagRequest");
			contactData.flagStatus = savedInstanceState.getString("FlagStatus");
			contactData.reminderSet = savedInstanceState.getString("reminderset");
			contactData.reminderTime = savedInstanceState.getString("remindertime");
			contactData.dueDate = savedInstanceState.getString("duedate");
			contactData.sensitivity = savedInstanceState.getString("Sensitivity");
		}
		catch (Exception ex) {
			Logger.log("RestoreContactPage Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Does nothing when the strip does not exist or is already visible; otherwise it shows the
	 * strip with a grow-from-bottom animation.
	 */
	public void showAttachmentList() {
		if (attachmentList == null)
			return;

		if (attachmentList.getVisibility() == View.VISIBLE)
			return;

		Logger.log("ShowContextMenu");

		Animation anim;
		anim = AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom);

		anim.reset();
		attachmentList.clearAnimation();
		attachmentList.startAnimation(anim);

		attachmentList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Locates the layout views and wires the section headers. On tablets the main column is
	 * limited to the shorter screen side, and the attachment strip height comes from a tablet or
	 * phone dimension.
	 */
	void setupViews()
	{
		setActivityHeader();
		
		if (AppUtils.isTabletScreen(this))
		{
			LinearLayout layout = (LinearLayout)findViewById(R.id.ll_main);
			int w = getWindowManager().getDefaultDisplay().getWidth();
			int h = getWindowManager().getDefaultDisplay().getHeight();
			int minWidth = w > h ? h : w;
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					minWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layout.setLayoutParams(layoutParams);
		}
		
		int height;
		if (AppUtils.isTabletScreen(this))
			height = getResources().getDimensionPixelSize(R.dimen.attach_item_width_tab);
		else
			height = getResources().getDimensionPixelSize(R.dimen.attach_item_width);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		
		attachmentList = (HorizontalListView)findViewById(R.id.att_hlv);
		attachmentList.setLayoutParams(layoutParams);
		attachmentAdapter = new AttachmentAdapter(this, attachmentManager.attachedFiles);
		attachmentList.setAdapter(attachmentAdapter);
		attachmentList.setOnItemClickListener(new FileItemClickListener(this));
		attachmentList.setOnItemLongClickListener(new FileItemLongClickListener(this));
		
		folderLayout = (LinearLayout)findViewById(R.id.ll_folder);
		folderLabel = (TextView)findViewById(R.id.tx_folder);
		
		folderLayout.setBackgroundColor(Color.DKGRAY);
		folderLabel.setTextColor(Color.WHITE);
		
		// main
		titleLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_title);
		titleLayout.setFocusableInTouchMode(true);
		
		nameLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_name);
		emailLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_email);
		phoneLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_phone);
		addressLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_address);
		noteLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_note);
		detailLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_detail);
		categoryContainer = (LinearLayout) findViewById(R.id.contact_edit_ll_cat);
		
		nameToggle = (ImageView) findViewById(R.id.contact_edit_bt_name);
		emailToggle = (ImageView) findViewById(R.id.contact_edit_bt_email);
		phoneToggle = (ImageView) findViewById(R.id.contact_edit_bt_phone);
		addressToggle = (ImageView) findViewById(R.id.contact_edit_bt_address);
		noteToggle = (ImageView) findViewById(R.id.contact_edit_bt_note);
		detailToggle = (ImageView) findViewById(R.id.contact_edit_bt_detail);
		catToggle = (ImageView) findViewById(R.id.contact_edit_bt_cat);
		
		// All sections start tagged "-" while their rows are visible, so the first header tap
		// keeps them shown but also reveals any hidden empty rows.
		nameLayout.setTag("-");
		emailLayout.setTag("-");
		phoneLayout.setTag("-");
		noteLayout.setTag("-");
		detailLayout.setTag("-");
		addressLayout.setTag("-");
		categoryContainer.setTag("-");
		
		nameTitleLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_name_title);		
		nameTitleLayout.setOnClickListener(new FirstFieldClickListener(this));
		
		catTitleLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_cat_title);		
		catTitleLayout.setOnClickListener(new SecondFieldClickListener(this));
		
		emailTitleLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_email_title);		
		emailTitleLayout.setOnClickListener(new ThirdFieldClickListener(this));
		
		phoneTitleLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_phone_title);		
		phoneTitleLayout.setOnClickListener(new FourthFieldClickListener(this));
		
		addressTitleLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_address_title);		
		addressTitleLayout.setOnClickListener(new FifthFieldClickListener(this));
		
		noteTitleLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_note_title);		
		noteTitleLayout.setOnClickListener(new SixthFieldClickListener(this));
		
		detailTitleLayout = (LinearLayout) findViewById(R.id.contact_edit_ll_detail_title);		
		detailTitleLayout.setOnClickListener(new SeventhFieldClickListener(this));
	}
	
	/**
	 * Opens the note editor with the current note; the result comes back as NOTE_EDITED. Type 4 is
	 * the same value used for this record with DraftStore and the attachment buffers, and failures
	 * are ignored.
	 */
	void openNoteEditor()
	{
		try {
			Intent intent = new Intent(this, EditNote.class);
			intent.putExtra("note", contactData.note);
			intent.putExtra("edit_rowid", rowId);
			intent.putExtra("edit_type", 4);
			
			startActivityForResult(intent, NOTE_EDITED);
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Copies the current text of currentEdit into the contactData field named by fieldKey, using
	 * the same keys as getFieldValue. Keys for dates, the note and sensitivity are absent because
	 * those are not EditText rows, and unknown keys change nothing.
	 */
	void onFieldTextChanged() {
		try
		{
			if (fieldKey == null)
				return;

			if (currentEdit == null)
				return;

			if (AppUtils.isNullOrEmpty(fieldKey))
				return;

			String fieldKey = this.fieldKey;
			EditText edit = this.currentEdit;
			
			if (fieldKey.compareTo("FullName") == 0)
				contactData.fullName = edit.getText().toString();

			if (fieldKey.compareTo("FirstName") == 0)
				contactData.firstName = edit.getText().toString();

			if (fieldKey.compareTo("MiddleName") == 0)
				contactData.middleName = edit.getText().toString();

			if (fieldKey.compareTo("LastName") == 0)
				contactData.lastName = edit.getText().toString();

			if (fieldKey.compareTo("CompanyName") == 0)
				contactData.company = edit.getText().toString();

			if (fieldKey.compareTo("JobTitle") == 0)
				contactData.jobTitle = edit.getText().toString();

			if (fieldKey.compareTo("Email1Address") == 0)
				contactData.email1Address = edit.getText().toString();

			if (fieldKey.compareTo("Email2Address") == 0)
				contactData.email2Address = edit.getText().toString();

			if (fieldKey.compareTo("HomeTelephoneNumber") == 0)
				contactData.homePhone = edit.getText().toString();

			if (fieldKey.compareTo("BusinessTelephoneNumber") == 0)
				contactData.workPhone = edit.getText().toString();

			if (fieldKey.compareTo("MobileTelephoneNumber") == 0)
				contactData.mobilePhone = edit.getText().toString();

			if (fieldKey.compareTo("HomeFaxNumber") == 0)
				contactData.homeFax = edit.getText().toString();

			if (fieldKey.compareTo("BusinessFaxNumber") == 0)
				contactData.workFax = edit.getText().toString();

			if (fieldKey.compareTo("HomeAddress") == 0)
				contactData.homeAddress = edit.getText().toString();

			if (fieldKey.compareTo("HomeAddressStreet") == 0)
				contactData.homeStreet = edit.getText().toString();

			if (fieldKey.compareTo("HomeAddressCity") == 0)
				contactData.homeCity = edit.getText().toString();

			if (fieldKey.compareTo("HomeAddressState") == 0)
				contactData.homeState = edit.getText().toString();

			if (fieldKey.compareTo("HomeAddressPostalCode") == 0)
				contactData.homePostalCode = edit.getText().toString();

			if (fieldKey.compareTo("HomeAddressCountry") == 0)
				contactData.homeCountry = edit.getText().toString();

			if (fieldKey.compareTo("WorkAddress") == 0)
				contactData.workAddress = edit.getText().toString();

			if (fieldKey.compareTo("BusinessAddressStreet") == 0)
				contactData.workStreet = edit.getText().toString();

			if (fieldKey.compareTo("BusinessAddressCity") == 0)
				contactData.workCity = edit.getText().toString();

			if (fieldKey.compareTo("BusinessAddressState") == 0)
				contactData.workState = edit.getText().toString();

			if (fieldKey.compareTo("BusinessAddressPostalCode") == 0)
				contactData.workPostalCode = edit.getText().toString();

			if (fieldKey.compareTo("BusinessAddressCountry") == 0)
				contactData.workCountry = edit.getText().toString();

			if (fieldKey.compareTo("WebPage") == 0)
				contactData.webPage = edit.getText().toString();

			if (fieldKey.compareTo("Title") == 0)
				contactData.title = edit.getText().toString();

			if (fieldKey.compareTo("Suffix") == 0)
				contactData.suffix = edit.getText().toString();

			if (fieldKey.compareTo("Email3Address") == 0)
				contactData.email3Address = edit.getText().toString();

			if (fieldKey.compareTo("Email1DisplayName") == 0)
				contactData.email1DisplayName = edit.getText().toString();

			if (fieldKey.compareTo("Email2DisplayName") == 0)
				contactData.email2DisplayName = edit.getText().toString();

			if (fieldKey.compareTo("Email3DisplayName") == 0)
				contactData.email3DisplayName = edit.getText().toString();

			if (fieldKey.compareTo("IMAddress") == 0)
				contactData.imAddress = edit.getText().toString();

			if (fieldKey.compareTo("OtherAddressStreet") == 0)
				contactData.otherStreet = edit.getText().toString();

			if (fieldKey.compareTo("OtherAddressCity") == 0)
				contactData.otherCity = edit.getText().toString();

			if (fieldKey.compareTo("OtherAddressState") == 0)
				contactData.otherState = edit.getText().toString();

			if (fieldKey.compareTo("OtherAddressPostalCode") == 0)
				contactData.otherPostalCode = edit.getText().toString();

			if (fieldKey.compareTo("OtherAddressCountry") == 0)
				contactData.otherCountry = edit.getText().toString();

			if (fieldKey.compareTo("AssistantTelephoneNumber") == 0)
				contactData.assistantPhone = edit.getText().toString();

			if (fieldKey.compareTo("Business2TelephoneNumber") == 0)
				contactData.business2Phone = edit.getText().toString();

			if (fieldKey.compareTo("CallbackTelephoneNumber") == 0)
				contactData.callbackPhone = edit.getText().toString();

			if (fieldKey.compareTo("CarTelephoneNumber") == 0)
				contactData.carPhone = edit.getText().toString();

			if (fieldKey.compareTo("CompanyMainTelephoneNumber") == 0)
				contactData.companyMainPhone = edit.getText().toString();

			if (fieldKey.compareTo("Home2TelephoneNumber") == 0)
				contactData.home2Phone = edit.getText().toString();

			if (fieldKey.compareTo("ISDNNumber") == 0)
				contactData.isdnNumber = edit.getText().toString();

			if (fieldKey.compareTo("OtherTelephoneNumber") == 0)
				contactData.otherPhone = edit.getText().toString();

			if (fieldKey.compareTo("OtherFaxNumber") == 0)
				contactData.otherFax = edit.getText().toString();

			if (fieldKey.compareTo("PagerNumber") == 0)
				contactData.pagerNumber = edit.getText().toString();

			if (fieldKey.compareTo("PrimaryTelephoneNumber") == 0)
				contactData.primaryPhone = edit.getText().toString();

			if (fieldKey.compareTo("RadioTelephoneNumber") == 0)
				contactData.radioPhone = edit.getText().toString();

			if (fieldKey.compareTo("TelexNumber") == 0)
				contactData.telexNumber = edit.getText().toString();

			if (fieldKey.compareTo("TTYTDDTelephoneNumber") == 0)
				contactData.ttyTddPhone = edit.getText().toString();

			if (fieldKey.compareTo("Department") == 0)
				contactData.department = edit.getText().toString();

			if (fieldKey.compareTo("OfficeLocation") == 0)
				contactData.officeLocation = edit.getText().toString();

			if (fieldKey.compareTo("Profession") == 0)
				contactData.profession = edit.getText().toString();

			if (fieldKey.compareTo("ManagerName") == 0)
				contactData.managerName = edit.getText().toString();

			if (fieldKey.compareTo("AssistantName") == 0)
				contactData.assistantName = edit.getText().toString();

			if (fieldKey.compareTo("NickName") == 0)
				contactData.nickName = edit.getText().toString();

			if (fieldKey.compareTo("Spouse") == 0)
				contactData.spouse = edit.getText().toString();

			if (fieldKey.compareTo("InternetFreeBusyAddress") == 0)
				contactData.internetFreeBusyAddress = edit.getText().toString();

			if (fieldKey.compareTo("MailingAddress") == 0)
				contactData.mailingAddress = edit.getText().toString();

			if (fieldKey.compareTo("MailingAddressStreet") == 0)
				contactData.mailingStreet = edit.getText().toString();

			if (fieldKey.compareTo("MailingAddressCity") == 0)
				contactData.mailingCity = edit.getText().toString();

			if (fieldKey.compareTo("MailingAddressState") == 0)
				contactData.mailingState = edit.getText().toString();

			if (fieldKey.compareTo("MailingAddressPostalCode") == 0)
				contactData.mailingPostalCode = edit.getText().toString();

			if (fieldKey.compareTo("MailingAddressCountry") == 0)
				contactData.mailingCountry = edit.getText().toString();

			if (fieldKey.compareTo("Children") == 0)
				contactData.children = edit.getText().toString();
			
			if (fieldKey.compareTo("FileAs") == 0)
				contactData.fileAs = edit.getText().toString();
		} catch (Exception ex) {
			Logger.log("textChaged Error:" + ex.getMessage());
		}
	}

	/**
	 * Opens the note section only if it is collapsed; calling it on an open section leaves it
	 * open.
	 */
	void expandNote() {
		try
		{
			if (noteLayout.getTag().toString().compareTo("-") == 0)
			{
				toggleSection(noteLayout, noteToggle);
			}
		} catch (Exception ex) {
			Logger.log("ExpandNote Error:" + ex.getMessage());
		}
	}
	
	/**
	 * Header for a contact without stored data: the default photo, an empty name, and the gray
	 * flag and lock icons.
	 */
	void buildTitleNoPhoto() {
		titleLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		LinearLayout photoLayout = new LinearLayout(this);
		photoLayout.setGravity(Gravity.CENTER);
		photoLayout.setOnClickListener(new ContactEditNewPhotoClickListener(this));

		photoView = new ImageView(this);
		int size = getResources().getDimensionPixelSize(R.dimen.sp64);
		int padding = getResources().getDimensionPixelSize(R.dimen.sp10);
		
		LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
				size, size);
		photoView.setImageResource(R.drawable.contactdefault);

		photoLayout.addView(photoView, photoParams);
		photoLayout.setBackgroundResource(R.drawable.custom_contact_row);

		titleLayout.addView(photoLayout);

		TextView titleText = new TextView(this);
		titleText.setText("");
		titleText.setTextSize(16);
		titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		nameParams.setMargins(10, 0, 0, 0);
		titleLayout.addView(titleText, nameParams);

		// flag
		LinearLayout messageLayout = new LinearLayout(this);
		messageLayout.setBackgroundResource(R.drawable.custom_contact_row);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(padding, padding, padding, padding);

		flagView = new ImageView(this);
		flagView.setImageResource(R.drawable.redflag32gray);

		messageLayout.addView(flagView, layoutParams);
		messageLayout.setOnClickListener(new EditFlagClickListener(this));

		LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		messageParams.setMargins(padding, padding, 5, padding);
		titleLayout.addView(messageLayout, messageParams);

		// Privacy
		LinearLayout attentLayout = new LinearLayout(this);
		attentLayout.setBackgroundResource(R.drawable.custom_contact_row);

		lockView = new ImageView(this);
		lockView.setImageResource(R.drawable.lock_gray);

		attentLayout.setOnClickListener(new PrivacyToggleClickListener(this));

		attentLayout.addView(lockView);
		titleLayout.addView(attentLayout, messageParams);
	}

	/**
	 * Header for a loaded record. The name shown is the formatted first, middle and last name; if
	 * all three are empty it is FullName, and if FullName is empty too it is the company.
	 */
	void buildTitleBar() {
		int size = getResources().getDimensionPixelSize(R.dimen.sp64);
		int padding = getResources().getDimensionPixelSize(R.dimen.sp10);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(padding, padding, padding, padding);

		byte[] bytes = null;
		String fName = contactDb.getFieldString("FirstName");
		String mName = contactDb.getFieldString("MiddleName");
		String lName = contactDb.getFieldString("LastName");
		String comName = contactDb.getFieldString("CompanyName");
		String displayName = contactDb.getFieldString("FullName");
		
		if (!AppUtils.isNullOrEmpty(fName) || !AppUtils.isNullOrEmpty(mName)
				|| !AppUtils.isNullOrEmpty(lName)
				|| !AppUtils.isNullOrEmpty(displayName)) {
			if (AppUtils.isNullOrEmpty(fName) && AppUtils.isNullOrEmpty(mName)
					&& AppUtils.isNullOrEmpty(lName)) {
				comName = displayName;
			} else {
				comName = AppUtils.formatFullName(5, fName, mName,
						lName, "");
			}
		}

		titleLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		LinearLayout photoLayout = new LinearLayout(this);
		photoLayout.setGravity(Gravity.CENTER);
		photoLayout.setOnClickListener(new ContactEditPhotoClickListener(this));

		photoView = new ImageView(this);
		
		boolean hasPhoto = false;
		try {
			
			// The blob is read only when hasPicture is "True"; a null flag throws and is ignored,
			// and then the default image is shown.
			if (contactDb.getFieldString("hasPicture").compareTo("True") == 0) {
				bytes = contactDb.getFieldBlob("ContactPicture");
				hasPhoto = true;
			}
		} catch (Exception ex) {

		}

		if (hasPhoto && bytes != null) {
			photoView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length));
		} else {
			photoView.setImageResource(R.drawable.contactdefault);
		}

		LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
				size, size);

		photoLayout.addView(photoView, photoParams);
		photoLayout.setBackgroundResource(R.drawable.custom_contact_row);

		titleLayout.addView(photoLayout);

		TextView titleText = new TextView(this);
		titleText.setText(comName);
		
		AppUtils.setTextAppearance(this, titleText);
		titleText.setTextColor(Color.BLACK);
		
		titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		nameParams.setMargins(padding, 0, 0, 0);
		titleLayout.addView(titleText, nameParams);

		// flag
		LinearLayout messageLayout = new LinearLayout(this);
		messageLayout.setBackgroundResource(R.drawable.custom_contact_row);

		flagView = new ImageView(this);
		if (AppUtils.isNullOrEmpty(contactData.flagStatus))
			flagView.setImageResource(R.drawable.redflag32gray);
		else if (contactData.flagStatus.compareTo("0") == 0)
			flagView.setImageResource(R.drawable.redflag32gray);
		else if (contactData.flagStatus.compareTo("1") == 0)// markComplete
			flagView.setImageResource(R.drawable.check);
		else
			flagView.setImageResource(R.drawable.redflag32);

		messageLayout.addView(flagView);
		
		messageLayout.setOnClickListener(new ContactEditFlagClickListener(this));
		titleLayout.addView(messageLayout, layoutParams);

		// Privacy
		LinearLayout attentLayout = new LinearLayout(this);
		attentLayout.setBackgroundResource(R.drawable.custom_contact_row);

		lockView = new ImageView(this);
		if (isPrivate())
			lockView.setImageResource(R.drawable.lock);
		else
			lockView.setImageResource(R.drawable.lock_gray);

		attentLayout.setOnClickListener(new PrivacyToggleSecondListener(this));

		attentLayout.addView(lockView);
		
		LinearLayout.LayoutParams lockParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lockParams.setMargins(padding, padding, 5, padding);
		
		titleLayout.addView(attentLayout, lockParams);
	}

	/**
	 * Only the sensitivity value "olPrivate" counts as private; null, empty or any other value
	 * does not.
	 */
	boolean isPrivate() {
		try {
			String sensitivity = contactData.sensitivity;

			if (AppUtils.isNullOrEmpty(sensitivity))
				return false;

			if (sensitivity.compareTo("olPrivate") == 0)
				return true;
		} catch (Exception e) {
		}
		return false;
	}
	

	/**
	 * Dispatches every child result by request code. The branches are independent ifs, so apart
	 * from the early return in the crop branch, every matching block runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Logger.log("onActivityResult requestCode:" + requestCode);
		Logger.log("onActivityResult resultCode:" + resultCode);

		// Propagates STOP_RESUMED_ACTIVITY up the stack, and also does so when an opened item did
		// not end with RESULT_OK. finish() does not stop this method, so the blocks below still
		// run.
		if (resultCode == STOP_RESUMED_ACTIVITY
				|| (requestCode == ITEM_OPEN && resultCode != RESULT_OK)) {
			Intent intent_mResult = new Intent();
			setResult(STOP_RESUMED_ACTIVITY, intent_mResult);
			finish();
		}

		// A cancelled pick returns no intent; the resulting exception is logged and the crop is
		// not started.
		if (requestCode == IMAGE_SELECTED) {
			try {

				// Copy the picked image into the temp file, then crop it
				InputStream in = ContactEdit.this.getContentResolver()
						.openInputStream(intent.getData());
				FileOutputStream out = new FileOutputStream(tempPhotoFile);
				copyStream(in, out);
				out.close();
				in.close();

				cropImage();

			} catch (Exception e) {
				Logger.log("Error while creating temp file Error:"
						+ e.getMessage());
			}
		}

		// Attachments
		try {

			// Attachment results are recognized by AttachmentUtils; an empty returned path adds
			// nothing.
			if (AttachmentUtils.isAttachmentRequestCode(requestCode)) {
				String strFile = AttachmentUtils.getReturnFile(this,
						requestCode, resultCode, intent);

				if (!AppUtils.isNullOrEmpty(strFile)) {
					addAttachment(strFile, false);
					
					if (requestCode == 506)
					{
						AttachmentUtils.refreshCapturedImage(this);
					}
				}
			}
		} catch (Exception e) {
			Logger.log("Error:" + e.getMessage());
		}

		// The early return only happens when the cropper reports no path; the blocks after this
		// one match other request codes, so none of them is skipped.
		if (requestCode == IMAGE_CROPPED) {
			try
			{
				if (intent.getStringExtra("image-path") == null)
					return;

				// The crop is scaled to 256 by 256 and stored as PNG, where the quality argument
				// of 100 has no effect. Storing the bytes also marks imageChanged so updateContact
				// rewrites the picture.
				Bitmap croppedImage = Bitmap.createScaledBitmap(
						BitmapFactory.decodeFile(tempPhotoFile.getPath()), 256,
						256, true);
				photoView.setImageBitmap(croppedImage);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				croppedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
				contactData.picture = stream.toByteArray();
				contactData.hasPicture = "True";
				
				Logger.log("Image Size:" + contactData.picture.length);

				modified = true;
				imageChanged = true;

				try {
					tempPhotoFile.delete();
				} catch (Exception e) {

				}
			}
			catch (Exception e) {
				Logger.log("Crop Image Error:" + e.getMessage());
			}
		}

		if (requestCode == IMAGE_CAPTURE_REQUEST && resultCode == RESULT_OK) {
			try {
				// The camera result is read from the "data" extra. Without it the user sees a
				// toast and the photo stays unchanged.
				if (useCameraData) {
					Bundle extras = intent.getExtras();
					if (extras != null && extras.getParcelable("data") != null) {	
						Logger.log("Retrieving image");
						Bitmap bmp = (Bitmap) extras.getParcelable("data");
						photoView.setImageBitmap(bmp);
						
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
						contactData.picture = stream.toByteArray();
						contactData.hasPicture = "True";
						
						Logger.log("Image Size:" + contactData.picture.length);
						
						modified = true;
						imageChanged = true;
					}
					else
					{
						Logger.log("Retrieving image is null");
						Toast.makeText(this, "No image returned!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Path route: the MediaStore DATA column of the returned Uri gives the file to
					// decode and store.
					try {
						Uri selectedImage = intent.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };

						Cursor cursor = getContentResolver().query(
								selectedImage, filePathColumn, null, null, null);
						cursor.moveToFirst();

						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						String picturePath = cursor.getString(columnIndex);
						cursor.close();

						Bitmap croppedImage = BitmapFactory
								.decodeFile(picturePath);
						photoView.setImageBitmap(croppedImage);

						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						croppedImage.compress(Bitmap.CompressFormat.PNG, 100,
								stream);
						contactData.picture = stream.toByteArray();
						contactData.hasPicture = "True";

						modified = true;
						imageChanged = true;

					} catch (Exception e) {
						Logger.log("Get Image  Error:" + e.getMessage());
					}
				}

			} catch (Exception e) {
				// If the camera branch itself throws, the same MediaStore path lookup is tried
				// once more.
				Logger.log("Get Crop Image Error:" + e.getMessage());
				
				
				try {
					Uri selectedImage = intent.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
	
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					cursor.moveToFirst();
	
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
	
					Bitmap croppedImage = BitmapFactory
							.decodeFile(picturePath);
					photoView.setImageBitmap(croppedImage);
	
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					croppedImage.compress(Bitmap.CompressFormat.PNG, 100,
							stream);
					contactData.picture = stream.toByteArray();
					contactData.hasPicture = "True";
	
					modified = true;
					imageChanged = true;
	
				} catch (Exception e1) {
					Logger.log("Get Image  Error:" + e1.getMessage());
				}
			}
		}

		// The note editor reports changes as the string "True" under "isModified"; only then are
		// the note and its view replaced.
		if (requestCode == NOTE_EDITED && resultCode == RESULT_OK) {
			Bundle extras = intent.getExtras();
			boolean strIsModified = false;
			try {
				if (extras.getString("isModified").compareTo("True") == 0)
					strIsModified = true;
			} catch (Exception ex) {
				Logger.log("EDIT NOTE RESULT Error:" + ex.getMessage());
			}

			Logger.log("noteModified:" + strIsModified);
			if (strIsModified) {
				modified = true;
				contactData.note = extras.getString("note");
				noteView.setText(contactData.note);
			}
		}

		// OLCOLOR lists colors by position for the chosen categories and is passed on to
		// showCategories.
		if (requestCode == CATEGORIES_SELECTED && resultCode == RESULT_OK) {
			Bundle extras = intent.getExtras();
			contactData.categories = extras.getString("FILTER");
			String strOlColor = extras.getString("OLCOLOR");
			modified = true;
			showCategories(contactData.categories, strOlColor);
		}

		// RESULT_OK copies the edited flag and reminder fields and forces status "2" (marked);
		// result code 5 clears the flag instead.
		if (requestCode == CONTACT_REMINDER_ADD) {
			if (resultCode == RESULT_OK) {
				try {
					Bundle extras = intent.getExtras();
					contactData.flagRequest = extras.getString("FlagRequest");

					contactData.taskStartDate = extras
							.getString("TaskStartDate");

					contactData.reminderSet = extras.getString("Rreminderset");
					contactData.flagStatus = "2";
					contactData.reminderTime = extras.getString("Remindertime");
					contactData.dueDate = extras.getString("Duedate");
					modified = true;
					updateFlagView();

					Logger.log("contactCE.FlagRequest:"
							+ contactData.flagRequest);

					Logger.log("contactCE.TaskStartDate:"
							+ contactData.taskStartDate);

					Logger.log("contactCE.reminderset:"
							+ contactData.reminderSet);

					Logger.log("contactCE.remindertime:"
							+ contactData.reminderTime);

					Logger.log("contactCE.duedate:" + contactData.dueDate);

				} catch (Exception ex) {
					Logger.log("onActivityResult Flag:" + ex.getMessage());
				}
			}

			if (resultCode == 5) {
				try {
					clearFlag();
					modified = true;
				} catch (Exception ex) {
					Logger.log("onActivityResult Flag:" + ex.getMessage());
				}
			}
		}
	}

	/**
	 * Date formats are loaded before anything builds date text. The no-title window feature must
	 * be requested before setContentView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.loadDateFormats(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
		setContentView(R.layout.contact_edit);
		
		// Screen on and off broadcasts feed ScreenReceiver, which onResume checks; the receiver is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);

		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, filter);
		contactDb = new ContactDatabase(this);
		contactDb.open();
		
		AppUtils.initCommon(this, contactDb);
		
		int padding = getResources().getDimensionPixelSize(R.dimen.sp6);
		int sp10 = getResources().getDimensionPixelSize(R.dimen.sp10);
		// These shared layout params must exist before setupViews and openEditPage, because
		// createFieldLayout and createAddressLabel use them.
		labelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.setMargins(sp10, 0, padding, 0);

		iconParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iconParams.setMargins(padding, 0, padding, 0);
		
		fieldParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		fieldParams.setMargins(padding, 0, padding, padding);
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;

		Bundle extras = getIntent().getExtras();
		boolean openNoteFirst = false;
		if (extras != null) {
			try {
				rowId = extras.getLong("ROWID");
			} catch (Exception e) {
				rowId = -1L;
			}

			try {
				openNoteFirst = extras.getBoolean("OPEN_NOTE");
			} catch (Exception e) {
			}

		
			try {
				mobileHint = extras.getString("MOBILE");
			} catch (Exception e2) {
				mobileHint = "";
			}

			// ACTION "CREATE" switches to create mode with rowId -1, and "COPY" keeps edit mode
			// but marks a copy. A missing ACTION makes compareTo throw, and the catch falls back
			// to edit mode.
			try {
				String str = extras.getString("ACTION");
				if (str.compareTo("CREATE") == 0) {
					rowId = -1L;
					editMode = 1;
				} else {
					editMode = 0;
				}
				
				if (str.compareTo("COPY") == 0) {
					isCopy = true;
				}
			} catch (Exception e2) {
				editMode = 0;
			}
			
			try {
				categoryFilter = extras.getString("CATEGORY");
				if (categoryFilter == null)
					categoryFilter = "";
			} catch (Exception ex) {
			}
			
			try {
				linkParentId = extras.getLong("LINK_PARENT_ID", -1);
			} catch (Exception ex) {
				linkParentId = -1;
			}
			try {
				linkParentType = extras.getInt("LINK_PARENT_TYPE", -1);
			} catch (Exception ex) {
				linkParentType = -1;
			}
		}

		// Get screen size
		Display display = getWindowManager().getDefaultDisplay(); 
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		setupViews();
		
		try
		{
			// savedInstanceState is null on a first launch, so the exception path sets
			// resumedActivity to false.
			resumedActivity = savedInstanceState.getBoolean("isResumedActivity");
		}
		catch (Exception ex2)
		{
			resumedActivity = false;
		}
		
		Logger.log("OpenEditPage");
		// In edit mode the page is only filled for a non-negative rowId; otherwise the activity
		// shows its empty layout.
		if (editMode == 0)
		{
			if (rowId >= 0)
				openEditPage(savedInstanceState);
		}
		else
		{
			openEditPage(savedInstanceState);
			setActivityTitle(getString(R.string.title_create_contact));
		}
		
		// Check draft
		try {
			// A draft stored under this rowId is offered only when it differs from the note
			// already in contactData.
			if (AppSettings.isDraftEnabled(this)) {
				String strDraft = DraftStore.loadDraft(this,
						4, rowId.longValue());
				if (!AppUtils.isNullOrEmpty(strDraft)
						&& !AppUtils.isEqualNullSafe(strDraft, contactData.note))
					showUnsavedDialog(strDraft);
			}
		} catch (Exception e) {
			Logger.log("Set Draft Error:" + e.getMessage());
		}

		
		try
		{
			// openEditPage cleared modified, so the saved flag is applied again after recreation.
			if (resumedActivity)
				modified = savedInstanceState.getBoolean("isModified");
		}
		catch (Exception ex1)
		{

		}
		
		// The note editor opens only after the page is built, so its result lands on an existing
		// noteView.
		if (openNoteFirst)
			openNoteEditor();

		try {
			Logger.log("getFilesDir():" + getFilesDir());
			tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
		} catch (Exception e) {
			Logger.log("Get mFileTemp Error:" + e.getMessage());
		}
	}

	/**
	 * Creates the birthday or anniversary picker. Null values, and values at or above "45010101",
	 * start it on today's date; if that fails, it retries with today before falling to default and
	 * returning null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		dialogId = id;
		switch (id) {
		case DATE_DIALOG_ID:
		case ANNIVERSARY_DIALOG_ID:
			try {
				String strDate;
				if (id == DATE_DIALOG_ID) {
					strDate = contactData.birthday;
					if (strDate == null)
						strDate = "";
					if (strDate.compareTo("45010101") >= 0)
						strDate = "";
				} else {
					strDate = contactData.anniversary;
					if (strDate == null)
						strDate = "";
					if (strDate.compareTo("45010101") >= 0)
						strDate = "";
				}

				Logger.log("strDate:" + strDate);
				setPickerDate(strDate);
				
				Logger.log("mYear:" + pickerYear);
				Logger.log("mMonth:" + pickerMonth);
				Logger.log("mDay:" + pickerDay);
				return new DatePickerDialog(this, dateSetListener, pickerYear, pickerMonth,
						pickerDay);
			} catch (Exception ex) {
				Logger.log("onCreateDialog Error:" + ex.getMessage());
				try {
					setPickerDate("");
					return new DatePickerDialog(this, dateSetListener, pickerYear,
							pickerMonth, pickerDay);
				} catch (Exception ex1) {

				}
			}
		
		default:break;
		}
		 
		return null;
	}
	/**
	 * Year, zero-based month and day that setPickerDate fills for the date dialogs.
	 */
	private int pickerYear, pickerMonth, pickerDay;
	/**
	 * ContactEditDateSetListener receives this activity so it can write the picked date back.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new ContactEditDateSetListener(this);

	/**
	 * Closes the database and unregisters the screen receiver; contactData is dropped, and errors
	 * here are ignored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try
		{
			contactData = null;
			if (contactDb != null) {
				contactDb.close();
				contactDb = null;
			}
			
			if (screenReceiver != null)
				unregisterReceiver(screenReceiver);
		}
		catch (Exception ex)
		{
			
		}
	}
	
	/**
	 * The back key first closes a zoomed attachment. A modified contact then goes through trySave,
	 * which finishes only after saving; an unmodified one leaves through the default back
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.log("Key Back Event");
			if (attachmentAdapter != null && attachmentAdapter.zoomed) {
				attachmentAdapter.clickZoomedView();
				return true;
			}
			
			if (modified) {
				Logger.log("Key Save Task");
				trySave();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Menu ids are tried against onMenuAction first; ids it does not consume go to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	    if (onMenuAction(item.getItemId()))
	    	return true;
	    
	    return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Dialogs are reused, so every showing resets the picker to the current birthday or
	 * anniversary. Without this, a date changed or cleared since the first showing would not be
	 * reflected.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		dialogId = id;
		switch (id) {
		case DATE_DIALOG_ID:
		case ANNIVERSARY_DIALOG_ID:
			try {
				String strDate;
				if (id == DATE_DIALOG_ID) {
					strDate = contactData.birthday;
					if (strDate == null)
						strDate = "";
					if (strDate.compareTo("45010101") >= 0)
						strDate = "";
				} else {
					strDate = contactData.anniversary;
					if (strDate == null)
						strDate = "";
					if (strDate.compareTo("45010101") >= 0)
						strDate = "";
				}
				setPickerDate(strDate);
				((DatePickerDialog) dialog).updateDate(pickerYear, pickerMonth,
						pickerDay);
			} catch (Exception ex) {
				Logger.log("onPrepareDialog Error:" + ex.getMessage());
				try {
					setPickerDate("");
					((DatePickerDialog) dialog).updateDate(pickerYear,
							pickerMonth, pickerDay);
				} catch (Exception ex1) {

				}
			}
			break;
		}
	}

	/**
	 * Shows the header's own menu and returns false, so the system options menu is never
	 * displayed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Logger.log("onPrepareOptionsMenu");
		
		header.showMenu();
		return false;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * After the screen was off, the license check runs again before resuming.
	 */
	@Override
	protected void onResume() {
		if (ScreenReceiver.wasScreenOff())
		{
			reloadData();
		}
		super.onResume();
	}

	/**
	 * isResumedActivity marks the bundle for onCreate. Each key written here must also be read in
	 * restoreState under the same name, or that field comes back empty.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		try
		{
			Logger.log("onSaveInstanceState");
			savedInstanceState.putBoolean("isResumedActivity", true);
			savedInstanceState.putBoolean("isCopy", isCopy);
			savedInstanceState.putBoolean("isModified", modified);
			savedInstanceState.putLong("rowId", contactData.extraId);
			savedInstanceState.putLong("contactId", contactData.contactId);
			savedInstanceState.putLong("rawContactId", contactData.rawContactId);
			savedInstanceState.putInt("apiLevel", contactData.apiLevel);
			savedInstanceState.putInt("edit_mode", editMode);
			savedInstanceState.putString("hasImage", contactData.hasPicture);
			savedInstanceState.putString("categories", contactData.categories);
			savedInstanceState.putString("firstname", contactData.firstName);
			savedInstanceState.putString("middlename", contactData.middleName);
			savedInstanceState.putString("lastname", contactData.lastName);
			savedInstanceState.putString("phone_home", contactData.homePhone);
			savedInstanceState.putString("phone_mobile", contactData.mobilePhone);
			savedInstanceState.putString("phone_work", contactData.workPhone);
			savedInstanceState.putString("faxhome", contactData.homeFax);
			savedInstanceState.putString("faxwork", contactData.workFax);
			savedInstanceState.putString("email_home", contactData.email1Address);
			savedInstanceState.putString("email_work", contactData.email2Address);
			savedInstanceState.putString("website", contactData.webPage);
			savedInstanceState.putString("company", contactData.company);
			savedInstanceState.putString("job", contactData.jobTitle);
			savedInstanceState.putString("note", contactData.note);
			savedInstanceState.putString("home_street", contactData.homeStreet);
			savedInstanceState.putString("home_state", contactData.homeState);
			savedInstanceState.putString("home_city", contactData.homeCity);
			savedInstanceState.putString("home_zip", contactData.homePostalCode);
			savedInstanceState.putString("home_country", contactData.homeCountry);
			savedInstanceState.putString("work_street", contactData.workStreet);
			savedInstanceState.putString("work_state", contactData.workState);
			savedInstanceState.putString("work_city", contactData.workCity);
			savedInstanceState.putString("work_zip", contactData.workPostalCode);
			savedInstanceState.putString("work_country", contactData.workCountry);
			savedInstanceState.putString("Title", contactData.title);
			savedInstanceState.putString("Suffix", contactData.suffix);
			savedInstanceState.putString("Email3Address", contactData.email3Address);
			savedInstanceState.putString("Email1DisplayName", contactData.email1DisplayName);
			savedInstanceState.putString("Email2DisplayName", contactData.email2DisplayName);
			savedInstanceState.putString("Email3DisplayName", contactData.email3DisplayName);
			savedInstanceState.putString("IMAddress", contactData.imAddress);
			savedInstanceState.putString("OtherAddressStreet", contactData.otherStreet);
			savedInstanceState.putString("OtherAddressCity", contactData.otherCity);
			savedInstanceState.putString("OtherAddressState", contactData.otherState);
			savedInstanceState.putString("OtherAddressPostalCode", contactData.otherPostalCode);
			savedInstanceState.putString("OtherAddressCountry", contactData.otherCountry);
			savedInstanceState.putString("AssistantTelephoneNumber", contactData.assistantPhone);
			savedInstanceState.putString("Business2TelephoneNumber", contactData.business2Phone);
			savedInstanceState.putString("CallbackTelephoneNumber", contactData.callbackPhone);
			savedInstanceState.putString("CarTelephoneNumber", contactData.carPhone);
			savedInstanceState.putString("CompanyMainTelephoneNumber", contactData.companyMainPhone);
			savedInstanceState.putString("Home2TelephoneNumber", contactData.home2Phone);
			savedInstanceState.putString("ISDNNumber", contactData.isdnNumber);
			savedInstanceState.putString("OtherTelephoneNumber", contactData.otherPhone);
			savedInstanceState.putString("OtherFaxNumber", contactData.otherFax);
			savedInstanceState.putString("PagerNumber", contactData.pagerNumber);
			savedInstanceState.putString("PrimaryTelephoneNumber", contactData.primaryPhone);
			savedInstanceState.putString("RadioTelephoneNumber", contactData.radioPhone);
			savedInstanceState.putString("TelexNumber", contactData.telexNumber);
			savedInstanceState.putString("TTYTDDTelephoneNumber", contactData.ttyTddPhone);
			savedInstanceState.putString("Department", contactData.department);
			savedInstanceState.putString("OfficeLocation", contactData.officeLocation);
			savedInstanceState.putString("Profession", contactData.profession);
			savedInstanceState.putString("ManagerName", contactData.managerName);
			savedInstanceState.putString("AssistantName", contactData.assistantName);
			savedInstanceState.putString("NickName", contactData.nickName);
			savedInstanceState.putString("Spouse", contactData.spouse);
			savedInstanceState.putString("Birthday", contactData.birthday);
			savedInstanceState.putString("Anniversary", contactData.anniversary);
			savedInstanceState.putString("InternetFreeBusyAddress", contactData.internetFreeBusyAddress);
			savedInstanceState.putString("MailingAddress", contactData.mailingAddress);
			savedInstanceState.putString("MailingAddressStreet", contactData.mailingStreet);
			savedInstanceState.putString("MailingAddressCity", contactData.mailingCity);
			savedInstanceState.putString("MailingAddressState", contactData.mailingState);
			savedInstanceState.putString("MailingAddressPostalCode", contactData.mailingPostalCode);
			savedInstanceState.putString("MailingAddressCountry", contactData.mailingCountry);
			savedInstanceState.putString("SelectedMailingAddress", contactData.selectedMailingAddress);
			savedInstanceState.putString("TaskStartDate", contactData.taskStartDate);
			savedInstanceState.putString("TaskCompletedDate", contactData.taskCompletedDate);
			savedInstanceState.putString("FlagRequest", contactData.flagRequest);
			savedInstanceState.putString("FlagStatus", contactData.flagStatus);
			savedInstanceState.putString("reminderset", contactData.reminderSet);
			savedInstanceState.putString("remindertime", contactData.reminderTime);
			savedInstanceState.putString("duedate", contactData.dueDate);
			savedInstanceState.putString("Sensitivity", contactData.sensitivity);
		}
		catch (Exception ex)
		{
			Logger.log("onSaveInstanceState Error:" + ex.getMessage());
		}
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
}
