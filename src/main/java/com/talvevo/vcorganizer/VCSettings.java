/*
 * Runs the app's settings screen as a single Android activity. onCreate opens a ContactDatabase as
 * `store`, and setupViews then fills every control from it, giving each view a small listener
 * object that calls back into this activity's package-private methods. Long work (reset, backup,
 * restore, re-encryption) runs on worker threads that get `uiHandler`, while a horizontal
 * ProgressDialog stays on screen. Sub-screens, the ringtone picker and Google sign-in are started
 * with numeric request codes that onActivityResult matches to refresh the affected views. Several
 * methods read and write the static fields of AppUtils, so changes here reach beyond this screen.
 * `store` stays open until onDestroy closes and clears it.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

public class VCSettings extends Activity {
		
	/**
	 * Kept as a field so resetAll can uncheck it. Its stored value is the "no_reminder" key,
	 * holding "True" or "False".
	 */
	private CheckBox noReminderCheck;
	/**
	 * Shows the notification sound title. setRingtoneDesc fills it, both during setup and after
	 * the picker returns.
	 */
	private TextView soundNameView;
	TextView vibrateView,ledView, autoSnoozeView;

	/**
	 * Reassigned by each run* method before it starts a worker thread. The progress handler and
	 * listeners can reach the dialog through this activity.
	 */
	ProgressDialog progressDialog;
	WaitDialog settingsHelper;
	/**
	 * Each tag holds the time as a four-digit "HHmm" string from storageFormat. onCreateDialog and
	 * onPrepareDialog parse the tag back into the picker.
	 */
	TextView snoozeStartView,snoozeEndView;
		
	/**
	 * Its label reads set-password or change-password, depending on whether "bak_password" in
	 * default SharedPreferences is empty.
	 */
	TextView backupPasswordLabel;
	
	private TextView backupFolderView;
	private TextView backupButton;	
	private TextView restoreButton;		
	private TextView clearPasswordButton;
	private TextView syncCalendarButton;
	private TextView syncContactButton;
	private TextView purgeButton;	
	private TextView enterPasswordButton;
	private TextView enterPatternButton;
	private TextView clearPatternButton;	

	TextView eventsGroupView;
	TextView contactsGroupView;
	TextView notesGroupView;	
	TextView tasksGroupView;	
	
	/**
	 * Made visible only when refreshLicenseViews finds a standard or ENT license pair.
	 */
	private TableRow clearLicenseRow;
	private TextView clearLicenseButton;	
	private TextView registerButton;
	
	
	/**
	 * These four checkboxes are read only when an operation starts. The remove pair goes to
	 * ResetDatabaseThread and the export pair goes to the restore thread.
	 */
	CheckBox removeEventsCheck;
	CheckBox removeContactsCheck;
	CheckBox exportEventsCheck;
	CheckBox exportContactsCheck;	
	
	CheckBox encryptCheck;
	CheckBox usbSyncCheck;
	
	CheckBox notOpenEditCheck;	
	CheckBox googleDriveCheck;	
	TextView backupHintView;	
	TextView encHintView;		
	/**
	 * storageFormat writes "HHmm" for persisted snooze times. timeFormat uses AppUtils.timeFormat
	 * for display. Both must exist before setupViews runs.
	 */
	SimpleDateFormat storageFormat;
	SimpleDateFormat timeFormat;
	/**
	 * Opened in onCreate and closed and nulled in onDestroy. Every settings read and write in this
	 * class goes through it.
	 */
	ContactDatabase store;
	
	/**
	 * Recomputed from scratch on each refreshLicenseViews call. It is true when either license
	 * section has both a name and a key.
	 */
	boolean licenseActive = false;

	/**
	 * Filled in onCreate as parallel arrays of the same length, so index i of the labels describes
	 * index i of the values.
	 */
	CharSequence  [] reminderLabels = null;
	int  [] reminderValues = null;
	
	private GoogleSignInClient signInClient;
	
	private String hexData = "0C5F80AEAAE126676BA4DE591E024C94F44CABB083F217D97209D25573440B1C4C973B46614DF1D1FD5A0D669FA064194B8B99FE4398B0F9C7D9E413E84AFA5636B8F256B14FF4EDFE96A9064F5E7691B451179F61F906F77FD023C6D8CCC5382FE0C2B6AE99558C10D796E47BEF3C313D6F02236FEB9D92ABE02E75CBB9F8A01CF7992097E7D660542E4673036F36A4205152E5F96A1F9B883D8BE9AC346F4F1B5A4EA84B5B4F2C33C680CB89440892011FF35A99B76FA05105C6BE5116E28274C2C91B52B856AFA3530F7365B6E086F6DB9A5E5073528B00C01A57349C622A2573FAABD03E99BCCFF70D46E4438ADAFE9AE837AFC8F6D986FA804386AE7E1012402B567A0F34DF93B94377FFBB95D8998D0585732AE10BEC1041066BAE5E6C1704DA197BC18A0229635F58D38E4EED0A57275A2F3E0109ECE26913DE6C99EB5B00C4AFD948028C7F28474DC1BC59FF4E3CD4D65F11C1CD75E014F267A9DF26E7AD4A5C356079076CD9D2077DB76717D7B49AA816E5E22894CD25BD1E45B60D87918168F50E269B1AD059CEBD872C4B";

	/**
	 * In-memory copies of the cache rows. loadCacheValues fills them and saveCacheValues writes
	 * them back, so the pair can carry those rows across a reset.
	 */
	private String savedCache0;
	private String savedCacheEnt0;
	
	private String savedCache1;
	private String savedCacheEnt1;
	
	private String savedCache2;
	private String savedCacheEnt2;
	
	private String savedCacheEnt3;
	
	/**
	 * Scratch output of parseSnoozeTime. Callers read both fields right after the call, so nothing
	 * else should run between the parse and its use.
	 */
	int pickHour,pickMinute;

	/**
	 * Shared list that selectFolder fills, sorts and prefixes with a Default entry. Its positions
	 * match the dialog items that DefaultGroupListener receives.
	 */
	ArrayList <FolderItem> folderList=new ArrayList<FolderItem>();
	
	/**
	 * Handler kept apart from uiHandler. Its listener class takes this activity in its
	 * constructor.
	 */
	final Handler messageHandler = new SettingsNamesHandler(this);
	
	
	/**
	 * Both listeners are built once, when the activity is constructed. onCreateDialog passes them
	 * to the time pickers for dialog ids 3 and 4.
	 */
	private TimePickerDialog.OnTimeSetListener startTimeListener = new SnoozeStartTimeSetListener(this);
	private TimePickerDialog.OnTimeSetListener endTimeListener = new SnoozeEndTimeSetListener(this);
	
	/**
	 * The neutral "no" button goes to UsbExtCancelDialogListener and the positive "yes" button to
	 * UsbExtMarketDialogListener.
	 */
	final void showUsbExtDialog() {
		String msgTitle= getString(R.string.usb_ext);
		String msgContent = getString(R.string.usb_ext_purchase);
		
		new AlertDialog.Builder(this)
		.setMessage(msgContent)	
		.setTitle(msgTitle)			
		.setCancelable(true)
		.setNeutralButton(R.string.no, new UsbExtCancelDialogListener(this))
		.setPositiveButton(R.string.yes, new UsbExtMarketDialogListener(this))
		.show();				
			
	}
	
	/**
	 * Opens the store listing of the USB extension through an ACTION_VIEW intent. Any failure is
	 * swallowed, including the platform's ActivityNotFoundException when no app can handle the
	 * link.
	 */
	final void openUsbExtMarket() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.talvevo.vco.usbext"));
			startActivity(intent);			
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Request code 5. onActivityResult has no branch for it, so returning from the screen changes
	 * nothing here.
	 */
	final void openSyncSettings() {
		Intent intent = new Intent(this,SettingsSync.class);						
		startActivityForResult(intent,5);		
	}
	
	/**
	 * Request code 6. Like code 5, it has no result branch.
	 */
	final void openSyncEventSettings() {
		Intent intent = new Intent(this,SettingsSyncEvent.class);						
		startActivityForResult(intent,6);		
	}
	
	/**
	 * Storing an empty "app_passwordguest" value is what setupViews reads as no pattern set.
	 */
	final void clearGuestPattern() {
		store.setValue("app_passwordguest", "", "");
		enterPatternButton.setText(R.string.lb_set_pattern);
		// Auto sync mode paints the main layout white and other modes paint it black, so the text
		// color is picked to stay readable on that background.
		if (AppUtils.isSyncModeAuto()) {
			enterPatternButton.setTextColor(Color.BLACK);
		} else {
			enterPatternButton.setTextColor(Color.WHITE);
		}
		clearPatternButton.setVisibility(View.GONE);
	}	
	
	/**
	 * Clears the password and its hint, then returns the buttons to the state setupViews shows for
	 * an empty "app_password".
	 */
	final void clearPassword() {
		store.setValue("app_password", "", "");
		store.setValue("app_password_hint", "", "");		
		enterPasswordButton.setText(R.string.lb_set_password);
		if (AppUtils.isSyncModeAuto()) {
			enterPasswordButton.setTextColor(Color.BLACK);
		} else {
			enterPasswordButton.setTextColor(Color.WHITE);
		}			
		clearPasswordButton.setVisibility(View.GONE);
	}		
	
	/**
	 * Blanks the standard and ENT cache rows, marks ENT invalid and resets AppUtils' cached state.
	 * It then redraws the license views, so the clear-license row hides once no pair remains.
	 */
	final void clearLicenseData() {
		try {		
			 store.setValue("cache0", "", "");
			 store.setValue("cache1", "", "");
			 store.setValue("cache2", "", ""); 
			 // "main_id1" is set to "0" here, not to an empty string like the other keys.
			 store.setValue("main_id1", "", "0");
			 
			 store.setValue("cache_ent0", "", "");
			 store.setValue("cache_ent1", "", "");
			 store.setValue("cache_ent2", "", "");
			 AppSettings.setEntValid(store,false);
			 
			 AppUtils.resetCache();
			 AppUtils.lastSyncTime = null;			 
			 // Must run after the store writes, because refreshLicenseViews reads the same keys
			 // back.
			 refreshLicenseViews();
		} catch (Exception e) {
			 Logger.log("Clear Error:" + e.getMessage());
		}			
	}
	
	/**
	 * Both buttons share one listener, which tells yes from no by the button it is passed.
	 */
	final void confirmClearLicense() {
	    ClearLicenseDialogListener dialogClickListener = 
	    		new ClearLicenseDialogListener(this);	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(getString(R.string.clear_license_info) + "?").setPositiveButton(R.string.yes, dialogClickListener)
	        .setNegativeButton(R.string.no, dialogClickListener).show();	    	
	}	
	
	/**
	 * AlertDialog.setItems reports the clicked position, so ResetChoiceDialogListener gets 0 to 5
	 * in this order. Reordering the array changes which reset runs.
	 */
	final void showResetDialog() {
		CharSequence [] items = new CharSequence [6];
		items[0] = getString(R.string.reset_all);
		items[1] = getString(R.string.reset_note);
		items[2] = getString(R.string.reset_task);
		items[3] = getString(R.string.reset_event);
		items[4] = getString(R.string.reset_contact);		
		items[5] = getString(R.string.reset_category);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.reset);
		builder.setItems(items, new ResetChoiceDialogListener(this));	    
        builder.setNegativeButton(R.string.cancel, new ResetCancelDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Yes and no go to the same BackupNowDialogListener, which tells them apart by the button.
	 */
	final void confirmBackup() {
		BackupNowDialogListener dialogClickListener = 
				new BackupNowDialogListener(this);	    

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);    
	    builder.setMessage(R.string.dg_backup)
	           .setPositiveButton(R.string.yes, dialogClickListener)
	           .setNegativeButton(R.string.no, dialogClickListener).show();			
	}
	
	/**
	 * Only called from the sign-in result branch of onActivityResult (request 100), and only when
	 * the Drive checkbox is checked.
	 */
	private void confirmGoogleDriveBackup() {
			DriveBackupDialogListener dialogClickListener = 
					new DriveBackupDialogListener(this);	    

		    AlertDialog.Builder builder = new AlertDialog.Builder(this);    
		    builder.setMessage("Enable Google Drive Backup?")
		           .setPositiveButton(R.string.yes, dialogClickListener)
		           .setNegativeButton(R.string.no, dialogClickListener).show();	

	}

	/**
	 * Asks before clearing sync history. ClearTablesDialogListener handles both answers.
	 */
	final void confirmClearSyncHistory() {
		ClearTablesDialogListener dialogClickListener = 
				new ClearTablesDialogListener(this);	    

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);    
	    builder.setMessage(R.string.dg_clear_sync_history)
	           .setPositiveButton(R.string.yes, dialogClickListener)
	           .setNegativeButton(R.string.no, dialogClickListener).show();			
	}
	
	
	/**
	 * Gives up without any message when storage permission is missing. Otherwise it shows the
	 * header spinner while SettingsBackupNamesLoadThread runs.
	 */
	final void startBackup() {
		
		if (!PermissionUtils.hasStoragePermissions(this)) {
			return;
		}		
		
		showHeaderProgress();		
		SettingsBackupNamesLoadThread loadThread = 
				new SettingsBackupNamesLoadThread(this);
		loadThread.start();		

	}
		
	/**
	 * Position 0 is a plain restore, 1 picks a folder and 2 restores from Google Drive.
	 * BackupChoiceDialogListener gets those indices.
	 */
	final void showRestoreOptions() {
		
		if (!PermissionUtils.hasStoragePermissions(this)) {
			return;
		}		
		
		String [] listItems = new String [3];
		listItems[0] = getString(R.string.dg_restore);
		listItems[1] = getString(R.string.select_folder);
		listItems[2] = getString(R.string.restore_from_google_drive);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(listItems, new BackupChoiceDialogListener(this));	    
	    builder.setNegativeButton(R.string.cancel, new BackupChoiceCancelDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();			
		
		
	}
	
	/**
	 * ConfirmNullDialogListener handles both buttons of the restore prompt.
	 */
	final void confirmRestore() {
		ConfirmNullDialogListener dialogClickListener = 
				new ConfirmNullDialogListener(this);	    

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);    
	    builder.setMessage(R.string.dg_restore)
	           .setPositiveButton(R.string.yes, dialogClickListener)
	           .setNegativeButton(R.string.no, dialogClickListener).show();			
	}			
	
	/**
	 * Reads every cache key into the saved* fields, using null as the fallback for rows that do
	 * not exist.
	 */
	final void loadCacheValues()
	{
		     savedCache0 = store.getValue("cache0", "", null);		 
		     savedCache2 = store.getValue("cache2", "", null);		 		 
		     savedCache1 = store.getValue("cache1", "", null);	  
		     
		     savedCacheEnt0 = store.getValue("cache_ent0", "", null);		 
		     savedCacheEnt2 = store.getValue("cache_ent2", "", null);		 		 
		     savedCacheEnt1 = store.getValue("cache_ent1", "", null);		     
		     savedCacheEnt3 = store.getValue("cache_ent3", "", null);		     		
	}
	
	/**
	 * Writes back exactly what loadCacheValues last read. If loadCacheValues has not run, every
	 * field is still null and null is written.
	 */
	private void saveCacheValues()
	{
		 store.setValue("cache0", "", savedCache0);
		 store.setValue("cache2", "", savedCache2);
		 store.setValue("cache1", "", savedCache1);
		 
		 store.setValue("cache_ent0", "", savedCacheEnt0);
		 store.setValue("cache_ent2", "", savedCacheEnt2);
		 store.setValue("cache_ent1", "", savedCacheEnt1);
		 
		 store.setValue("cache_ent3", "", savedCacheEnt3);		 		 

	}	
	
	/**
	 * Re-encryption runs on EncryptThread, and progress and completion come back through
	 * uiHandler. An exception while setting up is only logged, and the dialog may already be
	 * showing.
	 */
	private void runEncrypt() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Please wait ...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);			
			progressDialog.show();						
			// Called from toggleEncryption after AppUtils.encryptionMode has already changed, so
			// the thread works against the new mode.
			EncryptThread encryptThread = new EncryptThread(this,uiHandler);
			encryptThread.start();						
		} catch (Exception e) {
			Logger.log("RuRunEncrypt Error:" + e.getMessage());
		}			
	}

	/**
	 * Passes false for repeat. That value goes straight to BackupRestoreThread as its repeat
	 * argument.
	 */
	final void backupNow() {
		
		runBackup(false);

	}	
	
	/**
	 * Called from onResume after the screen was off, so the password login check runs again.
	 */
	private void applyStoredSettings()  {
		AppUtils.startPasswordLogin(this, store);				
	}
	
	/**
	 * Puts the app back to defaults. It clears the AppUtils statics, turns notifications back on
	 * and sets encryption to off. It resets the password, pattern and checkbox UI, restores the
	 * saved cache rows and then clears the calendar cache and the account name.
	 */
	final void resetAll() {
		try {	
			AppSettings.resetCachedValues();			

			AppUtils.deviceModel=null;
			 AppUtils.currentTitle=null;
			 AppUtils.accountName=null;
			 AppUtils.accountType=null;
			 
			 AppUtils.accountNameImport=null;
			 AppUtils.accountTypeImport=null;
			 
			 AppUtils.currentPriority=null;
			 AppUtils.currentUrl=null;
			 AppUtils.currentRecurrence=null;
			 AppUtils.currentReminder=null;
			 AppUtils.currentSource=null;
			 AppUtils.currentSubject=null;
			 
			 AppUtils.isNotifyEnabled=true;
			 
			 // enableCache runs before setSyncCalendar(store, -1), and CalendarCache.clearAll runs
			 // near the end. Keep that order if you move these calls.
			 CalendarCache.enableCache(store);			 
			 AppSettings.setSyncCalendar(store,-1);
			 
			 // 0 is the mode that toggleEncryption and updateEncHint treat as off, and 1 as on.
			 AppUtils.encryptionMode = 0; // none
			 
		     enterPasswordButton.setText(R.string.lb_set_password);
		     enterPatternButton.setText(R.string.lb_set_pattern);
		     
		     clearPasswordButton.setVisibility(View.GONE);
			 clearPatternButton.setVisibility(View.GONE);		     
			 
			 notOpenEditCheck.setChecked(false);					  						 
			 encryptCheck.setChecked(false);				 			 
			 noReminderCheck.setChecked(false);
		     
	         // Same background-contrast rule as clearPassword: black text in auto sync mode, white
	         // otherwise.
	         if (AppUtils.isSyncModeAuto()) {
		    	 enterPasswordButton.setTextColor(Color.BLACK);			
		     } else {
		    	 enterPasswordButton.setTextColor(Color.WHITE);
		     }
		     
	         if (AppUtils.isSyncModeAuto()) {
		    	 enterPatternButton.setTextColor(Color.BLACK);			
		     } else {
		    	 enterPatternButton.setTextColor(Color.WHITE);
		     }		     		     
			 
			 AppUtils.alarmScheduled = false;
			 
			 // Runs after the UI reset but before the calendar cache is cleared and the account
			 // name is nulled.
			 saveCacheValues();
			 
			 CalendarCache.clearAll();
			 // The cast picks the String overload of setAccountName when passing null.
			 store.setAccountName((String) null);
				 			 
		} catch (Exception e) {
			Logger.log("updateResetUI Error:" + e.getMessage());
		}			
	}	
	
	/**
	 * The remove-events and remove-contacts checkbox states are read when the reset starts, so
	 * changing them during a reset has no effect on it.
	 */
	void runReset(int itemType) {
		try {
			Logger.log("RunReset itemType:" + itemType);
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Please wait ...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);			
			progressDialog.show();					
			ResetDatabaseThread resetDatabase = new ResetDatabaseThread(this,uiHandler,itemType,removeEventsCheck.isChecked(),removeContactsCheck.isChecked());
			resetDatabase.start();						
		} catch (Exception e) {
			Logger.log("RunReset Error:" + e.getMessage());
		}			
	}
	
	/**
	 * Passes actionType into IndexConfirmDialogListener, so one generic yes/no dialog serves
	 * several actions.
	 */
	void confirmAction(int actionType,String messageContent) {
		IndexConfirmDialogListener dialogClickListener = 
				new IndexConfirmDialogListener(this,actionType);    

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);    
	    builder.setMessage(messageContent)
	           .setPositiveButton(R.string.yes, dialogClickListener)
	           .setNegativeButton(R.string.no, dialogClickListener).show();			
	}
	
	
    	
	/**
	 * Starts a restore thread with the backup flag false. The export checkboxes decide whether
	 * events and contacts are included.
	 */
	final void runRestore(String password,String restorePath,boolean isPasswordEncrypted,String sd_password)
	{
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Please wait ...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);			
			progressDialog.show();			
			// Argument order matters: backup flag, export events, export contacts, password, path,
			// password-encrypted flag, repeat (false) and the sd password.
			BackupRestoreThread backupThread = new BackupRestoreThread(this,uiHandler,false,exportEventsCheck.isChecked(),
					                      exportContactsCheck.isChecked(),password,restorePath,isPasswordEncrypted,false,sd_password);
			backupThread.start();						
		} catch (Exception e) {
			Logger.log("Restore Error:" + e.getMessage());
		}			
		
	}
	
	/**
	 * Finds the password a restore needs, then either starts the restore or asks the user. An
	 * empty restorePath falls back to the configured backup folder.
	 */
	final void restoreWithPassword(String restorePath,boolean isPasswordEncrypted,String sd_password)
	{
		String strPassword;
		String strPath;
		String strMD5;
		
		if (AppUtils.isNullOrEmpty(restorePath)) {
			strPath = BackupManager.getBackupPath(store);
		} else {
			strPath = restorePath;
		}
		
		// With the encrypted flag set, the stored encrypted password is used without a checksum
		// test, and sd_password goes through unchanged.
		if (isPasswordEncrypted) {
			strPassword = BackupManager.getEncryptedPassword(this);  // get password
			runRestore(strPassword,strPath,isPasswordEncrypted,sd_password);
			return;
		} else {
			// An empty checksum from the backup is taken as an unprotected backup, so the restore
			// runs with an empty password.
			strMD5 = BackupManager.readBackupCheckSum(strPath);
			if (AppUtils.isNullOrEmpty(strMD5)) {
				strPassword = "";			
			} else {
				// The checksum matches the current password's checksum, so the stored password is
				// reused with no prompt.
				if (AppUtils.isEqualNullSafe(strMD5,BackupManager.getPasswordChecksum(this))) {
					strPassword = BackupManager.getEncryptedPassword(this);  // get password
				} else {
					// On a mismatch, the password dialog takes over and this method returns
					// without restoring.
					showBackupPasswordDialog(strPath);
					return;
				}
				
			}
			
		}			
		// In this path sd_password is always passed as null.
		runRestore(strPassword,strPath,isPasswordEncrypted,null);					
	}
	
	/**
	 * Called with the Drive file list. It always hides the header spinner first, and an empty list
	 * gets a message instead of a picker.
	 */
	void selectGoogleRestore(List <String> fileList) {
		System.out.println("SelectGoogleRestore:" + fileList);
		hideHeaderProgress();
		
		if (fileList.size() == 0) {
			AppUtils.showMessageDialog(this,"GoogleDrive Restore", "VCO Backup not found in Google Drive.");
			return;
		}
		
		CharSequence [] listItems = new CharSequence [fileList.size()];

		for (int a=0;a<fileList.size();a++) {
			listItems[a] = fileList.get(a);
		}

		final List<String> dbFiles = fileList;
				
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    
		// The listener gets the same list, so the clicked position picks the file at that index.
		builder.setItems(listItems, new ListItemDialogListener(this,dbFiles));	    
	    builder.setNegativeButton(R.string.cancel, new DriveListCancelDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();	    
		

	}
	
    
	/**
	 * Gives up silently without storage permission. The backup thread gets the backup flag true,
	 * no export flags, and an empty password and path.
	 */
	void runBackup(boolean repeat)  {					
		
		if (!PermissionUtils.hasStoragePermissions(this)) {
			return;
		}
    	
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Please wait ...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);			
			progressDialog.show();						
			BackupRestoreThread backupRestoreThread 
				= new BackupRestoreThread(this,uiHandler,true,false,false,"","",false,repeat,null);
			backupRestoreThread.start();						
		} catch (Exception e) {
			Logger.log("Backup Error:" + e.getMessage());
		}			
	}
	
	/**
	 * The prompt text follows the current mode: mode 1 asks to disable, anything else asks to
	 * enable.
	 */
	final void confirmEncryptToggle(String password,String hint) {
		EncryptionConfirmDialogListener dialogClickListener = 
				new EncryptionConfirmDialogListener(this,password,hint);	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);    
	    builder.setMessage(AppUtils.encryptionMode == 1 ? R.string.dg_disable_encrypt : R.string.dg_enable_encrypt)
	           .setPositiveButton(R.string.yes, dialogClickListener)
	           .setNegativeButton(R.string.no, dialogClickListener).show();							
	}

    /**
     * Flips encryptionMode between 0 and 1 and stores "0" or "1" under "encrypted". It updates the
     * checkbox and the hint, then starts re-encryption.
     */
    final void toggleEncryption(String password,String hint)
    {
		if (AppUtils.encryptionMode == 1) {
			AppUtils.encryptionMode = 0;
			store.setValue("encrypted", "", "0");
			encryptCheck.setChecked(false);
			
		} else {
			AppUtils.encryptionMode = 1;
			store.setValue("encrypted", "", "1"); 	
			encryptCheck.setChecked(true);					 			
		
			// A new key and hint are saved only when enabling with a non-empty password. Otherwise
			// the existing key stays as it is.
			if (!AppUtils.isNullOrEmpty(password)) {
				AppSettings.saveEncryptionKey(this,password);
				AppSettings.setPasswordHint(this,hint);
			}
		}
		
		// Must follow the mode change, since updateEncHint reads AppUtils.encryptionMode to choose
		// visibility.
		updateEncHint();		
	
		runEncrypt();
    }
    
    /**
     * Stores the client in signInClient and starts the sign-in intent with request code 100, which
     * onActivityResult checks.
     */
    final void startGoogleSignIn() {
    	 signInClient = buildSignInClient();
    	 Intent intent = signInClient.getSignInIntent();
    	 startActivityForResult(intent, 100);  
    }   
	
	/**
	 * Lists the folders of the given item type behind a leading Default entry. The position the
	 * user picks is passed to DefaultGroupListener.
	 */
	final void selectFolder(String itemType) {
		store.loadFolders(folderList,itemType);
		Collections.sort(folderList,new FolderSorter(store));
				
		// Default folder entry
		FolderItem title1 = new FolderItem("","");
		title1.itemType = "tasks";
		title1.rowId = -1L;
		title1.title = getString(R.string.title_default);
		title1.primaryFolderId = 0L;
		
		// Inserted after sorting so Default is always first. Position 0 in the listener means
		// Default and position n means the nth sorted folder.
		folderList.add(0, title1); 
				
		String [] listItems = new String [folderList.size()];
		
		for (int a=0;a<folderList.size();a++) {			
			listItems[a] = folderList.get(a).getDisplayName(store,true);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_select_folder);
		builder.setItems(listItems, new DefaultGroupListener(this,itemType));	    
	    builder.setNegativeButton(R.string.cancel, new NoOpSettingsDialogListener(this));
		AlertDialog alert = builder.create();
		alert.show();		
				
	}	
	
    /**
     * Sign-in requests Drive.SCOPE_FILE on top of the default options, which covers the Drive
     * backup and restore calls.
     */
    private  GoogleSignInClient buildSignInClient() {
      GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(Drive.SCOPE_FILE).build();
      GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
      return client;
     }

    
	/**
	 * Parses an "HHmm" string into pickHour and pickMinute. For example, "0700" gives 7 and 0 and
	 * "2300" gives 23 and 0. A parse failure falls back to 8:00.
	 */
	private void parseSnoozeTime(String strTime)
	{
		try {
			if ( (strTime==null) || (strTime== "")) {
				pickHour=8;
				pickMinute=0;
				return;
			}
			
			// Uses only the first four characters. A shorter string throws, and the catch below
			// sets 8:00.
			String hourStr = strTime.substring(0,2);
			String minuteStr = strTime.substring(2,4);
			pickHour = Integer.parseInt(hourStr);
			pickMinute = Integer.parseInt(minuteStr);
			
		} catch (Exception e) {
			pickHour=8;
			pickMinute=0;				
		}		
	}	    
	
	/**
	 * When NotificationChannelHelper.openChannelSettings returns true, the channel settings screen
	 * is used instead of this picker.
	 */
	final void selectVibrateMode() {
			
		// Same check as in pickRingtone with the channel id "vco". The in-app dialog appears only
		// when this returns false.
		if( NotificationChannelHelper.openChannelSettings(this, "vco") ) {
			return;
		}
		
		try {
			final String[] listItems = getResources().getStringArray(R.array.list_check_mode_child);
			final String [] listValues = getResources().getStringArray(R.array.list_check_mode_child_values);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setItems(listItems, new VibrateChoiceClickListener(this,listValues));	    

		    builder.setNegativeButton(R.string.cancel, new NoOpSettingsListener(this));
			AlertDialog alert = builder.create();
			alert.show();	
		} catch (Exception e) { 
			Logger.log("SelectVibrateMode Error:" + e.getMessage());		
		}
								
	}	    			
	
	/**
	 * Takes a folder path chosen for restore. The path is both the message and the value handed to
	 * the listener.
	 */
	private void confirmRestoreFile(String layoutFile)
	{
		ValueConfirmDialogListener dialogClickListener = 
				new ValueConfirmDialogListener(this,layoutFile); 		
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);		
	    builder.setTitle(R.string.lb_restore);
	    builder.setMessage(layoutFile).setPositiveButton(R.string.yes, dialogClickListener)
	        .setNegativeButton(R.string.no, dialogClickListener).show(); 
	}
    
	
	/**
	 * Builds eleven choices, from off up to 120 minutes.
	 */
	final void selectSnoozeInterval() {
		try {
			CharSequence[] items = new CharSequence [11];
			items[0] = getString(R.string.off);
			items[1] = "1 " + getString(R.string.opt_minute);
			items[2] = "3 " + getString(R.string.opt_minute);
			items[3] = "5 " + getString(R.string.opt_minute);
			items[4] = "10 " + getString(R.string.opt_minute);
			items[5] = "15 " + getString(R.string.opt_minute);
			items[6] = "30 " + getString(R.string.opt_minute);
			items[7] = "45 " + getString(R.string.opt_minute);
			items[8] = "60 " + getString(R.string.opt_minute);
			items[9] = "90 " + getString(R.string.opt_minute);
			items[10] = "120 " + getString(R.string.opt_minute);
			
			// Parallel to items, so position 0 ("off") maps to 0 and position 10 maps to 120
			// minutes.
			int[] values = new int[] {0,1,3,5,10,15,30,45,60,90,120};

		    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		    builder2.setItems(items, new MinuteChoiceClickListener(this,values));	    
		    builder2.setNegativeButton(R.string.cancel, new IgnoreDialogListener(this));
			AlertDialog alert2 = builder2.create();
			alert2.show();
		} catch (Exception e) {
			
		}
		
	} 	  
	
	/**
	 * The item and value arrays are parallel. LedChoiceDialogListener turns the clicked position
	 * into the value to store.
	 */
	final void selectLedMode() {
		try {
			final String[] listItems = getResources().getStringArray(R.array.list_notification_led);
			final String [] listValues = getResources().getStringArray(R.array.list_notification_led_values);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setItems(listItems, new LedChoiceDialogListener(this,listValues));	    

		    builder.setNegativeButton(R.string.cancel, new ClearTablesCancelDialogListener(this));
			AlertDialog alert = builder.create();
			alert.show();	
		} catch (Exception e) { 
			Logger.log("SelectVibrateMode Error:" + e.getMessage());		
		}
								
	}	    	
	
	/**
	 * Opens the system notification-sound picker with silent as an option. It is skipped when
	 * channel settings handle the choice.
	 */
	final void pickRingtone() {
		
		if( NotificationChannelHelper.openChannelSettings(this, "vco") ) {
			return;
		}
		
	    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);        
	    // A silent choice comes back as a null picked URI, which request 7 in onActivityResult
	    // stores as "SILENT".
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
	    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.select_notification)); 	            	    
	    
	    try {
	    	String strURI = store.getValue("ringtone_uri", "", "");		    
		    Logger.log("strURI:" + strURI);
	     	// With no saved URI, the system default notification sound is preselected.
	     	if (AppUtils.isNullOrEmpty(strURI)) {
	     		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);	     		
	     	} else {
	    		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(strURI));        			    
	     	}
	    } catch (Exception e) {
	    	Logger.log("Set Default URI Error:" + e.getMessage());
	    }	    	    
	    
	    // Request code 7 is handled in onActivityResult, which updates the label and stores the
	    // URI.
	    startActivityForResult(intent, 7);		
	}

	/**
	 * Only asks first. ConfirmClearDialogListener handles the answer.
	 */
	final void dumpDbToSd() {
		ConfirmClearDialogListener dialogClickListener = 
				new ConfirmClearDialogListener(this);	    

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);    
	    builder.setMessage("Dump DB to SD?")
	           .setPositiveButton(R.string.yes, dialogClickListener)
	           .setNegativeButton(R.string.no, dialogClickListener).show();		
	}
	
    /**
     * Empties every listed app table, including settings in "properties", then calls
     * store.vacuum().
     */
    final void clearAllTables(){
    	store.clearTable("contacts");
    	store.clearTable("events");
    	store.clearTable("tasks");
    	store.clearTable("notes");    	
    	store.clearTable("categories");
    	store.clearTable("deleted_items");
    	store.clearTable("item_categories");
    	store.clearTable("widgets");    	
    	
    	store.clearTable("events_map");
    	store.clearTable("notifications");
    	store.clearTable("sync_group");
    	store.clearTable("sync_machine");
    	store.clearTable("sync_folder");
    	store.clearTable("sync_item");
    	store.clearTable("google_tasklists");
    	store.clearTable("google_tasks");
    	
    	store.clearTable("im_message");
    	store.clearTable("im_user");
    	store.clearTable("im_request");    	    	    	
    	
    	store.clearTable("properties");
    	
    	store.vacuum();
    }

	
	/**
	 * Request 11 opens SelectMobileFolder without "CLEAR". The chosen PATH is checked for a backup
	 * before any restore is offered.
	 */
	final void pickRestoreFolder() {
		

		if (!PermissionUtils.hasStoragePermissions(this)) {
			return;
		}
		
		Intent intent = new Intent(this,SelectMobileFolder.class);					
		startActivityForResult(intent,11);			
	}
	
	/**
	 * Request 10 passes CLEAR=true. Result code 5 from that screen resets the backup folder to the
	 * default.
	 */
	final void pickBackupFolder() {		
		
		if (!PermissionUtils.hasStoragePermissions(this)) {
			return;
		}
		
		Intent intent = new Intent(this,SelectMobileFolder.class);	
		// The "CLEAR" extra is only set here, which is why only request 10 has a result-code-5
		// branch.
		intent.putExtra("CLEAR", true);
		startActivityForResult(intent,10);			
	}	
	
	/**
	 * Request 9 opens the password screen with mode "1". Any return refreshes the backup password
	 * label and hint.
	 */
	final void changeBackupPassword() {
		Intent intent = new Intent(this,VCChangePassword.class);
		intent.putExtra("mode", "1");
		startActivityForResult(intent,9);		
	}
	
	/**
	 * Request 1 reads "newpassword" from the result to update the password buttons.
	 */
	final void changeAppPassword() {
		Intent intent = new Intent(this,VCChangePassword.class);						
		startActivityForResult(intent,1);		
	}	
	
	/**
	 * Request 2 reads "newpasswordguest" from the result to update the pattern buttons.
	 */
	final void changeGuestPassword() {
		Intent intent = new Intent(this,VCChangeGuestPass.class);						
		startActivityForResult(intent,2);		
	}
	
	/**
	 * Collects every non-loopback IPv4 address on every interface, one per line. No addresses
	 * gives "" and a failed enumeration gives "Can't Get IP".
	 */
	private String getLocalIp(){
	       String ret = "";
	       try {
	    	  Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	                while(en.hasMoreElements()){
	                    NetworkInterface intf = en.nextElement();
	                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
	                    while(enumIpAddr.hasMoreElements()){
	                        InetAddress inetAddress = enumIpAddr.nextElement();
	                        // Addresses containing ':' are IPv6 text forms and are skipped.
	                        if(!inetAddress.isLoopbackAddress()){
	                        try  {
	                            // IPv4 addresses only
	                            if (inetAddress.getHostAddress().toString().indexOf(":") >=0) {
	                            } else {
	                               // Adds a newline before each address after the first, so three
	                               // addresses become three lines.
	                               if (ret.length()==0) {
	                            	   ret = inetAddress.getHostAddress().toString();
	                               } else {
	                            	   ret = ret + "\n" +inetAddress.getHostAddress().toString();
	                               }
	                            }
	                        } catch (Exception e) {	                        	
	                        }
	                        }
	                    }
	                }
	            } catch (Exception ex) {
	                ret = "Can't Get IP";
	            }
	       return ret;
	}	
			
	
	/**
	 * Redraws both license sections and the trial notice from the stored cache rows. It starts by
	 * hiding everything and clearing licenseActive, so a missing pair leaves its section in the
	 * not-set state.
	 */
	private void refreshLicenseViews() {
		try {						
			licenseActive = false;
			registerButton.setText(R.string.register);
			
			TextView vcoText=(TextView)findViewById(R.id.tv_license);
			TextView vcoEmail=(TextView)findViewById(R.id.tv_license_email);
			
			vcoText.setText("");		
			// 8 is View.GONE and 0 is View.VISIBLE. The literals stand for those constants
			// throughout this method.
			vcoText.setVisibility(8);				
			vcoEmail.setText(R.string.not_set);
			
			// Each stored value goes through store.decryptValue with the folder name from
			// AppUtils.getVcoItemsFolderName() before it is tested or shown.
			String cache2Value = store.decryptValue(store.getValue("cache2", "", null),
					  AppUtils.getVcoItemsFolderName());
			String cache1Value = store.decryptValue(store.getValue("cache1", "", null),
					  AppUtils.getVcoItemsFolderName());
			String cache4Value = store.decryptValue(store.getValue("cache4", "", ""),
					  AppUtils.getVcoItemsFolderName());
						
			String vcoTextStr = "";
			String cache2Name = "";
			String cache1Key = "";					
			
			// A section counts as present only when both name and key decrypt to non-empty
			// strings.
			if (!AppUtils.isNullOrEmpty(cache2Value) && !AppUtils.isNullOrEmpty(cache1Value)) {
				cache2Name = cache2Value;
				cache1Key = cache1Value;
								
				vcoEmail.setText(getString(R.string.license_to) + ": " + cache2Name);					
				vcoText.setText("");
								
				if (!AppUtils.isNullOrEmpty(cache1Key)) {					
					String licenseKeyStr = "";
					// Only the first 14 characters of the key are shown. A 20-character key shows
					// characters 0 to 13, and shorter keys show whole.
					if (cache1Key.length() > 14) {
						licenseKeyStr = cache1Key.substring(0, 14);					
					} else {
						licenseKeyStr = cache1Key;
					}
					
					try {
						
						if (!AppUtils.isNullOrEmpty(cache4Value)) {
							// The first character of the key, upper-cased, decides the expiry
							// branch. An "R" key with a stored expiry date gets a remaining-days
							// line.
							String rentLevel = licenseKeyStr.toUpperCase().substring(0,1);
							if (rentLevel.compareTo("R") == 0) {
								// calculate date
								Calendar expDate = AppUtils.parseDateKey(cache4Value);
								Calendar calendar = Calendar.getInstance();
								long milliseconds1 = expDate.getTimeInMillis();
								long milliseconds2 = calendar.getTimeInMillis();
								long diff = milliseconds1 - milliseconds2;
								// The division truncates toward zero. For example, 36 hours left
								// gives 1 day, and an expiry 12 hours ago also gives 0, which
								// still counts as not expired.
								long diffDays = diff / (24 * 60 * 60 * 1000);
			
								// "Expires in N days" also needs AppUtils.isLicensed. Otherwise
								// the key line gets the expired text.
								if (diffDays >= 0 && AppUtils.isLicensed(store)) {
									cache4Value = "\n" + getString(R.string.license_expired_in) + ": " +
										diffDays + " " + getString(R.string.days); 
								} else {
									 cache4Value = 
											 "\n" + getString(R.string.license_expired);
								}
							}
						}				
						
					} catch (Exception e) {
						cache4Value = "";
					}
					
					vcoTextStr = getString(R.string.license_key) + ":" + licenseKeyStr +						
						  cache4Value;
				}
				
				licenseActive = true;
			}
			
			// Check trial license
	        
	        try {
		        // The trial notice is added only when unlicensed, and goes on its own line after
		        // any key text.
		        if ( !AppUtils.isLicensed(store) ) {
		        	String sINfo = "";
		        	if (AppUtils.isLocationStale(store)) {
		        		sINfo = getString(R.string.trial_expired);
		        	} else {
		  	            long daysSince = AppUtils.daysSinceStartDate();
		  	            // Shows TRIAL_DAYS minus the days since the start date, unless
		  	            // isLocationStale reports the trial as expired.
		  	            sINfo = getString(R.string.trial_expired_in) + ": " + (AppUtils.TRIAL_DAYS - daysSince) + " " + getString(R.string.days);      	
		        	}
	            	            				            	            						            
		            if (!AppUtils.isNullOrEmpty(sINfo)) {
		            	if (AppUtils.isNullOrEmpty(vcoTextStr)) {
		            		vcoTextStr = sINfo;
		            	} else {
		            		vcoTextStr += "\n" + sINfo;
		            	}    	
		            }
		            
		        }                                  	        	        	
	        } catch (Exception f) {
	        	
	        }			
			
			// The standard license line stays hidden when neither key text nor trial text was
			// built.
			if (AppUtils.isNullOrEmpty(vcoTextStr)) {
				vcoText.setVisibility(8);		
			} else {
				vcoText.setText(vcoTextStr);		
				vcoText.setVisibility(0);
			}					
			
			// Check ENT license
			TextView entText=(TextView)findViewById(R.id.tv_license_ent);
			TextView entEmail=(TextView)findViewById(R.id.tv_license_email_ent);
			
			entText.setText("");		
			entText.setVisibility(8);
				
			entEmail.setText(R.string.not_set);		
			
			entEmail.setVisibility(8);
				
			// The ENT section follows the same decrypt-and-pair rule using the cache_ent2 and
			// cache_ent1 keys, but has no expiry logic.
			String cache2Entvalue = 
				store.decryptValue(store.getValue("cache_ent2", "", null),
				  AppUtils.getVcoItemsFolderName());
				
			String cache1Entvalue = 
				store.decryptValue(store.getValue("cache_ent1", "", null),
				  AppUtils.getVcoItemsFolderName());			
					

			String strVCO;			
			String vcoEntTextStr = "";
			
			// The ENT name and key become visible together, and only when the key is non-empty.
			if (!AppUtils.isNullOrEmpty(cache2Entvalue) && !AppUtils.isNullOrEmpty(cache1Entvalue)) {
				cache2Name = cache2Entvalue;
				cache1Key = cache1Entvalue;
								
				entEmail.setText(getString(R.string.license_to_ent) + ": " + cache2Name);					
				strVCO = "";
				vcoEntTextStr += strVCO;
				entText.setText(strVCO);				
					
				if (AppUtils.isNullOrEmpty(cache1Key)) {
					cache1Key = "";
				} else {
					String licenseKeyStr = "";
				
					if (cache1Key.length() > 14) {
						licenseKeyStr = cache1Key.substring(0, 14);					
					} else {
						licenseKeyStr = cache1Key;
					}
					
					vcoEntTextStr = getString(R.string.license_key) + ":" + licenseKeyStr;
					entText.setText(vcoEntTextStr);
					entText.setVisibility(0);
					entEmail.setVisibility(0);					
				}
		
				licenseActive = true;
			}
									
			// The clear-license row is shown when either section found a pair, so clearing remains
			// possible for ENT-only data.
			if (licenseActive) {
				clearLicenseRow.setVisibility(0);
			} else {
				clearLicenseRow.setVisibility(8);
			}
		} catch (Exception f) {
			Logger.log("Error:" + f.getMessage());
		}		
	}
	
	/**
	 * The default-group buttons appear only under an ENT or USB license. Otherwise the whole table
	 * is hidden.
	 */
	private void setupGroupViews() {
		try {
			TableLayout tb = (TableLayout)this.findViewById(R.id.tb_default_group);
			// Each group reads "default_group" under its own item-type name through
			// store.withDefault. An empty result shows the Default label.
			if (AppSettings.isEntOrUsbLicensed(store))
			{								
				notesGroupView = (TextView)findViewById(R.id.tv_group_notes);				
				if (AppUtils.isSyncModeAuto()) {
					notesGroupView.setBackgroundResource(R.drawable.custom_button_gray);
				} else {
					notesGroupView.setBackgroundResource(R.drawable.custom_button_dark);
				}				
				
				// withDefault takes the raw value plus the item type. Its result is tested for
				// empty again below.
				String groupName = store.withDefault(store.getValue("default_group", "notes", ""),"notes");								
				if (AppUtils.isNullOrEmpty(groupName)) {
					notesGroupView.setText(R.string.title_default);
				} else {
					notesGroupView.setText(groupName);
				}
				
				notesGroupView.setOnClickListener(new NotesFilterClickListener(this));
				
				
				tasksGroupView = (TextView)findViewById(R.id.tv_group_tasks);
				String groupTaskName = store.withDefault(
						 store.getValue("default_group", "tasks", ""),"tasks");								
				if (AppUtils.isNullOrEmpty(groupTaskName)) {
					tasksGroupView.setText(R.string.title_default);
				} else {
					tasksGroupView.setText(groupTaskName);
				}
				
				if (AppUtils.isSyncModeAuto()) {
					tasksGroupView.setBackgroundResource(R.drawable.custom_button_gray);
				} else {
					tasksGroupView.setBackgroundResource(R.drawable.custom_button_dark);
				}								
				tasksGroupView.setOnClickListener(new TasksFilterClickListener(this));
				
				LinearLayout lnEventGroup = (LinearLayout)findViewById(R.id.ll_group_events);
				LinearLayout lnContactGroup = (LinearLayout)findViewById(R.id.ll_group_contacts);								
				
				eventsGroupView = (TextView)findViewById(R.id.tv_group_events);
				String eventGroupName = store.withDefault(
						store.getValue("default_group", "events", ""),"events");								
				if (AppUtils.isNullOrEmpty(eventGroupName)) {
					eventsGroupView.setText(R.string.title_default);
				} else {
					eventsGroupView.setText(eventGroupName);
				}
				if (AppUtils.isSyncModeAuto()) {
					eventsGroupView.setBackgroundResource(R.drawable.custom_button_gray);
				} else {
					eventsGroupView.setBackgroundResource(R.drawable.custom_button_dark);
				}								
				eventsGroupView.setOnClickListener(new EventsFilterClickListener(this));

				contactsGroupView = (TextView)findViewById(R.id.tv_group_contacts);
				String contactGroupName = store.withDefault(
						store.getValue("default_group", "contacts", ""),"contacts");								
				if (AppUtils.isNullOrEmpty(contactGroupName)) {
					contactsGroupView.setText(R.string.title_default);
				} else {
					contactsGroupView.setText(contactGroupName);
				}								
				if (AppUtils.isSyncModeAuto()) {
					contactsGroupView.setBackgroundResource(R.drawable.custom_button_gray);
				} else {
					contactsGroupView.setBackgroundResource(R.drawable.custom_button_dark);
				}								
				contactsGroupView.setOnClickListener(new ContactsFilterClickListener(this));
				
			} else {
				// Hiding the table leaves the four group view fields unset.
				tb.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.log("setItemsSyncGroups Error:" + e.getMessage());
		}			
	}	
	
	
	/**
	 * Applies the slide-right transition only above API level 5 (ECLAIR).
	 */
	final void applySlideTransition() {

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
			WidgetHelper.applySlideRightTransition(this);
		}

	}			
	
	ActionBarHelper header;
	
	/**
	 * Builds the action bar into ll_activity_header, sized from the default display's width and
	 * height.
	 */
	private void setupHeader()
	{
		header = new ActionBarHelper();
		LinearLayout ln = (LinearLayout)findViewById(R.id.ll_activity_header);
		Display mDisplay = getWindowManager().getDefaultDisplay();		
		
		LinearLayout headerLayout = header.createBar(this, R.drawable.settings, 
				getString(R.string.settings_name), mDisplay.getWidth(), mDisplay.getHeight(), false);
		
		ln.addView(headerLayout);
                
        try {
			// The left bar button gets FinishSettingsClickListener. A failure there is logged and
			// the header is still kept.
			header.getLeftButton().setOnClickListener(new FinishSettingsClickListener(this));					
		} catch (Exception ex) {
			Logger.log("setActivityHeader SetBack Error:" + ex.getMessage());
		}
	}	
		
	/**
	 * Finds every view, loads its value from store or AppUtils and attaches its listener. It needs
	 * store, timeFormat and storageFormat to already exist, which onCreate ensures.
	 */
	private void setupViews() {
		
		setupHeader();
		
		LinearLayout mainLayout=(LinearLayout)findViewById(R.id.main_ll);		
		// Same background rule as the other methods: white in auto sync mode, black otherwise.
		if (AppUtils.isSyncModeAuto()) {
			mainLayout.setBackgroundColor(Color.WHITE);
		} else {
        	mainLayout.setBackgroundColor(Color.BLACK);
		}		
		AppUtils.setMainFrameSize(this, mainLayout);
		
		try {
			TextView discoverText=(TextView)findViewById(R.id.txt_discover_service);
			// The discover and sync service ports show only while those services report running or
			// started.
			if (V2VDiscoverService.running) {
				discoverText.setVisibility(View.VISIBLE);
				discoverText.setText("Discover Service port:" + V2vConfig.discoverPort);
			} else {
				discoverText.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			
		}
		
		try {
			TextView localText=(TextView)findViewById(R.id.txt_local_service);
			if (V2VServerService.started) {
				localText.setVisibility(View.VISIBLE);
				localText.setText("Sync Service port:" + V2vConfig.syncPort);
			} else {
				localText.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			
		}		
		
		try {			
			TextView btnBuy = (TextView)findViewById(R.id.set_tv_buy_now);
			// The buy button is always hidden here, though it still gets a style and a listener.
			btnBuy.setVisibility(8);					
						
			if (AppUtils.isSyncModeAuto()) {
				btnBuy.setBackgroundResource(R.drawable.custom_button_gray);
			} else {
				btnBuy.setBackgroundResource(R.drawable.custom_button_dark);
			}												
			
			btnBuy.setOnClickListener(new UnlicensedClickListener(this));
			
			
		} catch (Exception e) {
			
		}
		
		try {			
			TableLayout tLayout = (TableLayout)findViewById(R.id.tb_register);
			// clearLicenseRow must be found before refreshLicenseViews runs below, because that
			// method toggles its visibility.
			clearLicenseRow = (TableRow)findViewById(R.id.tr_clear_license);
			try {			
				clearLicenseButton = (TextView)findViewById(R.id.set_tv_clear_license);
				if (AppUtils.isSyncModeAuto()) {
					clearLicenseButton.setBackgroundResource(R.drawable.custom_button_gray);
				} else {
					clearLicenseButton.setBackgroundResource(R.drawable.custom_button_dark);
				}												
				clearLicenseButton.setOnClickListener(new SettingsHandleClickListener(this));
				
			} catch (Exception e) { }
			
			tLayout.setVisibility(View.VISIBLE);
			
			registerButton=(TextView)findViewById(R.id.set_tv_register);
			if (AppUtils.isSyncModeAuto()) {
				registerButton.setBackgroundResource(R.drawable.custom_button_gray);
			} else {
				registerButton.setBackgroundResource(R.drawable.custom_button_dark);
			}				
			registerButton.setOnClickListener(new SettingsActionClickListener(this));

			// Runs after registerButton is set, since refreshLicenseViews resets its text.
			refreshLicenseViews();
			
		} catch (Exception e) {
			Logger.log("SetViews Set Radio Buttons Error:" + e.getMessage());
		}		

		// Runs after the license views, and shows or hides the group table by the license state.
		setupGroupViews();
				
		LinearLayout lnWiz = (LinearLayout)findViewById(R.id.ll_wizard);
		
			lnWiz.setVisibility(View.VISIBLE);
			
			TextView tvWiz = (TextView)findViewById(R.id.tv_wizard);
			
            if (AppUtils.isSyncModeAuto()) {
           	   tvWiz.setBackgroundResource(R.drawable.custom_button_gray);
            } else {
           	   tvWiz.setBackgroundResource(R.drawable.custom_button_dark);        	
            }								
			
			tvWiz.setOnClickListener(new SetupWizardClickListener(this));
		
		TextView clearFilter = (TextView)findViewById(R.id.set_tv_clear_filter);
		if (AppUtils.isSyncModeAuto()) {
			clearFilter.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			clearFilter.setBackgroundResource(R.drawable.custom_button_dark);
		}										
		clearFilter.setOnClickListener(new ClearAllFiltersClickListener(this));
		
		TextView clearAll = (TextView)findViewById(R.id.set_tv_clear_all);
		if (AppUtils.isSyncModeAuto()) {
			clearAll.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			clearAll.setBackgroundResource(R.drawable.custom_button_dark);
		}												
		clearAll.setOnClickListener(new ResetDialogClickListener(this));		
		
		// Read early so the password and pattern buttons later in this method can pick their
		// labels.
		String strGuestPass = store.getValue("app_passwordguest", "", "");								
		String strPassword = store.getValue("app_password", "", "");
		String strSoundEnabled = store.getValue("reminder_sound_enabled", "", "False");
		
		try {
			TextView sVersion = (TextView)findViewById(R.id.set_version);
			PackageInfo pInfo;
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			sVersion.setText(getString(R.string.app_name) + ": " + pInfo.versionName);
		} catch (Exception e) {
		}		
				
		TextView setIP = (TextView)findViewById(R.id.set_ip);
		// Shows every IPv4 address from getLocalIp, possibly on several lines.
		setIP.setText(getString(R.string.lb_mobiel_ip) + ": " + getLocalIp() );		
		
		notOpenEditCheck = (CheckBox) findViewById(R.id.chk_not_open_edit);
		String strValue = store.getValue("note_open_edit", "notes", "False");				
				
		// Only the exact string "True" checks the box. Any other stored value leaves it unchecked.
		if (strValue.compareTo("True") == 0) {
			notOpenEditCheck.setChecked(true);			
		} else {
			notOpenEditCheck.setChecked(false);			
		}		
		notOpenEditCheck.setOnClickListener(new NoteOpenEditCheckListener(this));	
		
		TextView chkText=(TextView)findViewById(R.id.set_writeTraceToFile_lb);
		
		chkText.setOnClickListener(new SettingsDumpDbClickListener(this));
		
		CheckBox useWriteTrace=(CheckBox)findViewById(R.id.set_writeTraceToFile);
		// The box mirrors Logger.isWritable at setup time, not a value in store.
		if (Logger.isWritable()) {
			useWriteTrace.setChecked(true);
		} else {
			useWriteTrace.setChecked(false);
		}
		useWriteTrace.setOnClickListener(new SettingsWriteTraceCheckListener(this));		
		
		CheckBox chkContactLogin=(CheckBox)findViewById(R.id.chk_contact_login);
		if (AppSettings.isContactsLogin(store)) {
			chkContactLogin.setChecked(true);
		} else {
			chkContactLogin.setChecked(false);
		}
		chkContactLogin.setOnClickListener(new ContactLoginCheckListener(this));		
		
		String noReminder = store.getValue("no_reminder", "", "False");
		noReminderCheck = (CheckBox) findViewById(R.id.set_chk_no_reminder);
		
		if (noReminder.compareTo("True") == 0) {
			noReminderCheck.setChecked(true);
		} else {
			noReminderCheck.setChecked(false);
		}			
		noReminderCheck.setOnClickListener(new NoReminderCheckListener(this));
				
		autoSnoozeView = (TextView)findViewById(R.id.tv_auto_snooze);
		int autoSnooze = AppSettings.getAutoSnoozeMinutes(store);
		// A stored 0 shows the off label. Any other value shows the minutes, for example "15
		// minutes".
		if (autoSnooze == 0) {
			autoSnoozeView.setText(R.string.off);
		} else {		
			autoSnoozeView.setText(AppSettings.getAutoSnoozeMinutes(store) + " " + getString(R.string.opt_minute));
		}
		if (AppUtils.isSyncModeAuto()) {
			autoSnoozeView.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			autoSnoozeView.setBackgroundResource(R.drawable.custom_button_dark);
		}										
		autoSnoozeView.setOnClickListener(new SnoozeIntervalClickListener(this));
				
		snoozeStartView = (TextView)findViewById(R.id.tv_snooze_start);
		if (AppUtils.isSyncModeAuto()) {
			snoozeStartView.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			snoozeStartView.setBackgroundResource(R.drawable.custom_button_dark);
		}										

		
		// A stored "0700" becomes 7:00. The fallback "0700" here differs from parseSnoozeTime's
		// own 8:00 fallback for bad strings.
		parseSnoozeTime( store.getValue("snooze_start", "", "0700"));
		
		Date dt = new Date();		
		dt.setHours(pickHour);
		dt.setMinutes(pickMinute);					
		
		// The label uses the display format, while the tag keeps the "HHmm" form, for example
		// "0700", for the picker to parse later.
		snoozeStartView.setText(timeFormat.format(dt));
		// The tag is the only copy of the time the dialogs read, so it must stay in "HHmm" form.
		snoozeStartView.setTag(storageFormat.format(dt));		
		
		snoozeStartView.setOnClickListener(new ShowDialog3ClickListener(this));		
		
		snoozeEndView = (TextView)findViewById(R.id.tv_snooze_end);
		if (AppUtils.isSyncModeAuto()) {
			snoozeEndView.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			snoozeEndView.setBackgroundResource(R.drawable.custom_button_dark);
		}												
				
		// The end time defaults to "2300", which parses to 23:00.
		parseSnoozeTime( store.getValue("snooze_end", "", "2300"));
		
		Date dt2x = new Date();		
		dt2x.setHours(pickHour);
		dt2x.setMinutes(pickMinute);					
		
		snoozeEndView.setText(timeFormat.format(dt2x));
		snoozeEndView.setTag(storageFormat.format(dt2x));					
		snoozeEndView.setOnClickListener(new ShowDialog4ClickListener(this));			
		
		
		// An empty "ringtone_uri" leads setRingtoneDesc to the system default notification sound.
		soundNameView = (TextView)findViewById(R.id.tv_sound_name);						
		strValue = store.getValue("ringtone_uri", "", "");							
		setRingtoneDesc(strValue);		
		
		if (AppUtils.isSyncModeAuto()) {
			soundNameView.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			soundNameView.setBackgroundResource(R.drawable.custom_button_dark);
		}	
		
		soundNameView.setOnClickListener(new RingtoneClickListener(this));		
		
		vibrateView = (TextView)findViewById(R.id.tv_vibrate);
		strValue = store.getValue("reminder_vibrate", "", "default");				
		setRingVibrateDesc(strValue);		
		
		if (AppUtils.isSyncModeAuto()) {
			vibrateView.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			vibrateView.setBackgroundResource(R.drawable.custom_button_dark);
		}										
		
		vibrateView.setOnClickListener(new VibrateModeClickListener(this));					
		
		// LED Mode
		
		ledView = (TextView)findViewById(R.id.tv_led);
		strValue = store.getValue("reminder_led", "", "default");				
		setRingLedDesc(strValue);		
		
		if (AppUtils.isSyncModeAuto()) {
			ledView.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			ledView.setBackgroundResource(R.drawable.custom_button_dark);
		}										
		
		ledView.setOnClickListener(new LedModeClickListener(this));									
		
		CheckBox useDatePickerCheck=(CheckBox)findViewById(R.id.set_chk_datepicker);
					
		if (AppUtils.isDatePickerEnabled(store)) {
			useDatePickerCheck.setChecked(true);
		} else {
			useDatePickerCheck.setChecked(false);
		}	
		
		useDatePickerCheck.setOnClickListener(new ChecksCheckListener(this));	
		
		// Encryption settings
		
		encHintView = (TextView)findViewById(R.id.enc_password_hint);		
				
		updateEncHint();		
		
		encryptCheck=(CheckBox)findViewById(R.id.set_chk_encrypt);
		// The checkbox reflects AppUtils.encryptionMode, not the stored "encrypted" value.
		if (AppUtils.encryptionMode == 1) {
			encryptCheck.setChecked(true);
		} else {
			encryptCheck.setChecked(false);
		}
		encryptCheck.setOnClickListener(new TrialCheckClickListener(this));			
				
		TableLayout tbUSB = (TableLayout)findViewById(R.id.tb_usb_sync);		
		usbSyncCheck = (CheckBox)findViewById(R.id.chk_usb);

		boolean enableUsb = false;
		boolean useUsbSync = false;
		
		// USB sync shows as on only with a USB license and a true "sync_USB" value. An unlicensed
		// device shows it unchecked whatever is stored.
		if (AppSettings.isUsbLicensed(this, store)) {
			enableUsb=true;
		}
			
		if (enableUsb) {
			if (AppUtils.parseBoolean(store.getValue("sync_USB", "", "False"))) {
				useUsbSync = true;
			}
		}		
			
		if (useUsbSync) {
			   usbSyncCheck.setChecked(true);
			} else {
			   usbSyncCheck.setChecked(false);
		 }
			
		usbSyncCheck.setOnClickListener(new UsbSyncClickListener(this));					
		
		backupHintView = (TextView)findViewById(R.id.backup_password_hint);
						
		// Must come after backupHintView is found, because updateBackupHint writes to that view.
		updateBackupHint();							
		
		try {
			SimpleDateFormat sdfDateTime=new SimpleDateFormat(AppUtils.dateTimeFormat);
				
			TextView tvLastBackup=(TextView)findViewById(R.id.tv_last_backup);												
	        String lastBackup =  AppSettings.getLastBackup(this);						
		    // A null last backup shows the none label. Otherwise the stored date key goes through
		    // AppUtils.parseDateKey and the date-time format.
		    if (lastBackup==null) {
				tvLastBackup.setText(R.string.opt_none);
			} else {												
			    tvLastBackup.setText(sdfDateTime.format(AppUtils.parseDateKey(lastBackup).getTime()));				    								  
			}
		
		} catch  (Exception e) {			
			Logger.log("Set backup error:" + e.getMessage());
		}
		
		
		backupFolderView= (TextView)findViewById(R.id.tv_backup_folder);
		String strPath = "";
		// Displays the path getBackupPath returns, which is also the fallback for restores with no
		// path.
		strPath = BackupManager.getBackupPath(store);			
		backupFolderView.setText(strPath);
		
		LinearLayout selectFolder =  (LinearLayout)findViewById(R.id.ll_folder);		
		if (AppUtils.isSyncModeAuto()) {
			selectFolder.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			selectFolder.setBackgroundResource(R.drawable.custom_button_dark);
		}										
		
		selectFolder.setOnClickListener(new BackupFolderClickListener(this));		
		
		backupButton=(TextView)findViewById(R.id.set_tv_backup);
		if (AppUtils.isSyncModeAuto()) {
			backupButton.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			backupButton.setBackgroundResource(R.drawable.custom_button_dark);
		}										
		
		backupButton.setOnClickListener(new ConfirmBackupClickListener(this));
									
		restoreButton=(TextView)findViewById(R.id.set_tv_restore);
		if (AppUtils.isSyncModeAuto()) {
			restoreButton.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			restoreButton.setBackgroundResource(R.drawable.custom_button_dark);
		}										
				
		// Restore goes through TrialGuardClickListener, while backup uses
		// ConfirmBackupClickListener directly.
		restoreButton.setOnClickListener(new TrialGuardClickListener(this));	
		
		clearPasswordButton = (TextView)findViewById(R.id.set_tv_clear_password);
		if (AppUtils.isSyncModeAuto()) {
			clearPasswordButton.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			clearPasswordButton.setBackgroundResource(R.drawable.custom_button_dark);
		}										
				
		clearPasswordButton.setOnClickListener(new ClearPasswordClickListener(this));	
		
		backupPasswordLabel = (TextView)findViewById(R.id.set_tv_backup_password);		
								
	    updateBackupPasswordLabel();
		
		backupPasswordLabel.setOnClickListener(new ChangeBackupPasswordClickListener(this));			
		
		clearPatternButton =(TextView)findViewById(R.id.set_tv_clear_passwordguest);
		if (AppUtils.isSyncModeAuto()) {
			clearPatternButton.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			clearPatternButton.setBackgroundResource(R.drawable.custom_button_dark);
		}										
					
		clearPatternButton.setOnClickListener(new ClearGuestPatternClickListener(this));									
						
		enterPasswordButton = (TextView)findViewById(R.id.set_tv_enter_password);	
		if (AppUtils.isSyncModeAuto()) {
			enterPasswordButton.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			enterPasswordButton.setBackgroundResource(R.drawable.custom_button_dark);
		}										
		
        // A non-empty app password switches the button to change mode in red and shows the clear
        // button.
        if (strPassword.compareTo("")!= 0) {
        	enterPasswordButton.setText(R.string.lb_change_password);
        	enterPasswordButton.setTextColor(Color.RED);
        	clearPasswordButton.setVisibility(View.VISIBLE);
        } else {
        	enterPasswordButton.setText(R.string.lb_set_password);
        	if (AppUtils.isSyncModeAuto()) {
        		enterPasswordButton.setTextColor(Color.BLACK);			
    	    } else {
    	    	enterPasswordButton.setTextColor(Color.WHITE);
    	    }		        		        	
        	clearPasswordButton.setVisibility(View.GONE);
        }
        
        enterPasswordButton.setOnClickListener(new ChangeAppPasswordClickListener(this));        
        
		enterPatternButton =(TextView)findViewById(R.id.set_tv_enter_passwordguest);
		if (AppUtils.isSyncModeAuto()) {
			enterPatternButton.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			enterPatternButton.setBackgroundResource(R.drawable.custom_button_dark);
		}										
				
		// The pattern follows the same rule, based on "app_passwordguest".
		if (strGuestPass.compareTo("")!= 0) {
			enterPatternButton.setText(R.string.lb_change_pattern);
			enterPatternButton.setTextColor(Color.RED);
			clearPatternButton.setVisibility(View.VISIBLE);
		} else {
			enterPatternButton.setText(R.string.lb_set_pattern);
			if (AppUtils.isSyncModeAuto()) {
				enterPatternButton.setTextColor(Color.BLACK);			
		     } else {
		    	 enterPatternButton.setTextColor(Color.WHITE);
		     }		        							
			clearPatternButton.setVisibility(View.GONE);
		}			
				
		enterPatternButton.setOnClickListener(new ChangeGuestPasswordClickListener(this));					
				
		// These checkboxes get no listeners. Their states are read when a reset or restore starts.
		removeEventsCheck=(CheckBox)findViewById(R.id.chk_remove_events);
		removeContactsCheck=(CheckBox)findViewById(R.id.chk_remove_contacts);							
		exportEventsCheck=(CheckBox)findViewById(R.id.chk_export_events);					
		exportContactsCheck=(CheckBox)findViewById(R.id.chk_export_contacts);		
				
		purgeButton=(TextView)findViewById(R.id.set_tv_purge);
		if (AppUtils.isSyncModeAuto()) {
			purgeButton.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			purgeButton.setBackgroundResource(R.drawable.custom_button_dark);
		}										
		
		purgeButton.setOnClickListener(new ClearSyncHistoryClickListener(this));		
							
		CheckBox chkEncBak=(CheckBox)findViewById(R.id.chk_encrypt_backup);
		chkEncBak.setChecked(AppSettings.isBackupEncrypt(store));
		chkEncBak.setOnClickListener(new SettingsEncryptBackupCheckListener(this));		
					
		syncCalendarButton=(TextView)findViewById(R.id.set_tv_synccalendar);	
		if (AppUtils.isSyncModeAuto()) {
			syncCalendarButton.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			syncCalendarButton.setBackgroundResource(R.drawable.custom_button_dark);
		}										
		
		syncCalendarButton.setOnClickListener(new SyncEventSettingsClickListener(this));		
									
		syncContactButton=(TextView)findViewById(R.id.set_tv_synccontact);
		if (AppUtils.isSyncModeAuto()) {
			syncContactButton.setBackgroundResource(R.drawable.custom_button_gray);
		} else {
			syncContactButton.setBackgroundResource(R.drawable.custom_button_dark);
		}										
												
		syncContactButton.setOnClickListener(new SyncSettingsClickListener(this));		
				
		// Google Drive		
												
		findViewById(R.id.ll_backup_to_google_drive).setVisibility(View.GONE);
		// The Drive row is hidden, but the checkbox still loads its state and listener because the
		// request-100 sign-in branch reads isChecked.
		googleDriveCheck = (CheckBox)findViewById(R.id.chk_backup_to_google_drive);
		
		if (AppSettings.isBackupGoogleDrive(store)) {
			googleDriveCheck.setChecked(true);
		} else {
			googleDriveCheck.setChecked(false);
		}		
		
		googleDriveCheck.setOnClickListener(new DriveBackupToggleListener(this));										
		
		CheckBox useAlarmClockCheck=(CheckBox)findViewById(R.id.set_chk_use_alarm_clock);
		if (AppSettings.isUseAlarmClock(store)) {
			useAlarmClockCheck.setChecked(true);
		} else {
			useAlarmClockCheck.setChecked(false);
		}
		useAlarmClockCheck.setOnClickListener(new CheckBoxUpdateListener(this));									
		
		// Auto back-up
		findViewById(R.id.ll_auto_backup).setVisibility(View.GONE);
		// The auto-backup row is hidden as well, while its checkbox is still loaded and wired.
		CheckBox autoBackupCheck=(CheckBox)findViewById(R.id.chk_auto_backup);
		
		if (AppSettings.isAutoBackup(store)) {
			autoBackupCheck.setChecked(true);
		} else {
			autoBackupCheck.setChecked(false);
		}		
		autoBackupCheck.setOnClickListener(new BackupToggleListener(this));												
		
		// Runs last, after every view is in place.
		AppUtils.checkAutoSyncLicense(this,store);
	}		
	
	/**
	 * The hint shows only when encryption mode is 1 and a non-empty hint is stored.
	 */
	private void updateEncHint() {
		Logger.log("SetEncPasswordHint: " + AppUtils.encryptionMode);			
		if (AppUtils.encryptionMode == 1) {
			String encHint = AppSettings.getPasswordHint(this);
			if (!AppUtils.isNullOrEmpty(encHint)) {
				encHintView.setVisibility(View.VISIBLE);
				encHintView.setText(getString(R.string.lb_password_hint) + ": " + encHint);
				Logger.log("SetEncPasswordHint visible");
			} else {
				encHintView.setVisibility(View.GONE);
			}
		} else {
			encHintView.setVisibility(View.GONE);
		}				
	}
	
	
	/**
	 * Reads the backup password and hint from default SharedPreferences, not from store.
	 */
	final void updateBackupHint() {
				
		Logger.log("SetBackUpPasswordHint");
		
		SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(this);
		
		String bakPassword = prefManager.getString("bak_password", "");
		String bakPasswordHint = prefManager.getString("bak_password_hint", "");
		
		// The hint is visible only when backup encryption is on and both the password and the hint
		// are non-empty. Every other case falls through to GONE.
		if (AppSettings.isBackupEncrypt(store)) {
			if (!AppUtils.isNullOrEmpty(bakPassword)) {
				if (!AppUtils.isNullOrEmpty(bakPasswordHint)) {
					backupHintView.setText(getString(R.string.lb_password_hint) + ": " + bakPasswordHint);
					backupHintView.setVisibility(View.VISIBLE);
					Logger.log("SetBackUpPasswordHint visible.");							
					return;
				} 
			}	
		}
		backupHintView.setVisibility(View.GONE);							
	}	
	
	/**
	 * Switches the label between set and change based on the "bak_password" preference.
	 */
	private void updateBackupPasswordLabel()
	{
		SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(this);
		String bakPassword = prefManager.getString("bak_password", "");
		         			
		if (AppUtils.isNullOrEmpty(bakPassword)) {
			backupPasswordLabel.setText(R.string.lb_set_password);
		} else {				
			backupPasswordLabel.setText(R.string.lb_change_password);				
		}		
	}
	
	
	public void showHeaderProgress() {
		header.setProgressVisible(true);				
	}	
	
	
	 /**
	  * Maps a stored mode to a label: empty or "default" is item 0, "on" is item 1 and any other
	  * value is item 2.
	  */
	 void setRingVibrateDesc(String strMode)
	 {
		 try {
			 
			 if (AppUtils.isNullOrEmpty(strMode)) {
				 strMode = "default";
			 }
			 
			 final String[] listItems = getResources().getStringArray(R.array.list_check_mode_child);
			 // Matches by literal strings rather than by the values array that selectVibrateMode
			 // uses.
			 if (strMode.compareTo("default") == 0) {
				vibrateView.setText(listItems[0]);  		
			 } else if (strMode.compareTo("on") == 0) {
				vibrateView.setText(listItems[1]);
			 } else {
				vibrateView.setText(listItems[2]);
			 }
			 
		 } catch (Exception e) {
			 Logger.log("setRingVibrateDesc Error:" + e.getMessage());
		 }
		
	 }	
	 
	 
	 protected void showMessage(String title, String message) 
	 {
		AppUtils.showMessageDialog(this, title, message);
	 } 	 	 
	
	 public void hideHeaderProgress()
	 {
		 header.setProgressVisible(false);
	 }
	 
	 

	 /**
	  * Compares the mode with values 1 to 3 of the LED arrays. Anything else, including "default",
	  * shows item 0. The arrays need at least four entries, or the exception is logged.
	  */
	 void setRingLedDesc(String strMode) {
		 try {			
			 if (AppUtils.isNullOrEmpty(strMode)) {
				 strMode = "default";
			 }
			 
			 final String[] listItems = getResources().getStringArray(R.array.list_notification_led);
			 final String [] listValues = getResources().getStringArray(R.array.list_notification_led_values);
			 
			 if (strMode.compareTo(listValues[1]) == 0) {
				 ledView.setText(listItems[1]);
			 } else if (strMode.compareTo(listValues[2]) == 0) {
				 ledView.setText(listItems[2]);
			 } else if (strMode.compareTo(listValues[3]) == 0) {
				 ledView.setText(listItems[3]);
			 } else  {
				 ledView.setText(listItems[0]);
			 }
		 } catch (Exception e) {
			 Logger.log("setRingLedDesc Error:" + e.getMessage());
		 }
		
	 }		
	 
	 /**
	  * Request code 4. Any return redraws the license views.
	  */
	 void openRegister() {
		Intent intent = new Intent(this,Register.class);						
		startActivityForResult(intent,4);
	 }

		
		/**
		 * Turns a stored sound URI into a label. "SILENT" gives the silent label. An empty value
		 * resolves the system default notification sound. A lookup that fails or has no title
		 * shows the system-default label.
		 */
		void setRingtoneDesc(String strURI) {
			
			String sound_name = "";
			
			try {								
				// "SILENT" is the value request 7 stores when the picker returns no URI.
				if (!AppUtils.isNullOrEmpty(strURI) && strURI.compareTo("SILENT") == 0) {			
					sound_name = getString(R.string.silent);
				} else {
					Uri notification;
					if (AppUtils.isNullOrEmpty(strURI)) {
						notification = Settings.System.DEFAULT_NOTIFICATION_URI;					
					} else {
						notification = Uri.parse(strURI);
					}				
					
					Ringtone r = RingtoneManager.getRingtone(this, notification);			
					if (r != null) {
						sound_name = r.getTitle(this);
					}
				}			
			} catch (Exception e) {
				Logger.log("Parse URI Error:" + e.getMessage());
			}
			
			// Also covers a null Ringtone and a swallowed parse error, since both leave sound_name
			// empty.
			if (AppUtils.isNullOrEmpty(sound_name)) {
				soundNameView.setText(R.string.system_default);
			} else {
				soundNameView.setText(sound_name);
			}	
		}	 
	 
		/**
		 * Three fields: new password, retype and hint. EncryptionPasswordListener gets all three
		 * views and reads them on OK.
		 */
		public void showEncryptPasswordDialog()
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);

		     builder.setTitle(getString(R.string.lb_encryption_password));

		     LinearLayout layout = new LinearLayout(this);
		     layout.setOrientation(LinearLayout.VERTICAL);

		     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		             LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		     params.setMargins(10, 5, 10, 5);

		     final EditText p1 = new EditText(this);
		     p1.setHint(R.string.lb_new_password);

		     final EditText p2 = new EditText(this);
		     p2.setHint(R.string.lb_retype_password);
		     
		     final EditText p3 = new EditText(this);
		     p3.setHint(R.string.lb_password_hint);		     

		     layout.addView(p1, params);
		     layout.addView(p2, params);
		     layout.addView(p3, params);

		     builder.setView(layout);
		     
		     // The listener holds the EditText views themselves, so it reads their text at click
		     // time.
		     builder.setPositiveButton(R.string.ok,  new EncryptionPasswordListener(this,p1,p2,p3));
		     
		     builder.setNegativeButton(R.string.cancel, new EncryptionCancelListener(this));

		    builder.show();    	
		}	
		
		/**
		 * Asks for the password of the backup at strPath and shows that backup's stored hint under
		 * the field.
		 */
		public void showBackupPasswordDialog(String strPath)
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);

		     builder.setTitle(getString(R.string.backup_password));

		     LinearLayout layout = new LinearLayout(this);
		     layout.setOrientation(LinearLayout.VERTICAL);

		     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		             LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		     params.setMargins(10, 5, 10, 5);

		     final EditText p1 = new EditText(this);
		     p1.setHint(R.string.title_enter_backup_password);
		     
		     final TextView p2 = new TextView(this);
		     // The hint comes from the backup at strPath, not from the app's own stored hint.
		     p2.setText(getString(R.string.lb_password_hint) + ": " + BackupManager.readHintDesc(strPath));
		     p2.setTextSize(12);

		     layout.addView(p1, params);
		     layout.addView(p2, params);

		     layout.setLayoutParams(params);
		     builder.setView(layout);
		     
		     builder.setPositiveButton(R.string.ok,  new BackupPasswordListener(this,p1,strPath));
		     
		     builder.setNegativeButton(R.string.cancel, new BackupPasswordEmptyDialogListener(this));

		    builder.show();    	
		}					
				
		/**
		 * Dispatches on the request code. Several branches need RESULT_OK, while codes 8, 9 and 4
		 * react to any result, and some branches may run together for one code.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			super.onActivityResult(requestCode, resultCode, data);
			// Any result other than RESULT_OK, including cancel, closes settings. The same
			// result code is passed back with logon=failed.
			if (requestCode == 109) {
				// The result code is passed on unchanged, with logon=failed in the extras.
				if (resultCode != RESULT_OK) {
			    	Bundle bundle = new Bundle();
				    Intent data1 = new Intent();
				    bundle.putString("logon", "failed");					    
				    data1.putExtras(bundle);
				    setResult(resultCode,data1);
					this.finish();					    					    
				}
			}
			
			// The success toast always shows. The Drive backup prompt follows only when the Drive
			// checkbox is checked.
			if (requestCode == 100 && resultCode == RESULT_OK) {
				Toast.makeText(this, "Signed in to Google Drive successfully.", Toast.LENGTH_SHORT).show();
				if (googleDriveCheck.isChecked()) {
					confirmGoogleDriveBackup();	
				}							
			}		
			
			// Saves the folder picked for backups, then shows the path getBackupPath resolves.
			if (requestCode == 10 && resultCode == RESULT_OK) {
				Bundle extra = data.getExtras(); 				
				String strPath = extra.getString("PATH");
				BackupManager.setBackupFolder(store, strPath);				
				backupFolderView.setText(BackupManager.getBackupPath(store));						
			}
			
			// Result code 5 from the CLEAR picker resets the backup folder to an empty setting.
			if (requestCode == 10 && resultCode == 5) {				
				BackupManager.setBackupFolder(store, "");
				backupFolderView.setText(BackupManager.getBackupPath(store));						
			}			
			
			// Offers a restore only if a backup is found at the chosen path. Otherwise it names
			// the path in a failure message.
			if (requestCode == 11 && resultCode == RESULT_OK) {
				Bundle extra = data.getExtras(); 				
				String strPath = extra.getString("PATH");
				
				boolean hasBackup = BackupManager.hasBackup(strPath);																
				if (hasBackup) {
					confirmRestoreFile(strPath);
			    } else {									
				    AppUtils.showMessageDialog(this,"Restore Failed","There is no Backup Image in " + strPath);									
				}								
			}				
						
			// Request 8 closes settings whatever the result code.
			if (requestCode == 8) {
				finish();
			}	
			
			// backup password changed
			if (requestCode == 9) {
				updateBackupPasswordLabel();					
				updateBackupHint();											
			} 									
			
			// A null picked URI means silent was chosen, so "SILENT" is both stored and shown.
			if (requestCode == 7 && resultCode == RESULT_OK) {
				try {
					// getParcelableExtra hands back the URI chosen in the system picker.
					Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);					
					
					if (uri != null) {
						setRingtoneDesc(uri.toString());
						store.setValue("ringtone_uri", "", uri.toString());
					} else {
						setRingtoneDesc("SILENT");
						store.setValue("ringtone_uri", "", "SILENT");					
					}
				} catch (Exception e) {
					Logger.log("Set Ring Tone Error:" + e.getMessage());
				}				
			}					
			
			// Registration can change the stored license rows, so the section is redrawn on any
			// result.
			if (requestCode == 4) { //register
				refreshLicenseViews();
				
			}
			
			// The returned password decides the button state: non-empty means change mode with the
			// clear button shown, and empty or missing means set mode.
			if (requestCode == 1 && resultCode == RESULT_OK) {
				
				Bundle extra = data.getExtras(); 				
				String newStr = extra.getString("newpassword");				
				
				try {
					if (!AppUtils.isNullOrEmpty(newStr)) {
						enterPasswordButton.setText(R.string.lb_change_password);
						enterPasswordButton.setTextColor(Color.RED);
						clearPasswordButton.setVisibility(View.VISIBLE);
					} else {
						enterPasswordButton.setText(R.string.lb_set_password);
						if (AppUtils.isSyncModeAuto()) {
							enterPasswordButton.setTextColor(Color.BLACK);			
				        } else {
				        	enterPasswordButton.setTextColor(Color.WHITE);
				        }	
				        
						clearPasswordButton.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					
				}
			}
			
			// The same logic for the guest pattern. Here compareTo runs on the extra directly, and
			// the catch covers a missing value.
			if (requestCode == 2 && resultCode == RESULT_OK) {
				
				Bundle extra = data.getExtras(); 				
				String newStr = extra.getString("newpasswordguest");				
				
				try {
					if (newStr.compareTo("") != 0) {
						enterPatternButton.setText(R.string.lb_change_pattern);
						enterPatternButton.setTextColor(Color.RED);
						clearPatternButton.setVisibility(View.VISIBLE);
					} else {
						enterPatternButton.setText(R.string.lb_set_pattern);
						
						if (AppUtils.isSyncModeAuto()) {
							enterPatternButton.setTextColor(Color.BLACK);			
				        } else {
				        	enterPatternButton.setTextColor(Color.WHITE);
				        }							        
						
						clearPatternButton.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					
				}
			}			
		}		
			

		/**
		 * Order matters: the no-title feature is requested before content is set, and the formats
		 * and store are ready before setupViews reads them.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Runs before super.onCreate and before any view exists.
			AppUtils.promptLicense(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);					
			
	        // Devices at API 12 (HONEYCOMB_MR1) or lower are locked to sensor portrait.
	        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	        }						
			
			setContentView(R.layout.settings);		
			setTitle(R.string.settings_name);				
			
			// Values are minutes matching the labels below, one to one. For example, -1 is none,
			// 60 is 1 hour, 720 is 0.5 days, 1440 is 1 day and 20160 is 2 weeks.
			reminderValues = new int [] {-1,0,5,10,15,30,60,120,180,240,300,
					360,420,480,540,600,
					660,720,1080,1440,
					2880,4320,5760,10080,20160};
				 CharSequence  [] list = new String  [] {
						 getString(R.string.opt_none),							 
						 "0 " + getString(R.string.opt_minute),
						 "5 " + getString(R.string.opt_minute),
						 "10 " + getString(R.string.opt_minute),
						 "15 " + getString(R.string.opt_minute),
						 "30 " + getString(R.string.opt_minute),
						 "1 " + getString(R.string.opt_hour),
						 "2 " + getString(R.string.opt_hours),
						 "3 " + getString(R.string.opt_hours),
						 "4 " + getString(R.string.opt_hours),
						 "5 " + getString(R.string.opt_hours),
						 "6 " + getString(R.string.opt_hours),
						 "7 " + getString(R.string.opt_hours),
						 "8 " + getString(R.string.opt_hours),
						 "9 " + getString(R.string.opt_hours),
						 "10 " + getString(R.string.opt_hours),
						 "11 " + getString(R.string.opt_hours),
						 "0.5 " + getString(R.string.opt_days),
						 "18 " + getString(R.string.opt_hours),
						 "1 " + getString(R.string.opt_day),
						 "2 " + getString(R.string.opt_days),
						 "3 " + getString(R.string.opt_days),
						 "4 " + getString(R.string.opt_days),
						 "1 " + getString(R.string.opt_week),
						 "2 " + getString(R.string.opt_weeks)};		
				 	reminderLabels = list;

			// timeFormat comes from AppUtils.timeFormat for display. storageFormat is fixed at
			// "HHmm" so stored times read back with parseSnoozeTime.
			timeFormat = new SimpleDateFormat(AppUtils.timeFormat);			
			storageFormat = new SimpleDateFormat("HHmm");			
		    // The store must be open before setupViews, which reads it throughout.
		    store=new ContactDatabase(this);		    		    		   
			store.open(); 			 
			 
			setupViews();
		}
		
		/**
		 * Managed dialog ids 3 and 4 build time pickers seeded from the "HHmm" tags, using a
		 * 12-hour layout. Unknown ids and any exception give null.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
			try {		
				if (id == 3) {
					parseSnoozeTime((String)snoozeStartView.getTag());									
					return new TimePickerDialog(this,startTimeListener, pickHour, pickMinute,false);
				}
				
				if (id == 4) {				
					parseSnoozeTime((String)snoozeEndView.getTag());						
					return new TimePickerDialog(this,endTimeListener, pickHour, pickMinute,false);
				}
				
			} catch (Exception e) {	
			}				
			return null;
		}
		    
		/**
		 * The store is closed and set to null after super.onDestroy, and a failed close is
		 * ignored.
		 */
		@Override
		protected void onDestroy() {
	        super.onDestroy();	        
			try {			
				if (store != null) {
					store.close();
					store = null;
				}			
			} catch (Exception e) {
		
			}			
		}	
		
		/**
		 * The platform reuses a created dialog, so this re-reads the tag each time it shows,
		 * keeping the picker in step with the last saved time.
		 */
		@Override
	    protected void onPrepareDialog(int id, Dialog dialog) {
	    	 try {
	    	 	if (id == 3) {
	    	 		parseSnoozeTime((String)snoozeStartView.getTag());
	    	 		((TimePickerDialog) dialog).setTitle(R.string.title_start);
	    	 		((TimePickerDialog) dialog).updateTime(pickHour,pickMinute);  
	    	 	}
	    	 	
	    	 	if (id == 4) {
	    	 		parseSnoozeTime((String)snoozeEndView.getTag());
	    	 		((TimePickerDialog) dialog).setTitle(R.string.title_end);	    	 	
	    	 		((TimePickerDialog) dialog).updateTime(pickHour,pickMinute);   
	    	 	}
	    	 } catch (Exception e) {
	 		
	    	}		    	
		}			
		
	    /**
	     * After the screen was off, the password login check runs again before the activity
	     * resumes.
	     */
	    @Override
	    protected void onResume() {
	    	if (ScreenReceiver.wasScreenOff()) {				
	    		applyStoredSettings();
	    	}	    	
	    	super.onResume();  						
	    }			
	    
	    /**
	     * Given to every worker thread as its UI callback. It is assigned when the activity is
	     * constructed, before any thread can start.
	     */
	    final Handler uiHandler= new SettingsProgressHandler(this);
	    
}
