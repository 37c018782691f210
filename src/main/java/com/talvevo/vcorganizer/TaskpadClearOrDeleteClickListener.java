package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadClearOrDeleteClickListener implements View.OnClickListener {

	final VCTaskpad taskpad;

	TaskpadClearOrDeleteClickListener(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void onClick(View v) {

		try {
			// In link selection the button clears the selection; otherwise it deletes the selected
			// tasks after confirmation. Grouped view chooses the adapter.
			if (taskpad.selectLink) {
				if (taskpad.isGroupedView()) {
					taskpad.groupAdapter.clearSelection();
					taskpad.groupAdapter.notifyDataSetChanged();
				} else {
					taskpad.listAdapter.resetSelection();
					taskpad.listAdapter.notifyDataSetChanged();
				}

			} else {
				if (taskpad.isGroupedView()) {
					taskpad.groupAdapter.confirmDelete();
				} else {
					taskpad.listAdapter.confirmDelete();
				}
			}
		} catch (Exception err) {
		}

	}
}
