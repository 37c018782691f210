/*
 * Runnable that does the same as TaskdetailRefreshRunnable: refresh attachments with false, then
 * show the list.
 */
package com.talvevo.vcorganizer;

class TaskdetailReloadRunnable  implements Runnable 
{
	final VCTaskdetail task;
	TaskdetailReloadRunnable(VCTaskdetail task)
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
