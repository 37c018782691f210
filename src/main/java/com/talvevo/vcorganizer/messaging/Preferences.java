/*
 * Shows a chat settings screen in one of two modes, chosen in onCreate from the "buddy" intent
 * extra: global settings stored in the "vcChat" preferences file, or one buddy's settings stored
 * in a file named after that buddy id. updateSummaries fills the preference summaries once at
 * creation, and onSharedPreferenceChanged refreshes them while the activity is registered as a
 * listener. Changing the wallpaper is a chain of activity results: pickImage, then request 3
 * copies the chosen image into tempPhotoFile, then cropImage, then request 5 saves the scaled
 * result and stores its path under wallpaperKey.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talvevo.cropimagelib.CropImage;
import com.talvevo.vcorganizer.AesCrypto;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

@SuppressLint("NewApi")
public class Preferences extends PreferenceActivity implements
SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Buddy id from the "buddy" intent extra; blank means the screen edits global settings.
	 */
	String buddyId;
	boolean isGlobalChat = false;
	/**
	 * Scratch copy of the picked image in the app's files directory; it is set in onCreate and
	 * overwritten on every pick.
	 */
	private File  tempPhotoFile;
	/**
	 * Used both as the preference key and as the stored-value key for the wallpaper path.
	 */
	String wallpaperKey = "wallpaper";
	
	final void pickImage(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 3 is matched in onActivityResult, which copies the picked image and starts
		// cropping.
		startActivityForResult(intent, 3);
	}
	
	/**
	 * Writes only the n bytes returned by each read, so a 2500-byte stream is written as 1024,
	 * 1024, then 452 bytes before read returns -1; neither stream is closed here.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException
	{
		// Copy bytes from input to output until end of stream
	    byte[] buffer = new byte[1024];
	    
	     int n;
	     while ((n = input.read(buffer)) != -1) 
	     {
	         output.write(buffer, 0, n);
	         
	     }
	}
	
	/**
	 * Passes the display's width and height as the crop aspect, so the crop has the screen's
	 * shape; a 1080x1920 display gives aspectX 1080 and aspectY 1920.
	 */
	private void cropImage() {
		Point size = AppUtils.getDisplaySize(getWindowManager().getDefaultDisplay());

		int width = size.x;
		int height = size.y;

		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", tempPhotoFile.getPath());
		intent.putExtra("scale", true);

		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		// Request code 5 is matched in onActivityResult, which stores the cropped file as the
		// wallpaper.
		startActivityForResult(intent, 5);		
	}
	
	private void updateSummaries(){
		// In global mode the summaries come from a fixed list of keys; each has its own try, so a
		// preference that is absent or not a list skips only itself.
		if (isGlobalChat){
			try{
				Preference connectionPref = findPreference("imNotificationMode");
				ListPreference p = (ListPreference)connectionPref;
				
				connectionPref.setSummary(p.getEntry());
			}catch(Exception exx){}
			
			try{
				Preference connectionPref = findPreference("imNotificationVibrate");
				ListPreference p = (ListPreference)connectionPref;
				
				connectionPref.setSummary(p.getEntry());
			}catch(Exception exx){}
			
			try{
				Preference connectionPref = findPreference("imNotificationLed");
				ListPreference p = (ListPreference)connectionPref;
				
				connectionPref.setSummary(p.getEntry());
			}catch(Exception exx){}
			
			try{
				Preference connectionPref = findPreference("imFileAutoAccept");
				ListPreference p = (ListPreference)connectionPref;
				connectionPref.setSummary(p.getEntry());
			}catch(Exception exx){}
			
			try{
				Preference connectionPref = findPreference("imMsgAutoAccept");
				ListPreference p = (ListPreference)connectionPref;
				// The auto-accept summary puts the help text above the chosen entry.
				connectionPref.setSummary(getString(R.string.pref_auto_import_help) + "\n" + p.getEntry());
			}catch(Exception exx){}
			
			try{
				Preference connectionPref = findPreference("imAutoSendVoice");
				ListPreference p = (ListPreference)connectionPref;
				connectionPref.setSummary(getString(R.string.pref_file_auto_send_voice_desc) + "\n" + p.getEntry());
			}catch(Exception exx){}
			
			try{
				Preference ringtonePreference = findPreference("imNotificationSound");
				
				// With no stored sound, the summary shows the title of the system default
				// ringtone.
				String ringtonePath = ringtonePreference.getSharedPreferences().getString("imNotificationSound", Settings.System.DEFAULT_RINGTONE_URI.toString());
				
				Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtonePath));
	            String name = ringtone.getTitle(this);
				ringtonePreference.setSummary(name);
			}catch(Exception exx){}
		}else{
			try{
				// Only keys already saved in this buddy's file are visited, so preferences never
				// changed keep the summary given in the XML.
				Map<String, ?> kv = this.getPreferenceManager().getSharedPreferences().getAll();

				for (Map.Entry<String, ?> entry : kv.entrySet()) {
					try {
						Logger.log ("entry.getKey():" + entry.getKey());
						
						Preference connectionPref = findPreference(entry.getKey());
						CharSequence val = "";
						if(connectionPref instanceof ListPreference){
							if (connectionPref.getKey().compareTo("imMsgAutoAccept") == 0) {
								ListPreference p = (ListPreference) connectionPref;
								val = getString(R.string.pref_auto_import_help) + "\n" + p.getEntry();
							}else{
								ListPreference p = (ListPreference) connectionPref;
								val = p.getEntry();
							}
						}else if(connectionPref instanceof RingtonePreference){
							String ringtonePath = connectionPref.getSharedPreferences().getString(entry.getKey(), Settings.System.DEFAULT_RINGTONE_URI.toString());
							Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtonePath));
				            val = ringtone.getTitle(this);
						}else
							continue;
						connectionPref.setSummary(val);
					} catch (Exception e) {
						Logger.log("Set Preference Entry Error:" + e.getMessage());
					}
				}
			}catch(Exception exx){
				Logger.log("Set Preference Error:" + exx.getMessage());
			}
		}
		
		try{
			Preference connectionPref = findPreference("imBuddyMessagePassword");
			String encodedPassword = connectionPref.getSharedPreferences().getString("imBuddyMessagePassword", "");
			String desc;
			
			// The summary only says whether a password is stored, never the password itself.
			if (MessageHelper.isBlank(encodedPassword))
				desc = getString(R.string.password_not_set) + "\n" + getString(R.string.pref_message_encryption_help);			
			else
				desc = getString(R.string.password_set) + "\n" + getString(R.string.pref_message_encryption_help);			
			connectionPref.setSummary(desc);

			connectionPref.setOnPreferenceClickListener(new PasswordPreferenceListener(this));
		}catch(Exception exx){
			Logger.log("Set Password Error:" + exx.getMessage());
		}
			
		try{
			Preference connectionPref = findPreference(wallpaperKey);
			
			String path = connectionPref.getSharedPreferences().getString(wallpaperKey, "");
			// A blank path leaves the summary from the XML in place.
			if (!MessageHelper.isBlank(path))
				connectionPref.setSummary(path);
			
			connectionPref.setOnPreferenceClickListener(new WallpaperPreferenceListener(this));
		}catch(Exception exx){
			Logger.log("Set Wallpaper Error:" + exx.getMessage());
		}
	}
	
	final void showPasswordDialog(){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.title_enter_password);

		// The password is stored encrypted under this key.
		String encodedPassword = findPreference("imBuddyMessagePassword").getSharedPreferences().getString("imBuddyMessagePassword", "");
		// Falls back to the stored value if decryption fails
		String decodedPassword = encodedPassword;
		// Decryption runs only for a non-empty value; if it throws, the dialog shows the stored
		// string as it is.
		try{
			if (!AppUtils.isNullOrEmpty(encodedPassword))
				decodedPassword = AesCrypto.decrypt("10201102vco-items", encodedPassword);
		}catch(Exception ex){
		}

		// The dialog layout is built in code: a vertical stack with the password field above a
		// show-password checkbox.
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(15, 20, 15, 20);

		final EditText txtPassword = new EditText(this);
		txtPassword.setHint(R.string.lb_new_password);
		txtPassword.setText(decodedPassword);
		
		// Text password input
		txtPassword.setInputType(129);
		
		ll.addView(txtPassword);
		
		CheckBox chkShowPassword = new CheckBox(this);

		chkShowPassword.setText(R.string.show_password);
		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
		LP.setMargins(0, 20, 0, 20);
		ll.addView(chkShowPassword, LP);
		
		chkShowPassword.setOnClickListener(new PasswordVisibilityListener(this, txtPassword));
		
		b.setView(ll);
		
		b.setPositiveButton(R.string.save, new PasswordSaveListener(this, txtPassword));
		b.setNeutralButton(R.string.clear, new PasswordClearListener(this));
		b.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
		
		b.show();	
	}
	
	final void showWallpaperDialog() 
	{		
		// The order matters: WallpaperMenuListener receives the default option at index 0 and
		// image picking at index 1.
		CharSequence[] cs = new CharSequence[2];
		cs[0] = getString(R.string.label_default);
		cs[1] = getString(R.string.pick_image);
        		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.wallpaper)
				.setItems(cs, new WallpaperMenuListener(this));
		builder.setNegativeButton(R.string.cancel,
				new WallpaperDismissDialogListener(this));
		
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 3 and 5 are both checked, but each result carries one request code, so at most
		// one branch runs.
		super.onActivityResult(requestCode, resultCode, data);

		// Picked image: copy it to the temp file, then crop
		if (requestCode == 3) {
			try {
				InputStream is = getContentResolver().openInputStream(data.getData());
				OutputStream os = new FileOutputStream(tempPhotoFile);
				// Cropping starts only after both streams are closed, so the crop activity reads
				// the complete copied file.
				copyStream(is, os);

				os.close();
				is.close();
				cropImage();
			} catch (Exception ex) {
				Logger.log("Error while creating temp file Error:" + ex.getMessage());
			}
		}
		
		// Cropped image: store it as the wallpaper
		if (requestCode == 5) {
			try {
				String filePath = data.getStringExtra("image-path");
				// Without the "image-path" extra in the result, the wallpaper is left unchanged.
				if (filePath == null) {
					return;
				}
				
				Logger.log("Data filePath 1: " + filePath);

				// The path of the saved scaled image, not the crop output, is what gets stored.
				String strOut = MessageHelper.saveScaledImage(this, buddyId, filePath);

				Logger.log("Data filePath 2: " + strOut);

				SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
				editor.putString(wallpaperKey, strOut);
				// commit writes synchronously; because this activity is a registered listener, the
				// write also triggers onSharedPreferenceChanged for wallpaperKey.
				editor.commit();				
				
				Preference connectionPref = findPreference(wallpaperKey);
				connectionPref.setSummary(strOut);				

				Logger.log("Data Recieved: " + strOut);			
				
				// Marks the buddy selected after its wallpaper changes.
				MessageHelper.getBuddy(buddyId).selected = true;
			} catch (Exception ex) {
				Logger.log("Crop Image Error:" + ex.getMessage());
			}
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SyncMessageSender.applyLocale(ChatSettings.getInstance(this), this);
		
		buddyId = getIntent().getStringExtra("buddy");
		
		// A blank buddy id selects global mode.
		isGlobalChat = MessageHelper.isBlank(buddyId);
		
		// Choosing the file name before addPreferencesFromResource makes the inflated preferences
		// read and write that file rather than the default one.
		int prefId = R.xml.chat_prefs_im;
		if(isGlobalChat){
			prefId = R.xml.chat_prefs_im;
			getPreferenceManager().setSharedPreferencesName("vcChat");
		}else{
			prefId = R.xml.chat_prefs_im_buddy;
			getPreferenceManager().setSharedPreferencesName(buddyId);
		}
		
		if (isGlobalChat){
			// In global mode chat_prefs_all is added first, so its entries appear above the IM
			// entries.
			addPreferencesFromResource(R.xml.chat_prefs_all);
		}
		
		addPreferencesFromResource(prefId);
		// Summaries are filled before the listener is registered, so this first pass does not go
		// through onSharedPreferenceChanged.
		updateSummaries();
		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		try{
			Environment.getExternalStorageState();
			Logger.log("getFilesDir():" + getFilesDir());

			// The temp file lives in internal storage, so it needs no external storage permission.
			tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
		} catch (Exception e) {
			Logger.log("Get mFileTemp Error:" + e.getMessage());
		}		
	}
	
	@Override
	public void onDestroy() {
		Logger.log(" onDestroy");
		try{
			// Removes the registration made in onCreate; the try keeps a failure here from
			// skipping super.onDestroy.
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			Logger.log("onDestroy unregistered");
		}catch(Exception ex){
			Logger.log("onPause Error:" + ex.getMessage());
		}
		super.onDestroy();
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}	

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String key) {
		try{
			Logger.log(" onSharedPreferenceChanged key:" + key);				
			
			// The preference is looked up by the changed key; by the time this runs the new value
			// is already saved, so getEntry returns the entry just chosen.
			Preference pref = findPreference(key); 
			CharSequence val = ""; 
			
			// Global mode updates only a fixed set of list keys; buddy mode updates any list
			// preference, using the help-text form only for imMsgAutoAccept.
			if (isGlobalChat){
				if (key.compareTo("imNotificationLed") == 0 || key.compareTo("imFileAutoAccept") == 0 || key.compareTo("imNotificationVibrate") == 0 || key.compareTo("imNotificationMode") == 0) {
					ListPreference listPref = (ListPreference)pref;         
					val = listPref.getEntry();
					pref.setSummary(val);
				} else if (key.compareTo("imMsgAutoAccept") == 0) {
					ListPreference listPref = (ListPreference)pref;         
					val = getString(R.string.pref_auto_import_help) + "\n" + listPref.getEntry();
					pref.setSummary(val);
				} else if (pref.getKey().compareTo("imAutoSendVoice") == 0) {
					ListPreference listPref = (ListPreference)pref;         
					val = getString(R.string.pref_file_auto_send_voice_desc) + "\n" + listPref.getEntry();
					pref.setSummary(val);
				}
			}else{
				if (pref instanceof ListPreference){
					if (pref.getKey().compareTo("imMsgAutoAccept") == 0) {
						ListPreference listPref = (ListPreference)pref;         
						val = getString(R.string.pref_auto_import_help) + "\n" + listPref.getEntry();
					}else{
						ListPreference listPref = (ListPreference)pref;         
						val = listPref.getEntry();
					}
					pref.setSummary(val);
				}
			}
			
			// The sound and wallpaper keys are handled in both modes after the list handling.
			if (key.compareTo("imNotificationSound") == 0) {
				
				String ringtonePath = pref.getSharedPreferences()
			            .getString(key, Settings.System.DEFAULT_RINGTONE_URI.toString());
				
				Logger.log("Set Sound ringtonePath:" + ringtonePath);

				Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(ringtonePath));
	            val = ringtone.getTitle(this);
				pref.setSummary(val);
			}
			
			if (key.compareTo(wallpaperKey) == 0) {
				
				Logger.log(" onSharedPreferenceChanged wallpaperKey:" + wallpaperKey);
				
				String strPath = pref.getSharedPreferences().getString(wallpaperKey, "");
				
				Logger.log(" onSharedPreferenceChanged strPath:" + strPath);
				
				// A blank path clears the summary to an empty string.
				val = MessageHelper.isBlank(strPath) ? "" : strPath; 
				pref.setSummary(val);
			}
		} catch (Exception e) {
			Logger.log("onSharedPreferenceChanged Error:" + e.getMessage());
		}
	}
}
