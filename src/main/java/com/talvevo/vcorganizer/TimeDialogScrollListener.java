/*
 * Minute-list listener. A range selection sets the dialog's minute to the start position, updates
 * the time label and redraws the minute list; single selections do nothing.
 */
package com.talvevo.vcorganizer;

class TimeDialogScrollListener implements OnItemActionListener {

	final TimeDialog dialog;

	TimeDialogScrollListener(TimeDialog dialog) {
		super();
		this.dialog = dialog;
	}


	@Override
	public void onItemSelected(int aPosition) {

	}


	@Override
	public void onItemRangeSelected(int aPosition, int aItemCount) {
		try
		{
			dialog.minute = aPosition;
			dialog.updateTimeLabel();
			dialog.minuteAdapter.notifyDataSetChanged();

			// Only when exactly four items are reported is a scroll back to the selection posted,
			// 100 ms later. Errors are ignored.
			if (aItemCount == 4) {
				dialog.minuteList.postDelayed (new ScrollToSelectionTask(TimeDialogScrollListener.this),
						100);	
			}
		}
		catch(Exception e)
		{

		}
	}
}
