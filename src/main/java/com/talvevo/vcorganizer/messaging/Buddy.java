/*
 * Holds one contact's profile, last-message preview and flags, plus a map of the contact's
 * connected locations keyed by full id. Presence updates go through addOrUpdateLocation,
 * removeLocation and reset, and the query methods (isOffline, isAcceptingMessages, isVCClient,
 * getVcClientLevel, getDefaultLocation) scan that map to answer. State 5 is handled as offline,
 * both for the buddy's own state and for each location. Most methods catch exceptions, log them
 * and return a fixed fallback instead of throwing.
 */
package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.SyncSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

public class Buddy
{
	public String machineName;
	public SyncSession machineInfo;
	
	private long lastUpdate;
	private String name, statusMessage, photoId, userId,lastMessage;
	public Calendar lastSeen;
	public String nickname;
	public int pendingCount=0;
	private int state;
	public boolean hidden=false, selected=false;
	private Calendar lastVCardLoad=null;
	public boolean group=false, vcSupported=false;
	public boolean needResend=false;
	public Calendar lastResend=null;
	public long lastMessageRowId=-1;
	/**
	 * Starts at -2 until a real status is stored; getStatusIcon maps whatever value is here
	 * through BuddyViews.
	 */
	public int lastMessageStatus=-2;
	public boolean muted=false;
	public ArrayList<Buddy> children=null; 
	public boolean syncOutlook=false; 
	public boolean blocked=false;
	public String defaultLocationId=null;
	public int stateCode=-1;
	private boolean dirty = false;
	public String statusSuffix=null;
	public int sortOrder=0;
	public String displayAlias=null;
	public int priority=-1;
	public int rank=-1;
	public String email=null;
	public String phone=null;
	public String address=null;
	public String website=null;
	public boolean expanded=false;
	public long machineRowId=-999;
	public String machineKey=null;
	public String folderId=null;

	/**
	 * Sorted by full id in natural string order, so getFirstLocationState reads the alphabetically
	 * smallest id; getLocations hands out this same live map.
	 */
	final TreeMap<String,BuddyLocation> locations = new TreeMap<String,BuddyLocation>();
	
	public Buddy()
	{
	}
	
	/**
	 * The nickname argument becomes the name returned by getDisplayName; all other fields keep
	 * their declared defaults.
	 */
	public Buddy(String userId, String nickname, String statusMsg, int userStatus)
	{
		this.userId= userId;
		this.name= nickname;
		this.statusMessage= statusMsg;
		this.state=userStatus;
	}
	
	public int getStatusIcon()
	{
		return BuddyViews.getMessageStatusIcon(this.lastMessageStatus);
	}
	
	public void setState(int state)
	{
		this.state= state;
	}

	public void setLastUpdate(long epoch)
	{
		this.lastUpdate=epoch;
	}
	
	/**
	 * Newlines become spaces so the preview fits on one line; null is stored unchanged.
	 */
	public void setLastMessage(String msg)
	{
		try
		{
			this.lastMessage=msg;
			if (this.lastMessage!=null)
				this.lastMessage=this.lastMessage.replace("\n"," ");
		}
		catch (Exception e) { Logger.log("setLastMessage Error: "+ e.getMessage()); }
	}
	
	/**
	 * Creates the entry the first time a full id is seen; later calls update it in place,
	 * overwriting state but keeping a non-blank description and a true VC flag. Example: an entry
	 * added with isVC true, then updated with isVC false and an empty location, keeps isVCClient
	 * true and its old description.
	 */
	public void addOrUpdateLocation(String userFullId, String location, int state, boolean isVC)
	{
		Logger.log("addOrUpdateLocation fullId:"+userFullId);
		
		try
		{
			BuddyLocation desc = this.locations.get(userFullId); 
			if (desc==null)
			{
				// The BuddyLocation constructor may still set isVCClient or isVco from markers in
				// the id, whatever isVC says.
				this.locations.put(userFullId, new BuddyLocation(this, userFullId, location, state, isVC));
				Logger.log("addOrUpdateLocation added isVCClient:"+isVC);
			}
			else 
			{
				//only update description if it is not null or blank
				if(!AppUtils.isNullOrEmpty(location))
					desc.description= location;
				desc.state= state;
				
				//only mark isVCClient as true if it is true. Never mark it as false so we don't
				//over-write true.
				if (isVC) desc.isVCClient=true;
				
				Logger.log("addOrUpdateLocation update location isVCClient :"+isVC);
			}
		}
		catch (Exception e)
		{
			Logger.log("addOrUpdateLocation Error:"+e.getMessage());
		}
	}
	
