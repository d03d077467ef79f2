/*
 * Back-key counterpart of DialogOkClickListener. Back dismisses the dialog, sets RESULT_CANCELED,
 * finishes the activity and is consumed; other keys return false so the dialog handles them.
 */
package com.sec.android.iap.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
	final BaseActivity baseActivity;

	DialogKeyListener(BaseActivity activity) {
		this.baseActivity = activity;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
			this.baseActivity.setResult(Activity.RESULT_CANCELED);
			this.baseActivity.finish();
			result = true;
		}
		return result;
	}
}
