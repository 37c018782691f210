/*
 * Timer task that runs once after the delay set by XmppBuddies.startResendTimer. It reloads
 * expired vCards and resends offline messages only if a resend was requested.
 */
package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;

import java.util.TimerTask;

class ResendTask extends TimerTask {
	final XmppBuddies owner;

	ResendTask(XmppBuddies owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		try {
			Logger.log("ResendTask _resendMessage:" + owner.resendPending);
			owner.resendTimer.cancel();

			if (ResendOfflineMessagesThread.bResending) {
				Logger.log("Resend in progress, ignore the ResendTask run.");
			} else {
				Logger.log("ResendTask run ============================ ");

				Logger.log("Loading VCard before Resend");
				owner.loadVCards();

				if (owner.resendPending)
					SyncMessageSender.resendOfflineMessages(
							XmppBuddies.context, 1);
			}

		} catch (Exception e) {
			Logger.log("ResendTask Error:" + e.getMessage());
		}

		// Cleared on every run, including runs that skipped their work because a resend was
		// already in progress.
		owner.resendPending = false;
	}
}
