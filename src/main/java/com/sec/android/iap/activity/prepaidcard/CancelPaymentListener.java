/*
 * Handles cancel on the purchase dialog: it closes the dialog and ends the payment activity with
 * RESULT_CANCELED.
 */
package com.sec.android.iap.activity.prepaidcard;

import android.app.Activity;
import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

class CancelPaymentListener implements View.OnClickListener {
    final PaymentActivity activity;

    private final BaseDialog dialog;

    CancelPaymentListener(PaymentActivity activity, BaseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The result is set before finish so that the caller receives the cancellation.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
