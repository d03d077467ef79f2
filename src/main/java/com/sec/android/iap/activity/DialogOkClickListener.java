/*
 * OK handler for message dialogs: it dismisses the dialog, sets RESULT_CANCELED with no data and
 * finishes the activity, so the caller sees a cancellation whatever the message said.
 */
package com.sec.android.iap.activity;

import android.app.Activity;
import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

class DialogOkClickListener implements View.OnClickListener {
	final BaseActivity baseActivity;
	private final BaseDialog dialog;

	DialogOkClickListener(BaseActivity activity, BaseDialog dialog) {
		this.baseActivity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.dismiss();
		this.baseActivity.setResult(Activity.RESULT_CANCELED);
		this.baseActivity.finish();
	}
}
