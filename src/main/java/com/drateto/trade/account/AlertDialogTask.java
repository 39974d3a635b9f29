/*
 * Holds the AccountsDetail, message and command that AlertDialogClickListener later reads.
 */
package com.drateto.trade.account;

import android.text.Html;

import com.drateto.widget.utility.DialogUtility;

/**
 * 以 AlertDialog 顯示訊息，按下後執行指令
 */
class AlertDialogTask implements Runnable {
	final AccountsDetail accountsDetail;
	final String 		 message, command;

	AlertDialogTask(AccountsDetail accountsDetail, String message, String command) {
		this.accountsDetail = accountsDetail;
		this.message = message;
		this.command = command;
	}

	public void run() {
		// Html.fromHtml parses the message's HTML, and toString keeps only its plain text, so tags
		// and entities are not shown raw.
		DialogUtility.showSimpleAlertDialog(this.accountsDetail.activity, Html.fromHtml(this.message).toString(), new AlertDialogClickListener(this)).show();
	}
}
