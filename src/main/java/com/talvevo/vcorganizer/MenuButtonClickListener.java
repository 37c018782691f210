package com.talvevo.vcorganizer;

import android.view.View;

/**
 * The header bar's menu button opens its popup menu.
 */
class MenuButtonClickListener implements View.OnClickListener {
    final ActionBarHelper helper;

    MenuButtonClickListener(ActionBarHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(View v) {
        helper.showMenu();
    }
}
