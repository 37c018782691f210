package com.talvevo.vcorganizer.messaging;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

public class ChatTabListener implements android.support.v7.app.e {
    final ChatActivity activity;
    private final ViewPager pager;
    private final int tabIndex;

    public ChatTabListener(ChatActivity activity,
                           ViewPager mPager, int index) {
        this.activity = activity;
        pager = mPager;
        tabIndex = index;
    }

    /**
     * Passes this tab's fixed index to the pager's b(). The other two callbacks do nothing.
     */
    @Override
    public void a(android.support.v7.app.d t, FragmentTransaction ft) {
        pager.b(tabIndex);
    }

    @Override
    public void b(android.support.v7.app.d t, FragmentTransaction ft) {
    }

    @Override
    public void c(android.support.v7.app.d t, FragmentTransaction ft) {
    }
}