	//called to compare this with local buddy record to see if anything changed
	public boolean isChanged(String displayName, String newStatusMsg,   
	        int connectionStatus)
	{
		try
		{
			// A name difference counts as a change even for offline buddies, since it is checked
			// before the state test.
			if (!MessageHelper.isEqualString(this.name, displayName))
				return true;
				
			//5 is the offline state
			if (connectionStatus==5) return false;
			 
			// Example: same name, old status Busy, new status Away and connectionStatus 3 gives
			// true; the same call with connectionStatus 5 gives false. On any exception the buddy
			// is reported unchanged.
			if (MessageHelper.isEqualString(this.statusMessage, newStatusMsg)) return false;
			
			return true;
		}
		catch (Exception e)
		{
			Logger.log("Buddy isSame Error:"+e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns defaultState when there are no locations; otherwise the state of the entry whose
	 * full id sorts first.
	 */
	public int getFirstLocationState(int defaultState)
    {
	    return this.locations.isEmpty()?defaultState: this.locations.get(this.locations.firstKey()).state;
    }

	public String getLastMessage() 
	{
		return this.lastMessage;
	}
	
	public void setPhotoId(String value)
	{
		this.photoId=value;
	}
	
	public String getPhotoId()
	{
		return this.photoId;
	}
	
	/**
	 * A blank new id never counts as a change, so a missing image cannot replace the stored one; a
	 * stored null with a non-blank new id counts as changed.
	 */
	public boolean isPhotoChanged(String imageId)
	{
		if (MessageHelper.isBlank(imageId)) return false;
		
		return !MessageHelper.isEqualString(this.photoId,imageId);
	}

	public void clearLastVCardLoad() 
	{
		this.lastVCardLoad = null;
	}

	public void setName(String name) 
	{
		this.name = name;
	}

	public void touchVCardLoad() 
	{
		this.lastVCardLoad = Calendar.getInstance();
	}

	public void setUserId(String userId) 
	{
		this.userId= userId;
	}

	/**
	 * Null or empty values are ignored, and nothing is stored while the buddy's state is 5, so an
	 * update going from offline to online must set the state before the message to keep the new
	 * text.
	 */
	public void setStatusMessage(String value)
	{
		if (AppUtils.isNullOrEmpty(value)) return;
		
		if (this.state!=5)
		{
			this.statusMessage=value;
			try{
				if (this.statusMessage!=null)
					this.statusMessage=this.statusMessage.replace("\n"," ");
			}
			catch (Exception e) { Logger.log("setStatusMsg Error:"+e.getMessage()); }
		}
	}

	/**
	 * Expires four hours (14,400,000 ms) after touchVCardLoad; a null timestamp, from
	 * clearLastVCardLoad or from never loading, counts as expired.
	 */
	public boolean isVCardExpired() 
	{
		if (this.lastVCardLoad == null)
		{ 
			return true; 
		}
		else
		{
			return Calendar.getInstance().getTimeInMillis() > this.lastVCardLoad
			        .getTimeInMillis() + (4 * 60 * 60 * 1000);
		}
	}

	public void logDetails()
	{
		if (!Logger.isEnabled()) return;
		
		try
		{
			Logger.log("<<Buddy>>");
			Logger.log("mName: " + this.name);
			Logger.log("mStatusMsg: " + this.statusMessage);
			Logger.log("mUserId: " + this.userId);
			Logger.log("isGroup: " + this.group);
			Logger.log("mState: " + this.state);
			Logger.log("photoID: " + this.photoId);
			Logger.log("machine_rowid: " + this.machineRowId);
			Logger.log("machine_name: " + this.machineName);
			Logger.log("syncOutlook: " + this.syncOutlook);
			Logger.log("need_resend: " + this.needResend);
			Logger.log("last_resend: " + AppUtils.formatDateTimeWithSeconds(this.lastResend));
			Logger.log("last_message_rowid: " + this.lastMessageRowId);
			Logger.log("last_message_status: " + this.lastMessageStatus);
			Logger.log("last_message: " + this.lastMessage);
			Logger.log(this.lastSeen==null?"last_seem is null":"last_seem: " + MessageHelper.formatTimestamp(this.lastSeen));
			Logger.log(this.lastVCardLoad==null?"lastVCardLoad is null":"lastVCardLoad: " + MessageHelper.formatTimestamp(this.lastVCardLoad));
		}
		catch (Exception e) { Logger.log("printLog error:"+e.getMessage()); }
	}

	/**
	 * The null guard matters because a TreeMap with natural ordering throws on a null key.
	 */
	public void removeLocation(String userFullId)
    {
		if (userFullId!=null)
			this.locations.remove(userFullId);
    }

	public long getLastUpdate() 
	{
		return this.lastUpdate;
	}
	
	/**
	 * Falls back to the user id when no name is set, and returns null if both are null.
	 */
	public String getDisplayName() {
		if(this.name==null) return this.userId;
		return this.name;
	}
	
	public String getUserId() {
		return this.userId;
	}
	
	public String getStatusMessage() {
		return this.statusMessage;
	}
	
	/**
	 * True when every location is in state 5, including when the map is empty; any exception also
	 * yields true.
	 */
	public boolean isOffline() {
		
		try{
			Logger.log("isBuddyOffline: "+this.name);
			boolean result = true;
			for (BuddyLocation desc: this.locations.values())
			{
				Logger.log(desc.fullId);
				if (desc.state!= 5)
				{
					result=false;
					break;
				}
			}
			
			return result;
		}
		catch (Exception e)
		{
			Logger.log("isBuddyOffline Error:"+e.getMessage());
		}
		return true;
	}
	
	/**
	 * True as soon as one location has a state other than 5, 1 or 2; an empty map yields false.
	 */
	public boolean isAcceptingMessages() 
	{
		try{
			Logger.log("isAcceptMessage: "+this.name);
			boolean result = false;
			for (BuddyLocation desc: this.locations.values())
			{
				Logger.log(desc.fullId);
				if (desc.state!= 5 &&
					desc.state!= 1 &&
					desc.state!= 2)
				{
					result=true;
					break;
				}
			}
			
			return result;
		}
		catch (Exception e)
		{
			Logger.log("isAcceptMessage Error:"+e.getMessage());
		}
		
		return false;
	}
	
	public int getState() {
		
		return this.state;
	}
	
	public TreeMap<String,BuddyLocation> getLocations() {
		
		return this.locations;
	}
	
	/**
	 * Returns 0 with no VC locations, 1 when some location is a VC client, and 2 when any is a vco
	 * location. The result!=2 guard keeps a 2 from being lowered: with locations ordered vco then
	 * vcchat, the first sets 2 and the second cannot reset it to 1.
	 */
	public int getVcClientLevel()
	{
		int result = 0;

		try
		{
			for (BuddyLocation desc : this.locations.values())
			{
				if (desc.isVCClient && result!=2) result = 1;
				if (desc.isVco) result = 2;
			}
		}
		catch (Exception e)
		{
			Logger.log("isVCClient Error:"+e.getMessage());
		}
		return result;
	}
	
	/**
	 * Picks the location to use: the only one when there is exactly one, otherwise the configured
	 * defaultLocationId if it names an available VC-client location, otherwise the single
	 * VC-client location, else null. Example: three locations, two of them VC clients and no
	 * default set, gives null.
	 */
	public String getDefaultLocation() 
	{
		try
		{
			if (this.locations.size() == 0) return null;
			
			if (this.locations.size() == 1) 
			{
				// A single location is returned without checking its VC flag or its state.
				for(BuddyLocation desc : this.getLocations().values())
				{
					return desc.fullId;
				}
			}
			
			// after this point, it is multiple resource
			if (!AppUtils.isNullOrEmpty(this.defaultLocationId)) 
			{
				for(BuddyLocation desc : this.locations.values())
				{
					if (!desc.isVCClient) continue;
					
					if (BuddyStateUtils.isUnavailable(desc.state)) continue;
					
					if (AppUtils.isEqualNullSafe(desc.fullId, this.defaultLocationId)) 
						return desc.fullId;
					}

			}
			
			// This fallback count ignores state, so an unavailable VC client still counts.
			int vcClientCount=0;
			String vcClientLocation=null;
			//return the only resource in the user id that is vc client
			for(BuddyLocation desc : this.locations.values())
			{
				if (desc.isVCClient) 
				{
					vcClientLocation=desc.fullId;
					vcClientCount++;
				}
			}
			
			if (vcClientCount == 1) 
				return vcClientLocation;
		}
		catch (Exception e) { Logger.log("getDefaultLocation Error:"+e.getMessage()); }
		
		return null;
	}
	
	/**
	 * After reset the buddy reads as offline: isOffline returns true and getDefaultLocation
	 * returns null. Failures are swallowed without logging.
	 */
	public void reset()
	{
		try
		{
			this.locations.clear();
			
			//mark as offline
			this.setState(5);
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Unlike getVcClientLevel, this needs a VC-client location that BuddyStateUtils does not
	 * report as unavailable; with no such location it returns false.
	 */
	public boolean isVCClient()
	{
		try
		{
			Logger.log("isVCClient: "+this.name);
			boolean result = false;
			for (BuddyLocation desc : this.locations.values())
			{
				Logger.log(desc.fullId);
				
				Logger.log(desc.fullId + " is vcClient:" + desc.isVCClient);
				
				if (desc.isVCClient && !BuddyStateUtils.isUnavailable(desc.state))
				{
					result = true;
					break;
				}
			}

			return result;
		}
		catch (Exception e) { Logger.log("isVCClient Error:"+e.getMessage()); }
		
		return false;
	}
}
