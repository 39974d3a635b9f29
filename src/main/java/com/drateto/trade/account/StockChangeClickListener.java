package com.drateto.trade.account;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Forwards any button press to accountsDetail.doChangeSOStock with its stored context, view and
 * items, ignoring which button was pressed. It has no constructor, so its package-private fields
 * must be assigned before the click.
 */
class StockChangeClickListener implements DialogInterface.OnClickListener {
	String[] 		changeItems;
	Context  		context;
	View     		view;
	AccountsDetail 	accountsDetail;

	public void onClick(DialogInterface dialog, int which) {
		this.accountsDetail.doChangeSOStock(this.context, this.view, this.changeItems);
	}
}
