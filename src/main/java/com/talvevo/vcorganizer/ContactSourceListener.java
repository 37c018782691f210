package com.talvevo.vcorganizer;

/**
 * Action code 1 adds the item's file to the contact's attachments; all other action codes are
 * ignored.
 */
class ContactSourceListener
implements PopupItemActionListener
{
    final VCContactdetail activity;

    ContactSourceListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemAction(RecordingQuickAction item, int position, int action)
    {
        if(action == 1) {
            try {
                Logger.log("source recorded:" + item.getFilePath());
                activity.addAttachment(item.getFilePath(), true);
            } catch (Exception e) {
            }
        }
    }
}
