/*
 * Receives the access-token response broadcast for AccountActivity; any other action is ignored.
 * On a match it first unregisters itself through the activity, then wraps the intent in a
 * SamsungAccountResult and hands it to the activity.
 */
package com.sec.android.iap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sec.android.iap.model.SamsungAccountResult;

class AccessTokenReceiver extends BroadcastReceiver {
	final AccountActivity accountActivity;

	AccessTokenReceiver(AccountActivity activity) {
		this.accountActivity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		if ("com.msc.action.ACCESSTOKEN_V02_RESPONSE".equals(intent.getAction()))
			try {
				this.accountActivity.unregisterTokenReceiver();
				SamsungAccountResult result = new SamsungAccountResult(intent);
				this.accountActivity.handleAccountVO(result);
			} catch (Exception e) {
				e.printStackTrace();
				// The unregister call is repeated when parsing or handling throws; once the first
				// call already ran, it does nothing.
				this.accountActivity.unregisterTokenReceiver();
			}
	}
}
