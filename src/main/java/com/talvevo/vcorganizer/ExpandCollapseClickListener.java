package com.talvevo.vcorganizer;

import android.view.View;

class ExpandCollapseClickListener implements View.OnClickListener {

	final VCTaskpad taskpad;

	ExpandCollapseClickListener(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void onClick(View v) {

		try {
			// selectLink chooses collapse over expand, and grouped view chooses the adapter. Only
			// the collapse path calls notifyDataSetChanged here.
			if (taskpad.selectLink) {
				if (taskpad.isGroupedView()) {
					taskpad.groupAdapter.collapseAll();
					taskpad.groupAdapter.notifyDataSetChanged();
				} else {
					taskpad.listAdapter.collapseAll();
					taskpad.listAdapter.notifyDataSetChanged();
				}

			} else {
				if (taskpad.isGroupedView()) {
					taskpad.groupAdapter.expandAll();
				} else {
					taskpad.listAdapter.expandAll();
				}
			}
		} catch (Exception err) {
		}

	}
}
