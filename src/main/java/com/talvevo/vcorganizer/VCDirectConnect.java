/*
 * Screen for finding, pairing and syncing with nearby devices over encrypted UDP. onCreate opens
 * the device database, builds two lists (paired clients loaded from the database, available
 * clients from discovery), marks V2vSyncHelper busy and starts PairingListenerTask. waitForMessage
 * and sendV2VMessage carry the encrypted datagrams, both through the one cipher. Pairing dialogs
 * hand the client to listener classes; sendPairingResult reports the outcome, and acceptClient
 * stores an accepted peer via addMachine, which refreshes both lists. onDestroy stops the listener
 * and starts the background server if needed before closing the database.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvevo.vcorganizer.messaging.AesCrypto;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class VCDirectConnect extends Activity {
    Context context;
    ListView pairedList = null;
    ListView availableList = null;

	boolean scanning = false;
	Button scanButton = null;
	ProgressBar progressBar = null;

	ClientListAdapter availableAdapter = null;
    ClientListAdapter pairedAdapter = null;
	ActionBarHelper header;

	BroadcastReceiver screenReceiver;
	ContactDatabase deviceDatabase;
	PairingListenerTask listenerTask = null;

	/**
	 * stopPairingListener closes this socket, which makes a receive blocked on it throw.
	 */
	DatagramSocket listenSocket = null;

	/**
	 * Encrypts every outgoing message in sendV2VMessage and decrypts every incoming one in
	 * waitForMessage.
	 */
	AesCrypto cipher = null;
	LinearLayout availableLayout = null;

	private final BroadcastReceiver refreshReceiver = new SyncRefreshReceiver(
			this);
	final Handler uiHandler = new DirectConnectHandler(this);

	@Override
	public void onCreate( Bundle savedInstanceState)
    {
    	AppUtils.promptLicense(this);
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Logger.log("VCDirectConnect onCreate");
        // Built before anything sends or receives, since both message methods use it without a
        // null check.
        cipher=new AesCrypto("V2V_KEY_PLACEHOLDER");
        this.context = this;
        setContentView(R.layout.direct_access);
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, intentFilter);

		// Opened before setView, which loads the paired clients from it, and before the listener
		// starts.
		deviceDatabase = new ContactDatabase(this);
        deviceDatabase.open();
        // Discovery results from an earlier visit are dropped, so the available list starts empty.
        V2vSyncHelper.clearAvailableClients();
        setView();

        // Stays true for the life of this activity and is cleared in onDestroy.
        V2vSyncHelper.busy = true;
        startPairingListener();

		try {
			IntentFilter f = new IntentFilter(V2vSyncHelper.refreshAction);
			registerReceiver(refreshReceiver, f);
		} catch (Exception e) {
			Logger.log("register refresh_sync Error:" + e.getMessage());
		}

		// Shows at most one pending status string, the discovery service name taking priority, and
		// clears it so it appears only once.
		if (V2VDiscoverService.serviceName != null) {
			Toast.makeText(this,V2VDiscoverService.serviceName, Toast.LENGTH_LONG).show();
			V2VDiscoverService.serviceName = null;
		} else {
			if (V2VServerService.serverAddress != null) {
				Toast.makeText(this,V2VServerService.serverAddress, Toast.LENGTH_LONG).show();
				V2VServerService.serverAddress = null;
			}

		}
		startAutoSync();
    }
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener stops first; busy and running are then cleared.
        stopPairingListener();
        V2vSyncHelper.busy = false;
        V2vSyncHelper.running = false;

        // Runs while deviceDatabase is still open; the database is closed only further down.
        V2vSyncHelper.startServerIfNecessary(deviceDatabase);
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			Logger.log("unregister refresh_sync Error:" + e.getMessage());
		}

        try {
			if (deviceDatabase != null) {
            	// Nulling the field after close keeps the database from being closed a second
            	// time.
            	deviceDatabase.close();
            	deviceDatabase = null;
			}
			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
			}
        } catch (Exception e) {}
    	
    }

    @Override
    protected void onResume()
    {        
        // Asks for the password again when the screen went off meanwhile; ScreenReceiver tracks
        // this through the filter registered in onCreate.
        if (ScreenReceiver.wasScreenOff())
            AppUtils.startPasswordLogin(this, deviceDatabase);
        super.onResume();
    }
    
    // start the pairing listener task
    void startPairingListener() {
    	// A new task is built on each call, because a started task cannot be executed again.
    	listenerTask = new PairingListenerTask(this);
	   	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	   		TaskExecutor.executeTask(listenerTask);
	   	} else {
	   		listenerTask.execute((Void[])null);
	   	}    	
    }

    // stop the pairing listener task and close its socket
    private void stopPairingListener() {
		try {
	    	Logger.log("StopParingListener");
	    	// Closing the socket first lets a blocked receive in the listener end; if listenerTask
	    	// is null, cancel throws and the error is only logged.
	    	if (listenSocket != null)
	    		listenSocket.close();
	    	listenerTask.cancel(true);
	    	listenerTask = null;
	    } catch (Exception e) {
	    	Logger.log("StopParingListener close socket Error:" + e.getMessage());
	    }
       
    }
    
    private void setActivityHeader() {
        header = new ActionBarHelper();
        LinearLayout headerLayout = (LinearLayout) this.findViewById(R.id.ll_activity_header);
        Display display = this.getWindowManager().getDefaultDisplay();
        headerLayout.addView(header.createBar(this, R.drawable.pair64, getString(R.string.lb_direct_connect), 
        		display.getWidth(), display.getHeight(), false));
		try {
			// The header's left button is handled by CloseScanClickListener.
			header.getLeftButton().setOnClickListener(new CloseScanClickListener(this));
	
		} catch (Exception e) {
			Logger.log("setActivityHeader SetBack Error:" + e.getMessage());
		}  	    	

    }

	private void startAutoSync() {
		try {
			// Each call starts another status thread on pairedAdapter, so setView must have built
			// the adapter; onCreate calls this last and addMachine calls it after each pairing.
			CheckStatusThread statusThread = new CheckStatusThread(this, pairedAdapter);
			statusThread.start();
		} catch (Exception e) {
		}
	}

    void setView() {
    	// All setup shares one try: if a lookup fails, the views after it stay unset and the error
    	// is only logged.
    	try {
	        setActivityHeader();
	        
	        LinearLayout ll = (LinearLayout)findViewById(R.id.main_ll);
	        ll.setBackgroundColor(Color.WHITE);
	        AppUtils.setMainFrameSize(this, ll);
	        
	        progressBar = (ProgressBar)findViewById(R.id.pb_scan);
	        progressBar.setVisibility(View.GONE);
	        
	       // paired devices list
	        pairedList = (ListView) findViewById(R.id.lv_paried_devices);
	        pairedList.setDivider(null); 
	        pairedList.setDividerHeight(0); 
	        pairedList.setCacheColorHint(Color.TRANSPARENT);
	        
	
	        pairedAdapter = new ClientListAdapter(this, this); 
	        // Only the paired list gets sync enabled; items in the available list are used for
	        // pair requests.
	        pairedAdapter.enableSync();
	        pairedList.setAdapter(pairedAdapter);
	        pairedAdapter.setListener(new ClientItemActionListener(this));
	
	        pairedAdapter.setClients(V2vSyncHelper.loadPairedClients(deviceDatabase));
	        	        
	        availableList = (ListView) findViewById(R.id.lv_available_devices);
	        availableList.setDivider(null); 
	        availableList.setDividerHeight(0); 
	        availableList.setCacheColorHint(Color.TRANSPARENT);
	        availableAdapter = new ClientListAdapter(this, this);
	        availableList.setAdapter(availableAdapter);

	        availableLayout = (LinearLayout)findViewById(R.id.ll_available_devices);
	        // Hidden at first; nothing in this class shows it again.
	        availableLayout.setVisibility(View.GONE);
	        
	        availableList.setOnItemClickListener(new ClientPairRequestListener(this));
	
	        TextView tv = (TextView)findViewById(R.id.tv_mydevice);
	        tv.setText(AppUtils.getDeviceName(this));

	        CheckBox visibleToAll = (CheckBox)findViewById(R.id.chk_visible);
	        // Checked only when the server service has started and sync is running; otherwise the
	        // box keeps its layout state.
	        if (V2VServerService.started && V2vSyncHelper.running)
	        	visibleToAll.setChecked(true);
	        visibleToAll.setOnClickListener(new VisibleToAllCheckListener(this));
	        
	        scanButton = (Button)findViewById(R.id.btn_scan);
	        scanButton.setOnClickListener(new ScanToggleClickListener(this));
    	} catch (Exception e) {
			Logger.log("Set View Error:" + e.getMessage());
		}
        
    }

    void startDiscovery() {
    	try {
	    	// Switches the UI to scanning, then leaves the polling to ConnectionPollThread, off
	    	// the UI thread.
	    	progressBar.setVisibility(View.VISIBLE);
	    	scanning = true;
	    	scanButton.setText(R.string.lb_stop);
	    	
	    	ConnectionPollThread pollThread = new ConnectionPollThread(this);
	    	pollThread.start();
	    	
    	} catch (Exception e) {
    		Logger.log("SendDiscoverMessage Error:" + e.getMessage());
    	}
    	
    }
    
    

    

    /**
     * Builds the message as a run of tagged fields, encrypts the whole text and sends it as one
     * datagram to destAddress on V2vConfig.broadcastPort. The content field is added only when it
     * is non-empty. Returns true once the packet is sent, false on any exception, including an
     * address that cannot be resolved.
     */
    boolean sendV2VMessage(ReceivedMessage message, String destAddress, DatagramSocket socket) {
    	try {
    		Logger.log("SendV2VMessage:" + destAddress);
    		String data = AppUtils.wrapXMLField("v2v_action_code", message.actionCode);
    		data += AppUtils.wrapXMLField("vv_duid", NetworkUtils.getDeviceUniqueId(deviceDatabase));
    		data += AppUtils.wrapXMLField("machine_display_name", AppUtils.getDeviceName(context));
			data += AppUtils.wrapXMLField("device_id",AppUtils.getAndroidId(context));
    		data += AppUtils.wrapXMLField("mlocal_ip", AppUtils.getDefaultFieldValue());
			if (!AppUtils.isNullOrEmpty(message.content))
				data += AppUtils.wrapXMLField("v2v_msg_content", message.content);
    		// The encrypted text goes out as bytes in the platform default charset, and
    		// waitForMessage decodes with that same default.
    		byte[] buff = cipher.encrypt(data).getBytes();
    		DatagramPacket p = new DatagramPacket(buff, buff.length, InetAddress.getByName(destAddress), V2vConfig.broadcastPort);
			socket.send(p);
			return true;
    	} catch (Exception e) {
    		Logger.log("SendV2VMessage Error:" + e.getMessage());
    		return false;
    	}
    	

    }
    
    
    ReceivedMessage waitForMessage(DatagramSocket socket) {
    	try {
        	Logger.log(">>>ParingListenerThread WaitForMessage.");
            // wait for an incoming message
            byte[] message = new byte[4096];
            DatagramPacket p = new DatagramPacket(message, message.length);
            socket.receive(p);
            
            // The whole buffer is decoded; trim strips the zero bytes after a shorter packet,
            // since it removes every edge character up to U+0020. A 300-byte packet leaves 3796
            // zeros, all removed here.
            String text = new String(p.getData()).trim();
			Logger.log("message (encrypted):" + text);
			text = cipher.decrypt(text);
			Logger.log("message:" + text);
            
        	String actionCode = AppUtils.extractVcTagValue(text, "v2v_action_code");
        	String deviceId = AppUtils.extractVcTagValue(text, "device_id");
        	String duid = AppUtils.extractVcTagValue(text, "vv_duid");
			String msgContent = AppUtils.extractVcTagValue(text, "v2v_msg_content");
        	
        	// A message without an action code or a device id is dropped as null.
        	if (AppUtils.isNullOrEmpty(actionCode)) {
        		return null;
        	} else if (AppUtils.isNullOrEmpty(deviceId)) {
				return null;
			} else {
				// A packet carrying this device's own Android id is its own broadcast coming back,
				// so it is ignored.
				if (AppUtils.getAndroidId(this.context).compareTo(deviceId) == 0) {
					Logger.log("Sender and Receiver are the same, ignore this message.");
					return null;
				} else {
	        		ReceivedMessage msg = new ReceivedMessage();
					msg.actionCode = actionCode;
					msg.machineUniqueId =duid;
	        		msg.machineAllIp = AppUtils.extractVcTagValue(text, "mlocal_ip");
	        		msg.machineDisplayName = AppUtils.extractVcTagValue(text, "machine_display_name");
	        		msg.content = msgContent;
					// senderIp is taken from the packet's source address, not from the message
					// body.
					msg.senderIp = p.getAddress().getHostAddress();
					msg.logDetails();
					return msg;
				}

			}
        	
    	} catch (Exception e) {
    		// Any failure, including a closed socket or a failed decryption, also yields null, so
    		// null alone does not tell these cases apart.
    		Logger.log("ParingListenerThread WaitForMessage Error:" + e.getMessage());
    		return null;
    	}
    		
		
    }

    // show paring request prompt
    void showPairingPrompt(SyncSettings client) {
    	// client.password is shown as the name and the first six characters of lastSyncKey as the
    	// code; a lastSyncKey shorter than six characters makes substring throw, and nothing here
    	// catches it.
    	Logger.log("ParingPrompt:" + client.password);
		LayoutInflater  mInflater = LayoutInflater.from(this);
 
		View vg = mInflater.inflate(R.layout.pairing_prompt, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(vg);
		TextView name = (TextView)vg.findViewById(R.id.txt_name);
		name.setText(client.password);
		TextView code = (TextView)vg.findViewById(R.id.txt_code);
		code.setText(client.lastSyncKey.substring(0, 6));
	

		// Not cancelable, so the dialog closes only through confirm or cancel, each with its own
		// listener holding the client.
		builder.setTitle(R.string.lb_pair_request)
		.setCancelable(false)
			.setPositiveButton(R.string.confirm, new PairAcceptDialogListener(this, client))
			.setNegativeButton(R.string.cancel, new PairCancelDialogListener(this, client));
	 
		AlertDialog alert = builder.create();
		alert.show();
    }

    final void confirmPasskey(SyncSettings client) {
		// One listener serves both buttons and tells them apart by the button it is given.
		PasscodeVerifyDialogListener listener = new PasscodeVerifyDialogListener(this, client);
		// lb_confirm_passkey takes the six-character code first and the name second.
		String message = String.format(getString(R.string.lb_confirm_passkey), 
				client.lastSyncKey.substring(0, 6), client.password);
	    new AlertDialog.Builder(this).setTitle(R.string.lb_pair_request).
	    	setMessage(message).
	    	setPositiveButton(R.string.confirm, listener).
	    	setNegativeButton(R.string.cancel, listener).show();


    }

	final void applySlideTransition() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
			WidgetHelper.applySlideRightTransition(this);
		}
	}
	
	
	final void confirmSync(SyncSettings client) {
		// As in confirmPasskey, one listener handles both buttons.
		ConnectDialogListener listener = new ConnectDialogListener(this, client);
	    new AlertDialog.Builder(this).setTitle(client.password).
    	setMessage(getString(R.string.sync_now) + "?").
    	setPositiveButton(R.string.confirm, listener).
    	setNegativeButton(R.string.cancel, listener).show();
	}

	final void confirmUnpair(SyncSettings client) {
		UnpairDialogListener listener = new UnpairDialogListener(this, client);
    	new AlertDialog.Builder(this).setTitle(client.password).
	    setMessage(getString(R.string.lb_unpair) + "?").
	    setPositiveButton(R.string.confirm, listener).
	    setNegativeButton(R.string.cancel, listener).show();
	}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
		Logger.log("onActivityResult requestCode:" + requestCode);
		Logger.log("onActivityResult resultCode:" + resultCode);
		// For request 109, any result other than RESULT_OK ends this activity with result code 3.
		if (requestCode == 109) {
			if (resultCode != Activity.RESULT_OK) {
				setResult(3, new Intent());
				finish();
			}
		}
    }
    
    void syncNow(SyncSettings client) {
    	try {
        	// The status is set before the client starts; if starting throws, it stays 2.
        	client.status = 2;
        	AppUtils.startV2VClient(this);
    	} catch (Exception e) {
			Logger.log("SyncNow Error:" + e.getMessage());
    	}
    }
    
    void showSettings(SyncSettings client, View v) {
    	try {
			// show menu
			PopupMenu menu = new PopupMenu(this, 1);
			menu.dropdownMode = true;
			menu.addActionItem(new ActionMenuItem(1, getString(R.string.lb_unpair), 
	        		getResources().getDrawable(R.drawable.delete32)));
			if (client.summaries.size() > 0) {
				menu.addActionItem(new ActionMenuItem(5, getString(R.string.lb_sync_log)));
			}
			menu.showAtAnchor(v);
			menu.setAnimStyle(4);
		
			// ClientActionListener gets the chosen item and this client.
			menu.setOnActionItemClickListener(new ClientActionListener(this, client));
    	} catch (Exception e) {
    		Logger.log("ShowSettings Error:" + e.getMessage());
    	}
    }

    void addMachine(SyncSettings client) {
    	try {
    		Logger.log("AddMachine name:" + client.password);
    		// The peer is stored with serverUrl as machine name, password as display name and
    		// lastSyncKey as encryption key.
    		MachineEntity me = new MachineEntity();
    		me.machineName = client.serverUrl;
    		me.displayName = client.password;
    		me.encryptionKey = client.lastSyncKey;
    		me.serverType = 2;
    		me.flags = 1;
    		// Removing a row with the same machine name first keeps repeated pairing from adding
    		// duplicates.
    		deviceDatabase.removeDevice(me.machineName);
    		Logger.log("AddMachine added, id:" + deviceDatabase.insertMachine(me));
    		// A newly paired client leaves the available list, and the paired list is reloaded
    		// from the database.
    		if (V2vSyncHelper.getAvailableClients().containsKey(client.serverUrl))
    		{
    			V2vSyncHelper.getAvailableClients().remove(client.serverUrl);
    			availableAdapter.setClients(V2vSyncHelper.getAvailableClients());
    		}
    		pairedAdapter.setClients(V2vSyncHelper.reloadPairedClients(deviceDatabase));

			// A new pairing may mean the server has to start and the current IP addresses have to
			// be sent.
			V2vSyncHelper.startServerIfNecessary(deviceDatabase);
			sendIpIfNecessary();

			startAutoSync();
    	} catch (Exception e) {
    		Logger.log("AddMachine Error:" + e.getMessage());
    	}
    }
    
    void sendMessage(String destAddress, ReceivedMessage message) {
    	try {
	    	// Each message gets its own thread, so the UI thread never waits on the socket.
	    	SendMessageThread thread = new SendMessageThread(this);
	    	thread.senderIp = destAddress;
	    	thread.message = message;
	    	thread.start();
    	} catch (Exception e) {
    		Logger.log("SendMessage Error:" + e.getMessage());
    	}
    }
    
    void sendPairingResult(SyncSettings client) {
    	try {
			// Returns without sending when the result was already sent (overwriteLocal) or when
			// secureConnection or verbose is false.
			if (client.overwriteLocal || !client.secureConnection || !client.verbose)
				return;
			ReceivedMessage message = new ReceivedMessage();

			message.actionCode = "V2V_SYNC_PASSCODE_VERIFIED";
			message.machineUniqueId = NetworkUtils.getDeviceUniqueId(deviceDatabase);

			// err_code is 1 when both sendEnabled and deleteOld are true, the same test
			// acceptClient uses to store the peer, and 0 otherwise.
			message.content = (client.sendEnabled && client.deleteOld) ?
					AppUtils.wrapXMLField("err_code", "1") :
					AppUtils.wrapXMLField("err_code", "0");
			// Set before the send, so a later call returns early even if the send thread fails.
			client.overwriteLocal = true;
			// client.userName serves as the destination address.
			sendMessage(client.userName, message);
    	} catch (Exception e) {
    		Logger.log("SendParingResult Error:" + e.getMessage());
    	}
    }

    void acceptClient(SyncSettings client) {
    	try {
    			// The peer is stored only when both flags are set; otherwise nothing happens.
    			if (client.sendEnabled && client.deleteOld) {
					addMachine(client);
    			}
    	} catch (Exception e) {
    		Logger.log("AcceptClient Error:" + e.getMessage());
    	}
		

    }
    
	void sendIpIfNecessary() {
		try {
			Logger.log("SendIPIfNecessary");
			// Runs only with at least one active paired client and a Wi-Fi connection.
			if (V2vSyncHelper.countActivePairedClients() > 0 && AppUtils.isWifiConnected(this)) {
				String currentIPs = AppUtils.getIpAddresses(V2vSyncHelper.separator);
				// Sends when nothing was recorded or the addresses changed: an empty stored value
				// gives true whatever currentIPs holds, and a stored value equal to currentIPs
				// gives false.
				boolean shouldSend = AppUtils.isNullOrEmpty(NetworkUtils.getLastSentIps(this)) 
						|| !AppUtils.isEqualNullSafe(currentIPs, NetworkUtils.getLastSentIps(this));
				Logger.log("SendIPIfNecessary lastSentIPs:" + NetworkUtils.getLastSentIps(this));
				Logger.log("SendIPIfNecessary currentIPs:" + currentIPs);
				Logger.log("SendIPIfNecessary needSent:" + shouldSend);
				if (shouldSend) {
					// The addresses are sent by starting V2VSetIPServiceRun.
					Intent intent = new Intent(this, V2VSetIPServiceRun.class);
					startService(intent);
				}
			}
		} catch (Exception e) {
			Logger.log("SendIPIfNecessary Error:" + e.getMessage());
		}
	}    
	
}
