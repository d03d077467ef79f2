/*
 * Makes the back key on the purchase dialog cancel the whole payment, just as the cancel button
 * does.
 */
package com.sec.android.iap.activity.prepaidcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final PaymentActivity activity;

    BackKeyListener(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            // Returning true consumes back; any other key returns false and keeps its normal
            // dialog handling.
            return true;
        }
        return false;
    }
}
