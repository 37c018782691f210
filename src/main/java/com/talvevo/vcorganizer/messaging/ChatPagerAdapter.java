/*
 * Pager adapter that backs the chat pages with a fixed fragment list. The number of pages comes
 * from the action bar's tab count.
 */
package com.talvevo.vcorganizer.messaging;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBar;

import java.util.ArrayList;

public class ChatPagerAdapter extends FragmentPagerAdapter {
    final ActionBar actionBar;
    final ArrayList<Fragment> fragments;

    public ChatPagerAdapter(FragmentManager fm, ActionBar bar,
                            ArrayList<Fragment> frags) {
        super(fm);
        actionBar = bar;
        fragments = frags;
    }

    @Override
    public int getCount() {
        // The page count follows the action bar's tab count, not the size of the fragment list.
        return actionBar.getTabCount();
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions are clamped. With three fragments, position 5 returns index 2 and
        // -1 returns index 0. Every branch reads from the list, so it must hold at least one
        // fragment.
        if (position >= fragments.size())
            return fragments.get(fragments.size() - 1);
        else if (position >= 0)
            return fragments.get(position);
        else
            return fragments.get(0);
    }
}
