/*
 * Orders LinkItem objects, with the rule chosen by LinkUtils.defaultLinkState; compare casts both
 * arguments to LinkItem. Any exception is logged with both display titles and yields -1.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

public class LinkItemComparator implements Comparator {
	

	
	public int compareItems(LinkItem item1, LinkItem item2) {
		
		
		try{
			
			// In states 0 and 13, items sort by date text, items without a date come after those
			// with one, and two undated items sort by title.
			if (LinkUtils.defaultLinkState == 13
					|| LinkUtils.defaultLinkState == 0){
				
				if (item1.getDateText().length()==0 && item2.getDateText().length()==0){
					
					return item1.getTitle().compareTo(item2.getTitle());
					
				}
				else if (item1.getDateText().length()==0
						&& item2.getDateText().length()>0){
				
					return 1;
							
				}
				else if (item1.getDateText().length()>0
						&& item2.getDateText().length()==0){
						
					return -1;	
				}
				else{
					
					return item1.getDateText().compareTo(item2.getDateText());
					
				}	
				
			}
			
			// Otherwise the lower type comes first, then title; types 0 and 1 with equal titles
			// fall back to date text.
			if (item1.getType()==item2.getType()){
				
				if (item1.getTitle().compareTo(item2.getTitle())==0
						&& (item1.getType() == 0
						|| item1.getType() == 1)){
					
					return item1.getDateText().compareTo(item2.getDateText());
					
				}
				else
					return item1.getTitle().compareTo(item2.getTitle());
			}
			else{
				
				if (item1.getType() < item2.getType())
					return -1;
				else
					return 1;
				
			}
			
		
		}catch (Exception e)
	    {
			
			try{
				Logger.log("item1.Title()" + item1.getDisplayTitle());
				Logger.log("item2.Title()" + item2.getDisplayTitle());
			}
			catch(Exception ex){
				
			}
			Logger.log("LinkItemComparator Error:" + e.getMessage());
			return -1;
			
	  	}
		
	}

	@Override
	public int compare(Object item1, Object item2) {
		
		return compareItems((LinkItem)item1,(LinkItem)item2);
	}
	
}
