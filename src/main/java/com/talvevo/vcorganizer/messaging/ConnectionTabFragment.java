/*
 * Drives the messaging connection tab: it binds the login, password and notification-address
 * fields, the connect button and switch, the status row and the profile picture, and keeps them in
 * step with the connection state. updateConnectionState is the hub: it stores the state code and
 * status text, derives serviceState, refreshes the status line and icon, then, once views exist,
 * sets the button label, shows the profile row only when connected and locks the text fields
 * unless disconnected. onResume replays the stored pair. Changing the profile picture runs through
 * activity results: pickPhoto (request 3) copies the chosen image to a temp file, startCrop
 * (request 5) crops it, and onActivityResult saves it as the vCard avatar.
 */
package com.talvevo.vcorganizer.messaging;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvevo.cropimagelib.CropImage;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;

public class ConnectionTabFragment extends Fragment {

    /**
     * Settings object from ChatSettings.getInstance; supplies the user id, server host and
     * notification address, and holds connectionListener while the views exist.
     */
    ChatSettings accountManager;
    EditText loginText;
    EditText notificationAddressText;
    EditText passwordText;
    ImageView statusButton;
    private Button connectButton;
    private TextView statusActionText;
    private TextView loginNameText;
    TextView messageStatusText;
    
    ConnectionSwitch connectionSwitch;
	/**
	 * Matches the initial connectionState of 1, so a fresh fragment treats the account as
	 * disconnected and offers the connect action.
	 */
	String serviceState = MainService.ACTION_CONNECT;
	
	private ImageView loginImage;
	private LinearLayout loginProfileLayout;

	// for login image file
	private File tempPhotoFile;
	/**
	 * Static, so the 12-hour profile refresh window is shared by every instance of this fragment
	 * in the process; null means no profile load has been scheduled yet.
	 */
	static Calendar profileLoadTime;
	
	// 1 = disconnected
	private int connectionState = 1;
	/**
	 * Last status text given to updateConnectionState, replayed by onResume together with
	 * connectionState.
	 */
	private String statusMessage = "";
	
	/**
	 * One listener per fragment, registered with accountManager in onCreateView.
	 */
	ConnectionTabListener connectionListener = new ConnectionTabListener(this);
	
    /**
     * Copies in 1024-byte chunks until read returns -1; a 2500-byte input is written as 1024, 1024
     * and 452 bytes. Neither stream is closed here, so the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }
    
    /**
     * Points tempPhotoFile into the account's buddy data folder, then opens the system image
     * picker, whose result returns to onActivityResult as request code 3. If the path lookup
     * throws, the error is only logged and the picker still opens, with tempPhotoFile keeping
     * whatever value it had.
     */
    final void pickPhoto() {
    	try {
    		// Need XMPP account ID to get the path.
    		String acctId= accountManager.getUserId();
    		String path= MessageHelper.getBuddyDataPath(getActivity(), acctId);
    		tempPhotoFile = new File(path + "/temp_photo.jpg");
    	}
    	catch (Exception ex) {
    		Logger.log("Get mFileTemp Error:" + ex.getMessage());
    	}
    
    	Intent intent = new Intent(Intent.ACTION_PICK);
    	intent.setType("image/*");
    	startActivityForResult(intent, 3); 
    }
    
    /**
     * Passes the temp file path to the crop screen with a 96 by 96 aspect, that is a square; the
     * outcome returns to onActivityResult as request code 5.
     */
    private void startCrop(){
    	Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", tempPhotoFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 96);
        intent.putExtra("aspectY", 96);
        startActivityForResult(intent, 5);
    }
    
    /**
     * Shows the stored buddy image for the logged-in user, or the default drawable when none is
     * found, and sets the name label from MessageHelper.emptyBuddy. Any failure is logged and
     * leaves the views as they were.
     */
    final void loadProfileImage() {
    	try {
    		Bitmap bmp= BuddyViews.loadBuddyImage(getActivity().getBaseContext(), accountManager.getUserId());
    		if (bmp == null) {
    			loginImage.setImageResource(R.drawable.buddy_default);
    		}
    		else {
    			loginImage.setImageBitmap(bmp);
    		}
    		loginNameText.setText(MessageHelper.emptyBuddy.getDisplayName());
    	}
    	catch (Exception ex) {
    		Logger.log("GetProfileImage Error:" + ex.getMessage());
    	}
    }
    
