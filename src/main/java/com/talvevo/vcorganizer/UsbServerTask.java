/*
 * Runs a loopback TCP listener in the background for VCUSBObserver. When a client sends the line
 * VCO-USB, it starts NoteSync or broadcasts a restart request. The server socket is stored on the
 * observer. The loop ends when the observer's stopped flag is set, after 10000 accepted
 * connections, or when socket setup or accept throws, and the observer service is then stopped.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class UsbServerTask extends AsyncTask< Void, Void, Void> {
	final VCUSBObserver observer;
	public UsbServerTask(VCUSBObserver observer) {
		this.observer = observer;
	}
	
	protected Void listenForUsbRequests(Void... params){
		try
		{
			int lRetry=0;
			observer.stopped = false;
			// InetAddress.getByName(null) gives the loopback address, so only connections from the
			// device itself reach port 38382, with up to 50 waiting.
			observer.serverSocket = new ServerSocket(38382, 50, InetAddress.getByName(null));
			while (observer.stopped == false  && lRetry< 10000)
			{	
				lRetry++;
				Logger.log("VCUSBObserver USBServerThread Waiting for USB Request");				
				Socket client = observer.serverSocket.accept();
				// A 20 second read timeout stops a silent client from blocking the loop. The
				// timeout exception is caught below and the client is closed.
				client.setSoTimeout(20000);
				try
				{
					//receive request
					BufferedReader in = new BufferedReader( new InputStreamReader(client.getInputStream()));
					String strRequestFromPC = in.readLine();
			        if( strRequestFromPC != null)
			        {
			        	// Requests are ignored while AppUtils.isFirstRun is set. The line must
			        	// equal VCO-USB exactly, and any other request is closed without a reply.
			        	if (AppUtils.isFirstRun == false && strRequestFromPC.compareTo("VCO-USB") == 0)
			        	{
			        		Logger.log("VCUSBObserver Receive USB Request");
			        		try {
			            		// When AppUtils.isUpdateAvailable is set, a vcosync_restart
			            		// broadcast is sent. Otherwise NoteSync is started as a new task
			            		// with the USB extra, brought to the front if it is already
			            		// running.
			            		if (AppUtils.isUpdateAvailable)
								{
									Logger.log("VCUSBObserver Sync Screen is running, sending restart request.");
									Intent restartSyncScreen =  new Intent("usbmsg");
									restartSyncScreen.setType("content://vcosync_restart");
									observer.sendBroadcast(restartSyncScreen);
									
								} else {
									Intent c2 = new Intent(observer.getBaseContext(),NoteSync.class);
			        	    		c2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			        				c2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        				c2.putExtra("USB", true); 
			        				observer.getApplication().startActivity(c2);	            		          			
								} 
			    		   } catch (Exception ex2){
							  Logger.log("VCUSBObserver Start Sync Error:"+ex2.getMessage());
			    	   	   }
			        	}
			        }
					
				}
				catch (Exception  xex)
				{
					Logger.log("VCUSBObserver lost client Error:"+ xex.getMessage());
				}
				finally
				{
					try {
						client.close();
					} catch (Exception closeEx) {
						Logger.log("VCUSBObserver close client Error:"+ closeEx.getMessage());
					}
				}
			}
			
		} 
		catch (Exception ex)
		{
			Logger.log("VCUSBObserver USBServerThread error, disconnected: "+ex.getMessage());
		}
		observer.stopSelf();
		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return listenForUsbRequests(params);		
	}
}
