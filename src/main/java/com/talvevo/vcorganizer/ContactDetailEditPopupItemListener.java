package com.talvevo.vcorganizer;

/**
 * Action id 1 attaches the recorded file to the contact; every other id is ignored.
 */
class ContactDetailEditPopupItemListener implements ItemActionListener4 {
    final VCContactdetail activity;

    ContactDetailEditPopupItemListener(VCContactdetail activity) {
        this.activity = activity;
    }

    @Override
    public void onItemAction(RecordingQuickAction source, int position, int actionId) {
        if (actionId == 1) {
            try {
                Logger.log("source recorded:" + source.getFilePath());
                activity.addAttachment(source.getFilePath(), true);
            } catch (Exception ex) {
            }
        }
    }
}