    /**
     * State codes are 1 disconnected, 2 connecting, 3 connected, 4 disconnecting and 5 or 6
     * waiting to reconnect; any other value throws IllegalStateException, but only after the
     * stored fields, status text and icon have already been updated.
     */
    public void updateConnectionState(int connectionState, String statusMessage) {
    	this.connectionState= connectionState;
    	this.statusMessage= statusMessage;
    	
		// Only state 1 offers connecting; every other code, the transitional ones included, maps
		// to the disconnect action.
		if (connectionState == 1) {
			serviceState= MainService.ACTION_CONNECT;
		}
		else {
			serviceState= MainService.ACTION_DISCONNECT;
		}

		if (statusActionText != null) {
			statusActionText.setText(statusMessage);
		}
		// These run before the view check below; updateStatusIcon catches its own exceptions, so a
		// call made before onCreateView does not fail here.
		onStateUpdated();
		updateStatusIcon();
	    // connectButton is assigned in onCreateView, so null means the views are not built yet and
	    // the view updates below are skipped.
	    if (connectButton == null) {
	    	return;
	    }
        
        switch (connectionState) {
        case 1: // disconnected
        	connectButton.setText(R.string.panel_connection_button_connect);
			loginProfileLayout.setVisibility(LinearLayout.GONE);
            break;
        case 3: // connected
        	connectButton.setText(R.string.panel_connection_button_disconnect);
			loginProfileLayout.setVisibility(LinearLayout.VISIBLE);
			
			// if first time or 12 hours has passed.
		   	try {
		   		// 43200000 ms is 12 × 60 × 60 × 1000. Example: a profile loaded at 08:00 and a
		   		// reconnect at 15:00 gives 7 hours, so the cached display-name preference is
		   		// applied instead of scheduling ProfileLoadRunnable 500 ms later.
		   		if (profileLoadTime == null || (Calendar.getInstance().getTimeInMillis() - profileLoadTime.getTimeInMillis()) > 43200000) {
		   			Handler loadProfileHandler = new Handler();
					loadProfileHandler.postDelayed(new ProfileLoadRunnable(this), 500);
		   		}
		   		else {
		   			MessageHelper.emptyBuddy.setName(MessageHelper.getPrefString(getActivity(), MessageHelper.emptyBuddy.getUserId(), "login_displayname", MessageHelper.emptyBuddy.getDisplayName()));
		   		}
		   		// Reset in both branches, so the window restarts even when only the cached name
		   		// was used.
		   		profileLoadTime = Calendar.getInstance();
		   	}
		   	catch (Exception ex) {
		   		Logger.log("xmppMgr load login profile error:" + ex.getMessage());
		   	}
		   	// Runs on every connected update, showing the stored picture and name at once, even
		   	// when a fresh profile load has just been scheduled.
		   	loadProfileImage();
            break;
        case 2: // connecting
        	connectButton.setText(R.string.panel_connection_button_connecting);
			loginProfileLayout.setVisibility(LinearLayout.GONE);
            break;
        case 4: // disconnecting
        	connectButton.setText(R.string.panel_connection_button_disconnecting);
			loginProfileLayout.setVisibility(LinearLayout.GONE);
            break;
        case 5: // waiting to reconnect
        	connectButton.setText(R.string.panel_connection_button_waiting);
			loginProfileLayout.setVisibility(LinearLayout.GONE);
            break;
        case 6: // waiting to reconnect
        	connectButton.setText(R.string.panel_connection_button_waiting);
			loginProfileLayout.setVisibility(LinearLayout.GONE);
            break;
        default:
            throw new IllegalStateException();
        }
    	
        // Shown in every state before the enable rules apply.
        notificationAddressText.setText(accountManager.getNotifiedAddress().getValue());
        
        // With serviceState derived as above, the fields are editable only while disconnected;
        // otherwise login, address and password are locked and the button stays usable while
        // serviceState is the disconnect action.
        if (serviceState.equals(MainService.ACTION_CONNECT)) {
        	connectButton.setEnabled(true);
        	loginText.setEnabled(true);
        	notificationAddressText.setEnabled(true);
        	passwordText.setEnabled(true);
        }
        else {
        	connectButton.setEnabled(serviceState.equals(MainService.ACTION_DISCONNECT));
        	loginText.setEnabled(false);
        	notificationAddressText.setEnabled(false);
        	passwordText.setEnabled(false);
        }
    }
	
