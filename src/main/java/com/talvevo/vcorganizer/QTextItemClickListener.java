/*
 * Handles taps in the icon picker by checking the path at the tapped position. Only a valid icon
 * is stored on the widget data, redrawn and followed by closing the picker; a tap on an invalid
 * entry leaves the picker open.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class QTextItemClickListener implements AdapterView.OnItemClickListener {
	final QTextAction action;
	final IconAdapter adapter;
	QTextItemClickListener(QTextAction action, IconAdapter adapter) {
		this.action = action;
		this.adapter = adapter;
	}

	public void onItemClick(AdapterView<?> a, View v,
			int position, long id)
	{
		String strIndex = adapter.getPath(position);
		if (IconManager.isValidIconIndex(strIndex)) {
			action.widgetData.setIcon(strIndex);
			action.updateIcon();
			action.iconDialog.dismiss();
		}
	}
}
