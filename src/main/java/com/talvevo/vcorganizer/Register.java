/*
 * Registers a license. The user enters the email twice and a license key, prefilled from a
 * two-line vcokey.txt in external storage if it exists. Submitting checks the fields and the key's
 * checksum locally, then starts RegisterThread with a RegisterHandler that wraps this activity.
 * handleResponse checks the server's code and compares its signature with one rebuilt from the
 * device id and request time. On success it stores encrypted values in TaskDatabase, keeping keys
 * that start with EX apart from the others.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class Register extends Activity {
	EditText emailEdit;
	EditText retypeEmailEdit;
	EditText licenseEdit;

	TaskDatabase cacheHelper;
	ProgressDialog progressDialog;
	Button submitButton;

	/**
	 * Set once a registration succeeds, when submitButton is relabelled Close.
	 */
	boolean registered = false;

	RegisterThread registerTask = null;
	
	/**
	 * Shows a titled error for server codes -1 to -8, except -4, which asks the move-key question
	 * instead and shows no message. Any other code, for example 12, shows the generic error text
	 * followed by "(12)".
	 */
	private void showErrorDialog (int code)
	{
		String msg="";
		String title = "";
		switch (code)
		{
		case -1:
			title = getString(R.string.register_error);
			msg = getString(R.string.reg_error_server_check);
			break;
		case -2:
			title = getString(R.string.register_error);
			msg = getString(R.string.reg_error_block);
			break;
		case -3:
			title = getString(R.string.register_error);
			msg = getString(R.string.reg_error_expired);
			break;
		case -4:
			confirmMoveKey();
			return;
		case -5:
			title = getString(R.string.register_error);
			msg = getString(R.string.reg_error_too_many);
			break;
		case -6:
			title = getString(R.string.register_error);
			msg = getString(R.string.reg_error_email_not_match);
			break;
		case -7:
			title = getString(R.string.register_error);
			msg = getString(R.string.reg_error_too_many_try);
			break;
		case -8:
			title = getString(R.string.register_error);
			msg = getString(R.string.reg_error_type_not_match);
			break;
		default:
			msg = getString(R.string.register_error)+" ("+code+")";
			title = getString(R.string.register_error);
			break;
		}
		
		AppUtils.showMessageDialog(this, title, msg);
		
	}
	/**
	 * Starts registration on a new RegisterThread with the current email, key and mode; onSubmit
	 * passes "R". Any exception while creating or starting the thread is ignored.
	 */
	final void startRegister(String mode)
	{
		try{
			registerTask = new RegisterThread (this,handler,getEmail(), getLicense(),mode);
			registerTask.start();
		}catch (Exception ex)
		{
			
		}
	}
	
		private String getRetypeEmail() {
			String strEmail = this.retypeEmailEdit.getText().toString()
					.trim();
			return strEmail;
		}

		private String getEmail() {
			String strEmail = this.emailEdit.getText().toString().trim();
			return strEmail;
		}

		/**
		 * Trimmed and upper-cased, so keys typed in lower case still match the "EX" prefix checks
		 * and the checksum.
		 */
		private String getLicense() {
			String strLicense = this.licenseEdit.getText().toString().trim()
					.toUpperCase();
			return strLicense;
		}

		/**
		 * Delegates to AppUtils.computeChecksumLetter; both the license checksum and the expected
		 * server signature are built from its results.
		 */
		String substringKey(String key, int position, int length) {

			return AppUtils.computeChecksumLetter(key,position, length);
		}

		/**
		 * Checks in order: email, retyped email and key are not empty, the two emails are equal
		 * (case-sensitive, after trimming), and the key passes checkLicense. The first failure
		 * shows a message, focuses the field and returns false.
		 */
		boolean validateInput() {
			try {

				if (AppUtils.isNullOrEmpty(getEmail())) {
					AppUtils.showMessageDialog(this,
							getString(R.string.email),
							getString(R.string.cannot_empty));
					emailEdit.requestFocus();
					return false;
				}

				if (AppUtils.isNullOrEmpty(getRetypeEmail())) {
					AppUtils.showMessageDialog(this,
							getString(R.string.retype_email),
							getString(R.string.cannot_empty));
					retypeEmailEdit.requestFocus();
					return false;
				}

				if (AppUtils.isNullOrEmpty(getLicense())) {
					AppUtils.showMessageDialog(this,
							getString(R.string.license),
							getString(R.string.cannot_empty));
					licenseEdit.requestFocus();
					return false;
				}

				if (getEmail().compareTo(getRetypeEmail()) != 0) {
					AppUtils.showMessageDialog(this,
							getString(R.string.email), getString(R.string.do_not_match));
					emailEdit.requestFocus();
					return false;
				}
				if (!checkLicense(getLicense())) {
					AppUtils.showMessageDialog(this,
						getString(R.string.license), getString(R.string.invalid_license) + " (1)");
					licenseEdit.requestFocus();
					return false;
				}
				return true;
			} catch (Exception ex) {
				Logger.log("Error:" + ex.getMessage());
				return false;
			}
		}

	boolean checkLicense(String licenseKey) {
		try {
			// Dashes are removed first, so grouped and plain forms of the same key compare alike.
			// At least 16 characters must remain, or substring throws and the result is false.
			// Characters after the sixteenth are not checked.
			licenseKey = licenseKey.replace("-", "").toUpperCase();

			// characters 13-16 are a checksum of the first twelve
			String productCode = licenseKey.substring(0, 12);
			// The four results are concatenated in this fixed order, and the whole string must
			// equal the four check characters exactly.
			String strValidateKey = substringKey(productCode, 0, 1)
					+ substringKey(productCode, 0, 2)
					+ substringKey(productCode, 2, 3)
					+ substringKey(productCode, 3, 4);
			if (strValidateKey.compareTo(licenseKey.substring(12, 16)) == 0)
				return true;
		} catch (Exception ex) {
			Logger.log("Error:" + ex.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * Both buttons share one RegisterDialogListener instance.
	 */
	void confirmMoveKey() {

		RegisterDialogListener registerDialogListener = new RegisterDialogListener(
				this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_move_key)
				.setPositiveButton(R.string.yes, registerDialogListener)
				.setNegativeButton(R.string.no, registerDialogListener).show();
	}

	
	/**
	 * Every RegisterThread gets this handler; RegisterHandler is built with this activity.
	 */
	final Handler handler = new RegisterHandler(this);

	/**
	 * Reads v_code, v_reqtime, v_sig and v_exp from the reply and returns true only when the code
	 * is "0" and the signature matches. A key shorter than five characters returns false without
	 * any message. An empty code means the server could not be reached.
	 */
	boolean handleResponse (String strResp)
	{
		try {
			String code = AppUtils.getXMLValueSafe(strResp, "v_code");
			String rtime = AppUtils.getXMLValueSafe(strResp, "v_reqtime");
			String respKey = AppUtils.getXMLValueSafe(strResp, "v_sig");
			String expiryDate ="";
			expiryDate = AppUtils.getXMLValueSafe(strResp, "v_exp");

			try {
				if (this.getLicense().length() < 5)
					return false;
			}catch (Exception ex)
			{
				return false;
			}

			if (AppUtils.isNullOrEmpty(code)) {
				AppUtils.showMessageDialog(
						this,
						getString(R.string.register_error),
						getString(R.string.reg_error_cannot_contact_server));
				return false;
			}

			if (code.compareTo("0") != 0) {
				// A non-numeric code makes parseInt throw, and the outer catch then shows the
				// exception text.
				int errCode = Integer.parseInt(code);
				
				showErrorDialog(errCode);
				// A rejected key clears the EX flag for keys that start with EX, and the general
				// license flag for all other keys.
				if (this.getLicense().substring(0, 2).compareTo("EX") == 0) {
					AppSettings.setEntValid(cacheHelper, false);
					
				}else {
					AppUtils.setLicenseValid (false);
				}
				return false;
			}

			boolean isValid =false;
			String expectedKey = "";
			
			// expected signature is derived from the device id and the request time
			if (AppUtils.isNullOrEmpty(rtime))
			{
				// When either value is missing, the two differ: a missing request time gives this
				// marker and a missing signature gives SIG_NULL, so the check fails.
				expectedKey = "SIG_CAL_NULL";
			}else
			{
				// The upper-cased device id has the request time appended, and eight substringKey
				// calls with fixed position and length pairs build the expected signature.
				// Changing any pair or their order changes the result.
				String text = AppUtils.getAndroidId(this).toUpperCase();
				String mixKey = rtime;
				text = text+mixKey;
				String final_guid = substringKey(text,3,4);
				final_guid +=substringKey(text,1,2);
				final_guid +=substringKey(text,2,1);
				final_guid +=substringKey(text,1,1);
				final_guid +=substringKey(text,1,4);
				final_guid +=substringKey(text,2,2);
				final_guid +=substringKey(text,1,3);
				final_guid +=substringKey(text,3,1);
				
				expectedKey= final_guid;
			}
			if (AppUtils.isNullOrEmpty(respKey))
			{
				respKey = "SIG_NULL";
			}
			String strKey = getLicense();
			if (respKey.compareTo(expectedKey) == 0)
			{
				isValid = true;
			}
			// EX keys store the code, key and email encrypted under the cache_ent settings and set
			// the EX flag; a failed signature clears that flag.
			if (strKey.substring(0, 2).compareTo("EX") == 0) {
				if (isValid)
				{
				cacheHelper.saveSetting("cache_ent0", "",
						cacheHelper.encrypt(code, AppUtils.getVcoItemsFolderName()));
				
				cacheHelper.saveSetting(
						"cache_ent1",
						"",
						cacheHelper.encrypt(
								this.getLicense(),
								AppUtils.getVcoItemsFolderName()));
				cacheHelper.saveSetting(
						"cache_ent2",
						"",
						cacheHelper.encrypt(this.getEmail(),
								AppUtils.getVcoItemsFolderName()));
				
				AppSettings.setEntValid(cacheHelper, true);
				}else
					AppSettings.setEntValid(cacheHelper, false);
				
			}else {
				// Other keys store the code, email and expiry encrypted, record the key through
				// AppSettings, and set the general license flag and expiry; a failed signature
				// clears the flag.
				if (isValid)
				{
				cacheHelper.saveSetting("cache0", "", cacheHelper.encrypt(code,AppUtils.getVcoItemsFolderName()));
				
				AppSettings.setCachedLicense(cacheHelper, this.getLicense());
				cacheHelper.saveSetting("cache2", "",
						cacheHelper.encrypt(this.getEmail(),AppUtils.getVcoItemsFolderName()));
				cacheHelper.saveSetting("cache4", "",
						cacheHelper.encrypt(expiryDate,AppUtils.getVcoItemsFolderName()));
				
				
					AppUtils.setLicenseValid(true);
					AppUtils.setLicenseExpiry (this.getLicense(),expiryDate);
					AppUtils.isAllDay = true;
				}else
				{
					AppUtils.setLicenseValid(false);
				}
			}
			
			// Only a matching signature writes main_id1, shows the success message with a restart
			// request, and relabels the button.
			if (isValid)
			{
			cacheHelper.saveSetting("main_id1", "", "1");
			
			AppUtils.showMessageDialog(
					this,
					getString(R.string.reg_success),
					getString(R.string.thank_you_used_vco)
							+ ".\n"+getString(R.string.please_restart));

			registered = true;
			submitButton.setText(R.string.close);
			return true;
			}else
			{
				AppUtils.showMessageDialog(
						this,
						getString(R.string.register_error),
						getString(R.string.reg_error_invalid_server_key));
				return false;
			}
		} catch (Exception ex) {
			// The outer catch also returns false, after showing the exception text in an error
			// dialog.
			Logger.log("Error:" + ex.getMessage());
			AppUtils.showMessageDialog(this, getString(R.string.register_error), ex.getMessage());
		}
		return false;
	}
	
	 void onSubmit()
	 {
		 if (validateInput() == true) {
			startRegister("R");
		}
	 }

		/**
		 * Prefills the email into both email fields and the key from the first two lines of
		 * vcokey.txt in the external storage root. A missing file or any read error leaves the
		 * fields empty.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			
			setContentView(R.layout.register);
			
			cacheHelper = new TaskDatabase(this);
			cacheHelper.openDatabase();

			emailEdit = (EditText) findViewById(R.id.et_email);
			retypeEmailEdit = (EditText) findViewById(R.id.et_retype_email);
			licenseEdit = (EditText) findViewById(R.id.et_license);
			
			String filePath = "";
			String strEmail = "";
			String strLicense = "";
			
			try {
				File path = Environment.getExternalStorageDirectory();
				File file = new File(path, "vcokey.txt");

				if (file.exists()) {

					filePath = file.getAbsolutePath();

					FileInputStream instream = new FileInputStream(filePath);
					InputStreamReader inputreader = new InputStreamReader(
							instream, "UTF-8");
					BufferedReader buffreader = new BufferedReader(inputreader);
					
					strEmail = buffreader.readLine();

					try {
						strLicense = buffreader.readLine();
						try {
							inputreader.close();
							instream.close();
						} catch (Exception ex) {
						}
					} catch (Exception ex) {
					}

				}
			} catch (Exception ex) {
			}

			emailEdit.setText(strEmail);
			retypeEmailEdit.setText(strEmail);
			licenseEdit.setText(strLicense);
			
			submitButton = (Button) findViewById(R.id.btn_submit);
			submitButton.setOnClickListener(new RegisterButtonListener(this));
			// Focus moves to the tv_email text view, which keeps it off the edit fields when the
			// screen opens.
			TextView tv = (TextView)findViewById(R.id.tv_email);
			tv.setFocusableInTouchMode(true);
			tv.requestFocusFromTouch();
			
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();

			try {
				// Closes the database opened in onCreate.
				if (cacheHelper != null)
				{
					cacheHelper.closeDatabase();
					cacheHelper = null;
				}
			} catch (Exception ex) {
			}
		}
}
