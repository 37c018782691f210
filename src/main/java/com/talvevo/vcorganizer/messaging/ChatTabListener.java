/*
 * Tab listener that moves the view pager to this tab's page when the tab is selected. It works in
 * the opposite direction to ChatPageChangeListener, which goes from a page to its tab.
 */
package com.talvevo.vcorganizer.messaging;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

public class ChatTabListener implements ActionBar.TabListener {
    final ChatActivity activity;
    private final ViewPager pager;
    /**
     * Fixed at construction; it must equal this tab's position so that tabs and pages agree.
     */
    private final int tabIndex;

    public ChatTabListener(ChatActivity activity,
                           ViewPager mPager, int index) {
        this.activity = activity;
        pager = mPager;
        tabIndex = index;
    }

    /**
     * Passes this tab's fixed index to the pager's setCurrentItem(). The other two callbacks do nothing.
     */
    @Override
    public void onTabSelected(ActionBar.Tab t, FragmentTransaction ft) {
        pager.setCurrentItem(tabIndex);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab t, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab t, FragmentTransaction ft) {
    }
}
