/*
 * Popup action listener that passes only the action id to the taskpad's menu handler and ignores
 * source, position and errors.
 */
package com.talvevo.vcorganizer;

class TaskpadItemChangeListener implements PopupItemActionListener 
{
	final VCTaskpad taskpad;
	TaskpadItemChangeListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onItemAction(RecordingQuickAction source, int pos,int actionId)
	{
		try
		{
			taskpad.handleMenuAction(actionId);
		}
		catch (Exception e)
		{
		}
	}
}
