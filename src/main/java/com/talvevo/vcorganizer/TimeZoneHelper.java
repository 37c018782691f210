/*
 * Maps Outlook time zone identifiers to Android zone ids and formats GMT offsets, using the
 * timezones.xml resource. Two static caches hold the parsed entries: zones is sorted by outlook_id
 * for binary search, and zonesCache is sorted by offset. Each cache is filled on its first call
 * and then reused, with offsets computed at load time. Every entry is a HashMap with id,
 * outlook_id, name, gmt and offset; elements without a second attribute are skipped.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public class TimeZoneHelper {

	public static String getAndroidTimeZoneId(Context c, String outlookId) {
		try {
			// "Outlook" and Android timezones are not the same, so we
			// must convert between them.
			String timeZoneId = null;
			
			// Loads zones on first use. The binary search below depends on the outlook_id ordering
			// that getZones sets up.
			if (zones == null) {
				getZones(c);
			}
			// Now query zone list and find a match
			HashMap m = new HashMap();
			m.put("outlook_id", outlookId);
			int idx = Collections.binarySearch(zones, m, new MapKeyComparator("outlook_id"));
			if (idx >= 0) {
				m = zones.get(idx);
				Object o = m.get("id");
				timeZoneId = o.toString();
			}
	
			return timeZoneId;
		}
		catch (Exception e) {
			Logger.log("getAndroidTimeZoneID Error:" + e.getMessage());
			return null;
		}
	}
	
	/**
	 * Uses the offset at the current moment, so daylight saving is included. Example: an offset of
	 * -12600000 ms gives p = 12600000, 3 hours and 30 minutes, so the result is "GMT-3:30". An id
	 * Java does not recognize maps to GMT and gives "GMT+0:00".
	 */
	public static String getGmtOffsetString(String timeZoneId) {
		try {
			TimeZone tz = TimeZone.getTimeZone(timeZoneId); 
			Calendar cal = Calendar.getInstance();
			int offset = tz.getOffset(cal.getTimeInMillis()); 
			String pstr; 
			int p = Math.abs(offset); 
			StringBuilder name = new StringBuilder(); 
			name.append("GMT"); 
			
			if (offset < 0) { 
				pstr = new String("-"); 
			} else { 
				pstr = new String("+"); 
			} 
			name.append(pstr); 
	
			name.append(p/(1000*60*60)); 
			name.append(':'); 
			// Minutes are zero-padded and hours are not, so 5 h 5 min becomes "GMT+5:05".
			int min = p/(1000*60)%60;
			if (min < 10) {
				name.append('0');
			}
			name.append(min); 
			String timeZoneEx = name.toString();
			return timeZoneEx;
		}
		catch (Exception e) {
			return "";
		}
		
	}

	/**
	 * Setting this to null makes the next getZones call parse the resource again.
	 */
	public static List<HashMap> zones;
	private static List<HashMap> zonesCache;

	/**
	 * Reads the time zones from timezones.xml.
	 * 
	 * @return the time zones, sorted by GMT offset
	 */
	public static List<HashMap> getZonesSortedByGMT(Context c1) {
		long ts;
		// After the first call the cached list is returned, even if that first load stopped early.
		if (zonesCache != null) {
			return zonesCache;
		}
		// The list is assigned before parsing, so a load that fails part way still leaves a
		// partial list cached.
		zonesCache = new ArrayList<HashMap>();
		// One timestamp is shared by all entries, so their offsets all refer to the same moment.
		ts = Calendar.getInstance().getTimeInMillis();
		String errInfo = "";
		try {
			XmlResourceParser xml = c1.getResources().getXml(R.xml.timezones);
			while (xml.next() != XmlResourceParser.START_TAG) ;
			// Each pass advances once and stops at an END_TAG, which is the root's closing tag. It
			// then skips ahead to the next start tag, handles a timezone element, and moves to
			// that element's end tag.
			while (true) {
				xml.next();
				if (xml.getEventType() == XmlResourceParser.END_TAG) break;
				while (xml.getEventType() != XmlResourceParser.START_TAG) {
					if (xml.getEventType() == XmlResourceParser.END_DOCUMENT) {
						// Reaching the end of the document here returns the list without running
						// the sort below.
						return zonesCache;
					}
					xml.next();
				}
				if (xml.getName().equals("timezone")) {
					
					// Attributes are read by position: the first is the Android id and the second
					// the Outlook id, so their order in the XML matters.
					String id = xml.getAttributeValue(0);
					String outlookId = null;
					if (xml.getAttributeCount() > 1)
						outlookId = xml.getAttributeValue(1);
					String name = xml.nextText();
					if (outlookId != null) {
						addZone(zonesCache, id, outlookId, name, ts);
					}			
				}
				while (xml.getEventType() != XmlResourceParser.END_TAG) {
					xml.next();
				}
			}
			xml.close();
		} 
		
		catch (XmlPullParserException e) {
			errInfo = "getZonesSortedByGMT Error: Ill-formatted timezones.xml file";
		}
		catch (IOException e) {
			errInfo = "getZonesSortedByGMT Error: Unable to read timezones.xml file";
		}
		catch (Exception e) {
			errInfo = "getZonesSortedByGMT Error:" + e.getMessage();
		}
		if (errInfo.length() > 0) {
			Logger.log(errInfo);
		}
		
		// Now sort by GMT offset
		MapKeyComparator cmp = new MapKeyComparator("offset");
		// Offsets are stored as Integers, so the sort is numeric from west to east: -18000000
		// sorts before 3600000.
		Collections.sort(zonesCache, cmp);
	
		return zonesCache;
	}
	/**
	 * Formats the offset at ts the same way as getGmtOffsetString. For example, 19800000 ms
	 * becomes "GMT+5:30", stored as "gmt", while the raw milliseconds are stored as "offset" for
	 * sorting.
	 */
	private static void addZone (List<HashMap> zonesList, String id, String outlookId, String name, long ts) {
		
		HashMap map = new HashMap();
		map.put("id", id);
		map.put("outlook_id", outlookId);
		map.put("name", name);
		// Figure out our GMT offset
		
		TimeZone tz = TimeZone.getTimeZone(id);
		int offset = tz.getOffset(ts);
		// Then format it as GMT+h:mm
		int p = Math.abs(offset);
		StringBuilder gmt = new StringBuilder();
		gmt.append("GMT");
		if (offset < 0) {
			gmt.append('-');
		} 
		else {
			gmt.append('+');
		} 
		gmt.append(p/(1000*60*60));
		gmt.append(':'); 
		int min = p/(1000*60)%60;
		if (min < 10) {
			gmt.append('0');
		}
		gmt.append(min);
		String strGMT = gmt.toString();
		map.put("gmt", strGMT);
		map.put("offset", offset);
		zonesList.add(map);
	}
	
	/**
	 * Parses the same resource with the same loop as getZonesSortedByGMT, but into zones and with
	 * the string order of outlook_id as its sort key.
	 */
	public static List<HashMap> getZones(Context c1) {
		long ts;
		if (zones != null) {
			return zones;
		}
		zones = new ArrayList<HashMap>();
		ts = Calendar.getInstance().getTimeInMillis();
		String errInfo = "";
		try {
			XmlResourceParser xml = c1.getResources().getXml(R.xml.timezones);
			while (xml.next() != XmlResourceParser.START_TAG) ;
			while (true) {
				xml.next();
				if (xml.getEventType() == XmlResourceParser.END_TAG) break;
				while (xml.getEventType() != XmlResourceParser.START_TAG) {
					if (xml.getEventType() == XmlResourceParser.END_DOCUMENT) {
						return zones;
					}
					xml.next();
				}
				if (xml.getName().equals("timezone")) {
					
					String id = xml.getAttributeValue(0);
					String outlookId = null;
					if (xml.getAttributeCount() > 1)
						outlookId = xml.getAttributeValue(1);
					String name = xml.nextText();
					if (outlookId != null) {
						addZone(zones, id, outlookId, name, ts);
					}			
				}
				while (xml.getEventType() != XmlResourceParser.END_TAG) {
					xml.next();
				}
			}
			xml.close();
		} 
		
		catch (XmlPullParserException e) {
			errInfo = "getZones Error: Ill-formatted timezones.xml file";
		}
		catch (IOException e) {
			errInfo = "getZones Error: Unable to read timezones.xml file";
		}
		catch (Exception e) {
			errInfo = "getZones Error:" + e.getMessage();
		}
		if (errInfo.length() > 0) {
			Logger.log(errInfo);
		}
		
		// Sort by Outlook id so the list can be binary searched
		MapKeyComparator cmp = new MapKeyComparator("outlook_id");
		Collections.sort(zones, cmp);
		
		// When logging is enabled, lists each Outlook id with the Android id it maps to, in sorted
		// order.
		if (Logger.isEnabled()) {
			for (int i = 0; i < zones.size(); i++) {
				Logger.log(Integer.toString(i) + " " + zones.get(i).get("outlook_id") + " --> " + zones.get(i).get("id") + " [" + zones.get(i).get("name") + "]");
			}
		}
		return zones;
	}
	
}
