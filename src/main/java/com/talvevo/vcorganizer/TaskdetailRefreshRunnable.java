/*
 * Runnable that refreshes the task's attachment list with the flag false, then shows the list
 * view.
 */
package com.talvevo.vcorganizer;

class TaskdetailRefreshRunnable  implements Runnable 
{
	final VCTaskdetail task;
	TaskdetailRefreshRunnable(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void run() 
	{
		VCTaskdetail.callRefreshAttachmentList(task, false);
		task.showAttachmentListView();
	}
}
