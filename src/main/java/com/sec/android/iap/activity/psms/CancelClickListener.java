/*
 * No-button listener of the payment dialog: it closes the dialog and finishes PaymentActivity; no
 * result is set here.
 */
package com.sec.android.iap.activity.psms;

import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

class CancelClickListener implements View.OnClickListener {

    final PaymentActivity activity;
    private final BaseDialog dialog;

    CancelClickListener(PaymentActivity activity, BaseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        this.activity.finish();
    }
}
