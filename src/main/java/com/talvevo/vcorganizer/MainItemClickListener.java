/*
 * Grid item listener that turns the tapped position into an item code through
 * gridAdapter.getItemCode and passes it to dispatchButtonAction.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener {
    final VCMain main;

    MainItemClickListener(VCMain main) {
        this.main = main;
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        try {
            // Taps that arrive before the adapter is set are ignored.
            if (main.gridAdapter == null)
                return;
            int item = main.gridAdapter.getItemCode(position);
            main.dispatchButtonAction(item);
        } catch (Exception e) {
            Logger.log("onItemClick Error:" + e.getMessage());
        }
    }
}
