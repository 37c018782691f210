package com.talvevo.vcorganizer;

class ContactEditSourceRecordedListener implements PopupItemActionListener  {
    final ContactEdit editor;

	ContactEditSourceRecordedListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onItemAction(RecordingQuickAction source, int pos, int actionId) {
		 try {
			     // Only action 1 attaches the recorded file. Other action ids are ignored, and
			     // errors are logged.
			     if (actionId == 1) {
			    	 Logger.log("source recorded:" + source.getFilePath());
			    	 editor.addAttachment(source.getFilePath(),true);
			     }
			 
		} catch (Exception ex) {
			Logger.log("source recorded attach failed:" + ex);
		}
	}	
}
