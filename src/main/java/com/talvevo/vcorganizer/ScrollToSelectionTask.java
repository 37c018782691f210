/*
 * Runnable that scrolls the time dialog's minute list to the selected index plus 2; for example,
 * index 10 selects row 12. Failures are logged.
 */
package com.talvevo.vcorganizer;

class ScrollToSelectionTask implements Runnable {

	final TimeDialogScrollListener parent;

	ScrollToSelectionTask(TimeDialogScrollListener aParent) {
		super();
		parent = aParent;
	}

	@Override
	public void run() {
		try
		{
			int selection = parent.dialog.minuteAdapter.selectedIndex + 2;
			parent.dialog.minuteList.setSelection(selection);
		}
		catch(Exception e)
		{
			Logger.log("Scroll Error:"+e.getMessage());
		}
	}

}
