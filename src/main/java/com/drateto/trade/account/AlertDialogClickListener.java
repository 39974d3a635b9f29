/*
 * Handles a click on the dialog shown by AlertDialogTask and sends that task's command to its
 * AccountsDetail.
 */
package com.drateto.trade.account;

import android.content.DialogInterface;

class AlertDialogClickListener implements DialogInterface.OnClickListener {
	final AlertDialogTask alertDialogTask;

	AlertDialogClickListener(AlertDialogTask alertDialogTask) {
		this.alertDialogTask = alertDialogTask;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Commands starting with "$" go to the web view's do$Action; any other command sets the
		// reload flag and is sent as a sub-page command.
		if (alertDialogTask.command.startsWith("$")) {
			this.alertDialogTask.accountsDetail.accountWebView.do$Action(alertDialogTask.command, false);
		} else {
			this.alertDialogTask.accountsDetail.accountWebView.setRELOAD(true);
			this.alertDialogTask.accountsDetail.sendSubPageCommand(alertDialogTask.command, null, false);
		}
		// The dialog is dismissed after either path.
		dialog.dismiss();
	}
}
