/*
 * Any message delivered to this handler, whatever its content, makes AccountActivity send the
 * access-token broadcast with a null argument.
 */
package com.sec.android.iap.activity;

import android.os.Handler;
import android.os.Message;

class AccountHandler extends Handler {
	final AccountActivity accountActivity;

	AccountHandler(AccountActivity activity) {
		this.accountActivity = activity;
	}

	public void handleMessage(Message msg) {
		this.accountActivity.sendAccessTokenBroadcast(null);
		super.handleMessage(msg);
	}
}
