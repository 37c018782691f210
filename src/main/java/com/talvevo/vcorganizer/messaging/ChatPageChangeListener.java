/*
 * Keeps the action bar tabs in step with the view pager. Selecting a page selects the matching tab
 * and clears MessageHelper.isLoaded. Scroll callbacks are ignored.
 */
package com.talvevo.vcorganizer.messaging;

import android.support.v4.view.ViewPager;

class ChatPageChangeListener implements ViewPager.OnPageChangeListener {
    final ChatActivity activity;

    ChatPageChangeListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int page) {
        // When swiping between pages, select the
        // corresponding tab.
        activity.actionBar.getTabAt(page).select();
        try {
            MessageHelper.isLoaded = false;
        } catch (Exception ex) {

        }
    }
}
