/*
 * Searches the local network for sync hosts: run broadcasts a "VCO" UDP datagram to port 11000 and
 * collects "VCO-ACK|" replies until a 10 s deadline (15 s with autoSync), an abort or an early
 * stop. Each reply then yields a host name and the first of its addresses that passes testAddress,
 * appended tab-separated to NoteSync's hostNamesRaw and hostIpsRaw. NoteSync's handler gets
 * "action" messages: 5 at start, 6 at normal end, 8 on failure; an aborted search sends neither 6
 * nor 8.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Calendar;

public class HostSearchTask implements Runnable  {
	final NoteSync sync;
	Handler handler;
	Bundle b;
	Message msg;
	MulticastSocket wifi;
	int hostPort=11000;
	InetAddress host;
	String foundedAddresses="";

	public HostSearchTask(NoteSync noteSync,Handler Handler) {
		sync=noteSync;
		handler = Handler;
        Logger.log("New SendMessage");
	}

    public void run() {
    	try
    	{
    		boolean isCenterSearch=AppUtils.parseBoolean(sync.database.getSetting("first_synccenter","", "False"));
        	Logger.log("first_synccenter:"+isCenterSearch);
        	// Cleared before anything is sent so a previous run's hosts never mix in and an
        	// earlier abort does not end this run at once.
        	sync.hostNamesRaw="";
        	sync.hostIpsRaw="";
        	sync.aborted=false;

        	sync.syncRecord.start=AppUtils.formatDateTimeWithSeconds(Calendar.getInstance());
            msg = handler.obtainMessage();
            b = new Bundle();
            b.putInt("action", 5);
            msg.setData(b);
            handler.sendMessage(msg);
            
    		Logger.log("Search 1");
            host = InetAddress.getByName("255.255.255.255");
            wifi=new MulticastSocket();
            // A receive blocks at most 8 s; the timeout is caught as a null reply, so the
            // deadline, counted from after the probe is sent, and the abort flag are rechecked at
            // least that often.
            wifi.setSoTimeout(8000);
        	DatagramPacket dp=new DatagramPacket("VCO".getBytes(),"VCO".length(),host, hostPort);
			Logger.log("Search Sending ACK");
        	wifi.send(dp);
    		Logger.log("Search ACK received");
        	
        	//wait for response
        	byte[] recvbuf=new byte[1000];
        	DatagramPacket recv=new DatagramPacket(recvbuf,recvbuf.length);
        	
        	foundedAddresses="";
        	Calendar tmpEndDate=Calendar.getInstance();
        	if(sync.autoSync)
        	{
        		tmpEndDate.add(Calendar.SECOND,15);
        	}
        	else
        	{
        		tmpEndDate.add(Calendar.SECOND,10);
        	}
        	Logger.log("Search Start Waiting");
        	while(Calendar.getInstance().compareTo(tmpEndDate)<0 && sync.aborted==false)
        	{
        		String strReply;
        		Logger.log("Search Waiting in Loop");
        		try
        		{
                	wifi.receive(recv);
                	String sourceAddress=recv.getAddress().getHostName();
                	Logger.log("recv.getLength():"+recv.getLength());
                	Logger.log("sourceAddress:"+sourceAddress);
                	strReply=new String(recvbuf);
                	// For a payload "VCO-ACK|name\tip" from sender src, strReply becomes
                	// "VCO-ACK|name\tip\tsrc".
                	strReply=strReply.substring(0,recv.getLength())+"\t"+sourceAddress;
                	Logger.log("strReply:"+strReply);
        		}
        		catch(Exception e)
        		{
        			//continue loop
        			strReply=null;
        		}
        		Logger.log("Search strReply:"+strReply);
            	if(strReply!=null && strReply.substring(0,"VCO-ACK|".length()).compareTo("VCO-ACK|")==0)
            	{
            		strReply=strReply.substring("VCO-ACK|".length());
            		Logger.log("Found:"+strReply);
            		// indexOf treats a reply contained in any earlier one as already seen, not
            		// only an exact repeat.
            		if(foundedAddresses.indexOf(strReply)<0)
            		{
                		foundedAddresses=foundedAddresses+strReply+"\n";
                		Logger.log("Added:"+strReply);
                		// stop at the first new host when only one is wanted
                		if(isCenterSearch)
                		{
                			break;
                		}
            		}
            	}

            	// While isFirstRun is set the loop makes one pass only.
            	if(AppUtils.isFirstRun)
            	{
            		break;
            	}
        	}
        	wifi.close();
            // An abort dismisses the wait dialog and returns without action 6, leaving the cleared
            // host lists empty.
            if(sync.aborted==true)
    		{
            	sync.waitDialog.dismiss();
    			return;
    		}
    	}
    	catch (Exception e) 
    	{
    		Logger.log(e.getMessage());
    		if(wifi!=null)
    		{
    			wifi.close();
    		}
        	// A failure in the broadcast or wait loop is stored as the record summary and saved
        	// before action 8 is sent.
        	sync.syncRecord.summary=e.getMessage();
        	sync.database.saveHostRecord(sync.syncRecord);
        	msg = handler.obtainMessage();
            b = new Bundle();
            b.putInt("action", 8);
            msg.setData(b);
            handler.sendMessage(msg);
        	return;
    	}

		Logger.log("searchedAddresses COMM.isSyncInProgress:"+AppUtils.isFirstRun);
		// Replies become host entries only outside the first run; action 6 is sent either way.
		if(AppUtils.isFirstRun==false)
		{
			Logger.log("searchedAddresses not isSyncInProgress.");
			try
			{
				if(foundedAddresses.length()>0)
				{	        			
					String lines[]=foundedAddresses.split("\n");
					for(int tmpCount=0; tmpCount<lines.length;tmpCount++)
					{
						try
						{
							Logger.log("lines "+tmpCount+" "+lines[tmpCount]);
							if(lines[tmpCount].length()>0)
							{
								String fields[]=lines[tmpCount].split("\t");
								// Fields are tried from last down to index 1, so for
								// "name\tip\tsrc" the sender src is tested before ip; fields[0] is
								// used only as the host name.
								for(int innerCount=(fields.length-1);innerCount>0;innerCount--)
								{
									Logger.log("fields "+innerCount+" "+fields[innerCount]);
									if(fields[innerCount].length()>0 && sync.testAddress(fields[innerCount])==true)
									{
										// Both lists grow in step with a trailing tab, so entry n
										// of each belongs to the same host; a line with no passing
										// field adds nothing.
										sync.hostNamesRaw=sync.hostNamesRaw+fields[0]+"\t";
										sync.hostIpsRaw=sync.hostIpsRaw+fields[innerCount]+"\t";
										break;
									}
								}
							}
						}
						catch(Exception e)
						{
							//do nothing - invalid address
						}
					}
				}
			}
			catch(Exception e)
			{
			}
		}
		try
		{
			msg = handler.obtainMessage();
			b = new Bundle();
			b.putInt("action", 6);
			msg.setData(b);
			handler.sendMessage(msg);
			Logger.log("searchedAddresses sending PROGRESS_SEARCH_DONE");			
		}
		catch(Exception ex)
		{
		}
    }
}
