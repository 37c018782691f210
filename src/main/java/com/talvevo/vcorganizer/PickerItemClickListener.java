/*
 * Icon picker handler. It takes the file path at the tapped position, adds it to the icon history,
 * closes the picker and applies the icon: through setIcon when no event was given, otherwise
 * through setIconForItem for that event.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class PickerItemClickListener implements AdapterView.OnItemClickListener {

    final VCCalendar calendar;
    final IconAdapter adapter;
    final AlertDialog dialog;
    final EventItem event;

    PickerItemClickListener(VCCalendar calendar, IconAdapter adapter, AlertDialog dialog, EventItem event){
        this.calendar = calendar;
        this.adapter = adapter;
        this.dialog = dialog;
        this.event = event;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        //user selected a picture
        String selectedFile = adapter.getPath(position);
        // History is recorded before the icon is applied, so the pick is saved even if applying it
        // fails.
        IconManager.addToHistory(calendar, selectedFile);
        dialog.dismiss();
        if (event == null) {
            calendar.setIcon(selectedFile);
        } else {
            calendar.setIconForItem(event, selectedFile);
        }
    }
}
