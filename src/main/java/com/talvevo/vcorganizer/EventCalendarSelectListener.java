/*
 * Applies a calendar picked from the event pad's popup: the id goes into the event data, the label
 * and layout refresh, and the pick becomes the stored default calendar.
 */
package com.talvevo.vcorganizer;

class EventCalendarSelectListener implements PopupItemActionListener {
	final VCEventpad eventpad;
	EventCalendarSelectListener(VCEventpad eventpad){
		this.eventpad = eventpad;
	}
	
	@Override
	public void onItemAction(RecordingQuickAction menu, int action, int itemId) {
	try {

			// Ids of zero or below become -1, so 0 is stored as -1, while a positive id such as 5
			// is kept.
			if (itemId <= 0) {
				eventpad.eventData2.calendarId = -1;
			} else {
				eventpad.eventData2.calendarId = itemId;
			}
			eventpad.updateCalendarLabel();
			eventpad.updateLayoutVisibility();
			AppSettings.setDefaultCalendarId(eventpad, eventpad.eventData2.calendarId);
		} catch (Exception e) {
			Logger.log("Set Calendar Error:" + e.getMessage());
		}
	}
	
}
