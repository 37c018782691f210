/*
 * Shows an action screen for one phone number: name, type and number at the top, then buttons to
 * call, send a text and add the number as a new contact, plus an optional prefilled SMS box.
 * onCreate reads CallName, Callphone, CallType, SMSText and rowid from the extras, then calls
 * buildContent once; each button gets a click listener built with this activity. A screen on/off
 * receiver stays registered until onDestroy. onResume asks for the password again when
 * ScreenReceiver reports that the screen was off, and result code 3 from a child activity is
 * passed on to the caller and closes this screen.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public class ContactCall extends VCOBaseActivity {
	
	LinearLayout titleLayout;
	
	LinearLayout buttonLayout;
	
	BroadcastReceiver screenReceiver;
	
	String callName;
	
	String phone;

	String smsText;

	String emptyText="";
	
	String emptyText2="";
	
	String callType;

	private ContactDatabase helper;

	private String statusText = "";
	
	/**
	 * Parsed from the rowid extra; -1 when it is missing or not a number.
	 */
	Long rowId;
	
	/**
	 * Opens ContactEdit in create mode with the number prefilled, using request code 0; its result
	 * returns through onActivityResult.
	 */
	final void openCreateContact(String mobile) {
		
		Intent intent=new Intent(this, ContactEdit.class);

		intent.putExtra("ACTION","CREATE");
		intent.putExtra("MOBILE",mobile);
			
		startActivityForResult(intent, 0);
		
	}

    /**
     * Called from onResume after the screen has been off.
     */
    private void bindHelper() {
    	
    	AppUtils.startPasswordLogin(this,helper);
    }
	
	/**
	 * Fills views from the contact_call layout, so it must run after setContentView. Name (22sp)
	 * and type (18sp) rows are added only when present.
	 */
	void buildContent()
	{

		LinearLayout mainLayout=(LinearLayout) findViewById(R.id.main_ll);

		if (AppUtils.isSyncModeAuto()) {
	            
				mainLayout.setBackgroundResource(R.drawable.mybackground);
				
		} 
		
		titleLayout=(LinearLayout)findViewById(R.id.contact_call_ll_title);
		
		buttonLayout=(LinearLayout)findViewById(R.id.contact_call_ll_button);
		
		TextView nameText=null;

		if (!AppUtils.isNullOrEmpty(callName)) {

	        nameText=new TextView(this);
	        nameText.setLines(1);
	        nameText.setPadding(5, 0, 0, 0);
	        nameText.setGravity(Gravity.CENTER_VERTICAL);
	        
	        nameText.setText(callName);
	        nameText.setTextSize(22);
        
	        titleLayout.addView(nameText);
	        
		}
        
		if (!AppUtils.isNullOrEmpty(callType)) {
	        
	        nameText=new TextView(this);
	        nameText.setLines(1);
	        nameText.setPadding(5, 0, 0, 0);
	        nameText.setGravity(Gravity.CENTER_VERTICAL);
	        
	        nameText.setText(callType);
	        nameText.setTextSize(18);
        
	        titleLayout.addView(nameText);
	        
		}

		// The number gets its own title row only when a name or type is shown, e.g. with only a
		// phone there are no title rows and the number appears just in the call button.
		if ((!AppUtils.isNullOrEmpty(callName) || !AppUtils.isNullOrEmpty(callType))&&!AppUtils.isNullOrEmpty(phone)) {
        
	        nameText=new TextView(this);
	        nameText.setLines(1);
	        nameText.setPadding(5, 0, 0, 0);
	        nameText.setGravity(Gravity.CENTER_VERTICAL);
	        
	        nameText.setText(phone);
	        nameText.setTextSize(18);
        
	        titleLayout.addView(nameText);
	        
		}
	    
		
		// Weight 1 lets each label take the spare width, pushing its icon to the right edge.
		LayoutParams elementParams=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1f);
		
	    LinearLayout callPrimaryButton=new LinearLayout(this);
	    callPrimaryButton.setPadding(5, 5, 5, 5);
	    callPrimaryButton.setOrientation(LinearLayout.HORIZONTAL);
	    
	    // Gray buttons in auto sync mode, dark ones otherwise; the same choice is repeated for all
	    // three buttons.
	    if (AppUtils.isSyncModeAuto()) {

				callPrimaryButton.setBackgroundResource(R.drawable.custom_button_gray);
	    	
	    } else {

			callPrimaryButton.setBackgroundResource(R.drawable.custom_button_dark);
	    	
	    }
	   
	    TextView callText = new TextView(this);
	    callText.setLines(1);
	    callText.setPadding(5, 0, 0, 0);
	    callText.setGravity(Gravity.CENTER_VERTICAL);
	  
	    callText.setText(getString(R.string.flag_call)+" "+phone);
	    callText.setTextSize(18);
	    
	    callText.setFocusableInTouchMode(true);

	    callPrimaryButton.addView(callText, elementParams);
       
        ImageView icon = new ImageView(this);

        icon.setBackgroundResource(R.drawable.voice);
        
        callPrimaryButton.addView(icon);
        
        callPrimaryButton.setOnClickListener(new CallPrimaryClickListener(this));

		LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		
	    mParams.setMargins(10, 5, 10, 5);

	    buttonLayout.addView(callPrimaryButton,mParams);
	    
	    LinearLayout callSecondaryButton=new LinearLayout(this);

	    if (AppUtils.isSyncModeAuto()) {

	    	callSecondaryButton.setBackgroundResource(R.drawable.custom_button_gray);
	    	
	    } else {

	    	callSecondaryButton.setBackgroundResource(R.drawable.custom_button_dark);
	    	
	    }

	    TextView callSecondaryText = new TextView(this);
	    callSecondaryText.setLines(1);
	    callSecondaryText.setPadding(5, 0, 0, 0);
	    callSecondaryText.setGravity(Gravity.CENTER_VERTICAL);
	    
	    callSecondaryText.setText(R.string.send_text_message);
	    callSecondaryText.setTextSize(18);
        
	    callSecondaryButton.addView(callSecondaryText,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1f));

	    ImageView iconSMS = new ImageView(this);

        iconSMS.setBackgroundResource(R.drawable.message);
    	
        callSecondaryButton.addView(iconSMS);
        
        callSecondaryButton.setOnClickListener(new CallSecondaryClickListener(this));
        
        mParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        
	    mParams.setMargins(10, 5, 10, 5);

	    buttonLayout.addView(callSecondaryButton,mParams);
	    
	    
	    LinearLayout callDialButton=new LinearLayout(this);

	    if (AppUtils.isSyncModeAuto()) {

	    	callDialButton.setBackgroundResource(R.drawable.custom_button_gray);

	    } else {

	    	callDialButton.setBackgroundResource(R.drawable.custom_button_dark);
	    	
	    }

	    TextView callDialText = new TextView(this);
	    callDialText.setLines(1);
	    callDialText.setPadding(5, 0, 0, 0);
	    callDialText.setGravity(Gravity.CENTER_VERTICAL);
	    
	    callDialText.setText(R.string.addtocontact);
	    callDialText.setTextSize(18);
        
	    callDialButton.addView(callDialText,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1f));

	    ImageView iconDial = new ImageView(this);

        iconDial.setBackgroundResource(R.drawable.contacts32);
    	
        callDialButton.addView(iconDial);

        callDialButton.setOnClickListener(new CallCreateContactClickListener(this));
	    
        mParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        
	    mParams.setMargins(10, 5, 10, 5);

	    buttonLayout.addView(callDialButton,mParams);
	    
	    // The SMS box is hidden when SMSText is absent or empty, and shown prefilled otherwise.
	    EditText smsEdit=(EditText) findViewById(R.id.contact_call_et_sms);
	    
	    if (AppUtils.isNullOrEmpty(smsText)) {
	    
	    	smsEdit.setVisibility(View.GONE);
	    	
	    } else {
	    
	    	smsEdit.setVisibility(View.VISIBLE);
	    	smsEdit.setText(smsText);
	    	
	    }
	    
	    // Focus is requested last, after all views exist, so the call label ends up focused.
	    callText.requestFocusFromTouch();

	}
	
	/**
	 * Closes with result 3 when the child returned 3, or when request 109 ended with anything
	 * other than RESULT_OK; a cancelled 109 therefore gives 3 to the caller. Other results, such
	 * as an OK from request 0, keep this screen open.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
		
        super.onActivityResult(requestCode, resultCode, intent);
        
		if (resultCode == 3 || (requestCode==109 && resultCode!=RESULT_OK)) {
        	
        	android.content.Intent intentR = new android.content.Intent();
        	setResult(3,intentR);
	    	
        	finish();	        	
        	
        }
        
    }	      
	  
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		  
		AppUtils.loadDateFormats(this);
		  
	    super.onCreate(savedInstanceState);
	    	
	    // A window feature must be requested before setContentView adds content.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		  
		setContentView(R.layout.contact_call);	
		
	      // The receiver is registered here and unregistered in onDestroy, so it is active for the
	      // whole life of the activity.
	      IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	      filter.addAction(Intent.ACTION_SCREEN_OFF);
	      screenReceiver = new ScreenReceiver();
	      registerReceiver(screenReceiver, filter);
	    
	      Bundle extras = getIntent().getExtras();
			
			if (extras!=null) {
		
				// Bundle.getString returns null for a missing key instead of throwing, so an
				// absent extra leaves its field null; the catch values apply only if reading
				// throws. buildContent checks the fields with isNullOrEmpty, which covers null and
				// empty.
				try{
		
					callName=extras.getString("CallName");
		    
				} catch(Exception e){
		    	
					callName = "";
		
				}
		    
				try{
			
					phone=extras.getString("Callphone");
		    
				} catch(Exception e){
		    	
					phone = "";
		
				}
		    
				try{
			
					callType=extras.getString("CallType");
		    
				} catch(Exception e){
		    	
					callType = "";
		
				}
				
				try{
					
					smsText=extras.getString("SMSText");
		    
				} catch(Exception e){
		    	
					smsText = "";
		
				}
				
				try{
					
					// Long.parseLong throws on null or non-numeric text, so a missing rowid
					// becomes -1.
					rowId=Long.parseLong(extras.getString("rowid"));
		    
				} catch(Exception e){
		    	
					rowId =-1L;
		
				}
				
			}
			
			buildContent();
	      
	  }

	  @Override
	  protected void onDestroy() {
	      
	      super.onDestroy();
	      try {
	          
	      	if (helper!=null) {
					
					helper.close();
					helper=null;
				
	      	}
	    	  
	        if (screenReceiver != null) {
	          
	            unregisterReceiver(screenReceiver);
	          
	        }
	          
	      }
	      catch (Exception e) {
	      }
	      
	  }
	  
      /**
       * The password check runs before super.onResume, and only when the screen was turned off.
       */
      @Override
      protected void onResume() {
          
          if (ScreenReceiver.wasScreenOff()) { 
          
              bindHelper();
              
          }
          
          super.onResume();
          
      }

	}
