/*
 * Handles OK on the purchase dialog: it closes the dialog, then asks the payment activity to get a
 * purchase id.
 */
package com.sec.android.iap.activity.prepaidcard;

import android.view.View;

import com.sec.android.iap.dialog.BaseDialog;

class PurchaseRetryListener implements View.OnClickListener {
    final PaymentActivity activity;

    private final BaseDialog dialog;

    PurchaseRetryListener(PaymentActivity activity, BaseDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed before the request starts.
        dialog.dismiss();
        activity.safeGetPurchaseId(PaymentActivity.TAG);
    }
}
