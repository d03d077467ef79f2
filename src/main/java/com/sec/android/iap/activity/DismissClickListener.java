/*
 * Click handler that only dismisses its dialog; the stored activity is not used. Any dismiss
 * listener on the dialog, such as ErrorDismissListener, then runs.
 */
package com.sec.android.iap.activity;

import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

class DismissClickListener implements View.OnClickListener {
	final BaseActivity baseActivity;
	private final BaseDialog dialog;

	DismissClickListener(BaseActivity activity, BaseDialog dialog) {
		this.baseActivity = activity;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
