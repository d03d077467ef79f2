/*
 * Back-key listener of the payment dialog: it closes the dialog and finishes PaymentActivity, so
 * leaving the dialog ends the payment screen.
 */
package com.sec.android.iap.activity.psms;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {

    final PaymentActivity activity;

    BackKeyListener(final PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;

        // Every back-key event is consumed, whatever its action. Other keys return false and get
        // the dialog's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.activity.finish();
            result = true;
        }

        return result;
    }
}
