/*
 * Describes one connected endpoint of a buddy, identified by its full id. The constructor derives
 * the VC flags from markers in that id and keeps the part after '/' as shortId.
 */
package com.talvevo.vcorganizer.messaging;

public class BuddyLocation
{
	final Buddy buddy;
	public final String fullId;
	public String description;
	public int state;
	public boolean isVCClient, isVco;
	
	BuddyLocation(Buddy buddy, String fullId, String description, int state, boolean isVCClient)
    {
		this.buddy=buddy;
		
		this.fullId= fullId;
		
		if (fullId!=null)
			if (fullId.indexOf("_vcchat_")>=0) isVCClient= true;
		
		if (fullId!=null)
		{
			if (fullId.indexOf("_vco_")>=0) this.isVco= true;
			else this.isVco= false;
		}
		this.description= description;
		this.state= state;
		this.isVCClient= isVCClient;
		
		// vco wins, so a newly built location is never both vco and VC client.
		if (this.isVco) this.isVCClient= false;
		
		int pos= this.fullId.indexOf('/');
		
		//extract the resource part after '/', or the whole id when there is none
		shortId= ((pos!=-1)&&(pos+2<=this.fullId.length()))?this.fullId.substring(pos+1): this.fullId;
    }
	
	public final String shortId;
}