	// called after the connection state is updated.
	public void onStateUpdated() {
		
	}

	// check if the xmpp account uses the google talk server.
	boolean isGoogleTalkServer() {
		// A null server host counts as the Google Talk server; the host is lower-cased before
		// comparing, and any exception answers false.
		try {
			String server= accountManager.serverHost;
		    return (server == null || server.toLowerCase().compareTo("talk.google.com") == 0);
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	//-----------------------------------------------   
	// setting message status.  
	//-----------------------------------------------   
	public void showStatusDialog() {  
	    // The dialog body is built in code: a message field followed by four rows, each a status
	    // icon beside a radio button.
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
	    builder.setTitle(R.string.label_status);  
	    
	    LinearLayout ll= new LinearLayout(getActivity());
	    ll.setPadding(10, 10, 10, 20);
	    ll.setOrientation(LinearLayout.VERTICAL);
	
	    final EditText stat_message = new EditText(getActivity());
	    stat_message.setHint(R.string.status_message);
	    
	    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.FILL_PARENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(20, 10, 20, 20);
		
		ll.addView(stat_message, textParams);
		
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.FILL_PARENT);
		imageParams.setMargins(10, 15, 0, 15);
				
		LinearLayout llAvail= new LinearLayout(getActivity());
		llAvail.setGravity(Gravity.CENTER_VERTICAL);
		ImageView imgAvail= new ImageView(getActivity());
		imgAvail.setImageResource(R.drawable.buddy_available);
	    final RadioButton rbAvailable = new RadioButton(getActivity());
	    rbAvailable.setText(R.string.status_available);
	    llAvail.addView(imgAvail, imageParams);
	    llAvail.addView(rbAvailable);
	    ll.addView(llAvail);

		LinearLayout llAway= new LinearLayout(getActivity());
		llAway.setGravity(Gravity.CENTER_VERTICAL);
		ImageView imgAway= new ImageView(getActivity());
		imgAway.setImageResource(R.drawable.buddy_away);
	    final RadioButton rbAway = new RadioButton(getActivity());
	    rbAway.setText(R.string.status_away);
	    llAway.addView(imgAway, imageParams);
	    llAway.addView(rbAway);
	    ll.addView(llAway);

		LinearLayout llDnd= new LinearLayout(getActivity());
		llDnd.setGravity(Gravity.CENTER_VERTICAL);
		ImageView imgDnd= new ImageView(getActivity());
		imgDnd.setImageResource(R.drawable.buddy_busy);
	    final RadioButton rbDnd = new RadioButton(getActivity());
	    rbDnd.setText(R.string.status_dnd);
	    llDnd.addView(imgDnd, imageParams);
	    llDnd.addView(rbDnd);
	    ll.addView(llDnd);
	    
		LinearLayout llOffline= new LinearLayout(getActivity());
		llOffline.setGravity(Gravity.CENTER_VERTICAL);
		ImageView imgOffline= new ImageView(getActivity());
		imgOffline.setImageResource(R.drawable.buddy_offline);
	    final RadioButton rbOffline = new RadioButton(getActivity());
	    rbOffline.setText(R.string.status_offline);
	    llOffline.addView(imgOffline, imageParams);
	    llOffline.addView(rbOffline);
	    ll.addView(llOffline);
	
	    // Each listener receives its own radio button first, then the other three, then the
	    // message field.
	    rbAvailable.setOnCheckedChangeListener(new StatusAvailableListener(this, rbAvailable, rbAway, rbDnd, rbOffline, stat_message));  
	    rbAway.setOnCheckedChangeListener(new StatusAwayListener(this, rbAway, rbAvailable, rbDnd, rbOffline, stat_message)); 
	    rbDnd.setOnCheckedChangeListener(new StatusDndListener(this, rbDnd, rbAvailable, rbAway, rbOffline, stat_message)); 
	    rbOffline.setOnCheckedChangeListener(new StatusOfflineListener(this, rbOffline, rbAvailable, rbAway, rbDnd, stat_message)); 
	    
	    // State codes 0, 1, 3 and 5 preselect available, away, do-not-disturb and offline; any
	    // other state leaves no button checked.
	    if (MessageHelper.emptyBuddy.getState() == 0) {
	    	rbAvailable.setChecked(true);
	    }
	    
	    if (MessageHelper.emptyBuddy.getState() == 1) {
	    	rbAway.setChecked(true);
	    }
	    
	    if (MessageHelper.emptyBuddy.getState() == 3) {
	    	rbDnd.setChecked(true);
	    }
	    
	    if (MessageHelper.emptyBuddy.getState() == 5) {
	    	rbOffline.setChecked(true);
	    }
	    // A blank stored status message is shown as an empty field.
	    stat_message.setText((MessageHelper.isBlank(MessageHelper.emptyBuddy.getStatusMessage()))? "" : MessageHelper.emptyBuddy.getStatusMessage());
	    
	    builder.setView(ll);
	    
	    // The OK handler gets the message field and all four buttons, so the chosen status is read
	    // only when OK is pressed.
	    builder.setPositiveButton(R.string.ok, new StatusOkListener(this, stat_message, rbAvailable, rbAway, rbDnd, rbOffline));
	    builder.setNegativeButton(R.string.cancel, new StatusCancelListener(this));
	
	    builder.show();  
	}
	
	// change status icon depending on the status that is set.
	void updateStatusIcon() {
	    // When connected, a non-blank status message is shown instead of the state label; states
	    // 5, 3 and 1 read offline, do-not-disturb and away, and anything else reads available.
	    // When not connected, the offline icon and label are shown whatever the stored state.
	    // Exceptions, such as those from views not yet created, are discarded.
	    try {
	    	if (MessageHelper.isConnected(getActivity())) {
		    	String msg= MessageHelper.emptyBuddy.getStatusMessage();
		    	if (MessageHelper.isBlank(msg)) {
		    		if (MessageHelper.emptyBuddy.getState() == 5) {
		    			messageStatusText.setText(getString(R.string.status_offline));
		    		}
		    		else if (MessageHelper.emptyBuddy.getState() == 3) {
		    			messageStatusText.setText(getString(R.string.status_dnd));
		    		}
		    		else if (MessageHelper.emptyBuddy.getState() == 1) {
		    			messageStatusText.setText(getString(R.string.status_away));
		    		}
		    		else {
		    			messageStatusText.setText(getString(R.string.status_available));
		    		}
		    	}
		    	else {
		    		messageStatusText.setText(msg);
		    	}
		    	statusButton.setBackgroundResource (BuddyViews.getAvailabilityIcon(MessageHelper.emptyBuddy.getState()));
	    	}
	    	else {
	    		statusButton.setBackgroundResource (R.drawable.buddy_offline);
	    		messageStatusText.setText(getString(R.string.status_offline));
	    	}
	    }
	    catch (Exception ex) {
    	}
	}
	
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        
        Logger.log("onActivityResult in ConnectionTabFragment requestCode:" + requestCode);
        Logger.log("onActivityResult in ConnectionTabFragment resultCode:" + resultCode);
        // Request 3 is the picker result from pickPhoto; data.getData() is the content URI of the
        // chosen image, whose bytes go into tempPhotoFile.
        if(requestCode == 3){
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try{
	    	     inputStream = getActivity().getContentResolver().openInputStream(data.getData());
	    	     fileOutputStream = new FileOutputStream(tempPhotoFile);
	    	     copyStream(inputStream, fileOutputStream);
	    	     // Both streams are closed before startCrop so the temp file is fully written when
	    	     // the crop screen reads it; the finally block closes them again quietly, which
	    	     // covers the failure paths.
	    	     fileOutputStream.close();
	    	     inputStream.close();
	    	     startCrop();
           }
           catch (Exception e) {
        	   Logger.log("Error while creating temp file Error:" + e.getMessage());
           }
           finally {
        	   IOUtils.closeQuietly(fileOutputStream);
        	   IOUtils.closeQuietly(inputStream);
           }
        }
        
        if(requestCode == 5){
            try {
		    	// Without an image-path extra the crop result is ignored and the temp file is left
		    	// in place.
		    	if(data.getStringExtra("image-path")==null){
		    		
		                  return;
		          }
           
		          // Decodes the temp file whose path was given to the crop screen and scales it to
		          // exactly 96 by 96 pixels without filtering.
		          Bitmap bitmap = BitmapFactory.decodeFile(tempPhotoFile.getAbsolutePath());
		          bitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, false);
		          
		          ByteArrayOutputStream stream = new ByteArrayOutputStream();
		          // JPEG at quality 100; these bytes become the avatar.
		          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		          byte[] byteArray = stream.toByteArray();
		          
		          Logger.log("mFileTemp.toURI().toURL():" + tempPhotoFile.toURI().toURL());
		          
		          XmppConnectionHolder xmppMgr = XmppConnectionHolder.getInstance(getActivity());
		          
		          org.jivesoftware.smackx.packet.VCard vCard = new org.jivesoftware.smackx.packet.VCard();//Prepare needed information
		          // The current vCard is loaded from the connection before setAvatar, so the card
		          // saved back carries its other fields along with the new picture.
		          vCard.load(xmppMgr.getConnection());
		          vCard.setAvatar(byteArray);
		          vCard.save(xmppMgr.getConnection());
		          
		          Logger.log("Image Save");
		          
		          // Recycled only after compression has produced byteArray, which is all the later
		          // steps need.
		          bitmap.recycle();
		          // Reloads the user's own vCard profile into emptyBuddy, then refreshes the
		          // picture and name and deletes the temp file.
		          BuddyViews.loadVCardProfile(getActivity(), MessageHelper.emptyBuddy.getUserId(), MessageHelper.emptyBuddy);
		          
		          loadProfileImage();
		          File file2 = new File(tempPhotoFile.getAbsolutePath());
		          file2.delete(); 
	         }catch (Exception e) {
	        	Logger.log("Crop Image Error:" + e.getMessage());
	         }
        }
    }  	 
	
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.log("ConnectionTabFragment onCreateView");

        View v = inflater.inflate(R.layout.chat_tab_connection, container, false);
        
        // Taken from the inflated view's context; every later accountManager call in this class
        // depends on it being set here.
        accountManager = ChatSettings.getInstance(v.getContext());
        loginText = (EditText)v.findViewById(R.id.editTextLogin);
        notificationAddressText = (EditText)v.findViewById(R.id.editTextNotificationAddress);
        passwordText = (EditText)v.findViewById(R.id.editTextPassword);
        statusButton = (ImageView)v.findViewById(R.id.buttonStatus);

        connectButton = (Button)v.findViewById(R.id.buttonConnect);
        statusActionText = (TextView)v.findViewById(R.id.statusAction);
        loginNameText = (TextView)v.findViewById(R.id.tvLoginName);
        messageStatusText = (TextView)v.findViewById(R.id.tvMessageStatus);
        loginProfileLayout = (LinearLayout)v.findViewById(R.id.ll_login_profile);
        // Hidden until an update with state 3 shows it.
        loginProfileLayout.setVisibility(LinearLayout.GONE);
        
        connectionSwitch= new ConnectionSwitch(v, R.id.switchConnection);
        
    	loginImage= (ImageView)v.findViewById(R.id.imgLoginImage);
        
        // Registered, then disabled straight away; the matching removal is in onDestroyView.
        accountManager.addListener(connectionListener);  
        connectionListener.setEnabled(false);
        
        setHasOptionsMenu(true);
        
        // start message service.
        if (connectionSwitch.isChecked() &&
    			AppUtils.isNetworkAvailable(getActivity().getBaseContext())) {
    		// The message service is started on creation only when the switch is already on and a
    		// network is available.
    		SyncMessageSender.startMessageService(getActivity().getBaseContext(), MainService.ACTION_CONNECT);
    	}
        
        // Every click and switch handler is a separate class holding this fragment.
        connectionSwitch.setOnCheckedChangeListener(new ConnectionSwitchListener(this));
        
        loginImage.setOnClickListener(new PhotoClickListener(this));
        
		LinearLayout tabStatus= (LinearLayout)v.findViewById(R.id.ll_status);
		tabStatus.setBackgroundResource(R.drawable.buttonimg);
        tabStatus.setOnClickListener(new StatusLayoutClickListener(this));
        
        connectButton.setOnClickListener(new ConnectClickListener(this));
        
        return v;
    }

	@Override
	public void onDestroyView() {
		// Must mirror the addListener call in onCreateView, or the manager keeps
		// referring to this fragment after its views are gone.
		accountManager.removeListener(connectionListener);
		Logger.log("ConnectionTabFragment onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		Logger.log("ConnectionTabFragment onResume");
		super.onResume();
        
        // Replays the last stored state; before any update this is 1 with empty text, which gives
        // the disconnected layout.
        updateConnectionState(connectionState, statusMessage);
	}
}
