/*
 * Lets the user pick a Google account from those on the device whose names look like email
 * addresses, each shown as a radio button with its last task sync time. onCreate reads the ACCOUNT
 * extra, opens the contact database and calls populateAccounts. populateAccounts preselects that
 * account, or else the first listed one, and stores the choice in selectedAccount. The auto-sync
 * checkbox, the radio buttons and the later and continue rows are wired to listeners built with
 * this activity, and the database is released in onDestroy.
 */
package com.talvevo.vcorganizer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class SelectGoogleAccount extends Activity {

    ContactDatabase contactDatabase;
    /**
     * Starts from the ACCOUNT extra; populateAccounts replaces it with the tag of the preselected
     * button whenever at least one account is listed.
     */
    String selectedAccount = null;
    
    /**
     * Load list of google accounts into select list
     */
    private void populateAccounts() {
    	try
    	{
    		// The checkbox shows only when Google Tasks sync is set up in the database, and then
    		// reflects the stored auto-sync setting.
    		CheckBox chkSyncOnStart = (CheckBox)findViewById(R.id.chk_autosync);
    		if(NetworkUtils.isSyncGoogleTask(contactDatabase)) {
    			chkSyncOnStart.setVisibility(View.VISIBLE);
    			chkSyncOnStart.setOnClickListener(new GoogleAccountCheckListener(this));
    			chkSyncOnStart.setChecked(NetworkUtils.isGoogleTasksAutoSync(contactDatabase));
    		}
    		else {
    			chkSyncOnStart.setVisibility(View.GONE);
    		}
			LinearLayout layout = (LinearLayout)findViewById(R.id.ll_accounts);
			// Cleared first so that a repeated call does not add a second radio group.
			layout.removeAllViews();
			
		    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
    		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		    RadioGroup radioGroup = new RadioGroup(this);
		    radioGroup.setOrientation(LinearLayout.VERTICAL);
		    								
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
																	  android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		    params.setMargins(0, 0, 0, 10);
		    int count=0;
		    RadioButton rbSelected = null; 
		    SimpleDateFormat sdf = new SimpleDateFormat(AppUtils.dateTimeFormat);
		    
	        for (Account account : accounts) {
	            // Accounts whose names fail the email pattern are skipped and do not advance
	            // count.
	            if (emailPattern.matcher(account.name).matches()) {
	    			Logger.log(""+count+") onCreate possibleEmail:"+account.name+"  Type:"+account.type);	    			
	    			String text = account.name;
	    			String accountName = account.name;
	    			//Add last sync time
	    			String timestr = contactDatabase.getSetting("LASTSYNC-ANY-" + accountName,
	    					"tasks",
	    					"");
	    			// A stored time that fails to parse is logged, and the button still appears
	    			// without the second line.
	    			try {
	    				if(!AppUtils.isNullOrEmpty(timestr)) {
	    					Calendar lastSync = AppUtils.parseDate(timestr);
	    					String syncedDate = sdf.format(lastSync.getTime());
	    					text += "\n"+this.getString(R.string.last_sync_time)+": "+syncedDate;
	    				}
	    			}catch(Exception e) {
	    				Logger.log("Load last sync time Error:"+e.getMessage());
	    			}
	    			RadioButton rb = new RadioButton(this);
	    			rb.setText(text);
	    			rb.setTag(accountName);
	    			// Two-line labels are top-aligned against the radio circle.
	    			if(!AppUtils.isNullOrEmpty(timestr)) {
	    				rb.setGravity(Gravity.TOP);
	    			}

    				// Example: with two listed accounts and ACCOUNT equal to the second one's
    				// name, the first becomes the default and the second then replaces it; with an
    				// ACCOUNT that matches neither, the first stays selected.
    				if(count==0) {
    					rbSelected = rb;
    				}
    				
    				if(selectedAccount!=null && selectedAccount.compareTo(accountName)==0) {
    					rbSelected = rb;
    				}    				
    				
	    			rb.setOnClickListener(new GoogleAccountRadioListener(this));
	    			radioGroup.addView(rb, params);
	    			count++;
	            }
	        }
	        if(rbSelected!=null) {
	        	selectedAccount = (String)rbSelected.getTag();
	        }
		    
	        layout.addView(radioGroup);
		    
	        // Checking happens after the buttons are in the group, which gives any child without
	        // an id one when it is added.
	        if(rbSelected!=null) {
	        	radioGroup.check(rbSelected.getId());
	        }
	        LinearLayout layoutClose = (LinearLayout)findViewById(R.id.ll_later);
	        layoutClose.setOnClickListener(new GoogleAccountCancelListener(this));
	        
	        LinearLayout layoutNext = (LinearLayout)findViewById(R.id.ll_continue);
	        layoutNext.setOnClickListener(new ContinueClickListener(this));
    	}
    	catch(Exception e) {
    		Logger.log("LoadAccounts Error:"+e.getMessage());
    	}
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	AppUtils.promptLicense(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_select_account);
        

        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            try
            {
            	selectedAccount = bundle.getString("ACCOUNT");
            }
            catch(Exception e) {
            	selectedAccount = null;
            }        
        }
        
        // Opened before populateAccounts, which reads settings from it.
        contactDatabase = new ContactDatabase(this);
        contactDatabase.open();
        populateAccounts();
	}

	@Override
	protected void onDestroy() {
		// Any error while releasing is ignored.
		super.onDestroy();
		try {
    		if(contactDatabase!=null) {
    			contactDatabase.release();
    			contactDatabase=null;
    			Logger.log("SelectGoogleSync, db is released");
    		}
		}
		catch(Exception e) {
		}
		
	}
}
