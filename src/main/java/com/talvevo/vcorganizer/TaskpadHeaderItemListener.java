/*
 * Header menu listener that runs the end value of a selected range as a taskpad menu action;
 * single selections do nothing.
 */
package com.talvevo.vcorganizer;

class TaskpadHeaderItemListener implements OnItemActionListener
{
	final VCTaskpad taskpad;
	TaskpadHeaderItemListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onItemRangeSelected(final int start, final int end)
	{
		taskpad.handleMenuAction(end);
	}
	@Override
	public void onItemSelected(int position) {}
}
