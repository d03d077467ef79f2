/*
 * Yes-button listener of the payment dialog: it closes the dialog, then runs the SMS step through
 * PaymentActivity.startPayment.
 */
package com.sec.android.iap.activity.psms;

import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

class SendRetryListener implements View.OnClickListener {

    final PaymentActivity activity;
    private final BaseDialog dialog;

    SendRetryListener(PaymentActivity activity, BaseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.activity.startPayment();
    }
}
