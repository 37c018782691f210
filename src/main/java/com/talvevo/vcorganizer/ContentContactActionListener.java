/*
 * Routes contact quick-action ids: 1 opens links, 2 shares the contact as text, 3 opens SMS, 4
 * picks users, 6 shows send options, and 5 edits the comment. Each id is tested on its own,
 * unknown ids do nothing, and exceptions are swallowed.
 */
package com.talvevo.vcorganizer;

import com.talvevo.vcorganizer.messaging.MessageHelper;

@SuppressWarnings({"UnusedAssignment", "UnusedDeclaration"})
class ContentContactActionListener implements PopupItemActionListener {
    final ContentContact contact;

    ContentContactActionListener(ContentContact contact) {
        this.contact = contact;
    }

    @Override
    public void onItemAction(RecordingQuickAction source, int position, int actionId) {
        try {
            if (actionId == 1) {
                contact.openLinks();
            }
            if (actionId == 2) {
                // The share text is built from contactId, while ids 4 to 6 pass
                // contactData.recordId.
                String shareText = contact.buildContactText(contact.contactId);
                AppUtils.startAction(contact.getActivity(), shareText);
            }
            if (actionId == 3) {
                contact.openSms();
            }
            if (actionId == 4) {
                // Kind 4 is the same kind the contact save code passes to saveAttachments.
                MessageHelper.showSelectUsersDialog(contact.database, 4, contact.contactData.recordId, contact.contactData.spareCount);
            }
            if (actionId == 6) {
                MessageHelper.showSendOptions(contact.database, 4, contact.contactData.recordId, 3);
            }
            if (actionId == 5) {
                MessageHelper.openEditComment(contact.getActivity(), 4, contact.contactData.recordId);
            }
        } catch (Exception ex) {
        }
    }

}
