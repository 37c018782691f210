/*
 * Runs the contact sync settings screen: which account contacts are exported to and imported from,
 * include and exclude category filters, the import mode, and checkboxes for groups, deleting on
 * import, notes and photo overwrite. onCreate opens a TaskDatabase and reads the WIZARD extra,
 * then setupViews reads each current value from the store, sets the widgets and attaches listener
 * objects; wizard mode hides several sections. The picker methods either build AlertDialog lists,
 * refilling the shared folders and accounts lists, or launch VCCategorize for a result.
 * onActivityResult stores the chosen category and keeps the include and exclude filters mutually
 * exclusive. A screen on/off receiver lives from onCreate to onDestroy.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class SettingsSync extends Activity {
	// UI Layout
	WaitDialog syncHelper;
	TextView contactAccountText;
	TextView importAccountText;

	TextView syncSelectedCatText;
	TextView dontSyncSelectedCatText;

	CheckBox syncSelectedCatCheck;
	CheckBox dontSyncSelectedCatCheck;
	CheckBox deleteCheck;

	TextView moveText;

	TextView groupText;

	LinearLayout contactLayout;

	// Database Interface
	TaskDatabase settingsStore;

	/**
	 * Set from the WIZARD intent extra before setupViews, which hides several sections when it is
	 * true.
	 */
	private boolean wizardMode = false;

	/**
	 * Refilled by showFolderPicker; dialog position i maps to folders.get(i) after the root entry
	 * is inserted at 0.
	 */
	ArrayList<FolderEntity> folders = new ArrayList<FolderEntity>();
	
	/**
	 * Refilled by both account pickers; dialog position i + 2 maps to accounts.get(i).
	 */
	ArrayList<ClientAddress> accounts = new ArrayList<ClientAddress>();
	
	private String tempValue = "";

	BroadcastReceiver screenReceiver = null;

	ProgressDialog progressDialog;

	/**
	 * Loads and sorts the folders of itemType, then puts a root entry at position 0 with rowId -1,
	 * primaryFolderId 0, the primary group title and itemType "tasks" whatever itemType was
	 * passed. Because the label array is built after that insert, list positions line up with
	 * folders, so the GroupPickerDialogListener can index the list by the tapped position.
	 */
	final void showFolderPicker(String itemType) {
		settingsStore.loadFolders(folders, itemType);
		Collections.sort(folders, new FolderEntityComparator(settingsStore));
		FolderEntity rootFolder = new FolderEntity("", "");
		rootFolder.itemType = "tasks";
		rootFolder.rowId = -1L;
		rootFolder.displayName = this.getString(R.string.title_primary_group);
		rootFolder.primaryFolderId = 0L;
		folders.add(0, rootFolder);

		CharSequence[] listItems = new String[folders.size()];
		for (int i = 0; i < folders.size(); i++)
			listItems[i] = folders.get(i).getDisplayName(settingsStore, true);

		AlertDialog.Builder menu = new AlertDialog.Builder(this);
		menu.setTitle(R.string.title_select_folder);
		menu.setItems(listItems, new GroupPickerDialogListener(this, itemType));
		menu.setNegativeButton(R.string.cancel, new SettingsSyncNoopListener(this));
		menu.create().show();
	}

	final Handler handler = new SyncProgressHandler(this);

	/**
	 * Hides the whole group row and returns early when the store is not enterprise or USB
	 * licensed, or in wizard mode; groupText then stays unbound.
	 */
	private void setupSyncGroups() {
		try {

			LinearLayout groupLayout = (LinearLayout) this
					.findViewById(R.id.ll_group);
			// hide the group selector when not licensed or in wizard mode
			if (!AppSettings.isEntOrUsbLicensed(settingsStore) || wizardMode) {
				groupLayout.setVisibility(View.GONE);
				return;
			}

			groupText = (TextView) this.findViewById(R.id.tv_group);
			if (AppUtils.isSyncModeAuto())
				groupText
						.setBackgroundResource(R.drawable.custom_button_gray);
			else
				groupText
						.setBackgroundResource(R.drawable.custom_button_dark);

			// Reads the import group id under "default_imp_group" in the "contacts" scope,
			// defaulting to empty, then resolves its name; an empty or unknown name shows the
			// primary group label.
			String importFolderId = settingsStore.getSetting(
					"default_imp_group", "contacts", "");
			String importFolderName = settingsStore
					.getFolderName(importFolderId, "contacts");
			if (AppUtils.isNullOrEmpty(importFolderName)) {
				groupText.setText(R.string.title_primary_group);
			} else {
				groupText.setText(importFolderName);
			}

			groupText.setOnClickListener(new SyncContactsClickListener(this));
		} catch (Exception ex) {
			Logger.log("setSyncGroups Error:" + ex.getMessage());
			return;
		}
	}

	final void applySlideTransition() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR)
			WidgetHelper.applySlideRightTransition(this);
	}

	// Header UI
	ActionBar header;

	/**
	 * Builds the header with the settings icon and a "settings: contacts" title sized to the
	 * display; a missing left button is only logged.
	 */
	private void setActivityHeader() {
		header = new ActionBar();
		LinearLayout headerLayout = (LinearLayout) this
				.findViewById(R.id.ll_activity_header);

		Display display = getWindowManager().getDefaultDisplay();
		View headerView = header.createBar(this, R.drawable.settings,
				this.getString(R.string.settings_name) + ": "
						+ this.getString(R.string.contact_name),
				display.getWidth(), display.getHeight(), false);
		headerLayout.addView(headerView);

		try {
			View btn = header.getLeftButton();
			btn.setOnClickListener(new SettingsSyncFinishListener(this));
		} catch (Exception ex) {
			Logger.log("setActivityHeader SetBack Error:" + ex.getMessage());
		}
	}

	// **** Event Handlers

	final void openReport() {
		// Opens ReportShow with TYPE 2 under request code 3; a child result code of 3 makes
		// onActivityResult close this screen too.
		Intent intent = new Intent(this, ReportShow.class);
		intent.putExtra("TYPE", 2);
		this.startActivityForResult(intent, 3);
	}

	final void createTestContact() {
		// Without contacts permission it returns with no message.
		if (!PermissionUtils.hasContactsPermissions(this))
			return;

		try {
			ContactData contact = new ContactData();
			Random rnd = new Random();
			// nextDouble is in [0, 1), so rndVal is 1000 to 8999; e.g. 0.5 gives 4000 + 1000 =
			// 5000 and the last name "TEST 5000".
			long rndVal = (long) (rnd.nextDouble() * 8000) + 1000;

			contact.firstName = "VCO";
			contact.lastName = "TEST " + Long.toString(rndVal);
			contact.mobilePhone = "12345678";

			settingsStore.addContact(contact);

			String msg = String.format(
					this.getString(R.string.check_contact),
					contact.getShortName());
			// Shows the contact's short name so the user can look it up; any failure is shown as
			// an error dialog with the exception message.
			AppUtils.showMessageDialog(SettingsSync.this, this
					.getString(R.string.create_test_contact), msg);
		} catch (Exception ex) {
			AppUtils.showMessageDialog(SettingsSync.this,
					"CreateTestContact Error", ex.getMessage());
		}
	}

	/**
	 * Three buttons, each with its own listener: No as neutral, Report as negative, Yes as
	 * positive.
	 */
	final void confirmDelete() {
		String title = this.getString(R.string.check_delete_confirm);
		String msg = this.getString(R.string.check_delete_when_import_warning);

		AlertDialog.Builder dlgTemp = new AlertDialog.Builder(this);
		dlgTemp.setMessage(msg).setTitle(title).setCancelable(true)
				.setNeutralButton(R.string.no,
						new DeleteWhenImportOffListener(this))
				.setNegativeButton(R.string.report,
						new DeleteOnImportSyncListener(this))
				.setPositiveButton(R.string.yes,
						new DeleteOnImportConfirmListener(this));
		dlgTemp.show();
	}

	/**
	 * One listener handles both Yes and No. The message appends the export record count; if
	 * building it throws, no dialog is shown.
	 */
	final void confirmSyncToAccount() {
		ContactsSyncStartListener listener = new ContactsSyncStartListener(
				SettingsSync.this);
		try {
			String syncMsg = getString(R.string.sync_to_mobile_account)
					+ "?\n";
			syncMsg += getString(R.string.record_export) + " "
					+ settingsStore.getExportRecordCount();

			new AlertDialog.Builder(SettingsSync.this).setMessage(syncMsg)
					.setPositiveButton(R.string.yes, listener).setNegativeButton(
							R.string.no, listener).show();
		} catch (Exception ex) {

		}
	}

	/**
	 * Request code 1 pairs with the include-category branch of onActivityResult; FILTER passes the
	 * current category so the list can start from it.
	 */
	final void pickSyncCategory() {
		// List all categories
		Intent intent = new Intent(this, VCCategorize.class);
		intent.putExtra("ACTION", 2);
		intent.putExtra("FILTER", AppUtils
				.getSyncContactCategory(settingsStore));
		this.startActivityForResult(intent, 1);
	}

	/**
	 * Request code 2 pairs with the exclude-category branch of onActivityResult.
	 */
	final void pickDontSyncCategory() {
		// List all categories
		Intent intent = new Intent(this, VCCategorize.class);
		intent.putExtra("ACTION", 2);
		intent.putExtra("FILTER", AppUtils
				.getDontSyncContactCategory(settingsStore));
		this.startActivityForResult(intent, 2);
	}

	final void updateSyncLabels() {
	}

	/**
	 * Lists two fixed entries, the default label and the empty account, then one entry per
	 * account, offset by 2. Each account shows its deviceName, or deviceId when that is empty,
	 * above its address; e.g. three accounts give five entries and position 3 is accounts.get(1).
	 * The listener receives the labels. Without contacts permission, or on any exception, no
	 * dialog is shown.
	 */
	final void pickSyncAccount() {
		try {

			if (!PermissionUtils.hasContactsPermissions(this)) {
				return;
			}

			WidgetHelper.loadAccounts(this, accounts);

			CharSequence[] listItems = new CharSequence[accounts.size() + 2];
			listItems[0] = this.getString(R.string.lb_sync_calendar_default);
			listItems[1] = this.getString(R.string.sync_to_mobile_empty_account);
			for (int i = 0; i < accounts.size(); i++) {
				if (AppUtils.isNullOrEmpty(accounts.get(i).deviceName))
					listItems[i + 2] = accounts.get(i).deviceId + "\n"
							+ accounts.get(i).address;
				else
					listItems[i + 2] = accounts.get(i).deviceName + "\n"
							+ accounts.get(i).address;
			}

			AlertDialog.Builder menu = new AlertDialog.Builder(this);
			menu.setTitle(this.getString(R.string.select_account));
			menu.setItems(listItems, new SyncAccountSelectListener(this, listItems));
			menu.setNegativeButton(R.string.cancel, new SettingsSyncAccountNoopListener(this));
			menu.create().show();
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Same layout as pickSyncAccount, but position 0 is "all accounts" and the choice goes to
	 * ImportAccountSelectListener for the import account.
	 */
	final void pickAllAccounts() {
		try {
			WidgetHelper.loadAccounts(this, accounts);

			CharSequence[] listItems = new CharSequence[accounts.size() + 2];
			listItems[0] = this.getString(R.string.all_accounts);
			listItems[1] = this.getString(R.string.sync_to_mobile_empty_account);
			for (int i = 0; i < accounts.size(); i++) {
				if (AppUtils.isNullOrEmpty(accounts.get(i).deviceName))
					listItems[i + 2] = accounts.get(i).deviceId + "\n"
							+ accounts.get(i).address;
				else
					listItems[i + 2] = accounts.get(i).deviceName + "\n"
							+ accounts.get(i).address;
			}

			AlertDialog.Builder menu = new AlertDialog.Builder(this);
			menu.setTitle(this.getString(R.string.select_account));
			menu.setItems(listItems, new ImportAccountSelectListener(this, listItems));
			menu.setNegativeButton(R.string.cancel, new SettingsSyncAllAccountsNoopListener(this));
			menu.create().show();
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Starts password login against settingsStore; onResume calls it after the screen was off.
	 */
	private void showGroupSelector() {
		AppUtils.startPasswordLogin(this, settingsStore);
	}

	/**
	 * One listener handles both buttons; the question names the account currently stored for sync.
	 */
	final void confirmMoveToAccount() {
		ContactsMoveStartListener listener = new ContactsMoveStartListener(
				SettingsSync.this);

		new AlertDialog.Builder(SettingsSync.this).setMessage(
				getString(R.string.move_phone_contact_to_account) + " "
						+ AppUtils.getAccountName(settingsStore) + "?")
				.setPositiveButton(R.string.yes, listener).setNegativeButton(
						R.string.no, listener).show();
	}

	/**
	 * Update UI components by initial data
	 */
	void setupViews() {
		// Order matters: setupSyncGroups runs after the background is set and may return early
		// without affecting the rest.
		setActivityHeader();

		LinearLayout mainLayout = (LinearLayout) this
				.findViewById(R.id.main_ll);
		if (AppUtils.isSyncModeAuto())
			mainLayout.setBackgroundResource(R.drawable.mybackground);
		else
			mainLayout.setBackgroundColor(Color.BLACK);

		AppUtils.setMainFrameSize(this, mainLayout);

		contactLayout = (LinearLayout) this.findViewById(R.id.ll_contact);
		
		setupSyncGroups();

		// Account to sync
		LinearLayout contactAccBtn = (LinearLayout) this
				.findViewById(R.id.ll_contact_account);
		if (AppUtils.isSyncModeAuto()) {
			contactAccBtn.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			contactAccBtn.setBackgroundResource(R.drawable.custom_button_dark);
		}
		contactAccountText = (TextView) this
				.findViewById(R.id.tv_contact_account);
		// With contact sync on, shows the account label, or its type when no label is found, above
		// the account name; an empty name shows the empty-account text, and sync off shows the
		// default label.
		if (AppUtils.isSyncContacts(settingsStore)) {

			String accountName = AppUtils.getAccountName(settingsStore);
			String accountType = AppUtils.getAccountType(settingsStore);
			String accountLabel = WidgetHelper.getAppLabel(this, accountType);
			if (AppUtils.isNullOrEmpty(accountName))
				contactAccountText
						.setText(R.string.sync_to_mobile_empty_account);
			else {
				String info = accountType + "\n" + accountName;
				if (!AppUtils.isNullOrEmpty(accountLabel))
					info = accountLabel + "\n" + accountName;
				contactAccountText.setText(info);
			}
		} else
			contactAccountText
					.setText(R.string.lb_sync_calendar_default);
		contactAccBtn.setOnClickListener(new SettingsSyncLoadListener(this));

		// Account to import contacts
		LinearLayout contactImportAccBtn = (LinearLayout) this
				.findViewById(R.id.ll_contact_account_import);
		if (AppUtils.isSyncModeAuto()) {
			contactImportAccBtn
					.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			contactImportAccBtn
					.setBackgroundResource(R.drawable.custom_button_dark);
		}
		importAccountText = (TextView) this
				.findViewById(R.id.tv_contact_account_import);
		String accountName = AppUtils.getAccountNameImport(settingsStore);
		String accountType = AppUtils.getAccountTypeImport(settingsStore);
		String accountLabel = WidgetHelper.getAppLabel(this, accountType);

		// The import account has three cases: empty shows the empty-account text, exactly "ALL"
		// shows the all-accounts text, and anything else shows label or type with the name.
		if (AppUtils.isNullOrEmpty(accountName))
			importAccountText.setText(R.string.sync_to_mobile_empty_account);
		else if (accountName.compareTo("ALL") != 0) {
			String info = accountType + "\n" + accountName;
			if (!AppUtils.isNullOrEmpty(accountLabel))
				info = accountLabel + "\n" + accountName;
			importAccountText.setText(info);
		} else
			importAccountText.setText(R.string.all_accounts);

		contactImportAccBtn
				.setOnClickListener(new SettingsSyncCallbackListener(this));

		CheckBox syncGroup = (CheckBox) this
				.findViewById(R.id.chk_contact_syncGroup);
		if (AppUtils.isContactGroupSyncEnabled(settingsStore))
			syncGroup.setChecked(true);
		else
			syncGroup.setChecked(false);
		syncGroup.setOnClickListener(new ContactGroupSyncToggleListener(this));

		// syncPriority holds the include category and syncUrl the exclude category; each checkbox
		// is ticked here only when its value is non-empty.
		String syncPriority = AppUtils
				.getSyncContactCategory(settingsStore);
		String syncUrl = AppUtils
				.getDontSyncContactCategory(settingsStore);

		syncSelectedCatCheck = (CheckBox) this
				.findViewById(R.id.chk_contact_syncSelectedCat);
		syncSelectedCatCheck
				.setOnClickListener(new SyncCategoryToggleListener(this));

		syncSelectedCatText = (TextView) this
				.findViewById(R.id.tv_contact_syncSelectedCat);
		if (AppUtils.isSyncModeAuto())
			syncSelectedCatText
					.setBackgroundResource(R.drawable.custom_button_gray);
		else
			syncSelectedCatText
					.setBackgroundResource(R.drawable.custom_button_dark);
		syncSelectedCatText.setOnClickListener(new SyncStartClickListener(this));
		if (AppUtils.isNullOrEmpty(syncPriority))
			syncSelectedCatText.setText(R.string.opt_none);
		else {
			syncSelectedCatCheck.setChecked(true);
			syncSelectedCatText.setText(syncPriority);
		}

		dontSyncSelectedCatCheck = (CheckBox) this
				.findViewById(R.id.chk_contact_dont_syncSelectedCat);
		dontSyncSelectedCatCheck.setOnClickListener(new SyncCheckListener(this));

		dontSyncSelectedCatText = (TextView) this
				.findViewById(R.id.tv_contact_dont_syncSelectedCat);
		if (AppUtils.isSyncModeAuto())
			dontSyncSelectedCatText
					.setBackgroundResource(R.drawable.custom_button_gray);
		else
			dontSyncSelectedCatText
					.setBackgroundResource(R.drawable.custom_button_dark);
		dontSyncSelectedCatText.setOnClickListener(new DontSyncCategoryClickListener(this));
		if (AppUtils.isNullOrEmpty(syncUrl))
			dontSyncSelectedCatText.setText(R.string.opt_none);
		else {
			dontSyncSelectedCatCheck.setChecked(true);
			dontSyncSelectedCatText.setText(syncUrl);
		}

		moveText = (TextView) this.findViewById(R.id.tv_contact_move);
		moveText.setText(R.string.move_contact_account);
		updateSyncLabels();

		if (AppUtils.isSyncModeAuto())
			moveText.setBackgroundResource(R.drawable.custom_button_gray);
		else
			moveText.setBackgroundResource(R.drawable.custom_button_dark);
		moveText.setOnClickListener(new ValidateSyncListener(this));
		// The move and export buttons get listeners but are hidden here, so they never show on
		// this screen.
		moveText.setVisibility(View.GONE);

		RadioButton syncMode0 = (RadioButton) this
				.findViewById(R.id.rb_contact_import_sync);
		RadioButton syncMode1 = (RadioButton) this
				.findViewById(R.id.rb_contact_import_daily);
		RadioButton syncMode2 = (RadioButton) this
				.findViewById(R.id.rb_contact_import_man);
		RadioButton syncMode3 = (RadioButton) this
				.findViewById(R.id.rb_contact_import_update);
		syncMode0.setOnClickListener(new ContactImportMode0ClickListener(this));
		syncMode1.setOnClickListener(new ContactImportMode1ClickListener(this));
		syncMode2.setOnClickListener(new ContactImportMode2ClickListener(this));
		syncMode3.setOnClickListener(new ContactImportMode3ClickListener(this));

		// Modes 0 to 3 each select one radio button; any other stored value leaves all four as the
		// layout set them.
		int iMode = AppSettings.getImportContacts(settingsStore);
		Logger.log("PROP_IMPORT_CONTACT iMode:" + iMode);
		if (iMode == 0)
			syncMode0.setChecked(true);
		else if (iMode == 1)
			syncMode1.setChecked(true);
		else if (iMode == 2)
			syncMode2.setChecked(true);
		else if (iMode == 3)
			syncMode3.setChecked(true);

		deleteCheck = (CheckBox) this.findViewById(R.id.chk_delete);
		// Stored as text under "check_delete_when_import", defaulting to "False", then parsed.
		String deleteExisting = settingsStore.getSetting(
				"check_delete_when_import", "contacts", "False");
		if (AppUtils.parseBoolean(deleteExisting))
			deleteCheck.setChecked(true);
		else
			deleteCheck.setChecked(false);
		deleteCheck.setOnClickListener(new DeleteOnImportCheckListener(this));

		// In wizard mode the note row is hidden only when the store holds no contacts records.
		if (wizardMode) {
			if (!settingsStore.hasRecords("contacts")) {
				LinearLayout noteLayout = (LinearLayout) this
						.findViewById(R.id.ll_sync_note);
				noteLayout.setVisibility(View.GONE);
			}

		}

		CheckBox syncNote = (CheckBox) this
				.findViewById(R.id.chk_contact_sync_note);

		// The checkbox is the inverse of "contacts_note2mobile" (empty scope, default "True"): it
		// is ticked only when the setting parses as false.
		String note2Mobile = settingsStore.getSetting(
				"contacts_note2mobile", "", "True");
		if (AppUtils.parseBoolean(note2Mobile))
			syncNote.setChecked(false);
		else
			syncNote.setChecked(true);
		syncNote.setOnClickListener(new Note2MobileCheckListener(this));

		CheckBox syncOverwritePhoto = (CheckBox) this
				.findViewById(R.id.chk_contact_sync_overwrite_photo);
		if (AppSettings.isUpdatePhotoWhenSync(settingsStore))
			syncOverwritePhoto.setChecked(true);
		else
			syncOverwritePhoto.setChecked(false);
		syncOverwritePhoto.setOnClickListener(new UpdatePhotoCheckListener(this));

		TextView exportText = (TextView) this.findViewById(R.id.tv_export_now);
		if (AppUtils.isSyncModeAuto())
			exportText.setBackgroundResource(R.drawable.custom_button_gray);
		else
			exportText.setBackgroundResource(R.drawable.custom_button_dark);
		exportText.setOnClickListener(new SyncToAccountClickListener(this));
		exportText.setVisibility(View.GONE);

		TextView okText = (TextView) this.findViewById(R.id.tv_ok);
		if (AppUtils.isSyncModeAuto())
			okText.setBackgroundResource(R.drawable.custom_button_gray);
		else
			okText.setBackgroundResource(R.drawable.custom_button_dark);
		okText.setOnClickListener(new CloseClickListener(this));

		// Wizard mode also hides the sync filter, the first description and the photo overwrite
		// row.
		if (wizardMode) {
			LinearLayout topLayout = (LinearLayout) this
					.findViewById(R.id.ll_sync_filter);
			topLayout.setVisibility(View.GONE);
			topLayout = (LinearLayout) this.findViewById(R.id.ll_desc_1);
			topLayout.setVisibility(View.GONE);

			moveText = (TextView) this.findViewById(R.id.tv_contact_move);
			moveText.setVisibility(View.GONE);
			exportText = (TextView) this.findViewById(R.id.tv_export_now);
			exportText.setVisibility(View.GONE);
		}

		if (wizardMode) {
			LinearLayout topLayout = (LinearLayout) this
					.findViewById(R.id.ll_sync_overwrite_photo);
			topLayout.setVisibility(View.GONE);
		}

		TextView testText = (TextView) this.findViewById(R.id.tv_create_test);
		if (AppUtils.isSyncModeAuto())
			testText.setBackgroundResource(R.drawable.custom_button_gray);
		else
			testText.setBackgroundResource(R.drawable.custom_button_dark);
		testText.setOnClickListener(new SyncCreateTestClickListener(this));

		TextView viewText = (TextView) this.findViewById(R.id.tv_preview);
		if (AppUtils.isSyncModeAuto())
			viewText.setBackgroundResource(R.drawable.custom_button_gray);
		else
			viewText.setBackgroundResource(R.drawable.custom_button_dark);
		viewText.setOnClickListener(new SyncPreviewClickListener(this));

	}

	protected void showMessage(String title, String msg) {
		AppUtils.showMessageDialog(this, title, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 3 from any child, or any non-OK result for request 109, passes result 3
		// up and closes this screen before the other branches run.
		if (resultCode == 3) {
			Intent finished = new Intent();
			setResult(3, finished);
			finish();
			return;
		} else if (requestCode == 109) {
			if (resultCode != Activity.RESULT_OK) {
				Intent finished = new Intent();
				setResult(3, finished);
				finish();
				return;
			}
		}

		// The include branch: an empty FILTER clears the include category; a non-empty one stores
		// it and clears the exclude category in both the store and AppUtils.currentUrl, so at most
		// one filter is active. data.getExtras is used as is.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String newCat = bundle.getString("FILTER");
			if (AppUtils.isNullOrEmpty(newCat)) {
				AppUtils.currentPriority = "";
				settingsStore.setSetting("sync_to_mobile_cat", "contacts",
						"");
				syncSelectedCatText.setText(R.string.opt_none);
				syncSelectedCatCheck.setChecked(false);
			} else {
				AppUtils.currentPriority = newCat;
				settingsStore.setSetting("sync_to_mobile_cat", "contacts",
						newCat);
				AppUtils.currentUrl = "";
				settingsStore.setSetting("dont_sync_to_mobile_cat",
						"contacts", "");
				syncSelectedCatText.setText(newCat);
				syncSelectedCatCheck.setChecked(true);
				dontSyncSelectedCatText.setText(R.string.opt_none);
				dontSyncSelectedCatCheck.setChecked(false);
			}
		}

		// Mirrors the include branch: a non-empty exclude category clears the include category and
		// AppUtils.currentPriority.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String newCat = bundle.getString("FILTER");
			if (AppUtils.isNullOrEmpty(newCat)) {
				AppUtils.currentUrl = "";
				settingsStore.setSetting("dont_sync_to_mobile_cat",
						"contacts", "");
				dontSyncSelectedCatText.setText(R.string.opt_none);
				dontSyncSelectedCatCheck.setChecked(false);
			} else {
				AppUtils.currentUrl = newCat;
				settingsStore.setSetting("dont_sync_to_mobile_cat",
						"contacts", newCat);
				AppUtils.currentPriority = "";
				settingsStore.setSetting("sync_to_mobile_cat", "contacts",
						"");
				dontSyncSelectedCatText.setText(newCat);
				dontSyncSelectedCatCheck.setChecked(true);
				syncSelectedCatText.setText(R.string.opt_none);
				syncSelectedCatCheck.setChecked(false);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.promptLicense(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_sync);
		this.setTitle(this.getString(R.string.settings_name) + ": "
				+ this.getString(R.string.contact_name));

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		this.registerReceiver(screenReceiver, filter);

		settingsStore = new TaskDatabase(this);
		settingsStore.open();

		// A missing extra leaves wizardMode false; it must be read before setupViews, which uses
		// it.
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			try {
				wizardMode = b.getBoolean("WIZARD");
			} catch (Exception ex) {
				wizardMode = false;
			}
		}

		setupViews();

	}

	/**
	 * Any exception while releasing the store or unregistering the receiver is swallowed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {

			if (settingsStore != null) {
				settingsStore.release();
				settingsStore = null;
			}
			if (screenReceiver != null)
				unregisterReceiver(screenReceiver);

		} catch (Exception ex) {
		}

	}

	/**
	 * After a screen-off, showGroupSelector runs before the base onResume.
	 */
	@Override
	protected void onResume() {
		if (ScreenReceiver.wasScreenOff())
			showGroupSelector();
		super.onResume();
	}

}
