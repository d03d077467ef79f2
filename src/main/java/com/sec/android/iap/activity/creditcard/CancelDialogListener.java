/*
 * Cancel handler for a PaymentActivity dialog. It dismisses the dialog, reports RESULT_CANCELED
 * and then finishes, so the result is set before the activity ends.
 */
package com.sec.android.iap.activity.creditcard;

import android.app.Activity;
import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

class CancelDialogListener implements View.OnClickListener {

    final PaymentActivity activity;
    private final BaseDialog dialog;

    CancelDialogListener(PaymentActivity activity, BaseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
