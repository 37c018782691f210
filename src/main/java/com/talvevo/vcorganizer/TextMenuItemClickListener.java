package com.talvevo.vcorganizer;

/**
 * The one-line text menu only shows the text; choosing it closes the menu.
 */
class TextMenuItemClickListener implements PopupItemActionListener {
    final VCEventpad eventpad;
    final RecordingQuickAction menu;

    TextMenuItemClickListener(VCEventpad eventpad, RecordingQuickAction menu) {
        this.eventpad = eventpad;
        this.menu = menu;
    }

    public void onItemAction(RecordingQuickAction source, int position, int actionId) {
        try {
            menu.dismiss();
        } catch (Exception e) {
            Logger.log("TextMenu Error:" + e.getMessage());
        }
    }
}
