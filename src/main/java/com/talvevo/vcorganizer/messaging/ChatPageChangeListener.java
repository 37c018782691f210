package com.talvevo.vcorganizer.messaging;

class ChatPageChangeListener implements android.support.v4.view.be {
    final ChatActivity activity;

    ChatPageChangeListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(int state) {
    }

    @Override
    public void a(int arg0, float arg1, int arg2) {
    }

    @Override
    public void a(int page) {
        // When swiping between pages, select the
        // corresponding tab.
        activity.actionBar.e(page).e();
        try {
            MessageHelper.isLoaded = false;
        } catch (Exception ex) {

        }
    }
}
