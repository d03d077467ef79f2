/*
 * Handler used in debug mode: when the delayed message arrives, it closes the waiting dialog and
 * advances the payment flow as a sent SMS would.
 */
package com.sec.android.iap.activity.psms;

import android.os.Handler;
import android.os.Message;

class PaymentHandler extends Handler {

    final PaymentActivity activity;

    PaymentHandler(final PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.activity.smsProgressDialog != null) {
            this.activity.dismissDialog(this.activity.smsProgressDialog);
            this.activity.smsProgressDialog = null;
        }

        // Only what 0, the value startPayment posts, advances the flow; any other message just
        // closes the dialog.
        switch (msg.what) {
            case 0:
                this.activity.advanceFlow();
                break;
        }
    }
}
